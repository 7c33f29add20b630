/*
 * Mutable ping record that leaves the phone in two forms: as a Parcel between Android components
 * and as JSON from getStringEntity. Both forms carry the same sixteen fields. battery and
 * fromDataLog have setters but no getters, so they are visible only through these two outputs. The
 * separate reading fields and the sensorData map are independent; setting one does not update the
 * other.
 */
package com.fenvitix.sensor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.HashMap;

/**
 * One sensor reading with the phone's position, as sent to the server (a ping). Readings are
 * strings ("NAN"/"NA" when there is none); sensorData holds them under "temp", "ambient", "h2o"
 * and "light". getStringEntity gives the JSON of one ping, so the field names are the JSON keys.
 */
public class STSensorInfo implements Parcelable {

    /**
     * Android finds this field by name. Gson skips it because it is static, so it never appears in
     * the JSON.
     */
    public static final Creator<STSensorInfo> CREATOR = new Creator<STSensorInfo>() {
        @Override
        public STSensorInfo createFromParcel(Parcel in) {
            return new STSensorInfo(in);
        }

        @Override
        public STSensorInfo[] newArray(int size) {
            return new STSensorInfo[size];
        }
    };

    private String shipmentId;
    private String operation;
    private String action;
    private String latitude;
    private String longitude;
    private String speed;
    private String bearing;
    private String eventDate;
    private String tagAddress;
    private String light;
    private String humidity;
    private String tempAmbient;
    private String tempObj;
    /**
     * Battery level as an int. Unlike the readings it is never null, so it always appears in the
     * JSON, as 0 when unset.
     */
    private int battery;
    /**
     * False unless set; written to the parcel as one byte, 1 or 0.
     */
    private boolean fromDataLog;
    /**
     * A HashMap rather than a Map, so it can go through writeSerializable and readSerializable.
     * Null is allowed and round-trips as null.
     */
    private HashMap<String, String> sensorData;

    public STSensorInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    @SuppressWarnings("unchecked")
    private STSensorInfo(Parcel in) {
        shipmentId = in.readString();
        operation = in.readString();
        action = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        speed = in.readString();
        bearing = in.readString();
        eventDate = in.readString();
        tagAddress = in.readString();
        light = in.readString();
        humidity = in.readString();
        tempAmbient = in.readString();
        tempObj = in.readString();
        battery = in.readInt();
        // The boolean comes back from the single byte that writeToParcel stores; any non-zero byte
        // reads as true.
        fromDataLog = in.readByte() != 0;
        // readSerializable returns Serializable, so this cast is unchecked. A parcel written by
        // writeToParcel holds a HashMap or null at this position.
        sensorData = (HashMap<String, String>) in.readSerializable();
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getBearing() {
        return bearing;
    }

    public void setBearing(String bearing) {
        this.bearing = bearing;
    }

    public String getEventDate() {
        return eventDate;
    }

    public void setEventDate(String eventDate) {
        this.eventDate = eventDate;
    }

    public String getTagAddress() {
        return tagAddress;
    }

    public void setTagAddress(String tagAddress) {
        this.tagAddress = tagAddress;
    }

    public String getLight() {
        return light;
    }

    public void setLight(String light) {
        this.light = light;
    }

    public String getHumidity() {
        return humidity;
    }

    public void setHumidity(String humidity) {
        this.humidity = humidity;
    }

    public String getTempAmbient() {
        return tempAmbient;
    }

    public void setTempAmbient(String tempAmbient) {
        this.tempAmbient = tempAmbient;
    }

    public String getTempObj() {
        return tempObj;
    }

    public void setTempObj(String tempObj) {
        this.tempObj = tempObj;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setFromDataLog(boolean fromDataLog) {
        this.fromDataLog = fromDataLog;
    }

    public HashMap<String, String> getSensorData() {
        return sensorData;
    }

    public void setSensorData(HashMap<String, String> sensorData) {
        this.sensorData = sensorData;
    }

    /**
     * JSON of this one ping; STPingsInfo joins several into {"pings":[...]}.
     */
    public String getStringEntity() {
        // Builds a fresh default Gson on each call. Default Gson leaves out null fields, so an
        // unset reading is missing from the JSON rather than sent as null, while the int and
        // boolean are always written.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(shipmentId);
        dest.writeString(operation);
        dest.writeString(action);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(speed);
        dest.writeString(bearing);
        dest.writeString(eventDate);
        dest.writeString(tagAddress);
        dest.writeString(light);
        dest.writeString(humidity);
        dest.writeString(tempAmbient);
        dest.writeString(tempObj);
        // battery and fromDataLog sit between the strings and the map; the Parcel constructor must
        // read them at the same positions.
        dest.writeInt(battery);
        dest.writeByte((byte) (fromDataLog ? 1 : 0));
        dest.writeSerializable(sensorData);
    }
}
