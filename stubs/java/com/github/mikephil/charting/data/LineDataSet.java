// Stand-in for com.github.mikephil.charting.data.LineDataSet (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

/** A line series: line width and circle size in dp. The fill colour and alpha are not drawn. */
public class LineDataSet extends DataSet<Entry> {

    private int circleColor = Color.GRAY;
    private float circleSize = 4f;
    private float lineWidth = 1f;

    public LineDataSet(ArrayList<Entry> yVals, String label) {
        super(yVals, label);
    }

    public void setCircleColor(int color) {
        circleColor = color;
    }

    public int getCircleColor() {
        return circleColor;
    }

    public void setCircleSize(float size) {
        circleSize = size;
    }

    public float getCircleSize() {
        return circleSize;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public void setFillColor(int color) {
    }

    public void setFillAlpha(int alpha) {
    }
}
