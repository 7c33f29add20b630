/*
 * Acts out the phone's surroundings through Robolectric shadows: setUp grants location permission
 * and turns the Bluetooth adapter on, reportLocation feeds a GPS fix to the location manager, and
 * advertise hands a built scan result to every scan callback the app registered. runAsDmoBuild
 * installs a copy of the app under another package name and points the running context at it, and
 * tearDown undoes that. The static steps idle the app through AppDriver when they finish.
 */
package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps the tracking, alert, ping and reward tests share: what Android and the world around the phone do (start the
 * service the app asked for, report a location, let a TZ sensor advertise a reading), and reading the map stand-in.
 */
final class AlertSteps {

    /** Serial number of driver01's TZ sensor (user.macAddr in server-data.json). */
    static final String DRIVER01_SENSOR = "20190001";

    /**
     * Set only by runAsDmoBuild: the context's package record and the package name it held before,
     * which tearDown writes back.
     */
    private Object loadedApk;
    private String installedPackage;

    /** Location is allowed and Bluetooth is on. */
    void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(adapter()).setEnabled(true);
    }

    void tearDown() {
        // Null when runAsDmoBuild never ran, so a plain test leaves the package name untouched.
        if (loadedApk != null) {
            ReflectionHelpers.setField(loadedApk, "mPackageName", installedPackage);
        }
    }

    /**
     * Makes this phone run a DMO build: the app runs as installed under com.fenvitix.sensor.dmo, the application id
     * of that flavour and the package name STSystemUtils.isDMO compares.
     */
    void runAsDmoBuild() {
        String dmo = "com.fenvitix.sensor.dmo";
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo installed;
        try {
            // GET_ACTIVITIES is asked for so that the activity list copied below is filled in.
            installed = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
        PackageInfo flavour = new PackageInfo();
        flavour.packageName = dmo;
        flavour.versionName = installed.versionName;
        flavour.applicationInfo = new ApplicationInfo(installed.applicationInfo);
        flavour.applicationInfo.packageName = dmo;
        flavour.activities = new ActivityInfo[installed.activities.length];
        for (int i = 0; i < installed.activities.length; i++) {
            // Each activity is copied and pointed at the new package and the copied application
            // info, so all of them agree on one package name.
            ActivityInfo activity = new ActivityInfo(installed.activities[i]);
            activity.packageName = dmo;
            activity.applicationInfo = flavour.applicationInfo;
            flavour.activities[i] = activity;
        }
        shadowOf(app.getPackageManager()).installPackage(flavour);
        // The old name is saved before the base context's mPackageInfo field is given the new one,
        // so tearDown can restore it.
        loadedApk = ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo");
        installedPackage = app.getPackageName();
        ReflectionHelpers.setField(loadedApk, "mPackageName", dmo);
    }

    /** The phone's location provider reports a fix. */
    static void reportLocation(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        AppDriver.idle();
    }

    /**
     * A TZ sensor advertises one reading to the running scans: manufacturer data of 19 bytes (company id, hardware
     * model, firmware, serial number, battery, temperature x10, humidity x10, measured and transmit power, save
     * interval, alarm flags).
     */
    static void advertise(String serialNumber, double temperature, double humidity) {
        // The serial's digits are read as hex and written high byte first: "20190001" gives
        // 0x20190001, sent as 0x20, 0x19, 0x00, 0x01. A serial longer than eight hex digits keeps
        // only its low 32 bits.
        int sn = (int) Long.parseLong(serialNumber, 16);
        // Readings are scaled by ten and rounded, then written high byte first: 12.5 becomes 125
        // (0x00, 0x7D) and 45 becomes 450 (0x01, 0xC2).
        int t = (int) Math.round(temperature * 10);
        int h = (int) Math.round(humidity * 10);
        // The leading 20 counts the 0xFF type byte plus the 19 data bytes after it, so the record
        // forms one manufacturer-specific advertising field.
        byte[] record = {
                20, (byte) 0xFF,
                0x0D, 0x00, 0x3A, 0x01, 0x0C,
                (byte) (sn >> 24), (byte) (sn >> 16), (byte) (sn >> 8), (byte) sn,
                90, (byte) (t >> 8), (byte) t, (byte) (h >> 8), (byte) h,
                (byte) -59, 4, 0x00, 0x3C, 0x00};
        try {
            // parseFromBytes is called through reflection, and any reflective failure becomes an
            // AssertionError so the test fails at this step.
            ScanRecord scanRecord = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                    .invoke(null, (Object) record);
            // The device address is built from the serial's digit pairs, so an eight-character
            // serial is needed: "20190001" gives D0:00:20:19:00:01.
            ScanResult result = new ScanResult(adapter().getRemoteDevice("D0:00:" + serialNumber.substring(0, 2) + ":"
                    + serialNumber.substring(2, 4) + ":" + serialNumber.substring(4, 6) + ":" + serialNumber.substring(6)),
                    scanRecord, -60, 0L);
            // Every registered callback receives the same result with callback type 1
            // (CALLBACK_TYPE_ALL_MATCHES); with no scan running, nobody receives the reading.
            for (ScanCallback callback : shadowOf(adapter().getBluetoothLeScanner()).getScanCallbacks()) {
                callback.onScanResult(1, result);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppDriver.idle();
    }

    /** The map a SupportMapFragment shows. */
    static GoogleMap mapOf(SupportMapFragment fragment) {
        // A one-element array holds the map because the lambda cannot assign a local; if the
        // callback has not run by the time idling ends, null is returned.
        GoogleMap[] map = new GoogleMap[1];
        fragment.getMapAsync(ready -> map[0] = ready);
        AppDriver.idle();
        return map[0];
    }

    static GoogleMap mapOf(FragmentActivity activity) {
        return mapOf((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map));
    }

    /** Drags a slide-to-act bar from its left end to its right end. */
    static void slide(View bar) {
        // Touches down on the vertical middle, as far from the left edge as half the height, moves
        // to the right edge at 50 ms and lifts at 100 ms; a 400 by 80 bar is pressed at (40, 40)
        // and released at (400, 40).
        float y = bar.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, y, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, bar.getWidth(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, bar.getWidth(), y, 0));
        AppDriver.idle();
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) context().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
