/*
 * Drives the app through AppDriver from login to the settings tab's about row, then follows each
 * screen the about screen starts and reads its labels and list rows through LanguageTest and
 * SessionSteps. The what's-new test instead stores an older last build before login so that the
 * main screen asks for WhatsNewActivity itself, and startedScreens drains the activity-start queue
 * to prove it is not asked for again.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenvitix.sensor.model.STSettingInfo;
import com.tortatia.paptoslic.ACLibraryActivity;
import com.tortatia.whatsnew.WhatsNewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 29 and 30: the about screen opened from settings (version, libraries, manual, intro,
 * privacy) and what's new, shown once after an update.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Made fresh before each test and stopped after it, so no screen or login carries over between
     * tests.
     */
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
    public void aboutShowsTheVersionAndTheLibraries() {
        STAboutActivity about = about();
        assertEquals("Version 1.9.0 (Build #65)", LanguageTest.text(about, R.id.about_version_label));

        about.findViewById(R.id.lib_label).performClick();
        ACLibraryActivity libraries = (ACLibraryActivity) app.follow(about);
        assertEquals("Third-party libraries", LanguageTest.text(libraries, R.id.title_label));
        List<String> rows = SessionSteps.rows(SessionSteps.list(libraries, R.id.lib_list_view));
        // Sixteen rows with Retrofit first are expected, so adding, removing or reordering
        // libraries changes these checks.
        assertEquals(16, rows.size());
        assertEquals("Retrofit", rows.get(0));
        assertTrue(rows.contains("What's New user interface library for Android by TORTATIA"));
    }

    @Test
    public void aboutOpensTheManualTheIntroAndThePrivacyPolicy() {
        STAboutActivity about = about();
        about.findViewById(R.id.app_manual_label).performClick();
        ACWebActivity manual = (ACWebActivity) app.follow(about);
        assertEquals("User manual", LanguageTest.text(manual, R.id.toolbar_title));
        WebView page = manual.findViewById(R.id.web_view);
        assertEquals("https://docs.fleetline.example/manual/android.html", shadowOf(page).getLastLoadedUrl());

        about.findViewById(R.id.app_intro_label).performClick();
        STIntroActivity intro = (STIntroActivity) app.follow(about);
        // Four Next presses walk the intro to its end; the checks after it require that the last
        // press finishes the activity and records that the intro was shown.
        for (int slide = 0; slide < 4; slide++) {
            intro.findViewById(R.id.next_button).performClick();
        }
        assertTrue(intro.isFinishing());
        assertTrue(STSettingInfo.getIntroActivityDisplayed(AppDriver.context()));

        about.findViewById(R.id.privacy_label).performClick();
        // The privacy link is an implicit ACTION_VIEW intent for a web address, so it is read
        // straight from the start queue instead of being followed into an app screen.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("https://www.fleetline.example/privacy-policy/", privacy.getDataString());
    }

    @Test
    public void whatsNewShowsOnceAfterAnUpdate() {
        // build 64 was the one installed before
        STSettingInfo.setLastBuild(AppDriver.context(), "64");
        // Logging in after build 64 is stored is what makes the main screen open what's new; the
        // block given to openForResult runs on that screen and presses continue.
        STMainBottomNavActivity main = app.login();
        SessionSteps.openForResult(app, main, WhatsNewActivity.class, whatsNew -> {
            assertEquals("What's New in Sensor App Version 1.9.0 (Build #65)", LanguageTest.text(whatsNew, R.id.title_label));
            assertTrue(SessionSteps.rows(SessionSteps.list(whatsNew, R.id.whats_new_list_view)).contains("// Multi-stops Shipment"));
            whatsNew.findViewById(R.id.continue_button).performClick();
        });
        // Continuing stores the current build, 65, which is what keeps the next start from showing
        // the screen again.
        assertEquals("65", STSettingInfo.getLastBuild(AppDriver.context()));

        // Called only to empty the start queue, so the check below sees just the starts made after
        // the restart.
        startedScreens(main);
        app.start(STMainBottomNavActivity.class);
        assertFalse(startedScreens(main).contains(WhatsNewActivity.class.getName()));
    }

    @Test
    public void aboutShowsWhatsNewAgain() {
        STAboutActivity about = about();
        about.findViewById(R.id.whats_new_label).performClick();
        WhatsNewActivity whatsNew = (WhatsNewActivity) app.follow(about);
        assertEquals("OK", LanguageTest.text(whatsNew, R.id.continue_button));
        assertEquals(2, SessionSteps.list(whatsNew, R.id.whats_new_list_view).getAdapter().getCount());
    }

    /** The screens asked for since the last call, by class name. */
    private static List<String> startedScreens(Activity any) {
        List<String> names = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns, so the loop ends once the queue
        // is empty; an intent with no component is listed by its action, e.g. ACTION_VIEW for the
        // privacy link.
        for (Intent intent = shadowOf(any).getNextStartedActivity(); intent != null; intent = shadowOf(any).getNextStartedActivity()) {
            names.add(intent.getComponent() == null ? intent.getAction() : intent.getComponent().getClassName());
        }
        return names;
    }

    /** The about screen, opened from the settings tab's about row. */
    private STAboutActivity about() {
        STMainBottomNavActivity main = app.login();
        SessionSteps.tab(main, 4).getView().findViewById(R.id.about_layout).performClick();
        return (STAboutActivity) app.follow(main);
    }
}
