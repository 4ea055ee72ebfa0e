/*
 * Launches the app as Android would and saves a PNG of each screen it reaches. The consent dialog
 * is shot and agreed to only when it appears. Every shot first idles the main looper so pending
 * layout and drawing work has run.
 */
package com.milanix.promptword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as Android would: the manifest's launcher activity, under the real Application,
 * past its 2 s splash. Saves a PNG of each screen it reaches and prints its path.
 * Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The package manager builds the launch intent from the manifest's launcher entry, so the
        // splash activity is never named in code here.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher class is loaded by name and narrowed to Activity so it can be built with
        // the same intent Android would deliver.
        Activity welcome = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        shot("1-splash", welcome.getWindow().getDecorView());

        // Advances the main looper's clock by the 2 s splash delay so the delayed step after the
        // splash runs.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Dialog consent = ShadowDialog.getLatestDialog();
        // The dialog shows only on a launch without stored consent, so it may be absent and the
        // flow goes straight to the list.
        if (consent != null) {
            shot("2-consent", consent.getWindow().getDecorView());
            consent.findViewById(R.id.agree).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The real sleep gives work running off the main thread time to post to the main looper,
        // which the idle below then runs before the list is shot.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        shot("3-list", main.getWindow().getDecorView());
    }

    private static void shot(String name, View view) throws Exception {
        ShadowLooper.idleMainLooper();
        // The bitmap takes the view's laid-out size; a view with zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file.getAbsolutePath());
    }
}
