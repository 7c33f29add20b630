/*
 * Simulates TZ temperature loggers on top of Robolectric's Bluetooth shadows, so the app's
 * scanning and GATT code run unchanged. A TzSensor registers a connection interceptor for its
 * address when it is built. advertise encodes the sensor's current fields into an LE scan record
 * and hands it to every registered scan callback. Each connectGatt to that address goes to accept,
 * which builds the service from the same fields and wraps the app's callback in a Link. The Link
 * decides the status of every write, updates the sensor's fields from it and, when asked to sync,
 * sends the chosen records as notifications.
 */
package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The sensors' side of the tests: TZ temperature loggers as Android's Bluetooth LE API shows them to
 * the app. An advertisement reaches every LE scan that is running, as the radio would deliver it. A
 * connection (the TZONE ConfigService) finds the logger's GATT service, which checks the token,
 * keeps what is written to it and sends its logged records when asked to sync (sync mode 0, the
 * framing of firmware below the newer one). Layouts: stubs/com/TZONE/Bluetooth/Temperature.
 */
final class SensorFeed {

    private SensorFeed() {
    }

    /** Bluetooth on, with LE, and the location permission the scans and the service need. */
    static void bluetoothOn() {
        // Each setting goes to a Robolectric shadow of the application, its package manager or the
        // adapter, and lasts for the current test's runtime.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
    }

