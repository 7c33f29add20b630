/*
 * Checks the app's offline queue from end to end on the test server. Rows reach st_queue in two
 * ways: from the sensor service while the network is off, or directly through queue, which stores
 * STQueueInfo rows the way the app does. To make the app send, each test turns the network on,
 * broadcasts CONNECTIVITY_ACTION and runs the scheduled queue job, in that order. The assertions
 * then read the queue screen, the server's ping count, the ObjectBox store or the session-expired
 * dialog.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.ping.STSensorDataReaderInfo;
import com.fenvitix.sensor.network.STApi;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STQueueHandler;

import io.objectbox.Box;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The event queue: what the app could not send while offline waits in st_queue, is listed on the
 * queue screen and goes out when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueTest {

    /** driver01's sensor, whose pings the app sends. */
    private static final String SENSOR = "20190001";

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void offlinePingIsListedAndSentWhenTheNetworkReturns() {
        STMainBottomNavActivity main = app.login();
        // Running the job right after login works off anything the login scheduled, so later
        // counts start from an empty queue.
        DriverSteps.runScheduledQueueJob();
        app.startRequestedSensorService();

        DriverSteps.setOnline(false);
        // Advances the main looper by 180 seconds of simulated time. The sensor service's timer
        // fires during that time while the phone is offline, so its ping lands in the queue rather
        // than on the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        View queueButton = main.findViewById(R.id.queue_button);
        assertEquals(View.VISIBLE, queueButton.getVisibility());
        queueButton.performClick();
        STEventQueueActivity queue = (STEventQueueActivity) app.follow(main);
        View screen = queue.getWindow().getDecorView();
        // The title carries the row count in brackets, so "(1)" shows that exactly one ping was
        // queued in those 180 seconds.
        assertTrue(AppDriver.texts(screen).contains(label("queued_event_title") + " (1)"));
        assertTrue(AppDriver.texts(screen).contains("PINGs"));
        assertEquals(0, app.server.getPingCount());

        DriverSteps.setOnline(true);
        // Setting the flag alone does nothing. The app reacts to the connectivity broadcast, and
        // the queue job still has to run before anything goes out.
        AppDriver.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        DriverSteps.runScheduledQueueJob();
        // The empty-queue label turns visible once every row has been sent, and only then is the
        // server's count read.
        AppDriver.waitFor("the queue sent", () -> queue.findViewById(R.id.no_queue_label).getVisibility() == View.VISIBLE);
        assertEquals(1, app.server.getPingCount());
    }

    @Test
    public void queuedPingAnsweredWithAGapStartsReadingTheSensorsLoggedData() throws Exception {
        app.login();
        DriverSteps.runScheduledQueueJob();
        app.startRequestedSensorService();
        // The server's latest reading of the sensor is an hour old.
        Date hourAgo = new Date(System.currentTimeMillis() - 3600_000L);
        // The office session posts the hour-old reading directly, so the server holds a last
        // reading that lies an hour before the queued one.
        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        DriverSteps.call(app.server, "POST", "/users/pings", office, "{\"pings\":[{\"tagAddress\":\"" + SENSOR
                + "\",\"tempAmbient\":\"4.0\",\"eventDate\":\"" + utc(hourAgo) + "\"}]}");

        DriverSteps.setOnline(false);
        queue("PINGs", "/users/pings", "{\"pings\":[{\"tagAddress\":\"" + SENSOR + "\",\"tempAmbient\":\"4.5\",\"eventDate\":\""
                + utc(new Date()) + "\"}]}");
        DriverSteps.setOnline(true);
        AppDriver.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        DriverSteps.runScheduledQueueJob();

        Box<STSensorDataReaderInfo> readings = STMainApplication.getInstance().getBoxStore().boxFor(STSensorDataReaderInfo.class);
        // The server's answer to the queued ping reports the gap, and the app then stores a
        // reading job in ObjectBox. The test waits for that job and checks that it targets this
        // sensor, is processing and starts at the older reading's time.
        AppDriver.waitFor("a logged-data reading", () -> readings.count() > 0);
        STSensorDataReaderInfo reading = readings.getAll().get(0);
        assertEquals(SENSOR, reading.getSn());
        assertEquals("processing", reading.getStatus());
        // The expected start is the hour-old time formatted in the default zone, while it was
        // posted in UTC, so this check also covers the zone conversion.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(hourAgo), reading.getStartDate());
    }

    @Test
    public void rowsAnsweredAsBadDataAreDroppedAndTheRestIsSent() {
        STMainBottomNavActivity main = app.login();
        DriverSteps.runScheduledQueueJob();
        DriverSteps.setOnline(false);
        // Three rows: the first two get error answers that the app treats as bad data and drops,
        // and the third is valid. One ping at the server plus an empty queue show that the bad
        // rows did not block the good one.
        queue("PINGs", "/users/pings", "{\"pings\": [");                          // HTTP 400
        queue("DRIVER_OTHER", "/eventlogs/driver", "{\"shipmentId\":\"none\"}");    // status 406
        queue("PINGs", "/users/pings", "{\"pings\":[{\"tagAddress\":\"" + SENSOR + "\"}]}");

        DriverSteps.setOnline(true);
        main.findViewById(R.id.queue_button).performClick();
        STEventQueueActivity queue = (STEventQueueActivity) app.follow(main);
        // Read before the job runs, while all three rows are still queued.
        assertTrue(AppDriver.texts(queue.getWindow().getDecorView()).contains(label("queued_event_title") + " (3)"));
        DriverSteps.runScheduledQueueJob();
        AppDriver.waitFor("the queue worked off", () -> queue.findViewById(R.id.no_queue_label).getVisibility() == View.VISIBLE);
        assertEquals(1, app.server.getPingCount());
    }

    @Test
    public void rowRefusedForAnEndedSessionStaysAndTheSessionExpires() throws Exception {
        app.login();
        DriverSteps.runScheduledQueueJob();
        STDatabaseHandler db = STDatabaseHandler.getInstance(AppDriver.context());

        // The password was changed elsewhere: the server ends this session (403).
        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        DriverSteps.call(app.server, "POST", "/users/password", office,
                "{\"oldPassword\":\"drive123\",\"password\":\"drive456\",\"_id\":\"5c1a00000000000000000001\"}");
        // The row is queued after the password change, so its request carries the session the
        // server has ended.
        queue("PINGs", "/users/pings", "{\"pings\":[{\"tagAddress\":\"" + SENSOR + "\"}]}");
        DriverSteps.runScheduledQueueJob();
        AppDriver.waitFor("the session-expired dialog", () -> ShadowDialog.getLatestDialog() != null
                && AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(label("session_expired")));
        // The refused row stays unprocessed and nothing reaches the server.
        assertEquals(1, db.getStQueueList("unprocessed").size());
        assertEquals(0, app.server.getPingCount());
    }

    /** A request the app keeps in st_queue, to the server's address for the path. */
    private static void queue(String tag, String path, String body) {
        // Local time without a zone, used for both time fields of the row.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).format(new Date());
        // The URL is built from the app's own base address, so the queue job sends the row to the
        // test server like any row the app made. The tag fills both the fourth and the fifth
        // constructor argument.
        STQueueHandler.getInstance().addToStQueue(AppDriver.context(), new STQueueInfo(-1,
                STApi.getSensorAppApiBaseUrl(AppDriver.context()) + path, body, tag, tag, "unprocessed", now, now));
        // Lets any work posted by the store run before the test goes on.
        AppDriver.idle();
    }

    private static String label(String key) {
        return STLanguageHandler.getInstance(AppDriver.context()).getStringValue(key);
    }

    private static String utc(Date date) {
        // Milliseconds, UTC and a literal Z suffix: the eventDate form used in the bodies these
        // tests post.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
