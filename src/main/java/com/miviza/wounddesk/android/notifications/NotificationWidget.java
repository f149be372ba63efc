/*
 * Container view that inflates the notification layout into itself and offers show and hide as
 * plain visibility switches for NotificationManager's card.
 */
package com.miviza.wounddesk.android.notifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.utils.LogUtils;

public class NotificationWidget extends RelativeLayout {

    private final static String logTag = LogUtils.makeLogTag(NotificationWidget.class);

    public NotificationWidget(Context context) {
        this(context, null);
    }

    public NotificationWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Inflation goes through the Activity's inflater, so the view must be created with an
        // Activity context or the cast fails.
        Activity activity = (Activity) getContext();
        LayoutInflater inflater = activity.getLayoutInflater();
        inflater.inflate(R.layout.widget_notification, this, true);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The parent's state is wrapped in a Bundle under "superState"; restore unwraps that key,
        // so it expects a Bundle produced here.
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((Bundle) state).getParcelable("superState"));
    }

    /**
     * Switches to VISIBLE only when not already visible; hide mirrors this with GONE, which also
     * removes the widget from layout.
     */
    public void show() {

        if (isVisible()) return;
        show(true);
    }

    public void show(final boolean animate) {

        setVisibility(VISIBLE);
    }

    public void hide() {

        if (!isVisible()) return;
        hide(true);
    }

    public void hide(final boolean animate) {

        setVisibility(GONE);
    }

    public boolean isVisible() {

        return getVisibility() == VISIBLE;
    }

}
