/*
 * Scans for TZONE temperature beacons over Bluetooth LE and forwards readings from the one whose
 * serial number matches the configured value. Callers get the single shared instance through
 * getInstance, set the serial number and listeners, then call startScanTzSensor. That call binds
 * the BroadcastService to the adapter and the callback, and restarts its scan on a timer. Each
 * enter or update event from the library is decoded into a Device and, when its serial matches,
 * handed to the main listener and the graph listener. stopScanningTzSensor cancels the timer and
 * discards the service, so the next start builds a new one.
 */
package com.fenvitix.sensor.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class STTzScanHandler {

    private Timer timer;
    /**
     * Target serial, compared exactly with each decoded Device.SN; while it is null no device
     * matches.
     */
    private String serialNumber;
    /**
     * Lazily created shared instance; only the Context passed on the first call decides which
     * Bluetooth adapter is kept, and later calls ignore their argument.
     */
    private static STTzScanHandler instance;
    private static final String TAG = "STTzScanHandler";
    private STTzScanHandlerListener listener;
    private STTzScanHandlerGraphListener graphListener;
    private STTzDataHandler.STTzDataHandlerReadListener loggerReadListener;
    private BluetoothAdapter mBluetoothAdapter;

    private Date lastUpdateTime;
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private BroadcastService broadcastService;

    public interface STTzScanHandlerListener {
        void onScanResult(Device report);
    }

    public interface STTzScanHandlerGraphListener {
        void onScanResult(Device report);
    }

    public static STTzScanHandler getInstance(Context context) {
        if (instance == null) {
            instance = new STTzScanHandler(context);
        }
        return instance;
    }

    /**
     * Only clears the reference and does not stop scanning, so call stopScanningTzSensor first if
     * a scan is running; the next getInstance builds a fresh handler.
     */
    public static void destroy() {
        instance = null;
    }


    /**
     * Resolves the system Bluetooth adapter once; Android returns null here on devices without
     * Bluetooth.
     */
    public STTzScanHandler(Context context) {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public STTzScanHandlerListener getListener() {
        return listener;
    }

    public void setListener(STTzScanHandlerListener listener) {
        this.listener = listener;
    }

    public STTzScanHandlerGraphListener getGraphListener() {
        return graphListener;
    }

    public void setGraphListener(STTzScanHandlerGraphListener graphListener) {
        this.graphListener = graphListener;
    }

    public STTzDataHandler.STTzDataHandlerReadListener getLoggerReadListener() {
        return loggerReadListener;
    }

    public void setLoggerReadListener(STTzDataHandler.STTzDataHandlerReadListener loggerReadListener) {
        this.loggerReadListener = loggerReadListener;
    }

    public void startScanTzSensor() {
        // A service left by an earlier start is reused, but Init runs each time, so the adapter
        // and callback are bound again.
        if (broadcastService == null) broadcastService = new BroadcastService();
        broadcastService.Init(mBluetoothAdapter, localBluetoothCallback);
        broadcastService.StartScan();
        // Scanning is kept alive by restarting it periodically rather than relying on the single
        // StartScan call above.
        keepScanningTzDevice();
    }

    /**
     * Cancels only the restart timer; the service is kept, so startScanTzSensor can resume with
     * it.
     */
    public void pauseScanningTzSensor() {
        if (timer != null) timer.cancel();
    }

    public void stopScanningTzSensor() {
        try {
            if (timer != null) timer.cancel();
            if (broadcastService != null) {
                broadcastService.StopScan();
                // Dropping the service makes the next start construct and initialise a new one.
                broadcastService = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void keepScanningTzDevice() {
        try {
            // A cancelled Timer cannot accept new tasks, so a fresh one is created on every start.
            if (timer != null) timer.cancel();
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    try {
                        synchronized (this) {
                            broadcastService.StartScan();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            // First restart after 1000 ms, then every 500 ms until the timer is cancelled.
            timer.schedule(timerTask, 1000, 500);
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Enter and update events both go through checkScannedDevice; exit and scan-complete events
     * are ignored.
     */
    private ILocalBluetoothCallBack localBluetoothCallback = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE scanResult) {
            com.TZONE.Bluetooth.Temperature.Model.Device device = new com.TZONE.Bluetooth.Temperature.Model.Device();
            // Decoded here only to log the serial; checkScannedDevice decodes the same scan data
            // again itself.
            if (device.fromScanData(scanResult))
            {
                Log.i("TAG-OnEntered", "SN:"+device.SN);
            }
            checkScannedDevice(scanResult);
        }
        @Override
        public void OnUpdate(BLE scanResult) {
            checkScannedDevice(scanResult);
        }
        @Override
        public void OnExited(BLE scanResult) {
        }
        @Override
        public void OnScanComplete() {
        }
    };

    private void checkScannedDevice(BLE scanResult){
        com.TZONE.Bluetooth.Temperature.Model.Device device = new com.TZONE.Bluetooth.Temperature.Model.Device();
        device.fromScanData(scanResult);
        // Only 8-character serials are considered: a decoded SN of "12345678" equal to
        // serialNumber reaches the listeners, while a serial of any other length is just logged.
        if (device.SN != null && (device.SN.length() == 8)){
            if (device.SN.equals(serialNumber)) {
                Log.d(TAG, "OnEntered: Device is found...");
                if (listener != null) listener.onScanResult(device);
                else Log.d(TAG, "checkScannedDevice: listener is NULL");
                // The graph listener is notified independently, so it still receives readings when
                // the main listener is unset.
                if (graphListener != null) graphListener.onScanResult(device);
            }
        } else if (device.SN != null) {
            Log.d(TAG, "checkScannedDevice: IKT-device.SN: " + device.SN);
        }
    }
}
