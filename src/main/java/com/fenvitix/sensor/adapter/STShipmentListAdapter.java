/*
 * Backs a ListView with a mixed list. getItemViewType sorts entries into shipment rows and button
 * rows, so the ListView recycles a row only into an entry of the same kind. getView then fills
 * either a holder-based shipment row or the assign button row, whose click is forwarded to the
 * listener set with setListener. A shipment row shows milkrun stops, a status icon, the local date
 * and time, the quantity and the locations.
 */
package com.fenvitix.sensor.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvitix.sensor.R;
import com.fenvitix.sensor.model.shipment.STShipmentInfo;
import com.fenvitix.sensor.model.shipment.STShipmentStop;
import com.fenvitix.sensor.tools.STLanguageHandler;
import com.fenvitix.sensor.utils.STUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * List of shipments found by reference number. Each STShipmentInfo entry is drawn with the row
 * layout given to the constructor, the same row as the shipment tab shows. A String entry is the
 * marker row after the shipment: it shows the assign button, whose tap goes to the listener.
 */
public class STShipmentListAdapter extends ArrayAdapter<Object> {

    /**
     * The two values are the row kinds reported to the ListView; getViewTypeCount must match their
     * number.
     */
    private static final int VIEW_TYPE_SHIPMENT = 0;
    private static final int VIEW_TYPE_BUTTON = 1;

    private final int resource;
    /**
     * May be null; a tap on the assign button is then ignored.
     */
    private STShipmentListAdapterListener listener;

    public interface STShipmentListAdapterListener {
        void onAssignButtonTapped(Button sender);
    }

    public STShipmentListAdapter(Context context, @LayoutRes int resource, List<Object> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    public void setListener(STShipmentListAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a shipment, not only a String, counts as a button row.
        return getItem(position) instanceof STShipmentInfo ? VIEW_TYPE_SHIPMENT : VIEW_TYPE_BUTTON;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof STShipmentInfo) {
            return getShipmentView((STShipmentInfo) item, convertView, parent);
        }
        // Since rows are recycled only within their kind, convertView here can only be a button
        // row or null, so it is reused without checks.
        return getButtonView(convertView, parent);
    }

