/*
 * Drives the reward screens in a DMO build. A pickup on SHP-1001 fills the operation form and
 * slides to confirm, after which the reward activity must show the base points plus the on-time
 * and geofence bonuses. The profile's reward point layout opens a list of nine past rewards. A
 * reward activity started directly with a late, outside-fence STRewardInfo shows zero bonuses.
 * runAsDmoBuild is called after steps.setUp and before the AppDriver is built, so the app starts
 * in that mode.
 */
package com.fenvitix.sensor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.model.reward.STRewardInfo;
import com.fenvitix.sensor.reward.STRewardInfoActivity;
import com.fenvitix.sensor.reward.STRewardPointActivity;

import it.sephiroth.android.library.bottomnavigation.BottomNavigation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Run as a DMO build (the rewards exist only there): the reward screen after a pickup, the reward points
 * opened from the profile, and the points a late delivery from outside the geofence earns.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardTest {

    private final AlertSteps steps = new AlertSteps();
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        steps.setUp();
        steps.runAsDmoBuild();
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        steps.tearDown();
        app.stop();
    }

    @Test
    public void anOnTimePickupInsideTheFenceEarnsItsPoints() {
        STMainBottomNavActivity main = app.login("driver01", "drive123");
        Fragment shipments = tab(main, 1);
        ListView list = shipments.getView().findViewById(R.id.shipment_listview);
        AppDriver.waitFor("the shipments", () -> row(list, "SHP-1001") != null);
        // The pickup control is a slider, so it is slid instead of clicked; the activity it opens
        // is the operation form.
        AlertSteps.slide(row(list, "SHP-1001").findViewById(R.id.pickup_button));
        Activity operation = app.follow(main);

        ListView inputs = operation.findViewById(R.id.operation_list_view);
        // Only rows with an input field are filled: a hint containing qty gets 12, and any other
        // field gets a name.
        for (int i = 0; i < inputs.getAdapter().getCount(); i++) {
            EditText field = inputs.getAdapter().getView(i, null, inputs).findViewById(R.id.input_field);
            if (field != null) {
                field.setText(field.getHint().toString().toLowerCase().contains("qty") ? "12" : "Pat Loader");
            }
        }
        // Idle so the typed values reach the form before it is submitted.
        AppDriver.idle();
        AlertSteps.slide(operation.findViewById(R.id.slide_to_act_button));
        // The operation activity finishing is the sign that the pickup was sent.
        AppDriver.waitFor("the pickup sent", operation::isFinishing);

        STRewardInfoActivity reward = (STRewardInfoActivity) app.follow(operation);
        // SHP-1001 is due 2030-06-03 and its company has no geofence, so the green (inside) slider was shown.
        assertEquals("Well done, Alex Driver!", text(reward, R.id.title_label));
        // The 55 points are 25 for the pickup, plus 15 for being on time, plus 15 for being inside
        // the fence, matching the three labels below.
        assertEquals("You earned 55 points for PICKED UP", text(reward, R.id.reward_info_label));
        assertEquals("25PTS", text(reward, R.id.pickup_delivery_val_label));
        assertEquals("+15PTS", text(reward, R.id.on_time_val_label));
        assertEquals("+15PTS", text(reward, R.id.geo_fence_val_label));
    }

    @Test
    public void rewardPointsOpenFromTheProfile() {
        STMainBottomNavActivity main = app.login("driver01", "drive123");
        Fragment profile = tab(main, 2);
        View rewards = profile.getView().findViewById(R.id.reward_point_layout);
        assertEquals(View.VISIBLE, rewards.getVisibility());
        rewards.performClick();
        STRewardPointActivity points = (STRewardPointActivity) app.follow(main);

        ListView list = points.findViewById(R.id.reward_list_view);
        // Nine reward entries; row 0 renders as its type, time and points.
        assertEquals(9, list.getAdapter().getCount());
        assertEquals(Arrays.asList("Picked Up", "2018-04-01 15:15:00", "50PTS"),
                AppDriver.texts(list.getAdapter().getView(0, null, list)));
    }

    @Test
    public void aLateDeliveryFromOutsideTheFenceEarnsNoBonus() {
        // 35 base points with both boolean flags false; the labels below show this gives 35PTS and
        // no bonus.
        STRewardInfo info = new STRewardInfo("Delivered", "5c2a00000000000000000002", "SHP-1002", 35, false, false,
                "2030-06-05 09:00:00");
        // Started directly with the reward as an extra, so no delivery has to be performed.
        STRewardInfoActivity reward = app.start(STRewardInfoActivity.class,
                new Intent(AppDriver.context(), STRewardInfoActivity.class).putExtra("extra_reward_info", info));
        assertEquals("35PTS", text(reward, R.id.pickup_delivery_val_label));
        assertEquals("+0PTS", text(reward, R.id.on_time_val_label));
        assertEquals("+0PTS", text(reward, R.id.geo_fence_val_label));
    }

    private static Fragment tab(STMainBottomNavActivity main, int position) {
        ((BottomNavigation) main.findViewById(R.id.bottom_nav)).setSelectedIndex(position, false);
        // Idle so the selected tab's fragment is attached before R.id.content is read.
        AppDriver.idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.content);
    }

    private static View row(ListView list, String shipmentNumber) {
        // Only rows currently laid out as children are searched, so a row that is not laid out
        // gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView number = list.getChildAt(i).findViewById(R.id.shipment_num_label);
            if (number != null && number.getText().toString().equals(shipmentNumber)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
