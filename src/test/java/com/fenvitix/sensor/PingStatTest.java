/*
 * Drives the app end to end: it logs a driver in, starts the sensor service, lets two ping
 * intervals pass on the main looper, and waits until the server has received both uploads and the
 * stored ping counter agrees. It then opens the ping statistics screen from the tracking
 * fragment's info button and checks the single day row and the total. AlertSteps is set up before
 * the AppDriver is built and torn down before the app stops, so the two stay paired in that order.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.model.STSettingInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/** STPingStatActivity counts, per day, the pings STSensorService uploaded. */
@RunWith(RobolectricTestRunner.class)
public class PingStatTest {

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
    public void pingStatsCountTheUploadedPingsOfTheDay() {
        STMainBottomNavActivity main = app.login("driver02", "track123");
        // Read right after login; this fragment's view holds the info button clicked once the
        // pings are done.
        Fragment tracking = main.getSupportFragmentManager().findFragmentById(R.id.content);
        app.startRequestedSensorService();
        // A location fix is reported once, before any ping interval passes.
        AlertSteps.reportLocation(37.3352, -121.8811);
        for (int ping = 1; ping <= 2; ping++) {
            // Copied into an effectively final local so the lambdas below can capture this
            // iteration's expected count.
            int uploads = ping;
            // Advances the main looper's clock by 180 seconds so one more ping becomes due: one
            // upload after the first pass, two after the second.
            ShadowLooper.idleMainLooper(180, TimeUnit.SECONDS);
            AppDriver.waitFor("ping " + ping, () -> app.server.getSensorUploadCount() == uploads);
            // Checking the stored counter as well shows the app handled the server's answer, not
            // only that the request went out.
            AppDriver.waitFor("ping " + ping + " answered", () -> STSettingInfo.getPingCounter(AppDriver.context()) == uploads);
        }

        tracking.getView().findViewById(R.id.info_button).performClick();
        STPingStatActivity stats = (STPingStatActivity) app.follow(main);
        ListView days = stats.findViewById(R.id.ping_stats_listview);
        AppDriver.waitFor("the ping stats", () -> days.getVisibility() == View.VISIBLE);
        // Both pings fall on the same day, so the adapter holds exactly one row.
        assertEquals(1, days.getAdapter().getCount());
        // ping dates carry their UTC offset, so the day is the UTC day
        SimpleDateFormat day = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
        day.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Row zero renders as two texts: today's UTC date in MM-dd-yyyy form, then that day's
        // count.
        assertEquals(Arrays.asList(day.format(new Date()), "2"), AppDriver.texts(days.getAdapter().getView(0, null, days)));
        // The total sums all days, which here is the one day's two pings.
        assertEquals("2", ((TextView) stats.findViewById(R.id.total_ping_val_label)).getText().toString());
    }
}
