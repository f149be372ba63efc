package com.miviza.wounddesk.android.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The shutter: pressing it starts focusing, the click takes the picture, and letting it go ends
 * focusing, after the click.
 */
public class ShutterButton extends ImageView {

    public interface OnShutterButtonListener {
        void onShutterButtonFocus(ShutterButton b, boolean pressed);

        void onShutterButtonClick(ShutterButton b);
    }

    private OnShutterButtonListener listener;

    // Posted on release, so it runs after the click that the same release brings.
    private final Runnable focusReleased = new Runnable() {
        public void run() {
            if (listener != null) listener.onShutterButtonFocus(ShutterButton.this, false);
        }
    };

    public ShutterButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView is not clickable by default; without this neither the pressed state nor the
        // click would arrive.
        setClickable(true);
    }

    public void setOnShutterButtonListener(OnShutterButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void setPressed(boolean pressed) {
        // Taken before super changes the state, since isPressed() reports the new value
        // afterwards.
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        // Repeated calls with the same state notify nothing.
        if (!changed) return;
        if (pressed) {
            if (listener != null) listener.onShutterButtonFocus(this, true);
        } else {
            post(focusReleased);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (listener != null) listener.onShutterButtonClick(this);
        // Reports the click as handled even without a listener.
        return true;
    }
}
