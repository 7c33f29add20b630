/*
 * Shows stored sensor alerts in a list and lets the user narrow it by status, by day or by sensor
 * kind. Every filter becomes a SQL WHERE fragment handed to STSetupAlertListAsync. That task loads
 * rows through STSensorAlertInfo.getAlertList off the main thread and copies them into alertList,
 * the same list AlertListAdapter draws from. A receiver is registered in onCreateView and removed
 * in onDestroyView; it reloads the unfiltered list when a new-alert broadcast arrives, and
 * clearing an alert from a row saves the new status and reloads the same way. updateFilterButtonBg
 * keeps the three segment buttons' highlight in step with the chosen filter.
 */
package com.fenvitix.sensor.fragment;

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
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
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

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.STAlertMapsActivity;
import com.fenvitix.sensor.model.STSensorAlertInfo;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;
import com.yarolegovich.lovelydialog.LovelyCustomDialog;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class STAlertFragment extends Fragment implements View.OnClickListener {
    private View view;
    private ProgressBar mProgressbar;
    private RelativeLayout progressLayout;
    private ListView alertListView;
    private ImageView noAlertImageView;
    private TextView noAlertLabel;
    /**
     * Built over alertList itself, so a refresh must change that list in place and then call
     * notifyDataSetChanged rather than assign a new list.
     */
    private AlertListAdapter adapter;
    private Button allAlertButton, newAlertButton, clearedAlertButton;

    /**
     * Shared by reference with the adapter, and changed only in onPostExecute on the main thread.
     */
    private List<STSensorAlertInfo> alertList = new ArrayList<>();

    private STAlertBroadcastReceiver broadcastReceiver;
    /**
     * The action here must equal the one compared in STAlertBroadcastReceiver.onReceive, or
     * matching broadcasts will not cause a reload.
     */
    private IntentFilter intentFilter = new IntentFilter("com.fenvitix.sensor" + ".NEW_ALERT_STORED_INTENT_FILTER");

    /**
     * The index order of all, new and cleared is relied on by updateFilterButtonBg, which picks
     * the left, middle or right background from it.
     */
    private Button[] filterButtons = new Button[3];

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every part starts hidden; the first load's onPostExecute decides whether the list or the
        // empty-state views appear.
        view = inflater.inflate(R.layout.fragment_alert, container, false);
        mProgressbar = (ProgressBar) view.findViewById(R.id.progress_bar);
        ((TextView)view.findViewById(R.id.queued_event_title)).setText(STLanguageHandler.getInstance(getContext()).getStringValue("alert_text"));
        progressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);
        alertListView = (ListView) view.findViewById(R.id.queue_listview);
        noAlertImageView = (ImageView) view.findViewById(R.id.no_queue_imageview);
        noAlertLabel = (TextView) view.findViewById(R.id.no_queue_label);
        noAlertLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue("no_alert_text"));
        mProgressbar.setVisibility(View.GONE);
        noAlertImageView.setVisibility(View.GONE);
        noAlertLabel.setVisibility(View.GONE);
        alertListView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);

        //segment filter buttons
        allAlertButton = (Button) view.findViewById(R.id.all_alert_button);
        newAlertButton = (Button) view.findViewById(R.id.new_alert_button);
        clearedAlertButton = (Button) view.findViewById(R.id.cleared_alert_button);
        Button mapsButton = (Button) view.findViewById(R.id.maps_button);

        allAlertButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("all_alert_segment_text"));
        newAlertButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("new_alert_segment_text"));
        clearedAlertButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("cleared_alert_segment_text"));

        allAlertButton.setOnClickListener(this);
        newAlertButton.setOnClickListener(this);
        clearedAlertButton.setOnClickListener(this);
        mapsButton.setOnClickListener(this);

        // Must be filled before any click can call updateFilterButtonBg, which walks this array.
        filterButtons[0] = allAlertButton;
        filterButtons[1] = newAlertButton;
        filterButtons[2] = clearedAlertButton;

        //filter list
        Button calendarButton = (Button) view.findViewById(R.id.calendar_button);
        Button sensorButton = (Button) view.findViewById(R.id.sensor_button);

        calendarButton.setOnClickListener(this);
        sensorButton.setOnClickListener(this);

        // The adapter has to exist before setupAlertList runs, because onPostExecute calls
        // notifyDataSetChanged on it.
        adapter = new AlertListAdapter(getContext(), R.layout.alert_list_item, alertList);
        alertListView.setAdapter(adapter);
        setupAlertList();

        broadcastReceiver = new STAlertBroadcastReceiver();
        // Registered on the host activity rather than the fragment, so it has to be unregistered
        // in onDestroyView before the view goes away.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check covers a view that was destroyed before onCreateView finished creating
        // the receiver.
        if (broadcastReceiver != null) {
            getActivity().unregisterReceiver(broadcastReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Setup alert list from sql
     */
    private void setupAlertList() {
        // An empty clause loads every alert. The receiver and the clear-alert confirmation also
        // come through here, so those reloads drop whatever filter was showing.
        STSetupAlertListAsync task = new STSetupAlertListAsync("");
        task.execute();
    }

    @Override
    public void onClick(View v) {
        // The three segment buttons highlight themselves and reload with a status clause. The
        // calendar and sensor buttons open dialogs whose choices clear the highlight. The maps
        // button opens the map screen with no alert attached.
        switch (v.getId()) {
            case R.id.all_alert_button:
                updateFilterButtonBg(allAlertButton);
                // The task variable declared in this case stays in scope for the later cases,
                // because all cases share the switch block.
                STSetupAlertListAsync task = new STSetupAlertListAsync("");
                task.execute();
                break;
            case R.id.new_alert_button:
                updateFilterButtonBg(newAlertButton);
                // Every clause passed to the task starts with a space and the WHERE keyword; the
                // status values match the strings that getView and the clear action compare and
                // write.
                task = new STSetupAlertListAsync(" WHERE status='new'");
                task.execute();
                break;
            case R.id.cleared_alert_button:
                updateFilterButtonBg(clearedAlertButton);
                task = new STSetupAlertListAsync(" WHERE status='cleared'");
                task.execute();
                break;
            case R.id.calendar_button:
                showDateSelectionDialog();
                break;
            case R.id.sensor_button:
                showAlertOptionDialogWithIcon();
                break;
            case R.id.maps_button:
                Intent intent = new Intent(getActivity(), STAlertMapsActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void showDateSelectionDialog() {
        // Use the current date as the default date in the picker
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog
        DatePickerDialog dialog = new DatePickerDialog(getContext(),
                new DatePickerDialog.OnDateSetListener() {
                    // DatePicker reports a zero-based month, so one is added before formatting.
                    public void onDateSet(DatePicker view, int year, int month,
                                          int day) {
                        String strDay, strMonth;
                        strDay = String.valueOf(day);
                        // Day and month are zero-padded to two digits. For example, month index 2
                        // and day 5 give "03" and "05", so the prefix ends in -03-05.
                        if (strDay.length() == 1) {
                            strDay = "0" + strDay;
                        }
                        strMonth = String.valueOf(month + 1);
                        if (strMonth.length() == 1) {
                            strMonth = "0" + strMonth;
                        }
                        String date = String.valueOf(year) + "-" + strMonth + "-"
                                + strDay;
                        // The trailing % makes LIKE match every row whose date text starts with
                        // that day. With dates stored as yyyy-MM-dd HH:mm:ss, this covers any time
                        // on the chosen day.
                        String selection = " WHERE date LIKE '" + date + "%'";
                        STSetupAlertListAsync task = new STSetupAlertListAsync(selection);
                        task.execute();

                        // A day filter is none of the three segments, so all of them show as
                        // unselected.
                        updateFilterButtonBg(null);
                    }
                }, year, month, day);
        dialog.show();
        // The negative button gets the localized cancel text and a listener that does nothing, so
        // pressing it only closes the picker.
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, STLanguageHandler.getInstance(getContext()).getStringValue("cancel_text"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
        });

    }

    /**
     * Loads alerts for one WHERE clause. An AsyncTask can run only once, so each reload builds a
     * new instance.
     */
    private class STSetupAlertListAsync extends AsyncTask<Void, Void, List<STSensorAlertInfo>> {
        private String whereClause = "";

        STSetupAlertListAsync(String whereClause) {
            this.whereClause = whereClause;
        }

        @Override
        protected void onPreExecute() {
            // The progress bar shows and the list hides while the query runs.
            mProgressbar.setVisibility(View.VISIBLE);
            alertListView.setVisibility(View.GONE);
        }

        @Override
        protected List<STSensorAlertInfo> doInBackground(Void... params) {
            // Runs on a worker thread; only the result is passed back to the main thread.
            return STSensorAlertInfo.getAlertList(getContext(), this.whereClause);
        }

        @Override
        protected void onPostExecute(List<STSensorAlertInfo> alertInfos) {
            // A non-empty result replaces the list contents. An empty result shows the no-alert
            // image and label inside progressLayout and leaves alertList as it was, but hidden.
            if (alertInfos.size() > 0) {
                alertList.clear();
                alertList.addAll(alertInfos);
                adapter.notifyDataSetChanged();
                alertListView.setVisibility(View.VISIBLE);
                mProgressbar.setVisibility(View.GONE);
                noAlertImageView.setVisibility(View.GONE);
                noAlertLabel.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
            } else {
                alertListView.setVisibility(View.GONE);
                mProgressbar.setVisibility(View.GONE);
                noAlertImageView.setVisibility(View.VISIBLE);
                noAlertLabel.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.VISIBLE);
            }

            // Hides the progress bar whichever branch ran.
            mProgressbar.setVisibility(View.GONE);
        }
    }

    private class STAlertBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("STAlertListActivity", "onReceive: receive intent from alert");
            // Only the new-alert action triggers the reload, and the reload is always unfiltered.
            if (intent != null && intent.getAction().equals("com.fenvitix.sensor"
                    + ".NEW_ALERT_STORED_INTENT_FILTER")) {
                setupAlertList();
            }
        }
    }

    /**
     * Adapter
     */
    private class AlertListAdapter extends BaseAdapter {

        /**
         * This is the fragment's alertList, not a copy.
         */
        private List<STSensorAlertInfo> mObjectList;

        private Context mContext;

        private int mResource;

        AlertListAdapter(Context context, int resource, List<STSensorAlertInfo> currentItemsList) {
            mContext = context;
            mObjectList = currentItemsList;
            mResource = resource;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            if (mObjectList != null) {
                return mObjectList.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mObjectList != null) {
                return mObjectList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids do not follow an alert across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View singleRow = convertView;
            DetailViewHolder holder;

            // New rows cache their child lookups in the view tag, and recycled rows read them
            // back. The cast requires mContext to be an Activity.
            if(singleRow == null){
                singleRow = ((Activity)mContext).getLayoutInflater().inflate(mResource, parent, false);
                holder = new DetailViewHolder();
                holder.dateLabel = (TextView) singleRow.findViewById(R.id.date_label);
                holder.titleLabel = (TextView) singleRow.findViewById(R.id.title_label);
                holder.descriptionLabel = (TextView) singleRow.findViewById(R.id.description_label);
                holder.valueLabel = (TextView) singleRow.findViewById(R.id.value_label);
                holder.iconLabel = (TextView) singleRow.findViewById(R.id.icon_label);
                holder.showOnMapLayout = (RelativeLayout) singleRow.findViewById(R.id.show_on_map_layout);
                holder.clearAlertLayout = (RelativeLayout) singleRow.findViewById(R.id.clear_alert_layout);
                singleRow.setTag(holder);
            }else {
                holder = (DetailViewHolder)convertView.getTag();
            }

            // Final so that the click listeners below capture this row's alert.
            final STSensorAlertInfo dItem = mObjectList.get(position);

            Date currentDate = new Date();
            // The current time is formatted in the same pattern as stored alert dates, so that
            // getTimeDiff compares two strings of one form.
            String currentDateStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(currentDate);
            // Title and description are stored as keys and translated here.
            holder.titleLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue(dItem.getTitle()));
            // Alerts with status "new" get the accent colour; every other status is drawn grey.
            if (dItem.getStatus().equals("new")) {
                holder.titleLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
            } else {
                holder.titleLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.color_cccccc));
            }
            String detailDate = dItem.getDate();

            String[] dateTime = detailDate.split(" ");

            // The interval is in seconds, since a day is divided out as 86400. For example, 90061
            // gives day 1, shown as "1" with the days word; 7500 gives hour 2; and 150 gives
            // minute 2.
            long timeInterval = STUtils.getTimeDiff(detailDate, currentDateStr);
            long day = timeInterval / 86400;
            long hour = timeInterval % 86400 / 3600;
            long minute = timeInterval % 3600 / 60;
            long second = timeInterval % 60 / 60;

            // Shows only the largest unit that reaches one, truncated. Below a minute, the
            // interval itself is shown with the seconds word, so 42 becomes "42" plus that word.
            String durationTime = day >= 1 ? String.valueOf((int)day) + " " + STLanguageHandler.getInstance(getContext()).getStringValue("text_days") :
                    (hour >= 1 ? String.valueOf((int)hour) + " " + STLanguageHandler.getInstance(getContext()).getStringValue("text_hours") :
                            (minute >= 1 ? String.valueOf((int)minute) + " " + STLanguageHandler.getInstance(getContext()).getStringValue("text_minutes") :
                                    (second >= 1 ? String.valueOf((int)second) + " " + STLanguageHandler.getInstance(getContext()).getStringValue("text_seconds") :
                                            String.valueOf(timeInterval) + " " + STLanguageHandler.getInstance(getContext()).getStringValue("text_seconds"))));


            holder.dateLabel.setText(durationTime);
            holder.descriptionLabel.setText(STLanguageHandler.getInstance(getContext()).getStringValue(dItem.getDescription()));
            holder.valueLabel.setText(dItem.getValue() + " " + dItem.getUnit());
            // The ambient and temp sensors share the temperature icon. Other sensor values leave
            // the icon background unchanged.
            switch (dItem.getSensor()) {
                case "light":
                    holder.iconLabel.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_light, R.color.colorAccent));
                    break;
                case "h2o":
                    holder.iconLabel.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_humidity, R.color.colorAccent));
                    break;
                case "ambient":
                case "temp":
                    holder.iconLabel.setBackground(STUtils.changeDrawableColor(getContext(), R.drawable.ic_temperature, R.color.colorAccent));
                    break;
                default:
                    break;

            }

            // Listeners are set again on every bind so that a recycled row acts on its current
            // alert.
            holder.showOnMapLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), STAlertMapsActivity.class);
                    // The alert travels as an intent extra, so STSensorAlertInfo must be
                    // Serializable or Parcelable for putExtra to accept it.
                    intent.putExtra("extra_sensor_alert_info", dItem);
                    startActivity(intent);
                    // The transition override comes after startActivity so that it applies to that
                    // launch.
                    getActivity().overridePendingTransition(R.anim.bottomin, R.anim.normal);
                }
            });

            holder.clearAlertLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Asks for confirmation first; the negative button has no listener and just
                    // closes the dialog.
                    new LovelyStandardDialog(getContext())
                            .setTopColorRes(R.color.warning)
                            .setButtonsColorRes(R.color.colorAccent)
                            .setIcon(R.drawable.ic_alert_filled)
                            .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("clear_the_alert_text"))
                            .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("sure_to_clear_alert_text"))
                            .setPositiveButton(STLanguageHandler.getInstance(getContext()).getStringValue("yes_text").toUpperCase(), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //set status value to cleared
                                    dItem.setStatus("cleared");
                                    // The status is saved before the reload, so the fresh query
                                    // already sees the alert as cleared; the reload is unfiltered.
                                    dItem.update(getContext());
                                    setupAlertList();
                                }
                            })
                            .setNegativeButton(STLanguageHandler.getInstance(getContext()).getStringValue("no_text").toUpperCase(), null)
                            .show();
                }
            });

            return singleRow;
        }
    }

    /**
     * Alert sensor filter option popup list item.
     */
    private class STOptionItem {
        /**
         * A title and an icon resource for one row of a sensor option list.
         */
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
     * Passes 0 as the layout resource because getView inflates sensor_option_item itself.
     */
    private class STSensorAlertFilterAdapter extends ArrayAdapter<STOptionItem> {
        public STSensorAlertFilterAdapter(Context context, List<STOptionItem> objects) {
            super(context, 0, objects);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            ViewHolder holder;

            // Same recycling pattern as AlertListAdapter: child views are looked up once per
            // inflated row and kept in the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.sensor_option_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            STOptionItem item = getItem(position);
            holder.title.setText(item.getTitle());
            // The icon is drawn as the background of a TextView, not as an image.
            holder.icon.setBackgroundResource(item.getIcon());

            return convertView;
        }

        private final class ViewHolder {
            TextView title;
            TextView icon;

            ViewHolder(View v) {
                title = (TextView) v.findViewById(R.id.title_label);
                icon = (TextView) v.findViewById(R.id.icon_label);
            }
        }
    }

    private void showAlertOptionDialogWithIcon() {
        // Each sensor icon's listener loads alerts for that sensor. The true argument asks the
        // dialog to close once the icon is tapped.
        LovelyCustomDialog dialog = new LovelyCustomDialog(getContext());

        dialog.setView(R.layout.sensor_alert_option_layout)
                .setTopColorRes(R.color.colorPrimary)
                .setTitle(STLanguageHandler.getInstance(getContext()).getStringValue("alert_for_sensor_text"))
                .setIcon(R.drawable.ic_option)
                .setMessage(STLanguageHandler.getInstance(getContext()).getStringValue("select_sensor_for_alert_text"))
                .setListener(R.id.light_image_view, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        STSetupAlertListAsync task = new STSetupAlertListAsync(" WHERE sensor='light'");
                        task.execute();

                        updateFilterButtonBg(null);
                    }
                })
                .setListener(R.id.temperature_image_view, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Temperature covers both temp and ambient, the same grouping getView uses
                        // for the icon.
                        STSetupAlertListAsync task = new STSetupAlertListAsync(" WHERE sensor IN ('temp','ambient')");
                        task.execute();

                        updateFilterButtonBg(null);
                    }
                })
                .setListener(R.id.humidity_image_view, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        STSetupAlertListAsync task = new STSetupAlertListAsync(" WHERE sensor='h2o'");
                        task.execute();

                        updateFilterButtonBg(null);
                    }
                })
                .show();
    }

    /**
     * Gives the chosen segment its selected background and the other two their normal one, matched
     * by position in filterButtons. The middle button's selected state is a plain accent colour,
     * not a drawable. A null argument resets all three to normal.
     */
    private void updateFilterButtonBg(Button selectedButton) {
        if (selectedButton != null) {
            for (int i = 0; i < filterButtons.length; i++) {
                if (selectedButton.equals(filterButtons[i])) {
                    switch (i) {
                        case 0:
                            filterButtons[i].setBackgroundResource(R.drawable.far_left_toggle_selected_bg);
                            break;
                        case 1:
                            filterButtons[i].setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
                            break;
                        case 2:
                            filterButtons[i].setBackgroundResource(R.drawable.far_right_toggle_selected_bg);
                            break;
                        default:
                            break;
                    }
                } else {
                    switch (i) {
                        case 0:
                            filterButtons[i].setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
                            break;
                        case 1:
                            filterButtons[i].setBackgroundResource(R.drawable.middle_toggle_normal_bg);
                            break;
                        case 2:
                            filterButtons[i].setBackgroundResource(R.drawable.far_right_toggle_normal_bg);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            // Reached for the date and sensor filters, which belong to no segment.
            allAlertButton.setBackgroundResource(R.drawable.far_left_toggle_normal_bg);
            newAlertButton.setBackgroundResource(R.drawable.middle_toggle_normal_bg);
            clearedAlertButton.setBackgroundResource(R.drawable.far_right_toggle_normal_bg);
        }
    }

    /**
     * Static because it holds only view references and never reaches the fragment.
     */
    private static class DetailViewHolder{
        TextView titleLabel;
        TextView iconLabel;
        TextView descriptionLabel;
        TextView valueLabel;
        TextView dateLabel;
        RelativeLayout showOnMapLayout;
        RelativeLayout clearAlertLayout;
    }
}
