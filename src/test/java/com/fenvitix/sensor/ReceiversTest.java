/*
 * Fires the system broadcasts that the manifest's receivers handle and checks their effects. These
 * are a queue job scheduled with JobScheduler when a usable network returns, the sensor service
 * stopped, restarted or started, and notifications posted with or without sound. setUp leaves a
 * logged-in driver with a running sensor service, no pending jobs and no recorded service starts,
 * so each test sees only what its own broadcasts cause. The helpers change the shadowed system
 * state before sending the broadcast, since the receivers read that state on arrival. They idle
 * the main looper afterwards so the receiver has run.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Switch;

import com.fenvitix.sensor.model.STPingsInfo;
import com.fenvitix.sensor.model.STSensorInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The receivers the manifest declares, sent the system's broadcasts: the network coming
 * back sends the queue, Bluetooth and GPS changes restart or stop the sensor service and notify.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /** The driver's paired CC2650 SensorTag. */
    private static final String SENSOR_TAG = "B0:B4:48:C9:0A:01";

    private AppDriver app;
    private STMainBottomNavActivity main;
    private STSensorService sensorService;
    /**
     * Counts every MediaPlayer the app creates, which is how the tests tell whether a notification
     * played its tone.
     */
    private final AtomicInteger playersMade = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        SessionSteps.soundsExist();
        // Set before the app is built, so players created at any later point are counted.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> playersMade.incrementAndGet());
        app = new AppDriver();
        // a driver who has logged in: labels and session stored
        main = app.login();
        // Android has run the queue jobs asked for so far (the queue was empty)
        ((JobScheduler) AppDriver.context().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        // and the services the main screen started, the driver's sensor service among them
        sensorService = app.startRequestedSensorService();
        // Drains the shadow's list of started services, so nextStartedService in a test returns
        // only starts that its own broadcasts caused.
        while (nextStartedService() != null) {
            continue;
        }
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void networkComingBackSendsTheQueue() throws Exception {
        // With no active network, the queued ping cannot go out and no queue job is scheduled.
        network(null);
        queuePing();
        assertTrue(pendingQueueJobs().isEmpty());

        // A returning mobile connection schedules one queue job. Running that job sends the ping,
        // which empties st_queue.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(1, pendingQueueJobs().size());
        SessionSteps.runQueueJob();
        AppDriver.waitFor("the queue sent", () -> !STDatabaseHandler.getInstance(AppDriver.context()).isStQueueAvailable());
        assertEquals(1, app.server.getPingCount());
    }

    @Test
    public void wifiOnlyKeepsTheQueueForWifi() {
        ((Switch) SessionSteps.tab(main, 4).getView().findViewById(R.id.wifi_mode_switch)).setChecked(true);
        network(null);
        queuePing();

        network(ConnectivityManager.TYPE_MOBILE);
        assertTrue(pendingQueueJobs().isEmpty());
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, pendingQueueJobs().size());
    }

    @Test
    public void bluetoothOffStopsTheSensorServiceAndNotifiesAndOnStartsItAgain() {
        // Bluetooth off makes the service stop itself, which clears getInstance. It also posts
        // notification 2 and plays the tone once.
        adapterState(BluetoothAdapter.STATE_OFF);
        assertNull(STSensorService.getInstance());
        assertTrue(shadowOf(sensorService).isStoppedBySelf());
        assertEquals("Bluetooth is off", title(2));
        assertEquals(1, playersMade.get());

        adapterState(BluetoothAdapter.STATE_ON);
        // Bluetooth on asks Android to start the sensor service again.
        assertEquals(STSensorService.class.getName(), nextStartedService());
    }

    @Test
    public void bluetoothOnRestartsARunningSensorService() {
        // Even while the service runs, Bluetooth on clears the instance and requests a fresh
        // start.
        adapterState(BluetoothAdapter.STATE_ON);
        assertNull(STSensorService.getInstance());
        assertEquals(STSensorService.class.getName(), nextStartedService());
    }

    @Test
    public void sensorDisconnectStartsTheStoppedServiceAndNotifies() {
        // With the service stopped and the tag's address stored, a link drop from another device
        // is ignored: no notification and no start.
        sensorService.stopSensorService();
        STSettingInfo.setSensorTagMacAddress(AppDriver.context(), SENSOR_TAG);
        disconnect("00:1A:7D:DA:71:13");
        assertNull(notification(2));
        assertNull(nextStartedService());

        // A drop from the stored tag starts the service and posts notification 2, whose tap opens
        // the main screen with the "sensor_disconnected" extra.
        disconnect(SENSOR_TAG);
        assertEquals(STSensorService.class.getName(), nextStartedService());
        assertEquals("Sensor disconnected", title(2));
        Intent opens = shadowOf(notification(2).contentIntent).getSavedIntent();
        assertEquals(STMainBottomNavActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("disconnected", opens.getStringExtra("sensor_disconnected"));
    }

    @Test
    public void gpsTurnedOffNotifiesSilentlyWhenSilentIsSet() {
        // With the tone set to silent, the notification is still posted but no player is created.
        STSettingInfo.setNotificationToneSilent(AppDriver.context(), true);
        gps(false);

        assertEquals("Location is off", title(1));
        assertEquals(0, playersMade.get());
    }

    @Test
    public void gpsNotificationSwitchedOffAndOffDutyPostNothing() {
        // Writes "OFF" under the GPS-notification key in the app's shared preferences, so a GPS
        // change posts nothing.
        STShareDataUtils.setSharedStringData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "gps_notification_enabled", "OFF");
        gps(false);
        assertNull(notification(1));

        View profile = SessionSteps.tab(main, 2).getView();
        // Going off duty sends the status to the server. The test waits until the server records
        // it and the profile shows it uploaded; after that, Bluetooth off and a sensor drop post
        // nothing and start no service.
        profile.findViewById(R.id.off_dutty_button).performClick();
        assertTrue(STSettingInfo.isOffDutyEnabled(AppDriver.context()));
        AppDriver.waitFor("the off-duty status sent",
                () -> app.server.getDutyChange(AppDriver.DRIVER) != null && DutyTest.uploaded(profile));
        adapterState(BluetoothAdapter.STATE_OFF);
        STSettingInfo.setSensorTagMacAddress(AppDriver.context(), SENSOR_TAG);
        disconnect(SENSOR_TAG);
        assertNull(notification(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /** A reading the sensor service queued while there was no network. */
    private static void queuePing() {
        // Builds a ping holding one empty sensor record and stores it as the sensor service's
        // queue row. The assertion proves the row is there, so a later empty queue can only come
        // from sending.
        STPingsInfo pings = new STPingsInfo(Collections.singletonList(new STSensorInfo()));
        STQueueHandler.getInstance().addToStQueue(AppDriver.context(), pings.toQueueInfo(AppDriver.context()));
        assertTrue(STDatabaseHandler.getInstance(AppDriver.context()).isStQueueAvailable());
    }

    /** The phone's connection changes to the given type (null: none) and Android says so. */
    private static void network(Integer type) {
        ConnectivityManager connectivity = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection. Otherwise the network is a connected one of
        // the given type.
        shadowOf(connectivity).setActiveNetworkInfo(type == null ? null
                : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        AppDriver.context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle();
    }

    private static List<JobInfo> pendingQueueJobs() {
        JobScheduler scheduler = (JobScheduler) AppDriver.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        List<JobInfo> jobs = new ArrayList<>();
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Keeps only jobs for the queue service, so jobs scheduled for other services do not
            // change the counts.
            if (job.getService().getClassName().equals(STQueueJobIntentService.class.getName())) {
                jobs.add(job);
            }
        }
        return jobs;
    }

    private static void adapterState(int state) {
        AppDriver.context().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
        AppDriver.idle();
    }

    /** Android says the device with this address has dropped its Bluetooth link. */
    private static void disconnect(String address) {
        // The device is built from the address alone; the receiver compares it against the stored
        // tag address.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        AppDriver.context().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        AppDriver.idle();
    }

    private static void gps(boolean enabled) {
        LocationManager locations = (LocationManager) AppDriver.context().getSystemService(Context.LOCATION_SERVICE);
        // Both providers change together, so the receiver sees location fully off or fully on.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        AppDriver.context().sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        AppDriver.idle();
    }

    private static String nextStartedService() {
        // Each call consumes one recorded start and returns null once none are left.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return started == null ? null : started.getComponent().getClassName();
    }

    private static Notification notification(int id) {
        NotificationManager manager = (NotificationManager) AppDriver.context().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private static String title(int id) {
        Notification notification = notification(id);
        // A missing notification fails with a message naming its id rather than with a
        // NullPointerException below.
        assertFalse("no notification " + id, notification == null);
        return notification.extras.getString(Notification.EXTRA_TITLE);
    }
}
