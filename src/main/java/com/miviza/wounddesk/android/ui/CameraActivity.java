/*
 * Runs a portrait camera screen that opens the device camera through CameraHolder, shows a live
 * preview on a SurfaceView and takes a JPEG when the shutter is clicked. Lifecycle callbacks,
 * surfaceChanged and a main-thread Handler start and restart the preview, while shared flags
 * (pausing, previewing, focusState, captureState) decide which step may run next. A shot follows a
 * fixed chain: a half-press starts autofocus, the click reaches doSnap, ImageCapture asks for one
 * preview frame, that frame triggers takePicture, and the JPEG callback either stores the image in
 * the media store and shows the confirm bar or, for an ACTION_IMAGE_CAPTURE request, hands the
 * bytes back to the caller through doAttach. Camera parameters are re-read and re-sent as a whole
 * on every setCameraParameters call, with a rollback when the driver rejects them.
 */
package com.miviza.wounddesk.android.ui;

import static com.miviza.wounddesk.android.utils.LogUtils.LOGD;
import static com.miviza.wounddesk.android.utils.LogUtils.makeLogTag;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.miviza.wounddesk.android.App;
import com.miviza.wounddesk.android.R;
import com.miviza.wounddesk.android.camera.CameraHardwareException;
import com.miviza.wounddesk.android.camera.CameraHolder;
import com.miviza.wounddesk.android.camera.CameraSettings;
import com.miviza.wounddesk.android.camera.CameraUtils;
import com.miviza.wounddesk.android.camera.FocusRectangle;
import com.miviza.wounddesk.android.camera.ImageManager;
import com.miviza.wounddesk.android.camera.ParameterUtils;
import com.miviza.wounddesk.android.camera.PreviewFrameLayout;
import com.miviza.wounddesk.android.camera.ShutterButton;
import com.miviza.wounddesk.android.dialogs.DialogManager;
import com.miviza.wounddesk.android.events.LogoutEvent;
import com.miviza.wounddesk.android.managers.AnalyticsManager;
import com.miviza.wounddesk.android.managers.CrashManager;
import com.miviza.wounddesk.android.utils.IntentUtils;
import com.miviza.wounddesk.android.utils.LogUtils;
import com.miviza.wounddesk.android.utils.PrefUtils;
import com.miviza.wounddesk.android.utils.StringUtils;
import com.miviza.wounddesk.android.views.ClickSpan;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

public class CameraActivity extends Activity implements SurfaceHolder.Callback, ShutterButton.OnShutterButtonListener {

    private final static String LOG_TAG = makeLogTag(CameraActivity.class);
    // The brightness settings used when it is set to automatic in the system.
    private static final float DEFAULT_CAMERA_BRIGHTNESS = 0.7f;

    /**
     * Used with Settings.System.getInt on API 8 and later in initializeScreenBrightness; the older
     * branch reads the framework's own constants instead.
     */
    public static final String SCREEN_BRIGHTNESS_MODE = "screen_brightness_mode";
    public static final int SCREEN_BRIGHTNESS_MODE_MANUAL = 0;
    public static final int SCREEN_BRIGHTNESS_MODE_AUTOMATIC = 1;

    /**
     * Message codes handled by MessageHandler; onPause drops queued RESTART_PREVIEW and
     * FIRST_TIME_INIT, and resetScreenOn drops CLEAR_SCREEN_DELAY.
     */
    private static final int FIRST_TIME_INIT = 2;
    private static final int RESTART_PREVIEW = 3;
    private static final int CLEAR_SCREEN_DELAY = 4;
    private static final int SET_CAMERA_PARAMETERS_WHEN_IDLE = 5;

    // How long the screen is kept on after the last user interaction.
    private static final int SCREEN_DELAY = 2 * 60 * 1000;

    // The subset of parameters we need to update in setCameraParameters().
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    /**
     * Bit flags combined with | for setCameraParameters; for example UPDATE_PARAM_INITIALIZE |
     * UPDATE_PARAM_PREFERENCE is 5, which runs the initialize and preference steps but not the
     * zoom step.
     */
    private static final int UPDATE_PARAM_ZOOM = 2;
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    /**
     * -1 has every bit set, so each flag test in setCameraParameters passes; startPreview uses it.
     */
    private static final int UPDATE_PARAM_ALL = -1;

    /**
     * Same object as this, kept for DialogManager.showViewDialog in showMarkerDialog.
     */
    private Activity activity;
    /**
     * Passed to CameraHolder for open, isFrontFacing and getCameraOrientation; no method here
     * assigns it, so it stays at the int default of 0.
     */
    private int cameraId;
    /**
     * Set by surfaceChanged once a surface exists and null until then; startPreview passes
     * whatever it holds to setPreviewDisplay.
     */
    private SurfaceHolder surfaceHolder = null;

    private ContentProviderClient contentProviderClient;

    private ContentResolver contentResolver;
    private LinearLayout captureButtonBar;
    private LinearLayout confirmButtonBar;

    /**
     * True when the launching intent's action is MediaStore.ACTION_IMAGE_CAPTURE; decides whether
     * a shot is saved to the media store or handed back through doAttach.
     */
    private boolean imageCaptureIntent;
    /**
     * EXTRA_OUTPUT from the capture intent; when set, doAttach writes the JPEG bytes to it instead
     * of returning a bitmap.
     */
    private Uri saveUri;
    /**
     * The capture intent's crop extra; doAttach only returns a result while it is null.
     */
    private String cropValue;

    /**
     * Focus runs NOT_STARTED -> FOCUSING -> SUCCESS or FAIL. FOCUSING becomes
     * FOCUSING_SNAP_ON_FINISH when the shutter is clicked mid-focus. clearFocusState always
     * returns it to NOT_STARTED.
     */
    private int focusState = FOCUS_NOT_STARTED;
    // Focus states.
    private static final int FOCUS_NOT_STARTED = 0;
    private static final int FOCUSING = 1;
    private static final int FOCUSING_SNAP_ON_FINISH = 2;
    private static final int FOCUS_SUCCESS = 3;
    private static final int FOCUS_FAIL = 4;

    /**
     * CAPTURE_REQUESTED from snap until the next successful startPreview; while set, snap ignores
     * clicks and isCameraIdle reports busy.
     */
    private int captureState = CAPTURE_IDLE;
    // Capture states.
    private static final int CAPTURE_IDLE = 1;
    private static final int CAPTURE_REQUESTED = 2;

    /**
     * Written by the preview thread started in onCreate and read after join, so onCreate and
     * onResume see the outcome of the first open.
     */
    private boolean cameraError = false;
    private Camera camera;
    /**
     * True only between a successful camera.startPreview and the next stopPreview, closeCamera or
     * capture.
     */
    private boolean previewing;
    private int numberOfCameras;
    /**
     * Set at the end of initializeFirstTime; chooses between posting FIRST_TIME_INIT and calling
     * initializeSecondTime in onResume and surfaceChanged.
     */
    private boolean initialized = false;

    /**
     * Working copy of the driver parameters; setCameraParameters replaces it with a fresh read
     * each time, and capture and the zoom listener edit it before it is sent.
     */
    private Parameters cameraParameters;
    /**
     * Parameters read right after the camera is opened, before this class changes any of them.
     */
    private Parameters initialParameters;

    /**
     * doFocus and doSnap call equals on it, so a startPreview must have set it before the shutter
     * is used.
     */
    private String focusMode;
    private String sceneMode;

    private Dialog markerDialog;

    /**
     * Timing fields hold wall-clock milliseconds from System.currentTimeMillis; the public
     * m-prefixed fields hold differences between them and are only logged here.
     */
    private long snapRequestTime;
    private long autoFocusStartTime;
    private long autoFocusEndTime;
    public long mAutoFocusTime;

