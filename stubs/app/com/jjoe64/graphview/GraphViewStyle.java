/*
 * Stand-in for GraphView 3.x's GraphViewStyle: grid and label colours, label text size (px), the
 * number of generated vertical labels and the width kept for them (0: as wide as the labels).
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {

    private int gridColor = Color.LTGRAY;
    private int verticalLabelsColor = Color.DKGRAY;
    private int numVerticalLabels;
    private float textSize = 20f;
    private int verticalLabelsWidth;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setNumVerticalLabels(int num) {
        numVerticalLabels = num;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setVerticalLabelsWidth(int width) {
        verticalLabelsWidth = width;
    }

    int getGridColor() {
        return gridColor;
    }

    int getVerticalLabelsColor() {
        return verticalLabelsColor;
    }

    int getNumVerticalLabels() {
        return numVerticalLabels;
    }

    float getTextSize() {
        return textSize;
    }

    int getVerticalLabelsWidth() {
        return verticalLabelsWidth;
    }
}
