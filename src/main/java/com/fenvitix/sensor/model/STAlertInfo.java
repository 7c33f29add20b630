/*
 * Plain mutable holder that moves between Android components as a Parcel. CREATOR rebuilds it
 * through the private Parcel constructor, which reads the seven fields in exactly the order
 * writeToParcel writes them. Several fields have only setters, so outside code sees _id, device,
 * start and end only through the parcel or toString.
 */
package com.fenvitix.sensor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Threshold alert of a user or a shipment (the "alerts" entries of the server JSON). Gson fills
 * it by field name, so _id keeps the JSON key; the Parcel constructor and writeToParcel share one
 * field order.
 */
public class STAlertInfo implements Parcelable {

    /**
     * Required by Parcelable; Android looks it up by this exact name to rebuild instances and
     * arrays.
     */
    public static final Creator<STAlertInfo> CREATOR = new Creator<STAlertInfo>() {
        @Override
        public STAlertInfo createFromParcel(Parcel in) {
            return new STAlertInfo(in);
        }

        @Override
        public STAlertInfo[] newArray(int size) {
            return new STAlertInfo[size];
        }
    };

    private String _id;
    /**
     * "Light", "Humidity", "Temperature" or "Ambient".
     */
    private String type;
    private String device;
    private float min;
    private float max;
    private String start;
    private String end;

    public STAlertInfo() {
    }

    /**
     * Adding a field means adding it at the same position here and in writeToParcel; otherwise
     * every later value is read into the wrong field.
     */
    private STAlertInfo(Parcel in) {
        _id = in.readString();
        type = in.readString();
        device = in.readString();
        min = in.readFloat();
        max = in.readFloat();
        start = in.readString();
        end = in.readString();
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public float getMin() {
        return min;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(type);
        dest.writeString(device);
        dest.writeFloat(min);
        dest.writeFloat(max);
        dest.writeString(start);
        dest.writeString(end);
    }

    @Override
    public String toString() {
        // Fields that were never set print as 'null' inside their quotes.
        return "STAlertInfo{" +
                "_id='" + _id + '\'' +
                ", type='" + type + '\'' +
                ", device='" + device + '\'' +
                ", min=" + min +
                ", max=" + max +
                ", start='" + start + '\'' +
                ", end='" + end + '\'' +
                '}';
    }
}
