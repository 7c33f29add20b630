/*
 * Carries one shipment event and turns it into an STQueueInfo aimed at the event-log endpoint.
 * toQueueInfo serializes the whole object with Gson as the request body, builds the URI from the
 * API base URL, and tags the result with the shipment id. getFormattedDate separately rewrites a
 * date with a positive offset into UTC.
 */
package com.fenvitix.sensor.model.shipment;

import android.content.Context;

import com.google.gson.Gson;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.network.STApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class STShipmentUpdateInfo {

    public static final String EVENT_DESC_PICKUP = "Picked Up";
    public static final String EVENT_DESC_DELIVERED = "Delivered";

    /**
     * name and qty start as empty strings rather than null. Gson skips null fields by default, so
     * this keeps both keys in the JSON body even when they are never set.
     */
    private String name = "";
    private String qty = "";

    /**
     * These field names become the JSON keys in toQueueInfo, so renaming one changes the request
     * body.
     */
    private String eventDesc;
    private String shipmentId;
    private String date;

    private String lat;
    private String lon;

    private String stopType;
    private String action;

    private String stopId;

    public STShipmentUpdateInfo() {
    }

    /**
     * Sets the five core fields. lat, lon, stopType, action and stopId stay null and are left out
     * of the JSON unless they are set afterwards.
     */
    public STShipmentUpdateInfo(String name, String qty, String eventDesc, String shipmentId, String date) {
        this.name = name;
        this.qty = qty;
        this.eventDesc = eventDesc;
        this.shipmentId = shipmentId;
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getEventDesc() {
        return eventDesc;
    }

    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getStopType() {
        return stopType;
    }

    public void setStopType(String stopType) {
        this.stopType = stopType;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getStopId() {
        return stopId;
    }

    public void setStopId(String stopId) {
        this.stopId = stopId;
    }

    /**
     * Turns a date with a positive UTC offset into the same instant in UTC, e.g.
     * "2020-01-02T03:04:05+07:00" becomes "2020-01-01T20:04:05.000Z". Dates with no "+", or that
     * don't parse, come back as given, and a null date throws.
     */
    public String getFormattedDate() {
        if(date.contains("+")) {
            // The literal 'Z' in this pattern is correct only because the formatter's zone is set
            // to UTC on the next line.
            SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // XXX parses ISO offsets such as +07:00. Both formatters are built on each call
                // because SimpleDateFormat instances are not thread-safe to share.
                return utcFormat.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).parse(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return date;
    }

    public STQueueInfo toQueueInfo(Context context) {
        Gson gson = new Gson();
        // Gson serializes the stored fields, not the result of getFormattedDate, so date goes out
        // exactly as it was set.
        String requestData = gson.toJson(this);
        // The context is used only to look up the base URL.
        String requestUri = STApi.getSensorAppApiBaseUrl(context) + "/eventlogs/mobile";
        // The raw date, not its UTC form, fills both date arguments, and eventDesc likewise fills
        // two argument slots.
        STQueueInfo queueInfo = new STQueueInfo(-1, requestUri, requestData, eventDesc, eventDesc, "unprocessed", date, date);
        queueInfo.setShipmentId(shipmentId);

        return queueInfo;
    }

    @Override
    public String toString() {
        return "STShipmentUpdateInfo{" +
                "name='" + name + '\'' +
                ", qty='" + qty + '\'' +
                ", eventDesc='" + eventDesc + '\'' +
                ", shipmentId='" + shipmentId + '\'' +
                ", date='" + date + '\'' +
                ", lat='" + lat + '\'' +
                ", lon='" + lon + '\'' +
                ", stopType='" + stopType + '\'' +
                ", action='" + action + '\'' +
                ", stopId='" + stopId + '\'' +
                '}';
    }
}
