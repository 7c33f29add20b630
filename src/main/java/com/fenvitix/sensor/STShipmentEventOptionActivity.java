/*
 * Shows a full-screen list of choices for one kind of option, named by the "option_dialog" extra,
 * and returns the chosen value to the calling activity as its result. onCreate must read the
 * option type before setupOptionListView runs, because that method switches on it to pick the
 * title, the rows and the click handler. Every click handler sends the option type back under
 * "option_dialog" and the choice under "dialog_intent_result", sets RESULT_OK and finishes. The
 * back key and back button finish without setting a result, so the caller receives
 * RESULT_CANCELED. An option type that matches no case leaves the list empty.
 */
package com.fenvitix.sensor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.model.shipment.STShipmentEventInfo;
import com.fenvitix.sensor.model.shipment.STShipmentEventWrapper;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STTzDataHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class STShipmentEventOptionActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Key chosen by the caller; it is echoed back in every result so one caller can tell which
     * option request came back.
     */
    private String optionType;
    private TextView optionTitle;
    private ListView optionListView;

    /**
     * Set only in the event-name case and kept as a field so the click handler can return the
     * event object at the tapped position.
     */
    private STShipmentEventWrapper eventWrapper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_shipment_event_option);
        STMainApplication.getInstance().addActivity(this);

        // Must be set before setupOptionListView below, which switches on it.
        optionType = getIntent().getStringExtra("option_dialog");

        optionTitle = (TextView) findViewById(R.id.shipment_title);
        optionListView = (ListView) findViewById(R.id.option_list_view);

        setupOptionListView();

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        changeStatusBarColor();

        Button backButton = (Button) findViewById(R.id.back_button);
        backButton.setOnClickListener(this);

        // The option type is appended so each option variant is recorded as its own screen name.
        STUtils.recordScreenView(this, "STShipmentEventOptActivity - " + optionType);
    }

    private void changeStatusBarColor() {
        // setStatusBarColor exists only from API 21, and the system draws the colour only when
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set; older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
        }
    }

    private void setupOptionListView() {
        switch (optionType) {
            case "option_select_language":
                optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_lang_text"));
                // Codes and display texts are filled from the same map iteration, so index i in
                // both lists refers to the same entry and a row position can index either.
                final List<String> listItemCodes = new ArrayList<>();
                final List<String> listItemText = new ArrayList<>();
                for (Map.Entry<String, String> entry : STDatabaseHandler.getInstance(getApplicationContext()).getLangCodes().entrySet()) {
                    listItemCodes.add(entry.getKey());
                    listItemText.add(entry.getValue());
                }

                ArrayAdapter<String> langAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, listItemText);
                optionListView.setAdapter(langAdapter);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // return option selected and finish this activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("option_dialog", optionType);
                        // Code and text are joined with "|", so a tapped entry with key K and
                        // value V returns "K|V" and the caller must split on the bar.
                        returnIntent.putExtra("dialog_intent_result", listItemCodes.get(position) + "|" + listItemText.get(position));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        // Called right after finish so that these animations replace the default
                        // closing transition.
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;

            case "option_select_country":
                optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_country_text"));
                // Fixed list whose shown label, "Other" included, is exactly the string returned
                // to the caller.
                final List<String> items = new ArrayList<>();
                items.add("China");
                items.add("India");
                items.add("Indonesia");
                items.add("Pakistan");
                items.add("US");
                items.add("Other");

                ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, items);
                optionListView.setAdapter(countryAdapter);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // return option selected and finish this activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("option_dialog", optionType);
                        returnIntent.putExtra("dialog_intent_result", items.get(position));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;

            case "option_select_sensor_model":
                optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_model_text"));
                // Fixed list of model names; the tapped name itself is the result.
                final List<String> sensorModels = new ArrayList<>();
                sensorModels.add("CC2650S");
                sensorModels.add("TZ-BT04");

                ArrayAdapter<String> sensorModelsAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, sensorModels);
                optionListView.setAdapter(sensorModelsAdapter);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // return option selected and finish this activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("option_dialog", optionType);
                        returnIntent.putExtra("dialog_intent_result", sensorModels.get(position));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;

            case "option_select_event_name":
                optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_event"));
                // This option needs the caller to pass a parcelable wrapper under
                // "shipment_event_wrapper" in addition to the option type.
                eventWrapper = getIntent().getParcelableExtra("shipment_event_wrapper");
                final List<String> eventOptions = new ArrayList<>();
                // Rows follow the order of getShipmentEvents, so a row position maps back to the
                // same event in the click handler.
                for (STShipmentEventInfo eventInfo : eventWrapper.getShipmentEvents()) {
                    eventOptions.add(eventInfo.getName());
                }

                ArrayAdapter<String> eventAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, eventOptions);
                optionListView.setAdapter(eventAdapter);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // return option selected and finish this activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("option_dialog", optionType);
                        // The cast selects the Parcelable overload of putExtra, so the whole event
                        // object is returned rather than its name; the caller must read it with
                        // getParcelableExtra.
                        returnIntent.putExtra("dialog_intent_result", (Parcelable) eventWrapper.getShipmentEvents().get(position));
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        // Uses the sideways slide, unlike the other options, which close with the
                        // top-in animation.
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
                break;

            case "option_select_tx_power":
                optionTitle.setText("Select Tx Power");

                // The adapter is built over the array itself, so a row position indexes
                // TRANSMIT_POWER_STR directly in the click handler.
                ArrayAdapter<String> txPowerAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.simple_list_item, android.R.id.text1, STTzDataHandler.TRANSMIT_POWER_STR);
                optionListView.setAdapter(txPowerAdapter);

                optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // return option selected and finish this activity
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("option_dialog", optionType);
                        returnIntent.putExtra("dialog_intent_result", STTzDataHandler.TRANSMIT_POWER_STR[position]);
                        setResult(RESULT_OK, returnIntent);
                        finish();
                        overridePendingTransition(R.anim.normal, R.anim.topin);
                    }
                });
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No setResult here, so the caller gets RESULT_CANCELED with no data.
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_button) {
            // Routed through onBackPressed so the toolbar button and the system back key close the
            // screen the same way.
            onBackPressed();
        }
    }

    private static class ViewHolder {
        TextView text1;
        TextView text2;
    }
}
