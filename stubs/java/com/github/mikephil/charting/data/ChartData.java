// Stand-in for com.github.mikephil.charting.data.ChartData (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

/** The x labels of a chart and the data sets drawn against them. */
public abstract class ChartData<S extends DataSet<? extends Entry>> {

    private final List<String> xVals;
    private final List<S> dataSets;

    protected ChartData(List<String> xVals, List<S> dataSets) {
        this.xVals = xVals == null ? new ArrayList<String>() : xVals;
        this.dataSets = dataSets == null ? new ArrayList<S>() : dataSets;
    }

    public List<String> getXVals() {
        return xVals;
    }

    public List<S> getDataSets() {
        return dataSets;
    }
}
