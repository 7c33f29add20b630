// Stand-in for Google Maps' OnMapReadyCallback (the maps SDK is not served for android.support): told when the map can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
