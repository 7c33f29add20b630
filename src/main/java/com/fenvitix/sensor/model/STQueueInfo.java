/*
 * A queue row built in one constructor call with every field except shipmentId, which has its own
 * setter and stays null until set. All other fields are read-only after construction, so changing
 * a row's status means building a new instance.
 */
package com.fenvitix.sensor.model;

/**
 * A request waiting in the st_queue table: the absolute url and the request body (entity) to send
 * later, with its tag, description, status and dates. An id of -1 means the row is not stored
 * yet; the database gives the real id.
 */
public class STQueueInfo {

    private int id;
    private String shipmentId;
    private String url;
    /**
     * Kept as an already-built string; nothing here parses or rebuilds it.
     */
    private String entity;
    private String tag;
    private String description;
    private String status;
    private String createdDate;
    private String updatedDate;

    /**
     * Arguments follow the field order without shipmentId. url and entity sit next to each other
     * as strings, so swapping them still compiles.
     */
    public STQueueInfo(int id, String url, String entity, String tag, String description, String status, String createdDate, String updatedDate) {
        this.id = id;
        this.url = url;
        this.entity = entity;
        this.tag = tag;
        this.description = description;
        this.status = status;
        this.createdDate = createdDate;
        this.updatedDate = updatedDate;
    }

    public int getId() {
        return id;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getUrl() {
        return url;
    }

    public String getEntity() {
        return entity;
    }

    public String getTag() {
        return tag;
    }

    public String getDescription() {
        return description;
    }

    public String getStatus() {
        return status;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }
}
