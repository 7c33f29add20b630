/*
 * Runs as a started Android service that scans for broadcasting BLE temperature sensors, keeps the
 * latest reading of the user's sensor (or of any sensor in broadcast mode) together with the
 * latest location, and on a fixed interval turns them into a ping that is either uploaded or
 * queued. Scan callbacks, the five-second scan check and the ping tick all run on the main-thread
 * handler, so the shared maps, latestDevice and the connected flag are changed from one thread
 * only. startWork and stopWork bracket all of this. startWork must run first so that the settings
 * fields are read before any scan or ping uses them.
 */
package com.fenvitix.sensor.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.fenvitix.sensor.model.STAlertInfo;
import com.fenvitix.sensor.model.STPingsInfo;
import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserAlertInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.model.ping.STPingResponseInfo;
import com.fenvitix.sensor.network.STApi;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLocationManager;
import com.fenvitix.sensor.tools.STPingResponseHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STConstant;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service of the driver app. It scans for the TZ temperature sensors over BLE, takes
 * the phone's location from STLocationManager, and at every update interval sends a ping (the
 * latest reading plus the location) to the server, or queues it while offline. Readings outside
 * the user's alert thresholds are stored as alerts.
 *
 * Screens reach the running service through getInstance() and attach their listeners; they wait
 * for the SENSOR_SERVICE_STARTED broadcast when they started it themselves. Everything here runs
 * on the main thread: scan results and timer ticks are posted to it.
 */
public class STSensorService extends Service implements STLocationManager.LocationCallBack {

    private static final String TAG = "STSensorService";
    /**
     * Every shared-preference read and write in this service uses this one file name.
     */
    private static final String SP = STConstant.SENSOR_TRANSPORT_SP;

    /**
     * The scan is kicked again and the nearby list pruned every 5 s.
     */
    private static final long SCAN_CHECK_PERIOD_MS = 5000;
    /**
     * A sensor not heard for 60 s counts as gone: it leaves the nearby list, the paired sensor
     * counts as disconnected, and its last reading is no longer put into pings.
     */
    private static final long SENSOR_LOST_TIMEOUT_MS = 60000;
    /**
     * Value the sensor screens take as "no IR temperature" in onTemperatureUpdated.
     */
    private static final float NO_IR_TEMPERATURE = -9999;
    /**
     * TZONE devices report -1000 for a value they do not measure.
     */
    private static final double NO_VALUE = -1000;

    /**
     * Set in startWork. stopWork clears it only while it still points at this object, so tearing
     * down an older instance does not wipe a newer one.
     */
    private static STSensorService instance;

    /**
     * Bound to the main looper. The ping chain, the scan checks and scan results posted from other
     * threads all run here, one at a time.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Used for local wall-clock timestamps stored in settings and alerts, such as connection
     * times, ping times and alert dates.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Has no zone field. createPing appends the current UTC offset string, so the event date still
     * carries an explicit offset.
     */
    private final SimpleDateFormat eventDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

    private STLocationListener locationListener;
    private STQueueListener queueListener;
    private STSensorServiceListener sensorServiceListener;
    private STSensorServiceLocationListener sensorServiceLocationListener;
    private STTzBroadcastListener tzBroadcastListener;

    // sensor settings, read when the service starts
    private String macAddress;
    /**
     * Falls back to macAddress when no serial number is set. A null or empty value means there is
     * no own sensor, which isScanRequired, onScanResult and isConnected all rely on.
     */
    private String serialNumber;
    private String sensorModel;
    private String mode;
    private STUserAlertInfo userAlertInfo;

    private Timer timer;
    private BluetoothAdapter bluetoothAdapter;
    private BroadcastService broadcastService;

    /**
     * Keyed by the 8-character serial and filled only in broadcast mode. As a LinkedHashMap it
     * keeps the order in which sensors were first heard, because putting an existing key again
     * does not move it. Entries leave together with their nearbySeenTimes entry.
     */
    private Map<String, Device> nearbyDevices = new LinkedHashMap<>();
    // when each sensor was last heard, in SystemClock.elapsedRealtime()
    private Map<String, Long> nearbySeenTimes = new HashMap<>();
    /**
     * The last accepted reading. Its elapsedRealtime stamp in latestDeviceTime drives both
     * isConnected and the freshness test in createPing, so neither depends on wall-clock changes.
     */
    private Device latestDevice;
    private long latestDeviceTime = 0;
    /**
     * The last connection state reported to listeners and settings. Unlike isConnected(), it
     * changes only through setConnected, so each transition is reported once.
     */
    private boolean connected = false;
    /**
     * The latest fix for this run, null until the first callback. Until then, pings fall back to
     * the stored settings and alerts store 0 for both coordinates.
     */
    private Location latestLocation;

