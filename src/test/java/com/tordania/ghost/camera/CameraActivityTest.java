/*
 * Robolectric tests of CameraActivity. A shadow camera stores the JPEG callback instead of firing
 * it, setUp registers a back camera at 90 degrees and a front one at 270, and open() builds the
 * activity and drives its preview through surface callbacks. capture() presses the capture button,
 * delivers a synthetic JPEG with a red top-left quarter on blue, and follows the started preview
 * to the saved file, whose pixels show where the sticker and the quarters ended up.
 */
package com.tordania.ghost.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.RelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraActivityTest.DeliveringCamera.class)
public class CameraActivityTest {

    /** Robolectric's camera, but the JPEG comes when the test delivers it, as a device's does. */
    @Implements(Camera.class)
    public static class DeliveringCamera extends ShadowCamera {
        /**
         * Static so that capture() can reach the callback the last takePicture stored; opened is
         * the last camera open returned, for the permission test.
         */
        static Camera.PictureCallback jpeg;
        static Camera opened;

        @Implementation
        protected static Camera open(int cameraId) {
            return opened = ShadowCamera.open(cameraId);
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
            // The shutter and raw callbacks are dropped and none is called, so no picture arrives
            // until the test calls onPictureTaken itself.
            DeliveringCamera.jpeg = jpeg;
        }
    }

    private Application app;
    private CameraActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // With all three granted, the activity can open the camera at once; the permission test
        // takes storage back.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is the back camera mounted at 90 degrees and camera 1 the front one at 270; the
        // wide-shot test depends on these angles for its turn.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Running the executor's work inline makes any AsyncTask finish during the call that
        // starts it, before the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraActivity.currentCameraId = 0;
        HomeActivity._SelectedOrientation = 0;
        HomeActivity._SelectedStickerRes = 1;
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    private void open(int orientation, int vertical, int horizontal) {
        // Set before the activity is built, so they are in place from its first lifecycle call.
        HomeActivity._SelectedOrientation = orientation;
        HomeActivity._VerticalSide = vertical;
        HomeActivity._HorizontalSide = horizontal;
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // the system's holder has a surface once it is shown; Robolectric's has none
        SurfaceHolder shown = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Surface getSurface() {
                return new Surface(new SurfaceTexture(0));
            }
        };
        // The holder is put into the preview's surfHolder field and then passed to surfaceCreated
        // and surfaceChanged, as the system would when the view is shown; 320 is the screen width
        // that capture scales against.
        ReflectionHelpers.setField(CameraActivity.cameraPreview, "surfHolder", shown);
        CameraActivity.cameraPreview.surfaceCreated(shown);
        CameraActivity.cameraPreview.surfaceChanged(shown, PixelFormat.RGBA_8888, 320, 470);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int[] rules() {
        // A rule's slot is non-zero when that rule is set, so the checks compare with 0 rather
        // than a fixed value.
        return ((RelativeLayout.LayoutParams) activity.stickerImageView.getLayoutParams()).getRules();
    }

