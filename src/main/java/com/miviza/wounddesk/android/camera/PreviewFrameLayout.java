package com.miviza.wounddesk.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds the preview and sizes itself to the picture's aspect ratio, as large as the space allows,
 * with the picture's long side along the longer side of the space.
 */
public class PreviewFrameLayout extends FrameLayout {

    // Width / height of the picture.
    private double aspectRatio = 4.0 / 3.0;

    public PreviewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio) {
        // Non-positive ratios are ignored, and an unchanged ratio causes no new layout.
        if (ratio > 0 && ratio != aspectRatio) {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A zero size, as with an unspecified spec, is left to the default measure.
        if (width > 0 && height > 0) {
            double longToShort = Math.max(aspectRatio, 1 / aspectRatio);
            double ratio = height > width ? 1 / longToShort : longToShort;
            // Example: space 1080x1920 with ratio 4:3 gives ratio 0.75; 1080 is not above 1440, so
            // height becomes 1440.
            if (width > height * ratio) {
                width = (int) (height * ratio + 0.5);
            } else {
                height = (int) (width / ratio + 0.5);
            }
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