    private boolean rssiUpdateEnabled = false;
    private boolean uploadSensorDataEnable = true;
    /**
     * Both onCreate and onStartCommand can reach startWork; this flag keeps the work from starting
     * twice and makes stopWork safe to repeat.
     */
    private boolean isRunning = false;

    public interface STLocationListener {
        void onLocationUpdated(Location location);
    }

    public interface STQueueListener {
        void onQueueAdded(STQueueInfo queueInfo);
    }

    public interface STSensorServiceListener {
        void onBleStartScan();
        void onBleStopScan();
        void showProgressWithMessage(String message);
        void hideProgress();
        void onTemperatureUpdated(float ambientValue, float irValue);
        void onAmbientTemperatureUpdated(String value);
        void onIrTemperatureUpdated(String value);
        void onHumidityUpdated(float humidityValue);
        void onPressureUpdated(String pressureValue);
        void onIlluminanceUpdated(float illuminanceValue);
        void onRssiUpdate(int rssi);
        void onSensorDataUploaded();
        void onSensorDataUploaded(String data);
        void onSensorConnectionStateChange(boolean isConnected);
        void onSensorDataQueued(STSensorInfo sensorInfo);
        void onBatteryStatusUpdate(int value);
        void onReadingDataStarted();
        void onReadingDataFinished();
    }

    public interface STSensorServiceLocationListener {
        void onLocationUpdated(Location location);
        void onPingSuccessfullyDone(STSensorInfo sensorInfo);
    }

    public interface STTzBroadcastListener {
        void onBroadcastStatusUpdated(String status);
        void onDeviceListUpdated(List<Device> devices);
    }

    /**
     * Null while the service is not running.
     */
    public static STSensorService getInstance() {
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startWork();
    }

