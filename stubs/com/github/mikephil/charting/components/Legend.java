// Stand-in for MPAndroidChart 2.1.x's Legend (that API is not served): how the chart's key of line
// labels is drawn.
package com.github.mikephil.charting.components;

import android.graphics.Color;

public class Legend {

    private int textColor = Color.BLACK;

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getTextColor() {
        return textColor;
    }
}
