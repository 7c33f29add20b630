/*
 * Logs in, switches to the settings tab at index 4 and taps the threshold row. It then checks the
 * rows on the screen that opens: one row per sensor limit pair and a last row for the upload
 * interval. AlertSteps is set up before AppDriver and torn down before the app stops.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The settings' notification thresholds show the logged-in user's alert limits and the upload interval. */
@RunWith(RobolectricTestRunner.class)
public class ThresholdTest {

    private final AlertSteps steps = new AlertSteps();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        steps.setUp();
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        steps.tearDown();
        app.stop();
    }

    @Test
    public void thresholdsAreTheUsersAlertLimits() {
        STMainBottomNavActivity main = app.login("driver01", "drive123");
        ((BottomNavigation) main.findViewById(R.id.bottom_nav)).setSelectedIndex(4, false);
        // Lets the tab switch commit before the settings fragment is looked up.
        AppDriver.idle();
        Fragment settings = main.getSupportFragmentManager().findFragmentById(R.id.content);
        settings.getView().findViewById(R.id.threshold_layout).performClick();
        // The click started the threshold screen from the main activity, so it is followed from
        // main.
        Activity thresholds = app.follow(main);

        // driver01: Temperature 2..8, Humidity 10..80 (server-data.json); one row per sensor, lower then upper.
        LinearLayout rows = thresholds.findViewById(R.id.container_layout);
        // Three rows: two sensors, then the upload interval.
        assertEquals(3, rows.getChildCount());
        // Each sensor row lists the lower value, its label, the upper value and its label; limits
        // are shown with one decimal and a unit, and the interval in whole seconds.
        assertEquals(Arrays.asList("10.0 %rH", "Lower", "80.0 %rH", "Upper"), AppDriver.texts(rows.getChildAt(0)));
        assertEquals(Arrays.asList("2.0 °C", "Lower", "8.0 °C", "Upper"), AppDriver.texts(rows.getChildAt(1)));
        assertEquals(Arrays.asList("180 seconds", "Upload frequency"), AppDriver.texts(rows.getChildAt(2)));
    }
}
