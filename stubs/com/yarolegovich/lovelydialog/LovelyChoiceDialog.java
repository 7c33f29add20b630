// Stand-in for lovely-dialog's LovelyChoiceDialog (lovely-dialog is not served): a lovely dialog
// listing the caller's adapter; a tap hands the chosen position and item to the listener and closes
// the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class LovelyChoiceDialog extends AbsLovelyDialog<LovelyChoiceDialog> {

    public LovelyChoiceDialog(Context context) {
        super(context);
    }

    public <T> LovelyChoiceDialog setItems(final ArrayAdapter<T> adapter, final OnItemSelectedListener<T> listener) {
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemSelected(position, adapter.getItem(position));
                }
                dialog.dismiss();
            }
        });
        contentContainer.removeAllViews();
        contentContainer.addView(listView);
        return this;
    }

    public interface OnItemSelectedListener<T> {

        void onItemSelected(int position, T item);
    }
}
