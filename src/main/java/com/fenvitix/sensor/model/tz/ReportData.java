/*
 * The time, the readings and SN are taken from the Device once, at construction. The -1000 field
 * defaults are always replaced by the Device's values.
 */
package com.fenvitix.sensor.model.tz;

import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.util.Date;

/**
 * One record logged by a TZ sensor: when it was taken, the readings (-1000 = none) and the
 * sensor's serial number.
 */
public class ReportData {

    public Date RecordTime;
    public double Temperature = -1000;
    public double Humidity = -1000;
    public String SN;

    public ReportData(Device device) {
        this.RecordTime = device.UTCTime;
        this.Temperature = device.Temperature;
        this.Humidity = device.Humidity;
        this.SN = device.SN;
    }
}
