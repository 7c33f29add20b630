/*
 * A BottomSheetBehavior whose user dragging can be switched off. While dragging is disabled, touch
 * interception, touch handling and nested-scroll start all return false, so the sheet ignores the
 * user's drags and nested scrolling. State changes made from code are not affected.
 */
package com.fenvitix.sensor.helper;

import android.content.Context;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class STBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    /**
     * Defaults to true, so the sheet behaves like the stock behaviour until dragging is disabled.
     */
    private boolean mAllowUserDragging = true;

    public STBottomSheetBehavior() {
        super();
    }

    /**
     * CoordinatorLayout uses this constructor when the behaviour is named in XML.
     */
    public STBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowUserDragging(boolean allowUserDragging) {
        mAllowUserDragging = allowUserDragging;
    }


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if(!mAllowUserDragging) {
            return false;
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        if(!mAllowUserDragging) {
            return false;
        }
        return super.onTouchEvent(parent, child, event);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, V child, View directTargetChild, View target, int nestedScrollAxes) {
        if(!mAllowUserDragging) {
            return false;
        }
        return super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, nestedScrollAxes);
    }
}
