package com.cysatro.on_sho.charts;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to set blood pressure data on the bar chart and customize its view
 * using charting library (counterpart of LineChartActivity)
 */
public class BarChartActivity {

    /**
     * Shared by both methods. setPressureData draws into whatever chart this holds, so setBarView
     * assigns it first.
     */
    private static BarChart mChart;

    /**
     * Fills the BarChart inside the given view with one pair of bars per date: systolic (up)
     * and diastolic (down). Index i of both value lists belongs to date i.
     */
    public static void setBarView(View view, List<Integer> up, List<Integer> down, List<String> dates) {

        // This must run before setPressureData, which writes its data into mChart.
        mChart = (BarChart) view.findViewById(R.id.barChart);

        // convert the dates to the Persian calendar
        ArrayList<String> xVals = new ArrayList<String>();
        // There is one label per date, in list order, so label i sits under the bars with x index
        // i.
        for (int i = 0; i < dates.size(); i++) {
            xVals.add(MyPersianConvertor.persianDate(dates.get(i)));
        }

        mChart.setValueTextColor(Color.parseColor("#666666"));
        mChart.setUnit("");
        mChart.setDrawUnitsInChart(true);
        // The y axis is not forced to begin at zero. The bars then use the range of the pressure
        // values, so small differences stay visible.
        mChart.setStartAtZero(false);
        mChart.setDrawYValues(true);

        mChart.setDrawBorder(true);
        // Of the border sides, only the bottom one is drawn.
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] {BarLineChartBase.BorderPosition.BOTTOM});
        mChart.setDescription("");
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        mChart.setHighlightEnabled(true);
        mChart.setTouchEnabled(true);
        mChart.setDragEnabled(true);
        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(true);
        mChart.setDrawVerticalGrid(false);
        mChart.setDrawHorizontalGrid(false);
        mChart.setPinchZoom(false);
        mChart.setBackgroundColor(Color.parseColor("#ffffff"));

        // The data is set before animateX, so the 2500 ms animation runs over the bars just added.
        setPressureData(up, down, xVals);
        mChart.animateX(2500);

        // customize the labels of the axes
        XLabels xl = mChart.getXLabels();
        xl.setTextColor(Color.parseColor("#999999"));
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        YLabels yl = mChart.getYLabels();
        yl.setTextColor(Color.parseColor("#b3b3b3"));

        // This is the last call, so the redraw picks up the label colours and positions set above.
        mChart.invalidate();
    }

    /**
     * Two data sets on the same x indices, so each date shows its two bars side by side.
     */
    private static void setPressureData(List<Integer> up, List<Integer> down, ArrayList<String> xVals) {

        ArrayList<BarEntry> upVals = new ArrayList<BarEntry>();
        int i = 0;
        // Each entry's x index is its position in the list. If a list is shorter than dates, the
        // later dates have no bar from that list.
        for (int upValue : up) {
            upVals.add(new BarEntry(upValue, i++));
        }
        ArrayList<BarEntry> downVals = new ArrayList<BarEntry>();
        // i restarts at 0, so diastolic value i shares the x index of systolic value i.
        i = 0;
        for (int downValue : down) {
            downVals.add(new BarEntry(downValue, i++));
        }

        BarDataSet upSet = new BarDataSet(upVals, "فشار بالا");
        upSet.setColor(Color.parseColor("#E84C3D"));
        BarDataSet downSet = new BarDataSet(downVals, "فشار پایین");
        downSet.setColor(Color.parseColor("#33cc66"));

        ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
        dataSets.add(upSet);
        dataSets.add(downSet);
        // Both sets index into xVals, and that is what pairs the two bars under one date label.
        BarData data = new BarData(xVals, dataSets);

        mChart.setData(data);
    }
}
