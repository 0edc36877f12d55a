// Stand-in for com.github.mikephil.charting.data.DataSet (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled series of entries drawn in one colour. */
public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private final String label;
    private int color = Color.rgb(140, 234, 255);

    protected DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
        this.label = label;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public String getLabel() {
        return label;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
