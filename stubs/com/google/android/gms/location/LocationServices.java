// Stand-in for Play services' LocationServices (Play services are not available here): hands out the location clients,
// which work over android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        // Ignores context and returns a client with no methods, unlike Play services.
        return new SettingsClient();
    }
}
