/*
 * Re-fits its text size on every measure pass. After the normal measurement it passes itself, the
 * min and max sizes and the layout width to StringUtils.textOptimalSize. Any text change requests
 * a new layout so that fitting runs again.
 */
package com.miviza.wounddesk.android.views;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.util.AttributeSet;

import com.miviza.wounddesk.android.utils.StringUtils;

public class AutoTextView extends AppCompatTextView {

    /**
     * Both bounds default to 15, so the range is a single size until setTextSizeMinMax widens it.
     */
    float maxTextSize = 15;
    float minTextSize = 15;


    public AutoTextView(Context context) {
        super(context);
    }

    public AutoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final Layout layout = getLayout();
        StringUtils.textOptimalSize(this, minTextSize, maxTextSize, layout.getWidth());
    }


    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        requestLayout();
    }


    /**
     * Does not request layout, so new bounds only apply from the next measure pass.
     */
    public void setTextSizeMinMax(float min, float max) {
        minTextSize = min;
        maxTextSize = max;
    }
}
