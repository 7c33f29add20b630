// Stand-in for Google Maps' UiSettings (the maps SDK is not served for android.support): keeps the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean compassEnabled = true;

    UiSettings() {
    }

    /**
     * The flag is only stored and never read, unlike the Maps SDK, where it shows or hides the
     * compass.
     */
    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}