    /**
     * A null intent is a restart by the system after the process was killed; the service then
     * carries on only while the sensor service is still required, as every start by the app
     * records it until logout clears it. A service stopped with
     * stopSensorService and started again before it was destroyed starts its work again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null && !STShareDataUtils.getSharedBooleanData(this, SP, "sensor_service_required")) {
            Log.d(TAG, "onStartCommand: IKT-restarted but sensor service is not required, stopping..");
            // onCreate has already run startWork by this point, so stopWork is needed to undo the
            // receiver, the location callback and the ping chain before stopSelf.
            stopSensorService();
            return START_NOT_STICKY;
        }
        if (intent != null) {
            STShareDataUtils.setSharedBooleanData(this, SP, STConstant.SENSOR_SERVICE_REQUIRED, true);
        }
        // For a fresh instance this is already true from onCreate, so a repeated start does not
        // register the receiver or location callback a second time.
        if (!isRunning) {
            startWork();
        }
        // Asks the system to recreate the service after the process is killed, and that recreation
        // arrives in the null-intent branch above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWork();
        super.onDestroy();
    }

    private void startWork() {
        isRunning = true;
        instance = this;

        macAddress = STShareDataUtils.getSharedStringData(this, SP, "ble_mac_address");
        serialNumber = STSettingInfo.getTzSensorSerialNumber(this);
        // A TZ sensor assigned at login stores its serial number under both keys.
        if (serialNumber == null || serialNumber.equals("")) {
            serialNumber = macAddress;
        }
        sensorModel = STSettingInfo.getSensorModel(this);
        mode = STSettingInfo.getMode(this);
        userAlertInfo = STUserInfo.getUserAlertInfo(this);
        // Cleared so that sensors heard before a stop and restart of this same object are neither
        // listed nor taken as the reading.
        nearbyDevices.clear();
        nearbySeenTimes.clear();
        latestDevice = null;
        Log.d(TAG, "startWork: IKT-mode: " + mode + ", model: " + sensorModel + ", sn: " + serialNumber);

        IntentFilter readingFilter = new IntentFilter(STConstant.READING_LOGGED_DATA_STARTED_FILTER);
        readingFilter.addAction(STConstant.READING_LOGGED_DATA_FINISHED_FILTER);
        // Registered on every start and unregistered in stopWork. The receiver only forwards the
        // logged-data reading events to the sensor listener.
        registerReceiver(readingDataReceiver, readingFilter);

        // This service is the callback, so from here on onCurrentLocation keeps latestLocation and
        // the stored location settings current.
        STLocationManager.getInstance(this).addLocationCallback(this);

        if (isScanRequired()) {
            startScanTzSensor();
        }

        // Removing any pending tick first keeps a single ping chain. The first ping comes one full
        // interval after the start, so an interval setting of 60 gives the first ping 60 000 ms
        // later.
        handler.removeCallbacks(pingRunnable);
        handler.postDelayed(pingRunnable, getUpdateIntervalMs());

        // Tells a screen that started the service that getInstance() now returns it, so listeners
        // can be attached.
        sendBroadcast(new Intent(STConstant.SENSOR_SERVICE_STARTED_INTENT_FILTER));
    }

    private void stopWork() {
        if (!isRunning) return;
        isRunning = false;

        // The timer and scan are stopped before the ping chain. onScanResult also checks
        // isRunning, so results posted before the stop are ignored.
        stopScanningTzSensor();
        handler.removeCallbacks(pingRunnable);
        STLocationManager.getInstance(this).removeLocationCallback(this);
        try {
            unregisterReceiver(readingDataReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Records a disconnect time and tells the listener, so screens do not keep showing the
        // sensor as connected after the service ends.
        if (connected) {
            setConnected(false);
        }
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Mode "none" is tracking only. Broadcast mode lists every TZ sensor nearby. Otherwise the
     * user's own sensor is scanned for, which the TZ scan finds only for TZ models (a CC2650S is
     * not a broadcasting sensor).
     */
    private boolean isScanRequired() {
        if (mode.equals(STConstant.APP_MODE_NONE)) {
            return false;
        }
        if (mode.equals(STConstant.APP_MODE_BROADCAST)) {
            return true;
        }
        // A non-TI model is scanned for only when there is a serial number (or the MAC fallback);
        // with neither, the scan would have nothing to match.
        return !sensorModel.equals(STConstant.SENSOR_MODEL_TI) && serialNumber != null && !serialNumber.equals("");
    }

    public void stopSensorService() {
        stopWork();
        stopSelf();
    }

    public String getMacAddress() {
        return macAddress;
    }

    /**
     * The scan timer; null while not scanning.
     */
    public Timer getTimer() {
        return timer;
    }

    /**
     * True while the user's sensor has been heard within the last SENSOR_LOST_TIMEOUT_MS.
     */
    public boolean isConnected() {
        // The serial comparison matters in broadcast mode without an own sensor. There
        // latestDevice is some other sensor, and equals on a null or empty serial keeps the result
        // false.
        return latestDevice != null && latestDevice.SN.equals(serialNumber)
                && SystemClock.elapsedRealtime() - latestDeviceTime < SENSOR_LOST_TIMEOUT_MS;
    }

    public void enableRssiUpdate(boolean enable) {
        rssiUpdateEnabled = enable;
    }

    /**
     * While disabled, no ping is uploaded or queued.
     */
    public void setUploadSensorDataEnable(boolean enable) {
        uploadSensorDataEnable = enable;
    }

    public void setLocationListener(STLocationListener locationListener) {
        this.locationListener = locationListener;
    }

    public void setQueueListener(STQueueListener queueListener) {
        this.queueListener = queueListener;
    }

    public void setSensorServiceListener(STSensorServiceListener sensorServiceListener) {
        this.sensorServiceListener = sensorServiceListener;
    }

    public void setSensorServiceLocationListener(STSensorServiceLocationListener sensorServiceLocationListener) {
        this.sensorServiceLocationListener = sensorServiceLocationListener;
    }

    public void setTzBroadcastListener(STTzBroadcastListener tzBroadcastListener) {
        this.tzBroadcastListener = tzBroadcastListener;
    }

