/*
 * Tests the daily renewal of the session token and the sending of queued pings. setUp logs in and
 * waits until the first renewal has stored its date. The token tests then rewrite that date to
 * move the last renewal into the past, start the main screen again, and compare the token and the
 * date. The queue test queues a ping while no network is active, brings the network back, runs the
 * queue intent service, and checks that the server counted one ping.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;

import com.fenvitix.sensor.model.STPingsInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STQueueHandler;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Background work: the session token renewed once a day while the main screen is used,
 * and the queue service sending what was queued.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    /**
     * One hour in milliseconds, the unit that lastRenewal takes.
     */
    private static final long HOUR = 3600_000L;

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.login();
        // Without this wait, the renewal that login starts could store its date after a test has
        // rewritten it.
        AppDriver.waitFor("the first renewal", () -> !STSettingInfo.getTokenRefreshDate(AppDriver.context()).isEmpty());
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void tokenIsRenewedWhenADayHasPassed() {
        String token = STUserInfo.getToken(AppDriver.context());
        // 25 hours ago is more than a day, so starting the main screen should renew the token.
        lastRenewal(25 * HOUR);

        STMainBottomNavActivity main = app.start(STMainBottomNavActivity.class);
        AppDriver.waitFor("a new token", () -> !token.equals(STUserInfo.getToken(AppDriver.context())));
        // The stored date begins yyyy-MM-dd, so its first ten characters are compared with today's
        // date.
        assertEquals(today(), STSettingInfo.getTokenRefreshDate(AppDriver.context()).substring(0, 10));
        // the server takes the new token
        Fragment shipments = SessionSteps.tab(main, 1);
        AppDriver.waitFor("the shipment list", () -> AppDriver.texts(shipments.getView()).contains("SHP-1001"));
    }

    @Test
    public void tokenIsKeptWithinADay() {
        String token = STUserInfo.getToken(AppDriver.context());
        // 23 hours ago is less than a day, so no renewal is expected.
        String renewed = lastRenewal(23 * HOUR);

        app.start(STMainBottomNavActivity.class);
        // start() idles the looper once, which is when any renewal would begin.
        assertEquals(token, STUserInfo.getToken(AppDriver.context()));
        // The stored date is compared to the exact string written, so any rewrite, even one with
        // the same value, would show.
        assertEquals(renewed, STSettingInfo.getTokenRefreshDate(AppDriver.context()));
    }

    @Test
    public void queueServiceSendsWhatWasQueued() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be put back after queueing.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the app is offline while the ping is added.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // One STSensorInfo with default values, wrapped as a pings payload.
        STPingsInfo pings = new STPingsInfo(Collections.singletonList(new STSensorInfo()));
        STQueueHandler.getInstance().addToStQueue(AppDriver.context(), pings.toQueueInfo(AppDriver.context()));
        // Connectivity is back before the service runs, so the service can send.
        shadowOf(connectivity).setActiveNetworkInfo(online);

        SessionSteps.runQueueIntentService();
        // The queue is empty in the database once every queued item has been sent.
        AppDriver.waitFor("the queue sent", () -> !STDatabaseHandler.getInstance(AppDriver.context()).isStQueueAvailable());
        // Exactly one ping reached the server, so the item was sent once and not again.
        assertEquals(1, app.server.getPingCount());
    }

    /** Dates the last renewal the given time ago and returns it as stored. */
    private static String lastRenewal(long ago) {
        // Uses the device clock and default locale, in the same layout that the stored renewal
        // date is compared against.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(System.currentTimeMillis() - ago));
        STSettingInfo.setTokenRefreshDate(AppDriver.context(), date);
        return date;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }
}
