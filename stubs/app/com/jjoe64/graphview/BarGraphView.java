/*
 * Stand-in for GraphView 3.x's BarGraphView: each point of a series is a bar in its own slot, in
 * data order, rising from zero to its value.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class BarGraphView extends GraphView {

    private final Paint paint = new Paint();

    public BarGraphView(Context context, String title) {
        super(context, title);
    }

    @Override
    protected boolean startsAtZero() {
        return true;
    }

    /** Bars stand in equal slots in data order, each centred in its slot. */
    @Override
    protected float xOf(int index, int count, GraphViewData d, double minX, double maxX, float left, float width) {
        return left + width * (index + 0.5f) / count;
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
                              float width, float height, double minX, double maxX,
                              double minY, double maxY, GraphViewSeries.GraphViewSeriesStyle seriesStyle) {
        int count = count(values);
        if (count == 0) return;
        paint.setColor(seriesStyle.color);
        float slot = width / count;
        float half = slot * 0.4f;
        float base = top + height - (float) ((0 - minY) / (maxY - minY)) * height;
        int i = 0;
        for (GraphViewData d : values) {
            if (d == null) continue;
            float y = top + height - (float) ((d.valueY - minY) / (maxY - minY)) * height;
            float x = xOf(i++, count, d, minX, maxX, left, width);
            canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
        }
    }
}
