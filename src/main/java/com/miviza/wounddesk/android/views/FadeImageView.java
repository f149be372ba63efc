/*
 * An image view whose three image setters each swap the image through the superclass and then run
 * a fade animation on the whole view. animateFade builds a 400 ms fade-out and a 600 ms fade-in
 * whose start is delayed by 400 ms, then starts the two on this view in turn.
 */
package com.miviza.wounddesk.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;

/////////////////////////////////////////////////////////////////////////////////////////
//
//  FadeImageView
//
//  This is an image view that fades when its source image changes

public class FadeImageView extends AppCompatImageView {

    /////////////////////////////////////////////////////////////
    // Constructors
    /////////////////////////////////////////////////////////////

    public FadeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public FadeImageView(Context context) {
        super(context);
    }


    /////////////////////////////////////////////////////////////
    // animateFade
    /////////////////////////////////////////////////////////////

    private void animateFade() {

        // fade out
        AlphaAnimation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(400);

        // fade in
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(600);
        // The 400 ms offset equals the fade-out duration, so the fade-in is timed to begin where
        // the fade-out ends.
        fadeIn.setStartOffset(400);

        startAnimation(fadeOut);
        startAnimation(fadeIn);
    }


    /////////////////////////////////////////////////////////////
    // setImageBitmap
    /////////////////////////////////////////////////////////////

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The image is set before animating, so the animation runs on the view already holding the
        // new bitmap; the resource and URI setters keep the same order.
        super.setImageBitmap(bm);
        animateFade();
    }


    /////////////////////////////////////////////////////////////
    // setImageResource
    /////////////////////////////////////////////////////////////

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        animateFade();
    }


    /////////////////////////////////////////////////////////////
    // setImageURI
    /////////////////////////////////////////////////////////////

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        animateFade();
    }
}
