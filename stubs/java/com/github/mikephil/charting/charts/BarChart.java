// Stand-in for com.github.mikephil.charting.charts.BarChart (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.List;

/** Draws the data sets as bars, side by side in each x slot. */
public class BarChart extends BarLineChartBase<BarData> {

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        List<BarDataSet> sets = mData.getDataSets();
        float groupWidth = content.width() / xCount() * 0.7f;
        float barWidth = groupWidth / Math.max(1, sets.size());
        float base = yPixel(yBase());
        barPaint.setStyle(Paint.Style.FILL);
        for (int s = 0; s < sets.size(); s++) {
            BarDataSet set = sets.get(s);
            barPaint.setColor(set.getColor());
            for (BarEntry e : set.getYVals()) {
                float left = xCenter(e.getXIndex()) - groupWidth / 2 + s * barWidth;
                float top = yPixel(e.getVal());
                canvas.drawRect(left, Math.min(top, base), left + barWidth, Math.max(top, base), barPaint);
                drawValue(canvas, e.getVal(), left + barWidth / 2, Math.min(top, base) - 3 * density);
            }
        }
    }
}
