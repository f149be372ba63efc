/*
 * Runs the camera screen under shadows that serve a chosen JPEG file as the capture. It checks the
 * stored photo, the confirm bar that replaces the capture bar, the hand-off to the reference
 * screen, and the rotation set from the device angle. Each test starts with the camera open and
 * its hint dialog closed.
 */
package com.miviza.wounddesk.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miviza.wounddesk.android.camera.CameraHolder;
import com.miviza.wounddesk.android.host.ShadowCameraProfile;
import com.miviza.wounddesk.android.host.ShadowFileCamera;
import com.miviza.wounddesk.android.host.ShadowPreviewSurfaceView;
import com.miviza.wounddesk.android.ui.CameraActivity;
import com.miviza.wounddesk.android.ui.ReferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@Config(shadows = {ShadowFileCamera.class, ShadowCameraProfile.class, ShadowPreviewSurfaceView.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraTest extends ScreenTestBase {

    private CameraActivity camera;

    @Before
    public void openCamera() {
        camera = start(CameraActivity.class);
        // Robolectric runs posted work only when the main looper idles, so the hint shown by the
        // new screen is fetched after idle.
        idle();
        Dialog hint = ShadowDialog.getLatestDialog();
        hint.findViewById(R.id.marker_ok_btn).performClick();
    }

    private void shoot(File jpeg) throws Exception {
        // The shadow camera hands out this file's bytes as the next capture, so the stored photo
        // must equal them byte for byte.
        ShadowFileCamera.setJpegFile(jpeg);
        View shutter = camera.findViewById(R.id.shutter_button);
        // Pressing, clicking and releasing, with idle after each step, mimics a finger on the
        // shutter and lets the work posted by each step run before the next one.
        shutter.setPressed(true);
        idle();
        shutter.performClick();
        idle();
        shutter.setPressed(false);
        idle();
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(storedPhoto().toPath()));
    }

    private View confirmBar() {
        return camera.findViewById(R.id.buttonbar_capture_confirm);
    }

    @Test
    public void shutterStoresThePhotoAndUsePhotoOpensTheReferenceScreen() throws Exception {
        shoot(writePhoto(temp.newFile("shot.jpg"), 480, 640));
        assertEquals(View.VISIBLE, confirmBar().getVisibility());
        assertEquals(View.GONE, camera.findViewById(R.id.buttonbar_capture).getVisibility());

        ((ViewGroup) confirmBar()).getChildAt(1).performClick();
        // Child 1 of the confirm bar is the use-photo button. The reference screen must show the
        // 640 px tall capture at its full height.
        ReferenceActivity reference = next(ReferenceActivity.class);
        ImageView photo = reference.findViewById(R.id.photoView);
        assertEquals(640, photo.getDrawable().getIntrinsicHeight());
    }

    @Test
    public void captureAgainShowsThePreviewAndTheNextShotReplacesThePhoto() throws Exception {
        shoot(writePhoto(temp.newFile("first.jpg"), 480, 640));
        ((ViewGroup) confirmBar()).getChildAt(0).performClick();
        assertEquals(View.GONE, confirmBar().getVisibility());
        // shoot compares the stored file with the second, 600 x 800 capture, so the new shot must
        // replace the first.
        shoot(writePhoto(temp.newFile("second.jpg"), 600, 800));
        assertEquals(View.VISIBLE, confirmBar().getVisibility());
    }

    @Test
    public void aPhotoTakenInLandscapeIsTurnedByTheDeviceAngle() throws Exception {
        App app = (App) camera.getApplication();
        // An angle of 92 is near 90, so the device counts as turned by 90. Together with the
        // camera's 90 this gives the 180 checked below.
        app.new MyOrientationEventListener(app).onOrientationChanged(92);
        shoot(writePhoto(temp.newFile("landscape.jpg"), 640, 480));
        // the back camera is mounted at 90 degrees
        assertEquals("180", CameraHolder.instance().open(0).getParameters().get("rotation"));
    }
}