    private View getButtonView(View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // The button row always uses its own layout, not the resource given to the
            // constructor.
            rowView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_detail_button_item, parent, false);
        }
        TextView descriptionLabel = rowView.findViewById(R.id.description_label);
        // The row layout's description text is hidden, leaving only the button.
        descriptionLabel.setVisibility(View.GONE);

        final Button assignButton = rowView.findViewById(R.id.submit_button);
        assignButton.setText(STLanguageHandler.getInstance(getContext()).getStringValue("accept").toUpperCase());
        assignButton.setEnabled(true);
        // The listener is set on every bind, so a recycled row always reports its own button, and
        // the tapped Button is passed along.
        assignButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAssignButtonTapped(assignButton);
                }
            }
        });
        return rowView;
    }

    private View getShipmentView(STShipmentInfo dItem, View convertView, ViewGroup parent) {
        View rowView;
        ShipmentItemHolder holder;
        // A new row caches its views in a ShipmentItemHolder stored as the tag; a recycled row
        // reuses that holder instead of looking the views up again.
        if (convertView == null) {
            rowView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
            holder = new ShipmentItemHolder();
            holder.destinationLabel = (TextView) rowView.findViewById(R.id.destination_label);
            holder.originLabel = (TextView) rowView.findViewById(R.id.origin_label);
            holder.quantityValLabel = (TextView) rowView.findViewById(R.id.quantity_val_abel);
            holder.weightValLabel = (TextView) rowView.findViewById(R.id.weight_val_label);
            holder.volumeValLabel = (TextView) rowView.findViewById(R.id.volume_val_label);
            holder.dateLabel = (TextView) rowView.findViewById(R.id.date_label);
            holder.timeLabel = (TextView) rowView.findViewById(R.id.time_label);
            holder.shipmentNumLabel = (TextView) rowView.findViewById(R.id.shipment_num_label);
            holder.statusIcon = (ImageView) rowView.findViewById(R.id.status_label);
            holder.childLayout = (LinearLayout) rowView.findViewById(R.id.child_layout);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ShipmentItemHolder) convertView.getTag();
        }

        // Milkrun stops are listed under the shipment, one child row per stop.
        if (dItem.getStops() != null && dItem.getStops().length > 0) {
            // Old child rows are removed first, so a recycled row does not keep the stops of the
            // shipment it showed before.
            holder.childLayout.removeAllViews();
            for (STShipmentStop shipmentStop : dItem.getStops()) {
                View sView = LayoutInflater.from(getContext()).inflate(R.layout.shipment_list_item_milkrun_child, null);
                TextView sequenceLabel = sView.findViewById(R.id.sequence_label);
                TextView stopTitleLabel = sView.findViewById(R.id.title_label);
                TextView stopSubtitleLabel = sView.findViewById(R.id.subtitle_label);
                TextView accessoryLabel = sView.findViewById(R.id.accessory_label);

                String stopName = shipmentStop.getName();
                String stopCity = shipmentStop.getCity();
                String stopAddress = shipmentStop.getAddress();
                sequenceLabel.setText(String.valueOf(shipmentStop.getStopNbr()));
                // The title falls back from the stop name to its city and then to "N/A": an empty
                // name with city "X" shows "X", and an empty name with no city shows "N/A".
                if (stopName == null || stopName.equals("")) {
                    if (stopCity == null || stopCity.equals("")) {
                        stopName = "N/A";
                    } else {
                        stopName = stopCity;
                    }
                }
                stopTitleLabel.setText(stopName);

                // The subtitle falls back the same way, from the address to the city to "N/A"; a
                // stop with neither name, address nor city shows "N/A" twice.
                if (stopAddress == null || stopAddress.equals("")) {
                    if (stopCity == null || stopCity.equals("")) {
                        stopCity = "N/A";
                    }
                    stopAddress = stopCity;
                }
                stopSubtitleLabel.setText(stopAddress);

                accessoryLabel.setVisibility(View.GONE);
                holder.childLayout.addView(sView);
            }
            holder.childLayout.setVisibility(View.VISIBLE);
        } else {
            // Without stops the child rows are only hidden, not removed; the next row with stops
            // clears them.
            holder.childLayout.setVisibility(View.GONE);
        }

        // The icon and the date follow the status: a new shipment shows its pickup date, a picked
        // up one its delivery date and a delivered one the actual delivery date.
        String status = dItem.getStatus();
        String serverDate;
        int iconRes;
        // Any other status, null included, is treated as delivered.
        if (status != null && status.equals("Created")) {
            iconRes = R.drawable.ic_pickup;
            serverDate = dItem.getPickupStartDt();
        } else if (status != null && status.equals("Picked Up")) {
            iconRes = R.drawable.ic_intransit;
            serverDate = dItem.getDeliveryStartDt();
        } else {
            iconRes = R.drawable.ic_delivered;
            serverDate = dItem.getDelivery().getActualDeliveryDt();
        }
        holder.statusIcon.setImageDrawable(STUtils.changeDrawableColor(getContext(), iconRes, R.color.colorAccent));

        // The literal text "null" is treated like a missing value, and both labels then show the
        // "DATE" / "N/A" placeholders.
        if (serverDate != null && !serverDate.equalsIgnoreCase("null") && !serverDate.equals("")) {
            // The converted value is parsed with the yyyy-MM-dd HH:mm:ss pattern, then formatted
            // twice: a time of 14:05 comes out as the day in MM/dd/yy form and the time "02:05
            // PM".
            String myDate = STUtils.convertToCurrentTimeZone(serverDate);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            SimpleDateFormat dateFormat2 = new SimpleDateFormat("MM/dd/yy", Locale.getDefault());
            SimpleDateFormat timeFormat2 = new SimpleDateFormat("hh:mm a", Locale.getDefault());
            try {
                String currentDate = dateFormat2.format(dateFormat.parse(myDate));
                // Some locales format the marker as "a.m." or "p.m."; the two replacements turn
                // them into "AM" and "PM".
                String currentTime = timeFormat2.format(dateFormat.parse(myDate)).replace("a.m.", "AM");
                currentTime = currentTime.replace("p.m.", "PM");
                holder.dateLabel.setText(currentDate);
                holder.timeLabel.setText(currentTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            holder.dateLabel.setText("DATE");
            holder.timeLabel.setText("N/A");
        }

        String qty;
        // A missing quantity, including the text "null", is shown as 0: a null quantity with load
        // type "pallet" reads "0 PALLET".
        if (dItem.getQty() == null || dItem.getQty().equals("") || dItem.getQty().equalsIgnoreCase("null")) {
            qty = "0";
        } else {
            qty = dItem.getQty();
        }

        holder.shipmentNumLabel.setText(dItem.getShipmentNbr());
        holder.originLabel.setText(dItem.getPickup().getCity() + ", " + dItem.getPickup().getState());
        holder.destinationLabel.setText(dItem.getDelivery().getCity() + ", " + dItem.getDelivery().getState());
        holder.quantityValLabel.setText(qty + " " + dItem.getLoadType().toUpperCase());
        holder.weightValLabel.setText(dItem.getWt());
        holder.volumeValLabel.setText(dItem.getVol());
        return rowView;
    }

    /**
     * One instance per shipment row view, holding its views so that binding skips findViewById.
     */
    private static class ShipmentItemHolder {
        TextView destinationLabel;
        TextView originLabel;
        TextView quantityValLabel;
        TextView weightValLabel;
        TextView volumeValLabel;
        TextView dateLabel;
        TextView timeLabel;
        TextView shipmentNumLabel;
        ImageView statusIcon;
        LinearLayout childLayout;
    }
}
