package com.miviza.wounddesk.android.utils;

import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import com.miviza.wounddesk.android.views.ClickSpan;

/**
 * String and text view helpers.
 */
public final class StringUtils {

    private static final String logTag = LogUtils.makeLogTag(StringUtils.class);

    // Prevents the initialization of this utility class
    private StringUtils() {
        throw new AssertionError("Instantiating utility class...");
    }

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String string) {
        return string == null || string.length() == 0;
    }

    public static String capitalizeFirstLetter(String string) {
        if (isEmpty(string)) return string;
        return string.substring(0, 1).toUpperCase() + string.substring(1);
    }

    /**
     * Makes the first occurrence of clickableText in the view's text a link that calls the
     * listener. Links made before on the same view are kept; text that does not contain the
     * phrase is left as it is.
     */
    public static void clickify(TextView view, String clickableText, ClickSpan.OnClickListener listener) {
        CharSequence text = view.getText();
        int start = text.toString().indexOf(clickableText);
        if (start < 0) {
            LogUtils.LOGD(logTag, "-   clickify: phrase not found: " + clickableText);
            return;
        }
        SpannableString spannable = SpannableString.valueOf(text);
        spannable.setSpan(new ClickSpan(listener), start, start + clickableText.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable);

        MovementMethod method = view.getMovementMethod();
        if (!(method instanceof LinkMovementMethod)) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Sets the largest text size, in sp steps of 0.5 from max down to min, at which the view's
     * text fits into the given width.
     */
    public static void textOptimalSize(TextView view, float min, float max, int width) {
        if (width <= 0) return;
        String text = view.getText().toString();
        float scale = view.getResources().getDisplayMetrics().scaledDensity;
        Paint paint = new Paint(view.getPaint());
        float size = max;
        while (size > min) {
            paint.setTextSize(size * scale);
            if (paint.measureText(text) <= width) break;
            size -= 0.5f;
        }
        if (size < min) size = min;
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
