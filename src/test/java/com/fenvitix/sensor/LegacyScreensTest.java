/*
 * Covers STMainActivity and the screens it opens. The first test clears the stored sensor tag and
 * taps the sensor icon before and after a GPS fix. It checks that the resulting ping stores the
 * tag code and serial the server sends, that the service is started again for that serial, and
 * that the fab opens the profile. The second test clears the serial, so the main screen opens tag
 * and pack. There the back button stays hidden and back is ignored until a serial from a barcode
 * result is assigned.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.SensorDashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.fenvitix.sensor.fragment.STSettingFragment;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.utils.STShareDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The older main screen (STMainActivity), which nothing in the program starts any more, and the
 * screens it opens. Its sensor icon asks the server which sensor is the driver's. A
 * driver without a sensor is sent to tag and pack, which keeps a scanned or typed serial number.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyScreensTest {

    /**
     * Name of the shared preferences file holding the app's settings, read and written directly by
     * the tests.
     */
    private static final String SP = "SENSOR_TRANSPORT_SP";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SensorFeed.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void sensorIconPingTellsTheDriversSensorAndTheProfileOpens() {
        app.login(AppDriver.DRIVER, AppDriver.PASSWORD);
        Context context = AppDriver.context();
        // this phone does not know the driver's sensor tag yet
        STShareDataUtils.setSharedStringData(context, SP, "ble_mac_address", "");
        // Both the serial and the tag code are emptied so that only the ping's answer can fill
        // them.
        STShareDataUtils.setSharedStringData(context, SP, "tag_code", "");
        STMainActivity main = app.start(STMainActivity.class);
        // Kept to show that this first service instance, started while no serial was stored, keeps
        // an empty MAC address.
        STSensorService service = app.startRequestedSensorService();

        View icon = main.findViewById(R.id.sensortag_icon);
        // The icon is tapped once before any fix exists and again after one; only the state after
        // the second tap is checked.
        icon.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7749);
        fix.setLongitude(-122.4194);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Delivers the fix before the second tap so that tap has a location to send.
        AppDriver.idle();
        icon.performClick();
        // The progress bar is visible while the ping is outstanding.
        assertEquals(View.VISIBLE, main.findViewById(R.id.check_progressbar).getVisibility());
        AppDriver.waitFor("the location ping", () -> STShareDataUtils.getSharedStringData(context, SP, "tag_code").equals("13201115"));
        assertEquals("20190001", STShareDataUtils.getSharedStringData(context, SP, "ble_mac_address"));
        // Exactly one ping reached the server over both taps.
        assertEquals(1, app.server.getPingCount());
        // the service ran for no tag: it is started again for the driver's one
        assertEquals("", service.getMacAddress());
        // The second start request yields an instance that carries the serial the ping stored.
        assertEquals("20190001", app.startRequestedSensorService().getMacAddress());

        main.findViewById(R.id.fab).performClick();
        STUserProfileActivity profile = SensorFeed.awaitStarted(app, main, STUserProfileActivity.class);
        assertEquals("Alex Driver", text(profile.getWindow().getDecorView(), R.id.user_name_label));
        assertEquals("5550100101", text(profile.getWindow().getDecorView(), R.id.mobile_label));
    }

    @Test
    public void driverWithoutSensorTagsOneByBarcodeOrTyping() {
        app.login(AppDriver.DRIVER, AppDriver.PASSWORD);
        // An empty serial sends the main screen straight to tag and pack on start.
        STSettingInfo.setTzSensorSerialNumber(AppDriver.context(), "");
        STMainActivity main = app.start(STMainActivity.class);
        STTagAndPackActivity tag = SensorFeed.awaitStarted(app, main, STTagAndPackActivity.class);
        assertEquals(View.GONE, tag.findViewById(R.id.reg_back_button).getVisibility());
        // Back is swallowed while no serial is assigned, so the screen does not finish.
        tag.onBackPressed();
        assertFalse(tag.isFinishing());

        tag.findViewById(R.id.bluetooth_scanner_btn).performClick();
        // The scanner button starts an activity for a result, and the test answers it with
        // RESULT_OK and a SCAN_RESULT extra.
        Intent scan = shadowOf(tag).getNextStartedActivityForResult().intent;
        shadowOf(tag).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "20190002"));
        EditText field = tag.findViewById(R.id.sensortag_mac);
        // The scanned value lands in the serial field unchanged.
        assertEquals("20190002", field.getText().toString());

        tag.findViewById(R.id.assign_button).performClick();
        // Assigning stores the field's serial and a tag code for it, then reveals the back button.
        assertEquals("20190002", STSettingInfo.getTzSensorSerialNumber(tag));
        assertEquals("13201114", STShareDataUtils.getSharedStringData(tag, SP, "tag_code"));
        assertEquals(View.VISIBLE, tag.findViewById(R.id.reg_back_button).getVisibility());
        tag.findViewById(R.id.setting_button).performClick();
        // The settings button starts STSettingActivity, whose content is the settings fragment.
        Activity settings = app.follow(tag);
        assertTrue(((STSettingActivity) settings).getSupportFragmentManager().findFragmentById(R.id.content)
                instanceof STSettingFragment);
        // With a serial assigned, back now finishes the screen.
        tag.onBackPressed();
        assertTrue(tag.isFinishing());
    }
}
