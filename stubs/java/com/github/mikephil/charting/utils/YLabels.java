// Stand-in for com.github.mikephil.charting.utils.YLabels (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.utils;

import android.graphics.Color;

/** Style of a chart's y-axis labels. */
public class YLabels {

    private int textColor = Color.BLACK;

    public void setTextColor(int color) {
        textColor = color;
    }

    public int getTextColor() {
        return textColor;
    }
}
