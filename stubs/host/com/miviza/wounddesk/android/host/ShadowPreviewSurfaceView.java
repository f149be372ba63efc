package com.miviza.wounddesk.android.host;

import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Stand-in for the camera preview's surface under Robolectric: a shadow of android.view.SurfaceView
 * (on top of Robolectric's ShadowSurfaceView, whose holder has no surface and never calls back).
 * Like the window system, once the view is in a window it calls surfaceCreated and then
 * surfaceChanged (with the view's size) on the main looper, with a holder that has a surface, so
 * a camera screen starts its preview. Use it with ShadowFileCamera:
 * {@code @Config(shadows = {ShadowFileCamera.class, ShadowCameraProfile.class,
 * ShadowPreviewSurfaceView.class})}.
 */
@Implements(SurfaceView.class)
public class ShadowPreviewSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final PreviewHolder holder = new PreviewHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    /**
     * Detaching never calls surfaceDestroyed here, unlike a real SurfaceView, whose surface goes
     * when its window does.
     */
    @Implementation
    @Override
    protected void onAttachedToWindow() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    callback.surfaceCreated(holder);
                }
                holder.emitSurfaceChanged(PixelFormat.OPAQUE, view.getWidth(), view.getHeight());
            }
        });
    }

    /** A holder with a surface, as a shown SurfaceView has. */
    public static class PreviewHolder extends FakeSurfaceHolder {
        private Surface surface;

        @Override
        public Surface getSurface() {
            if (surface == null) surface = new Surface();
            return surface;
        }
    }
}
