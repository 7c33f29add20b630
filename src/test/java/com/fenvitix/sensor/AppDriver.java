/*
 * Drives the app under Robolectric for end-to-end tests. The constructor first clears the app's
 * static state as a new process would, then starts StandInServer on port 0 and stores the port it
 * reports in the app's API base URL, so every request goes to that server. Tests start screens and
 * the sensor service through start, follow and startRequestedSensorService, which record their
 * controllers so stop can close them down. Network answers and AsyncTask results come from other
 * threads and reach the app through the main looper. For that reason waitFor and waitForAnswers
 * keep idling the looper until a condition holds, while busy checks the OkHttp dispatcher, OkHttp
 * thread names and the TASKS counter.
 */
package com.fenvitix.sensor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.standin.StandInServer;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.FileProvider;
import com.fenvitix.sensor.chat.utils.STChatMessageHandler;
import com.fenvitix.sensor.helper.OPChangeLangSettingReceiver;
import com.fenvitix.sensor.receiver.STBluetoothConnReceiver;
import com.fenvitix.sensor.receiver.STGpsProviderChangeReceiver;
import com.fenvitix.sensor.receiver.STNetworkChangeReceiver;
import com.fenvitix.sensor.service.STSensorService;
import com.fenvitix.sensor.tools.STJwtTokenUpdater;
import com.fenvitix.sensor.tools.STLocationManager;
import com.fenvitix.sensor.tools.STLogCatHandler;
import com.fenvitix.sensor.tools.STPingResponseHandler;
import com.fenvitix.sensor.tools.STQueueHandler;
import com.fenvitix.sensor.tools.STTzScanHandler;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import com.fenvitix.sensor.tools.STLanguageHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Does the host's part for the tests: starts the stand-in server, points the app's base-URL setting at it, starts
 * the activities that the app asks Android to start, and waits for answers that arrive on the main looper.
 */
public class AppDriver {

    /**
     * The credentials that login() types. ChangePasswordTest checks that StandInServer accepts
     * PASSWORD, so the tests rely on this pair matching the server's driver.
     */
    public static final String DRIVER = "driver01";
    public static final String PASSWORD = "drive123";

    /** The app's AsyncTasks not done yet. */
    private static final AtomicInteger TASKS = new AtomicInteger();

    /**
     * Public so that tests can read what the server received (for example getPingCount) and can
     * call it directly.
     */
    public final StandInServer server;
    /**
     * Every activity built by start(), in the order it was started. stop() pauses, stops and
     * destroys each one.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * Services built by startRequestedSensorService. stop() destroys them after the activities.
     */
    private final List<ServiceController<STSensorService>> services = new ArrayList<>();

    /**
     * newProcess must run before anything else touches the app's singletons. The base URL can only
     * be written after the server has started, because the port is known only then.
     */
    public AppDriver() throws Exception {
        newProcess();
        server = new StandInServer();
        // Port 0 leaves the choice of port to the server. The real port is read back with
        // getPort() on the next line.
        server.start(0);
        STSettingInfo.setApiBaseUrl(context(), "http://127.0.0.1:" + server.getPort());
    }

