// Stand-in for the TZONE BLE temperature sensor SDK (not available): what Temperature.BroadcastService reports while it
// scans.
package com.TZONE.Bluetooth;

public interface ILocalBluetoothCallBack {

    /** The first advertisement of an address in this scan (again after it was reported exited). */
    void OnEntered(BLE ble);

    /** A later advertisement of an address already entered. */
    void OnUpdate(BLE ble);

    /** An entered address that has not advertised for BroadcastService.EXIT_TIMEOUT_MS. */
    void OnExited(BLE ble);

    /** The scan has ended: stopped, or refused by the Bluetooth stack. */
    void OnScanComplete();
}
