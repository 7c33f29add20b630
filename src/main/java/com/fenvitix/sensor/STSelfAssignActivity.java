/*
 * Lets a user find one shipment by reference number, typed into the search field or read with the
 * ZXing barcode scanner, and assign it to themselves. findShipment asks STNetworkHandler for the
 * load and puts it into shipmentInfoList, the same list the adapter shows. assignLoad then sends
 * the id of that list's first entry back to be assigned. Whether assignment follows the lookup at
 * once or waits for the adapter's assign button depends on the auto-assign-on-scan setting. The
 * progress overlay, the empty-state panel and the list are shown and hidden by hand as each
 * request starts and ends, and server status codes pick which dialog follows.
 */
package com.fenvitix.sensor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.fenvitix.sensor.adapter.STShipmentListAdapter;
import com.fenvitix.sensor.model.STLoadAssignResponse;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.network.STNetworkHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that one onClick method serves both the scan and the cancel
 * buttons registered in onCreate.
 */
public class STSelfAssignActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "STSelfAssignActivity";

    private STShipmentListAdapter adapter;
    /**
     * Holds rows of mixed type: STShipmentInfo entries and, in manual mode, the plain string
     * "Button" as an extra row. The adapter is built on this same list object, so every change
     * here must be followed by notifyDataSetChanged before the list view reflects it. assignLoad
     * reads index 0, so the shipment must stay first.
     */
    private List<Object> shipmentInfoList = new ArrayList<>();
    private RelativeLayout progressLayout;
    private RelativeLayout noShipmentLayout;
    private EditText searchField;
    private ListView listView;
    /**
     * Text shown inside the progress overlay. onCreate sets it to the loading text and assignLoad
     * replaces it with the assigning text.
     */
    private TextView statusLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_self_assign);

        STMainApplication.getInstance().addActivity(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the title so the toolbar shows no activity label.
        setTitle("");

        searchField = (EditText) findViewById(R.id.search_field);
        searchField.setHint(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_ref_num"));

        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only this one editor action id starts a search, and only when the field holds
                // text. Returning false leaves the event unconsumed, so the keyboard's default
                // handling still runs.
                if (actionId == 0x00000003) {
                    if(!TextUtils.isEmpty(searchField.getText())) {
                        findShipment(searchField.getText().toString());
                    }
                }
                return false;
            }
        });

        // Upper-cases each character as it is entered, so typing ab12 leaves AB12 in the field and
        // sends AB12 to findShipment.
        searchField.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        ((TextView)findViewById(R.id.no_shipment_label)).setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("enter_ref_num"));
        listView = (ListView) findViewById(R.id.shipment_listview);
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        statusLabel = (TextView) findViewById(R.id.status_label);
        statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("loading_text"));
        // The adapter gets the row layout and the shared list. Its assign-button callback goes
        // straight to assignLoad, which acts on whatever shipment sits at index 0.
        adapter = new STShipmentListAdapter(this, R.layout.shipment_list_item_new, shipmentInfoList);
        adapter.setListener(new STShipmentListAdapter.STShipmentListAdapterListener() {
            @Override
            public void onAssignButtonTapped(Button sender) {
                assignLoad();
            }
        });
        listView.setAdapter(adapter);

        noShipmentLayout = (RelativeLayout) findViewById(R.id.no_shipment_layout);
        TextView noShipmentLabel = (TextView) findViewById(R.id.no_shipment_label);

        // Starting state: the empty-state panel with its prompt is visible, while the progress
        // overlay and the still-empty list stay hidden until a search begins.
        noShipmentLayout.setVisibility(View.VISIBLE);
        progressLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only shipment rows open the detail screen, so a tap on the "Button" row does
                // nothing. The shipment is passed under the extra_shipment_info key.
                if (shipmentInfoList.get(position) instanceof STShipmentInfo) {
                    Intent detailIntent = new Intent(STSelfAssignActivity.this, STShipmentDetailActivity.class);
                    detailIntent.putExtra("extra_shipment_info", ((STShipmentInfo) shipmentInfoList.get(position)));
                    startActivity(detailIntent);
                    overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            }
        });


        TextView scanButton = (TextView) findViewById(R.id.scan_button);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        scanButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (getIntent() != null) {
            Intent intent = getIntent();
            // A caller can set extra_open_camera to true to skip the text field and start the
            // scanner as soon as the screen opens. Without the extra, the value defaults to false.
            boolean shouldOpenCamera = intent.getBooleanExtra("extra_open_camera", false);

            if (shouldOpenCamera) {
                openScanner();
            }
        }
        STUtils.recordScreenView(this, TAG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Cancelled results, and results that carry no Intent, are dropped without any message.
        // parseActivityResult returns null when the request code is not its scan request, and that
        // case leads to the no-data toast below.
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                IntentResult result =
                        IntentIntegrator.parseActivityResult(requestCode,
                                resultCode, intent);
                if (result != null) {
                    String contents = result.getContents();
                    Log.d(TAG, "onActivityResult: IKT-scan barcode result: " + contents);
                    // The scanned text is copied into the search field so the user sees what was
                    // read, but the lookup uses contents directly. Unlike a typed search, a
                    // scanned one is checked with isOnline first: when offline, only a toast is
                    // shown and no request is sent.
                    searchField.setText(contents);
                    if (isOnline()) {
                        findShipment(contents);
                    } else {
                        Toast.makeText(this, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_connection_text"), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_scan_data_received_toast"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onBackPressed() {
        // Calling finish before overridePendingTransition makes the custom exit animation apply to
        // this close. The cancel button and the manual-mode success path of assignLoad both close
        // the screen through here.
        finish();
        overridePendingTransition(R.anim.normal, R.anim.topin);
    }

    private boolean isOnline() {
        // Any network type other than "0" counts as online.
        return !"0".equals(STSystemUtils.getNetworkType(this));
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through with no action.
        switch (v.getId()) {
            case R.id.scan_button:
                openScanner();
                break;
            case R.id.cancel_button:
                onBackPressed();
                break;
        }
    }

    private void openScanner() {
        IntentIntegrator integrator = new IntentIntegrator(this);
        integrator.setPrompt(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("put_barcode_to_scan_label"));
        // Lets the scanner screen rotate with the device. The scan result comes back through
        // onActivityResult.
        integrator.setOrientationLocked(false);
        integrator.initiateScan();
    }

    private void findShipment(String referenceNumber) {
        // Shows the progress overlay and hides the empty-state panel before the request. Every
        // status branch below hides the overlay again.
        progressLayout.setVisibility(View.VISIBLE);
        noShipmentLayout.setVisibility(View.GONE);
        // The list is cleared before the request goes out, so a new search never shows the old
        // shipment next to the new one. The adapter is notified at once so the list view stays in
        // step with the emptied list.
        shipmentInfoList.clear();
        adapter.notifyDataSetChanged();

        STNetworkHandler service = new STNetworkHandler(this);
        service.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Parse the string to a JSONObject
                    JSONObject jsonObject = new JSONObject(response);
                    // optInt yields 0 when the body has no status field, and 0 lands in the
                    // default branch.
                    int status = jsonObject.optInt("status");

                    switch (status) {
                        case 200:

                            Gson gson = new Gson();
                            // The load object is read back as a string and parsed by Gson. The
                            // four set calls then copy the nested pickup and delivery start and
                            // end times onto flat fields of the shipment itself.
                            STShipmentInfo info = gson.fromJson(jsonObject.optString("load"), STShipmentInfo.class);
                            info.setPickupStartDt(info.getPickup().getStartDt());
                            info.setPickupEndDt(info.getPickup().getEndDt());
                            info.setDeliveryStartDt(info.getDelivery().getStartDt());
                            info.setDeliveryEndDt(info.getDelivery().getEndDt());

                            // With auto-assign on, only the shipment row is added and assignLoad
                            // starts at once, reusing the progress overlay for the assign request.
                            // With it off, a second "Button" row follows the shipment and the user
                            // starts the assignment through the adapter's callback. In both cases
                            // the shipment is at index 0, which assignLoad relies on.
                            if (STSettingInfo.isAutoAssignOnScanEnabled(getApplicationContext())) {
                                shipmentInfoList.add(info);
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                progressLayout.setVisibility(View.GONE);
                                assignLoad();
                            } else {
                                shipmentInfoList.add(info);
                                shipmentInfoList.add("Button");
                                listView.setVisibility(View.VISIBLE);
                                adapter.notifyDataSetChanged();
                                progressLayout.setVisibility(View.GONE);
                            }

                            break;
                        // Judging by the messages shown, 201 means no shipment matches the
                        // reference and 202 means the shipment is already assigned. The OK buttons
                        // of both dialogs do nothing beyond closing the dialog.
                        case 201:
                            progressLayout.setVisibility(View.GONE);
                            new LovelyStandardDialog(STSelfAssignActivity.this)
                                    .setTopColorRes(R.color.warning)
                                    .setButtonsColorRes(R.color.colorAccent)
                                    .setIcon(R.drawable.ic_danger)
                                    .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("no_shipment_with_ref"))
                                    .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .show();
                            break;
                        case 202:
                            progressLayout.setVisibility(View.GONE);
                            new LovelyStandardDialog(STSelfAssignActivity.this)
                                    .setTopColorRes(R.color.warning)
                                    .setButtonsColorRes(R.color.colorAccent)
                                    .setIcon(R.drawable.ic_danger)
                                    .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("shipment_has_been_assigned"))
                                    .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    })
                                    .show();
                            break;
                        // Any other status, including the 0 from a missing field, shows the
                        // generic error. Its OK button hides the list and brings back the
                        // empty-state panel so the user can enter a new search.
                        default:
                            progressLayout.setVisibility(View.GONE);
                            new LovelyStandardDialog(STSelfAssignActivity.this)
                                    .setTopColorRes(R.color.danger)
                                    .setButtonsColorRes(R.color.colorAccent)
                                    .setIcon(R.drawable.ic_danger)
                                    .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("sorry_problem_toast"))
                                    .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            listView.setVisibility(View.GONE);
                                            noShipmentLayout.setVisibility(View.VISIBLE);
                                        }
                                    })
                                    .show();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String response) {

                // onFailure receives the status as a string, and this switch mirrors the codes in
                // onResponse. "201" and "202" get the same warnings, and anything else gets the
                // generic error, whose OK resets the screen to its empty state.
                switch (response) {
                    case "201":
                        progressLayout.setVisibility(View.GONE);
                        new LovelyStandardDialog(STSelfAssignActivity.this)
                                .setTopColorRes(R.color.warning)
                                .setButtonsColorRes(R.color.colorAccent)
                                .setIcon(R.drawable.ic_danger)
                                .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("no_shipment_with_ref"))
                                .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                        break;
                    case "202":
                        progressLayout.setVisibility(View.GONE);
                        new LovelyStandardDialog(STSelfAssignActivity.this)
                                .setTopColorRes(R.color.warning)
                                .setButtonsColorRes(R.color.colorAccent)
                                .setIcon(R.drawable.ic_danger)
                                .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("shipment_has_been_assigned"))
                                .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                })
                                .show();
                        break;
                    default:
                        progressLayout.setVisibility(View.GONE);
                        new LovelyStandardDialog(STSelfAssignActivity.this)
                                .setTopColorRes(R.color.danger)
                                .setButtonsColorRes(R.color.colorAccent)
                                .setIcon(R.drawable.ic_danger)
                                .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("sorry_problem_toast"))
                                .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        listView.setVisibility(View.GONE);
                                        noShipmentLayout.setVisibility(View.VISIBLE);
                                    }
                                })
                                .show();
                        break;
                }
            }
        });
        service.findShipment(referenceNumber);
    }

    /**
     * Precondition: shipmentInfoList must hold an STShipmentInfo at index 0, or the get or the
     * cast at the end throws. This method is called either straight after a successful lookup in
     * auto-assign mode or from the adapter's assign button.
     */
    private void assignLoad() {
        progressLayout.setVisibility(View.VISIBLE);
        // The three dots are added here rather than taken from the language strings, so an
        // "assigning" value of Assigning is shown as Assigning...
        statusLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("assigning") + "...");

        STNetworkHandler service = new STNetworkHandler(this);
        service.setNetworkServiceListener(new STNetworkHandler.OPNetworkServiceListener() {
            @Override
            public void onResponse(String response) {

                Gson gson = new Gson();
                // The whole body is parsed into STLoadAssignResponse, and only its status decides
                // the outcome: 200 means success and any other value gets the error dialog. The
                // overlay is hidden before either dialog appears.
                STLoadAssignResponse loadAssignResponse = gson.fromJson(response, STLoadAssignResponse.class);
                progressLayout.setVisibility(View.GONE);

                if (loadAssignResponse.getStatus() == 200) {
                    new LovelyStandardDialog(STSelfAssignActivity.this)
                            .setTopColorRes(R.color.success)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_info)
                            .setTitle(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("shipment_assigned"))
                            .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("successfully_assigned"))
                            .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Broadcasts the success action so that receivers registered
                                    // for it get notified. It is sent only after the user confirms
                                    // the dialog, not when the response arrives.
                                    Intent intent = new Intent("com.fenvitix.sensor.SELF_ASSIGNED_SUCCESS_INTENT_FILTER");
                                    sendBroadcast(intent);
                                    // In auto-assign mode, the finished shipment is cleared and
                                    // the scanner reopens for the next code, so the user stays in
                                    // a scan-and-assign loop. Otherwise the screen closes through
                                    // onBackPressed.
                                    if (STSettingInfo.isAutoAssignOnScanEnabled(getApplicationContext())) {
                                        shipmentInfoList.clear();
                                        adapter.notifyDataSetChanged();
                                        openScanner();
                                    } else {
                                        onBackPressed();
                                    }
                                }
                            })
                            .show();
                } else {
                    // The list is left as it was, so in manual mode the shipment and its "Button"
                    // row stay on screen.
                    new LovelyStandardDialog(STSelfAssignActivity.this)
                            .setTopColorRes(R.color.danger)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_danger)
                            .setTitle(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("shipment_assigned"))
                            .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("sorry_problem_toast"))
                            .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onFailure(String response) {
                // Every failure gets the same generic error as a non-200 status, whatever the
                // response string holds.
                progressLayout.setVisibility(View.GONE);
                new LovelyStandardDialog(STSelfAssignActivity.this)
                        .setTopColorRes(R.color.danger)
                        .setButtonsColorRes(R.color.colorAccent)
                        .setIcon(R.drawable.ic_danger)
                        .setTitle(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("shipment_assigned"))
                        .setMessage(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("sorry_problem_toast"))
                        .setPositiveButton(STLanguageHandler.getInstance(STSelfAssignActivity.this).getStringValue("ok_button").toUpperCase(), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        })
                        .show();
            }
        });
        // The id of the first list entry is the one sent for assignment. As in findShipment, the
        // request goes out last, after the listener is set.
        service.assignLoad(((STShipmentInfo) shipmentInfoList.get(0)).getId());

    }
}
