/*
 * Drives the self-assign screen, opened from the shipment tab's add button, first through a
 * bar-code scan and then through typed searches. A scan result for a free shipment's house bill
 * makes the screen list it and assign it. Confirming that dialog restarts the scanner and reloads
 * the tab's list with the new load. An unknown reference and one already assigned each raise a
 * refusal dialog and leave the screen's list empty. Each test builds its own AppDriver and stops
 * it afterwards.
 */
package com.fenvitix.sensor;

import static com.fenvitix.sensor.ShipmentSteps.SHP_2001;
import static com.fenvitix.sensor.ShipmentSteps.numbers;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.fenvitix.sensor.fragment.STShipmentFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The "+" button finds a free shipment by its reference and assigns it to the driver. */
@RunWith(RobolectricTestRunner.class)
public class SelfAssignTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // A fresh AppDriver for every test, so no test starts from the state another one left.
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void scannedReferenceIsFoundAndAssigned() throws Exception {
        STShipmentFragment tab = ShipmentSteps.shipmentTab(app);
        STSelfAssignActivity selfAssign = openSelfAssign(tab);

        // The scanner the screen opened reads the bar code of SHP-2001's house bill; with
        // auto-assign on scan (on unless set otherwise) the found load is assigned at once.
        Intent scan = shadowOf(selfAssign).getNextStartedActivityForResult().intent;
        // The reply reaches the screen as the scanner's RESULT_OK result. It is sent through the
        // very request intent the screen started, and the scanned text sits under the SCAN_RESULT
        // extra.
        shadowOf(selfAssign).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "HB-2001"));
        ListView found = selfAssign.findViewById(R.id.shipment_listview);
        AppDriver.waitFor("the found shipment", () -> numbers(found).contains("SHP-2001"));
        AppDriver.waitFor("the assignment", () -> ShipmentSteps.dialogTexts().contains("The shipment was assigned to you"));
        assertTrue(ShipmentSteps.serverShipment(SHP_2001) != null);

        // OK: the shipment list reloads and the scanner opens again for the next load.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        // Only the action is compared: getNextStartedActivityForResult removes what it returns, so
        // this reads the scanner request made after OK, not the first one.
        assertEquals(scan.getAction(), shadowOf(selfAssign).getNextStartedActivityForResult().intent.getAction());
        ListView list = ShipmentSteps.list(tab);
        // The tab's list must now hold SHP-2001 after the two loads it already had, in this order.
        AppDriver.waitFor("the reloaded list", () -> numbers(list).equals(Arrays.asList("SHP-1001", "SHP-1002", "SHP-2001")));
    }

    @Test
    public void unknownAndTakenReferencesAreRefused() {
        STSelfAssignActivity selfAssign = openSelfAssign(ShipmentSteps.shipmentTab(app));

        search(selfAssign, "NOPE-9");
        AppDriver.waitFor("not found", () -> ShipmentSteps.dialogTexts().contains("No shipment has this reference number"));
        // The refusal dialog is closed before the next search, so it does not linger over the
        // second one.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        search(selfAssign, "SHP-2002");
        AppDriver.waitFor("already assigned", () -> ShipmentSteps.dialogTexts().contains("This shipment has already been assigned"));
        // Neither refused reference may leave a row in the screen's list.
        assertEquals(0, ((ListView) selfAssign.findViewById(R.id.shipment_listview)).getAdapter().getCount());
    }

    private STSelfAssignActivity openSelfAssign(STShipmentFragment tab) {
        // The add button makes the tab's activity start the self-assign screen, and follow starts
        // that requested screen and returns it.
        tab.getView().findViewById(R.id.add_button).performClick();
        return (STSelfAssignActivity) app.follow(tab.getActivity());
    }

    /** Types the reference and presses the keyboard's search key. */
    private static void search(STSelfAssignActivity screen, String reference) {
        EditText field = screen.findViewById(R.id.search_field);
        field.setText(reference);
        // IME_ACTION_SEARCH stands for the keyboard's search key. idle then lets the work it posts
        // run before the caller looks for dialogs.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppDriver.idle();
    }
}
