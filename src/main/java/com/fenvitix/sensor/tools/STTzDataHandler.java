/*
 * Drives a Bluetooth temperature and humidity logger through scanning, connecting and a token
 * check, then either downloads its logged records or reads and writes its configuration. scan()
 * listens for advertisements, and iLocalBluetoothCallBack picks the target serial number and calls
 * connect(). connect() opens a ConfigService whose events come back through iConfigCallBack: found
 * services lead to the token write, its acknowledgement to an optional sync-range write and then
 * readConfig(), and the config read leads to syncData() or showConfig(). Received frames go
 * through dataAnalysis() into buffer, and STProcessLoggedDataAsync builds a report and pings that
 * pings() uploads or queues. Boolean busy flags, each also cleared by a sleeping timer thread,
 * keep the steps from overlapping.
 */
package com.fenvitix.sensor.tools;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.ConfigService;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.TZONE.Bluetooth.Utils.BinaryUtil;
import com.TZONE.Bluetooth.Utils.DateUtil;
import com.TZONE.Bluetooth.Utils.StringConvertUtil;
import com.TZONE.Bluetooth.Utils.StringUtil;
import com.fenvitix.sensor.model.STPingsInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.tz.Report;
import com.fenvitix.sensor.model.tz.ReportData;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class STTzDataHandler {
    public static final String TAG = "STTzDataHandler";

    /**
     * Set by scan() from the result of BroadcastService.Init; a failed init leaves it false and
     * ends that scan call.
     */
    private boolean isInit = false;
    /**
     * True from StartScan until connect(), the 15-second timer or a scan failure clears it; scan()
     * returns early while it is set, so a second call starts no second scan or timer.
     */
    private boolean isScanning = false;
    /**
     * Blocks a second connect() while one is in progress; readConfig() clears it once the config
     * read begins, and connect()'s 30-second timer clears it otherwise.
     */
    private boolean isConnecting = false;
    /**
     * Guards readConfig() against re-entry; syncData() clears it before a sync starts and a
     * 15-second timer clears it if the read stalls.
     */
    private boolean isReading = false;
    /**
     * True from the moment syncData() asks ConfigService to stream records until showData() runs;
     * another syncData() call meanwhile only reports reading finished.
     */
    private boolean isSyncing = false;
    /**
     * Set once dataAnalysis() decides the sync is complete; later frames are then ignored, so
     * showData() runs once per sync.
     */
    private boolean isSynced = false;
    /**
     * True while a config write awaits its acknowledgement; OnWriteConfigCallBack acts only while
     * it is set, and writeConfig()'s 15-second timer clears it.
     */
    private boolean isWriting = false;
    /**
     * Serial number of the one device this handler works with; advertisements are matched against
     * it, and it goes into the report, the broadcasts and any config write.
     */
    private String SN = "";
    /**
     * Written to the device in OnServicesed; showConfig() also copies it onto the device it hands
     * to the write listener.
     */
    private String token = "000000";
    private String deviceName = "";
    /**
     * Model code of the connected device, set by connect(); it picks the read and write variants
     * and, with firmware, the frame layout in dataAnalysis().
     */
    private String hardwareModel = "3A01";
    /**
     * Firmware from the advertisement; for the four listed model codes it is parsed as an integer
     * in inputSyncMode() and dataAnalysis().
     */
    private String firmware = "";
    /**
     * Device from the last config read; writeConfig() puts the new settings on it, and the write
     * callbacks report it.
     */
    private Device targetDevice;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Reused across scan() calls; stopScanning() sets it to null so the next scan() creates a
     * fresh one.
     */
    private BroadcastService broadcastService;
    /**
     * Replaced on every connect(), with the old one disposed first; every read, write, token check
     * and sync goes through it.
     */
    private ConfigService configService;

    /**
     * Raw record bytes in arrival order, filled by dataAnalysis() and drained by
     * STProcessLoggedDataAsync; syncData() clears it before each sync.
     */
    private Queue<byte[]> buffer = new LinkedList<byte[]>();
    /**
     * Number of records expected in this sync; it starts from the device's SavaCount and is
     * overwritten by count frames in dataAnalysis().
     */
    private int syncCount = 0;
    /**
     * Records buffered so far in this sync; once it reaches syncCount the sync ends.
     */
    private int syncIndex = 0;
    private int syncProgress = 0;
    /**
     * 0 or 1; inputSyncMode() sets 1 for the listed model and firmware pairs, which makes
     * dataAnalysis() read typed packets and stamp each record with a computed time.
     */
    private int syncMode = 0;
    /**
     * Entries line up by position with TRANSMIT_POWER_INT, in descending power order, which
     * getTransmitPowerIndex() relies on.
     */
    public static final String[] TRANSMIT_POWER_STR = {"4dBm", "0dBm", "-4dBm", "-8dBm", "-12dBm", "-16dBm", "-20dBm", "-30dBm"};
    public static final String[] TRANSMIT_POWER_INT = {"4", "0", "-4", "-8", "-12", "-16", "-20", "-30"};
    /**
     * Labels whose positions match the DATA_SYNC_DATE_MODE_* values below, which are passed to
     * ConfigService as the sync mode.
     */
    public static final String[] DATA_SYNC_DATE_MODE = {"All", "1 day", "3 day", "7 day", "30 day", "Set the time range"};
    public static final int DATA_SYNC_DATE_MODE_ALL = 0;
    public static final int DATA_SYNC_DATE_MODE_ONE_DAY = 1;
    public static final int DATA_SYNC_DATE_MODE_THREE_DAYS = 2;
    public static final int DATA_SYNC_DATE_MODE_SEVEN_DAYS = 3;
    public static final int DATA_SYNC_DATE_MODE_THIRTY_DAYS = 4;
    public static final int DATA_SYNC_DATE_MODE_DATE_RANGE = 5;
    /**
     * Values for connectionMode. Read downloads logged data, write reads the config and allows
     * writeConfig(), scan reports every advertisement, and check only verifies the token.
     */
    public static final String CONNECTION_MODE_READ = "read";
    public static final String CONNECTION_MODE_WRITE = "write";
    public static final String CONNECTION_MODE_SCAN = "scan";
    public static final String CONNECTION_MODE_CHECK = "check";

    private int syncDateTime = DATA_SYNC_DATE_MODE_ALL;
    /**
     * Defaults to one day before construction: 24 * 1 * 60 * 60 * 1000 = 86,400,000 ms. The
     * builder constructor replaces both range ends with its parsed strings.
     */
    private Date syncBeginTime = new Date(new Date().getTime() - (24 * 1 * 60 * 60 * 1000));
    private Date syncEndTime = new Date(); // set current time by default
    /**
     * Running time for the next record in sync mode 1; a type 1 packet sets it, and each buffered
     * record advances it by _new_sync_interval.
     */
    private long _new_sync_datatime = 0;
    private long _new_sync_interval = 0;

    private String[] syncTimes = {
            "All",
            "1 day",
            "3 day",
            "7 day",
            "30 day",
            "Set the time range"
    };
    /**
     * Used as the default only by the Context constructor; the builder constructor always assigns
     * the builder's value, so the builder must set a mode.
     */
    private String connectionMode = CONNECTION_MODE_READ;

    /**
     * Keeps pings() from starting a second upload while one is pending; every response path clears
     * it again.
     */
    private boolean isUploading = false;
    private Context context;
    /**
     * Any of the three listeners may be null; every call site checks before calling.
     */
    private STTzDataHandlerWriteListener writeListener;
    private STTzDataHandlerReadListener readListener;
    private STTzDataHandlerScanListener scanListener;

    /**
     * Device from the most recent advertisement of any device, set in OnEntered. Its Battery goes
     * into every uploaded sensor record, and it is passed to onPingsDone and to the read-side
     * onInvalidToken.
     */
    private Device mDevice;
    /**
     * Device supplied by the builder for check mode; only the token acknowledgement in check mode
     * reports it.
     */
    private Device checkedDevice;
    /**
     * Summary filled in by connect(), syncData() and STProcessLoggedDataAsync. It is created once
     * per handler, so a second sync on the same instance adds to its Data list.
     */
    private Report report;

    public STTzDataHandlerWriteListener getWriteListener() {
        return this.writeListener;
    }
    public String getConnectionMode() {
        return connectionMode;
    }
    public int getSyncDateTime() {
        return this.syncDateTime;
    }

    /**
     * Builds a read-mode handler with no listeners, taking the serial number and token from stored
     * settings; listeners or another mode need the builder.
     */
    public STTzDataHandler(Context context) {
        this.context = context;
        this.report = new Report();

        this.SN = STSettingInfo.getTzSensorSerialNumber(this.context);
        this.token = STSettingInfo.getTzSensorToken(this.context);
        this.report.SN = this.SN;
    }
    /**
     * Copies every builder field. A null token or serial number falls back to the stored setting,
     * and both date strings are parsed with the pattern yyyy-MM-dd HH:mm:ss.
     */
    private STTzDataHandler(STTzDataHandlerBuilder builder) {
        this.context = builder.context;
        this.writeListener = builder.writeListener;
        this.readListener = builder.readListener;
        this.scanListener = builder.scanListener;
        this.connectionMode = builder.connectionMode;
        this.syncDateTime = builder.syncDateTimeMode;
        this.syncBeginTime = DateUtil.ToData(builder.startDate, "yyyy-MM-dd HH:mm:ss");
        this.syncEndTime = DateUtil.ToData(builder.endDate, "yyyy-MM-dd HH:mm:ss");

        this.checkedDevice = builder.checkedDevice;

        this.report = new Report();

        if (builder.token != null)
            this.token = builder.token;
        else
            this.token = STSettingInfo.getTzSensorToken(this.context);

        if (builder.serialNumber != null)
            this.SN = builder.serialNumber;
        else
            this.SN = STSettingInfo.getTzSensorSerialNumber(this.context);

        this.report.SN = this.SN;
    }
    /**
     * Each setter stores one value and returns the builder for chaining, and build() is the only
     * way to reach the private constructor. A syncDateTimeMode that is never set stays 0, which is
     * the All mode.
     */
    public static class STTzDataHandlerBuilder {
        private Context context;
        private STTzDataHandlerWriteListener writeListener;
        private STTzDataHandlerReadListener readListener;
        private STTzDataHandlerScanListener scanListener;
        private String connectionMode;
        private int syncDateTimeMode;
        private String startDate;
        private String endDate;
        private String token;
        private String serialNumber;
        private Device checkedDevice;

        public STTzDataHandlerBuilder() {
        }
        public STTzDataHandlerBuilder withContext(Context context) {
            this.context = context;
            return this;
        }
        public STTzDataHandlerBuilder writeListener(STTzDataHandlerWriteListener writeListener) {
            this.writeListener = writeListener;
            return this;
        }
        public STTzDataHandlerBuilder readListener(STTzDataHandlerReadListener readListener) {
            this.readListener = readListener;
            return this;
        }
        public STTzDataHandlerBuilder scanListener(STTzDataHandlerScanListener scanListener) {
            this.scanListener = scanListener;
            return this;
        }
        public STTzDataHandlerBuilder connectionMode(String connectionMode) {
            this.connectionMode = connectionMode;
            return this;
        }
        public STTzDataHandlerBuilder syncDateTimeMode(int syncDateTimeMode) {
            this.syncDateTimeMode = syncDateTimeMode;
            return this;
        }
        public STTzDataHandlerBuilder startDate(String startDate) {
            this.startDate = startDate;
            return this;
        }
        public STTzDataHandlerBuilder endDate(String endDate) {
            this.endDate = endDate;
            return this;
        }
        public STTzDataHandlerBuilder token(String token) {
            this.token = token;
            return this;
        }
        public STTzDataHandlerBuilder serialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
            return this;
        }
        public STTzDataHandlerBuilder checkedDevice(Device checkedDevice) {
            this.checkedDevice = checkedDevice;
            return this;
        }
        /**
         * Rejects the date-range mode when either parsed date is null, so a range sync never
         * reaches SetSyncDateTime without both ends.
         */
        public STTzDataHandler build() {
            STTzDataHandler instance = new STTzDataHandler(this);
            if(instance.syncDateTime == DATA_SYNC_DATE_MODE_DATE_RANGE) {
                if(instance.syncBeginTime == null || instance.syncEndTime == null) {
                    throw new IllegalStateException("Date range need to be specified");
                }
            }
            return instance;
        }

    }
    /**
     * Callbacks for write and check modes: connection state, the config read, the token result,
     * and progress or error messages from writeConfig(), where hasError marks a failure.
     */
    public interface STTzDataHandlerWriteListener {
        void onConfigWritingStatusUpdated(Device device, String status, boolean hasError);
        void onConfigRead(Device device);
        void onConfigWritingSuccess(Device device);
        void onInvalidToken(Device device);
        void onValidToken(Device device);
        void onConnected(boolean isConnected);
    }
    /**
     * Callbacks for read mode. onReadingDataStarted can fire up to three times in one run (scan
     * start, processing start, upload start), and onReadingDataFinished is sent on failure and
     * empty-data paths.
     */
    public interface STTzDataHandlerReadListener {
        void onReadingDataStarted();
        void onReadingDataFinished();
        void onPingsDone(Device device);
        void onInvalidToken(Device device);
    }
    /**
     * Called in scan mode for every advertisement, with no serial number filter.
     */
    public interface STTzDataHandlerScanListener {
        void onScanDeviceFound(Device device);
    }

    /**
     * Replaces both range ends. They only take effect in date-range mode, where OnWriteCallBack
     * sends them after the token is accepted.
     */
    public void setDataSyncDateTimeInterval(String start, String end) {
        this.syncBeginTime = DateUtil.ToData(start, "yyyy-MM-dd HH:mm:ss");
        this.syncEndTime = DateUtil.ToData(end, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Starts listening for advertisements, while matching and connecting happen in
     * iLocalBluetoothCallBack. BroadcastService is initialised on every call, even when a scan is
     * already running.
     */
    public void scan() {
        try {
            // A missing serial number is only logged, and the scan still runs.
            if( this.SN == null || this.SN.equals("") ) {
                Log.d(TAG, "scan: IKT-No SN provided");
            }
            if (broadcastService == null) {
                broadcastService = new BroadcastService();
            }

            // The adapter is kept because connect() passes it to each new ConfigService.
            this.bluetoothAdapter = ((BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();

            boolean status = this.broadcastService.Init(this.bluetoothAdapter, this.iLocalBluetoothCallBack);
            if (!status) {
                this.isInit = false;
                Log.d(TAG, "scan: IKT-Native Bluetooth hardware or driver was not found!");
                return;
            } else {
                this.isInit = true;
            }
            // Checked after Init, so a scan that is already running is left alone and no second
            // timeout thread starts.
            if (this.isScanning) {
                return;
            }

            this.isScanning = true;
            this.broadcastService.StartScan();
            // The started callback and the broadcast carrying the serial number are sent only when
            // a read listener exists.
            if (readListener != null) {
                readListener.onReadingDataStarted();
                Intent intent = new Intent("com.fenvitix.sensor.READING_LOGGED_DATA_STARTED");
                intent.putExtra("sn", this.SN);
                context.sendBroadcast(intent);
            }
            Log.d(TAG, "scan: IKT-Scanning device...");

            // In scan and check modes the scan runs until connect(), stopScanning() or dispose()
            // stops it.
            if(connectionMode.equals(CONNECTION_MODE_SCAN) || connectionMode.equals(CONNECTION_MODE_CHECK)) {
                // no timeout. scanning will run in background
            } else {
                //15 second timeout
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Read and write scans stop after 15 s if no device was found. The
                            // read listener is then told that reading finished.
                            Thread.sleep(15000);
                            if (isScanning) {
                                broadcastService.StopScan();
                                isScanning = false;
                                if (readListener != null) {
                                    readListener.onReadingDataFinished();
                                }
                                Log.d(TAG, "run: IKT-Scan stopped");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            // Any failure while starting resets both flags, tells the read listener reading
            // finished and releases the Bluetooth resources, so a later scan() starts again.
            this.isInit = false;
            this.isScanning = false;

            if (readListener != null) {
                readListener.onReadingDataFinished();
            }
            dispose();
            Log.d(TAG, "scan: IKT-Could not find the device! ex:" +e.toString());
        }
    }
    /**
     * Stops the scan and drops the BroadcastService, so the next scan() builds and initialises a
     * new one.
     */
    public void stopScanning() {
        if (this.broadcastService != null) {
            this.broadcastService.StopScan();

            this.broadcastService = null;
        }
    }
    /**
     * Chooses the sync protocol before connecting: a firmware at or above its model's threshold
     * selects mode 1. For example, model 3A01 with firmware 12 gives mode 1 and firmware 11 gives
     * 0. dataAnalysis() repeats the same table, and the two must agree. A non-numeric firmware for
     * a listed model throws and ends the read.
     */
    private void inputSyncMode(Device device) {
        try {

            this.syncMode = 0;
            Log.d(TAG, "inputSyncMode: IKT-device.hardwareModel: "+device.HardwareModel);
            if((device.HardwareModel.equals("3A01") && Integer.parseInt(device.Firmware) >= 12) ||
                    (device.HardwareModel.equals("3901") && Integer.parseInt(device.Firmware) >= 25) ||
                    (device.HardwareModel.equals("3C01") && Integer.parseInt(device.Firmware) >= 26) ||
                    (device.HardwareModel.equals("3A04") && Integer.parseInt(device.Firmware) >= 13)) {
                this.syncMode = 1;
                connect(device);
            } else {
                connect(device);
            }
        } catch (Exception ex) {
            if (readListener != null) {
                readListener.onReadingDataFinished();
            }
            dispose();
            ex.printStackTrace();
        }
    }
    /**
     * Public entry that forces the one-day mode and then connects; syncMode keeps whatever value
     * it already had.
     */
    public void inputSyncDateTime(Device device) {
        Log.d(TAG, "inputSyncDateTime: IKT-syncDateTime will be set to 1");

        this.syncDateTime = DATA_SYNC_DATE_MODE_ONE_DAY;
        connect(device);
    }
    /**
     * Records the device's name, model, firmware, battery and a product type for the report, then
     * opens a ConfigService whose callbacks drive the rest of the sequence.
     */
    private void connect(Device device) {
        Log.d(TAG, "connect: IKT-Start connecting device SN: "+device.SN);
        try {
            // A call made while already connecting only reports reading finished, so repeated
            // advertisements of the target open no extra connections.
            if (this.isConnecting) {
                // already connecting
                if (readListener != null) {
                    readListener.onReadingDataFinished();
                }
                return;
            }

            //stop searching thread;
            this.broadcastService.StopScan();
            this.isScanning = false;

            if(device != null) {
                if(device.Name != null && !device.Name.equals("") ) {
                    this.deviceName = device.Name;
                }
                this.hardwareModel = device.HardwareModel;
                this.firmware = device.Firmware;
                // A battery value of 1000 is not copied into the report.
                if(device.Battery != 1000) {
                    report.Battery = device.Battery;
                }
                // Maps the four model codes to report product types; any other code is written in
                // parentheses after BT.
                if(device.HardwareModel.equals("3901")) {
                    report.ProductType = "BT04";
                }
                else if(device.HardwareModel.equals("3A01")) {
                    report.ProductType = "BT05";
                }
                else if(device.HardwareModel.equals("3C01")) {
                    report.ProductType = "BT04B";
                }
                else if(device.HardwareModel.equals("3A04")) {
                    report.ProductType = "BT05B";
                } else {
                    report.ProductType = "BT(" + device.HardwareModel + ")";
                }
                report.FirmwareVersion = device.Firmware;
            }

            this.isConnecting = true;

            if(configService != null)
                configService.Dispose();
            // The previous service is disposed first so only one connection is open; 30000 is
            // passed to the service as its own timeout.
            configService = new ConfigService(this.bluetoothAdapter, this.context, device.MacAddress, 30000, this.iConfigCallBack);

            //set connection timeout 30 second
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // After 30 s the flag is cleared whatever happened, so a connection that
                        // never got further does not block later connect() calls.
                        Thread.sleep(30000);
                        if (isConnecting) {
                            isConnecting = false;
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            if (readListener != null) {
                readListener.onReadingDataFinished();
            }
            dispose();

            this.isConnecting = false;
            Log.d(TAG, "connect: IKT-Unable to connect the device!");
        }
    }
    /**
     * Called from OnReadConfigCallBack in read mode with the config just read. It resets the
     * counters and the buffer, fills in the report metadata, then asks ConfigService to stream
     * records, which arrive through OnReceiveCallBack.
     */
    private void syncData(Device device) {
        Log.d(TAG, "syncData: IKT-Start data syncing");
        try {
            if (this.isSyncing) {
                if(readListener != null) {
                    readListener.onReadingDataFinished();
                }
                return;
            }

            // isReading is cleared here so the readConfig() of a later sync is not refused.
            this.isReading = false;
            this.isSynced = false;
            this.syncIndex = 0;
            this.syncCount = 0;
            this.syncProgress = 0;
            this.buffer.clear();

            if(device != null) {
                if(device.Name != null && !device.Name.equals("") ) {
                    this.deviceName = device.Name;
                }
                // A SavaCount of 1000 leaves syncCount at 0, so the first analysed frame ends the
                // sync unless that frame carries a count.
                if(device.SavaCount != 1000) {
                    this.syncCount = device.SavaCount;
                }
                // The report name joins the device name, the serial number in parentheses and the
                // current UTC date as yyyyMMdd.
                report.Name = this.deviceName + "(" + device.SN +") -- "+ DateUtil.ToString(DateUtil.GetUTCTime(), "yyyyMMdd");
                if(device.Notes != null)
                    report.Notes = device.Notes;
                if(device.Description != null)
                    report.Description = device.Description;
                report.SamplingInterval = device.SaveInterval;
                report.LT = device.LT;
                report.HT = device.HT;
            }
            Log.d(TAG, "syncData: IKT-device.SavaCount: "+device.SavaCount);
            // An empty count is only logged and the request is still sent. With syncCount at 0 or
            // -1000, the first frame already meets syncIndex >= syncCount unless it resets the
            // count.
            if(device.SavaCount == -1000 || device.SavaCount == 0) {
                Log.d(TAG, "syncData: IKT-Data record is empty! Without extracting");
            }
            this.isSyncing = true;
            configService.Sync(true);
            Log.d(TAG, "syncData: IKT-Fetching data,please wait...");
        } catch (Exception e) {
            if(readListener != null) {
                readListener.onReadingDataFinished();
            }
            dispose();

            this.isSyncing = false;
            Log.d(TAG, "syncData: IKT-Extract data during abnormal!");
        }
    }
    /**
     * Reads the device configuration with the variant for its model, and unknown models use the
     * default variant. The result arrives in OnReadConfigCallBack, which continues to syncData()
     * or showConfig().
     */
    private void readConfig() {
        Log.d(TAG, "readConfig: IKT-will start RedConfig hardwareModel: "+hardwareModel);
        try {
            if (this.isReading) {
                if(readListener != null) {
                    readListener.onReadingDataFinished();
                }
                return;
            }
            // A config read means the connection step succeeded, so isConnecting is released here.
            this.isConnecting = false;
            this.isReading = true;

            if (this.hardwareModel.equals("3901")) {
                configService.ReadConfig_BT04(this.firmware);
            } else if (this.hardwareModel.equals("3C01")) {
                configService.ReadConfig_BT04B(this.firmware);
            }else if (this.hardwareModel.equals("3A04")) {
                configService.ReadConfig_BT05B(this.firmware);
            } else {
                configService.ReadConfig_BT05(this.firmware);
            }
            Log.d(TAG, "readConfig: IKT-Reading device parameters...");
            // After 15 s isReading is cleared, so a stalled read does not block the next
            // readConfig().
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(15000);
                        if (isReading) {
                            isReading = false;
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
        } catch (Exception e) {
            if(readListener != null) {
                readListener.onReadingDataFinished();
            }
            dispose();

            this.isReading = false;
            Log.d(TAG, "readConfig: IKT-Can not read the device parameters!");
        }
    }
    /**
     * Handles one notification frame of a sync. It reads counts and end markers and, in mode 1,
     * the start time and interval from control frames; ConfigService then extracts the record
     * bytes, which are buffered. When the buffered count reaches syncCount or an end marker is
     * seen, it marks the sync done and calls showData().
     */
    private void dataAnalysis(byte[] data) {
        // Frames that arrive after completion return at once; all other frames are handled one at
        // a time under the lock.
        if (this.isSynced) {
            return;
        }
        synchronized (this) {
            try
            {
                String strData = "data:" + StringConvertUtil.bytesToHexString(data) + " => " + StringConvertUtil.hexString2binaryString(StringConvertUtil.bytesToHexString(data));
                boolean eof = false;

                // The same model and firmware table as inputSyncMode(); only these devices get the
                // control-frame parsing below.
                if((this.hardwareModel.equals("3A01") && Integer.parseInt(this.firmware) >= 12) ||
                        (this.hardwareModel.equals("3901") && Integer.parseInt(this.firmware) >= 25) ||
                        (this.hardwareModel.equals("3C01") && Integer.parseInt(this.firmware) >= 26) ||
                        (this.hardwareModel.equals("3A04") && Integer.parseInt(this.firmware) >= 13)
                ) {
                    // A 4-byte frame that starts with '*' or '$' and ends with '#' carries the
                    // count in bytes 1 and 2 as big-endian hex, so 0x01 0x2C gives 012c = 300
                    // records. A zero count ends the sync.
                    if(data.length == 4 && (data[0] == '*' || data[0] == '$') && data[3] == '#') {
                        this.syncCount = Integer.parseInt(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 1, 2)), 16);
                        if(this.syncCount == 0) {
                            eof = true;
                        }
                        if(data[0] == '$') { //data overflow
                            eof = true;
                        }
                    }

                    if(this.syncMode == 1) {
                        // The packet type is the top three bits of the first byte: 0x45 pads to
                        // 01000101, so bits 010 give type 2.
                        String _bData = StringUtil.PadLeft(Integer.toBinaryString(data[0]), 8);
                        String _bType = _bData.substring(0, 3);
                        int packetType = Integer.parseInt(_bType, 2);

                        String _bInc = StringConvertUtil.hexString2binaryString(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 0, 2)));
                        String _bCount = _bInc.substring(3);
                        int packetCount = Integer.parseInt(_bCount, 2);

                        // A 4-byte type 2 frame and a 6-byte type 3 frame carry the count in bytes
                        // 2 and 3. Type 3 always ends the sync, and type 2 ends it only when the
                        // count is zero.
                        if(data.length == 4 && packetType == 2) {
                            this.syncCount = Integer.parseInt(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 2, 2)), 16);
                            if(this.syncCount == 0) {
                                eof = true;
                            }
                        }
                        if(data.length == 6 && packetType == 3) {
                            this.syncCount = Integer.parseInt(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 2, 2)), 16);
                            eof = true;
                        }
                        // A type 1 frame gives the first record's time in bytes 2 to 5 and the
                        // spacing in bytes 6 to 9, both read as unsigned hex, and these stamp the
                        // records that follow.
                        if(data.length >= 8 && packetType == 1) {
                            this._new_sync_datatime = Long.parseLong(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 2, 4)), 16);
                            this._new_sync_interval = Long.parseLong(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, 6, 4)), 16);
                        }
                    }
                    else {
                        String strCount = StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, data.length - 3, 2));
                        Integer.parseInt(strCount, 16);
                    }
                }

                // ConfigService splits the frame into record byte arrays according to model,
                // firmware and mode; a pure control frame yields nothing, and only its control
                // values count.
                List<byte[]> entities = this.configService.GetDataBytes(data, this.hardwareModel, this.firmware, this.syncMode);
                if (entities != null && entities.size() > 0) {
                    for(byte[] item : entities){
                        // In mode 1 each record gets a 4-byte time prefix padded to 8 hex digits;
                        // with a start of 1000 and an interval of 60, three records get 1000, 1060
                        // and 1120.
                        if(this.syncMode == 1) {
                            byte[] _time = StringConvertUtil.hexStringToBytes(StringUtil.PadLeft(Long.toHexString(this._new_sync_datatime), 8));
                            this.buffer.add(BinaryUtil.MultipleMerge(_time, item));
                            this._new_sync_datatime += this._new_sync_interval;
                        } else {
                            this.buffer.add(item);
                        }

                        this.syncIndex++;
                    }
                }

                // With syncCount 300, the frame that brings syncIndex to 300 or more triggers
                // showData(); an end marker triggers it at any count.
                if (this.syncIndex >= this.syncCount || eof) {
                    this.syncProgress = 100;
                    this.isSynced = true;
                    this.showData();
                }
            }
            catch(Exception ex)
            {
                // A frame that throws is logged and dropped, and the sync carries on with the next
                // frame.
                Log.e("STTzDataHandler", "dataAnalysis => ex:"+ex.toString());
            }
        }
    }
    /**
     * Ends the sync by closing the connection, then either reports an empty result or starts
     * STProcessLoggedDataAsync to build and upload the report.
     */
    private void showData() {
        try {
            this.isSyncing = false;
            configService.Dispose();

            // An empty sync ends here without an upload.
            if (this.buffer == null || this.buffer.size() == 0) {
                if (readListener != null) {
                    readListener.onReadingDataFinished();
                }
                Intent intent = new Intent("com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED");
                intent.putExtra("sn", this.SN);
                context.sendBroadcast(intent);
                return;
            }
            Log.d(TAG, "showData: IKT-please wait...");
            // The task is started from a worker thread; a failure there reports reading finished
            // and releases resources.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        new STProcessLoggedDataAsync().execute();

                    } catch (Exception ex) {
                        if (readListener != null) {
                            readListener.onReadingDataFinished();
                        }
                        dispose();
                        Log.d(TAG, "run: IKT-Exception here");
                    }
                }
            }).start();
        } catch (Exception ex) {
            if (readListener != null) {
                readListener.onReadingDataFinished();
            }
            dispose();
            Log.d(TAG, "showData: IKT-Exception there");
        }
    }

    /**
     * Turns the buffered records into report statistics and a ping list in the background, then
     * passes the pings to pings() when done.
     */
    class STProcessLoggedDataAsync extends AsyncTask<String, Void, STPingsInfo> {
        @Override
        protected void onPreExecute()
        {
            Log.d(TAG, "onPreExecute: IKT-starting logging data process async");
            if (readListener != null) {
                readListener.onReadingDataStarted();
            }
        }

        /**
         * Drains buffer into Device objects and keeps only records whose UTCTime is set. A
         * temperature or humidity of -1000 is left out of the averages and extremes. While the
         * report's maximum and minimum still equal -1000, the first reading seeds them.
         */
        @Override
        protected STPingsInfo doInBackground(String... args)
        {
            double avgT = 0;
            double avgH = 0;
            int countT = 0;
            int countH = 0;
            // Each record is decoded with this handler's model, firmware and serial number,
            // because the raw bytes carry no such context.
            while (buffer.size() > 0) {
                Device device = new Device();
                device.HardwareModel = hardwareModel;
                device.Firmware = firmware;
                device.SN = SN;
                device.fromNotificationData(buffer.remove());
                if (device.UTCTime != null) {
                    if (device.Temperature != -1000) {
                        avgT += device.Temperature;
                        countT++;
                        if (report.MaxTemp == -1000)
                            report.MaxTemp = device.Temperature;
                        if (report.MinTemp == -1000)
                            report.MinTemp = device.Temperature;
                        if (device.Temperature > report.MaxTemp)
                            report.MaxTemp = device.Temperature;
                        if (device.Temperature < report.MinTemp)
                            report.MinTemp = device.Temperature;
                    }
                    if (device.Humidity != -1000) {
                        avgH += device.Humidity;
                        countH++;
                        if (report.MaxHumidity == -1000)
                            report.MaxHumidity = device.Humidity;
                        if (report.MinHumidity == -1000)
                            report.MinHumidity = device.Humidity;
                        if (device.Humidity > report.MaxHumidity)
                            report.MaxHumidity = device.Humidity;
                        if (device.Humidity < report.MinHumidity)
                            report.MinHumidity = device.Humidity;
                    }
                    // Only records with a time reach the report and, through it, the ping list.
                    ReportData item = new ReportData(device);
                    report.Data.add(item);
                }
            }
            // Averages are rounded to whole numbers: 20.4, 21.0 and 21.5 average 20.97, which is
            // stored as 21. Begin and end times come from the first and last entries, so the range
            // follows buffer order.
            report.DataCount = report.Data.size();
            if (report.Data.size() > 0) {
                if (countT > 0)
                    report.AvgTemp = Math.round(avgT / countT);
                if (countH > 0)
                    report.AvgHumidity = Math.round(avgH / countH);

                report.BeginTime = report.Data.get(0).RecordTime;
                report.EndTime = report.Data.get(report.Data.size() - 1).RecordTime;
            }
            report.Generate();

            // create ping object
            STPingsInfo pingsInfo = new STPingsInfo();
            // One ping per report entry, so records dropped above produce no ping.
            for (int j = 0; j < report.Data.size(); j++) {
                ReportData reportData = report.Data.get(j);
                String temp = null;
                String h2o = null;
                // The time zone value is divided by 60 and added as hours, so 330 becomes 5.5
                // hours. The result is formatted with a T separator, and the current UTC offset is
                // appended.
                double timezone = (double) DateUtil.GetTimeZone() / (double) 60;

                String recordTime = DateUtil.ToString(DateUtil.DateAddHours(reportData.RecordTime, timezone), "yyyy-MM-dd HH:mm:ss").replace(" ", "T") + STUtils.getCurrentUtcOffsetString();
                // A value of -1000 becomes null here and then NA in the sensor data map, while the
                // temperature and humidity setters receive the number as text.
                if (reportData.Temperature != -1000) temp = reportData.Temperature + "";
                if (reportData.Humidity != -1000) h2o = reportData.Humidity + "";

                // create sensorInfo and fill in with required data
                STSensorInfo sensorInfo = new STSensorInfo();
                sensorInfo.setTempAmbient(reportData.Temperature + "");
                sensorInfo.setHumidity(reportData.Humidity + "");
                sensorInfo.setLight("NA");
                sensorInfo.setEventDate(recordTime);
                sensorInfo.setLatitude(null);
                sensorInfo.setLongitude(null);
                sensorInfo.setSpeed(null);
                sensorInfo.setBearing(null);
                sensorInfo.setAction(null);
                // The battery comes from the last advertisement seen, not from the record.
                sensorInfo.setBattery(mDevice.Battery);
                sensorInfo.setFromDataLog(true);
                sensorInfo.setTagAddress(reportData.SN);

                // put data and sensor into map
                HashMap<String, String> sensorDataMap = new HashMap<>();
                sensorDataMap.put("ambient", temp != null && !temp.equals("") ? temp : "NA");
                sensorDataMap.put("h2o", h2o != null && !h2o.equals("") ? h2o : "NA");
                sensorInfo.setSensorData(sensorDataMap);
                pingsInfo.getSensorInfoList().add(sensorInfo);
            }
            return pingsInfo;

        }

        /**
         * Runs after doInBackground and hands its ping list to pings() for upload.
         */
        @Override
        protected void onPostExecute(STPingsInfo pingsInfo)
        {
            Log.d(TAG, "onPreExecute: IKT-finish logging data process async");
            pings(pingsInfo);
        }
    }
    /**
     * Uploads a ping list, one upload at a time. A status of 202 counts as delivered, and 401 or
     * 403 only release resources without queueing. Any other status, an unparsable response or a
     * network failure queues the pings through createStQueue().
     */
    private void pings(STPingsInfo pingsInfo) {
        if (isUploading) return;

        if (readListener != null) {
            readListener.onReadingDataStarted();
        }

        isUploading = true;

        // upload pings
        STNetworkHandler networkHandler = new STNetworkHandler(context);
        networkHandler.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    String status = json.optString("status");
                    Log.d(TAG, "IKT-sensor-pings-status: " + status);

                    switch (status) {
                        case "202":
                            if (readListener != null)
                                readListener.onPingsDone(mDevice);

                            isUploading = false;

                            // store counter
                            STSettingInfo.updatePingsCounter(context, pingsInfo);

                            // The finished broadcast with the serial number is sent on this
                            // success path; the queue path sends none.
                            Intent intent = new Intent("com.fenvitix.sensor.READING_LOGGED_DATA_FINISHED");
                            intent.putExtra("sn", SN);
                            context.sendBroadcast(intent);

                            dispose();

                            break;
                        case "401":
                        case "403":
                            // These statuses neither queue the pings nor call the read listener.
                            Log.d(TAG, "onResponse: IKT-401/403 is here...");
                            isUploading = false;
                            dispose();
                            break;
                        default:
                            if (readListener != null)
                                readListener.onReadingDataFinished();

                            createStQueue(pingsInfo);
                            isUploading = false;
                    }
                } catch (Exception e) {
                    if (readListener != null)
                        readListener.onReadingDataFinished();

                    createStQueue(pingsInfo);
                    isUploading = false;
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String msg) {
                if (readListener != null)
                    readListener.onReadingDataFinished();

                createStQueue(pingsInfo);
                isUploading = false;
            }
        });
        networkHandler.pings(pingsInfo);
    }
    /**
     * Hands the pings to the shared queue handler and then treats them as done: the read listener
     * gets onPingsDone, the pings counter is updated and the Bluetooth resources are released.
     */
    private void createStQueue(STPingsInfo pingsInfo) {
        STQueueHandler.getInstance().addToStQueue(context, pingsInfo.toQueueInfo(context));

        if (readListener != null)
            readListener.onPingsDone(mDevice);

        isUploading = false;

        // update counter
        STSettingInfo.updatePingsCounter(context, pingsInfo);
        dispose();
    }
    /**
     * Stores the freshly read config as the write target, stamps it with this handler's token and
     * hands it to the write listener.
     */
    private void showConfig(Device device) {
        Log.d(TAG, "showConfig: IKT-showing config for device: "+device.SaveInterval);
        targetDevice = device;
        targetDevice.Token = this.token;
        if(writeListener != null) {
            writeListener.onConfigRead(device);
        }
    }
    /**
     * Checks and applies new settings to the config last read. The checks run in this order:
     * connection, no write pending, a target device, an 8-character serial number, a token that is
     * empty or six digits, and logging intervals of 10 to 3600. Each failure is reported with
     * hasError true, and nothing is written.
     */
    public void writeConfig(String targetDeviceToken, int txPower, int saveInterval, boolean tripState) {
        try {
            if(!configService.IsConnected) {
                if(writeListener != null) {
                    writeListener.onConfigWritingStatusUpdated(targetDevice, "Device is disconnected", true);
                }
                return;
            }
            if(this.isWriting) {
                if(writeListener != null) {
                    writeListener.onConfigWritingStatusUpdated(targetDevice, "Device is writing", true);
                }
                return;
            }
            if (this.targetDevice == null) {
                if(writeListener != null) {
                    writeListener.onConfigWritingStatusUpdated(targetDevice, "Device is null", true);
                }
                return;
            }
            // Model, firmware and serial number come from this handler, so the write variant and
            // identity match the open connection.
            this.targetDevice.HardwareModel = this.hardwareModel;
            this.targetDevice.Firmware = this.firmware;
            this.targetDevice.SN = this.SN;
            // The serial number is the one this handler connected to (the builder's, else the
            // stored one). It must be exactly 8 characters, or nothing is written.
            if(this.targetDevice.SN == null || this.targetDevice.SN.isEmpty() || this.targetDevice.SN.length() != 8) {
                if(writeListener != null) {
                    writeListener.onConfigWritingStatusUpdated(targetDevice, "No serial number", true);
                }
                return;
            }
            this.targetDevice.Token = targetDeviceToken;
            // A null or empty token passes; any other must be exactly six digits, so 123456 is
            // accepted while 12345a and 1234567 are refused.
            if(this.targetDevice.Token != null && !this.targetDevice.Token.isEmpty() && (this.targetDevice.Token.length() != 6 || !Pattern.matches("\\d+",this.targetDevice.Token))) {
                if(writeListener != null) {
                    writeListener.onConfigWritingStatusUpdated(targetDevice, "Device token is invalid", true);
                }
                return;
            }
            this.targetDevice.TransmitPower = txPower;
            this.targetDevice.SaveInterval = saveInterval;
            // Both intervals must lie within 10 to 3600 inclusive, so 10 and 3600 pass and 9
            // fails. SaveInterval2 is checked as read from the device.
            if(this.targetDevice.SaveInterval < 10 || this.targetDevice.SaveInterval > 3600 ||
                    this.targetDevice.SaveInterval2 < 10 || this.targetDevice.SaveInterval2 > 3600) {
                if(writeListener != null) {
                    writeListener.onConfigWritingStatusUpdated(targetDevice, "Logging interval is invalid. Value should be 10 to 3600", true);
                }
                return;
            }
            try {
                // Alarm limits are fixed rather than taken from the arguments: -20 to 60 for model
                // 3A01 and -20 to 100 for every other model.
                if(this.hardwareModel.equals("3A01")) {
                    this.targetDevice.LT = -20.0;
                    this.targetDevice.HT = 60.0;
                } else {
                    this.targetDevice.LT = -20.0;
                    this.targetDevice.HT = 100.0;
                }
            }catch(Exception ex) {
                return;
            }
            if(tripState) {
                this.targetDevice.TripStatus = 1;
            } else {
                this.targetDevice.TripStatus = 0;
            }

            if(writeListener != null) {
                writeListener.onConfigWritingStatusUpdated(targetDevice, "Writing config...", false);
            }

            // The flag is set before the write so that OnWriteConfigCallBack accepts the result;
            // the variant follows the same model mapping as readConfig().
            this.isWriting = true;
            if (this.hardwareModel.equals("3901")) {
                configService.WriteConfig_BT04(this.targetDevice);
            } else if (this.hardwareModel.equals("3C01")) {
                configService.WriteConfig_BT04B(this.targetDevice);
            }else if (this.hardwareModel.equals("3A04")) {
                configService.WriteConfig_BT05B(this.targetDevice);
            } else {
                configService.WriteConfig_BT05(this.targetDevice);
            }
            // If no result arrives within 15 s the flag is cleared. A late OnWriteConfigCallBack
            // is then ignored, and another write can start.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(15000);
                        if (isWriting) {
                            isWriting = false;
                        }
                    }
                    catch (Exception ex) {
                    }
                }
            }).start();
        } catch (Exception e) {
            if(writeListener != null) {
                writeListener.onConfigWritingStatusUpdated(targetDevice, "Writing config failed", true);
            }
            this.isWriting = false;
        }
    }
    /**
     * Maps a power in dBm to the first table entry at or below it: -5 gives index 3 (-8 dBm), 10
     * gives 0, and anything below -30 matches nothing and also returns 0.
     */
    public int getTransmitPowerIndex(int num) {
        int index = 0;
        try {
            for (int i = 0; i < TRANSMIT_POWER_INT.length; i++) {
                if (num >= Integer.parseInt(TRANSMIT_POWER_INT[i])) {
                    index = i;
                    break;
                }
            }
        } catch (Exception ex) {
            Log.e("getTransmitPowerIndex", ex.toString());
        }
        return index;
    }
    /**
     * An index outside the table is caught, and the method returns -20.
     */
    public int getTransmitPower(int index) {
        int power = -20;
        try {
            power = Integer.parseInt(TRANSMIT_POWER_INT[index]);
        } catch (Exception ex) {
            Log.e("getTransmitPower", ex.toString());
        }
        return power;
    }
    /**
     * Matches the label exactly; an unknown label returns index 0.
     */
    public int getTxPowerIndexFromString(String power) {
        int index = 0;
        for (int i = 0; i < TRANSMIT_POWER_STR.length; i++) {
            if (power.equals(TRANSMIT_POWER_STR[i])) {
                index = i;
                break;
            }
        }
        return index;
    }
    /**
     * Stops the scan and closes the connection; it runs on failure paths and after an upload or a
     * queueing. The service objects are kept, so a later scan() reuses the BroadcastService.
     */
    private void dispose() {
        try {
            // stop scanning
            if(this.broadcastService != null) {
                this.broadcastService.StopScan();
            }
            // stop connecting
            if(configService != null) {
                configService.Dispose();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Turns each advertisement into a Device, stores it in mDevice and handles it by
     * connectionMode. Read mode goes through inputSyncMode() for the target serial number, and
     * scan mode forwards every device. Check and write modes report a progress message and connect
     * to the target directly.
     */
    private ILocalBluetoothCallBack iLocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE ble) {
            Device device = new Device();
            device.fromScanData(ble);
            mDevice = device; // set device globally
            if (connectionMode.equals(CONNECTION_MODE_READ)) {
                if (device.SN != null && device.SN.equals(SN)) {
                    Log.d(TAG, "OnEntered: IKT-Getting sync input mode");
                    inputSyncMode(device);
                }
            } else if (connectionMode.equals(CONNECTION_MODE_SCAN)) {
                if (scanListener != null) {
                    scanListener.onScanDeviceFound(device);
                }
                // scan all device discovered
            }  else if (connectionMode.equals(CONNECTION_MODE_CHECK)) {
                if (device.SN != null && device.SN.equals(SN)) {
                    Log.d(TAG, "OnEntered: IKT-connection device");
                    if (writeListener != null) {
                        writeListener.onConfigWritingStatusUpdated(device, "Connecting to the device", false);
                    }
                    connect(device);
                    return;
                }
            }  else {
                if (device.SN != null && device.SN.equals(SN)) {
                    Log.d(TAG, "OnEntered: IKT-connection device");
                    if (writeListener != null) {
                        writeListener.onConfigWritingStatusUpdated(device, "Connecting to the device", false);
                    }
                    connect(device);
                }
            }

        }

        @Override
        public void OnScanComplete() {
        }

        @Override
        public void OnUpdate(BLE ble) {
        }

        @Override
        public void OnExited(BLE ble) {
        }
    };
    /**
     * Receives ConfigService events and moves the sequence on. Found services send the token, and
     * write acknowledgements choose the next step. A config read starts the sync or shows the
     * config, and received data goes to dataAnalysis().
     */
    private IConfigCallBack iConfigCallBack = new IConfigCallBack() {
        @Override
        public void OnConnected() {
            if(writeListener != null) {
                writeListener.onConnected(true);
            }
            Log.d(TAG, "OnConnected: IKT-Connected");
        }

        @Override
        public void OnDisConnected() {
            if(writeListener != null) {
                writeListener.onConnected(false);
            }
            Log.d(TAG, "OnDisConnected: IKT-Disconnected");
        }

        @Override
        public void OnServicesed(List<BLEGattService> bleGattServiceList) { // when services is set up
            // The token write is the first step once services are ready; its acknowledgement comes
            // back in OnWriteCallBack under the Token characteristic.
            Log.d(TAG, "OnServicesed: IKT-setting up token: token = "+token);
            configService.CheckToken(token);
        }

        @Override
        public void OnReadConfigCallBack(boolean state, HashMap<String, byte[]> configMap) {
            // A failed read does nothing here, and the busy flags are left to their timers.
            if (state) {
                if(connectionMode.equals(CONNECTION_MODE_READ)) {
                    Log.d(TAG, "OnReadConfigCallBack: IKT-status is true, will start syncing...");
                    Device device = configService.GetCofing(configMap);
                    syncData(device);
                } else {
                    Log.d(TAG, "OnReadConfigCallBack: IKT-status is true, will start showing config...");
                    Device device = configService.GetCofing(configMap);
                    showConfig(device);
                }
            }
        }

        @Override
        public void OnWriteConfigCallBack(boolean isSuccess) { // after writing
            // A result only counts while a write is pending. Success closes the connection, while
            // failure keeps it open so writeConfig() can be called again.
            if(isWriting) {
                isWriting = false;
                if(isSuccess) {
                    if(writeListener != null) {
                        writeListener.onConfigWritingSuccess(targetDevice);
                    }
                    configService.Dispose();
                }
                else {
                    if(writeListener != null) {
                        writeListener.onConfigWritingStatusUpdated(targetDevice, "Saving config failed", true);
                    }
                }
            }
        }

        @Override
        public void OnReceiveCallBack(UUID uuid, byte[] data) { // while receiving data
            Log.d(TAG, "OnReceiveCallBack: IKT-Will do data analysis...");
            dataAnalysis(data);
        }

        @Override
        public void OnWriteCallBack(UUID uuid, boolean state) { // while writing data/configuration

            Log.d(TAG, "OnWriteCallBack: IKT-Will do configService.SetSyncDateTime");

            // Token acknowledgement. In check mode it only reports the result. In other modes an
            // accepted token goes straight to readConfig() when syncMode and syncDateTime are both
            // 0, and otherwise first writes the sync range or mode.
            if(uuid.toString().toLowerCase().equals((new CharacteristicHandle()).GetCharacteristicUUID(CharacteristicType.Token).toString().toLowerCase())) {
                if(connectionMode.equals(CONNECTION_MODE_CHECK)) {
                    if(state) {
                        Log.d(TAG, "OnWriteCallBack: IKT-password is correct");

                        if(writeListener != null) {
                            writeListener.onValidToken(checkedDevice);
                        }
                    } else {
                        Log.d(TAG, "OnWriteCallBack: IKT-password is error");

                        if(writeListener != null) {
                            writeListener.onInvalidToken(checkedDevice);
                        }
                        if(readListener != null) {
                            readListener.onInvalidToken(mDevice);
                        }
                    }

                } else {
                    if(state) { //if password is correct
                        Log.d(TAG, "OnWriteCallBack: IKT-isSuccess is true");

                        // Both values at zero need no sync setting. Write mode lands here when the
                        // builder left syncDateTimeMode at 0, because syncMode is only changed by
                        // inputSyncMode() in read mode.
                        if (syncMode == 0 && syncDateTime == 0) {
                            Log.d(TAG, "OnWriteCallBack: IKT-Will do ReadConfig where synmode and syncdatetime = 0");

                            readConfig();
                        } else {
                            // date range option
                            if (syncDateTime == DATA_SYNC_DATE_MODE_DATE_RANGE) {
                                configService.SetSyncDateTime(syncMode, syncBeginTime, syncEndTime);
                            } else {
                                // if date range option is not use
                                Log.d(TAG, "OnWriteCallBack: IKT-will set configService.SetSyncDateTimeMode...");

                                configService.SetSyncDateTimeMode(syncMode, syncDateTime);
                            }
                        }
                    } else {
                        Log.d(TAG, "OnWriteCallBack: IKT-password is error");
                        if (writeListener != null) {
                            writeListener.onInvalidToken(targetDevice); // for write/config only
                        }

                        if(readListener != null) {
                            readListener.onInvalidToken(mDevice); // for reading only
                        }
                    }
                }

            }

            // The acknowledgement of the sync range or mode write continues to readConfig(); a
            // refused write stops the sequence here with only a log entry.
            if(!connectionMode.equals(CONNECTION_MODE_CHECK)) {
                if(uuid.toString().toLowerCase().equals((new CharacteristicHandle()).GetCharacteristicUUID(CharacteristicType.SyncMode).toString().toLowerCase())) {
                    Log.d(TAG, "OnWriteCallBack: IKT-to run readConfig()...");

                    if (state) {
                        Log.d(TAG, "OnWriteCallBack: IKT-Will do readConfig when it is success");

                        readConfig();
                    } else {
                        Log.d(TAG, "OnWriteCallBack: IKT-Damn isSuccess is false man...");
                    }
                }
            }
        }

        @Override
        public void OnReadCallBack(UUID uuid, byte[] data) { // while reading data
        }

    };
}
