/*
 * Mirrors the imported Bluetooth temperature Device as a Parcelable so a scanned device can be
 * passed between Android components. One constructor copies every public field from a Device, and
 * getDevice() copies them back into a new Device. writeToParcel and the protected Parcel
 * constructor serialise the same fields in one shared order. Field names match Device's, so each
 * copy is a plain one-to-one assignment.
 */
package com.fenvitix.sensor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.util.Date;
import java.util.List;

public class STTzDevice implements Parcelable {

    public int MeasuredPower;
    public int Battery;

    public String SN;
    public String Token;
    public int Interval = -1000;
    public int TransmitPower = -1000;
    public String HardwareModel;
    public String Firmware;
    public double Temperature = -1000;
    public double Humidity = -1000;
    public String AlarmType = "00";
    public int SamplingInterval = -1000;

    public int SaveInterval;
    public int SaveInterval2;
    public boolean IsSaveOverwrite;
    public int SavaCount;

    public double LT = -1000;
    public double HT = -1000;
    public int TripStatus;

    public double LDOVoltage = -1000;
    public double LDOTemp = -1000;
    public int LDOPower = 0;

    public Date UTCTime;
    public List<byte[]> OtherBytes;

    public String Notes;
    public String Description;

    /**
     * Copies values, but UTCTime and OtherBytes are object references, so this object and d share
     * the same Date and the same list of byte arrays afterwards.
     */
    public STTzDevice(Device d) {
        this.MeasuredPower = d.MeasuredPower;
        this.Battery = d.Battery;

        this.SN = d.SN;
        this.Token = d.Token;
        this.Interval = d.Interval;
        this.TransmitPower = d.TransmitPower;
        this.HardwareModel = d.HardwareModel;
        this.Firmware = d.Firmware;
        this.Temperature = d.Temperature;
        this.Humidity = d.Humidity;
        this.AlarmType = d.AlarmType;
        this.SamplingInterval = d.SamplingInterval;

        this.SaveInterval = d.SaveInterval;
        this.SaveInterval2 = d.SaveInterval2;
        this.IsSaveOverwrite = d.IsSaveOverwrite;
        this.SavaCount = d.SavaCount;

        this.LT = d.LT;
        this.HT = d.HT;
        this.UTCTime = d.UTCTime;
        this.TripStatus = d.TripStatus;

        this.LDOVoltage = d.LDOVoltage;
        this.LDOTemp = d.LDOTemp;
        this.LDOPower = d.LDOPower;

        this.OtherBytes = d.OtherBytes;

        this.Notes = d.Notes;
        this.Description = d.Description;
    }

    /**
     * Builds a fresh Device on every call. Primitives and strings are copied, while UTCTime and
     * OtherBytes still point at this object's instances, so mutating them through either side
     * affects both.
     */
    public Device getDevice() {
        Device d = new Device();

        d.MeasuredPower = this.MeasuredPower;
        d.Battery = this.Battery;

        d.SN = this.SN;
        d.Token = this.Token;
        d.Interval = this.Interval;
        d.TransmitPower = this.TransmitPower;
        d.HardwareModel = this.HardwareModel;
        d.Firmware = this.Firmware;
        d.Temperature = this.Temperature;
        d.Humidity = this.Humidity;
        d.AlarmType = this.AlarmType;
        d.SamplingInterval = this.SamplingInterval;

        d.SaveInterval = this.SaveInterval;
        d.SaveInterval2 = this.SaveInterval2;
        d.IsSaveOverwrite = this.IsSaveOverwrite;
        d.SavaCount = this.SavaCount;

        d.LT = this.LT;
        d.HT = this.HT;
        d.UTCTime = this.UTCTime;
        d.TripStatus = this.TripStatus;

        d.LDOVoltage = this.LDOVoltage;
        d.LDOTemp = this.LDOTemp;
        d.LDOPower = this.LDOPower;

        d.OtherBytes = this.OtherBytes;

        d.Notes = this.Notes;
        d.Description = this.Description;

        return d;
    }

    // UTCTime and OtherBytes are not parcelled
    protected STTzDevice(Parcel in) {
        // Every read must match writeToParcel in type and position, because a single mismatch
        // shifts all later fields. After this constructor UTCTime and OtherBytes hold null, so a
        // round-tripped device yields a Device with null for both.
        this.MeasuredPower = in.readInt();
        this.Battery = in.readInt();

        this.SN = in.readString();
        this.Token = in.readString();
        this.Interval = in.readInt();
        this.TransmitPower = in.readInt();
        this.HardwareModel = in.readString();
        this.Firmware = in.readString();
        this.Temperature = in.readDouble();
        this.Humidity = in.readDouble();
        this.AlarmType = in.readString();
        this.SamplingInterval = in.readInt();

        this.SaveInterval = in.readInt();
        this.SaveInterval2 = in.readInt();
        // Booleans travel as one byte; any non-zero byte reads as true, matching the 1 or 0
        // written in writeToParcel.
        this.IsSaveOverwrite = in.readByte() != 0;
        this.SavaCount = in.readInt();

        this.LT = in.readDouble();
        this.HT = in.readDouble();
        this.TripStatus = in.readInt();

        this.LDOVoltage = in.readDouble();
        this.LDOTemp = in.readDouble();
        this.LDOPower = in.readInt();

        this.Notes = in.readString();
        this.Description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order defines the parcel layout: ints, strings and doubles interleaved exactly as
        // the Parcel constructor reads them, with UTCTime and OtherBytes left out.
        dest.writeInt(this.MeasuredPower);
        dest.writeInt(this.Battery);

        dest.writeString(this.SN);
        dest.writeString(this.Token);
        dest.writeInt(this.Interval);
        dest.writeInt(this.TransmitPower);
        dest.writeString(this.HardwareModel);
        dest.writeString(this.Firmware);
        dest.writeDouble(this.Temperature);
        dest.writeDouble(this.Humidity);
        dest.writeString(this.AlarmType);
        dest.writeInt(this.SamplingInterval);

        dest.writeInt(this.SaveInterval);
        dest.writeInt(this.SaveInterval2);
        dest.writeByte((byte) (this.IsSaveOverwrite ? 1 : 0));
        dest.writeInt(this.SavaCount);

        dest.writeDouble(this.LT);
        dest.writeDouble(this.HT);
        dest.writeInt(this.TripStatus);

        dest.writeDouble(this.LDOVoltage);
        dest.writeDouble(this.LDOTemp);
        dest.writeInt(this.LDOPower);

        // Notes and Description come last; any new field must be added at the same position in
        // both this method and the Parcel constructor.
        dest.writeString(this.Notes);
        dest.writeString(this.Description);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an array of
     * nulls.
     */
    public static final Parcelable.Creator<STTzDevice> CREATOR = new Parcelable.Creator<STTzDevice>() {
        @Override
        public STTzDevice createFromParcel(Parcel source) {
            return new STTzDevice(source);
        }

        @Override
        public STTzDevice[] newArray(int size) {
            return new STTzDevice[size];
        }
    };
}
