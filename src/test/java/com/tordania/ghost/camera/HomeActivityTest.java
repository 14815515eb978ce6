/*
 * Starts HomeActivity under Robolectric and checks which screens its buttons open and that back
 * closes the home, camera and preview activities. Each test builds its activities fresh. The back
 * test grants the camera and storage permissions before building CameraActivity.
 */
package com.tordania.ghost.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void launcherStartsHomeAndCameraButtonOpensSettings() {
        // Passes the package's launch intent, as the launcher would, and expects the camera button
        // to start CameraPhotoSettingsActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.tordania.ghost.camera");
        Activity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        home.findViewById(R.id.button_camera).performClick();
        assertEquals(CameraPhotoSettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void galleryButtonOpensThePickedPictureInTheEditor() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The gallery button asks for a picture through ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        Uri picked = Uri.fromFile(new File("/sdcard/Pictures/beach.jpg"));
        // Hands back a picked file Uri as RESULT_OK; the editor must then get request code 1, the
        // Uri itself and the Uri's path as selectedImagePath.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        Intent editor = shadowOf(home).getNextStartedActivity();
        assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
        assertEquals(1, editor.getIntExtra("requestCode", 0));
        assertEquals(picked, editor.getParcelableExtra("imageUri"));
        assertEquals("/sdcard/Pictures/beach.jpg", editor.getStringExtra("selectedImagePath"));
    }

    @Test
    public void backLeavesEveryScreenWhenNoAdIsShown() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // CameraActivity is built only after the camera and storage permissions are granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.onBackPressed();
        assertTrue(camera.isFinishing());

        Activity preview = Robolectric.buildActivity(PhotoShowActivity.class).setup().get();
        preview.onBackPressed();
        assertTrue(preview.isFinishing());
    }
}
