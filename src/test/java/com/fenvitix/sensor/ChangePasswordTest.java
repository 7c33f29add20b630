/*
 * Drives the change-password screen of the real app against the test server that AppDriver holds.
 * setUp logs in, opens the profile tab, taps the change-password row and follows the activity that
 * the tap starts, so every test begins on that screen. Each test fills the three fields through
 * submit. It then checks the toast the app shows, and asks the server directly, through canLogIn,
 * which password it now accepts.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.fenvitix.sensor.tools.STLanguageHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

/**
 * Change password, opened from the profile tab: the new password goes to the server; empty or
 * mismatched fields are refused on the phone, and a session the server has ended is refused there.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    /**
     * Index of the profile tab in the bottom navigation, in the form DriverSteps.openTab takes.
     */
    private static final int PROFILE_TAB = 2;

    private AppDriver app;
    private STChangePasswordActivity screen;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        STMainBottomNavActivity main = app.login();
        // The click only asks Android to start an activity. app.follow then returns the activity
        // that was started, so the cast on the next line relies on this row opening
        // STChangePasswordActivity.
        DriverSteps.openTab(main, PROFILE_TAB).getView().findViewById(R.id.change_passwd_layout).performClick();
        screen = (STChangePasswordActivity) app.follow(main);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void newPasswordIsSetOnTheServerOnceTheOldOneMatches() throws Exception {
        // A wrong old password comes first. The test waits for the incorrect-password toast before
        // it asks the server, and the new password must still be refused there.
        submit("not-mine-1", "new-pass-7", "new-pass-7");
        AppDriver.waitFor("the answer", () -> label("passwd_incorrect_text").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, canLogIn("new-pass-7"));

        // The same new password with the right old one: once the success toast shows, the new
        // password logs in and the old one no longer does.
        submit(AppDriver.PASSWORD, "new-pass-7", "new-pass-7");
        AppDriver.waitFor("the answer", () -> label("passwd_change_success_text").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(canLogIn("new-pass-7"));
        assertEquals(false, canLogIn(AppDriver.PASSWORD));
    }

    @Test
    public void emptyOrMismatchedFieldsAreNotSent() throws Exception {
        // These three submits hit the phone's own checks in order: empty new password, empty
        // confirmation, then a mismatch. There is no waiting because these toasts need no server
        // round trip. The final login with the old password shows that none of them changed
        // anything on the server.
        submit(AppDriver.PASSWORD, "", "");
        assertEquals(label("enter_new_passwd_text"), ShadowToast.getTextOfLatestToast());
        submit(AppDriver.PASSWORD, "new-pass-7", "");
        assertEquals(label("confirm_passwd_text"), ShadowToast.getTextOfLatestToast());
        submit(AppDriver.PASSWORD, "new-pass-7", "new-pass-8");
        assertEquals(label("password_not_match_text"), ShadowToast.getTextOfLatestToast());
        assertTrue(canLogIn(AppDriver.PASSWORD));
    }

    @Test
    public void sessionEndedByAPasswordChangeElsewhereIsRefused() throws Exception {
        // An office session changes the driver's password on the server, which ends the session
        // the app holds. The app's later request is then refused even though it gives the password
        // that is now current.
        String office = DriverSteps.officeLogin(app.server, AppDriver.DRIVER, AppDriver.PASSWORD);
        DriverSteps.call(app.server, "POST", "/users/password", office,
                "{\"oldPassword\":\"drive123\",\"password\":\"office-set-1\",\"_id\":\"5c1a00000000000000000001\"}");

        submit("office-set-1", "new-pass-7", "new-pass-7");
        AppDriver.waitFor("the answer", () -> label("passwd_incorrect_text").equals(ShadowToast.getTextOfLatestToast()));
        // The password set from the office still works, so the refused request changed nothing.
        assertTrue(canLogIn("office-set-1"));
    }

    private void submit(String oldPassword, String password, String confirmation) {
        ((EditText) screen.findViewById(R.id.old_passwd_field)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.new_passwd_field)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_passwd_field)).setText(confirmation);
        // AppDriver.idle runs the work the click posted to the main looper before the caller reads
        // the toast.
        screen.findViewById(R.id.reset_button).performClick();
        AppDriver.idle();
    }

    /**
     * Logs in as AppDriver.DRIVER through the server's login endpoint, outside the app's session,
     * and returns the "success" flag. optBoolean yields false when the answer has no such field.
     */
    private boolean canLogIn(String password) throws IOException {
        JSONObject body = new JSONObject();
        try {
            body.put("userId", AppDriver.DRIVER);
            body.put("password", password);
            return new JSONObject(DriverSteps.call(app.server, "POST", "/users/login", null, body.toString())).optBoolean("success");
        } catch (org.json.JSONException e) {
            // Wraps the checked JSONException so callers only declare IOException.
            throw new IOException(e);
        }
    }

    private static String label(String key) {
        // Looks up the text the app shows for a key, so the assertions follow the labels the app
        // loaded rather than fixed strings.
        return STLanguageHandler.getInstance(AppDriver.context()).getStringValue(key);
    }
}
