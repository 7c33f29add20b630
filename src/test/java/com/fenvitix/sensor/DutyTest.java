/*
 * Robolectric tests for going on and off duty from the profile tab, and for the sensor service's
 * timed pings. setUp reports Bluetooth LE as present before any test logs in. The tests run
 * STSensorService themselves through AppDriver and judge each duty change by the server's count of
 * sensor uploads, together with the profile's progress overlay going away. The offline test stops
 * the server and the network, lets the change be queued, then restarts the server on the same port
 * and runs the queue job by hand. The private helpers stand in for the finger: they find list
 * rows, drag the shipment slider and press dialog buttons by their text.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.ncorti.slidetoact.SlideToActView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Going on and off duty, and the sensor service's pings while on duty.
 */
@RunWith(RobolectricTestRunner.class)
public class DutyTest {

    /**
     * These are BottomNavigation indexes as passed to DriverSteps.openTab.
     */
    private static final int SHIPMENT_TAB = 1;
    private static final int PROFILE_TAB = 2;

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The feature is set on the package manager's shadow, so hasSystemFeature checks for
        // Bluetooth LE return true.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void profileOffAndOnDutyUploadTheStatusAndStopAndStartTheSensorService() {
        STMainBottomNavActivity main = app.login();
        // The service that login asked for is started here, so the off-duty click has a running
        // STSensorService to stop.
        app.startRequestedSensorService();
        View profile = DriverSteps.openTab(main, PROFILE_TAB).getView();

        profile.findViewById(R.id.off_dutty_button).performClick();
        // Count 1 is the off-duty upload, and uploaded(profile) also waits until the app has
        // handled the answer.
        AppDriver.waitFor("the off-duty upload", () -> app.server.getSensorUploadCount() == 1 && uploaded(profile));
        assertTrue(STSettingInfo.isOffDutyEnabled(AppDriver.context()));
        assertNull(STSensorService.getInstance());
        // The shadow application records stopped services, and the next one must be the sensor
        // service, matched by class name.
        assertEquals(STSensorService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());

