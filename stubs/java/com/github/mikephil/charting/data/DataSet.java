// Stand-in for com.github.mikephil.charting.data.DataSet (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/** A labelled series of entries drawn in one colour. */
public abstract class DataSet<T extends Entry> {

    private final List<T> yVals;
    private int color = Color.GRAY;

    /** The label names the series in the library's legend, which is not drawn here. */
    protected DataSet(List<T> yVals, String label) {
        this.yVals = yVals == null ? new ArrayList<T>() : yVals;
    }

    public List<T> getYVals() {
        return yVals;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
