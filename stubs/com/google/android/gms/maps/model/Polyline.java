// Stand-in for Google Maps' Polyline (the maps SDK is not served for android.support): a line on the map, keeping what
// its PolylineOptions set.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * There is no remove and no setter, unlike the Maps SDK's polyline, so a line keeps its options
 * for good.
 */
public final class Polyline {

    private final List<LatLng> points;
    private final float width;
    private final int color;
    private final boolean geodesic;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        this.geodesic = options.geodesic;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public boolean isGeodesic() {
        return geodesic;
    }
}
