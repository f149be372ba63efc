/*
 * A compound row that inflates a label and a divider line into itself, styles them from XML
 * attributes and raises its own click callback. Every constructor runs initView, which reads
 * labelText, labelColor and lineColor from the listItem styleable and applies them to the inflated
 * children. The setters later change those same children. Clicks come from the overridden touch
 * and key dispatch, which call the listener stored by setOnClickListener.
 */
package com.miviza.wounddesk.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;

/////////////////////////////////////////////////////////////////////////////////////////
//
//  ListItem
//
//  A list item with a label and a divider line
//

public class ListItem extends LinearLayout {


    /////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////

    private static final String logTag = LogUtils.makeLogTag(ListItem.class);
    /**
     * These fields hold the values last applied to the line and label, and the getters return them
     * instead of reading the child views.
     */
    private int lineColor;
    private int labelColor;
    private String labelText;
    /**
     * Called from both dispatch overrides; while it is null, taps and key presses trigger nothing
     * extra.
     */
    private OnClickListener onClickListener;


    /////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////

    public ListItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LogUtils.LOGD(logTag, "### InfoActivity ###");
        initView(context, attrs);
    }

    public ListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ListItem(Context context) {
        super(context);
        initView(context, null);
    }


    /////////////////////////////////////////////////////////////
    // initView
    /////////////////////////////////////////////////////////////

    private void initView(Context context, AttributeSet attrs) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // get the container (i.e. this view) with text and line added
        View root = inflater.inflate(R.layout.list_item, this);

        // get attributes
        TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.listItem, 0, 0);

        try {
            // get attribute values
            labelText = attributes.getString(R.styleable.listItem_labelText);
            // Colours read with getInteger fall back to Color.BLACK when the attribute is absent,
            // which includes the one-argument constructor with null attrs. labelText is then null.
            labelColor = attributes.getInteger(R.styleable.listItem_labelColor, Color.BLACK);
            lineColor = attributes.getInteger(R.styleable.listItem_lineColor, Color.BLACK);
        }
        finally {
            // Recycling in finally returns the TypedArray even if reading a value throws.
            attributes.recycle();
        }

        // set values
        TextView listText = (TextView) root.findViewById(R.id.list_text);
        // R.layout.list_item must contain a TextView with id list_text and a view with id line,
        // because both this code and the setters below cast and use them.
        listText.setText(labelText);
        listText.setTextColor(labelColor);
        View line = root.findViewById(R.id.line);
        line.setBackgroundColor(lineColor);
    }


    /////////////////////////////////////////////////////////////
    // dispatchTouchEvent
    /////////////////////////////////////////////////////////////

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                && ev.getX() >= 0 && ev.getX() < getWidth() && ev.getY() >= 0 && ev.getY() < getHeight()) {
            // The click fires on a touch-up inside this view, even after a drag, and before
            // children see the event.
            if (onClickListener != null)
                onClickListener.onClick(ListItem.this);
        }
        // The event is always passed on to super, so children still receive it after the listener
        // has run.
        return super.dispatchTouchEvent(ev);
    }


    /////////////////////////////////////////////////////////////
    // dispatchKeyEvent
    /////////////////////////////////////////////////////////////

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release fires the click, so a held key does not fire it again. D-pad centre
        // and Enter are the two accepted keys.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                if (onClickListener != null)
                    onClickListener.onClick(ListItem.this);
            }
        }
        return super.dispatchKeyEvent(event);
    }


    /////////////////////////////////////////////////////////////
    // setOnClickListener
    /////////////////////////////////////////////////////////////

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Because super is not called, View's own click handling never sees this listener; clicks
        // arrive only through the two dispatch overrides above.
        onClickListener = listener;
    }

    public int getLineColor() { return lineColor; }

    public int getLabelColor() { return labelColor; }

    public String getLabelText() { return labelText; }

    /**
     * These setters store the value and show it on the label or line that initView set up.
     */
    public void setLineColor(int lineColor) { this.lineColor = lineColor; findViewById(R.id.line).setBackgroundColor(lineColor); invalidate(); requestLayout(); }

    public void setLabelColor(int labelColor) { this.labelColor = labelColor; ((TextView) findViewById(R.id.list_text)).setTextColor(labelColor); invalidate(); requestLayout(); }

    /**
     * requestLayout lets a longer or shorter label text change the item's measured size.
     */
    public void setLabelText(String labelText) { this.labelText = labelText; ((TextView) findViewById(R.id.list_text)).setText(labelText); invalidate(); requestLayout(); }
}
