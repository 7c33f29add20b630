/*
 * Static helpers the session, settings and background tests share around AppDriver. Row taps and
 * dialog lookups go by the texts the views show. A result screen is started from the caller's
 * recorded request, and its result is fed back into the caller. Queue services are created by
 * Robolectric and their work method is called directly, and the server address setting is switched
 * between the test server's port and a dead one. Most steps end with AppDriver.idle, so posted
 * work has run before the test checks anything.
 */
package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.service.STQueueIntentService;
import com.fenvitix.sensor.service.STQueueJobIntentService;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Steps the session, settings and background tests share: tapping list rows and dialog buttons,
 * handing a finished screen's result back to the screen that asked for it, and switching tabs.
 */
final class SessionSteps {

    private SessionSteps() {
    }

    /** Taps the row of a list whose view shows the given text. */
    static void tapRow(AdapterView<?> list, String text) {
        // Each row is built afresh with no view to reuse, so rows that are not on screen are found
        // too. The first row showing the text is tapped.
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (AppDriver.texts(row).contains(text)) {
                // performItemClick calls the list's item listener with the position and id, as a
                // real tap does.
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                AppDriver.idle();
                return;
            }
        }
        // The message lists every row's texts, so a failure shows what was there.
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    static List<String> rows(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            // The texts of all rows in one flat list, row by row.
            out.addAll(AppDriver.texts(list.getAdapter().getView(position, null, list)));
        }
        return out;
    }

    /** The dialog on screen, shown last, that shows the given text; null when there is none. */
    static AlertDialog dialogWith(String text) {
        AlertDialog found = null;
        // isShowing skips dialogs that were shown earlier and dismissed since. When several match,
        // the last one in shown order wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** Waits for the dialog that shows the given text and taps its positive button. */
    static void tapPositive(String text) {
        AppDriver.waitFor("a dialog with " + text, () -> dialogWith(text) != null);
        // Looked up again after the wait, because the wait only reports that such a dialog exists.
        dialogWith(text).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every sound the app plays or asks a title of is there, as a phone's tones are. */
    static void soundsExist() {
        // Any data source gets a default MediaInfo, so a player finds media for every sound the
        // app names.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Android runs the queue job that STQueueJobIntentService.enqueueWork scheduled. */
    static void runQueueJob() throws Exception {
        runWork(STQueueJobIntentService.class, "onHandleWork");
    }

    /** Android runs STQueueIntentService for a start request, as it does before Android 8. */
    static void runQueueIntentService() throws Exception {
        runWork(STQueueIntentService.class, "onHandleIntent");
    }

    private static void runWork(Class<? extends Service> type, String method) throws Exception {
        // The service is created through Robolectric, so onCreate has run, but it is never
        // started. The work method is called directly on the test thread.
        Service service = Robolectric.buildService(type).create().get();
        // getDeclaredMethod finds only methods declared on the type itself, so the service must
        // override the method. setAccessible allows the call to a protected method, and an empty
        // Intent is passed.
        Method work = type.getDeclaredMethod(method, Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        AppDriver.idle();
    }

    /** Points the app at a port of 127.0.0.1 where nothing listens. */
    static void serverUnreachable() {
        // Requests go to a loopback port with nothing listening, so they fail to connect.
        STSettingInfo.setApiBaseUrl(AppDriver.context(), "http://127.0.0.1:1");
    }

    static void serverReachable(AppDriver app) {
        // Points the app back at the test server AppDriver runs, on that server's actual port.
        STSettingInfo.setApiBaseUrl(AppDriver.context(), "http://127.0.0.1:" + app.server.getPort());
    }

    /**
     * Starts the screen {@code caller} asked for with startActivityForResult, lets {@code act} use
     * it, and hands its result back to the caller as Android does when it finishes.
     */
    static <T extends Activity> T openForResult(AppDriver app, Activity caller, Class<T> type, Consumer<T> act) {
        // peek does not remove the request, so it stays queued for follow to start.
        Intent request = shadowOf(caller).peekNextStartedActivity();
        if (request == null || !request.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError(caller.getClass().getSimpleName() + " did not ask for " + type.getSimpleName() + ": " + request);
        }
        T called = type.cast(app.follow(caller));
        act.accept(called);
        // Waits until the screen has called finish, so its result code and intent are final.
        AppDriver.waitFor(type.getSimpleName() + " finished", called::isFinishing);
        // The caller gets its original request intent back, as it does when Android delivers a
        // result.
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        AppDriver.idle();
        return called;
    }

    /** Selects a tab of the main screen as a tap does and returns the fragment it shows. */
    static Fragment tab(STMainBottomNavActivity main, int position) {
        BottomNavigation nav = main.findViewById(R.id.bottom_nav);
        // Selecting the index swaps the fragment in R.id.content, and idle lets that finish before
        // the lookup.
        nav.setSelectedIndex(position, false);
        AppDriver.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static ListView list(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        // A list with an adapter but no rows counts as not loaded yet.
        AppDriver.waitFor("rows in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }
}
