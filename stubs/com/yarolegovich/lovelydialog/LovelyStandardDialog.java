// Stand-in for lovely-dialog's LovelyStandardDialog (lovely-dialog is not served): a lovely dialog
// with positive and negative buttons (the AlertDialog's own buttons) that run the caller's listener
// and close the dialog.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    private Integer buttonsColor;

    public LovelyStandardDialog(Context context) {
        super(context);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if (buttonsColor == null) {
                    return;
                }
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    Button button = dialog.getButton(which);
                    if (button != null) {
                        button.setTextColor(buttonsColor);
                    }
                }
            }
        });
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, text, new ButtonListener(listener));
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, text, new ButtonListener(listener));
        return this;
    }

    /**
     * Hands the tapped button to the caller's listener; the AlertDialog closes itself afterwards.
     */
    private class ButtonListener implements DialogInterface.OnClickListener {

        private final View.OnClickListener listener;

        ButtonListener(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            if (listener != null) {
                listener.onClick(dialog.getButton(which));
            }
        }
    }
}
