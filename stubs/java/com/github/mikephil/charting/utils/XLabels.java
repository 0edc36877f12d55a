// Stand-in for com.github.mikephil.charting.utils.XLabels (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Style of a chart's x-axis labels. */
public class XLabels {

    public enum XLabelPosition {
        TOP, BOTTOM
    }

    private int textColor = Color.BLACK;
    private XLabelPosition position = XLabelPosition.TOP;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setPosition(XLabelPosition position) {
        this.position = position;
    }

    public XLabelPosition getPosition() {
        return position;
    }
}
