/*
 * Read-only result holder: status has no setter, so only reflective deserialization fills it.
 */
package com.fenvitix.sensor.model;

/**
 * Answer to assigning a load to the driver; Gson fills status from the "status" key, and 200
 * means the load is now assigned.
 */
public class STLoadAssignResponse {

    private int status;

    public int getStatus() {
        return status;
    }
}
