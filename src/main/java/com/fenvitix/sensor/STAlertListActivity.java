/*
 * Shows stored sensor alerts in a list, with filters for status, date and sensor type. Each filter
 * builds a WHERE-clause string and starts an STSetupAlertListAsync, which loads matching
 * STSensorAlertInfo rows off the main thread. The task then copies them into the shared alertList
 * and refreshes AlertListAdapter, or shows the empty-state views when nothing matches. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, reloads the unfiltered list
 * whenever a new alert is stored. Each row offers "show on map", which opens STAlertMapsActivity
 * with that alert, and "clear", which marks it cleared and reloads.
 */
package com.fenvitix.sensor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STSystemUtils;
import com.fenvitix.sensor.utils.STUtils;
import com.yarolegovich.lovelydialog.LovelyChoiceDialog;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class STAlertListActivity extends Activity implements View.OnClickListener {

    /**
     * The action string must equal the one compared in STAlertBroadcastReceiver.onReceive, or
     * stored-alert broadcasts would be received and then ignored.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER");

    private ProgressBar mProgressbar;
    private RelativeLayout progressLayout;

    private ListView alertListView;
    private AlertListAdapter adapter;
    /**
     * Backing list handed to AlertListAdapter by reference; onPostExecute refills this same
     * instance in place, which is why notifyDataSetChanged is enough to refresh the rows.
     */
    private List<STSensorAlertInfo> alertList = new ArrayList<>();

    private ImageView noAlertImageView;
    private TextView noAlertLabel;

    private Button allAlertButton;
    private Button newAlertButton;
    private Button clearedAlertButton;

    /**
     * Index order matters: updateFilterButtonBg picks the left-edge, middle and right-edge
     * background by position 0, 1 and 2.
     */
    private Button[] filterButtons = new Button[3];

    /**
     * Kept in a field so onDestroy can unregister the exact instance registered in onCreate.
     */
    private STAlertBroadcastReceiver broadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_layout);
        STMainApplication.getInstance().addActivity(this);

        // Setup UI
        Button backButton = (Button) findViewById(R.id.queue_back_button);
        mProgressbar = (ProgressBar) findViewById(R.id.progress_bar);
        TextView eventTitle = (TextView) findViewById(R.id.queued_event_title);
        eventTitle.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("alert_text"));
        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);
        alertListView = (ListView) findViewById(R.id.queue_listview);
        noAlertImageView = (ImageView) findViewById(R.id.no_queue_imageview);
        noAlertLabel = (TextView) findViewById(R.id.no_queue_label);

        noAlertLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_alert_text"));
        // Every content view starts hidden; the first STSetupAlertListAsync decides whether the
        // list or the empty-state image and label appear.
        mProgressbar.setVisibility(View.GONE);
        noAlertImageView.setVisibility(View.GONE);
        noAlertLabel.setVisibility(View.GONE);
        alertListView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        allAlertButton = (Button) findViewById(R.id.all_alert_button);
        newAlertButton = (Button) findViewById(R.id.new_alert_button);
        clearedAlertButton = (Button) findViewById(R.id.cleared_alert_button);
        Button mapsButton = (Button) findViewById(R.id.maps_button);

        allAlertButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("all_alert_segment_text"));
        newAlertButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("new_alert_segment_text"));
        clearedAlertButton.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cleared_alert_segment_text"));
        allAlertButton.setOnClickListener(this);
        newAlertButton.setOnClickListener(this);
        clearedAlertButton.setOnClickListener(this);
        mapsButton.setOnClickListener(this);

        // Filled left to right so the array index matches the segment's visual position.
        filterButtons[0] = allAlertButton;
        filterButtons[1] = newAlertButton;
        filterButtons[2] = clearedAlertButton;

        Button calendarButton = (Button) findViewById(R.id.calendar_button);
        Button sensorButton = (Button) findViewById(R.id.sensor_button);
        calendarButton.setOnClickListener(this);
        sensorButton.setOnClickListener(this);

        // The "fromMain" extra picks a close icon instead of a back arrow; proceedBackNavigation
        // checks the same extra to pick the matching exit animation.
        if (getIntent().hasExtra("fromMain")) backButton.setBackgroundResource(R.drawable.close);
        else backButton.setBackgroundResource(R.drawable.button_back);
        backButton.setOnClickListener(clickListener);

        // Setup List
        adapter = new AlertListAdapter(this, R.layout.alert_list_item, alertList);
        alertListView.setAdapter(adapter);


        // setup alert list
        setupAlertList();

        broadcastReceiver = new STAlertBroadcastReceiver();
        // Registered for the whole activity lifetime, so alerts stored while the screen is paused
        // still trigger a reload.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reports the screen view each time the activity returns to the foreground, not only on
        // creation.
        STUtils.recordScreenView(this, "Alert List", this.getClass().getSimpleName());
    }

    @Override
    public void onBackPressed() {
        // The system back key takes the same route as the on-screen back button, so both get the
        // same exit animation.
        proceedBackNavigation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Guards against onDestroy running when onCreate did not get far enough to create the
        // receiver.
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    private boolean isOnline() {
        String current_network = STSystemUtils.getNetworkType(this);
        // A network type of "0" is treated as offline; any other returned string counts as online.
        if (!"0".equals(current_network)) {
            return true;
        } else {
            return false;
        }
    }

    private void proceedBackNavigation() {
        // finish() comes first; overridePendingTransition then sets the animation used for this
        // closing transition.
        finish();
        if (getIntent().hasExtra("fromMain"))
            overridePendingTransition(R.anim.normal, R.anim.topin);
        else
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Separate listener used only by the back button; the activity's own onClick handles the
     * filter, calendar, sensor and map buttons.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.queue_back_button:
                    proceedBackNavigation();
                    break;
            }
        }
    };


    /**
     * Reloads with an empty clause, meaning no filter; the receiver and the clear-alert action use
     * this too.
     */
    private void setupAlertList() {
        new STSetupAlertListAsync("").execute();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.maps_button:
                startActivity(new Intent(STAlertListActivity.this, STAlertMapsActivity.class));
                break;
            // Segment buttons first move the highlight, then reload with their status clause.
            case R.id.all_alert_button:
                updateFilterButtonBg(allAlertButton);
                new STSetupAlertListAsync("").execute();
                break;
            case R.id.new_alert_button:
                updateFilterButtonBg(newAlertButton);
                // Status values compared here are the same strings the row binding checks ("new")
                // and the clear action writes ("cleared").
                new STSetupAlertListAsync(" WHERE status='new'").execute();
                break;
            case R.id.cleared_alert_button:
                updateFilterButtonBg(clearedAlertButton);
                new STSetupAlertListAsync(" WHERE status='cleared'").execute();
                break;
            case R.id.calendar_button:
                // Date selection
                showDateSelectionDialog();
                break;
            case R.id.sensor_button:
                // Sensor selection
                showAlertOptionDialogWithIcon();
                break;
        }
    }

    private void showDateSelectionDialog() {
        // The picker opens on today's date.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

                // Day and month are zero-padded to two digits so the built prefix has a fixed
                // yyyy-MM-dd shape.
                String day = String.valueOf(i2);
                if (day.length() == 1) {
                    day = "0" + day;
                }

                // The month is zero-based, so picking March gives i1 = 2 and the string "03".
                String month = String.valueOf(i1 + 1);
                if (month.length() == 1) {
                    month = "0" + month;
                }

                String year = String.valueOf(i);

                String dateString = year + "-" + month + "-" + day;
                // LIKE with a trailing % matches any stored date text that starts with the picked
                // day; picking the 5th of March gives " WHERE date LIKE '<year>-03-05%'", which
                // matches every time on that day.
                String whereClause = " WHERE date LIKE '" + dateString + "%'";

                new STSetupAlertListAsync(whereClause).execute();
                // Passing null resets all three segments to their normal background.
                updateFilterButtonBg(null);
            }
        }, year, month, day);
        datePickerDialog.show();

        // The cancel button is set after show(); its empty handler does nothing beyond the dialog
        // closing on click.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, STLanguageHandler.getInstance(getApplicationContext()).getStringValue("cancel_text"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
    }

    /**
     * List-based sensor chooser; the sensor button opens showAlertOptionDialogWithIcon instead.
     */
    private void showAlertOptionDialog() {

        // Options come from optionTitles and optionIcons, so a list position maps to the same
        // index in those arrays.
        STSensorAlertFilterAdapter adapter = new STSensorAlertFilterAdapter(this, loadSensorAlertOptions());


        LovelyChoiceDialog lovelyChoiceDialog = new LovelyChoiceDialog(this)
                .setTopColorRes(R.color.colorPrimary)
                .setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("alert_for_sensor_text"))
                .setIcon(R.drawable.ic_sensor_filter)
                .setMessage(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_for_alert_text"));


        lovelyChoiceDialog.setItems(adapter, new LovelyChoiceDialog.OnItemSelectedListener<STAlertListActivity.STOptionItem>() {
            @Override
            public void onItemSelected(int position, STOptionItem item) {
                // Echoes the chosen option's title in a short toast before filtering.
                Toast.makeText(STAlertListActivity.this, item.getTitle(), Toast.LENGTH_SHORT).show();

                // The positions must follow the order of optionTitles: Light, Temperature,
                // Humidity.
                switch (position) {
                    case 0:
                        // light
                        new STSetupAlertListAsync(" WHERE sensor='light'").execute();
                        updateFilterButtonBg(null);
                        break;

                    case 1:
                        // temperature
                        new STSetupAlertListAsync(" WHERE sensor IN ('temp','ambient')").execute();
                        updateFilterButtonBg(null);
                        break;

                    case 2:
                        // humidity
                        new STSetupAlertListAsync(" WHERE sensor='h2o'").execute();
                        updateFilterButtonBg(null);
                        break;
                }
            }
        });

        lovelyChoiceDialog.show();
    }

    /**
     * Custom dialog from sensor_alert_option_layout; each of its three image views applies one
     * sensor filter and clears the segment highlight.
     */
    private void showAlertOptionDialogWithIcon() {
        LovelyCustomDialog lovelyCustomDialog = new LovelyCustomDialog(this)
                .setView(R.layout.sensor_alert_option_layout)
                .setTopColorRes(R.color.colorPrimary)
                .setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("alert_for_sensor_text"))
                .setIcon(R.drawable.ic_option)
                .setMessage(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("select_sensor_for_alert_text"));

        // The true argument tells the dialog to close after this view is clicked.
        lovelyCustomDialog.setListener(R.id.light_image_view, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new STSetupAlertListAsync(" WHERE sensor='light'").execute();
                updateFilterButtonBg(null);
            }
        });

        lovelyCustomDialog.setListener(R.id.temperature_image_view, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new STSetupAlertListAsync(" WHERE sensor IN ('temp','ambient')").execute();
                updateFilterButtonBg(null);
            }
        });

        lovelyCustomDialog.setListener(R.id.humidity_image_view, true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new STSetupAlertListAsync(" WHERE sensor='h2o'").execute();
                updateFilterButtonBg(null);
            }
        });

        lovelyCustomDialog.show();
    }

    /**
     * Parallel arrays: loadSensorAlertOptions reads both at the same index, so they must keep the
     * same length and order.
     */
    private String[] optionTitles = {"Light", "Temperature", "Humidity"};
    private int[] optionIcons = {R.drawable.ic_light, R.drawable.ic_temperature, R.drawable.ic_humidity};

    /**
     * Builds one STOptionItem per entry in optionTitles, in array order.
     */
    private List<STOptionItem> loadSensorAlertOptions() {
        List<STOptionItem> optionItems = new ArrayList<>();
        for (int i = 0; i < optionTitles.length; i++) {
            STOptionItem optionItem = new STOptionItem(optionTitles[i], optionIcons[i]);
            optionItems.add(optionItem);
        }

        return optionItems;
    }

    /**
     * A non-null button gets its selected background and the other two get normal ones; null
     * resets all three. For example, passing newAlertButton gives index 0 the normal left
     * drawable, index 1 the accent colour and index 2 the normal right drawable.
     */
    private void updateFilterButtonBg(Button selectedButton) {
        if (selectedButton != null) {
            // all
            for (int i = 0; i < filterButtons.length; i++) {
                // Matches by equals against the array, so only the three registered segment
                // buttons can be highlighted.
                if (selectedButton.equals(filterButtons[i])) {
                    // selected button
                    switch (i) {
                        case 0:
                            filterButtons[i].setBackgroundResource(R.drawable.far_left_toggle_selected_bg);
                            break;

                        case 1:
                            // The middle segment uses a flat colour because it has no rounded edge
                            // drawable.
                            filterButtons[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
                            break;

                        case 2:
                            filterButtons[i].setBackgroundResource(R.drawable.far_right_toggle_selected_bg);
                            break;
                    }
                } else {
                    // not selected
                    switch (i) {
                        case 0:
                            filterButtons[i].setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
                            break;

                        case 1:
                            filterButtons[i].setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
                            break;

                        case 2:
                            filterButtons[i].setBackgroundResource(R.drawable.far_right_toggle_normal_bg);
                            break;
                    }
                }
            }
        } else {
            // The null case sets the same normal backgrounds as the non-selected branch, with the
            // middle colour set as a resource.
            allAlertButton.setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
            newAlertButton.setBackgroundResource(R.color.colorPrimary);
            clearedAlertButton.setBackgroundResource(R.drawable.far_right_toggle_normal_bg);
        }
    }

    /**
     * Title and drawable id for one entry in the sensor choice dialog.
     */
    private class STOptionItem {

        private String title;
        private int icon;

        public STOptionItem(String title, int icon) {
            this.title = title;
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }
    }

    /**
     * Binds STOptionItem entries to sensor_option_item rows for LovelyChoiceDialog.
     */
    private class STSensorAlertFilterAdapter extends ArrayAdapter<STOptionItem> {

        /**
         * Caches the two label lookups on the row view through its tag, so recycled rows skip
         * findViewById.
         */
        private final class ViewHolder {
            TextView title;
            TextView icon;


            ViewHolder(View view) {
                title = (TextView) view.findViewById(R.id.title_label);
                icon = (TextView) view.findViewById(R.id.icon_label);
            }
        }

        public STSensorAlertFilterAdapter(Context context, List<STOptionItem> alertList) {
            // Resource id 0 is passed because getView always inflates its own layout and never
            // uses the ArrayAdapter default.
            super(context, 0, alertList);
        }

        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            STSensorAlertFilterAdapter.ViewHolder holder;

            if (view == null) {
                final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                view = layoutInflater.inflate(R.layout.sensor_option_item, parent, false);

                holder = new STSensorAlertFilterAdapter.ViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (STSensorAlertFilterAdapter.ViewHolder) view.getTag();
            }

            STOptionItem optionItem = getItem(position);

            holder.title.setText(optionItem.getTitle());
            // The icon is shown as the background of a TextView, not as an image source.
            holder.icon.setBackgroundResource(optionItem.getIcon());

            return view;
        }
    }

    /**
     * Holds the row's views once, stored as the row tag, so recycled rows reuse them.
     */
    private static class DetailViewHolder {
        TextView dateLabel;
        TextView titleLabel;
        TextView descriptionLabel;
        TextView valueLabel;
        TextView iconLabel;
        RelativeLayout showOnMapLayout;
        RelativeLayout clearAlertLayout;
    }

    /**
     * Adapter over the activity's alertList; it reads the list live, so callers must call
     * notifyDataSetChanged after changing it.
     */
    private class AlertListAdapter extends BaseAdapter {
        private Context mContext;
        private List<STSensorAlertInfo> mObjectList;
        private int mResource;

        AlertListAdapter(Context context, int resource, List<STSensorAlertInfo> object) {
            mContext = context;
            mObjectList = object;
            mResource = resource;
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            if (mObjectList != null) {
                return mObjectList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            if (mObjectList != null) {
                return mObjectList.get(i);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id; ids are not stable across reloads.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup parent) {
            View rowView;
            DetailViewHolder holder;
            if (view == null) {
                // Casts the context to Activity for its inflater, so the adapter must be built
                // with an Activity context, as onCreate does.
                rowView = ((Activity) mContext).getLayoutInflater().inflate(mResource, parent, false);

                holder = new DetailViewHolder();
                holder.dateLabel = (TextView) rowView.findViewById(R.id.date_label);
                holder.titleLabel = (TextView) rowView.findViewById(R.id.title_label);
                holder.descriptionLabel = (TextView) rowView.findViewById(R.id.description_label);
                holder.valueLabel = (TextView) rowView.findViewById(R.id.value_label);
                holder.iconLabel = (TextView) rowView.findViewById(R.id.icon_label);
                holder.showOnMapLayout = (RelativeLayout) rowView.findViewById(R.id.show_on_map_layout);
                holder.clearAlertLayout = (RelativeLayout) rowView.findViewById(R.id.clear_alert_layout);

                rowView.setTag(holder);
            } else {
                holder = (DetailViewHolder) view.getTag();
                rowView = view;
            }

            final STSensorAlertInfo alertInfo = mObjectList.get(i);

            // Formats the current time in the same yyyy-MM-dd HH:mm:ss pattern passed alongside
            // the stored date to STUtils.getTimeDiff.
            Date currentTime = new Date();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String currentTimeString = dateFormat.format(currentTime);
            holder.titleLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue(alertInfo.getTitle()));
            // getStatus() must not return null here; "new" alerts get the accent colour and all
            // others are greyed.
            if (alertInfo.getStatus().equals("new")) {
                holder.titleLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorAccent));
            } else {
                holder.titleLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.color_cccccc));
            }

            String dateTimeStringFull = alertInfo.getDate();
            dateTimeStringFull.split(" ");

            // time difference in seconds
            int timeDiff = STUtils.getTimeDiff(dateTimeStringFull, currentTimeString);
            // Splits the difference into units; for timeDiff = 90061 this gives 1 day, 1 hour, 1
            // minute, and the label is "1" plus the days text.
            long days = timeDiff / 86400;
            long hours = (timeDiff % 86400) / 3600;
            long minutes = (timeDiff % 3600) / 60;
            long seconds = (timeDiff % 60) / 60;

            String agoString = "";
            // Only the largest non-zero unit is shown; for timeDiff = 5000, days is 0 and hours is
            // 5000 / 3600 = 1, so the label is "1" plus the hours text.
            if (days >= 1) {
                agoString = String.valueOf((int) days) + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_days");
            } else if (hours >= 1) {
                agoString = String.valueOf((int) hours) + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_hours");
            } else if (minutes >= 1) {
                agoString = String.valueOf((int) minutes) + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_minutes");
            } else if (seconds >= 1) {
                agoString = String.valueOf((int) seconds) + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds");
            } else {
                agoString = String.valueOf(timeDiff) + " " + STLanguageHandler.getInstance(getApplicationContext()).getStringValue("text_seconds");
            }

            holder.dateLabel.setText("" + agoString);
            // Title and description are stored as language keys and translated through
            // STLanguageHandler.
            holder.descriptionLabel.setText(STLanguageHandler.getInstance(getApplicationContext()).getStringValue(alertInfo.getDescription()));
            // The reading is shown with its stored unit, such as a value followed by a space and
            // the unit text.
            holder.valueLabel.setText(alertInfo.getValue() + " " + alertInfo.getUnit());
            // Stored sensor names are "light", "h2o", "ambient" and "temp". Unknown names leave the
            // recycled icon unchanged.
            switch (alertInfo.getSensor()) {
                case "light":
                    holder.iconLabel.setBackgroundResource(R.drawable.ic_light);
                    break;

                case "h2o":
                    holder.iconLabel.setBackgroundResource(R.drawable.ic_humidity);
                    break;

                case "ambient":
                case "temp":
                    holder.iconLabel.setBackgroundResource(R.drawable.ic_temperature);
                    break;
            }

            // Listeners are reassigned on every bind because rows are recycled; each new listener
            // captures this position's alertInfo.
            holder.showOnMapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(STAlertListActivity.this, STAlertMapsActivity.class);
                    // The alert object itself travels as the "extra_sensor_alert_info" extra, so
                    // the map activity can open on that one alert.
                    intent.putExtra("extra_sensor_alert_info", alertInfo);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
            });

            holder.clearAlertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation before changing the alert's status.
                    LovelyStandardDialog lovelyStandardDialog = new LovelyStandardDialog(STAlertListActivity.this)
                            .setTopColorRes(R.color.warning)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_alert_filled)
                            .setTitle(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("clear_the_alert_text"))
                            .setMessage(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("sure_to_clear_alert_text"))
                            .setPositiveButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("yes_text").toUpperCase(), new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Changes the in-memory status, saves it with update(), then
                                    // reloads the list with no filter; the segment highlight is
                                    // left as it was.
                                    alertInfo.setStatus("cleared");
                                    alertInfo.update(STAlertListActivity.this);
                                    setupAlertList();
                                }
                            })
                            .setNegativeButton(STLanguageHandler.getInstance(getApplicationContext()).getStringValue("no_text").toUpperCase(), null);
                    lovelyStandardDialog.show();
                }
            });

            return rowView;
        }
    }

    private class STAlertBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("STAlertListActivity", "onReceive: receive intent from alert");
            if (intent != null) {
                // Only this action is registered, and getAction() is dereferenced without a null
                // check.
                if (intent.getAction().equals("com.fenvitix.sensor.NEW_ALERT_STORED_INTENT_FILTER")) {
                    setupAlertList();
                }
            }
        }
    }

    /**
     * Loads alerts for one WHERE clause off the main thread and then updates the list and
     * empty-state views on it.
     */
    private class STSetupAlertListAsync extends AsyncTask<Void, Void, List<STSensorAlertInfo>> {

        /**
         * Filter text passed to STSensorAlertInfo.getAlertList; an empty string means no filter.
         */
        private String whereClause = "";

        STSetupAlertListAsync(String where) {
            this.whereClause = where;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before loading, showing the spinner in place of the list.
            mProgressbar.setVisibility(View.VISIBLE);

            alertListView.setVisibility(View.GONE);
        }

        @Override
        protected List<STSensorAlertInfo> doInBackground(Void... voids) {

            // Runs on a background thread; the local alertList shadows the activity field, which
            // is only changed later in onPostExecute.
            List<STSensorAlertInfo> alertList = STSensorAlertInfo.getAlertList(STAlertListActivity.this, whereClause);

            return alertList;
        }

        @Override
        protected void onPostExecute(List<STSensorAlertInfo> sensorAlertInfos) {
            // Assumes getAlertList never returns null; size() would throw otherwise.
            if (sensorAlertInfos.size() > 0) {
                // Replaces the contents in place rather than swapping the list object, so the
                // adapter keeps the same reference.
                alertList.clear();
                alertList.addAll(sensorAlertInfos);
                adapter.notifyDataSetChanged();

                alertListView.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
                noAlertImageView.setVisibility(View.GONE);
                noAlertLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            } else {
                // On an empty result the previous rows stay in alertList, but the list view is
                // hidden and the empty-state image and label are shown.
                alertListView.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                noAlertImageView.setVisibility(View.VISIBLE);
                noAlertLabel.setVisibility(View.VISIBLE);
            }

            // Hides the spinner whichever branch ran.
            mProgressbar.setVisibility(View.GONE);
        }
    }
}
