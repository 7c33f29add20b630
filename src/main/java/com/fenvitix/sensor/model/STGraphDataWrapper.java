/*
 * Bundles three series of chart points, for temperature, humidity and light, so they can cross
 * Android component boundaries as one Parcelable. writeToParcel writes the lists in a fixed order.
 * The private Parcel constructor reads them back in that same order through
 * STSensorChartInfo.CREATOR, so both must change together.
 */
package com.fenvitix.sensor.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class STGraphDataWrapper implements Parcelable {

    private ArrayList<STSensorChartInfo> temperatureData;
    private ArrayList<STSensorChartInfo> humidityData;
    private ArrayList<STSensorChartInfo> lightData;

    /**
     * Stores the given list references as they are, so later changes to those lists show through
     * the getters.
     */
    public STGraphDataWrapper(ArrayList<STSensorChartInfo> temperatureData, ArrayList<STSensorChartInfo> humidityData, ArrayList<STSensorChartInfo> lightData) {
        this.temperatureData = temperatureData;
        this.humidityData = humidityData;
        this.lightData = lightData;
    }


    /**
     * Reads in temperature, humidity, light order, matching writeToParcel; a list written as null
     * comes back as null.
     */
    private STGraphDataWrapper(Parcel in) {
        this.temperatureData = in.createTypedArrayList(STSensorChartInfo.CREATOR);
        this.humidityData = in.createTypedArrayList(STSensorChartInfo.CREATOR);
        this.lightData = in.createTypedArrayList(STSensorChartInfo.CREATOR);
    }

    public ArrayList<STSensorChartInfo> getTemperatureData() {
        return temperatureData;
    }

    public void setTemperatureData(ArrayList<STSensorChartInfo> temperatureData) {
        this.temperatureData = temperatureData;
    }

    public ArrayList<STSensorChartInfo> getHumidityData() {
        return humidityData;
    }

    public void setHumidityData(ArrayList<STSensorChartInfo> humidityData) {
        this.humidityData = humidityData;
    }

    public ArrayList<STSensorChartInfo> getLightData() {
        return lightData;
    }

    public void setLightData(ArrayList<STSensorChartInfo> lightData) {
        this.lightData = lightData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout; reordering it without changing the Parcel constructor
        // would swap the series on read.
        dest.writeTypedList(this.temperatureData);
        dest.writeTypedList(this.humidityData);
        dest.writeTypedList(this.lightData);
    }


    public static final Parcelable.Creator<STGraphDataWrapper> CREATOR = new Parcelable.Creator<STGraphDataWrapper>() {
        @Override
        public STGraphDataWrapper createFromParcel(Parcel source) {
            return new STGraphDataWrapper(source);
        }

        @Override
        public STGraphDataWrapper[] newArray(int size) {
            return new STGraphDataWrapper[size];
        }
    };
}
