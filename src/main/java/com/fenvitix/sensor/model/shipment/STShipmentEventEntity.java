/*
 * A driver event is built in memory through setters and then turned into a queued request.
 * toQueueInfo serializes the whole object with Gson, which by default skips null fields, so a
 * value never set is left out of the JSON body. Any field added to this class becomes a new key in
 * that body.
 */
package com.fenvitix.sensor.model.shipment;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.network.STApi;

/**
 * A driver event for a shipment, sent as the Gson of this object, so every field name here is a
 * JSON key of the request body. tag is "Picked Up" or "Delivered" (the step the shipment is
 * heading for), eventId and eventDesc name the chosen event, comments hold the driver's text and
 * date is "yyyy-MM-dd'T'HH:mm:ss" with the UTC offset.
 */
public class STShipmentEventEntity {

    private String tag;
    private String eventId;
    private String shipmentId;
    private String eventDesc;
    private String comments;
    private String date;

    public STShipmentEventEntity() {
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Wraps this event as a queued request to the driver event endpoint, with id -1 and the status
     * "unprocessed". The queue tag stays "Picked Up"/"Delivered" so that, once sent, the queue
     * uploads the photos stored for the event.
     */
    public STQueueInfo toQueueInfo(Context context) {
        Gson gson = new Gson();
        // Gson also writes tag, so tag is both a body key and the queue entry's tag.
        String requestData = gson.toJson(this);
        String requestUri = STApi.getSensorAppApiBaseUrl(context) + "/eventlogs/driver";
        // date fills two of the queue entry's arguments. If setDate was never called, both are
        // null.
        STQueueInfo queueInfo = new STQueueInfo(-1, requestUri, requestData, tag, eventDesc, "unprocessed", date, date);
        // shipmentId is not a constructor argument, so it is set afterwards. Without this call the
        // entry carries no shipment id.
        queueInfo.setShipmentId(shipmentId);

        return queueInfo;
    }
}
