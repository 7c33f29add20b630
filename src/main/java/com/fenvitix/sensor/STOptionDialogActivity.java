/*
 * Shows a dialog-styled list of choices picked by the "option_dialog" extra and hands the chosen
 * value back to the calling activity. onCreate reads that extra into optionType, binds the title
 * and list views, then calls setupOptionListView, which fills the list and installs a click
 * listener for that one option type. A click builds a result Intent carrying both the option type
 * and the chosen string, sets RESULT_OK and finishes with a slide animation. Pressing back
 * finishes without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.tools.STTzDataHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class STOptionDialogActivity extends Activity implements View.OnClickListener {

  private TextView optionTitle;
  private ListView optionListView;
  /**
   * Option type from the launching Intent; it picks the switch case and is echoed back in every
   * result so one caller can tell its requests apart.
   */
  private String   optionType;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Window features must be requested before setContentView adds content, so this call has to
    // stay above it.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.activity_option_dialog);
    STMainApplication.getInstance().addActivity(this);

    // The extra must be present: switching on a null String throws NullPointerException.
    optionType = getIntent().getStringExtra("option_dialog");

    optionTitle = (TextView) findViewById(R.id.option_title);
    optionListView = (ListView) findViewById(R.id.option_list_view);

    setupOptionListView();

    // On API 21 and above the status bar is tinted with a translucent color to match the dialog
    // backdrop.
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = this.getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(ContextCompat.getColor(getApplicationContext(),
                                                      R.color.transparent_80));
    }

    STUtils.recordScreenView(this, "STOptionActivity - " + optionType);
  }

  private void setupOptionListView() {
    // An unmatched option type falls through every case, leaving the title unset and the list
    // empty with no click listener.
    switch (optionType) {
      case "option_select_language":
        optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext())
                                             .getStringValue("select_lang_text"));

        // Language codes and display names, kept index-aligned
        final List<String> langCode = new ArrayList<>();
        final List<String> langText = new ArrayList<>();

        // Both lists are filled in the same pass over the same entries, so position i in the shown
        // names always pairs with code i.
        for (Map.Entry<String, String> entry : STDatabaseHandler.getInstance(getApplicationContext())
                                                                .getLangCodes()
                                                                .entrySet()) {
          langCode.add(entry.getKey());
          langText.add(entry.getValue());
        }

        ArrayAdapter<String> languageAdapter =
            new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item,
                                     android.R.id.text1, langText);
        optionListView.setAdapter(languageAdapter);

        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("option_dialog", optionType);
            // The result joins code and name with a pipe, for example code "en" and name "English"
            // give "en|English", so the caller must split on '|'.
            returnIntent.putExtra("dialog_intent_result", langCode.get(i) + "|" + langText.get(i));

            // The result has to be set before finish so it is delivered to the caller's
            // onActivityResult.
            setResult(RESULT_OK, returnIntent);
            finish();

            // Called right after finish, this replaces the default exit animation for this
            // transition.
            overridePendingTransition(R.anim.normal, R.anim.topin);
          }
        });
        break;

      case "option_select_sensor_model":
        optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext())
                                             .getStringValue("select_sensor_model_text"));

        final List<String> models = new ArrayList<>();
        // The returned value is the display text itself, so the caller matches on these exact
        // strings.
        models.add("CC2650S");
        models.add("TZ-BT04");

        ArrayAdapter<String> sensorModelsAdapter =
            new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item,
                                     android.R.id.text1, models);
        optionListView.setAdapter(sensorModelsAdapter);

        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("option_dialog", optionType);
            returnIntent.putExtra("dialog_intent_result", models.get(i));

            setResult(RESULT_OK, returnIntent);
            finish();

            overridePendingTransition(R.anim.normal, R.anim.topin);
          }
        });
        break;

      case "option_select_country":
        optionTitle.setText(STLanguageHandler.getInstance(getApplicationContext())
                                             .getStringValue("select_country_text"));

        final List<String> countries = new ArrayList<>();
        countries.add("China");
        countries.add("India");
        countries.add("Indonesia");
        countries.add("Pakistan");
        countries.add("US");
        // "Other" is returned literally like the country names.
        countries.add("Other");

        ArrayAdapter<String> countriesAdapter =
            new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item,
                                     android.R.id.text1, countries);
        optionListView.setAdapter(countriesAdapter);

        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("option_dialog", optionType);
            returnIntent.putExtra("dialog_intent_result", countries.get(i));

            setResult(RESULT_OK, returnIntent);
            finish();

            overridePendingTransition(R.anim.normal, R.anim.topin);
          }
        });
        break;

      case "option_select_tx_power":
        // This title is a fixed English string rather than a lookup through STLanguageHandler.
        optionTitle.setText("Select Tx Power");

        ArrayAdapter<String> txPowerAdapter =
            new ArrayAdapter<String>(getApplicationContext(), R.layout.simple_list_item,
                                     android.R.id.text1, STTzDataHandler.TRANSMIT_POWER_STR);
        optionListView.setAdapter(txPowerAdapter);

        optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          @Override
          public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            Intent returnIntent = new Intent();
            returnIntent.putExtra("option_dialog", optionType);
            // Index i is valid here because the adapter was built from this same array.
            returnIntent.putExtra("dialog_intent_result",
                                  STTzDataHandler.TRANSMIT_POWER_STR[i]);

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
    // No setResult call, so the caller gets RESULT_CANCELED with null data.
    finish();
    overridePendingTransition(R.anim.normal, R.anim.topin);
  }

  @Override
  public void onClick(View v) {
    v.getId();
  }

  private static class ViewHolder {

    TextView text1;
    TextView text2;
  }
}
