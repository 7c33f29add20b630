// Stand-in for lovely-dialog's LovelyCustomDialog (lovely-dialog is not served): a lovely dialog
// showing the caller's layout, with click listeners on its views that may close the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public class LovelyCustomDialog extends AbsLovelyDialog<LovelyCustomDialog> {

    public LovelyCustomDialog(Context context) {
        super(context);
    }

    public LovelyCustomDialog setView(int layoutRes) {
        contentContainer.removeAllViews();
        LayoutInflater.from(context).inflate(layoutRes, contentContainer, true);
        return this;
    }

    public LovelyCustomDialog setListener(int viewId, final boolean closeOnClick,
                                          final View.OnClickListener listener) {
        View view = contentContainer.findViewById(viewId);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                if (closeOnClick) {
                    dialog.dismiss();
                }
            }
        });
        return this;
    }
}