    private boolean smoothZoomSupported = false;
    /**
     * SMOOTH_ZOOM_START or SMOOTH_ZOOM_STOP; startPreview resets it to STOP.
     */
    private int smoothZoomState = 0;
    /**
     * Zoom level the listener keeps steering toward when a smooth zoom stops short of it.
     */
    private int targetZoom;
    /**
     * Last zoom level reported by the listener and re-applied by updateCameraParametersZoom; reset
     * to 0 in onResume and when a parameter set is rejected.
     */
    private int zoomValue;

    /**
     * True from onPause until the next onResume; startPreview, snap, the JPEG callback, doAttach
     * and both shutter handlers return early while it is set.
     */
    private boolean pausing;

    private ShutterButton shutterButton;
    private FocusRectangle focusRectangle;

    private long shutterTime;
    private long rawCallbackTime;
    private long postViewTime;
    private long jpegCallbackTime;
    public long mShutterLag;
    public long mShutterToPictureDisplayedTime;
    public long mPictureDisplayedToJpegCallbackTime;
    public long mJpegCallbackFinishTime;

    /**
     * OnZoomChangeListener is API 8 and later, so the field is null on older platforms.
     * closeCamera also touches it only from API 8.
     */
    private final ZoomChangeListener zoomListener = (Build.VERSION.SDK_INT < 8) ? null : new ZoomChangeListener();
    /**
     * These callback objects are created once and reused for every shot; only JpegPictureCallback
     * is created fresh by capture.
     */
    private final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    private final ShutterCallback shutterCallback = new ShutterCallback();
    private final PostViewPictureCallback postViewCallback = new PostViewPictureCallback();
    private final RawPictureCallback rawCallback = new RawPictureCallback();
    private final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();
    private final CameraErrorCallback errorCallback = new CameraErrorCallback();

    /**
     * Created in each onResume and cleared in onPause, so kept JPEG bytes do not outlive a pause.
     */
    private ImageCapture imageCapture = null;

    /**
     * Holds the device orientation rounded to 0, 90, 180 or 270 by the orientation listener; it
     * starts as ORIENTATION_UNKNOWN, which is -1, until the first reading arrives.
     */
    private int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;
    /**
     * Update flags waiting for the camera to go idle, collected by setCameraParametersWhenIdle.
     */
    private int pendingUpdateFlags;

