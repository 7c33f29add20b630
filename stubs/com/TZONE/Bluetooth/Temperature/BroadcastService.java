// Stand-in for the TZONE BLE temperature sensor SDK (not available): scans for sensor advertisements with Android's
// BluetoothLeScanner and hands every advertisement to the ILocalBluetoothCallBack as a BLE (OnEntered the first time
// an address is seen in a scan, OnUpdate after that, OnExited once it has been silent for EXIT_TIMEOUT_MS).
// Temperature.Model.Device.fromScanData turns a BLE into a Device.
package com.TZONE.Bluetooth.Temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BroadcastService {

    /** An entered address silent for this long is reported exited. */
    public static final long EXIT_TIMEOUT_MS = 30000;

    private BluetoothAdapter bluetoothAdapter;
    private ILocalBluetoothCallBack callBack;
    private BluetoothLeScanner scanner;
    private boolean scanning;
    /** Entered addresses with their latest advertisement and when it came (elapsedRealtime). */
    private final Map<String, BLE> lastSeen = new HashMap<>();
    private final Map<String, Long> lastSeenTime = new HashMap<>();

    public BroadcastService() {
    }

    /**
     * Sets the adapter to scan with and where to report; false when there is no Bluetooth
     * adapter.
     */
    public synchronized boolean Init(BluetoothAdapter bluetoothAdapter, ILocalBluetoothCallBack callBack) {
        if (bluetoothAdapter == null) {
            return false;
        }
        this.bluetoothAdapter = bluetoothAdapter;
        this.callBack = callBack;
        return true;
    }

    /**
     * Starts scanning unless a scan is running; also reports addresses gone silent. While
     * Bluetooth is off nothing starts, so a later call can start it once Bluetooth is on.
     */
    public void StartScan() {
        reportExited();
        synchronized (this) {
            if (scanning || bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                return;
            }
            scanner = bluetoothAdapter.getBluetoothLeScanner();
            if (scanner == null) {
                return;
            }
            scanning = true;
        }
        scanner.startScan(scanCallback);
    }

    /** Ends the scan and reports OnScanComplete; the next scan reports every address as entered again. */
    public void StopScan() {
        ILocalBluetoothCallBack target;
        synchronized (this) {
            if (scanning && bluetoothAdapter.isEnabled()) {
                scanner.stopScan(scanCallback);
            }
            scanning = false;
            lastSeen.clear();
            lastSeenTime.clear();
            target = callBack;
        }
        if (target != null) {
            target.OnScanComplete();
        }
    }

    private void onAdvertisement(ScanResult result) {
        BLE ble = new BLE();
        ble.MacAddress = result.getDevice().getAddress();
        ble.RSSI = result.getRssi();
        ScanRecord scanRecord = result.getScanRecord();
        if (scanRecord != null) {
            ble.Name = scanRecord.getDeviceName();
            ble.ScanRecord = scanRecord.getBytes();
        }

        boolean entered;
        ILocalBluetoothCallBack target;
        synchronized (this) {
            if (!scanning) {
                return;
            }
            entered = !lastSeen.containsKey(ble.MacAddress);
            lastSeen.put(ble.MacAddress, ble);
            lastSeenTime.put(ble.MacAddress, SystemClock.elapsedRealtime());
            target = callBack;
        }
        if (entered) {
            target.OnEntered(ble);
        } else {
            target.OnUpdate(ble);
        }
        reportExited();
    }

    private void reportExited() {
        List<BLE> exited = new ArrayList<>();
        ILocalBluetoothCallBack target;
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            Iterator<Map.Entry<String, Long>> it = lastSeenTime.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Long> entry = it.next();
                if (now - entry.getValue() >= EXIT_TIMEOUT_MS) {
                    exited.add(lastSeen.remove(entry.getKey()));
                    it.remove();
                }
            }
            target = callBack;
        }
        for (BLE ble : exited) {
            target.OnExited(ble);
        }
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            onAdvertisement(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                onAdvertisement(result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            ILocalBluetoothCallBack target;
            synchronized (BroadcastService.this) {
                scanning = false;
                target = callBack;
            }
            target.OnScanComplete();
        }
    };
}
