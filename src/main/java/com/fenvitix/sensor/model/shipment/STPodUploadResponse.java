/*
 * Read-only reply holder with no setters, so a reply without "success" leaves isSuccess false and
 * status 0.
 */
package com.fenvitix.sensor.model.shipment;

/**
 * Server answer to a proof-of-delivery photo upload; Gson fills it from "success" and "status".
 */
public class STPodUploadResponse {

    private boolean success;
    private int status;

    public boolean isSuccess() {
        return success;
    }

    public int getStatus() {
        return status;
    }
}
