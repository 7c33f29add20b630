/*
 * Robolectric tests of the app's debug-log screens, run against the server that AppDriver starts
 * and logs into. setUp mounts external storage and grants write permission before login, so the
 * app can write its logcat file from the start. Each test reaches the settings tab through
 * settings() and waits on labelsStored after a label reload, which is the request that puts one
 * row in the log. The first test turns logging on through the about logo, then walks from the log
 * list to one request's detail and on to the logcat screen. The second sets the flags directly and
 * checks that the stop and clean rows swap and that cleaning empties the log.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.fenvitix.sensor.debug.LogCatDetailActivity;
import com.fenvitix.sensor.debug.LogDetailActivity;
import com.fenvitix.sensor.debug.LogListActivity;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The debug log: five taps on the about logo switch request logging on, the requests
 * STNetworkHandler then makes are listed from settings and shown one by one, with the logcat file;
 * the settings rows follow the debug flag and clear the log.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    private AppDriver app;
    private STMainBottomNavActivity main;

    @Before
    public void setUp() throws Exception {
        // a phone with its storage mounted, the app allowed to write to it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The permission is granted on the application's shadow, so checks made through the
        // application context see it as allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app = new AppDriver();
        // The main activity is kept because settings() switches its tabs and app.follow(main)
        // reads the screens it starts.
        main = app.login();
    }

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so each test's setUp starts with a new
        // AppDriver.
        app.stop();
    }

    @Test
    public void requestsLoggedAfterTheAboutLogoTapsAreListedFromSettings() throws IOException {
        Fragment settings = settings();
        // This is the starting state: with nothing logged, the row that opens the log list is
        // hidden.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.app_debugging_layout).getVisibility());
        settings.getView().findViewById(R.id.about_layout).performClick();
        // app.follow(main) returns the activity that the about row's click asked main to start.
        STAboutActivity about = (STAboutActivity) app.follow(main);
        View logo = about.findViewById(R.id.logo_imageview);
        // Each tap is a lone ACTION_DOWN with zero times and coordinates, and no UP follows it;
        // the test relies on the logo counting downs, five of them here.
        for (int tap = 0; tap < 5; tap++) {
            logo.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        }
        // The toast is the only sign that the fifth tap turned logging on.
        assertEquals("Logging enabled", SessionSteps.toast());
        about.onBackPressed();

        // This view is captured before the click, because labelsStored must watch the progress
        // overlay of the tab that is doing the reload.
        View reloading = settings().getView();
        reloading.findViewById(R.id.reload_label_button).performClick();
        AppDriver.waitFor("the labels request logged and the labels stored", () -> labelsStored(reloading));
        // The tab is fetched again so its rows reflect the logged request; on this route the clean
        // row shows, unlike the second test, where the debug flag shows the stop row instead.
        settings = settings();
        assertEquals(View.VISIBLE, settings.getView().findViewById(R.id.clean_debug_layout).getVisibility());
        settings.getView().findViewById(R.id.app_debugging_layout).performClick();
        LogListActivity logs = (LogListActivity) app.follow(main);
        // The log list names each request, and the labels reload appears as getLabelList.
        SessionSteps.tapRow(SessionSteps.list(logs, R.id.log_list_view), "getLabelList");

        LogDetailActivity log = (LogDetailActivity) app.follow(logs);
        assertEquals("GET", LanguageTest.text(log, R.id.request_method_label));
        // The expected URL is built from the port the server reports, so the assertion holds
        // whatever port it was given.
        assertEquals("http://127.0.0.1:" + app.server.getPort() + "/labels/en",
                LanguageTest.text(log, R.id.request_url_label));
        // The response is shown as the status code followed by the body, for example "200 {...",
        // so only the start is compared.
        assertTrue(LanguageTest.text(log, R.id.response_data_value).startsWith("200 {"));

        // what the logcat process the logo taps started writes
        File logcat = new File(STSettingInfo.getLastLogCatFile(AppDriver.context()));
        // Files.write replaces any earlier content, so the logcat screen must show exactly this
        // one line.
        Files.write(logcat.toPath(), "I/STNetworkHandler: labels\n".getBytes(StandardCharsets.UTF_8));
        logs.findViewById(R.id.logcat_button).performClick();
        LogCatDetailActivity logcatScreen = (LogCatDetailActivity) app.follow(logs);
        // The trailing newline is part of the expected text, so the screen has to show the file's
        // content unchanged.
        assertEquals("I/STNetworkHandler: labels\n", LanguageTest.text(logcatScreen, R.id.logcat_label));
    }

    @Test
    public void debugRowsFollowTheDebugFlagAndClearTheLog() {
        // debug logging on, as the settings tab's own switch leaves it, and a request logged
        STShareDataUtils.setSharedBooleanData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "debug_enabled", true);
        STSettingInfo.setLoggingEnabled(AppDriver.context(), true);
        Fragment settings = settings();
        View reloading = settings.getView();
        reloading.findViewById(R.id.reload_label_button).performClick();
        AppDriver.waitFor("a request logged and the labels stored", () -> labelsStored(reloading));

        settings = settings();
        View tab = settings.getView();
        // With the debug flag on, the stop row shows and the clean row is hidden, the reverse of
        // what the logo route leaves.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.app_debugging_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.stop_debug_layout).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.clean_debug_layout).getVisibility());

        // Stopping swaps the two rows on the same view, without any need to reopen the tab.
        tab.findViewById(R.id.stop_debug_layout).performClick();
        assertEquals("Logging disabled", SessionSteps.toast());
        assertEquals(View.GONE, tab.findViewById(R.id.stop_debug_layout).getVisibility());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.clean_debug_layout).getVisibility());

        // Cleaning empties the log database, and with no log left, the row that opens the log list
        // hides.
        tab.findViewById(R.id.clean_debug_layout).performClick();
        assertEquals("Logged data cleared", SessionSteps.toast());
        assertFalse(STDatabaseHandler.getInstance(AppDriver.context()).isLogAvailable());
        assertEquals(View.GONE, tab.findViewById(R.id.app_debugging_layout).getVisibility());
        // The tab is checked again after it is reopened, so the hidden row is what the tab builds
        // from the empty log and not only a change to the old view.
        assertEquals(View.GONE, settings().getView().findViewById(R.id.app_debugging_layout).getVisibility());
    }

    /** The reload's request is in the log and its labels are stored: the tab hides its progress only then. */
    private static boolean labelsStored(View settingsTab) {
        // Both must hold, so waitFor returns only once the request is in the log and the tab has
        // also left its loading state.
        return STDatabaseHandler.getInstance(AppDriver.context()).isLogAvailable()
                && settingsTab.findViewById(R.id.progress_layout).getVisibility() == View.GONE;
    }

    private Fragment settings() {
        // Tab 0 is selected first, so selecting tab 4 is always a change of selection and the
        // returned fragment reflects the current flags.
        SessionSteps.tab(main, 0);
        return SessionSteps.tab(main, 4);
    }
}
