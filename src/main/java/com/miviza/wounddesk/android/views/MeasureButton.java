/*
 * A bare View used only to hold a handle bitmap, a position set through setX and setY, and a
 * numeric id that getId returns.
 */
package com.miviza.wounddesk.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.view.View;

public class MeasureButton extends View {

    // Fields
    private int id;
    private Bitmap bitmap;

    public MeasureButton(Context context) {
        super(context);
    }

    public MeasureButton(Context context, int resId, Point pos, int id) {
        super(context);
        this.id = id;
        setX(pos.x);
        setY(pos.y);
        bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * Returns the id given to the constructor, not the View id; the one-argument constructor
     * leaves it at 0.
     */
    @Override
    public int getId() { return id; }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
