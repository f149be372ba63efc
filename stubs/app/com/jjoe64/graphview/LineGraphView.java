/*
 * Stand-in for GraphView 3.x's LineGraphView: each series is drawn as a line through its points,
 * placed by their x and y values.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top,
                              float width, float height, double minX, double maxX,
                              double minY, double maxY, GraphViewSeries.GraphViewSeriesStyle seriesStyle) {
        paint.setColor(seriesStyle.color);
        paint.setStrokeWidth(seriesStyle.thickness);
        float lastX = 0, lastY = 0;
        int count = count(values);
        int i = 0;
        for (GraphViewData d : values) {
            if (d == null) continue;
            float x = xOf(i, count, d, minX, maxX, left, width);
            float y = top + height - (float) ((d.valueY - minY) / (maxY - minY)) * height;
            if (i++ == 0) {
                // The first point is drawn as a dot here, while GraphView 3.x draws only lines
                // between points, so a one-point series shows nothing there.
                canvas.drawPoint(x, y, paint);
            } else {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            lastX = x;
            lastY = y;
        }
    }
}
