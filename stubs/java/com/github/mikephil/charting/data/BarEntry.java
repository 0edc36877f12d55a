// Stand-in for com.github.mikephil.charting.data.BarEntry (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
