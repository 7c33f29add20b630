/*
 * Checks language setup against the server. On a first run the splash leads to the language list,
 * and tapping a row stores the language and its labels, then opens the login form in that
 * language. A failed list load shows a reload button. The login form's language option reloads
 * labels through an option dialog. Labels are refetched only when the stored build number differs
 * from BuildConfig.VERSION_CODE. The text and pref helpers read a TextView's text and a string
 * from the SENSOR_TRANSPORT_SP preferences.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Language setup: the first run's language list and labels, and changing the language on
 * the login form; the login form's texts come from the labels the server gave.
 */
@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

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
    public void firstRunStoresTheChosenLanguageAndLabelsTheLoginForm() {
        // The splash leads to the login screen, which, with no language stored, moves on to the
        // language list that the second follow picks up.
        Activity login = app.follow(app.start(STSplashActivity.class));
        STLangSetupActivity setup = (STLangSetupActivity) app.follow(login);
        SessionSteps.tapRow(SessionSteps.list(setup, R.id.language_list_view), "Bahasa Indonesia");
        // The wait ends when setup finishes, which here marks the chosen language's labels as
        // stored.
        AppDriver.waitFor("labels stored", setup::isFinishing);

        STLoginActivity form = (STLoginActivity) app.follow(setup);
        Button loginButton = form.findViewById(R.id.btn_login);
        // The button's text is set some time after the form opens, so it is polled until the
        // Indonesian label appears instead of being read at once.
        AppDriver.waitFor("the spinner set", () -> "Masuk".equals(loginButton.getText().toString()));
        assertEquals("Lupa kata sandi?", text(form, R.id.forgetPassword_TextView));
        assertEquals("Ganti bahasa", text(form, R.id.language_val_label));
        assertEquals("Versi 1.9.0", text(form, R.id.version_number));
        assertEquals("Bahasa Indonesia", text(form, R.id.language_label));
        // The language is stored by its code, not by its shown name.
        assertEquals("id", pref("language"));
        assertTrue(STShareDataUtils.getSharedBooleanData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "language_stored"));
        // The English name still resolves from the local database after Indonesian is chosen, so
        // the list's languages are kept, not only the chosen one.
        assertEquals("English", STDatabaseHandler.getInstance(AppDriver.context()).getLangName("en"));
    }

    @Test
    public void languageListThatCannotBeLoadedIsOfferedAgain() {
        // Cut off before the screen starts, so its first load of the list fails.
        SessionSteps.serverUnreachable();
        STLangSetupActivity setup = app.start(STLangSetupActivity.class);
        TextView failed = setup.findViewById(R.id.failed_label);
        // The failure layout becomes visible only after the failed request, hence the wait before
        // its message is read.
        AppDriver.waitFor("the failure", () -> setup.findViewById(R.id.failed_layout).getVisibility() == View.VISIBLE);
        assertEquals("Cannot load language, try again.", failed.getText().toString());

        SessionSteps.serverReachable(app);
        // The list and the hidden failure layout are asserted right after the click, with no wait.
        setup.findViewById(R.id.reload_button).performClick();
        assertEquals("[English, Bahasa Indonesia]", SessionSteps.rows(SessionSteps.list(setup, R.id.language_list_view)).toString());
        assertEquals(View.GONE, setup.findViewById(R.id.failed_layout).getVisibility());
    }

    @Test
    public void changingTheLanguageOnTheLoginFormFetchesItsLabels() {
        // A stored code makes this a returning driver; English is still picked from the list so
        // the form starts with English labels.
        STShareDataUtils.setSharedStringData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "language", "en");
        STLangSetupActivity setup = app.start(STLangSetupActivity.class);
        SessionSteps.tapRow(SessionSteps.list(setup, R.id.language_list_view), "English");
        AppDriver.waitFor("labels stored", setup::isFinishing);
        STLoginActivity form = (STLoginActivity) app.follow(setup);
        AppDriver.waitFor("English labels", () -> "Login".equals(text(form, R.id.btn_login)));

        form.findViewById(R.id.language_val_label).performClick();
        // The language label opens STOptionDialogActivity for a result, and tapping the Indonesian
        // row hands the choice back to the form.
        SessionSteps.openForResult(app, form, STOptionDialogActivity.class,
                dialog -> SessionSteps.tapRow(dialog.findViewById(R.id.option_list_view), "Bahasa Indonesia"));
        // Waits on the version label, which switches to Indonesian text once the new labels are
        // in.
        AppDriver.waitFor("Indonesian labels", () -> "Versi 1.9.0".equals(text(form, R.id.version_number)));
        assertEquals("Bahasa Indonesia", text(form, R.id.language_label));
        assertEquals("Lupa kata sandi?", text(form, R.id.forgetPassword_TextView));
        assertEquals("id", pref("language"));
        // Labels are kept per language code, so the database now holds a set for id.
        assertTrue(STDatabaseHandler.getInstance(AppDriver.context()).isLabelsForLangStored("id"));
    }

    @Test
    public void labelsAreFetchedOnceABuild() {
        // The installed build is stored as the decimal string of VERSION_CODE.
        String build = String.valueOf(BuildConfig.VERSION_CODE);
        app.login();
        assertEquals(build, pref("installedBuildNbr"));
        // Clears toasts from the login so only those of the next start are checked.
        ShadowToast.reset();
        app.start(STMainBottomNavActivity.class);
        // A stored build number equal to VERSION_CODE means this start shows no reload toast.
        assertFalse(ShadowToast.showedToast("Reloading language..."));

        // as an earlier build of the app left it
        STShareDataUtils.setSharedStringData(AppDriver.context(), "SENSOR_TRANSPORT_SP", "installedBuildNbr", "64");
        // With 64 stored, this start sees a different build, so labels reload and the stored
        // number is brought up to VERSION_CODE.
        app.start(STMainBottomNavActivity.class);
        AppDriver.waitFor("labels reloaded", () -> ShadowToast.showedToast("Language reloaded"));
        assertEquals(build, pref("installedBuildNbr"));
    }

    /**
     * Casts without checking, so an id whose view is not a TextView throws ClassCastException;
     * LoginTest uses this one too.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Reads straight from the SENSOR_TRANSPORT_SP preferences the app itself writes, returning
     * what STShareDataUtils gives for a missing key.
     */
    static String pref(String key) {
        return STShareDataUtils.getSharedStringData(AppDriver.context(), "SENSOR_TRANSPORT_SP", key);
    }
}
