/*
 * Holds one chart point, a time label and a numeric value, and is Parcelable so lists of points
 * can travel inside STGraphDataWrapper.
 */
package com.fenvitix.sensor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class STSensorChartInfo implements Parcelable {

    /**
     * Kept as text exactly as supplied; nothing here parses or checks its format.
     */
    private String time;
    private double value;

    public STSensorChartInfo(final String time, final double value) {
        this.time = time;
        this.value = value;
    }

    /**
     * Reads time before value, the same order writeToParcel writes them; changing one side alone
     * corrupts every following field.
     */
    private STSensorChartInfo(Parcel in) {
        this.time = in.readString();
        this.value = in.readDouble();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.time);
        dest.writeDouble(this.value);
    }

    public static final Parcelable.Creator<STSensorChartInfo> CREATOR = new Parcelable.Creator<STSensorChartInfo>() {
        @Override
        public STSensorChartInfo createFromParcel(Parcel source) {
            return new STSensorChartInfo(source);
        }

        @Override
        public STSensorChartInfo[] newArray(int size) {
            return new STSensorChartInfo[size];
        }
    };
}
