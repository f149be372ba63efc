/*
 * Stand-in for GraphView 3.x: a view that draws its series scaled to their data inside the
 * padding, with the vertical labels (given ones from the bottom up, or values) on horizontal grid
 * lines at the left, and the x values at the bottom. Subclasses draw a series as lines or bars.
 * Null data entries are left out.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

    /** One point of a series. */
    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private static final int DEFAULT_NUM_LABELS = 5;

    public boolean useHorLabel = true;
    public boolean useVerLabel = true;

    private final String title;
    private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();
    private final NumberFormat numberFormat = NumberFormat.getInstance();
    private GraphViewStyle style = new GraphViewStyle();
    private String[] verticalLabels;

    public GraphView(Context context, String title) {
        super(context);
        this.title = title;
        numberFormat.setMaximumFractionDigits(2);
    }

    public void addSeries(GraphViewSeries s) {
        series.add(s);
        invalidate();
    }

    /** Labels of the horizontal grid lines, the first at the bottom. */
    public void setVerticalLabels(String[] labels) {
        // GraphView itself puts the first label at the top; here the first is at the bottom.
        verticalLabels = labels;
        invalidate();
    }

    public void setGraphViewStyle(GraphViewStyle style) {
        this.style = style;
        invalidate();
    }

    /** Accepted; this stand-in draws no legend. */
    public void setShowLegend(boolean showLegend) {
    }

    /** Accepted; this stand-in draws no legend. */
    public void setLegendWidth(float legendWidth) {
    }

    /** Accepted; this stand-in does not zoom or scroll. */
    public void setScalable(boolean scalable) {
    }

    /** Whether the vertical range always reaches down (or up) to zero. */
    protected boolean startsAtZero() {
        return false;
    }

    /** The x position of the index-th of count points (nulls not counted): placed by its value. */
    protected float xOf(int index, int count, GraphViewData d, double minX, double maxX, float left, float width) {
        return maxX > minX ? left + (float) ((d.valueX - minX) / (maxX - minX)) * width : left + width / 2;
    }

    /** The number of points that are not null. */
    static int count(GraphViewData[] values) {
        int count = 0;
        for (GraphViewData d : values) {
            if (d != null) count++;
        }
        return count;
    }

    /** Draws one series into the area from left/top, sized width x height, scaled to the ranges. */
    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
                                       float width, float height, double minX, double maxX,
                                       double minY, double maxY, GraphViewSeries.GraphViewSeriesStyle seriesStyle);

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (GraphViewSeries s : series) {
            for (GraphViewData d : s.getValues()) {
                if (d == null) continue;
                minX = Math.min(minX, d.valueX);
                maxX = Math.max(maxX, d.valueX);
                minY = Math.min(minY, d.valueY);
                maxY = Math.max(maxY, d.valueY);
            }
        }
        if (minX > maxX) return;
        if (startsAtZero()) {
            minY = Math.min(minY, 0);
            maxY = Math.max(maxY, 0);
        }
        if (minY == maxY) maxY = minY + 1;

        float textSize = style.getTextSize();
        textPaint.setTextSize(textSize);
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        if (title != null && title.length() > 0) {
            textPaint.setColor(style.getVerticalLabelsColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(title, (left + right) / 2, top + textSize, textPaint);
            top += textSize * 1.5f;
        }
        if (useHorLabel) bottom -= textSize * 1.5f;

        if (useVerLabel) {
            String[] labels = verticalLabels;
            if (labels == null) {
                int n = style.getNumVerticalLabels() > 1 ? style.getNumVerticalLabels() : DEFAULT_NUM_LABELS;
                labels = new String[n];
                for (int i = 0; i < n; i++) labels[i] = numberFormat.format(minY + (maxY - minY) * i / (n - 1));
            }
            float labelsWidth = style.getVerticalLabelsWidth();
            if (labelsWidth <= 0) {
                for (String label : labels) labelsWidth = Math.max(labelsWidth, textPaint.measureText(label) + textSize / 2);
            }
            gridPaint.setColor(style.getGridColor());
            textPaint.setColor(style.getVerticalLabelsColor());
            textPaint.setTextAlign(Paint.Align.LEFT);
            float labelsLeft = left;
            left += labelsWidth;
            for (int i = 0; i < labels.length; i++) {
                float y = labels.length > 1 ? bottom - (bottom - top) * i / (labels.length - 1) : bottom;
                canvas.drawLine(left, y, right, y, gridPaint);
                canvas.drawText(labels[i], labelsLeft, y + textSize / 3, textPaint);
            }
        }

        // GraphView itself spreads generated labels evenly over the x range; here each point's own
        // x value goes under it.
        if (useHorLabel && !series.isEmpty()) {
            textPaint.setColor(style.getVerticalLabelsColor());
            textPaint.setTextAlign(Paint.Align.CENTER);
            GraphViewData[] values = series.get(0).getValues();
            int count = count(values);
            int i = 0;
            for (GraphViewData d : values) {
                if (d == null) continue;
                float x = xOf(i++, count, d, minX, maxX, left, right - left);
                canvas.drawText(numberFormat.format(d.valueX), x, bottom + textSize * 1.25f, textPaint);
            }
        }

        for (GraphViewSeries s : series) {
            drawSeries(canvas, s.getValues(), left, top, right - left, bottom - top, minX, maxX, minY, maxY, s.getStyle());
        }
    }
}
