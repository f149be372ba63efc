/*
 * Shows the autofocus state by swapping the view's background: one drawable each for focus start,
 * success and failure, and none when cleared.
 */
package com.miviza.wounddesk.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.miviza.wounddesk.android.R;

/**
 * The frame over the preview that shows the state of the autofocus.
 */
public class FocusRectangle extends View {

    public FocusRectangle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showStart() {
        setBackgroundResource(R.drawable.camera_focus_start);
    }

    public void showSuccess() {
        setBackgroundResource(R.drawable.camera_focus_success);
    }

    public void showFail() {
        setBackgroundResource(R.drawable.camera_focus_fail);
    }

    /**
     * Resource id 0 removes the background, so the frame shows nothing.
     */
    public void clear() {
        setBackgroundResource(0);
    }
}
