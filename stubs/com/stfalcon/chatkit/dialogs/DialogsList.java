// Stand-in for ChatKit's DialogsList (ChatKit is not served for android.support): the RecyclerView
// that shows a DialogsListAdapter.
package com.stfalcon.chatkit.dialogs;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DialogsList extends RecyclerView {

    public DialogsList(Context context) {
        super(context);
    }

    public DialogsList(Context context, @Nullable AttributeSet attrs) {
        // No layout manager or style is set here, unlike ChatKit, whose DialogsList sets a
        // vertical LinearLayoutManager when given its adapter.
        super(context, attrs);
    }

    public DialogsList(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
