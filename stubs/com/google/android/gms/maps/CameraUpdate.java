// Stand-in for Google Maps' CameraUpdate (the maps SDK is not served for android.support): a move to apply to a camera position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition position;
    private final LatLng target;

    /**
     * Exactly one of position and target is set: a full camera position, or a new centre that
     * keeps the current zoom, tilt and bearing.
     */
    CameraUpdate(CameraPosition position, LatLng target) {
        this.position = position;
        this.target = target;
    }

    CameraPosition apply(CameraPosition current) {
        if (position != null) {
            return position;
        }
        return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
    }
}
