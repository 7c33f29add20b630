// Stand-in for Google Maps' BitmapDescriptorFactory (the maps SDK is not served for android.support): marker images.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        // Nothing checks that the map is ready, unlike the Maps SDK, which fails when this is
        // called before maps are initialized.
        return new BitmapDescriptor(resourceId);
    }
}
