// Stand-in for Google Maps' BitmapDescriptor (the maps SDK is not served for android.support): names a marker image.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    /**
     * Only a resource id is kept, while the Maps SDK's descriptor is opaque and offers no
     * getResourceId.
     */
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /** The drawable resource the image comes from. */
    public int getResourceId() {
        return resourceId;
    }
}
