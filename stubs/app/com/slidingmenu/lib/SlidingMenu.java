/*
 * Stand-in for SlidingMenu: a view container holding the content (above) and a menu (behind).
 * showBehind() shows the menu over the left part of the content, leaving the behind offset of
 * the content uncovered (dimmed when fade is on, with the shadow drawable at the menu's edge);
 * showAbove() hides it again. The open and close listeners fire when the state changes. In
 * margin touch mode a swipe to the right starting at the left edge opens the menu; while it is
 * open, a tap on the uncovered content closes it.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends ViewGroup {

    public static final int TOUCHMODE_MARGIN = 0;

    private static final int FADE_COLOR = 0x66000000;
    private static final int EDGE_MARGIN_DP = 48;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnCloseListener {
        void onClose();
    }

    private final FrameLayout above;
    private final FrameLayout behind;
    private final int edgeMargin;
    private final int touchSlop;

    private boolean open;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadowDrawable;
    private boolean fadeEnabled;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private OnOpenListener onOpenListener;
    private OnCloseListener onCloseListener;

    /** Where a touch that may open or close the menu went down; -1 when there is none. */
    private float downX = -1;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setVisibility(GONE);
        // The menu lies over the content, so it gets the theme's background under its own layout.
        TypedArray background = context.obtainStyledAttributes(new int[] { android.R.attr.colorBackground });
        behind.setBackgroundColor(background.getColor(0, Color.WHITE));
        background.recycle();
        addView(above);
        addView(behind);
        edgeMargin = (int) (EDGE_MARGIN_DP * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setWillNotDraw(false);
    }

    /** Inflates the layout as the content, in place of any earlier one. */
    public void setContent(int layoutResId) {
        above.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, above, true);
    }

    /** Inflates the layout as the menu, in place of any earlier one. */
    public void setMenu(int layoutResId) {
        behind.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /** The width of the content left showing when the menu is open. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public void setFadeEnabled(boolean enabled) {
        fadeEnabled = enabled;
        invalidate();
    }

    public void setOnOpenListener(OnOpenListener listener) {
        onOpenListener = listener;
    }

    public void setOnCloseListener(OnCloseListener listener) {
        onCloseListener = listener;
    }

    /** Opens the menu. */
    public void showBehind() {
        if (open) return;
        open = true;
        behind.setVisibility(VISIBLE);
        invalidate();
        if (onOpenListener != null) onOpenListener.onOpen();
    }

    /** Closes the menu, showing the whole content. */
    public void showAbove() {
        if (!open) return;
        open = false;
        behind.setVisibility(GONE);
        invalidate();
        if (onCloseListener != null) onCloseListener.onClose();
    }

    private int behindWidth() {
        return Math.max(getWidth() - behindOffset, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        behind.measure(MeasureSpec.makeMeasureSpec(Math.max(width - behindOffset, 0), MeasureSpec.EXACTLY), heightSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        above.layout(0, 0, r - l, b - t);
        behind.layout(0, 0, behind.getMeasuredWidth(), b - t);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!open) return;
        int edge = behindWidth();
        // SlidingMenu itself fades the menu while it slides and not at all once fully open; here
        // the uncovered content is dimmed instead.
        if (fadeEnabled) {
            canvas.save();
            canvas.clipRect(edge, 0, getWidth(), getHeight());
            canvas.drawColor(FADE_COLOR);
            canvas.restore();
        }
        if (shadowDrawable != null && shadowWidth > 0) {
            shadowDrawable.setBounds(edge, 0, edge + shadowWidth, getHeight());
            shadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        return true;
    }

    /** Returns true when the gesture is taken from the content. */
    private boolean handleTouch(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (open) {
                    downX = x > behindWidth() ? x : -1;
                } else {
                    // Only margin mode opens by swipe here; SlidingMenu itself also has
                    // full-screen and no-swipe modes.
                    downX = touchModeAbove == TOUCHMODE_MARGIN && x < edgeMargin ? x : -1;
                }
                return open && downX >= 0;
            case MotionEvent.ACTION_MOVE:
                if (!open && downX >= 0 && x - downX > touchSlop) {
                    downX = -1;
                    showBehind();
                    return true;
                }
                return open && downX >= 0;
            case MotionEvent.ACTION_UP:
                // SlidingMenu itself also closes on a drag to the left; here only a touch lifted
                // over the uncovered content closes it.
                if (open && downX >= 0 && x > behindWidth()) showAbove();
                downX = -1;
                return false;
            case MotionEvent.ACTION_CANCEL:
                downX = -1;
                return false;
            default:
                return false;
        }
    }
}
