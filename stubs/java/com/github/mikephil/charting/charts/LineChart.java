// Stand-in for com.github.mikephil.charting.charts.LineChart (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

/** Draws each data set as a line through its entries, with a circle on each entry. */
public class LineChart extends BarLineChartBase<LineData> {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        for (LineDataSet set : mData.getDataSets()) {
            Path path = new Path();
            boolean first = true;
            for (Entry e : set.getYVals()) {
                float x = xCenter(e.getXIndex());
                float y = yPixel(e.getVal());
                if (first) {
                    path.moveTo(x, y);
                    first = false;
                } else {
                    path.lineTo(x, y);
                }
            }
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setColor(set.getColor());
            linePaint.setStrokeWidth(Math.max(0.2f, set.getLineWidth()) * density);
            canvas.drawPath(path, linePaint);

            float radius = set.getCircleSize() * density / 2f;
            linePaint.setStyle(Paint.Style.FILL);
            linePaint.setColor(set.getCircleColor());
            for (Entry e : set.getYVals()) {
                float x = xCenter(e.getXIndex());
                float y = yPixel(e.getVal());
                canvas.drawCircle(x, y, radius, linePaint);
                drawValue(canvas, e.getVal(), x, y - radius - 3 * density);
            }
        }
    }
}
