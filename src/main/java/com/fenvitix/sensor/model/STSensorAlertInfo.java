/*
 * Ties a Parcelable alert record to the database. The static helpers and update all go through the
 * single STDatabaseHandler instance, so loading, checking and saving alerts share one handler.
 * checkAlert builds on getAlertList: it loads every row and scans for the first new one. update
 * writes the whole object back, so change fields with the setters first and then save with one
 * call. The Parcel constructor and writeToParcel carry the eleven fields in one shared order.
 */
package com.fenvitix.sensor.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STConstant;

import java.util.List;

/**
 * A sensor alert kept in the st_alert table: title and description are language-label keys,
 * sensor is "light", "h2o", "ambient" or "temp", status is "new" or "cleared". Parcelable so the
 * alert list can open the map on one alert.
 */
public class STSensorAlertInfo implements Parcelable {

    /**
     * Android rebuilds parcelled alerts through this field, so it must keep this exact name.
     */
    public static final Creator<STSensorAlertInfo> CREATOR = new Creator<STSensorAlertInfo>() {
        @Override
        public STSensorAlertInfo createFromParcel(Parcel in) {
            return new STSensorAlertInfo(in);
        }

        @Override
        public STSensorAlertInfo[] newArray(int size) {
            return new STSensorAlertInfo[size];
        }
    };

    private String id;
    private String title;
    private String description;
    private String sensor;
    private String value;
    /**
     * lat and lon are doubles, unlike the other values, and travel with readDouble and
     * writeDouble.
     */
    private double lat;
    private double lon;
    private String unit;
    private String date;
    private String status;
    private String severity;

    public STSensorAlertInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private STSensorAlertInfo(Parcel in) {
        id = in.readString();
        title = in.readString();
        description = in.readString();
        sensor = in.readString();
        value = in.readString();
        lat = in.readDouble();
        lon = in.readDouble();
        unit = in.readString();
        date = in.readString();
        status = in.readString();
        severity = in.readString();
    }

    /**
     * True when at least one stored alert is still "new"; this drives the alert icon and badge.
     */
    public static boolean checkAlert(Context context) {
        // Loads the full table with an empty clause and returns at the first match, so the cost
        // grows with the number of stored alerts. With no rows it returns false.
        for (STSensorAlertInfo alertInfo : getAlertList(context, "")) {
            // status is the argument of equals, so a row with a null status simply does not match.
            if (STConstant.ALERT_STATUS_NEW.equals(alertInfo.getStatus())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stored alerts, newest first. whereClause is "" for all of them or a full clause that starts
     * with a space, e.g. " WHERE status='new'". Never returns null.
     */
    public static List<STSensorAlertInfo> getAlertList(Context context, String whereClause) {
        // The clause goes to the handler unchanged; no quoting or checking happens in this class.
        return STDatabaseHandler.getInstance(context).getAllAlert(whereClause);
    }

    /**
     * Writes this alert back to its row (found by id).
     */
    public void update(Context context) {
        // Call this after the setters. The object's current fields are what gets written, and an
        // alert without an id has no row to match.
        STDatabaseHandler.getInstance(context).updateAlert(this);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSensor() {
        return sensor;
    }

    public void setSensor(String sensor) {
        this.sensor = sensor;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSeverity() {
        return severity;
    }

    public void setSeverity(String severity) {
        this.severity = severity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the contract with the Parcel constructor: five strings, then the two
        // doubles, then the rest. Inserting a field in only one of the two methods shifts every
        // later value.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(sensor);
        dest.writeString(value);
        dest.writeDouble(lat);
        dest.writeDouble(lon);
        dest.writeString(unit);
        dest.writeString(date);
        dest.writeString(status);
        dest.writeString(severity);
    }

    @Override
    public String toString() {
        // Prints every field, with lat and lon unquoted as numbers.
        return "STSensorAlertInfo{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", sensor='" + sensor + '\'' +
                ", value='" + value + '\'' +
                ", lat=" + lat +
                ", lon=" + lon +
                ", unit='" + unit + '\'' +
                ", date='" + date + '\'' +
                ", status='" + status + '\'' +
                ", severity='" + severity + '\'' +
                '}';
    }
}
