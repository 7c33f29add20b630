package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenvitix.sensor.model.STSettingInfo;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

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

    /**
     * Every test starts as a new process of the app would: Robolectric keeps the app's static
     * fields from one test to the next, so the singletons (the database handler with the previous
     * test's database, the label cache, the running service, receiver callbacks) are dropped.
     */
    static void newProcess() {
        Class<?>[] holders = {
                com.fenvitix.sensor.tools.STDatabaseHandler.class,
                com.fenvitix.sensor.tools.STLanguageHandler.class,
                com.fenvitix.sensor.tools.STLogCatHandler.class,
                com.fenvitix.sensor.tools.STLocationManager.class,
                com.fenvitix.sensor.tools.STTzScanHandler.class,
                com.fenvitix.sensor.tools.STQueueHandler.class,
                com.fenvitix.sensor.tools.STPingResponseHandler.class,
                com.fenvitix.sensor.tools.STJwtTokenUpdater.class,
                com.fenvitix.sensor.chat.utils.STChatMessageHandler.class,
                com.fenvitix.sensor.service.STSensorService.class,
                com.fenvitix.sensor.receiver.STNetworkChangeReceiver.class,
                com.fenvitix.sensor.receiver.STGpsProviderChangeReceiver.class,
                com.fenvitix.sensor.receiver.STBluetoothConnReceiver.class,
                com.fenvitix.sensor.helper.OPChangeLangSettingReceiver.class};
        try {
            for (Class<?> holder : holders) {
                for (java.lang.reflect.Field field : holder.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (java.lang.reflect.Modifier.isStatic(modifiers) && !java.lang.reflect.Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // JobIntentService keeps each service's job enqueuer, with the job scheduler of the
            // process it was made in
            java.lang.reflect.Field enqueuers = android.support.v4.app.JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
            enqueuers.setAccessible(true);
            ((java.util.Map<?, ?>) enqueuers.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        useRealSpinnerSelection();
    }

    /**
     * Spinners select as Android's do: Robolectric's own shortcut hands any position, even -1 for
     * "none", straight to the listener, which the login form's language spinner can't take.
     */
    static void useRealSpinnerSelection() {
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /** Taps the row of a list whose view shows the given text. */
    static void tapRow(AdapterView<?> list, String text) {
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            View row = list.getAdapter().getView(position, null, list);
            if (AppDriver.texts(row).contains(text)) {
                list.performItemClick(row, position, list.getAdapter().getItemId(position));
                AppDriver.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + rows(list));
    }

    static java.util.List<String> rows(AdapterView<?> list) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int position = 0; position < list.getAdapter().getCount(); position++) {
            out.addAll(AppDriver.texts(list.getAdapter().getView(position, null, list)));
        }
        return out;
    }

    /** The dialog on screen, shown last, that shows the given text; null when there is none. */
    static AlertDialog dialogWith(String text) {
        AlertDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && AppDriver.texts(dialog.getWindow().getDecorView()).contains(text)) {
                found = (AlertDialog) dialog;
            }
        }
        return found;
    }

    /** Waits for the dialog that shows the given text and taps one of its buttons. */
    static void tapDialogButton(String text, int which) {
        AppDriver.waitFor("a dialog with " + text, () -> dialogWith(text) != null);
        dialogWith(text).getButton(which).performClick();
        AppDriver.idle();
    }

    static void tapPositive(String text) {
        tapDialogButton(text, DialogInterface.BUTTON_POSITIVE);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Every sound the app plays or asks a title of is there, as a phone's tones are. */
    static void soundsExist() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Android runs the queue job that STQueueJobIntentService.enqueueWork scheduled. */
    static void runQueueJob() throws Exception {
        runWork(com.fenvitix.sensor.service.STQueueJobIntentService.class, "onHandleWork");
    }

    /** Android runs STQueueIntentService for a start request, as it does before Android 8. */
    static void runQueueIntentService() throws Exception {
        runWork(com.fenvitix.sensor.service.STQueueIntentService.class, "onHandleIntent");
    }

    private static void runWork(Class<? extends android.app.Service> type, String method) throws Exception {
        android.app.Service service = org.robolectric.Robolectric.buildService(type).create().get();
        java.lang.reflect.Method work = type.getDeclaredMethod(method, Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
        AppDriver.idle();
    }

    /** Points the app at a port of 127.0.0.1 where nothing listens. */
    static void serverUnreachable() {
        STSettingInfo.setApiBaseUrl(AppDriver.context(), "http://127.0.0.1:1");
    }

    static void serverReachable(AppDriver app) {
        STSettingInfo.setApiBaseUrl(AppDriver.context(), "http://127.0.0.1:" + app.server.getPort());
    }

    /**
     * Starts the screen {@code caller} asked for with startActivityForResult, lets {@code act} use
     * it, and hands its result back to the caller as Android does when it finishes.
     */
    static <T extends Activity> T openForResult(AppDriver app, Activity caller, Class<T> type, java.util.function.Consumer<T> act) {
        Intent request = shadowOf(caller).peekNextStartedActivity();
        if (request == null || !request.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError(caller.getClass().getSimpleName() + " did not ask for " + type.getSimpleName() + ": " + request);
        }
        T called = type.cast(app.follow(caller));
        act.accept(called);
        AppDriver.waitFor(type.getSimpleName() + " finished", called::isFinishing);
        shadowOf(caller).receiveResult(request, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
        AppDriver.idle();
        return called;
    }

    /** Selects a tab of the main screen as a tap does and returns the fragment it shows. */
    static Fragment tab(STMainBottomNavActivity main, int position) {
        BottomNavigation nav = main.findViewById(R.id.bottom_nav);
        nav.setSelectedIndex(position, false);
        AppDriver.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    static ListView list(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        AppDriver.waitFor("rows in the list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }
}
