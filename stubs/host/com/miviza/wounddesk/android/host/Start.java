package com.miviza.wounddesk.android.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's host here, Robolectric, starting the app as a phone's launcher would: the launcher
 * intent of the manifest's MAIN/LAUNCHER activity (the Application from the manifest first), the
 * splash timer run out, then the screen it opens. Prints that screen's class and saves a
 * screenshot of it to target/start-screen.png. Run: {@code mvn -q clean test -Dtest=Start}
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = launch(launch);
        System.out.println("Showing: " + splash.getClass().getSimpleName());

        Intent next = null;
        for (long waited = 0; next == null && waited < 20000; waited += 200) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        if (next == null) {
            throw new IllegalStateException("the splash screen opened no next screen");
        }
        Activity screen = launch(next);
        System.out.println("Showing: " + screen.getClass().getSimpleName());

        View decor = screen.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /** Starts the activity that the intent names, as the system would, and lets it settle. */
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // Only the component's class is used, so intent flags such as CLEAR_TOP are not acted on
        // as the system would.
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return activity;
    }
}
