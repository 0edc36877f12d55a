// Stand-in for com.github.mikephil.charting.data.BarDataSet (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {

    public BarDataSet(ArrayList<BarEntry> yVals, String label) {
        super(yVals, label);
    }
}
