// Stand-in for the TZONE BLE temperature sensor SDK (not available): one advertisement seen by a scan
// (Temperature.BroadcastService fills it from Android's ScanResult; Temperature.Model.Device reads it).
package com.TZONE.Bluetooth;

public class BLE {

    /** The advertised local name, or null. */
    public String Name;
    /** The advertiser's Bluetooth address, "AA:BB:CC:DD:EE:FF". */
    public String MacAddress;
    /** Received signal strength in dBm. */
    public int RSSI;
    /** The raw advertisement: AD structures [length][type][data...] one after another. */
    public byte[] ScanRecord;

    public BLE() {
    }
}
