// Stand-in for com.github.mikephil.charting.data.Entry (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

/** One value at an x index (the position in the chart's x labels). */
public class Entry {

    private final float val;
    private final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }

    public float getVal() {
        return val;
    }

    public int getXIndex() {
        return xIndex;
    }
}
