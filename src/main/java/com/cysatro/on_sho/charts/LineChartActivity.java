package com.cysatro.on_sho.charts;

import android.graphics.Color;
import android.view.View;

import com.github.mikephil.charting.charts.BarLineChartBase;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;
import com.cysatro.on_sho.R;
import com.cysatro.on_sho.calender.MyPersianConvertor;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to set data on chart and customize chart view
 * using charting library
 */


public class LineChartActivity {

    public static int range;
    private static LineChart mChart;
    public static int count;
    static List<Float> yWeightValues;
    static List<Integer> yBloodSugerValues;


    /**
     * Fills the LineChart inside the given view with weight or blood sugar points and styles it.
     * Only one series is shown per call, chosen by isSuger; the other list and its dates are still
     * converted but not drawn. Each date list must match its value list in size and order.
     */
    public static void setLineView(
            View view,
            int count,
            int range,
            List<Float> yWeightValues,
            List<Integer> ybloodSugerVals,
            List<String> weightDates,
            List<String> bloodSugerDates,
            boolean isSuger) {

        // mChart is static, so the chart from the most recent call is the one the data setters
        // below write to.
        mChart = (LineChart) view.findViewById(R.id.lineChart);

        //set count, range to new values
        LineChartActivity.count = range;
        LineChartActivity.range = range;
        LineChartActivity.yWeightValues = yWeightValues;


        // convert the dates to the Persian calendar
        List<String> weightShamsiDates = new ArrayList<String>();
        List<String> bloodSugerShamsiDates = new ArrayList<String>();
        // Dates are converted one by one in order, so label i stays paired with value i.
        for (int i = 0; i < weightDates.size(); i++) {
            weightShamsiDates.add(MyPersianConvertor.persianDate(weightDates.get(i)));
        }
        for (int i = 0; i < bloodSugerDates.size(); i++) {
            bloodSugerShamsiDates.add(MyPersianConvertor.persianDate(bloodSugerDates.get(i)));
        }

        mChart.setValueTextColor(Color.WHITE);
        mChart.setUnit("");
        mChart.setDrawUnitsInChart(true);

        // Lets the Y axis start near the smallest value instead of zero, so small changes in
        // weight or sugar stay visible.
        mChart.setStartAtZero(false);

        mChart.setDrawYValues(false);

        mChart.setDrawBorder(true);
        mChart.setBorderPositions(new BarLineChartBase.BorderPosition[] {BarLineChartBase.BorderPosition.BOTTOM});
        // the element of the enum determines the position of the border lines

        mChart.setDescription("");

        // if no data has been provided yet
        mChart.setNoDataTextDescription("You need to provide data for the chart.");

        mChart.setHighlightEnabled(true);
        // enable touch gestures
        mChart.setTouchEnabled(true);

        // This later call overrides the earlier setDrawYValues(false), so values are drawn.
        mChart.setDrawYValues(true);
        mChart.setDragEnabled(true);

        mChart.setScaleEnabled(true);
        mChart.setDrawGridBackground(true);
        mChart.setDrawVerticalGrid(false);
        mChart.setDrawHorizontalGrid(false);
        mChart.setHighlightEnabled(true);
        mChart.setPinchZoom(false);
        mChart.setBackgroundColor(Color.parseColor("#ffffff"));
        // The setters must run after the chart is styled and before animateX, which animates the
        // data just set.
        if(isSuger){
            setBloodSugerData(count, range, ybloodSugerVals, bloodSugerShamsiDates);
        }else{
            setWeightData(count, range, yWeightValues, weightShamsiDates);
        }
        mChart.animateX(2500);



        // customize the labels of the axes
        XLabels xl = mChart.getXLabels();
        xl.setTextColor(Color.parseColor("#999999"));
        xl.setPosition(XLabels.XLabelPosition.BOTTOM);
        YLabels yl = mChart.getYLabels();
        yl.setTextColor(Color.parseColor("#b3b3b3"));


        // Redraws the chart with the new data and label settings.
        mChart.invalidate();
    }


    /**
     * Builds a single dataset where the x index is the list position: the first weight is drawn at
     * the first date label, the second at the second, and so on. An empty list gives a dataset
     * with no points.
     */
    public static void setWeightData(int count, int range, List<Float> weightValues, List<String> weightDates) {


        // xVals x data points
        // yVals y data points (values)
        // x -> y

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < weightDates.size(); i++) {
            String date = weightDates.get(i);
            xVals.add(date);
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int i = 0;

        // The index i grows by one per value, so three weights get x indices 0, 1 and 2.
        for (float weightYvalue : weightValues){
            yVals.add(new Entry(weightYvalue, i++));
        }

        // create a dataset
        LineDataSet set1 = new LineDataSet(yVals, "");


        set1.setColor(Color.parseColor("#cccccc"));
        // customize the points on the graph
        set1.setCircleColor(Color.parseColor("#cccccc"));
        // set the line thickness and circle size
        set1.setLineWidth(1f);
        set1.setCircleSize(7f);

        // set the filled area
        set1.setFillAlpha(2);
        set1.setFillColor(Color.parseColor("#33cc66"));

        // create a data object with the datasets
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        LineData data = new LineData(xVals, dataSets);
        // set data

        mChart.setData(data);
    }

    /**
     * Same layout as setWeightData, but with integer sugar values, which are widened to float for
     * each Entry.
     */
    public static void setBloodSugerData(int count, int range, List<Integer> bloodSugerValues, List<String> bloodSugerDates) {


        // xVals x data points
        // yVals y data points (values)
        // x -> y

        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < bloodSugerDates.size(); i++) {
            String date = bloodSugerDates.get(i);
            xVals.add(date);
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int i = 0;

        // Values map to x indices 0, 1, 2 in list order, matching the date labels in bloodSugerDates.
        for (int bloodSugerYvalue : bloodSugerValues){
            yVals.add(new Entry(bloodSugerYvalue, i++));
        }

        // create a dataset
        LineDataSet set1 = new LineDataSet(yVals, "");


        set1.setColor(Color.parseColor("#cccccc"));
        // customize the points on the graph
        set1.setCircleColor(Color.parseColor("#cccccc"));
        // set the line thickness and circle size
        set1.setLineWidth(1f);
        set1.setCircleSize(7f);

        // set the filled area
        set1.setFillAlpha(2);
        set1.setFillColor(Color.parseColor("#33cc66"));

        // create a data object with the datasets
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);
        LineData data = new LineData(xVals, dataSets);
        // set data

        mChart.setData(data);
    }
}