    /**
     * Runs on the main thread's looper, because the handler is created while the activity object
     * is constructed; all messages it handles are posted from this class.
     */
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            LOGD(LOG_TAG, "--- handleMessage() ---");
            switch (msg.what) {
                case FIRST_TIME_INIT:
                    LOGD(LOG_TAG, "-   FIRST_TIME_INIT");
                    initializeFirstTime();
                    break;

                case RESTART_PREVIEW:
                    LOGD(LOG_TAG, "-   RESTART_PREVIEW");
                    restartPreview();
                    // A non-zero time means the JPEG callback ran while this restart was queued
                    // and left the finish time to be recorded here.
                    if (jpegCallbackTime != 0) {
                        long now = System.currentTimeMillis();
                        mJpegCallbackFinishTime = now - jpegCallbackTime;
                        LOGD(LOG_TAG, "mJpegCallbackFinishTime = "
                                + mJpegCallbackFinishTime + "ms");
                        jpegCallbackTime = 0;
                    }
                    break;

                case CLEAR_SCREEN_DELAY: {
                    LOGD(LOG_TAG, "-   CLEAR_SCREEN_DELAY");
                    // Ends the keep-awake window that keepScreenOnAwhile started.
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }

                case SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    LOGD(LOG_TAG, "-   SET_CAMERA_PARAMETERS_WHEN_IDLE");
                    // Passing 0 adds no flags, so this only flushes what is already pending.
                    setCameraParametersWhenIdle(0);
                    break;
                }
            }
        }
    }

    private final Handler handler = new MessageHandler();

    /**
     * Application context for the marker-hint preference; static, so it is shared by every
     * instance of this activity.
     */
    private static Context appContext;
    private final ClickSpan.OnClickListener markerLinkClickListener = new ClickSpan.OnClickListener() {
        @Override
        public void onClick() {
            IntentUtils.openWebsite(CameraActivity.this,
                    CameraActivity.this.getString(R.string.dialog_marker_link));
        }
    };




    /**
     * Opens the camera and starts the preview on a worker thread while the main thread wires up
     * the surface callback and reads the capture intent, then waits for the worker with join. A
     * camera failure reported by the worker shows a toast and finishes; otherwise the marker hint
     * dialog may appear and screen-view analytics are sent.
     */
    @Override
    public void onCreate(Bundle intent) {
        LOGD(LOG_TAG, "*** ImageActivity ***");
        LOGD(LOG_TAG, "--- onCreate() ---");
        
        super.onCreate(intent);
        App.activeActivity = this;
        // Locked to portrait; the rotation written into each photo comes from the orientation
        // listener, not from the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_camera);

        setTitleFromActivityLabel(R.id.title_text, getString(R.string.title_activity_photo));
        setupActionBar();

        appContext = getApplicationContext();
        activity = this;
        numberOfCameras = CameraHolder.instance().getNumberOfCameras();
        LOGD(LOG_TAG, "-   mNumberOfCameras: " + numberOfCameras);

        SurfaceView cameraPreview = (SurfaceView)findViewById(R.id.camera_preview);
        captureButtonBar = (LinearLayout)findViewById(R.id.buttonbar_capture);
        confirmButtonBar = (LinearLayout)findViewById(R.id.buttonbar_capture_confirm);

        // startPreview runs here with surfaceHolder still null, since the surface callback is only
        // added below; surfaceChanged attaches the surface later.
        Thread startPreviewThread = new Thread(new Runnable() {
            public void run() {
                try {
                    cameraError = false;
                    startPreview();
                } catch (CameraHardwareException e) {
                    CrashManager.getInstance().sendException(e);
                    // On eng builds the error is rethrown on the worker thread instead of setting
                    // cameraError.
                    if ("eng".equals(Build.TYPE)) {
                        throw new RuntimeException(e);
                    }
                    cameraError = true;
                }
            }
        });
        startPreviewThread.start();

        final SurfaceHolder holder = cameraPreview.getHolder();
        holder.addCallback(this);
        // Push-buffer type, as camera preview surfaces need on older platforms; newer platforms
        // ignore this setter.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // Read while the worker is still opening the camera; neither step depends on the other.
        imageCaptureIntent = isImageCaptureIntent();
        if (imageCaptureIntent) {
            setupCaptureParams();
        }

        try {
            // join also makes the worker's writes to camera, previewing and cameraError visible on
            // this thread.
            startPreviewThread.join();
            if (cameraError) {
                showCameraErrorAndFinish();
                return;
            }
        } catch (InterruptedException ex) {
            // An interrupted wait is reported and onCreate carries on without checking
            // cameraError.
            CrashManager.getInstance().sendException(ex);
        }

        // Shown until the user presses OK in the dialog, which stores the flag.
        if (!PrefUtils.getMarkerHintShowed(appContext)) {
            showMarkerDialog();
        }
        
        AnalyticsManager.sendScreenView("CameraActivity");
        Answers.getInstance().logContentView(new ContentViewEvent().putContentName("CameraActivity"));
    }

    /**
     * Recreates ImageCapture, starts the preview again if a pause stopped it, and runs first-time
     * or repeat UI set-up once a surface is known.
     */
    @Override
    public void onResume() {
        super.onResume();

        LOGD(LOG_TAG, "--- onResume() ---");
        // Cleared before restartPreview, because startPreview returns at once while pausing is
        // true.
        pausing = false;
        jpegCallbackTime = 0;
        // Zoom starts again from 0; the next startPreview applies it through
        // updateCameraParametersZoom.
        zoomValue = 0;

        imageCapture = new ImageCapture();

        // Start the preview if it is not started.
        if (!previewing && !cameraError) {
            // If the camera cannot be opened, the rest of onResume is skipped, including
            // keepScreenOnAwhile.
            if (!restartPreview()) {
                // restartPreview has already shown the error and called finish.
                return;
            }
        }

        // If first time initialization is not finished, put it in the
        // message queue.
        if (surfaceHolder != null) {
            // surfaceHolder is only non-null after surfaceChanged, so on a first launch this waits
            // for surfaceChanged to post FIRST_TIME_INIT.
            if (!initialized) {
                handler.sendEmptyMessage(FIRST_TIME_INIT);
            } else {
                initializeSecondTime();
            }
        }
        // Starts the two-minute keep-awake window.
        keepScreenOnAwhile();
    }

    /**
     * The preview is stopped before the camera is released, then the screen-on flag and queued
     * restart or init messages are dropped so they do not run while paused.
     */
    @Override
    public void onPause() {

        LOGD(LOG_TAG, "--- onPause() ---");

        pausing = true;

        if (markerDialog != null) markerDialog.dismiss();

        stopPreview();
        closeCamera();
        resetScreenOn();

        LOGD(LOG_TAG, "/////////// CLEAR IMAGE: START ////////////");
        // onResume always runs before onPause in the lifecycle, so imageCapture is set here.
        imageCapture.clearLastData();
        imageCapture = null;
        LOGD(LOG_TAG, "/////////// CLEAR IMAGE: END ////////////");

        handler.removeMessages(RESTART_PREVIEW);
        handler.removeMessages(FIRST_TIME_INIT);

        super.onPause();
    }


    /**
     * Each start shows the capture bar and subscribes to orientation readings; onStop removes the
     * subscription.
     */
    @Override
    public void onStart() {
        LOGD(LOG_TAG, "--- onStart() ---");
        showCaptureButtonbar();
        ((App)getApplication()).registerOrientationChangeListener(orientationListener);

        super.onStart();
    }

    @Override
    public void onStop() {
        LOGD(LOG_TAG, "--- onStop() ---");
        super.onStop();
        if (contentProviderClient != null) {
            contentProviderClient.release();
            contentProviderClient = null;
        }
        App app = (App)getApplication();

        app.deregisterOrientationChangeListener(orientationListener);
    }

    /**
     * Holds one shot's state: lastData keeps the latest JPEG bytes for a capture intent and
     * savedUri the media-store entry of the latest saved picture. snap starts a shot, capture
     * issues takePicture, and storeCapturedImage handles the result.
     */
    private class ImageCapture {

        private Uri savedUri;

        /**
         * Package-private; read through getLastCaptureData by doAttach and reset by capture and
         * clearLastData.
         */
        byte[] lastData;

        // Stores the JPEG as a temporary image and returns its orientation.
        private int saveImageToMediaStore(byte[] data) {
            LogUtils.LOGD(LOG_TAG, "--- storeImageA() ---");
            int orientation;
            try {
                // Every shot uses the same title and file name, wd-tmp.jpg, in the internal path
                // from ImageManager.
                String title = "wd-tmp";
                long dateTaken = System.currentTimeMillis();
                String location = ImageManager.getInternalPath(App.ctx);
                // One-element array passed to ImageManager.addImage and read back after the call
                // as the image's orientation.
                int[] degree = new int[1];

                savedUri = ImageManager.addImage(contentResolver, title, dateTaken, null,
                        location, title + ".jpg", null, data, degree);
                orientation = degree[0];
            } catch (Exception e) {
                CrashManager.getInstance().sendException(e);
                LogUtils.LOGE(LOG_TAG, "Exception while compressing image.", e);
                // Any failure while adding the image is reported and yields orientation 0.
                orientation = 0;
            }
            return orientation;
        }

        /**
         * Outside a capture intent the image is stored and announced with a NEW_PICTURE broadcast.
         * Inside one, the bytes are only kept in lastData for doAttach, and 0 is returned.
         */
        public int storeCapturedImage(byte[] jpegData, Camera camera) {
            LOGD(LOG_TAG, "--- storeImageB() ---");
            if (!imageCaptureIntent) {
                int orientation = saveImageToMediaStore(jpegData);
                // Announces the entry with the uri that saveImageToMediaStore stored.
                CameraActivity.this.sendBroadcast(new Intent("com.android.camera.NEW_PICTURE",
                        savedUri));
                return orientation;
            } else {
                lastData = jpegData;
            }
            return 0;
        }

        public void requestPreviewFrame() {
            LOGD(LOG_TAG, "--- initiate() ---");
            if (camera == null) return;
            // A one-shot callback fires for the next frame only, so one snap leads to one capture.
            camera.setOneShotPreviewCallback(previewCallback);
        }

        public byte[] getLastCaptureData() {
            LOGD(LOG_TAG, "--- getLastCaptureData() ---");
            return lastData;
        }

        /**
         * Computes the JPEG rotation from the sensor orientation and the last device orientation,
         * applies it with a fresh GPS timestamp, and starts takePicture.
         */
        private void capture() {
            LOGD(LOG_TAG, "--- capture() ---");

            LOGD(LOG_TAG, "-   mOrientation: " + orientation);

            // Drops the previous shot so doAttach can never return stale bytes from an earlier
            // capture.
            lastData = null;
            CameraHolder holder = CameraHolder.instance();
            int rotation;
            if (holder.isFrontFacing(cameraId)) {
                rotation = holder.getCameraOrientation(cameraId, orientation) - orientation;
                // Adding 360 before % keeps the front-camera result in 0..359; for example 90 -
                // 180 = -90 becomes 270.
                rotation = (rotation + 360) % 360;
            } else {
                // For the back camera the angles add, for example 90 + 270 = 360 gives 0. While
                // orientation still holds -1, a value of 90 from getCameraOrientation gives 89,
                // which the rule below raises to 90, and 270 gives 269.
                rotation = (holder.getCameraOrientation(cameraId, orientation) + orientation) % 360;
            }

            // Rotations between 0 and 90 degrees are raised to 90.
            if (rotation > 0 && rotation < 90){
                rotation = 90;
            }

            cameraParameters.set("orientation", "portrait");
            LOGD(LOG_TAG, "-   rotation: " + rotation);

            // A rotation of 269 is treated as 270.
            if(rotation == 269) rotation = 270;

            cameraParameters.setRotation(rotation);
            // Location is cleared, leaving only the capture time, in seconds, in the GPS fields.
            cameraParameters.removeGpsData();
            cameraParameters.setGpsTimestamp(System.currentTimeMillis() / 1000);

            // The edited cameraParameters reach the driver before takePicture, so the rotation
            // applies to this shot.
            camera.setParameters(cameraParameters);
            // A new JpegPictureCallback is made per shot; the other three callbacks are shared
            // fields.
            camera.takePicture(shutterCallback, rawCallback,
                    postViewCallback, new JpegPictureCallback());

            // takePicture stops the preview. The flag is cleared so canTakePicture refuses
            // autofocus until startPreview runs again.
            previewing = false;
        }

        /**
         * Does not shoot directly. It asks for one preview frame, and PreviewFrameCallback then
         * calls capture. CAPTURE_REQUESTED blocks further snaps until startPreview puts the
         * state back to CAPTURE_IDLE.
         */
        public void snap() {
            LOGD(LOG_TAG, "--- onSnap() ---");

            // If we are already in the middle of taking a snapshot then
            // ignore.
            if (pausing || captureState == CAPTURE_REQUESTED) {
                return;
            }
            // Start of the shutter-lag measurement; postViewTime is zeroed so the JPEG callback
            // can tell whether a postview arrived for this shot.
            snapRequestTime = System.currentTimeMillis();
            postViewTime = 0;

            captureState = CAPTURE_REQUESTED;
            imageCapture.requestPreviewFrame();
        }

        private void clearLastData() {
            LOGD(LOG_TAG, "--- clearLastData() ---");
            lastData = null;
        }
    }

    // Sets up the parts of the UI that need a running preview; runs only once.
    private void initializeFirstTime() {

        LOGD(LOG_TAG, "--- initializeFirstTime() ---");

        // Guards against a second FIRST_TIME_INIT, which onResume and surfaceChanged can both
        // post.
        if (initialized) return;

        // contentResolver is set only here, so saving images and doAttach rely on first-time init
        // having run.
        contentResolver = getContentResolver();
        shutterButton = (ShutterButton)findViewById(R.id.shutter_button);
        shutterButton.setOnShutterButtonListener(this);
        shutterButton.setVisibility(View.VISIBLE);
        focusRectangle = (FocusRectangle)findViewById(R.id.focus_rectangle);
        // Draws whatever focusState already holds now that the view exists; updateFocusIndicator
        // skips drawing while focusRectangle is null.
        updateFocusIndicator();

        initializeScreenBrightness();
        // Reads cameraParameters and sets the listener on camera, so an open camera with read
        // parameters is required.
        initializeZoom();

        initialized = true;

        addIdleHandler();
    }

    private void addIdleHandler() {
        LOGD(LOG_TAG, "--- addIdleHandler() ---");
        MessageQueue queue = Looper.myQueue();
        queue.addIdleHandler(new MessageQueue.IdleHandler() {
            public boolean queueIdle() {
                ImageManager.ensureOSXCompatibleFolder();
                // Returning false removes the idle handler, so the folder check runs once per
                // first-time init.
                return false;
            }
        });
    }

    // If the activity is paused and resumed, this method will be called in
    // onResume.
    private void initializeSecondTime() {

        LOGD(LOG_TAG, "--- initializeSecondTime() ---");

        // The camera may have been reopened since the last set-up, so the zoom listener is
        // attached again.
        initializeZoom();
    }

    private boolean isImageCaptureIntent() {

        LOGD(LOG_TAG, "--- isImageCaptureIntent() ---");

        String action = getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action));
    }

    private void setupCaptureParams() {

        LOGD(LOG_TAG, "--- setupCaptureParams() ---");

        Bundle myExtras = getIntent().getExtras();
        if (myExtras != null) {
            saveUri = (Uri) myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            cropValue = myExtras.getString("crop");
        }
    }

    private void showCameraErrorAndFinish() {
        LOGD(LOG_TAG, "--- showCameraErrorAndFinish() ---");
        Toast.makeText(this, R.string.msg_error_camera, Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Receives the final JPEG: records timings, switches to the confirm bar for normal use, stores
     * or keeps the bytes, and for a capture intent returns them to the caller at once.
     */
    private final class JpegPictureCallback implements Camera.PictureCallback {
        public JpegPictureCallback() {
        }

        public void onPictureTaken(final byte[] jpegData, final Camera camera) {

            LOGD(LOG_TAG, "--- JpegPictureCallback onPictureTaken() ---");

            // A JPEG that arrives after onPause is dropped.
            if (pausing) return;

            jpegCallbackTime = System.currentTimeMillis();
            // If the postview callback has not come yet, the raw callback
            // time is used instead.
            if (postViewTime != 0) {
                // Example: shutter at 1000, postview at 1300 and JPEG at 1800 give 300 ms to the
                // displayed picture and 500 ms from there to the JPEG.
                mShutterToPictureDisplayedTime = postViewTime - shutterTime;
                mPictureDisplayedToJpegCallbackTime = jpegCallbackTime - postViewTime;
            } else {
                mShutterToPictureDisplayedTime = rawCallbackTime - shutterTime;
                mPictureDisplayedToJpegCallbackTime = jpegCallbackTime - rawCallbackTime;
            }
            LOGD(LOG_TAG, "-   mPictureDisplayedToJpegCallbackTime = "
                    + mPictureDisplayedToJpegCallbackTime + "ms");

            // For a capture intent the bars are left as they are, since doAttach is called below
            // instead.
            if (!imageCaptureIntent) showCaptureConfirmButtonbar();
            imageCapture.storeCapturedImage(jpegData, camera);
            
            // When a RESTART_PREVIEW is queued, its handler records the finish time instead, using
            // the jpegCallbackTime left non-zero here.
            if (!handler.hasMessages(RESTART_PREVIEW)) {
                long now = System.currentTimeMillis();
                mJpegCallbackFinishTime = now - jpegCallbackTime;
                LOGD(LOG_TAG, "mJpegCallbackFinishTime = " + mJpegCallbackFinishTime + "ms");
                jpegCallbackTime = 0;
            }

            if (imageCaptureIntent) {
                doAttach();
            }
        }
    }

    // Takes the picture once the next preview frame has arrived.
    private final class PreviewFrameCallback implements Camera.PreviewCallback {
        public PreviewFrameCallback() {
        }

        /**
         * The frame bytes are not used; the frame's arrival only triggers capture.
         */
        public void onPreviewFrame(byte[] data, Camera cam) {
            LOGD(LOG_TAG, "--- onPreviewFrame() ---");

            imageCapture.capture();
        }
    }

    private final class ShutterCallback implements Camera.ShutterCallback {
        public ShutterCallback() {
        }

        public void onShutter() {
            LOGD(LOG_TAG, "--- onShutter() ---");
            shutterTime = System.currentTimeMillis();
            mShutterLag = shutterTime - snapRequestTime;
            LOGD(LOG_TAG, "-   mShutterLag = " + mShutterLag + "ms");
            // Focus is cleared at the shutter, so from here isCameraIdle only waits on
            // captureState.
            clearFocusState();
        }
    }

    /**
     * Postview and raw callbacks only record arrival times for the JPEG callback's timing.
     */
    private final class PostViewPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] data, Camera camera) {
            LOGD(LOG_TAG, "--- PostViewPictureCallback onPictureTaken() ---");

            postViewTime = System.currentTimeMillis();
            LOGD(LOG_TAG, "-   mShutterToPostViewCallbackTime = " + (postViewTime - shutterTime) + "ms");
        }
    }

    private final class RawPictureCallback implements Camera.PictureCallback {
        public void onPictureTaken(byte[] rawData, Camera camera) {
            LOGD(LOG_TAG, "--- RawPictureCallback onPictureTaken() ---");
            rawCallbackTime = System.currentTimeMillis();
            LOGD(LOG_TAG, "-   mShutterToRawCallbackTime = " + (rawCallbackTime - shutterTime) + "ms");
        }
    }

    /**
     * Ends a focus run by storing SUCCESS or FAIL and redrawing the indicator; a state other than
     * FOCUSING or FOCUSING_SNAP_ON_FINISH, such as after clearFocusState, is left unchanged.
     */
    private final class AutoFocusCallback implements Camera.AutoFocusCallback {
        public void onAutoFocus(boolean focused, Camera camera) {
            LOGD(LOG_TAG, "--- onAutoFocus() ---");
            autoFocusEndTime = System.currentTimeMillis();
            mAutoFocusTime = autoFocusEndTime - autoFocusStartTime;
            LOGD(LOG_TAG, "-   mAutoFocusTime = " + mAutoFocusTime + "ms");
            LOGD(LOG_TAG, "-   mFocusState = " + focusState);

            // A snap deferred by doSnap is taken now whether or not focus succeeded. Plain
            // FOCUSING only records the result.
            if (focusState == FOCUSING_SNAP_ON_FINISH) {
                focusState = focused ? FOCUS_SUCCESS : FOCUS_FAIL;
                LOGD(LOG_TAG, "-   mFocusState = " + focusState);
                LOGD(LOG_TAG, "-   mImageCapture = " + imageCapture);
                imageCapture.snap();
            }
            else if (focusState == FOCUSING) {
                focusState = focused ? FOCUS_SUCCESS : FOCUS_FAIL;
            }

            updateFocusIndicator();
        }
    }

    /**
     * Static and stateless; it only logs, so a media-server death does not close or reopen the
     * camera here.
     */
    private static final class CameraErrorCallback implements Camera.ErrorCallback {

        public void onError(int error, Camera camera) {
            LOGD(LOG_TAG, "--- onError() ---");

            if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
                LOGD(LOG_TAG, "!!! ERROR: Media server died");
            }
        }
    }

    /**
     * Tracks smooth-zoom progress: each step updates zoomValue and cameraParameters, and when a
     * run stops away from targetZoom a new smooth zoom toward it starts.
     */
    private final class ZoomChangeListener implements android.hardware.Camera.OnZoomChangeListener {

        public void onZoomChange(int value, boolean stopped, Camera camera) {
            LOGD(LOG_TAG, "--- onZoomChange() ---");

            LOGD(LOG_TAG, "-   Zoom changed: value=" + value + ". stopped=" + stopped);
            zoomValue = value;
            cameraParameters.setZoom(value);

            // Keep cameraParameters up to date. We do not getParameter again in
            // takePicture. If we do not do this, wrong parameters are
            // sent to camera driver.
            if (stopped && (smoothZoomState != SMOOTH_ZOOM_STOP)) {
                // Example: a run stops at 10 with targetZoom 15, so startSmoothZoom(15) starts
                // again; stopping at 15 sets the state to STOP.
                if (value != targetZoom) {
                    CameraActivity.this.camera.startSmoothZoom(targetZoom);
                    smoothZoomState = SMOOTH_ZOOM_START;
                } else {
                    smoothZoomState = SMOOTH_ZOOM_STOP;
                }
            }
        }
    }

    /**
     * Rounds an angle in 0..359 to the nearest right angle, half-way values rounding up: 44 gives
     * 0, 45 gives 90, 314 gives 270, and 315 gives 360, which % 360 turns into 0.
     */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /**
     * Needs cameraParameters and camera; returns before touching the camera when zoom is
     * unsupported.
     */
    private void initializeZoom() {
        LOGD(LOG_TAG, "--- initializeZoom() ---");

        if (!isZoomSupported()) return;

        int mZoomMax = getMaxZoom();
        smoothZoomSupported = isSmoothZoomSupported();
        LOGD(LOG_TAG, "--- mZoomMax: " + mZoomMax);
        LOGD(LOG_TAG, "--- mSmoothZoomSupported: " + smoothZoomSupported);

        // zoomListener is null below API 8, but isZoomSupported has already returned false there.
        camera.setZoomChangeListener(zoomListener);
    }

    private boolean isZoomSupported() {
        LOGD(LOG_TAG, "--- isZoomSupported() ---");

        String str = null;
        // Below API 8 zoom counts as unsupported and cameraParameters is not read.
        if (Build.VERSION.SDK_INT <= 7) {
            return false;
        } else {
            str = cameraParameters.get("zoom-supported");
        }

        return ((str != null) && "true".equals(str) && (getMaxZoom() > 0));
    }

    public boolean isSmoothZoomSupported() {
        LOGD(LOG_TAG, "--- isSmoothZoomSupported() ---");

        String str = null;
        if (Build.VERSION.SDK_INT <= 7) {
            return false;
        } else {
            str = cameraParameters.get("smooth-zoom-supported");
        }

        return ((str != null) && "true".equals(str));
    }

    public int getMaxZoom() {
        LOGD(LOG_TAG, "--- getMaxZoom() ---");

        // Called from isZoomSupported only after zoom-supported reads "true", because &&
        // short-circuits.
        return cameraParameters.getInt("max-zoom");
    }

    /**
     * Every touch or key press restarts the two-minute keep-awake window.
     */
    @Override
    public void onUserInteraction() {
        LOGD(LOG_TAG, "--- onUserInteraction() ---");
        super.onUserInteraction();

        // Reset the screen to keep on for a while.
        keepScreenOnAwhile();
    }

    /**
     * When the system uses automatic brightness, the window gets a fixed brightness of 0.7; in
     * manual mode the window keeps the system value. Both branches make the same test and differ
     * only in where the setting's name and values come from.
     */
    private void initializeScreenBrightness() {
        LOGD(LOG_TAG, "--- initializeScreenBrightness() ---");

        Window window = getWindow();
        // Overright the brightness settings if it is automatic
        if (Build.VERSION.SDK_INT >= 8)
        {
            // A missing setting reads as manual, so the window is left alone.
            int mode = android.provider.Settings.System.getInt(
                    getContentResolver(),
                    SCREEN_BRIGHTNESS_MODE,
                    SCREEN_BRIGHTNESS_MODE_MANUAL);
            if (mode == SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                LOGD(LOG_TAG, "-   SCREEN_BRIGHTNESS_MODE_AUTOMATIC");
                WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
                window.setAttributes(winParams);
            }
            else {
                LOGD(LOG_TAG, "-   SCREEN_BRIGHTNESS_MODE_AUTOMATIC = False");
            }
        }
        else {
            if (android.provider.Settings.System.getInt(
                    CameraActivity.this.getContentResolver(),
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                    == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                LOGD(LOG_TAG, "-   SCREEN_BRIGHTNESS_MODE_AUTOMATIC");
                android.view.WindowManager.LayoutParams winParams = window.getAttributes();
                winParams.screenBrightness = DEFAULT_CAMERA_BRIGHTNESS;
                window.setAttributes(winParams);
            }
            else {
                LOGD(LOG_TAG, "-   SCREEN_BRIGHTNESS_MODE_AUTOMATIC = False");
            }
        }
    }

    /**
     * Removing the pending clear first means each call pushes the deadline out; a touch 90 s in
     * restarts the full 120000 ms countdown.
     */
    private void keepScreenOnAwhile() {
        LOGD(LOG_TAG, "--- keepScreenOnAwhile() ---");
        handler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        handler.sendEmptyMessageDelayed(CLEAR_SCREEN_DELAY, SCREEN_DELAY);
    }

    /**
     * Drops the screen-on flag at once and cancels the timed clear; used when pausing.
     */
    private void resetScreenOn() {
        LOGD(LOG_TAG, "--- resetScreenOn() ---");

        handler.removeMessages(CLEAR_SCREEN_DELAY);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Starts autofocus only when the preview runs and no capture or earlier focus is active;
     * otherwise the half-press is ignored.
     */
    private void autoFocus() {
        LOGD(LOG_TAG, "--- autoFocus() ---");

        if (canTakePicture()) {
            LOGD(LOG_TAG, "-   Start autofocus.");
            autoFocusStartTime = System.currentTimeMillis();
            // Set before camera.autoFocus, whose callback checks focusState.
            focusState = FOCUSING;
            updateFocusIndicator();
            camera.autoFocus(autoFocusCallback);
        }
    }

    private boolean canTakePicture() {
        LOGD(LOG_TAG, "--- canTakePicture() ---");

        return isCameraIdle() && previewing;
    }

    // User releases half-pressed focus key.
    private void cancelAutoFocus() {
        // On release of the half-press, a running or finished focus is cancelled unless a capture
        // has started; a pending snap keeps FOCUSING_SNAP_ON_FINISH so the focus callback can
        // still take it.
        LOGD(LOG_TAG, "--- cancelAutoFocus() ---");

        if (captureState != CAPTURE_REQUESTED
                && (focusState == FOCUSING || focusState == FOCUS_SUCCESS || focusState == FOCUS_FAIL)) {
            LOGD(LOG_TAG, "Cancel autofocus.");
            camera.cancelAutoFocus();
        }

        if (focusState != FOCUSING_SNAP_ON_FINISH) clearFocusState();
    }

    private void clearFocusState() {
        LOGD(LOG_TAG, "--- clearFocusState() ---");

        focusState = FOCUS_NOT_STARTED;
        updateFocusIndicator();
    }

    /**
     * Maps focusState to the rectangle's look; both focusing states show the start look.
     */
    private void updateFocusIndicator() {
        LOGD(LOG_TAG, "--- updateFocusIndicator() --- ");

        // Null until initializeFirstTime has found the view.
        if (focusRectangle == null) return;

        if (focusState == FOCUSING || focusState == FOCUSING_SNAP_ON_FINISH) {
            focusRectangle.showStart();
        } else if (focusState == FOCUS_SUCCESS) {
            focusRectangle.showSuccess();
        } else if (focusState == FOCUS_FAIL) {
            focusRectangle.showFail();
        } else {
            focusRectangle.clear();
        }
    }

    /**
     * Half-press handler from the shutter button: true starts autofocus, false cancels it.
     */
    private void doFocus(boolean pressed) {
        LOGD(LOG_TAG, "--- doFocus(" + pressed + ") ---");

        LOGD(LOG_TAG, "-   mode: " + focusMode);
        LOGD(LOG_TAG, "-   mode: " + Parameters.FOCUS_MODE_INFINITY);
        LOGD(LOG_TAG, "-   mode: " + Parameters.FOCUS_MODE_FIXED);
        LOGD(LOG_TAG, "-   mode: " + Parameters.FOCUS_MODE_EDOF);

        // Infinity, fixed and EDOF modes have no autofocus, so the focus key does nothing in them.
        // focusMode is set by updateCameraParametersPreference, which runs on every
        // startPreview.
        if (!focusMode.equals(Parameters.FOCUS_MODE_INFINITY)
                && !focusMode.equals(Parameters.FOCUS_MODE_FIXED)
                && !focusMode.equals(Parameters.FOCUS_MODE_EDOF)) {

            if (pressed) {    // Focus key down.
                autoFocus();
            }
            else {                // Focus key up.
                cancelAutoFocus();
            }
        }
    }

    /**
     * Only CameraHardwareException is turned into false. Runtime exceptions from
     * setPreviewDisplay or startPreview still propagate.
     */
    private boolean restartPreview() {
        LOGD(LOG_TAG, "--- restartPreview() ---");

        try {
            startPreview();
        } catch (CameraHardwareException e) {
            CrashManager.getInstance().sendException(e);
            // This finishes the activity, so callers must not use the camera after a false result.
            showCameraErrorAndFinish();
            return false;
        }

        return true;
    }

    /**
     * Any failure closes the camera first and then surfaces as an unchecked exception.
     */
    private void setPreviewDisplay(SurfaceHolder holder) {
        LOGD(LOG_TAG, "--- setPreviewDisplay() ---");

        try {
            camera.setPreviewDisplay(holder);
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("setPreviewDisplay failed", ex);
        }
    }

    /**
     * Opens the camera if needed and brings up the preview with a full parameter set; it returns
     * quietly while pausing or finishing, leaving previewing unchanged.
     */
    private void startPreview() throws CameraHardwareException {
        LOGD(LOG_TAG, "--- startPreview() ---");

        LOGD(LOG_TAG, "-   mPausing: " + pausing);
        LOGD(LOG_TAG, "-   isFinishing: " + isFinishing());

        if (pausing || isFinishing()) return;

        // Reuses an open camera; only a closed one is reopened.
        ensureCameraDevice();

        // If we're previewing already, stop the preview first.
        if (previewing) stopPreview();

        // A null holder is passed through when no surface has been reported yet.
        setPreviewDisplay(surfaceHolder);

        // Display orientation and parameters are set after the display and before
        // camera.startPreview.
        CameraUtils.setCameraDisplayOrientation(this, cameraId, camera);
        // A rejected parameter set is rolled back inside setCameraParameters rather than failing
        // the preview.
        setCameraParameters(UPDATE_PARAM_ALL);

        camera.setErrorCallback(errorCallback);

        try {
            LOGD(LOG_TAG, "-   startPreview");
            camera.startPreview();
        } catch (Throwable ex) {
            closeCamera();
            throw new RuntimeException("startPreview failed", ex);
        }

        // Only a fully started preview reaches this; snap accepts clicks again from here.
        previewing = true;
        smoothZoomState = SMOOTH_ZOOM_STOP;
        captureState = CAPTURE_IDLE;
    }

    private void stopPreview() {
        LOGD(LOG_TAG, "--- stopPreview() ---");

        if (camera != null && previewing) {
            LOGD(LOG_TAG, "stopPreview");
            camera.stopPreview();
        }
        // The flag is cleared even when camera is null, so the next startPreview starts fresh.
        previewing = false;
        // If auto focus was in progress, it would have been canceled.
        clearFocusState();
    }

    /**
     * Release goes through CameraHolder; camera is then set to null so ensureCameraDevice reopens
     * it on the next startPreview.
     */
    private void closeCamera() {
        LOGD(LOG_TAG, "--- closeCamera() ---");

        // If we don't close the camera, other apps can't use the camera.
        if (camera != null) {
            CameraHolder.instance().release();
            // setZoomChangeListener exists only from API 8.
            if (Build.VERSION.SDK_INT >= 8) camera.setZoomChangeListener(null);
            camera = null;
            previewing = false;
        }
    }

    private void ensureCameraDevice() throws CameraHardwareException {
        LOGD(LOG_TAG, "--- ensureCameraDevice() ---");

        if (camera == null) {
            // May throw CameraHardwareException, which startPreview passes on to restartPreview or
            // the onCreate worker.
            camera = CameraHolder.instance().open(cameraId);
            initialParameters = camera.getParameters();
        }
    }

    /**
     * Values for smoothZoomState.
     */
    private static final int SMOOTH_ZOOM_START = 1;
    private static final int SMOOTH_ZOOM_STOP = 0;

    /**
     * Picks the supported preview size whose aspect ratio is within 0.05 of targetRatio and whose
     * height is closest to the screen's shorter side; if none matches the ratio, the closest
     * height of any ratio wins. Example: target 4:3 and shorter side 1080 skip 1280x720 (ratio
     * 1.78) and prefer 1440x1080 (difference 0) over 640x480 (difference 600).
     */
    private Size getOptimalPreviewSize(List<Size> sizes, double targetRatio) {
        LOGD(LOG_TAG, "--- getOptimalPreviewSize() ---");

        // Use a very small tolerance because we want an exact match.
        final double ASPECT_TOLERANCE = 0.05;
        // A null list returns null; an empty list also returns null because neither loop runs.
        if (sizes == null) return null;

        Size optimalSize = null;

        // Use the smaller screen dimension as the target height.
        Display display = getWindowManager().getDefaultDisplay();
        int targetHeight = Math.min(display.getHeight(), display.getWidth());

        // Falls back to the default display's height when the first read gave 0 or less.
        if (targetHeight <= 0) {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            targetHeight = windowManager.getDefaultDisplay().getHeight();
        }

        // Try to find an size match aspect ratio and size
        double minDiff = Double.MAX_VALUE;
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            // Strict < keeps the first of equally close sizes.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Cannot find one that matches the aspect ratio.
        // Ignore the requirement.
        if (optimalSize == null) {
            LOGD(LOG_TAG, "!!! No preview size match the aspect ratio");
            minDiff = Double.MAX_VALUE;
            for (Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    private static boolean isSupported(String value, List<String> supported) {
        LOGD(LOG_TAG, "--- isSupported() ---");

        // A null list means the feature is unsupported, so every value reports false.
        boolean supportedResult = supported == null ? false : supported.indexOf(value) >= 0;
        LOGD(LOG_TAG, "-   " + value + " = " + supportedResult);
        return supportedResult;
    }

    private void updateCameraParametersInitialize() {
        LOGD(LOG_TAG, "--- updateCameraParametersInitialize() ---");

        // Use the highest supported preview frame rate.
        List<Integer> frameRates = cameraParameters.getSupportedPreviewFrameRates();
        if (frameRates != null) {
            // Collections.max on Integer gives the numerically highest rate.
            Integer max = Collections.max(frameRates);
            LOGD(LOG_TAG, "-   setPreviewFrameRate: " + max);
            cameraParameters.setPreviewFrameRate(max);
        }
    }

    private void updateCameraParametersZoom() {
        LOGD(LOG_TAG, "--- updateCameraParametersZoom() ---");

        // Set zoom.
        if (ParameterUtils.isZoomSupported(cameraParameters)) {
            ParameterUtils.setZoom(cameraParameters, zoomValue);
        }
    }

    /**
     * Applies this screen's fixed choices: picture size, a matching preview size, auto scene,
     * superfine JPEG, no color effect, and auto flash, white balance and focus when the scene is
     * auto. Preview size and scene mode are sent to the camera at once and read back, so later
     * steps see the driver's values.
     */
    private void updateCameraParametersPreference() {
        LOGD(LOG_TAG, "--- updateCameraParametersPreference() ---");
        LOGD(LOG_TAG, "### HAS TO BE SET ###");

        //  Picture size
        CameraSettings.setCustomPictureSize(this, cameraParameters);
        PreviewFrameLayout frameLayout = (PreviewFrameLayout) findViewById(R.id.frame_layout);
        // The preview frame follows the aspect ratio CameraHolder reports.
        frameLayout.setAspectRatio(CameraHolder.instance().getAspectRatio());

        List<Size> supportedPreviewSizes = cameraParameters.getSupportedPreviewSizes();
        Size pictureSize = cameraParameters.getPictureSize();
        // Target ratio comes from the picture size just set; for example 3264x2448 gives 1.333.
        Size optimalPreviewSize = getOptimalPreviewSize(supportedPreviewSizes, (double) pictureSize.width / pictureSize.height);
        // Only a different size is written, which saves a set-and-read round trip when it already
        // matches.
        if (optimalPreviewSize != null && !cameraParameters.getPreviewSize().equals(optimalPreviewSize)) {
            cameraParameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);
            camera.setParameters(cameraParameters);
            cameraParameters = camera.getParameters();
        }

        // Scene mode mode
        sceneMode = "auto";
        if (isSupported(sceneMode, cameraParameters.getSupportedSceneModes())) {
            if (!cameraParameters.getSceneMode().equals(sceneMode)) {
                cameraParameters.setSceneMode(sceneMode);
                camera.setParameters(cameraParameters);

                // Setting scene mode will change the settings of flash mode,
                // white balance, and focus mode. Here we read back the
                // parameters, so we can know those settings.
                cameraParameters = camera.getParameters();
            }
        } else {
            // Scene modes unsupported: keep the driver's scene, or auto when it reports none.
            sceneMode = cameraParameters.getSceneMode();
            if (sceneMode == null) {
                sceneMode = "auto";
            }
        }

        // JPEG quality
        int jpegQuality = JpegEncodingQualityMappings.getQualityNumber("superfine");
        cameraParameters.setJpegQuality(jpegQuality);

         // Color effect
        if (isSupported(Parameters.EFFECT_NONE, cameraParameters.getSupportedColorEffects())) {
            cameraParameters.setColorEffect(Parameters.EFFECT_NONE);
        }

        // Flash mode
        if ("auto".equals(sceneMode)) {
            String flashMode = "auto";
            if (isSupported(flashMode, cameraParameters.getSupportedFlashModes())) {
                cameraParameters.setFlashMode(flashMode);
            } else {
                flashMode = cameraParameters.getFlashMode();
                if (flashMode == null) {
                    flashMode = Parameters.FLASH_MODE_AUTO;
                }
            }

            // White balance
            String whiteBalance = "auto";
            if (isSupported(whiteBalance, cameraParameters.getSupportedWhiteBalance())) {
                cameraParameters.setWhiteBalance(whiteBalance);
            } else {
                whiteBalance = cameraParameters.getWhiteBalance();
                if (whiteBalance == null) {
                    whiteBalance = Parameters.WHITE_BALANCE_AUTO;
                }
            }

            // Focus mode
            focusMode = "auto";
            if (isSupported(focusMode, cameraParameters.getSupportedFocusModes())) {
                cameraParameters.setFocusMode(focusMode);
            } else {
                focusMode = cameraParameters.getFocusMode();
                if (focusMode == null) {
                    focusMode = Parameters.FOCUS_MODE_AUTO;
                }
            }
        } else {
            // With a non-auto scene the driver's focus mode is used as it is.
            focusMode = cameraParameters.getFocusMode();
        }
    }

    /**
     * Re-reads the driver's parameters, runs the update steps chosen by updateSet, and sends the
     * result once. If the driver rejects it with IllegalArgumentException, the parameters read
     * just before the send are restored and zoom goes back to 0.
     */
    private void setCameraParameters(int updateSet) {
        LOGD(LOG_TAG, "--- setCameraParameters() ---");

        // Starting from a fresh read drops any edits still held in cameraParameters.
        cameraParameters = camera.getParameters();

        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }

        if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
            updateCameraParametersZoom();
        }

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        // The backup is read after the update steps, so it already includes the preview size and
        // scene mode sent inside updateCameraParametersPreference.
        Parameters backupParameters = camera.getParameters();

        try {
            camera.setParameters(cameraParameters);
        } catch (IllegalArgumentException ex) {
            // Reset parameters back.
            CrashManager.getInstance().sendException(ex);
            camera.setParameters(backupParameters);
            cameraParameters = backupParameters;
            zoomValue = 0;
            LOGD(LOG_TAG, "!!! ERROR: " + ex);
        }
    }

    // Only accessed by the main thread.
    private void setCameraParametersWhenIdle(int additionalUpdateSet) {
        // Applies pending flags now when idle; otherwise one retry is queued a second later, and
        // further calls meanwhile only add flags.
        LOGD(LOG_TAG, "--- setCameraParametersWhenIdle() ---");
        pendingUpdateFlags |= additionalUpdateSet;
        // With no camera there is nothing to update, so pending work is discarded.
        if (camera == null) {
            pendingUpdateFlags = 0;
            return;
        }

        if (isCameraIdle()) {
            setCameraParameters(pendingUpdateFlags);
            pendingUpdateFlags = 0;
        } else {
            // At most one retry message is queued at a time.
            if (!handler.hasMessages(SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                handler.sendEmptyMessageDelayed(SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    private boolean isCameraIdle() {
        LOGD(LOG_TAG, "--- isCameraIdle() ---");
        // A finished focus (SUCCESS or FAIL) still counts as busy until clearFocusState runs.
        return captureState == CAPTURE_IDLE && focusState == FOCUS_NOT_STARTED;
    }

    /**
     * Returns a capture-intent result. With no crop value, the JPEG bytes are written to the
     * output uri when one was given and RESULT_OK is set; otherwise a bitmap made from the bytes
     * is returned in the intent's data extra. In both cases the activity finishes.
     */
    private void doAttach() {
        LOGD(LOG_TAG, "--- doAttach() ---");

        LOGD(LOG_TAG, "-   mCropValue: " + cropValue);
        LOGD(LOG_TAG, "-   mSaveUri: " + saveUri);

        if (pausing) return;

        // Bytes kept by storeCapturedImage for this shot; capture cleared any earlier ones.
        byte[] data = imageCapture.getLastCaptureData();

        if (cropValue == null) {    // First handle the no crop case -- just return the value
            // If the caller has passed in a Uri, save the JPEG to it.
            if (saveUri != null) {
                OutputStream outputStream = null;
                try {
                    // contentResolver comes from initializeFirstTime.
                    outputStream = contentResolver.openOutputStream(saveUri);
                    if (outputStream != null) {
                        outputStream.write(data);
                        outputStream.close();
                    }
                    // RESULT_OK is set even when the provider returns no stream. An IOException
                    // finishes with no result, which the caller gets as RESULT_CANCELED.
                    setResult(RESULT_OK);
                    finish();
                } catch (IOException ex) {
                    CrashManager.getInstance().sendException(ex);
                    finish();
                } finally {
                    // Closes again quietly when the write or the first close threw.
                    CameraUtils.closeSilently(outputStream);
                }
            } else {
                Bitmap bitmap = createCaptureBitmap(data);
                setResult(RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
                finish();
            }
        }
    }

    /**
     * Writes the JPEG to a temp file only to read its EXIF orientation, deletes it, then decodes
     * and rotates the bitmap by that angle. If the file cannot be written, orientation stays 0 and
     * the bitmap is not rotated.
     */
    private Bitmap createCaptureBitmap(byte[] data) {
        LOGD(LOG_TAG, "--- createCaptureBitmap() ---");
        int orientation = 0;
        String path = ImageManager.getTempJpegPath();

        if (saveDataToFile(path, data)) {
            orientation = ImageManager.getExifOrientation(path);
            File f = new File(path);
            f.delete();
        }
        Bitmap bitmap = CameraUtils.makeBitmap(data, 50 * 1024);
        return CameraUtils.rotate(bitmap, orientation);
    }

    /**
     * Returns false after reporting an IOException; the stream is still closed in finally when
     * writing fails.
     */
    private boolean saveDataToFile(String path, byte[] data) {
        LOGD(LOG_TAG, "--- saveDataToFile() ---");
        FileOutputStream f = null;
        try {
            f = new FileOutputStream(path);
            f.write(data);
            f.close();
        } catch (IOException ex) {
            CrashManager.getInstance().sendException(ex);
            return false;
        } finally {
            CameraUtils.closeSilently(f);
        }

        return true;
    }

    /**
     * Decides what a full press does: it snaps at once when the focus mode has no autofocus or a
     * focus run has finished, defers the snap to the focus callback while focusing, and does
     * nothing when no focus has started in an autofocus mode.
     */
    private void doSnap() {
        LOGD(LOG_TAG, "--- doSnap() ---");

        LOGD(LOG_TAG, "-   doSnap: mFocusState=" + focusState);

        // If the user has half-pressed the shutter and focus is completed, we
        // can take the photo right away. If the focus mode is infinity, we can
        // also take the photo.
        if (focusMode.equals(Parameters.FOCUS_MODE_INFINITY) || focusMode.equals(Parameters.FOCUS_MODE_FIXED)
                || focusMode.equals(Parameters.FOCUS_MODE_EDOF) || (focusState == FOCUS_SUCCESS || focusState == FOCUS_FAIL)) {
            imageCapture.snap();
        } else if (focusState == FOCUSING) {
            // AutoFocusCallback sees this state and calls snap when focus ends.
            focusState = FOCUSING_SNAP_ON_FINISH;
        }
    }

    public void showCaptureConfirmButtonbar() {
        LOGD(LOG_TAG, "--- onTakePhotoDone() ---");
        captureButtonBar.setVisibility(View.GONE);
        confirmButtonBar.setVisibility(View.VISIBLE);
    }

    public void showCaptureButtonbar() {
        LOGD(LOG_TAG, "--- onTakePhotoDone() ---");
        captureButtonBar.setVisibility(View.VISIBLE);
        confirmButtonBar.setVisibility(View.GONE);
    }

    /**
     * Retake: restarts the preview, which can finish the activity on a camera error, and brings
     * back the capture bar.
     */
    public void onCaptureAgain(View view) {
        LOGD(LOG_TAG, "--- onRetake() ---");
        restartPreview();
        captureButtonBar.setVisibility(View.VISIBLE);
        confirmButtonBar.setVisibility(View.GONE);
    }

    /**
     * The preview stays stopped until onCaptureAgain or the next onResume starts it again.
     */
    public void onShowReference(View view) {
        LOGD(LOG_TAG, "--- onReference() ---");
        captureButtonBar.setVisibility(View.GONE);
        confirmButtonBar.setVisibility(View.GONE);
        stopPreview();
        App.showActivityReference(this);
    }

    /**
     * Shows the first-run marker hint with an OK button that stores the flag and a link in the
     * text; the dialog is kept in markerDialog so onPause can dismiss it.
     */
    private void showMarkerDialog() {
        LOGD(LOG_TAG, "--- showMarkerDialog() ---");
        View v = this.getLayoutInflater().inflate(R.layout.dialog_marker, null);

        Button markOkButton = (Button) v.findViewById(R.id.marker_ok_btn);
        markOkButton.setOnClickListener(markerOkListener);

        StringUtils.clickify((TextView) v.findViewById(R.id.url_tv),
                this.getString(R.string.dialog_marker_link), markerLinkClickListener);


        markerDialog = DialogManager.showViewDialog(
                activity, null, null, v, false, null, null, null, null, null, null);

        if (markerDialog != null) {
            markerDialog.show();
            DialogManager.setDialogBorderColor(markerDialog, this.activity.getResources().getColor(R.color.green));
        }

        AnalyticsManager.sendEvent("CameraActivity", "Open", "Show Marker Dialog");
    }

    /**
     * Half-press or release of the shutter, ignored while paused; only the shutter button's id is
     * acted on.
     */
    @Override
    public void onShutterButtonFocus(ShutterButton b, boolean pressed) {
        LOGD(LOG_TAG, "--- onShutterButtonFocus() ---");
        if (pausing) return;
        switch (b.getId()) {
            case R.id.shutter_button:
                doFocus(pressed);
                break;
        }
    }

    /**
     * Full press, ignored while paused and otherwise handed to doSnap.
     */
    public void onShutterButtonClick(ShutterButton b) {
        LOGD(LOG_TAG, "***");
        LOGD(LOG_TAG, "--- onShutterButtonClick() ---");

        LOGD(LOG_TAG, "-   mPausing: " + pausing);

        if (pausing) {
            return;
        }

        switch (b.getId()) {
            case R.id.shutter_button:
                doSnap();
                break;
        }
    }

    /**
     * Unknown readings are ignored, so the last rounded angle is kept for capture.
     */
    private App.OrientationChangeListener orientationListener = new App.OrientationChangeListener() {
        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                return;
            }
            // Example: a reading of 130 becomes 90 and 140 becomes 180.
            orientation = roundOrientation(orientation);

            CameraActivity.this.orientation = orientation;
        }
    };

    /**
     * Records the surface and connects it to the camera: if the preview already runs and the
     * surface is still being created, only the display is set; otherwise a full preview restart is
     * queued for one second later. It then posts first-time init or repeats the zoom set-up.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LOGD(LOG_TAG, "--- surfaceChanged() ---");

        if (holder.getSurface() == null) {
            return;
        }

        // Sometimes surfaceChanged is called after onPause or before onResume.
        // Ignore it.
        surfaceHolder = holder;

        // Without a camera, as after onPause, only the holder is kept for the next startPreview.
        if (camera == null) {
            return;
        }
        if (pausing || isFinishing()) {
            return;
        }

        if (previewing && holder.isCreating()) {
            setPreviewDisplay(holder);
        } else {
            // Restart the preview a little later.
            handler.sendEmptyMessageDelayed(RESTART_PREVIEW, 1000);
        }

        // Only initialize the first time; no need to be smart about
        // orientation changes in the video app
        if (!initialized) handler.sendEmptyMessage(FIRST_TIME_INIT);
        else {
            initializeSecondTime();
        }
    }

    /**
     * Empty: surface work happens in surfaceChanged, and onPause handles teardown.
     */
    public void surfaceCreated(SurfaceHolder holder) {
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * Dismisses the marker dialog and records that the hint was shown, so onCreate skips it next
     * time.
     */
    private final View.OnClickListener markerOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LOGD(LOG_TAG, "--- markerOKListener() ---");
            markerDialog.dismiss();

            PrefUtils.setMarkerHintShowed(appContext);
        }
    };

    /**
     * Otto subscriber; each LogoutEvent it receives closes this screen.
     */
    @Subscribe
    public void onLogoutEvent(LogoutEvent event) {
        finish();
    }

    public void onClickHome(final View view) {
            finish();
    }

    /**
     * Hides the parent of the home view and replaces the title with the ab_logo layout. Any
     * exception, including one from a null action bar, is caught and ignored, leaving whatever
     * part already ran.
     */
    private void setupActionBar() {
        try {
            // Remove icon
            final View homeButton = findViewById(android.R.id.home);

            if (homeButton != null) {
                final View logo = (View) homeButton.getParent();
                logo.setVisibility(View.GONE);
            }

            // Hide title
            final ActionBar actionBar = getActionBar();
            assert actionBar != null;
            actionBar.setCustomView(R.layout.ab_logo);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing when the layout has no view with that id.
     */
    public void setTitleFromActivityLabel(int textViewResId, String newTitle) {
        TextView tv = (TextView) findViewById(textViewResId);
        if (tv != null) tv.setText(newTitle);
    }

    /**
     * Returns true without adding any items.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        return true;
    }
}
