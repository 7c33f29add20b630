// Stand-in for Google Maps' Projection (the maps SDK is not served for android.support): converts between map coordinates
// and pixels of the map view with a flat, north-up Web Mercator projection around the current camera target.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

    /** Mercator stops here, as on web maps; beyond it the world square would be infinite. */
    private static final double MAX_LATITUDE = 85.05112878;
    /** Width of the whole world at zoom 0, in dp. */
    private static final double TILE_SIZE = 256;

    private final CameraPosition camera;
    private final int viewWidth;
    private final int viewHeight;
    private final float density;

    Projection(CameraPosition camera, int viewWidth, int viewHeight, float density) {
        this.camera = camera;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.density = density;
    }

    public Point toScreenLocation(LatLng location) {
        double worldSize = worldSize();
        double x = worldX(location.longitude, worldSize) - worldX(camera.target.longitude, worldSize) + viewWidth / 2.0;
        double y = worldY(location.latitude, worldSize) - worldY(camera.target.latitude, worldSize) + viewHeight / 2.0;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = worldSize();
        double x = worldX(camera.target.longitude, worldSize) + point.x - viewWidth / 2.0;
        double y = worldY(camera.target.latitude, worldSize) + point.y - viewHeight / 2.0;
        double longitude = x / worldSize * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(latitude, longitude);
    }

    private double worldSize() {
        return TILE_SIZE * density * Math.pow(2, camera.zoom);
    }

    private static double worldX(double longitude, double worldSize) {
        return (longitude + 180.0) / 360.0 * worldSize;
    }

    private static double worldY(double latitude, double worldSize) {
        double lat = Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude));
        double sin = Math.sin(Math.toRadians(lat));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