    @Test
    public void previewShowsTheStickerAtItsPlaceAndCyclesAndSwapsCameras() {
        // Portrait, vertical 0 and horizontal 2 put the sticker top-right.
        open(0, 0, 2);
        assertTrue(shadowOf(CameraActivity.cameraPreview.camera).isPreviewing());
        assertNotEquals(0, rules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertNotEquals(0, rules()[RelativeLayout.ALIGN_PARENT_RIGHT]);

        // From sticker 1, Prev wraps to 27, the last one; Next then wraps 27 to 1 and steps to 2.
        activity.findViewById(R.id.PrevImageView).performClick();
        assertEquals(27, HomeActivity._SelectedStickerRes);
        activity.findViewById(R.id.NextImageView).performClick();
        activity.findViewById(R.id.NextImageView).performClick();
        assertEquals(2, HomeActivity._SelectedStickerRes);

        // Each press swaps between camera 0 and camera 1 and opens the new one.
        activity.findViewById(R.id.reservedNamedId).performClick();
        assertEquals(1, CameraActivity.currentCameraId);
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        activity.findViewById(R.id.reservedNamedId).performClick();
        assertEquals(0, CameraActivity.currentCameraId);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
    }

    @Test
    public void landscapeTurnsTheControlsAndTheSticker() {
        // The same place, vertical 0 and horizontal 2, lies bottom-right once the content is
        // turned 90 degrees.
        open(1, 0, 2);
        assertEquals(90f, activity.stickerImageView.getRotation(), 0f);
        assertEquals(90f, activity.findViewById(R.id.captureButton).getRotation(), 0f);
        assertNotEquals(0, rules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertNotEquals(0, rules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    private File capture(int width, int height) {
        // The click only reaches takePicture. The shot below is width by height, red where x <
        // width/2 and y < height/2 and blue elsewhere, compressed at quality 100.
        activity.findViewById(R.id.captureButton).performClick();
        Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        for (int x = 0; x < width / 2; x++) {
            for (int y = 0; y < height / 2; y++) {
                shot.setPixel(x, y, Color.RED);
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        DeliveringCamera.jpeg.onPictureTaken(jpeg.toByteArray(), CameraActivity.cameraPreview.camera);
        // Idled after delivery, so anything posted to the main thread while saving has run before
        // the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent preview = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoShowActivity.class.getName(), preview.getComponent().getClassName());
        File saved = new File(preview.getStringExtra("photoPath"));
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name)), saved.getParentFile());
        assertTrue(saved.getName().matches("IMG_\\d{14}\\.jpg"));
        return saved;
    }

    @Test
    public void captureSavesThePhotoWithTheStickerMergedAtItsPlaceAndOpensThePreview() {
        open(0, 0, 2);
        // A 480x640 shot is already upright, so its width stays 480 and the scale is 480/320 =
        // 1.5.
        Bitmap saved = BitmapFactory.decodeFile(capture(480, 640).getPath());
        assertEquals(480, saved.getWidth());
        // sticker 96 px scaled by photo/screen width 480/320 to 143 px, at the right edge, below the
        // swap button's 48 px
        assertTrue(TestPictures.near(TestPictures.stickerColour(app, 1), saved.getPixel(409, 119)));
        // Column 409 lies inside the sticker's span 480 − 143 = 337 to 480; row 30, above the
        // sticker, shows the background, which is blue because the red quarter only spans x below
        // 240.
        assertTrue(TestPictures.near(Color.BLUE, saved.getPixel(409, 30)));
        assertTrue(TestPictures.near(Color.RED, saved.getPixel(100, 100)));
    }

    @Test
    public void wideShotIsTurnedUprightAndMirroredForTheFrontCamera() {
        // Middle-left keeps the sticker away from column 400, where the quarters are checked.
        open(0, 1, 0);
        // back camera: turned clockwise, the red top-left quarter goes top-right
        Bitmap back = BitmapFactory.decodeFile(capture(640, 480).getPath());
        // A 640x480 shot turned upright becomes 480x640, and the red quarter then covers x
        // 240..479 and y 0..319, so (400, 100) is red.
        assertEquals(480, back.getWidth());
        assertTrue(TestPictures.near(Color.RED, back.getPixel(400, 100)));
        assertTrue(TestPictures.near(Color.BLUE, back.getPixel(400, 550)));

        // front camera: turned the other way, then mirrored: it goes bottom-right
        activity.findViewById(R.id.reservedNamedId).performClick();
        // Cleared before the second capture on the same activity, so its click is handled as the
        // first one was.
        CameraActivity.lockedClick = false;
        Bitmap front = BitmapFactory.decodeFile(capture(640, 480).getPath());
        assertEquals(480, front.getWidth());
        // Turned counter-clockwise, the red quarter goes bottom-left, and mirroring moves it to x
        // 240..479 and y 320..639, which holds (400, 550).
        assertTrue(TestPictures.near(Color.RED, front.getPixel(400, 550)));
        assertTrue(TestPictures.near(Color.BLUE, front.getPixel(400, 100)));
    }

    @Test
    public void cameraWaitsForItsPermissionsAndOffersSettingsWhenDeniedForGood() {
        // a new process: no preview yet, the camera granted, storage not
        CameraActivity.cameraPreview = null;
        // Cleared so the check below can tell whether setup opened any camera at all.
        DeliveringCamera.opened = null;
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // With storage read denied, setup asks for all three permissions, and a camera is either
        // never opened or already released.
        assertEquals(3, request.requestedPermissions.length);
        assertTrue(DeliveringCamera.opened == null || shadowOf(DeliveringCamera.opened).isReleased());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.findViewById(R.id.captureButton) != null);
        controller.pause().resume();
        assertTrue(CameraActivity.cameraPreview.camera != null);

        // Built with all three now granted, this activity asks for nothing, so a request made
        // after the denied result would show up in getLastRequestedPermission.
        activity = Robolectric.buildActivity(CameraActivity.class).setup().get();
        // The third permission is denied while no rationale is set for it, which counts as denied
        // for good.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        // denied for good: asking again would be denied at once, so only Settings is offered
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // The negative button is the one that leads to Settings; idling lets its click handler
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent appSettings = shadowOf(activity).getNextStartedActivity();
        // Any other started intents are skipped until the app-details one, which is then checked
        // for the package Uri.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(appSettings.getAction())) {
            appSettings = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("package:com.tordania.ghost.camera", appSettings.getDataString());
    }
}
