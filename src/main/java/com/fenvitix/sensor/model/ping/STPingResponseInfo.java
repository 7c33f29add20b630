/*
 * Read-only holder of the server's reply to a ping upload: there is no setter and no constructor
 * that sets fields, so they are filled only by reflection and otherwise stay false and null.
 */
package com.fenvitix.sensor.model.ping;

/**
 * Server answer to a ping upload: whether the server misses readings of the sensor (hasGap), the
 * time of the last ping it holds (UTC, "" = none) and the sensor's MAC address.
 */
public class STPingResponseInfo {

    private boolean hasGap;
    private String lastPingDt;
    private String macAddr;

    public boolean hasGap() {
        return hasGap;
    }

    public String getLastPingDt() {
        return lastPingDt;
    }

    public String getMacAddr() {
        return macAddr;
    }
}
