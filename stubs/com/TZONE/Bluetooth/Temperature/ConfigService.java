// Stand-in for the TZONE BLE temperature sensor SDK (not available): a GATT session with one sensor over Android's
// BluetoothGatt. It connects at construction, enables the Data notifications, and runs the commands below one GATT
// operation at a time, reporting through IConfigCallBack. The characteristics and their values are listed in
// Temperature.Model.CharacteristicHandle; every model (BT04, BT04B, BT05, BT05B) uses the same ones.
//
// Logged-data packets (notifications of Data, split by GetDataBytes), numbers big-endian:
//  sync mode 1: the top 3 bits of byte 0 give the packet type, the other 13 bits of bytes 0..1 a packet counter.
//     type 0  [2][record 4]...            records of [Temperature x10 2][Humidity x10 2], no time
//     type 1  [2][start 4][interval 4]    UTC seconds of the first record and seconds between records
//     type 2  [2][count 2]                number of records to come
//     type 3  [2][count 2][2]             last packet
//     The 4-byte frames '*' [count 2] '#' and '$' [count 2] '#' (memory overflowed) also give the count.
//  sync mode 0: [record 8]... [packet number 2] '#', records of [UTC seconds 4][Temperature x10 2][Humidity x10 2].
//  80 00 as a reading means no value. Temperature.Model.Device.fromNotificationData reads an 8-byte record.
package com.TZONE.Bluetooth.Temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.TZONE.Bluetooth.Utils.BinaryUtil;
import com.TZONE.Bluetooth.Utils.StringConvertUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class ConfigService {

    private static final UUID CLIENT_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final CharacteristicType[] CONFIG_TYPES = {
            CharacteristicType.SN,
            CharacteristicType.Name,
            CharacteristicType.TransmitPower,
            CharacteristicType.SaveInterval,
            CharacteristicType.SaveCount,
            CharacteristicType.Alarm,
            CharacteristicType.TripStatus
    };
    /** Days back from now for SetSyncDateTimeMode's modes 1..4 (mode 0 is every record). */
    private static final int[] SYNC_MODE_DAYS = {0, 1, 3, 7, 30};
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final int OP_READ = 0;
    private static final int OP_WRITE = 1;
    private static final int OP_ENABLE_NOTIFY = 2;

    /** True while the GATT link is up. */
    public volatile boolean IsConnected;

    private final IConfigCallBack callBack;
    private final CharacteristicHandle handle = new CharacteristicHandle();
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Operation> queue = new LinkedList<>();
    private BluetoothGatt gatt;
    /** Set once the session has ended (Dispose, timeout or lost link); later GATT events are ignored. */
    private boolean closed;
    private Operation current;
    private String hardwareModel;
    private String firmware;

    /** One GATT operation; batch is null for a single command write. */
    private static class Operation {
        final int kind;
        final UUID uuid;
        final byte[] value;
        final Batch batch;

        Operation(int kind, UUID uuid, byte[] value, Batch batch) {
            this.kind = kind;
            this.uuid = uuid;
            this.value = value;
            this.batch = batch;
        }
    }

    /** The operations of one ReadConfig_* or WriteConfig_* call. */
    private static class Batch {
        final boolean read;
        final HashMap<String, byte[]> values = new HashMap<>();
        int remaining;
        boolean success = true;

        Batch(boolean read, int remaining) {
            this.read = read;
            this.remaining = remaining;
        }
    }

    /**
     * Connects to the sensor at macAddress at once. If the link is not up within timeout ms the
     * attempt is dropped and OnDisConnected reported.
     */
    public ConfigService(BluetoothAdapter bluetoothAdapter, Context context, String macAddress, int timeout, IConfigCallBack callBack) {
        this.callBack = callBack;
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        BluetoothGatt link = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        synchronized (this) {
            if (!closed) {
                gatt = link;
            }
        }
        timeoutHandler.postDelayed(connectTimeout, timeout);
    }

    /** Sends the token; OnWriteCallBack(Token, true) when the sensor accepts it. */
    public void CheckToken(String token) {
        enqueue(new Operation(OP_WRITE, uuidOf(CharacteristicType.Token), token.getBytes(UTF_8), null));
    }

    /**
     * Chooses the records Sync sends: dateTimeMode 0 = all, 1/2/3/4 = the last 1/3/7/30 days.
     * OnWriteCallBack(SyncMode, accepted).
     */
    public void SetSyncDateTimeMode(int syncMode, int dateTimeMode) {
        if (dateTimeMode <= 0 || dateTimeMode >= SYNC_MODE_DAYS.length) {
            writeSyncMode(syncMode, 0, 0);
            return;
        }
        long now = System.currentTimeMillis();
        writeSyncMode(syncMode, (now - SYNC_MODE_DAYS[dateTimeMode] * DAY_MS) / 1000, now / 1000);
    }

    /** Chooses the records from beginTime to endTime. OnWriteCallBack(SyncMode, accepted). */
    public void SetSyncDateTime(int syncMode, Date beginTime, Date endTime) {
        writeSyncMode(syncMode, beginTime.getTime() / 1000, endTime.getTime() / 1000);
    }

    /** Starts (true) or stops the sending of the chosen records. OnWriteCallBack(Sync, accepted). */
    public void Sync(boolean start) {
        enqueue(new Operation(OP_WRITE, uuidOf(CharacteristicType.Sync), new byte[]{(byte) (start ? 1 : 0)}, null));
    }

    public void ReadConfig_BT04(String firmware) {
        readConfig("3901", firmware);
    }

    public void ReadConfig_BT04B(String firmware) {
        readConfig("3C01", firmware);
    }

    public void ReadConfig_BT05(String firmware) {
        readConfig("3A01", firmware);
    }

    public void ReadConfig_BT05B(String firmware) {
        readConfig("3A04", firmware);
    }

    /**
     * The config read into a Device: SN, Name, TransmitPower, SaveInterval, SaveInterval2,
     * SavaCount, LT, HT, TripStatus from the values present, HardwareModel and Firmware from the
     * ReadConfig_* call.
     */
    public Device GetCofing(HashMap<String, byte[]> configMap) {
        Device device = new Device();
        device.HardwareModel = hardwareModel;
        device.Firmware = firmware;
        byte[] value = configMap.get(CharacteristicType.SN.name());
        if (value != null && value.length >= 4) {
            device.SN = StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(value, 0, 4));
        }
        value = configMap.get(CharacteristicType.Name.name());
        if (value != null) {
            device.Name = new String(value, UTF_8).trim();
        }
        value = configMap.get(CharacteristicType.TransmitPower.name());
        if (value != null && value.length >= 1) {
            device.TransmitPower = value[0];
        }
        value = configMap.get(CharacteristicType.SaveInterval.name());
        if (value != null && value.length >= 4) {
            device.SaveInterval = unsigned16(value, 0);
            device.SaveInterval2 = unsigned16(value, 2);
        }
        value = configMap.get(CharacteristicType.SaveCount.name());
        if (value != null && value.length >= 2) {
            device.SavaCount = unsigned16(value, 0);
        }
        value = configMap.get(CharacteristicType.Alarm.name());
        if (value != null && value.length >= 4) {
            device.LT = (short) unsigned16(value, 0) / 10.0;
            device.HT = (short) unsigned16(value, 2) / 10.0;
        }
        value = configMap.get(CharacteristicType.TripStatus.name());
        if (value != null && value.length >= 1) {
            device.TripStatus = value[0];
        }
        return device;
    }

    public void WriteConfig_BT04(Device device) {
        writeConfig(device);
    }

    public void WriteConfig_BT04B(Device device) {
        writeConfig(device);
    }

    public void WriteConfig_BT05(Device device) {
        writeConfig(device);
    }

    public void WriteConfig_BT05B(Device device) {
        writeConfig(device);
    }

    /**
     * The records in one Data packet (layouts at the top of this file), each as the sensor sent
     * it: 4 bytes in sync mode 1, 8 bytes in sync mode 0. Frames without records give an empty
     * list.
     */
    public List<byte[]> GetDataBytes(byte[] data, String hardwareModel, String firmware, int syncMode) {
        List<byte[]> records = new ArrayList<>();
        if (syncMode == 1) {
            int packetType = (data[0] >> 5) & 0x07;
            if (packetType == 0) {
                for (int i = 2; i + 4 <= data.length; i += 4) {
                    records.add(BinaryUtil.CloneRange(data, i, 4));
                }
            }
        } else if (data.length >= 3 && data[data.length - 1] == '#') {
            for (int i = 0; i + 8 <= data.length - 3; i += 8) {
                records.add(BinaryUtil.CloneRange(data, i, 8));
            }
        }
        return records;
    }

    /** Drops the link and every pending command; OnDisConnected if the link was up. */
    public void Dispose() {
        BluetoothGatt closing;
        boolean wasConnected;
        synchronized (this) {
            timeoutHandler.removeCallbacks(connectTimeout);
            queue.clear();
            current = null;
            closing = gatt;
            gatt = null;
            closed = true;
            wasConnected = IsConnected;
            IsConnected = false;
        }
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
        if (wasConnected) {
            callBack.OnDisConnected();
        }
    }

    private void readConfig(String hardwareModel, String firmware) {
        this.hardwareModel = hardwareModel;
        this.firmware = firmware;
        Batch batch = new Batch(true, CONFIG_TYPES.length);
        for (CharacteristicType type : CONFIG_TYPES) {
            enqueue(new Operation(OP_READ, uuidOf(type), null, batch));
        }
    }

    private void writeConfig(Device device) {
        List<Operation> writes = new ArrayList<>();
        Batch batch = new Batch(false, 0);
        if (device.Token != null && !device.Token.isEmpty()) {
            writes.add(new Operation(OP_WRITE, uuidOf(CharacteristicType.Token), device.Token.getBytes(UTF_8), batch));
        }
        writes.add(new Operation(OP_WRITE, uuidOf(CharacteristicType.TransmitPower),
                new byte[]{(byte) device.TransmitPower}, batch));
        writes.add(new Operation(OP_WRITE, uuidOf(CharacteristicType.SaveInterval),
                BinaryUtil.MultipleMerge(bigEndian(device.SaveInterval, 2), bigEndian(device.SaveInterval2, 2)), batch));
        writes.add(new Operation(OP_WRITE, uuidOf(CharacteristicType.Alarm),
                BinaryUtil.MultipleMerge(bigEndian(Math.round(device.LT * 10), 2), bigEndian(Math.round(device.HT * 10), 2)), batch));
        writes.add(new Operation(OP_WRITE, uuidOf(CharacteristicType.TripStatus),
                new byte[]{(byte) device.TripStatus}, batch));
        batch.remaining = writes.size();
        for (Operation write : writes) {
            enqueue(write);
        }
    }

    private void writeSyncMode(int syncMode, long beginSeconds, long endSeconds) {
        byte[] value = BinaryUtil.MultipleMerge(new byte[]{(byte) syncMode}, bigEndian(beginSeconds, 4), bigEndian(endSeconds, 4));
        enqueue(new Operation(OP_WRITE, uuidOf(CharacteristicType.SyncMode), value, null));
    }

    private UUID uuidOf(CharacteristicType type) {
        return handle.GetCharacteristicUUID(type);
    }

    private static byte[] bigEndian(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    private static int unsigned16(byte[] data, int offset) {
        return ((data[offset] & 0xFF) << 8) | (data[offset + 1] & 0xFF);
    }

    private void enqueue(Operation operation) {
        synchronized (this) {
            queue.add(operation);
        }
        runNext();
    }

    /** Starts the next queued operation unless one is in flight or the link is down. */
    private void runNext() {
        Operation operation;
        BluetoothGatt link;
        synchronized (this) {
            if (current != null || queue.isEmpty() || gatt == null || !IsConnected) {
                return;
            }
            operation = queue.poll();
            current = operation;
            link = gatt;
        }
        if (!start(link, operation)) {
            finish(operation, false, null);
        }
    }

    /** False when the operation could not be started (no such characteristic, or GATT busy). */
    private boolean start(BluetoothGatt link, Operation operation) {
        BluetoothGattCharacteristic characteristic = null;
        for (BluetoothGattService service : link.getServices()) {
            characteristic = service.getCharacteristic(operation.uuid);
            if (characteristic != null) {
                break;
            }
        }
        if (characteristic == null) {
            return false;
        }
        switch (operation.kind) {
            case OP_READ:
                return link.readCharacteristic(characteristic);
            case OP_WRITE:
                characteristic.setValue(operation.value);
                characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                return link.writeCharacteristic(characteristic);
            default:
                if (!link.setCharacteristicNotification(characteristic, true)) {
                    return false;
                }
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG_DESCRIPTOR);
                if (descriptor == null) {
                    // No client configuration to write: local enabling is all there is.
                    finish(operation, true, null);
                    return true;
                }
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return link.writeDescriptor(descriptor);
        }
    }

    /** Ends the operation in flight, reports it, and starts the next one. */
    private void finish(Operation operation, boolean success, byte[] value) {
        boolean batchDone = false;
        synchronized (this) {
            if (current != operation) {
                return;
            }
            current = null;
            if (operation.batch != null) {
                Batch batch = operation.batch;
                if (success && value != null) {
                    batch.values.put(typeName(operation.uuid), value);
                }
                batch.success &= success;
                batch.remaining--;
                batchDone = batch.remaining == 0;
            }
        }
        if (operation.kind == OP_WRITE && operation.batch == null) {
            callBack.OnWriteCallBack(operation.uuid, success);
        } else if (operation.kind == OP_READ && success) {
            callBack.OnReadCallBack(operation.uuid, value);
        }
        if (batchDone) {
            if (operation.batch.read) {
                callBack.OnReadConfigCallBack(operation.batch.success, operation.batch.values);
            } else {
                callBack.OnWriteConfigCallBack(operation.batch.success);
            }
        }
        runNext();
    }

    private String typeName(UUID uuid) {
        for (CharacteristicType type : CharacteristicType.values()) {
            if (uuidOf(type).equals(uuid)) {
                return type.name();
            }
        }
        return uuid.toString();
    }

    private synchronized Operation inFlight() {
        return current;
    }

    private final Runnable connectTimeout = new Runnable() {
        @Override
        public void run() {
            BluetoothGatt closing;
            synchronized (ConfigService.this) {
                if (IsConnected || closed) {
                    return;
                }
                closing = gatt;
                gatt = null;
                closed = true;
                queue.clear();
            }
            if (closing != null) {
                closing.disconnect();
                closing.close();
            }
            callBack.OnDisConnected();
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt link, int status, int newState) {
            synchronized (ConfigService.this) {
                if (closed) {
                    return;
                }
                // The link may report before connectGatt has returned it to the constructor.
                gatt = link;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                timeoutHandler.removeCallbacks(connectTimeout);
                IsConnected = true;
                callBack.OnConnected();
                link.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                synchronized (ConfigService.this) {
                    timeoutHandler.removeCallbacks(connectTimeout);
                    IsConnected = false;
                    queue.clear();
                    current = null;
                    gatt = null;
                    closed = true;
                }
                link.close();
                callBack.OnDisConnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt link, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                // Without the services no command can work: end the session.
                link.disconnect();
                return;
            }
            List<BLEGattService> services = new ArrayList<>();
            for (BluetoothGattService service : link.getServices()) {
                List<UUID> characteristics = new ArrayList<>();
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    characteristics.add(characteristic.getUuid());
                }
                services.add(new BLEGattService(service.getUuid(), characteristics));
            }
            // Queued first, so the notifications are on before any command the callback sends.
            enqueue(new Operation(OP_ENABLE_NOTIFY, uuidOf(CharacteristicType.Data), null, null));
            callBack.OnServicesed(services);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            onRead(characteristic, value, status);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            onRead(characteristic, characteristic.getValue(), status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt link, BluetoothGattCharacteristic characteristic, int status) {
            Operation operation = inFlight();
            if (operation != null && operation.kind == OP_WRITE && operation.uuid.equals(characteristic.getUuid())) {
                finish(operation, status == BluetoothGatt.GATT_SUCCESS, null);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt link, BluetoothGattDescriptor descriptor, int status) {
            Operation operation = inFlight();
            if (operation != null && operation.kind == OP_ENABLE_NOTIFY) {
                finish(operation, status == BluetoothGatt.GATT_SUCCESS, null);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic, byte[] value) {
            callBack.OnReceiveCallBack(characteristic.getUuid(), value);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt link, BluetoothGattCharacteristic characteristic) {
            callBack.OnReceiveCallBack(characteristic.getUuid(), characteristic.getValue());
        }

        private void onRead(BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            Operation operation = inFlight();
            if (operation != null && operation.kind == OP_READ && operation.uuid.equals(characteristic.getUuid())) {
                finish(operation, status == BluetoothGatt.GATT_SUCCESS, value);
            }
        }
    };
}
