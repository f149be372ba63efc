/*
 * A clickable text span that forwards taps to a no-argument listener and ignores which view was
 * tapped.
 */
package com.miviza.wounddesk.android.views;

import android.text.style.ClickableSpan;
import android.view.View;

public class ClickSpan extends ClickableSpan {

    private OnClickListener listener;

    public interface OnClickListener {
        void onClick();
    }

    public ClickSpan(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the span inert.
        if (listener != null) {
            listener.onClick();
        }
    }
}
