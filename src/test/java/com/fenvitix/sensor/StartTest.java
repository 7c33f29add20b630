/*
 * Walks the app as a first-time user would under Robolectric: splash, then login, which sends the
 * user to language setup, then the login form and then the bottom-navigation screen. Each screen
 * is reached with app.follow on the one before it, so the casts fail if the app takes another
 * route. A new AppDriver is built before the test and stopped after it. Only the tab count and
 * each tab's fragment are asserted; everything else is printed.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the launcher run the way a user goes (language, login, the main tabs), printing what each
 * screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
    public void launcherToMainTabs() {
        // Opening splash, then following it twice, is the path the launcher takes; each follow
        // returns the activity the previous screen started.
        Activity splash = app.start(STSplashActivity.class);
        Activity login = app.follow(splash);
        show(login);
        // First run: no language stored yet, so login hands over to language setup.
        STLangSetupActivity langSetup = (STLangSetupActivity) app.follow(login);
        ListView languages = langSetup.findViewById(R.id.language_list_view);
        // The adapter fills after the screen opens, so the test waits for at least one row;
        // otherwise getView(0) would have no row to build.
        AppDriver.waitFor("the language list", () -> languages.getAdapter() != null && languages.getAdapter().getCount() > 0);
        show(langSetup);
        // Clicks the first language with a freshly built row view, at position 0 with id 0.
        languages.performItemClick(languages.getAdapter().getView(0, null, languages), 0, 0);
        // The screen finishing is the only sign that the choice was stored.
        AppDriver.waitFor("labels stored", langSetup::isFinishing);

        STLoginActivity form = (STLoginActivity) app.follow(langSetup);
        show(form);
        ((EditText) form.findViewById(R.id.edt_phone_number)).setText(AppDriver.DRIVER);
        ((EditText) form.findViewById(R.id.edt_login_password)).setText(AppDriver.PASSWORD);
        form.findViewById(R.id.btn_login).performClick();
        AppDriver.waitFor("login", form::isFinishing);

        STMainBottomNavActivity main = (STMainBottomNavActivity) app.follow(form);
        BottomNavigation nav = main.findViewById(R.id.bottom_nav);
        // Five is the full tab count the test expects; the loop below visits each tab by index.
        assertEquals(5, nav.getMenuItemCount());
        for (int position = 0; position < nav.getMenuItemCount(); position++) {
            // The false argument turns off animation, and idle() then lets the fragment
            // transaction commit so that findFragmentById sees the new tab.
            nav.setSelectedIndex(position, false);
            AppDriver.idle();
            Fragment tab = main.getSupportFragmentManager().findFragmentById(R.id.content);
            assertTrue(tab != null);
            System.out.println("tab " + position + " " + tab.getClass().getSimpleName() + ": "
                    + AppDriver.texts(tab.getView()));
        }
    }

    /**
     * Prints the screen's class name and every text under its decor view.
     */
    private static void show(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": " + AppDriver.texts(screen.getWindow().getDecorView()));
    }
}
