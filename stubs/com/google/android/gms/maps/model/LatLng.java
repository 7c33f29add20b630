// Stand-in for Google Maps' LatLng (the maps SDK is not served for android.support): a point in degrees.
package com.google.android.gms.maps.model;

/**
 * There is no equals or hashCode, unlike the Maps SDK's LatLng, so two points with the same
 * coordinates compare unequal here.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    /** Latitude is clamped to -90..90 and longitude wrapped into -180..180, as the map expects. */
    public LatLng(double latitude, double longitude) {
        if (longitude >= -180.0 && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
    }
}
