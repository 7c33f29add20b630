/*
 * Write-only holder: there are only setters, so the values are set one by one and read back only
 * by serializing the whole object.
 */
package com.fenvitix.sensor.model;

/**
 * Location ping of the phone. All values are strings; Gson sends the field names as the JSON
 * keys.
 */
public class STPingInfo {

    private String latitude;
    private String longitude;
    private String bearing;
    private String speed;
    /**
     * eventDate is a free-form string; no format is enforced here.
     */
    private String eventDate;

    public STPingInfo() {
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }
}