    /**
     * Every test starts as a new process of the app would: Robolectric keeps the app's static
     * fields from one test to the next, so the singletons (the database handler with the previous
     * test's database, the label cache, the running service, receiver callbacks) are dropped.
     */
    private static void newProcess() {
        // Classes whose static fields hold the singletons, callbacks and caches that one test
        // would otherwise leave behind for the next.
        Class<?>[] holders = {
                STDatabaseHandler.class, STLanguageHandler.class, STLogCatHandler.class, STLocationManager.class,
                STTzScanHandler.class, STQueueHandler.class, STPingResponseHandler.class, STJwtTokenUpdater.class,
                STChatMessageHandler.class, STSensorService.class, STNetworkChangeReceiver.class,
                STGpsProviderChangeReceiver.class, STBluetoothConnReceiver.class, OPChangeLangSettingReceiver.class};
        try {
            for (Class<?> holder : holders) {
                for (Field field : holder.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    // Only non-final reference fields are cleared. Field.set cannot write a static
                    // final field, and it cannot put null into a primitive field, so primitive
                    // counters and flags keep their values.
                    if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)
                            && !field.getType().isPrimitive()) {
                        // Most of these fields are private, so access checks must be turned off
                        // before set.
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
            // JobIntentService keeps each service's job enqueuer, with the job scheduler of the
            // process it was made in
            // and FileProvider the folder roots of the test that used it first, while each test has its own storage
            for (Field table : new Field[] {JobIntentService.class.getDeclaredField("sClassWorkEnqueuer"),
                    FileProvider.class.getDeclaredField("sCache")}) {
                // The maps are emptied in place. The next enqueue or file lookup then builds its
                // entry again under this test's process and storage.
                table.setAccessible(true);
                ((Map<?, ?>) table.get(null)).clear();
            }
        } catch (ReflectiveOperationException e) {
            // If a field is missing or cannot be read, the test fails at once instead of running
            // with state left over from another test.
            throw new AssertionError(e);
        }
        // Set before any activity is built, so every Spinner made in the test sees the property.
        useRealSpinnerSelection();
        // AsyncTasks run one after another as Android's execute() runs them; TASKS counts those not done yet
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            TASKS.incrementAndGet();
            AsyncTask.SERIAL_EXECUTOR.execute(() -> {
                try {
                    task.run();
                } finally {
                    // This is in finally so that a task that throws still lowers the count.
                    // Otherwise waitForAnswers would wait until its 20-second timeout.
                    TASKS.decrementAndGet();
                }
            });
        });
    }

    /**
     * Spinners select as Android's do: Robolectric's own shortcut hands any position, even -1 for
     * "none", straight to the listener, which the login form's language spinner can't take.
     */
    private static void useRealSpinnerSelection() {
        // A system property that Robolectric reads when it handles a Spinner's selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * The application of the current test. Preferences, services and singletons are all reached
     * through it.
     */
    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Pending answers are handled first, so none arrives after the screens are gone. The server is
     * stopped last, after every part of the app that might still send to it.
     */
    public void stop() {
        waitForAnswers();
        for (ActivityController<?> controller : controllers) {
            try {
                // An activity the app has already finished throws when it is driven through this
                // lifecycle again. That exception is ignored.
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished by the app
            }
        }
        for (ServiceController<STSensorService> service : services) {
            service.destroy();
        }
        // The app may hold a running service instance of its own apart from the controllers above,
        // so that instance is stopped too.
        if (STSensorService.getInstance() != null) {
            STSensorService.getInstance().stopSensorService();
        }
        // The static field instance is read reflectively. If no scan handler was ever made, it is
        // null and nothing is stopped.
        STTzScanHandler scanHandler = ReflectionHelpers.getStaticField(STTzScanHandler.class, "instance");
        if (scanHandler != null) {
            scanHandler.stopScanningTzSensor();
        }
        server.stop();
    }

    /** Runs the main looper until every request of the app is answered and handled, and its background tasks are done. */
    public static void waitForAnswers() {
        // Each round first checks for work in flight. Only then does it idle the looper, and it
        // checks again afterwards, because the handlers run by idle() may send new requests. It
        // returns true only when idling left nothing running.
        waitFor("the app's requests and background tasks", () -> {
            if (busy()) {
                return false;
            }
            idle();
            return !busy();
        });
    }

    /**
     * Whether a request of the app is still on its way (STNetworkHandler's calls share one dispatcher; OkHttp
     * names the thread that runs any other client's call after its address) or an AsyncTask still runs or
     * waits: their answers would reach the main looper later.
     */
    private static boolean busy() {
        // The shared OkHttpClient held in STNetworkHandler's static BASE_CLIENT. Its running and
        // queued calls cover every request made through that handler.
        Dispatcher requests = ReflectionHelpers.<OkHttpClient>getStaticField(STNetworkHandler.class, "BASE_CLIENT").dispatcher();
        if (requests.runningCallsCount() + requests.queuedCallsCount() > 0 || TASKS.get() > 0) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // A live thread whose name starts with "OkHttp http" counts as a request still under
            // way. This is checked after the cheaper counters above.
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    /** Creates the STSensorService the app asked Android to start (its screens only call startService), as Android would. */
    public STSensorService startRequestedSensorService() {
        // Intents for other services are taken and dropped until one names STSensorService. If the
        // started-service list runs out first, the test fails.
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            if (intent == null) {
                throw new AssertionError("the app did not start STSensorService");
            }
        } while (!STSensorService.class.getName().equals(intent.getComponent().getClassName()));
        // The service is built with the app's own intent, so onStartCommand sees the extras the
        // app sent.
        ServiceController<STSensorService> service = Robolectric.buildService(STSensorService.class, intent);
        services.add(service);
        // create() and then startCommand with flags 0 and start id 1, the same calls Android makes
        // for a first start.
        service.create().startCommand(0, 1);
        // Runs whatever onCreate and onStartCommand posted to the main looper before the service
        // is handed back.
        idle();
        return service.get();
    }

    public <T extends Activity> T start(Class<T> type) {
        // With no extras, the intent only names the class.
        return start(type, new Intent(context(), type));
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        // Runs the work the activity posted while starting, such as the first handler messages.
        idle();
        return controller.get();
    }

    /** Starts the activity that {@code from} asked Android to start last, as Android would. */
    @SuppressWarnings("unchecked")
    public Activity follow(Activity from) {
        // The intent is taken out of the shadow's list. null means the screen started nothing,
        // which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        }
        try {
            // The class is found by the component name in the intent, so the cast cannot be
            // checked when compiling.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return start(type, intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * A first run up to the main screen, as StartTest goes: splash, language setup (first language), login form.
     */
    public STMainBottomNavActivity login(String user, String password) {
        // The screen that the splash starts is followed once more to reach language setup.
        Activity login = follow(start(STSplashActivity.class));
        STLangSetupActivity langSetup = (STLangSetupActivity) follow(login);
        ListView languages = langSetup.findViewById(R.id.language_list_view);
        // The list is filled by an answer from the server. Clicking before the adapter has rows
        // would have no item 0.
        waitFor("the language list", () -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        // Clicks position 0 with id 0, using a row built on the spot, to pick the first language.
        languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
        // isFinishing turns true once language setup has stored the labels and moved on to the
        // login form.
        waitFor("labels stored", langSetup::isFinishing);
        STLoginActivity form = (STLoginActivity) follow(langSetup);
        // As a person waits for the form to load: its language request answered and its spinner rebuilt (the
        // progress hidden), the spinner's selection handled, and what that selection asks of the server answered.
        Spinner spinner = form.findViewById(R.id.language_spinner);
        // The spinner has handled its selection once its selected position equals AdapterView's
        // mOldSelectedPosition. That field is set after the selection listener has been called.
        waitFor("the login form's start", () -> form.findViewById(R.id.reload_lang_progressbar).getVisibility() == View.GONE
                && spinner.getSelectedItemPosition() == ReflectionHelpers.<Integer>getField(spinner, "mOldSelectedPosition"));
        // The requests made by that selection are answered before the fields are filled in.
        waitForAnswers();
        ((EditText) form.findViewById(R.id.edt_phone_number)).setText(user);
        ((EditText) form.findViewById(R.id.edt_login_password)).setText(password);
        // Sends the login request. The form finishes only after the server's answer has been
        // handled.
        form.findViewById(R.id.btn_login).performClick();
        waitFor("login", form::isFinishing);
        STMainBottomNavActivity main = (STMainBottomNavActivity) follow(form);
        // A first start fetches the labels again; their toast comes last, so later toasts are the test's own.
        waitFor("labels reloaded", () -> ShadowToast.showedToast("Language reloaded"));
        // and its other start requests (the token renewal among them) are answered before the test goes on
        waitForAnswers();
        // The toast wait above comes before the final waitForAnswers, so a test that looks at
        // toasts later only finds its own.
        return main;
    }

    public STMainBottomNavActivity login() {
        // Logs in with DRIVER and PASSWORD.
        return login(DRIVER, PASSWORD);
    }

    public static void idle() {
        // Runs every message on the main looper that is due now. It does not wait for other
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, while network answers and background tasks come in. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 20-second deadline is wall-clock time. The condition is tested before the deadline,
        // so a condition that turns true in the last round still passes.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The 20 ms pause lets network and background threads post their results before
                // the next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a screen shows, in view order. */
    public static List<String> texts(View view) {
        // Example: a visible LinearLayout holding TextViews "SN1" and "  ", plus a GONE TextView
        // "x", gives ["SN1"].
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Both INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button extend TextView, so their text is collected too. Text that is empty
        // after trimming is dropped.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited depth-first in index order, so the texts come out in layout
            // order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
