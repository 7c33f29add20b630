// Stand-in for MPAndroidChart 2.1.x's XAxis (that API is not served): where the x axis sits.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    private XAxisPosition position = XAxisPosition.TOP;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    public enum XAxisPosition {
        /**
         * Only two of MPAndroidChart's x axis positions exist here.
         */
        TOP, BOTTOM
    }
}
