/*
 * Tests the TZ finder and the TZ settings screens against sensors simulated by SensorFeed, with
 * Bluetooth switched on before each test. Both tests log in and then start the screen directly.
 * The radar animation is paused, and passTimeUntil moves the main looper forward one frame at a
 * time. Because the sensors answer only when they advertise, the wait conditions re-advertise them
 * on every pass. The finder test expects one sensor to take the server token and the other to
 * refuse it. The settings test expects an invalid interval to be rejected with no connection and a
 * valid save to be written to the sensor and stored locally.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.SensorDashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;

import com.fenvitix.sensor.model.STSettingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The TZ finder provisions sensors that still have the default token with the server's
 * token; the TZ settings screen keeps the logger settings and writes them to the driver's own
 * sensor. Both rows of the settings tab show only in the DMO package, so the screens are started
 * as those rows start them.
 */
@RunWith(RobolectricTestRunner.class)
public class TzFinderTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // Bluetooth is on before any screen that scans is started.
        SensorFeed.bluetoothOn();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void finderProvisionsNewSensorsAndMarksRefusingOnes() {
        // This sensor keeps its initial token, so the finder should provision it.
        SensorFeed.TzSensor fresh = new SensorFeed.TzSensor("20190002", "C1:00:00:19:00:02");
        SensorFeed.TzSensor taken = new SensorFeed.TzSensor("20190005", "C1:00:00:19:00:05");
        // A token other than the initial one makes the finder's check fail for this sensor, so its
        // row should show ERROR and its token stay "112233" (asserted below).
        taken.token = "112233";
        app.login(AppDriver.DRIVER, AppDriver.PASSWORD);
        // The finder's radar turns for as long as it works: its frames come as time passes.
        ShadowChoreographer.setPaused(true);
        STTzFinderActivity finder = app.start(STTzFinderActivity.class);

        // The first rescan click starts listening; each sensor then advertises once, at -55 and
        // -70 dBm.
        finder.findViewById(R.id.rescan_button).performClick();
        fresh.advertise(-55);
        taken.advertise(-70);
        passTimeUntil("both sensors listed", () -> rows(finder).size() == 2);
        // The title counts the sensors listed.
        assertEquals("TZ Sensor Found: 2", text(finder.getWindow().getDecorView(), R.id.title_label));
        // A second rescan click comes before proceed, which must be enabled at that point.
        finder.findViewById(R.id.rescan_button).performClick();
        assertTrue(finder.findViewById(R.id.proceed_button).isEnabled());

        finder.findViewById(R.id.proceed_button).performClick();
        // the sensors answer each scan of the chain: check, then write with the server's token
        passTimeUntil("the new sensor provisioned", () -> {
            fresh.advertise(-55);
            return fresh.token.equals("007305") && fresh.tripStatus == 1;
        });
        // Row 1 is the refusing sensor; the wait ends once its row text includes ERROR.
        passTimeUntil("the other sensor checked", () -> {
            taken.advertise(-70);
            return rows(finder).get(1).contains("ERROR");
        });
        // Row 0 must contain both the serial and SUCCESS; the row is printed if the check fails.
        assertTrue(rows(finder).get(0).toString(), rows(finder).get(0).containsAll(List.of("20190002", "SUCCESS")));
        assertEquals("112233", taken.token);
        // Only the provisioned sensor leads to an upload, so the count is exactly one.
        assertEquals(1, app.server.getSensorUploadCount());
    }

    @Test
    public void tzSettingsAreWrittenToTheDriversOwnSensor() {
        SensorFeed.TzSensor own = new SensorFeed.TzSensor("20190001", "C1:00:00:19:00:01");
        own.token = "004821";
        app.login(AppDriver.DRIVER, AppDriver.PASSWORD);
        // The screen is started directly, as the settings row would start it.
        STTzSettingActivity settings = app.start(STTzSettingActivity.class);
        settings.findViewById(R.id.tx_power_layout).performClick();
        // Robolectric does not deliver activity results by itself, so the request intent is kept
        // to hand the dialog's result back later.
        Intent request = shadowOf(settings).peekNextStartedActivityForResult().intent;
        STOptionDialogActivity powers = (STOptionDialogActivity) app.follow(settings);
        ListView options = powers.findViewById(R.id.option_list_view);
        // Picks the option at position 5, which the label must then show as "-16dBm".
        options.performItemClick(options.getAdapter().getView(5, null, options), 5, 5);
        assertTrue(powers.isFinishing());
        // Hands the dialog's result code and intent back to the settings screen, as the framework
        // would.
        shadowOf(settings).receiveResult(request, shadowOf(powers).getResultCode(), shadowOf(powers).getResultIntent());
        assertEquals("-16dBm", text(settings.getWindow().getDecorView(), R.id.tx_power_label));

        EditText interval = settings.findViewById(R.id.logging_interval_field);
        ((Switch) settings.findViewById(R.id.logging_switch)).setChecked(true);
        // An interval of 5 is rejected: the screen stays open, the stored interval remains 0 and
        // the sensor is never connected to.
        interval.setText("5");
        settings.findViewById(R.id.save_button).performClick();
        own.advertise(-60);
        assertFalse(settings.isFinishing());
        assertEquals(0, STSettingInfo.getTzSensorLoggingInterval(settings));
        assertEquals(0, own.connections);

        // 300 is accepted, and the wait below re-advertises the sensor until the screen finishes.
        interval.setText("300");
        settings.findViewById(R.id.save_button).performClick();
        passTimeUntil("the settings written", () -> {
            own.advertise(-60);
            return settings.isFinishing();
        });
        // The sensor holds the chosen power, the interval and trip status 1, keeps its own token,
        // and the interval is also stored locally.
        assertEquals(-16, own.txPower);
        assertEquals(300, own.saveInterval);
        assertEquals(1, own.tripStatus);
        assertEquals("004821", own.token);
        assertEquals(300, STSettingInfo.getTzSensorLoggingInterval(settings));
    }

    /** Lets time pass a frame at a time until the condition holds. */
    private static void passTimeUntil(String what, BooleanSupplier condition) {
        // The limit is 20 seconds of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // 16 ms is about one frame at 60 frames per second, so the paused animation moves
            // forward frame by frame.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep lets work on other threads go ahead between frames.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Each row is built fresh through the adapter's getView and turned into its list of texts, so
     * the rows can be read without depending on which rows are on screen.
     */
    private static List<List<String>> rows(Activity finder) {
        ListView list = finder.findViewById(R.id.device_list_view);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(AppDriver.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }
}
