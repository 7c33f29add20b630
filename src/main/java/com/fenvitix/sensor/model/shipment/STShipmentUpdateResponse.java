/*
 * Read-only reply holder with no setters. A reply without "eventId" leaves it null, and a missing
 * "success" reads as false.
 */
package com.fenvitix.sensor.model.shipment;

/**
 * Server answer to a pickup, delivery or driver event; Gson fills it from "success" and
 * "eventId". The event id links the stored photos to the event
 * (<base>/eventlogs/proof/<eventId>/<category>).
 */
public class STShipmentUpdateResponse {

    private boolean success;
    private String eventId;

    public boolean isSuccess() {
        return success;
    }

    public String getEventId() {
        return eventId;
    }
}