        profile.findViewById(R.id.on_dutty_button).performClick();
        AppDriver.waitFor("the on-duty upload", () -> app.server.getSensorUploadCount() == 2 && uploaded(profile));
        assertFalse(STSettingInfo.isOffDutyEnabled(AppDriver.context()));
        // Going on duty asks for the service again; it is started here, and getInstance then
        // returns the new instance.
        app.startRequestedSensorService();
        assertTrue(STSensorService.getInstance() != null);
    }

    @Test
    public void offDutyWithoutNetworkIsQueuedAndReachesTheServerWhenTheNetworkReturns() throws Exception {
        STMainBottomNavActivity main = app.login();
        app.startRequestedSensorService();
        AlertSteps.reportLocation(37.3352, -121.8811);
        View profile = DriverSteps.openTab(main, PROFILE_TAB).getView();
        // The port is saved so the server can restart on it, which keeps the app's stored base URL
        // valid.
        int port = app.server.getPort();
        app.server.stop();
        DriverSteps.setOnline(false);

        profile.findViewById(R.id.off_dutty_button).performClick();
        AppDriver.waitFor("the off-duty upload failed", () -> ShadowToast.showedToast(label("sensor_data_uploaded_failed_toast")));
        STDatabaseHandler queue = STDatabaseHandler.getInstance(AppDriver.context());
        // The failed upload leaves a row in the queue database.
        assertTrue(queue.isQueueAvailable());
        // a queue run that fails again ends, and leaves the row for the next run
        DriverSteps.runScheduledQueueJob();
        AppDriver.waitForAnswers();
        assertTrue(queue.isQueueAvailable());

        // The order matters: the server is up, the network reports connected, and then the
        // broadcast lets the app react, so that runScheduledQueueJob finds a pending job.
        app.server.start(port);
        DriverSteps.setOnline(true);
        AppDriver.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
        DriverSteps.runScheduledQueueJob();
        AppDriver.waitFor("the duty change sent", () -> app.server.getDutyChange(AppDriver.DRIVER) != null);
        // The server stores the last duty change per driver, and its status must be "off".
        assertEquals("off", app.server.getDutyChange(AppDriver.DRIVER).get("status").getAsString());
        // The row leaves the queue only after it has been sent, so this wait follows the server
        // check.
        AppDriver.waitFor("the queue emptied", () -> !queue.isQueueAvailable());
    }

    @Test
    public void slidingAShipmentWhileOffDutyAsksToGoOnDutyFirst() {
        STMainBottomNavActivity main = app.login();
        View profile = DriverSteps.openTab(main, PROFILE_TAB).getView();
        profile.findViewById(R.id.off_dutty_button).performClick();
        AppDriver.waitFor("the off-duty upload", () -> app.server.getSensorUploadCount() == 1 && uploaded(profile));

        Fragment shipments = DriverSteps.openTab(main, SHIPMENT_TAB);
        ListView list = shipments.getView().findViewById(R.id.shipment_listview);
        // Shipment rows load asynchronously, so the test waits for the row before it slides.
        AppDriver.waitFor("SHP-1001", () -> rowWithText(list, "SHP-1001") != null);
        // The row's pickup_button is the slider; slide() asserts that it is a SlideToActView.
        slide(rowWithText(list, "SHP-1001").findViewById(R.id.pickup_button));
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(prompt.getWindow().getDecorView()).contains(label("be_on_duty")));

        // clickText needs an exact match, and the dialog's button shows the label in upper case.
        clickText(prompt.getWindow().getDecorView(), label("go_on_duty").toUpperCase());
        AppDriver.waitFor("the pickup screen", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(STShipmentOperationActivity.class.getName());
        });
        // Two uploads: the earlier off-duty one and the on-duty one that the prompt's button made.
        assertEquals(2, app.server.getSensorUploadCount());
        assertFalse(STSettingInfo.isOffDutyEnabled(AppDriver.context()));
    }

    @Test
    public void onDutyTheSensorServiceUploadsAPingEachInterval() {
        STMainBottomNavActivity main = app.login();
        app.startRequestedSensorService();
        TextView lastPing = main.findViewById(R.id.last_ping_val_label);
        assertEquals("N/A", lastPing.getText().toString());

        // idleFor moves the main looper's clock forward 180 s and runs the delayed work due in
        // that span, which includes the service's timed ping.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        // The label leaves "N/A" once the first ping has been answered.
        AppDriver.waitFor("the ping", () -> app.server.getSensorUploadCount() == 1 && !lastPing.getText().toString().equals("N/A"));
    }

    /** The profile's progress overlay is gone once the app has the server's answer. */
    static boolean uploaded(View profile) {
        return profile.findViewById(R.id.progress_layout).getVisibility() == View.GONE;
    }

    private static View rowWithText(ListView list, String text) {
        // Only laid-out rows are searched; null means no visible row shows the text.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Drags the slider's knob from its start to the far end, as a finger does. */
    private static void slide(View slider) {
        assertTrue(slider instanceof SlideToActView);
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // The drag starts half the height in from the left edge, at the knob's centre if the knob
        // is square.
        float start = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, start, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, slider.getWidth(), y, 0));
        // The UP lands beyond the width, so the knob passes the far end; the events are 100 ms
        // apart.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, slider.getWidth() + start, y, 0));
        AppDriver.idle();
    }

    private static void clickText(View root, String text) {
        // The search is depth-first and does not stop at the first match, so every view showing
        // the text is clicked; with no match, nothing happens and nothing fails here.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
            AppDriver.idle();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                clickText(group.getChildAt(i), text);
            }
        }
    }

    private static String label(String key) {
        // The label comes from the language handler's current strings, the same source the app's
        // screens use.
        return STLanguageHandler.getInstance(AppDriver.context()).getStringValue(key);
    }
}
