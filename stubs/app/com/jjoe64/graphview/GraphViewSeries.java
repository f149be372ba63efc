/*
 * Stand-in for GraphView 3.x's GraphViewSeries: the data points of one series and the style
 * (colour, line thickness) they are drawn with.
 */
package com.jjoe64.graphview;

public class GraphViewSeries {

    /** Colour and thickness of a series, set directly by the app. */
    public static class GraphViewSeriesStyle {
        public int color = 0xff0077cc;
        public int thickness = 3;
    }

    private final GraphView.GraphViewData[] values;
    private final GraphViewSeriesStyle style = new GraphViewSeriesStyle();

    public GraphViewSeries(GraphView.GraphViewData[] values) {
        this.values = values;
    }

    public GraphViewSeriesStyle getStyle() {
        return style;
    }

    GraphView.GraphViewData[] getValues() {
        return values;
    }
}
