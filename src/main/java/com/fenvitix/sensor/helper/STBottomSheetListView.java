package com.fenvitix.sensor.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * ListView for use inside a bottom sheet. It never intercepts touches and, while it can scroll,
 * stops its parent from taking the gesture.
 */
public class STBottomSheetListView extends ListView {

    public STBottomSheetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never allow the ListView to intercept touch events.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (canScrollVertically(this)) {
            // Disallow the touch request for parent scroll on touch of child view
            this.getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);

    }

    /**
     * Returns true when the first item is not flush at the top. It also returns true when the last
     * visible position equals the child count.
     */
    public boolean canScrollVertically(AbsListView absListView) {

        if(absListView == null || absListView.getChildCount() <= 0){
            return false;
        }

        // true when the list is not scrolled to its very top
        boolean original;
        boolean b0 = absListView.getFirstVisiblePosition() == 0;
        // Safe here because a child count above zero was checked just above.
        boolean b1 = absListView.getChildAt(0).getTop() == 0;
        boolean b2 = b0 && b1;
        original= !b2;
        b0 = absListView.getLastVisiblePosition() == absListView.getChildCount();
        return original || b0;
    }
}
