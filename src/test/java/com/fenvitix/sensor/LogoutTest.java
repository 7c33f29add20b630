/*
 * Checks the ways a session ends. These are a logout from the profile tab, the session-expired
 * dialog shown when the server refuses an unknown or outlived token, and the queued-data case of
 * the missing-push prompt. All go through app.login and SessionSteps, and assertLoggedOut holds
 * the common outcome. serverWithTokensOf copies the server's data file with a changed token
 * lifetime and starts a second server on it, which tearDown stops. The last test sets the login
 * flag through the profile's five-tap shortcut.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.fenvitix.sensor.model.STQueueInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.STUserInfo;
import com.fenvitix.sensor.standin.StandInServer;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Log out: from the profile tab, from the session-expired dialog that a refused token
 * brings up, and from the missing-push prompt; and the login flag "is_login" that logout clears
 * and the profile's five-tap shortcut sets.
 */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    private AppDriver app;
    /**
     * Set only by the expired-session test and null otherwise, hence the check in tearDown.
     */
    private StandInServer expiringServer;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
        if (expiringServer != null) {
            expiringServer.stop();
        }
    }

    @Test
    public void logoutFromTheProfileTab() {
        STMainBottomNavActivity main = app.login();
        app.startRequestedSensorService();
        // Tab index 2 is the profile tab that holds the logout button.
        SessionSteps.tab(main, 2).getView().findViewById(R.id.logout_button).performClick();
        SessionSteps.tapPositive("Do you want to log out?");

        assertLoggedOut(main);
        // the driver no longer needs the sensor service: Bluetooth turned on starts nothing
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            continue;
        }
        // Sends the Bluetooth state-on broadcast, which must now start no service.
        AppDriver.context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppDriver.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void unknownTokenBringsTheSessionExpiredDialog() {
        STMainBottomNavActivity main = app.login();
        // A token the server never issued, so the next authorised request is refused.
        STUserInfo.setToken(AppDriver.context(), "not-a-session");
        // Opening the shipment tab sends the request that brings up the dialog.
        SessionSteps.tab(main, 1);
        SessionSteps.tapPositive("Please log out and log in again.");

        assertLoggedOut(main);
    }

    @Test
    public void expiredSessionBringsTheSessionExpiredDialog() throws IOException {
        // Zero-hour sessions are expired as soon as they are made, so login succeeds but the next
        // request is refused.
        expiringServer = serverWithTokensOf(0);
        // Points the app at the second server before login, so the token comes from it.
        STSettingInfo.setApiBaseUrl(AppDriver.context(), "http://127.0.0.1:" + expiringServer.getPort());
        STMainBottomNavActivity main = app.login();
        SessionSteps.tab(main, 1);
        SessionSteps.tapPositive("Please log out and log in again.");

        assertLoggedOut(main);
    }

    @Test
    public void missingPushPromptRefusesLogoutWhileDataIsQueued() {
        STMainBottomNavActivity main = app.login();
        // An unprocessed PINGs row in the local queue is what makes the prompt refuse logout.
        STDatabaseHandler.getInstance(AppDriver.context()).createStQueue(new STQueueInfo(-1,
                "http://127.0.0.1:" + app.server.getPort() + "/users/pings", "{\"pings\":[]}", "PINGs", "PINGs",
                "unprocessed", "2030-01-01T00:00:00", "2030-01-01T00:00:00"));
        SessionSteps.tapPositive("Push notifications are not registered");
        assertEquals("Finish setting up the sensor before leaving", SessionSteps.toast());
        assertTrue(STUserInfo.isLogin(AppDriver.context()));
        // The main screen stays open with the session kept.
        assertFalse(main.isFinishing());
    }

    @Test
    public void fiveTapsOnTheProfileNameOpenTheAppLoggedIn() {
        // Only language_stored is set, so the profile opens with no session and the taps alone set
        // the flag.
        STShareDataUtils.setSharedBooleanData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "language_stored", true);
        STUserProfileActivity profile = app.start(STUserProfileActivity.class);
        View name = profile.findViewById(R.id.name_label);
        for (int tap = 0; tap < 5; tap++) {
            // Five lone ACTION_DOWN events stand for the five taps.
            name.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }

        assertTrue(STUserInfo.isLogin(AppDriver.context()));
        STLoginActivity login = (STLoginActivity) app.follow(profile);
        // The login form finishes at once and starts the main tabs because the flag is now set.
        assertTrue(login.isFinishing());
        assertEquals(STMainBottomNavActivity.class.getName(),
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** The main screen closed into a login form that stays, with the session flag and sensor cleared. */
    private void assertLoggedOut(STMainBottomNavActivity main) {
        assertTrue(main.isFinishing());
        STLoginActivity form = (STLoginActivity) app.follow(main);
        assertFalse(form.isFinishing());
        assertFalse(STUserInfo.isLogin(AppDriver.context()));
        // The sensor's MAC address is cleared to an empty string.
        assertEquals("", STSettingInfo.getSensorTagMacAddress(AppDriver.context()));
    }

    /** A stand-in server whose sessions last the given hours (0: expired once made). */
    static StandInServer serverWithTokensOf(int hours) throws IOException {
        JsonObject data;
        // Reads the server's data file as UTF-8 JSON; try-with-resources closes the reader even if
        // parsing throws.
        try (Reader reader = new InputStreamReader(new FileInputStream(StandInServer.DATA_FILE), StandardCharsets.UTF_8)) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        // Adds or overwrites tokenHours in the in-memory copy; the original file is not written.
        data.addProperty("tokenHours", hours);
        File file = File.createTempFile("server-data", ".json");
        // Temporary copy, deleted when the JVM exits.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        StandInServer server = new StandInServer(file);
        // Port 0 lets the system pick a free port, which callers read back through getPort.
        server.start(0);
        return server;
    }
}
