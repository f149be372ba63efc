package com.miviza.wounddesk.android.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;

/////////////////////////////////////////////////////////////////////////////////////////
//
//  Growl
//
//  Custom toast

@SuppressWarnings({"unused", "StaticFieldLeak"})
public class Growl {

    /////////////////////////////////////////////////////////////
    // Fields
    /////////////////////////////////////////////////////////////

    public static final int LENGTH_SHORT = 0;
    // These match Toast.LENGTH_SHORT and Toast.LENGTH_LONG, since show() passes msgLength to
    // Toast.setDuration unchanged.
    public static final int LENGTH_LONG = 1;

    /**
     * Toast positions (gravity values).
     */
    public static final int TOP = Gravity.TOP;
    public static final int CENTER = Gravity.CENTER;
    public static final int BOTTOM = Gravity.BOTTOM;

    private static final String logTag = LogUtils.makeLogTag(Growl.class);
    // Checked only in getInstance, so a Growl fetched before setEnabled(false) keeps showing
    // toasts.
    private static boolean enabled = true;
    // Holds the application context, never an Activity, so the static reference does not pin an
    // Activity.
    private static Growl instance;
    private static Drawable background;
    private static int textColor = Color.WHITE;
    private static int position = CENTER;
    // Built with a null context, so it keeps no context and the constructor leaves the shared
    // background untouched.
    private static final Growl disabledInstance = new Growl(null) {
        @Override
        public void show(String msg, int msgLength) {}
    };

    // Members
    private Context context;


    /////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////

    private Growl(Context context) {
        if (context == null) {
            // A null context leaves context unset; only disabledInstance takes this path, and its
            // show() is overridden.
            return;
        }
        this.context = context.getApplicationContext();
        // Replaces any background set earlier by setBackground, since it runs when the shared
        // instance is first created.
        background = ContextCompat.getDrawable(this.context, R.drawable.bg_toast);
        LogUtils.LOGD(logTag, "--- Initializing Growl ---");
    }


    /////////////////////////////////////////////////////////////
    // Public Methods
    /////////////////////////////////////////////////////////////

    /**
     * @param context use application context
     * @return the shared Growl instance, or a no-op instance if disabled or context is null
     */
    @SuppressWarnings("SameParameterValue")
    public static synchronized Growl getInstance(Context context) {
        // While disabled, no instance is created, so a later enable builds it on the next call
        // that has a context.
        if (!enabled) {
            return Growl.disabledInstance;
        }
        else {
            if (Growl.instance == null) {
                // With a null context and no instance yet, a no-op is returned and nothing is
                // cached, so a later call can still create the real instance.
                if (context == null) {
                    return Growl.disabledInstance;
                }
                Growl.instance = new Growl(context);
            }
            return Growl.instance;
        }
    }


    /**
     * @param enabled if false, getInstance returns a no-op instance
     */
    public static void setEnabled(boolean enabled) {
        Growl.enabled = enabled;
    }


    /**
     * Set a default text color
     *
     * @param color text color for toast
     */
    @SuppressWarnings("unused")
    public static void setTextColor(int color) {
        Growl.textColor = color;
    }


    /**
     * Set a default background
     *
     * @param drawable background for toast
     */
    @SuppressWarnings("unused")
    public static void setBackground(Drawable drawable) {
        Growl.background = drawable;
    }


    /**
     * Set the toast position
     *
     * @param position Growl.TOP, Growl.CENTER or Growl.BOTTOM
     */
    @SuppressWarnings("SameParameterValue")
    public static void setPosition(int position) {
        Growl.position = position;
    }


    /**
     * Show message using the configured text color, background and position
     *
     * @param msg message to display
     * @param msgLength toast duration (LENGTH_SHORT or LENGTH_LONG)
     */
    public void show(String msg, int msgLength) {

        TextView tv = new TextView(this.context);
        // The shared static background is used, so every toast shows the same Drawable object.
        tv.setBackgroundDrawable(Growl.background);
        tv.setTextColor(Growl.textColor);
        // Shadow radius 1, offset one pixel down, in an opaque dark grey.
        tv.setShadowLayer(1, 0, 1, -13421773);
        tv.setText(msg);
        try {
            Toast toast = new Toast(this.context);
            toast.setView(tv);
            toast.setDuration(msgLength);
            toast.setGravity(Growl.position, 0, 0);
            toast.show();
        }
        catch (NullPointerException e) {
            LogUtils.LOGD(logTag, "!!! ERROR Growl: " + e.getMessage());
        }
    }


    /**
     * Show a short message
     *
     * @param activity activity
     * @param msg      message to display
     */
    public void showToastShort(Activity activity, String msg) {
        // The activity argument is not used; the toast runs on the stored application context.
        show(msg, Toast.LENGTH_SHORT);
    }


    /**
     * Show a long message
     *
     * @param activity activity
     * @param msg      message to display
     */
    public void showToastLong(Activity activity, String msg) {
        show(msg, Toast.LENGTH_LONG);
    }
}