    /**
     * Starts (or restarts) the TZ scan and the scan timer. Without a usable Bluetooth adapter the
     * scan is not started and the timer stays null.
     */
    public void startScanTzSensor() {
        try {
            // The adapter is fetched once and reused. If the system gives no BluetoothManager, the
            // adapter stays null and is passed to Init as it is.
            if (bluetoothAdapter == null) {
                BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager != null) {
                    bluetoothAdapter = bluetoothManager.getAdapter();
                }
            }
            if (broadcastService == null) {
                broadcastService = new BroadcastService();
            }
            // On a failed Init the service object is dropped. scanCheckRunnable and onScanResult
            // both return early on a null broadcastService, so they stay idle, and no timer is
            // made.
            if (!broadcastService.Init(bluetoothAdapter, localBluetoothCallBack)) {
                Log.d(TAG, "startScanTzSensor: IKT-Bluetooth is not available, no scan");
                broadcastService = null;
                if (tzBroadcastListener != null) tzBroadcastListener.onBroadcastStatusUpdated("bluetooth_unavailable");
                return;
            }
            broadcastService.StartScan();
        } catch (Exception e) {
            Log.d(TAG, "startScanTzSensor: IKT-scan could not start: " + e);
            broadcastService = null;
            return;
        }

        // A cancelled Timer cannot be scheduled again, so every start makes a new one.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // The TimerTask runs on the Timer's own thread, so it only posts the check to the main
        // handler, where the maps are handled. The first run is 5 s after the start, then every 5
        // s.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(scanCheckRunnable);
            }
        }, SCAN_CHECK_PERIOD_MS, SCAN_CHECK_PERIOD_MS);

        if (sensorServiceListener != null) sensorServiceListener.onBleStartScan();
        if (tzBroadcastListener != null) tzBroadcastListener.onBroadcastStatusUpdated("scanning");
    }

    public void stopScanningTzSensor() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops a check that the timer has already posted but that has not run yet.
        handler.removeCallbacks(scanCheckRunnable);
        if (broadcastService != null) {
            try {
                broadcastService.StopScan();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Setting it to null makes scan results posted before this call return early in
            // onScanResult.
            broadcastService = null;
            // Listeners are told of the stop only when a scan was actually running.
            if (sensorServiceListener != null) sensorServiceListener.onBleStopScan();
            if (tzBroadcastListener != null) tzBroadcastListener.onBroadcastStatusUpdated("stopped");
        }
    }

    /**
     * Keeps the scan running, drops sensors not heard lately from the nearby list, and reports the
     * user's sensor as disconnected once it has been silent too long.
     */
    private Runnable scanCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (broadcastService == null) return;
            try {
                broadcastService.StartScan();
            } catch (Exception e) {
                e.printStackTrace();
            }

            long now = SystemClock.elapsedRealtime();
            boolean removed = false;
            // Example: a sensor last heard at 10 000 ms is removed by the first check at or after
            // 70 000 ms. With 5 s ticks it therefore leaves the list between 60 and 65 s after it
            // was last heard, and its Device entry goes with it so both maps stay in step.
            Iterator<Map.Entry<String, Long>> iterator = nearbySeenTimes.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Long> entry = iterator.next();
                if (now - entry.getValue() >= SENSOR_LOST_TIMEOUT_MS) {
                    nearbyDevices.remove(entry.getKey());
                    iterator.remove();
                    removed = true;
                }
            }
            // The list is republished only when a sensor left, not on every tick.
            if (removed) publishDeviceList();

            // Compares the reported flag with the live timeout test. A silent own sensor is
            // therefore reported disconnected once, within about 5 s after the 60 s limit.
            if (connected && !isConnected()) {
                setConnected(false);
            }
        }
    };

    /**
     * Entered and updated advertisements are handled the same way. Exits and scan completion are
     * ignored, because the loss of a sensor is decided by the timeout in scanCheckRunnable.
     */
    private ILocalBluetoothCallBack localBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE ble) {
            postScanResult(ble);
        }

        @Override
        public void OnUpdate(BLE ble) {
            postScanResult(ble);
        }

        @Override
        public void OnExited(BLE ble) {
        }

        @Override
        public void OnScanComplete() {
        }
    };

    private void postScanResult(final BLE ble) {
        // Handled inline when already on the main thread, otherwise posted there, so all reading
        // state changes on one thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onScanResult(ble);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onScanResult(ble);
                }
            });
        }
    }

    /**
     * Only 8-character serial numbers are TZ sensors. The user's own sensor is the reading; in
     * broadcast mode without an own sensor, the sensor heard last is.
     */
    private void onScanResult(BLE ble) {
        if (!isRunning || broadcastService == null) return;
        Device device = new Device();
        // Scan data that does not parse into a Device, or whose serial is not exactly 8 characters
        // long, is dropped entirely: it is neither listed nor taken as a reading.
        if (!device.fromScanData(ble) || device.SN == null || device.SN.length() != 8) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        boolean isBroadcastMode = mode.equals(STConstant.APP_MODE_BROADCAST);

        // In broadcast mode every valid sensor is listed and its seen time refreshed, whether or
        // not it then becomes the reading.
        if (isBroadcastMode) {
            nearbyDevices.put(device.SN, device);
            nearbySeenTimes.put(device.SN, now);
            publishDeviceList();
        }

        boolean hasOwnSensor = serialNumber != null && !serialNumber.equals("");
        boolean isOwnSensor = hasOwnSensor && device.SN.equals(serialNumber);
        // There are three cases. The own sensor updates the reading, the connection state and the
        // screen values. In broadcast mode with no own sensor, any sensor heard becomes the
        // reading without touching the connection or screen values. In broadcast mode with an own
        // sensor, other sensors are only listed.
        if (isOwnSensor || (isBroadcastMode && !hasOwnSensor)) {
            latestDevice = device;
            latestDeviceTime = now;
            if (isOwnSensor) {
                // setConnected is called only on the change from false to true, so settings record
                // the time of reconnection, not of every advertisement.
                if (!connected) setConnected(true);
                updateSensorServiceListener(device);
            }
            // Alerts are checked for every accepted reading, including another sensor's reading in
            // broadcast mode without an own sensor.
            checkAlerts(device);
        }
    }

    private void publishDeviceList() {
        if (tzBroadcastListener != null) {
            // A copy is handed out, so later scan results changing the map do not touch the list
            // the listener holds.
            tzBroadcastListener.onDeviceListUpdated(new ArrayList<>(nearbyDevices.values()));
        }
    }

    private void updateSensorServiceListener(Device device) {
        if (sensorServiceListener == null) return;
        // Each value is passed on only if it was measured. The IR slot always gets
        // NO_IR_TEMPERATURE.
        if (device.Temperature != NO_VALUE) {
            sensorServiceListener.onTemperatureUpdated((float) device.Temperature, NO_IR_TEMPERATURE);
        }
        if (device.Humidity != NO_VALUE) {
            sensorServiceListener.onHumidityUpdated((float) device.Humidity);
        }
        if (device.Battery != NO_VALUE) {
            sensorServiceListener.onBatteryStatusUpdate(device.Battery);
        }
        // RSSI is sent only while a screen has turned it on through enableRssiUpdate.
        if (rssiUpdateEnabled) {
            sensorServiceListener.onRssiUpdate(device.RSSI);
        }
    }

    private void setConnected(boolean isConnected) {
        connected = isConnected;
        // Uses the same local yyyy-MM-dd HH:mm:ss format as the other stored timestamps.
        String now = dateFormat.format(new Date());
        if (isConnected) {
            STSettingInfo.setLastConnected(this, now);
        } else {
            STSettingInfo.setLastDisconnected(this, now);
        }
        if (sensorServiceListener != null) sensorServiceListener.onSensorConnectionStateChange(isConnected);
    }

    /**
     * The TZ sensor has one temperature, checked against both the "Temperature" and the "Ambient"
     * thresholds, and a humidity.
     */
    private void checkAlerts(Device device) {
        if (userAlertInfo == null) return;
        if (device.Temperature != NO_VALUE) {
            // The two checks keep separate last-notification keys, so one out-of-range temperature
            // can store both a temperature alert and an ambient alert.
            checkAlert(userAlertInfo.getTemperatureAlertInfo(), "temp", "temperature_text", device.Temperature,
                    "°C", STConstant.LAST_OBJECT_SENSOR_NOTIF);
            checkAlert(userAlertInfo.getAmbientAlertInfo(), "ambient", "ambient_meter_text", device.Temperature,
                    "°C", STConstant.LAST_AMBIENT_SENSOR_NOTIF);
        }
        if (device.Humidity != NO_VALUE) {
            checkAlert(userAlertInfo.getHumidityAlertInfo(), "h2o", "humidity_text", device.Humidity,
                    "%rH", STConstant.LAST_HUMIDITY_SENSOR_NOTIF);
        }
    }

    /**
     * A reading above max or below min stores a "new" alert, at most one per sensor type every
     * SENSOR_NOTIFICATION_INTERVAL_VAL seconds. Title and description are language label keys.
     */
    private void checkAlert(STAlertInfo alertInfo, String sensor, String title, double value, String unit, String lastNotifKey) {
        if (alertInfo == null) return;
        String description;
        // Both bounds are exclusive. With a max of 8.0, a reading of 8.0 stores nothing, while
        // 8.01 gives an upper-limit alert.
        if (value > alertInfo.getMax()) {
            description = "upper_limit_text";
        } else if (value < alertInfo.getMin()) {
            description = "lower_limit_text";
        } else {
            return;
        }

        long now = System.currentTimeMillis();
        // The throttle is per lastNotifKey and kept in shared preferences, so it survives a
        // restart of the service. For example, with an interval value of 300, an alert at 1 000
        // 000 ms blocks the same key until 1 300 000 ms.
        long lastNotif = STShareDataUtils.getSharedlongData(this, SP, lastNotifKey);
        if (now - lastNotif < STConstant.SENSOR_NOTIFICATION_INTERVAL_VAL * 1000L) {
            return;
        }
        // The time is stamped before the alert is built, so the throttle window starts with this
        // alert.
        STShareDataUtils.setSharedlongData(this, SP, lastNotifKey, now);

        STSensorAlertInfo sensorAlertInfo = new STSensorAlertInfo();
        sensorAlertInfo.setTitle(title);
        sensorAlertInfo.setDescription(description);
        sensorAlertInfo.setSensor(sensor);
        // Locale.US keeps a dot as the decimal separator whatever the device language, so 8.456
        // becomes "8.46".
        sensorAlertInfo.setValue(String.format(Locale.US, "%.2f", value));
        sensorAlertInfo.setUnit(unit);
        sensorAlertInfo.setLat(latestLocation != null ? latestLocation.getLatitude() : 0);
        sensorAlertInfo.setLon(latestLocation != null ? latestLocation.getLongitude() : 0);
        sensorAlertInfo.setDate(dateFormat.format(new Date(now)));
        sensorAlertInfo.setStatus(STConstant.ALERT_STATUS_NEW);
        sensorAlertInfo.setSeverity(STConstant.ALERT_SEVERITY_WARNING);
        STDatabaseHandler.getInstance(this).storeAlert(sensorAlertInfo);

        Log.d(TAG, "checkAlert: IKT-alert stored for " + sensor + ": " + value);
        // Tells open screens that a new alert is now in the database.
        sendBroadcast(new Intent(STConstant.NEW_ALERT_STORED_INTENT_FILTER));
    }

    @Override
    public void onCurrentLocation(Location location) {
        // Null fixes are ignored, so latestLocation keeps the last real one.
        if (location == null) return;
        latestLocation = location;

        // Stored as strings so that createPing can fall back to them before the first fix after a
        // restart.
        STSettingInfo.setLatitude(this, String.valueOf(location.getLatitude()));
        STSettingInfo.setLongitude(this, String.valueOf(location.getLongitude()));
        STSettingInfo.setSpeed(this, String.valueOf(location.getSpeed()));
        STSettingInfo.setBearing(this, String.valueOf(location.getBearing()));
        STSettingInfo.setLastLocationUpdate(this, dateFormat.format(new Date()));

        if (locationListener != null) locationListener.onLocationUpdated(location);
        if (sensorServiceLocationListener != null) sensorServiceLocationListener.onLocationUpdated(location);
    }

    private long getUpdateIntervalMs() {
        // The setting is taken as seconds, so 30 gives 30 000 ms. It is read again on every tick,
        // so a changed interval takes effect at the next scheduling.
        return STUtils.getUpdateInterval(this) * 1000L;
    }

    private Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            // The next tick is scheduled before sending, so it is queued even when sendPing
            // returns early or queues the ping. The chain stops only through removeCallbacks in
            // stopWork, or is replaced in startWork.
            handler.postDelayed(this, getUpdateIntervalMs());
            sendPing();
        }
    };

    /**
     * Queued when offline mode is on or there is no connection; otherwise uploaded. A failed
     * upload is queued too, except when the session is rejected (401/403).
     */
    private void sendPing() {
        // Returns before createPing, so while upload is disabled this tick neither sends nor
        // queues anything.
        if (!uploadSensorDataEnable) {
            Log.d(TAG, "sendPing: IKT-sensor data upload is disabled");
            return;
        }
        final STSensorInfo sensorInfo = createPing();

        // Either the user's offline setting or a missing network sends the ping straight to the
        // queue without any request.
        if (STSettingInfo.isOffline(this) || !STSystemUtils.isConnected(this)) {
            queuePing(sensorInfo);
            return;
        }

        STNetworkHandler networkHandler = new STNetworkHandler(this);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString gives an empty string for a missing status, which falls through to
                    // the default branch and queues the ping. A body that is not JSON throws and
                    // is queued as well.
                    String status = json.optString("status");
                    Log.d(TAG, "IKT-sensor-ping-status: " + status);
                    switch (status) {
                        case "202":
                            onPingDone(sensorInfo, response);
                            break;
                        case "401":
                        case "403":
                            Log.d(TAG, "onResponse: IKT-session rejected, ping dropped");
                            break;
                        default:
                            queuePing(sensorInfo);
                            break;
                    }
                } catch (Exception e) {
                    queuePing(sensorInfo);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String message) {
                // The failure message is matched as a status code; any other message queues the
                // ping for a later retry.
                if (message.equals("401") || message.equals("403")) {
                    Log.d(TAG, "onFailure: IKT-session rejected, ping dropped");
                } else {
                    queuePing(sensorInfo);
                }
            }
        });
        networkHandler.uploadSensorData(sensorInfo);
    }

    /**
     * The latest reading goes in only while it is fresh; without one the values are "NAN", as in
     * the duty pings. Without a fix yet, the last stored location is used.
     */
    private STSensorInfo createPing() {
        Date now = new Date();
        Device device = null;
        // Uses the same 60 s freshness rule as isConnected. A reading stamped at 100 000 ms goes
        // into a ping at 150 000 ms but not into one at 170 000 ms.
        if (latestDevice != null && SystemClock.elapsedRealtime() - latestDeviceTime < SENSOR_LOST_TIMEOUT_MS) {
            device = latestDevice;
        }

        STSensorInfo sensorInfo = new STSensorInfo();
        sensorInfo.setAction(STConstant.PING_ACTION_PING);
        if (latestLocation != null) {
            sensorInfo.setLatitude(String.valueOf(latestLocation.getLatitude()));
            sensorInfo.setLongitude(String.valueOf(latestLocation.getLongitude()));
            sensorInfo.setSpeed(String.valueOf(latestLocation.getSpeed()));
            sensorInfo.setBearing(String.valueOf(latestLocation.getBearing()));
        } else {
            sensorInfo.setLatitude(STSettingInfo.getLatitude(this));
            sensorInfo.setLongitude(STSettingInfo.getLongitude(this));
            sensorInfo.setSpeed(STSettingInfo.getSpeed(this));
            sensorInfo.setBearing(STSettingInfo.getBearing(this));
        }

        String temperature = "NAN";
        String humidity = "NAN";
        // Battery is set only when it was measured; otherwise it is not set here at all.
        if (device != null) {
            if (device.Temperature != NO_VALUE) temperature = String.valueOf(device.Temperature);
            if (device.Humidity != NO_VALUE) humidity = String.valueOf(device.Humidity);
            if (device.Battery != NO_VALUE) sensorInfo.setBattery(device.Battery);
            // The tag address is the serial of the sensor actually read. In broadcast mode without
            // an own sensor, that is whichever sensor was heard last; with no fresh reading, it is
            // the configured serial or the MAC fallback.
            sensorInfo.setTagAddress(device.SN);
        } else {
            sensorInfo.setTagAddress(serialNumber);
        }
        sensorInfo.setTempAmbient(temperature);
        sensorInfo.setTempObj("NAN");
        sensorInfo.setHumidity(humidity);
        sensorInfo.setLight("NAN");

        // The same values go into the map under the alert sensor names. The temperature appears as
        // ambient, while the temp and light slots stay NAN.
        HashMap<String, String> sensorData = new HashMap<>();
        sensorData.put("ambient", temperature);
        sensorData.put("h2o", humidity);
        sensorData.put("temp", "NAN");
        sensorData.put("light", "NAN");
        sensorInfo.setSensorData(sensorData);

        // Local time without a zone, followed by the UTC offset string.
        sensorInfo.setEventDate(eventDateFormat.format(now) + STUtils.getCurrentUtcOffsetString());
        return sensorInfo;
    }

    /**
     * A server answer that reports a gap in the sensor's pings starts reading its logged data.
     */
    private void onPingDone(STSensorInfo sensorInfo, String response) {
        String now = dateFormat.format(new Date());
        // The last-upload time and the last-ping time get the same local timestamp.
        STShareDataUtils.setSharedStringData(this, SP, STConstant.LAST_UPDATED_SENSOR_DATA, now);
        STSettingInfo.setLastPingTime(this, now);
        // Moves the current ping summary into the previous slot before writing the new one, so
        // settings keep the last two successful pings.
        STSettingInfo.setPreviousPingData(this, STSettingInfo.getCurrentPingData(this));
        STSettingInfo.setCurrentPingData(this, now + " (" + sensorInfo.getLatitude() + ", " + sensorInfo.getLongitude() + ")");
        STSettingInfo.setConnectedServer(this, STApi.getSensorAppApiBaseUrl(this));
        STSettingInfo.updatePingCounter(this, sensorInfo);

        if (sensorServiceListener != null) sensorServiceListener.onSensorDataUploaded();
        if (sensorServiceLocationListener != null) sensorServiceLocationListener.onPingSuccessfullyDone(sensorInfo);

        // Parsed after the bookkeeping, so a response that Gson cannot map still counts as a
        // successful ping, and the parse failure is only logged.
        try {
            STPingResponseInfo pingResponseInfo = new Gson().fromJson(response, STPingResponseInfo.class);
            if (pingResponseInfo != null && pingResponseInfo.hasGap()) {
                Log.d(TAG, "onPingDone: IKT-hasGap is true, so checking for lastPingDt..");
                STPingResponseHandler.getInstance().handlePingResponse(this, pingResponseInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The ping goes to the ST queue as a one-ping "PINGs" entry, which the queue handler posts to
     * /users/pings once the connection is back.
     */
    private void queuePing(STSensorInfo sensorInfo) {
        STPingsInfo pingsInfo = new STPingsInfo();
        // Each queued entry holds only this one ping.
        pingsInfo.getSensorInfoList().add(sensorInfo);
        STQueueInfo queueInfo = pingsInfo.toQueueInfo(this);
        STQueueHandler.getInstance().addToStQueue(this, queueInfo);
        Log.d(TAG, "queuePing: IKT-ping queued");

        // Both listeners are told: the queue listener gets the stored entry and the sensor
        // listener gets the ping itself.
        if (queueListener != null) queueListener.onQueueAdded(queueInfo);
        if (sensorServiceListener != null) sensorServiceListener.onSensorDataQueued(sensorInfo);
    }

    /**
     * Passes the logged-data reading of STTzDataHandler on to the sensor screen.
     */
    private BroadcastReceiver readingDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without a sensor listener the events are dropped; nothing is kept for a listener
            // that attaches later.
            if (sensorServiceListener == null || intent == null || intent.getAction() == null) return;
            if (intent.getAction().equals(STConstant.READING_LOGGED_DATA_STARTED_FILTER)) {
                sensorServiceListener.onReadingDataStarted();
            } else if (intent.getAction().equals(STConstant.READING_LOGGED_DATA_FINISHED_FILTER)) {
                sensorServiceListener.onReadingDataFinished();
            }
        }
    };
}
