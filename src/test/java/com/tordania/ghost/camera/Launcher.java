/*
 * Runs under Robolectric as a single test, so the launcher screen can be rendered without a
 * device.
 */
package com.tordania.ghost.camera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (README): launches the launcher activity from the package's launch intent,
 * brings it to the resumed state and saves its screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Loads the activity class named in the launch intent's component; asSubclass throws
        // ClassCastException if that class is not an Activity.
        Class<? extends Activity> activity = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(activity, launch).setup().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Resolved against the working directory; if no target folder exists there,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png);
    }
}
