/*
 * Runs the app's own screens inside Robolectric from a plain main method. JUnitCore drives the
 * start test, which builds the launcher activity, lets its main looper run, saves a picture of it
 * and then builds whichever activity it started, for up to five screens. If native graphics fail,
 * the same test reruns through the Legacy subclass, which inherits start but overrides the
 * graphics mode.
 */
package com.pellerio.xxczj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.pellerio.xxczj.ui.login.Qidong;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric (not a test): boots the app from its manifest, runs the launcher
 * activity, follows each screen it starts and writes a PNG of every screen into target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppLauncher.class);
        if (!result.wasSuccessful()) {
            // Only the first failure's message is quoted; the stack trace of every failure is
            // printed below it.
            System.out.println("Robolectric's native graphics failed here (" + result.getFailures().get(0).getMessage()
                    + "): the start runs again with its default graphics, and the PNGs stay blank.");
            result = JUnitCore.runClasses(Legacy.class);
        }
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 on success and 1 on failure, so a calling script can check the
        // result.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Qidong.class).setup().get();
        // Stops after five screens or when a screen starts no other activity, whichever comes
        // first.
        for (int screen = 0; activity != null && screen < 5; screen++) {
            // Advances the paused main looper by 8 seconds, so tasks posted with delays up to then
            // run before the picture is taken.
            ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
            save(activity, screen);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Builds the next activity from the started intent itself, so its extras reach the
            // next screen as they would on a device.
            activity = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist; screen 0 of Qidong is written as 0-Qidong.png.
        File file = new File("target", screen + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getName() + " shown: " + file.getAbsolutePath());
    }

    /** The same start with Robolectric's default graphics, where the native ones can't load. */
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class Legacy extends AppLauncher {
    }
}
