/*
 * Drives the GPS screen under Robolectric. After login and the sensor service start, five
 * touch-downs on the dashboard tab's title open STGpsActivity. A simulated fix is pushed through
 * the shadow LocationManager and checked on the speed, bearing and coordinate labels. The main
 * looper is then advanced one update interval so the service pings, and the screen shows the
 * ping's time, position and server address. Last, the refresh button opens the help screen.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.SensorDashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.fenvitix.sensor.gps.STGpsActivity;
import com.fenvitix.sensor.gps.STGpsHelpActivity;
import com.fenvitix.sensor.helper.ButtonAwesome;
import com.fenvitix.sensor.utils.STUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Five taps on the sensor tab's title open the GPS screen, which follows the service's fixes and pings. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {

    /**
     * Built fresh in setUp and stopped in tearDown, so each test starts from its own app state.
     */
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
    public void gpsScreenShowsFixesAndPings() {
        STMainBottomNavActivity main = app.login("driver03", "pair123");
        // Started before the GPS screen opens, which is why its status label already reads that
        // the service is running.
        app.startRequestedSensorService();
        Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
        View title = tab.getView().findViewById(R.id.tv_podmain_title);
        // Only ACTION_DOWN events are dispatched, with zero times and coordinates, and the loop
        // sends exactly five.
        for (int tap = 0; tap < 5; tap++) {
            title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        STGpsActivity gps = SensorFeed.awaitStarted(app, main, STGpsActivity.class);
        View screen = gps.getWindow().getDecorView();
        assertEquals("Sensor Service is Running", text(screen, R.id.ble_status_label));
        // No ping has been sent yet, so the label shows N/A until the interval advanced below.
        assertEquals("Last PING: N/A", text(screen, R.id.updated_time_label));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(37.7749);
        fix.setLongitude(-122.4194);
        // Speed is in metres per second: 10 m/s times 3.6 gives the 36.00 Km/h asserted after the
        // fix.
        fix.setSpeed(10f);
        fix.setBearing(90f);
        fix.setAltitude(15);
        fix.setTime(System.currentTimeMillis());
        // A Location without both time stamps counts as incomplete on the platform, so both are
        // set to now.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager locations = (LocationManager) gps.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).simulateLocation(fix);
        // Lets the main looper deliver the fix to the screen before its labels are read.
        AppDriver.idle();
        assertEquals("36.00 Km/h", text(screen, R.id.speed));
        assertEquals("90.0°", text(screen, R.id.bearing));
        // Coordinates are shown with five decimals, so 37.7749 reads 37.77490.
        assertEquals("37.77490", text(screen, R.id.latitude));
        assertEquals("-122.41940", text(screen, R.id.longitude));

        // Moves the main looper's clock on by the app's update interval, so the ping due after one
        // interval runs without real waiting.
        ShadowLooper.idleMainLooper(STUtils.getUpdateInterval(gps), TimeUnit.SECONDS);
        // The pattern needs a three-letter month, a two-digit day and a comma, so any date passes
        // while N/A does not.
        AppDriver.waitFor("the ping", () -> text(screen, R.id.updated_time_label).matches("Last PING: \\w{3} \\d\\d, .*"));
        assertEquals(1, app.server.getSensorUploadCount());
        // The full label text is the failure message; its tail must be the fix's coordinates at
        // four decimals.
        assertTrue(text(screen, R.id.ping2_label), text(screen, R.id.ping2_label).endsWith("(37.7749, -122.4194)"));
        assertEquals("http://127.0.0.1:" + app.server.getPort(), text(screen, R.id.server_label));

        ButtonAwesome refresh = screen.findViewById(R.id.refresh_button);
        // Checks on the shadow typeface that the button draws from the font family ButtonAwesome
        // names.
        assertEquals(ButtonAwesome.FONT_ASSET, shadowOf(refresh.getTypeface()).getFontDescription().getFamilyName());
        refresh.performClick();
        assertTrue(SensorFeed.awaitStarted(app, gps, STGpsHelpActivity.class) != null);
    }
}
