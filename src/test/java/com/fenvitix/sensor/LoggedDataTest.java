/*
 * Tests the replay of a sensor's log. Setup gives the sensor feed one live reading and three
 * logged ones, thirty, twenty and ten minutes old, with the token the server holds.
 * pingWithReading lets the service hear the sensor just before its ping, and the app then opens
 * the data reader progress screen. Once the sensor advertises again, the logged readings reach the
 * server as three extra pings and the reader's ObjectBox queue empties. With a wrong token the job
 * stays at processing and is rerun from the list.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.SensorDashboardTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.fenvitix.sensor.model.ping.STSensorDataReaderInfo;
import com.fenvitix.sensor.tools.STPingResponseHandler;
import com.fenvitix.sensor.utils.STUtils;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * When the server misses a sensor's readings, the app reads them from the sensor's log and
 * sends them as pings; a read that could not be done stays listed and can be run again by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggedDataTest {

    private AppDriver app;
    /**
     * Shared by setup and tests; tests change its token to make the sensor accept or refuse the
     * read.
     */
    private SensorFeed.TzSensor sensor;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        SensorFeed.bluetoothOn();
        // driver04's sensor, with the token the server gives; its latest reading there is from 2025-01-01
        sensor = new SensorFeed.TzSensor("20190003", "C1:00:00:19:00:03").reading(5.0, 60.0);
        sensor.token = "009017";
        // Epoch seconds; the three log entries sit 1800, 1200 and 600 seconds before now.
        long now = System.currentTimeMillis() / 1000;
        sensor.log(now - 1800, 4.5, 61.0);
        sensor.log(now - 1200, 4.8, 60.5);
        sensor.log(now - 600, 5.1, 60.2);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void gapInReadingsIsFilledFromTheSensorsLog() {
        STMainBottomNavActivity main = app.login("driver04", "read123");
        app.startRequestedSensorService();
        pingWithReading();

        STDataReaderProgressActivity progress = SensorFeed.awaitStarted(app, main, STDataReaderProgressActivity.class);
        assertEquals("SN20190003", text(progress.getWindow().getDecorView(), R.id.sn_label));
        int pingsBefore = app.server.getPingCount();
        // Advertising again gives the reader a sensor to connect to; the progress screen alone
        // does not start the read.
        sensor.advertise(-60);
        AppDriver.waitFor("the logged readings sent", progress::isFinishing);
        // One ping per logged entry: three entries give pingsBefore + 3.
        assertEquals(pingsBefore + 3, app.server.getPingCount());
        // All three readings came over a single connection.
        assertEquals(1, sensor.connections);
        // A finished job leaves no row in the reader box.
        assertEquals(0, readerRows().count());
    }

    /** The read jobs use the driver's sensor token; a sensor with another one refuses it. */
    @Test
    public void refusedReadStaysListedAndRunsAgainFromTheList() {
        sensor.token = "004821";
        STMainBottomNavActivity main = app.login("driver04", "read123");
        app.startRequestedSensorService();
        pingWithReading();
        SensorFeed.awaitStarted(app, main, STDataReaderProgressActivity.class);
        int pingsBefore = app.server.getPingCount();
        sensor.advertise(-60);
        // Waits on the handler instead of the screen, since a refused read sends nothing to wait
        // for.
        AppDriver.waitFor("the token refused", () -> !STPingResponseHandler.getInstance().isReadingSensorData());
        // The refused job keeps the status it had while running.
        assertEquals("processing", readerRows().getAll().get(0).getStatus());
        assertEquals(pingsBefore, app.server.getPingCount());

        // The title label opens the list of read jobs.
        main.findViewById(R.id.title_label).performClick();
        STDataReaderListActivity list = SensorFeed.awaitStarted(app, main, STDataReaderListActivity.class);
        ListView rows = list.findViewById(R.id.queue_listview);
        assertEquals(1, rows.getAdapter().getCount());
        // Builds the row's view straight from the adapter and collects its texts.
        List<String> row = AppDriver.texts(rows.getAdapter().getView(0, null, rows));
        assertTrue(row.toString(), row.containsAll(List.of("20190003", "processing")));

        // The token is set back to the server's before the rerun, so this read succeeds.
        sensor.token = "009017";
        // Clicking the row reruns its job; the sensor must advertise again before it connects.
        rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
        sensor.advertise(-60);
        AppDriver.waitFor("the logged readings sent", () -> app.server.getPingCount() == pingsBefore + 3);
    }

    /** The service's next ping carries a reading of the driver's sensor heard just before it. */
    private void pingWithReading() {
        // Stops 10 seconds short of the ping, so the advertisement falls inside the interval; with
        // a 60-second interval that is 50 seconds, then the last 10.
        ShadowLooper.idleMainLooper(STUtils.getUpdateInterval(AppDriver.context()) - 10, TimeUnit.SECONDS);
        sensor.advertise(-60);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
    }

    private static Box<STSensorDataReaderInfo> readerRows() {
        // Box of read jobs in the application's ObjectBox store.
        return STMainApplication.getInstance().getBoxStore().boxFor(STSensorDataReaderInfo.class);
    }
}
