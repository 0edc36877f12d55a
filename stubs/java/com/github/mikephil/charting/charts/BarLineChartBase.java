// Stand-in for com.github.mikephil.charting.charts.BarLineChartBase (MPAndroidChart 1.7 API).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.util.Locale;

/**
 * A chart View with x labels (one slot per x index), a y axis scaled to the data, grid, border
 * and description; subclasses draw the data sets. Touch settings are kept but not acted on,
 * and animateX draws the final frame at once.
 */
public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>>
        extends View {

    public enum BorderPosition {
        LEFT, RIGHT, TOP, BOTTOM
    }

    private static final int Y_LABEL_COUNT = 5;

    protected T mData;

    private final XLabels xLabels = new XLabels();
    private final YLabels yLabels = new YLabels();
    private int valueTextColor = Color.DKGRAY;
    private String unit = "";
    private boolean drawUnitsInChart;
    private boolean startAtZero = true;
    private boolean drawYValues = true;
    private boolean drawBorder = true;
    private BorderPosition[] borderPositions = {BorderPosition.LEFT, BorderPosition.BOTTOM};
    private String description = "";
    private String noDataTextDescription;
    private boolean highlightEnabled = true;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground = true;
    private boolean drawVerticalGrid = true;
    private boolean drawHorizontalGrid = true;
    private int animationMillis;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setData(T data) {
        mData = data;
        invalidate();
    }

    public XLabels getXLabels() {
        return xLabels;
    }

    public YLabels getYLabels() {
        return yLabels;
    }

    /** Kept for the caller; the chart is drawn complete at once. */
    public void animateX(int durationMillis) {
        animationMillis = durationMillis;
        invalidate();
    }

    public void setBorderPositions(BorderPosition[] positions) {
        borderPositions = positions == null ? new BorderPosition[0] : positions.clone();
        invalidate();
    }

    public void setDescription(String desc) {
        description = desc;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDrawBorder(boolean enabled) {
        drawBorder = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawHorizontalGrid(boolean enabled) {
        drawHorizontalGrid = enabled;
    }

    public void setDrawUnitsInChart(boolean enabled) {
        drawUnitsInChart = enabled;
    }

    public void setDrawVerticalGrid(boolean enabled) {
        drawVerticalGrid = enabled;
    }

    public void setDrawYValues(boolean enabled) {
        drawYValues = enabled;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setStartAtZero(boolean enabled) {
        startAtZero = enabled;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /** Draws the data sets inside content; xCenter/yPixel map data to pixels. */
    protected abstract void drawData(Canvas canvas, RectF content);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(10 * density);
        if (!hasValues()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextAlign(Paint.Align.CENTER);
            // With no data this stub draws only the no-data description, and nothing at all when
            // that is null, while the library also draws its own no-data message.
            if (noDataTextDescription != null) {
                canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        computeYRange();

        float textHeight = paint.getTextSize();
        float yLabelWidth = 0;
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            yLabelWidth = Math.max(yLabelWidth, paint.measureText(formatValue(yLabelValue(i))));
        }
        boolean xOnTop = xLabels.getPosition() == XLabels.XLabelPosition.TOP;
        float pad = 8 * density;
        content.set(getPaddingLeft() + yLabelWidth + pad,
                getPaddingTop() + pad * 1.5f + (xOnTop ? textHeight + pad : 0),
                getWidth() - getPaddingRight() - pad * 1.5f,
                getHeight() - getPaddingBottom() - pad - (xOnTop ? 0 : textHeight + pad));
        if (content.width() <= 0 || content.height() <= 0) {
            return;
        }

        paint.setStyle(Paint.Style.FILL);
        if (drawGridBackground) {
            paint.setColor(0xFFF5F5F5);
            canvas.drawRect(content, paint);
        }

        paint.setStrokeWidth(density);
        paint.setColor(Color.LTGRAY);
        if (drawHorizontalGrid) {
            for (int i = 0; i <= Y_LABEL_COUNT; i++) {
                float y = yPixel(yLabelValue(i));
                canvas.drawLine(content.left, y, content.right, y, paint);
            }
        }
        int count = xCount();
        if (drawVerticalGrid) {
            for (int i = 0; i < count; i++) {
                float x = xCenter(i);
                canvas.drawLine(x, content.top, x, content.bottom, paint);
            }
        }
        if (drawBorder) {
            paint.setColor(Color.BLACK);
            for (BorderPosition p : borderPositions) {
                switch (p) {
                    case LEFT: canvas.drawLine(content.left, content.top, content.left, content.bottom, paint); break;
                    case RIGHT: canvas.drawLine(content.right, content.top, content.right, content.bottom, paint); break;
                    case TOP: canvas.drawLine(content.left, content.top, content.right, content.top, paint); break;
                    case BOTTOM: canvas.drawLine(content.left, content.bottom, content.right, content.bottom, paint); break;
                }
            }
        }

        // y labels
        paint.setColor(yLabels.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= Y_LABEL_COUNT; i++) {
            float v = yLabelValue(i);
            canvas.drawText(formatValue(v), content.left - pad / 2, yPixel(v) + textHeight / 3, paint);
        }

        // x labels, skipping some when they would overlap
        paint.setColor(xLabels.getTextColor());
        paint.setTextAlign(Paint.Align.CENTER);
        float widest = 0;
        for (String label : mData.getXVals()) {
            widest = Math.max(widest, paint.measureText(label == null ? "" : label));
        }
        float slot = content.width() / count;
        int step = Math.max(1, (int) Math.ceil((widest + pad) / slot));
        float labelY = xOnTop ? content.top - pad : content.bottom + pad + textHeight;
        for (int i = 0; i < mData.getXVals().size(); i += step) {
            String label = mData.getXVals().get(i);
            canvas.drawText(label == null ? "" : label, xCenter(i), labelY, paint);
        }

        canvas.save();
        canvas.clipRect(content.left - 20 * density, content.top - pad * 1.5f,
                content.right + pad * 1.5f, content.bottom);
        drawData(canvas, content);
        canvas.restore();

        if (description != null && !description.isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - pad,
                    getHeight() - getPaddingBottom() - pad / 2, paint);
        }
    }

    // ---- scaling shared with subclasses ----

    protected final RectF content = new RectF();
    private float yMin;
    private float yMax;

    private boolean hasValues() {
        if (mData == null) {
            return false;
        }
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            if (!set.getYVals().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void computeYRange() {
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (startAtZero) {
            min = Math.min(0f, min);
            max = Math.max(0f, max);
        }
        float range = max - min;
        if (range == 0) {
            range = Math.max(1f, Math.abs(max));
        }
        yMax = max + range * 0.1f;
        yMin = startAtZero && min >= 0 ? min : min - range * 0.1f;
    }

    private float yLabelValue(int i) {
        return yMin + (yMax - yMin) * i / Y_LABEL_COUNT;
    }

    /** Number of x slots: the x labels, or more if an entry lies beyond them. */
    protected int xCount() {
        int count = mData.getXVals().size();
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            for (Entry e : set.getYVals()) {
                count = Math.max(count, e.getXIndex() + 1);
            }
        }
        return Math.max(1, count);
    }

    protected float xCenter(int xIndex) {
        return content.left + content.width() * (xIndex + 0.5f) / xCount();
    }

    protected float yPixel(float value) {
        return content.bottom - content.height() * (value - yMin) / (yMax - yMin);
    }

    /** The value at the bottom of the y axis, or 0 when it lies inside the range. */
    protected float yBase() {
        return Math.max(yMin, Math.min(0f, yMax));
    }

    /** Draws an entry's value above (x, y) when value drawing is on. */
    protected void drawValue(Canvas canvas, float value, float x, float y) {
        if (!drawYValues) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(valueTextColor);
        paint.setTextSize(9 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(formatValue(value) + (drawUnitsInChart ? unit : ""), x, y, paint);
        paint.setTextSize(10 * density);
    }

    private String formatValue(float v) {
        if (Math.abs(v - Math.round(v)) < 0.05f) {
            return String.valueOf(Math.round(v));
        }
        return String.format(Locale.US, "%.1f", v);
    }
}
