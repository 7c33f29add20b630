/*
 * Holds one reward entry tied to a shipment and computes its score from a base point value plus
 * two fixed 15-point bonuses, one for onTime and one for insideGeofence. Instances come from
 * either public constructor plus setters, or are rebuilt from a Parcel through CREATOR, which
 * calls the private Parcel constructor. writeToParcel and that constructor share one field order,
 * so any field added, removed or reordered must be changed in both together.
 */
package com.fenvitix.sensor.model.reward;

import android.os.Parcel;
import android.os.Parcelable;

public class STRewardInfo implements Parcelable {
    private String id;
    private String type;
    private String shipmentId;
    private String shipmentNumber;
    private int point;
    private boolean insideGeofence;
    private boolean onTime;
    private String date;

    public STRewardInfo() {
    }

    /**
     * Sets every field, including id; the seven-argument constructor below is the same except that
     * it leaves id unset.
     */
    public STRewardInfo(String id, String type, String shipmentId, String shipmentNumber, int point, boolean insideGeofence, boolean onTime, String date) {
        this.id = id;
        this.type = type;
        this.shipmentId = shipmentId;
        this.shipmentNumber = shipmentNumber;
        this.point = point;
        this.insideGeofence = insideGeofence;
        this.onTime = onTime;
        this.date = date;
    }

    /**
     * Leaves id at its default null, so writeToParcel sends a null string for it until setId is
     * called.
     */
    public STRewardInfo(String type, String shipmentId, String shipmentNumber, int point, boolean insideGeofence, boolean onTime, String date) {
        this.type = type;
        this.shipmentId = shipmentId;
        this.shipmentNumber = shipmentNumber;
        this.point = point;
        this.insideGeofence = insideGeofence;
        this.onTime = onTime;
        this.date = date;
    }

    /**
     * A Parcel holds values back to back with no names, so these reads must follow writeToParcel
     * exactly; one line out of place shifts every later value, for example reading point from
     * bytes written for a string.
     */
    private STRewardInfo(Parcel in) {
        id = in.readString();
        type = in.readString();
        shipmentId = in.readString();
        shipmentNumber = in.readString();
        point = in.readInt();
        // Each boolean travels as one byte, 1 or 0, and any non-zero byte reads back as true.
        insideGeofence = in.readByte() != 0;
        onTime = in.readByte() != 0;
        date = in.readString();
    }

    public static final Creator<STRewardInfo> CREATOR = new Creator<STRewardInfo>() {
        @Override
        public STRewardInfo createFromParcel(Parcel in) {
            return new STRewardInfo(in);
        }

        @Override
        public STRewardInfo[] newArray(int size) {
            return new STRewardInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getShipmentId() {
        return shipmentId;
    }

    public void setShipmentId(String shipmentId) {
        this.shipmentId = shipmentId;
    }

    public String getShipmentNumber() {
        return shipmentNumber;
    }

    public void setShipmentNumber(String shipmentNumber) {
        this.shipmentNumber = shipmentNumber;
    }

    public int getPoint() {
        return point;
    }

    public void setPoint(int point) {
        this.point = point;
    }

    public boolean isInsideGeofence() {
        return insideGeofence;
    }

    public void setInsideGeofence(boolean insideGeofence) {
        this.insideGeofence = insideGeofence;
    }

    public boolean isOnTime() {
        return onTime;
    }

    public void setOnTime(boolean onTime) {
        this.onTime = onTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * The bonus is a flat 15 when onTime is set and 0 otherwise; the base point value plays no
     * part in it.
     */
    public int getOnTimePoint() {
        if (onTime)
            return 15;
        else
            return 0;
    }

    public int getInsideGeofencePoint() {
        if (insideGeofence)
            return 15;
        else
            return 0;
    }

    /**
     * Adds the base point to both bonuses, so the bonus share is always 0, 15 or 30: point 10 with
     * onTime true and insideGeofence false gives 10 + 15 + 0 = 25.
     */
    public int getTotalPoint() {
        return point + getOnTimePoint() + getInsideGeofencePoint();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must mirror the Parcel constructor field for field; a null id or date is written as a
        // null string and reads back as null.
        dest.writeString(id);
        dest.writeString(type);
        dest.writeString(shipmentId);
        dest.writeString(shipmentNumber);
        dest.writeInt(point);
        dest.writeByte((byte) (insideGeofence ? 1 : 0));
        dest.writeByte((byte) (onTime ? 1 : 0));
        dest.writeString(date);
    }

    @Override
    public String toString() {
        return "STRewardInfo{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", shipmentId='" + shipmentId + '\'' +
                ", shipmentNumber='" + shipmentNumber + '\'' +
                ", point=" + point +
                ", insideGeofence=" + insideGeofence +
                ", onTime=" + onTime +
                ", date='" + date + '\'' +
                '}';
    }
}
