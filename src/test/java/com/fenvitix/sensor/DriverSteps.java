package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvitix.sensor.service.STQueueJobIntentService;
import com.fenvitix.sensor.standin.StandInServer;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Steps shared by the chat, push, queue, duty and profile tests: the main tabs, the network going
 * away and coming back, and another client of the stand-in server (the office) reading what the
 * app sent.
 */
class DriverSteps {

    /** Selects a main tab as the user taps it and returns the fragment it shows. */
    static Fragment openTab(STMainBottomNavActivity main, int index) {
        BottomNavigation nav = main.findViewById(R.id.bottom_nav);
        // idle() runs the fragment transaction that the selection posts, so findFragmentById sees
        // the newly shown fragment and not the old one.
        nav.setSelectedIndex(index, false);
        AppDriver.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    /** The row of a RecyclerView that shows the given text, laid out on screen. */
    static View rowWithText(RecyclerView list, String text) {
        // Only laid-out children are searched, so a row scrolled off screen is not found; the
        // result is null when no child matches.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppDriver.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Android's part for the queue job the app scheduled (STQueueJobIntentService, job 13201):
     * it must be pending; it is taken off the schedule and its work is run.
     */
    static void runScheduledQueueJob() {
        JobScheduler scheduler = (JobScheduler) AppDriver.context().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // A missing job fails the test, which proves that the app scheduled the queue job rather
        // than assuming it.
        if (scheduler.getPendingJob(13201) == null) {
            throw new AssertionError("no queue job scheduled");
        }
        // The job is cancelled before its work runs, so a later call passes only if the app
        // schedules the job again.
        scheduler.cancel(13201);
        ServiceController<STQueueJobIntentService> job = Robolectric.buildService(STQueueJobIntentService.class).create();
        try {
            // onHandleWork is not public, so it is called by reflection, with an empty Intent, and
            // runs synchronously on the test thread.
            Method work = STQueueJobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            work.invoke(job.get(), new Intent());
        } catch (ReflectiveOperationException e) {
            // Reflection failures become AssertionError, so callers need not declare checked
            // exceptions.
            throw new AssertionError(e);
        }
        job.destroy();
        // The idle after destroy runs any main-thread work that the job posted, such as UI updates
        // on the queue screen.
        AppDriver.idle();
    }

    /** Connected (mobile data) or no network at all, as ConnectivityManager reports it. */
    static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) AppDriver.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected mobile network with subtype 0 that is available; offline means
        // no active network at all, which is null.
        NetworkInfo info = online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED)
                : null;
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    /** Logs in as another client of the server (the office side) and returns its token. */
    static String officeLogin(StandInServer server, String user, String password) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", user);
            body.put("password", password);
            // The login answer is JSON whose "token" field is the session token; a malformed
            // answer surfaces as an IOException.
            return new JSONObject(call(server, "POST", "/users/login", null, body.toString())).getString("token");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** One request to the server from outside the app; returns the body of the answer. */
    static String call(StandInServer server, String method, String path, String token, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getPort() + path).openConnection();
        connection.setRequestMethod(method);
        if (token != null) {
            // The token is sent as the raw Authorization value, with no scheme prefix, and is left
            // out when it is null.
            connection.setRequestProperty("Authorization", token);
        }
        if (json != null) {
            // The request is sent with a body only when json is given; calls with a null json send
            // none.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // For status 400 and above, the error stream is read, so an error body is returned instead
        // of thrown; getErrorStream can be null, and then the result is an empty string.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while (in != null && (read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        connection.disconnect();
        // The body is decoded as UTF-8 after disconnect, since the bytes are already buffered.
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
