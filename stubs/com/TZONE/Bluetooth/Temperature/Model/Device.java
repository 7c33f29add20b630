// Stand-in for the TZONE BLE temperature sensor SDK (not available): a temperature sensor (logger) and its readings,
// filled from an advertisement (fromScanData), from one logged record (fromNotificationData) or from the sensor's
// config (ConfigService.GetCofing). -1000 means "no value".
//
// Advertisement (BLE.ScanRecord): AD structures [length][type][data...]. The local name (type 0x09, or 0x08) gives
// Name. The sensor's data is the manufacturer-specific data (type 0xFF), exactly 19 bytes, numbers big-endian:
//   offset size field
//   0      2    company identifier (little-endian, not checked)
//   2      2    HardwareModel, as 4 upper-case hex digits (3A 01 -> "3A01")
//   4      1    Firmware, unsigned, as a decimal string (0C -> "12")
//   5      4    SN, as 8 upper-case hex digits (12 34 56 78 -> "12345678")
//   9      1    Battery, percent
//   10     2    Temperature x10, signed degrees Celsius (00 FD -> 25.3); 80 00 = no reading
//   12     2    Humidity x10, signed percent; 80 00 = no humidity sensor
//   14     1    MeasuredPower, signed dBm at 1 m
//   15     1    TransmitPower, signed dBm
//   16     2    SaveInterval, logging interval in seconds
//   18     1    alarm flags, as AlarmType in 2 upper-case hex digits
// Any other advertisement is not a sensor: fromScanData answers false.
//
// Logged record (fromNotificationData): 8 bytes, [time 4: UTC seconds since 1970][Temperature x10 2][Humidity x10 2],
// with 80 00 = no value as above.
package com.TZONE.Bluetooth.Temperature.Model;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.Utils.BinaryUtil;
import com.TZONE.Bluetooth.Utils.DateUtil;
import com.TZONE.Bluetooth.Utils.StringConvertUtil;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Device {

    private static final int AD_TYPE_SHORT_NAME = 0x08;
    private static final int AD_TYPE_COMPLETE_NAME = 0x09;
    private static final int AD_TYPE_MANUFACTURER_DATA = 0xFF;
    private static final int MANUFACTURER_DATA_LENGTH = 19;
    private static final int RECORD_LENGTH = 8;
    /** A 16-bit reading with this raw value is missing. */
    private static final int NO_VALUE_RAW = -32768;

    public String Name;
    public String MacAddress;
    public int RSSI;

    public int MeasuredPower;
    public int Battery = -1000;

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
    public int SavaCount = -1000;

    public double LT = -1000;
    public double HT = -1000;
    public int TripStatus;

    public double LDOVoltage = -1000;
    public double LDOTemp = -1000;
    public int LDOPower = 0;

    /** When the reading was taken. */
    public Date UTCTime;
    public List<byte[]> OtherBytes;

    public String Notes;
    public String Description;

    public Device() {
    }

    /**
     * Fills this device from an advertisement; false (and nothing set) when it does not carry
     * sensor data in the layout above.
     */
    public boolean fromScanData(BLE ble) {
        byte[] record = ble.ScanRecord;
        if (record == null) {
            return false;
        }
        byte[] data = null;
        String localName = null;
        int i = 0;
        while (i < record.length) {
            int length = record[i] & 0xFF;
            if (length == 0 || i + 1 + length > record.length) {
                break;
            }
            int type = record[i + 1] & 0xFF;
            byte[] value = BinaryUtil.CloneRange(record, i + 2, length - 1);
            if (type == AD_TYPE_MANUFACTURER_DATA) {
                data = value;
            } else if (type == AD_TYPE_COMPLETE_NAME || (type == AD_TYPE_SHORT_NAME && localName == null)) {
                localName = new String(value, Charset.forName("UTF-8"));
            }
            i += 1 + length;
        }
        if (data == null || data.length != MANUFACTURER_DATA_LENGTH) {
            return false;
        }

        this.Name = localName != null ? localName : ble.Name;
        this.MacAddress = ble.MacAddress;
        this.RSSI = ble.RSSI;
        this.HardwareModel = StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 2, 2));
        this.Firmware = String.valueOf(data[4] & 0xFF);
        this.SN = StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 5, 4));
        this.Battery = data[9] & 0xFF;
        this.Temperature = tenths(data, 10);
        this.Humidity = tenths(data, 12);
        this.MeasuredPower = data[14];
        this.TransmitPower = data[15];
        this.SaveInterval = ((data[16] & 0xFF) << 8) | (data[17] & 0xFF);
        this.AlarmType = String.format(Locale.ROOT, "%02X", data[18] & 0xFF);
        this.UTCTime = DateUtil.GetUTCTime();
        return true;
    }

    /**
     * Fills UTCTime, Temperature and Humidity from one logged record; false (and nothing set) when
     * the record is shorter than 8 bytes.
     */
    public boolean fromNotificationData(byte[] data) {
        if (data == null || data.length < RECORD_LENGTH) {
            return false;
        }
        long seconds = ((long) (data[0] & 0xFF) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        this.UTCTime = new Date(seconds * 1000L);
        this.Temperature = tenths(data, 4);
        this.Humidity = tenths(data, 6);
        return true;
    }

    /** The signed 16-bit big-endian value at offset divided by 10, or -1000 for the no-value mark. */
    private static double tenths(byte[] data, int offset) {
        int raw = (short) (((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF));
        if (raw == NO_VALUE_RAW) {
            return -1000;
        }
        return raw / 10.0;
    }
}
