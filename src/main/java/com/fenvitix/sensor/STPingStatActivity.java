/*
 * Shows per-day ping counts and a running total, and reloads them whenever a ping-counter
 * broadcast arrives. onCreate localizes the labels, formats the last-update time from shared
 * preferences, registers STPingCounterUpdateReceiver, styles the status bar and header, then
 * starts an STPingStatsAsyncTask. That task reads the grouped counts from STDatabaseHandler off
 * the UI thread and, in onPostExecute, swaps them into the pings field and either shows the list
 * through PingStatsAdapter or shows an empty-state message. The receiver stays registered from
 * onCreate until onDestroy. The back button and the back key share proceedBackNavigation, whose
 * animation depends on the "previousScreen" extra.
 */
package com.fenvitix.sensor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvitix.sensor.model.STPingStatInfo;
import com.fenvitix.sensor.model.STSettingInfo;
import com.fenvitix.sensor.tools.STDatabaseHandler;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STShareDataUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class STPingStatActivity extends AppCompatActivity implements View.OnClickListener{

  private ListView                    pingStatsListView;
  private TextView                    totalPingLabel;
  private ProgressBar                 progressBar;
  private RelativeLayout              progressLayout;
  private TextView                    statusLabel;
  private STPingCounterUpdateReceiver receiver;
  /**
   * Only broadcasts with this action reach the receiver; each one triggers a full reload.
   */
  private IntentFilter                intentFilter =
      new IntentFilter("com.fenvitix.sensor.PING_COUNTER_UPDATE_INTENT_FILTER");

  /**
   * Read by PingStatsAdapter on every bind; it is replaced wholesale by onPostExecute and never
   * modified in place.
   */
  private List<STPingStatInfo> pings = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_ping_stat);

    Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    setTitle("");

    TextView titleLabel = (TextView) findViewById(R.id.title_label);
    TextView totalPing = (TextView) findViewById(R.id.total_ping_title);
    TextView dailyPing = (TextView) findViewById(R.id.daily_ping_title_label);

    TextView lastPingLabel = (TextView) findViewById(R.id.last_ping_label);
    String lastUpdated = STShareDataUtils.getSharedStringData(getApplicationContext(),
                                                              "SENSOR_TRANSPORT_SP",
                                                              "last_updated_sensor_data");
    SimpleDateFormat sdfInput =
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat sdfOutput =
        new SimpleDateFormat("MMM dd, yyyy HH:mm:ss", Locale.getDefault());

    // A missing or empty timestamp shows "N/A" after the localized "last_ping" label.
    if (lastUpdated != null && !lastUpdated.equals("")) {

      try {
        // The stored "yyyy-MM-dd HH:mm:ss" text is reparsed into a month-name form; on a
        // ParseException the label keeps its layout text.
        String dateString = sdfOutput.format(sdfInput.parse(lastUpdated));
        lastPingLabel.setText(
            STLanguageHandler.getInstance(getApplicationContext()).getStringValue("last_ping") + ": " + dateString);
      } catch (ParseException e) {
        e.printStackTrace();
      }
    } else {
      lastPingLabel.setText(
          STLanguageHandler.getInstance(getApplicationContext()).getStringValue("last_ping") + ": " + "N/A");
    }

    titleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("ping_stat_title_text"));
    totalPing.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("total_ping_text"));
    dailyPing.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("daily_ping_text"));

    receiver = new STPingCounterUpdateReceiver();

    // Registered here and released in onDestroy, so updates refresh the list for the whole life of
    // the activity, even while it is in the background.
    registerReceiver(receiver, intentFilter);

    // Lay the content out behind the status bar
    if (Build.VERSION.SDK_INT >= 21) {
      // These flags let the layout extend under the status bar, which changeStatusBarColor then
      // makes transparent so the header image shows through.
      int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      View view = this.getWindow().getDecorView();
      view.setSystemUiVisibility(flags);
    }

    changeStatusBarColor();

    ImageView header = (ImageView) findViewById(R.id.bg_header);
    // fit and centerCrop scale the background image to the header view's measured size, cropping
    // any overflow.
    Picasso.with(getApplicationContext())
           .load(R.drawable.login_bg)
           .fit()
           .centerCrop()
           .into(header);

    Button backButton = (Button) findViewById(R.id.back_button);
    backButton.setOnClickListener(this);

    // "mainScreen" gets a back arrow; any other value, or no extra, gets a close icon, matching
    // the animations chosen in proceedBackNavigation.
    if (getIntent().hasExtra("previousScreen")) {
      if (getIntent().getStringExtra("previousScreen").equals("mainScreen")) {
        backButton.setBackgroundResource(R.drawable.button_back);
      } else {
        backButton.setBackgroundResource(R.drawable.close);
      }
    } else {
      backButton.setBackgroundResource(R.drawable.close);
    }

    pingStatsListView = (ListView) findViewById(R.id.ping_stats_listview);
    // The list stays hidden until onPostExecute finds at least one row.
    pingStatsListView.setVisibility(View.GONE);
    ViewCompat.setNestedScrollingEnabled(pingStatsListView, true);

    totalPingLabel = (TextView) findViewById(R.id.total_ping_val_label);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
    statusLabel = (TextView) findViewById(R.id.status_label);
    statusLabel.setText(
        STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_ping_stat_text"));
    // The progress area starts hidden; onPreExecute shows it when a load begins.
    progressLayout.setVisibility(View.GONE);

    //build adapter

    setupListView();

    STUtils.recordScreenView(this, "PING Stats");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();

    if (receiver != null) {
      unregisterReceiver(receiver);
    }
  }

  private void setupListView() {

    // Loads the ping stats off the UI thread
    STPingStatsAsyncTask task = new STPingStatsAsyncTask();
    // A new task instance is needed on every call because an AsyncTask can be executed only once.
    task.execute();
  }

  @Override
  public void onBackPressed() {
    proceedBackNavigation();
  }

  private void proceedBackNavigation() {
    // The transition override is applied right after finish: a push-right pair when returning to
    // the main screen, otherwise the same slide used by other dialogs.
    finish();
    if (getIntent().hasExtra("previousScreen")) {
      if (getIntent().getStringExtra("previousScreen").equals("mainScreen")) {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
      } else {
        overridePendingTransition(R.anim.normal, R.anim.topin);
      }
    } else {
      overridePendingTransition(R.anim.normal, R.anim.topin);
    }
  }

  /**
   * Reads the outer pings field directly, so it always reflects the most recently loaded list.
   */
  private class PingStatsAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return pings.size();
    }

    @Override
    public Object getItem(int position) {
      return pings.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Rows have no stable ids, so the position is used.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      if (convertView == null) { // if it's not recycled, initialize some attributes
        LayoutInflater inflater =
            (LayoutInflater) LayoutInflater.from(getApplicationContext());
        // Views are inflated only when none is recycled; with a null parent, the item's root
        // layout parameters are not applied.
        convertView = inflater.inflate(R.layout.ping_stat_list_item, null);
      }

      STPingStatInfo ping = pings.get(position);
      // The labels are looked up again on every bind because no holder is cached on the row.
      TextView pingDate = (TextView) convertView.findViewById(R.id.date_ping_label);
      TextView pingCount = (TextView) convertView.findViewById(R.id.num_ping_label);
      pingDate.setText(ping.getDate());
      pingCount.setText(ping.getValue());

      return convertView;
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.back_button:
        proceedBackNavigation();
        break;
    }
  }

  private void changeStatusBarColor() {
    if (Build.VERSION.SDK_INT >= 21) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.TRANSPARENT);
    }
  }

  /**
   * Shows the progress area before loading, then chooses between the list and the empty-state
   * message from the row count.
   */
  private class STPingStatsAsyncTask extends AsyncTask<String, Void, String> {

    @Override
    protected void onPreExecute() {
      progressLayout.setVisibility(View.VISIBLE);
      progressBar.setVisibility(View.VISIBLE);
      statusLabel.setVisibility(View.GONE);
    }

    @Override
    protected String doInBackground(String... params) {
      // The loaded rows are held by the task and assigned to the field in onPostExecute, which
      // runs on the UI thread after this returns.
      loaded =
          STDatabaseHandler.getInstance(STPingStatActivity.this).getPingStatCountGroupedByDate();
      return null;
    }

    private List<STPingStatInfo> loaded;

    @Override
    protected void onPostExecute(String result) {
      // The swap happens here on the UI thread, so the adapter never sees the list change during a
      // layout pass.
      pings = loaded;
      if (pings.size() > 0) {
        progressLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        // The total comes from STSettingInfo's stored counter, not from summing the per-day rows,
        // so the two can differ.
        totalPingLabel.setText(
            String.valueOf(STSettingInfo.getPingCounter(STPingStatActivity.this)));
        PingStatsAdapter pingStatsAdapter = new PingStatsAdapter();
        pingStatsListView.setAdapter(pingStatsAdapter);
        pingStatsListView.setVisibility(View.VISIBLE);
      } else {
        // With no rows the progress area stays visible but only the localized "no ping stats"
        // label is shown inside it.
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        statusLabel.setVisibility(View.VISIBLE);
        pingStatsListView.setVisibility(View.GONE);
      }
    }
  }

  private class STPingCounterUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
      // Each broadcast starts another load; overlapping tasks each assign pings when they finish,
      // so the last to complete wins.
      setupListView();
    }
  }
}
