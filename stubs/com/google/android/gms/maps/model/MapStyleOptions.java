// Stand-in for Google Maps' MapStyleOptions (the maps SDK is not served for android.support): a map style in JSON.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