    static BluetoothAdapter adapter() {
        // The adapter comes from the application's BluetoothManager, so shadow settings made on it
        // apply to what the app sees.
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * Waits until `from` asks Android to start a `type` screen (passing over the other screens it
     * starts meanwhile, such as What's New) and starts it.
     */
    static <T extends Activity> T awaitStarted(AppDriver app, Activity from, Class<T> type) {
        // A one-element array lets the lambda record the match, because a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        AppDriver.waitFor(type.getSimpleName(), () -> {
            Intent intent;
            // getNextStartedActivity removes each intent it returns. Non-matching intents are
            // therefore dropped for good, and the loop stops at the first match.
            while (found[0] == null && (intent = shadowOf(from).getNextStartedActivity()) != null) {
                // Intents without a component are passed over.
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        // The screen is started from the intent that was actually requested.
        return app.start(type, found[0]);
    }

    /** A TZ logger (hardware 3A01) near the phone. */
    static final class TzSensor {
        /**
         * Marks a missing humidity and is used by reading(..., null). It still fits the two
         * advertised bytes, as 80 00.
         */
        static final int NO_VALUE = 0x8000;
        /**
         * The standard Client Characteristic Configuration descriptor, added to Data so the app
         * can switch on its notifications.
         */
        private static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
        /**
         * Supplies the service UUID and each characteristic UUID by CharacteristicType.
         */
        private static final CharacteristicHandle HANDLE = new CharacteristicHandle();

        /**
         * The serial as hex digits. It is parsed base 16 into four bytes, so "20190002" is sent as
         * 20 19 00 02.
         */
        final String sn;
        final String mac;
        String name;
        /**
         * The value a link's first Token write must equal. A later Token write on a link that has
         * passed the check replaces it.
         */
        String token = "000000";
        int firmware = 10;
        int battery = 90;
        /** Tenths of a degree / percent, or NO_VALUE. */
        int temperature = 50;
        int humidity = NO_VALUE;
        /**
         * Sent as one byte, so -8 goes out as F8 and is read back as -8 through the byte cast in
         * write.
         */
        int txPower = -8;
        /**
         * The two halves of the SaveInterval characteristic. Only saveInterval is advertised.
         */
        int saveInterval = 600;
        int saveInterval2 = 600;
        /**
         * Sent as two 16-bit values: -200 becomes FF 38 and, after a write, comes back as -200
         * through a short cast.
         */
        int lowAlarm = -200;
        int highAlarm = 600;
        int tripStatus = 0;
        /** Logged records: UTC seconds, temperature and humidity in tenths. */
        final List<long[]> records = new ArrayList<>();
        /**
         * Counts the links accept has answered.
         */
        int connections;

        /**
         * Set by a SyncMode write and read by sendRecords. They belong to the sensor, not to a
         * Link, so they outlive one connection.
         */
        private int syncMode;
        private long syncBegin;
        private long syncEnd;

        TzSensor(String sn, String mac) {
            this.sn = sn;
            this.mac = mac;
            this.name = "TZ-" + sn;
            // Every connectGatt to this address now runs accept with the new BluetoothGatt.
            shadowOf(adapter().getRemoteDevice(mac)).setGattConnectionInterceptor(this::accept);
        }

        TzSensor reading(double temperature, Double humidity) {
            // Rounded to tenths, so 1.0 gives 10 and 9.5 gives 95.
            this.temperature = (int) Math.round(temperature * 10);
            // A null humidity advertises NO_VALUE instead of a reading.
            this.humidity = humidity == null ? NO_VALUE : (int) Math.round(humidity * 10);
            return this;
        }

        void log(long utcSeconds, double temperature, double humidity) {
            // Records keep the order they were logged in, and sendRecords sends them in that
            // order, not sorted by time.
            records.add(new long[]{utcSeconds, Math.round(temperature * 10), Math.round(humidity * 10)});
        }

        /** One advertisement, delivered to every running LE scan. */
        void advertise(int rssi) {
            // The manufacturer-specific payload, field by field in the order written below.
            // Multi-byte numbers are big-endian, except the company id.
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(0x0D);                      // company id, little-endian, not checked
            data.write(0x00);
            data.write(0x3A);                      // HardwareModel "3A01"
            data.write(0x01);
            // ByteArrayOutputStream.write keeps only the low eight bits of its int, so firmware
            // and battery must fit one byte.
            data.write(firmware);
            writeBig(data, Long.parseLong(sn, 16), 4);
            data.write(battery);
            writeBig(data, temperature, 2);
            writeBig(data, humidity, 2);
            // A negative int is written as its low byte, so -59 becomes C5.
            data.write(-59);                       // MeasuredPower
            data.write(txPower);
            writeBig(data, saveInterval, 2);
            data.write(0);                         // AlarmType
            byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
            // The record holds advertising structures. Each is a length byte that counts the type
            // byte and the data, then the type: first flags, then the complete local name (0x09),
            // then the manufacturer-specific data (0xFF).
            ByteArrayOutputStream record = new ByteArrayOutputStream();
            record.write(2);
            record.write(0x01);
            record.write(0x06);
            // The length counts the type byte too, hence the +1. A name over 254 bytes would not
            // fit one length byte.
            record.write(nameBytes.length + 1);
            record.write(0x09);
            record.write(nameBytes, 0, nameBytes.length);
            record.write(data.size() + 1);
            record.write(0xFF);
            record.write(data.toByteArray(), 0, data.size());
            try {
                // parseFromBytes is hidden from the public SDK, so it is called through
                // reflection. Any failure there becomes an AssertionError that fails the test.
                ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                        .invoke(null, (Object) record.toByteArray());
                ScanResult result = new ScanResult(adapter().getRemoteDevice(mac), scanRecord, rssi, 0L);
                // a scan may end while the advertisement is handed round
                List<ScanCallback> scans = new ArrayList<>(shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks());
                // Walking the copy keeps a callback that stops its own scan from changing the list
                // under the loop. Callback type 1 is CALLBACK_TYPE_ALL_MATCHES.
                for (ScanCallback scan : scans) {
                    scan.onScanResult(1, result);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            // The work the callbacks posted has run before advertise returns, so the screen
            // already shows the reading.
            AppDriver.idle();
        }

        /** A new GATT link from the phone: the sensor answers it once the app holds it. */
        private void accept(BluetoothGatt gatt) {
            // Every connection gets a new service built from the fields' current values, so writes
            // made on one link show in what the next link reads.
            connections++;
            BluetoothGattService service = new BluetoothGattService(HANDLE.GetServiceUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            // Settings the app may read and change carry both properties. Token, SyncMode and Sync
            // are write-only, Data only notifies, and SN, Name and SaveCount are read-only.
            int rw = BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE;
            add(service, CharacteristicType.Token, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
            add(service, CharacteristicType.SyncMode, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
            add(service, CharacteristicType.Sync, BluetoothGattCharacteristic.PROPERTY_WRITE, null);
            BluetoothGattCharacteristic data = add(service, CharacteristicType.Data, BluetoothGattCharacteristic.PROPERTY_NOTIFY, null);
            data.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
            // The serial is read as the same four bytes it is advertised as.
            add(service, CharacteristicType.SN, BluetoothGattCharacteristic.PROPERTY_READ, big(Long.parseLong(sn, 16), 4));
            add(service, CharacteristicType.Name, BluetoothGattCharacteristic.PROPERTY_READ, name.getBytes(StandardCharsets.UTF_8));
            add(service, CharacteristicType.TransmitPower, rw, new byte[]{(byte) txPower});
            add(service, CharacteristicType.SaveInterval, rw, concat(big(saveInterval, 2), big(saveInterval2, 2)));
            // SaveCount is the number of logged records, as two bytes.
            add(service, CharacteristicType.SaveCount, BluetoothGattCharacteristic.PROPERTY_READ, big(records.size(), 2));
            add(service, CharacteristicType.Alarm, rw, concat(big(lowAlarm, 2), big(highAlarm, 2)));
            add(service, CharacteristicType.TripStatus, rw, new byte[]{(byte) tripStatus});

            ShadowBluetoothGatt link = shadowOf(gatt);
            link.addDiscoverableService(service);
            link.allowCharacteristicNotification(data);
            // From here on the shadow calls Link. Link passes each event on to the app's own
            // callback but decides the status of writes itself.
            link.setGattCallback(new Link(gatt, link.getGattCallback(), data));
            // Posted to the main looper rather than called here, because accept runs while the app
            // is still inside connectGatt and does not yet hold its BluetoothGatt.
            new Handler(Looper.getMainLooper()).post(() -> link.notifyConnection(mac));
        }

        private static BluetoothGattCharacteristic add(BluetoothGattService service, CharacteristicType type, int properties, byte[] value) {
            // Every characteristic gets both read and write permission. What the app may do with
            // it is set by its properties.
            BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(HANDLE.GetCharacteristicUUID(type), properties,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
            // Characteristics without a value, the write-only ones and Data, start empty.
            if (value != null) {
                characteristic.setValue(value);
            }
            service.addCharacteristic(characteristic);
            return characteristic;
        }

        /**
         * The sensor's end of one link: the first Token write checks the token, and nothing else is
         * accepted before that; a later Token write replaces the token.
         */
        private final class Link extends BluetoothGattCallback {
            private final BluetoothGatt gatt;
            private final BluetoothGattCallback app;
            private final BluetoothGattCharacteristic data;
            /**
             * Whether this link's token has been accepted. Each connection gets a new Link, so
             * every link must pass the check again.
             */
            private boolean checked;

            Link(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattCharacteristic data) {
                this.gatt = gatt;
                this.app = app;
                this.data = data;
            }

            /**
             * Every event except a write reaches the app unchanged.
             */
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value, int status) {
                app.onCharacteristicRead(g, c, value, status);
            }

            /**
             * Both read overloads are forwarded, so the app gets whichever one the shadow calls.
             */
            @Override
            @SuppressWarnings("deprecation")
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                app.onCharacteristicChanged(g, c, value);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // The status the app sees is the sensor's answer: GATT_SUCCESS when write accepts
                // the value, otherwise GATT_FAILURE. c already holds the written bytes.
                app.onCharacteristicWrite(g, c, write(c.getUuid(), c.getValue()) ? BluetoothGatt.GATT_SUCCESS : BluetoothGatt.GATT_FAILURE);
            }

            private boolean write(UUID uuid, byte[] value) {
                if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.Token))) {
                    // The token is compared as UTF-8 text.
                    String written = new String(value, StandardCharsets.UTF_8);
                    if (!checked) {
                        // A wrong first token leaves checked false, so the next Token write is
                        // checked again rather than stored.
                        checked = written.equals(token);
                        return checked;
                    }
                    token = written;
                    return true;
                }
                // Before a correct token, every other write fails and changes nothing.
                if (!checked) {
                    return false;
                }
                if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.SyncMode))) {
                    // Byte 0 is the mode, bytes 1 to 4 the begin time and bytes 5 to 8 the end
                    // time, read as unsigned big-endian. A value shorter than nine bytes throws
                    // ArrayIndexOutOfBoundsException.
                    syncMode = value[0];
                    syncBegin = unsigned(value, 1, 4);
                    syncEnd = unsigned(value, 5, 4);
                } else if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.Sync))) {
                    // Only a Sync value starting with 1 starts a sync. It is posted, so the
                    // records follow after the write's own callback.
                    if (value[0] == 1) {
                        new Handler(Looper.getMainLooper()).post(this::sendRecords);
                    }
                } else if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.TransmitPower))) {
                    txPower = value[0];
                } else if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.SaveInterval))) {
                    // Two unsigned 16-bit numbers: 02 58 00 3C gives 600 and 60.
                    saveInterval = (int) unsigned(value, 0, 2);
                    saveInterval2 = (int) unsigned(value, 2, 2);
                } else if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.Alarm))) {
                    // The short cast restores the sign: FF 38 reads as 65336 unsigned and becomes
                    // -200.
                    lowAlarm = (short) unsigned(value, 0, 2);
                    highAlarm = (short) unsigned(value, 2, 2);
                } else if (uuid.equals(HANDLE.GetCharacteristicUUID(CharacteristicType.TripStatus))) {
                    tripStatus = value[0];
                }
                // Any other write that passes the token check succeeds without changing the
                // sensor.
                return true;
            }

            /** Sync mode 0: packets of up to two 8-byte records, then the packet number and '#'. */
            private void sendRecords() {
                if (syncMode != 0) {
                    throw new AssertionError("this sensor plays sync mode 0 only");
                }
                List<long[]> chosen = new ArrayList<>();
                for (long[] record : records) {
                    // Zero for both begin and end means every record. Otherwise both bounds are
                    // inclusive.
                    if ((syncBegin == 0 && syncEnd == 0) || (record[0] >= syncBegin && record[0] <= syncEnd)) {
                        chosen.add(record);
                    }
                }
                int packetNumber = 0;
                // Records go two to a packet, 8 bytes each. Three chosen records give one packet
                // of 19 bytes (two records, number 1, '#') and one of 11 bytes (one record, number
                // 2, '#'). With no chosen records, no packet is sent.
                for (int i = 0; i < chosen.size(); i += 2) {
                    ByteArrayOutputStream packet = new ByteArrayOutputStream();
                    for (long[] record : chosen.subList(i, Math.min(i + 2, chosen.size()))) {
                        writeBig(packet, record[0], 4);
                        writeBig(packet, record[1], 2);
                        writeBig(packet, record[2], 2);
                    }
                    // Packet numbers count from 1 and take two bytes.
                    writeBig(packet, ++packetNumber, 2);
                    packet.write('#');
                    byte[] bytes = packet.toByteArray();
                    // The value is set on data before the event, so an app that reads the
                    // characteristic sees the same bytes.
                    data.setValue(bytes);
                    // Goes through this Link's own onCharacteristicChanged, which passes the
                    // packet to the app as a notification.
                    onCharacteristicChanged(gatt, data, bytes);
                }
            }
        }
    }

    private static void writeBig(ByteArrayOutputStream out, long value, int size) {
        byte[] bytes = big(value, size);
        out.write(bytes, 0, bytes.length);
    }

    /**
     * Big-endian, keeping only the lowest size bytes: 600 with size 2 gives 02 58. Higher bytes
     * are dropped without error.
     */
    private static byte[] big(long value, int size) {
        byte[] bytes = new byte[size];
        for (int i = size - 1; i >= 0; i--) {
            bytes[i] = (byte) value;
            value >>= 8;
        }
        return bytes;
    }

    /**
     * Reads size bytes big-endian as a non-negative number. At most 8 bytes fit a long, and a
     * 4-byte read can reach 4294967295.
     */
    private static long unsigned(byte[] value, int offset, int size) {
        long result = 0;
        for (int i = offset; i < offset + size; i++) {
            result = (result << 8) | (value[i] & 0xFF);
        }
        return result;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = new byte[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
