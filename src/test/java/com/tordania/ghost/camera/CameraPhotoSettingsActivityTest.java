/*
 * Robolectric tests of CameraPhotoSettingsActivity, each opened through HomeActivity's camera
 * button. They cover choosing a sticker from the grid, a place on the 3x3 checkbox grid and an
 * orientation, and then the Take Picture permission flow, with its rationale dialog and its offer
 * of app Settings when a permission is denied for good.
 */
package com.tordania.ghost.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraPhotoSettingsActivityTest {

    /**
     * Kept in the same order as the results below, where the third, the camera, is the one denied.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private CameraPhotoSettingsActivity settings;

    @Before
    public void setUp() {
        // Reset because the chosen sticker is kept in a HomeActivity static shared by the screens.
        HomeActivity._SelectedStickerRes = 1;
    }

    private void openFromHome() {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.button_camera).performClick();
        // The intent Home started is used to build the settings screen, so it carries whatever
        // extras Home put in.
        Intent intent = shadowOf(home).getNextStartedActivity();
        settings = Robolectric.buildActivity(CameraPhotoSettingsActivity.class, intent).setup().get();
    }

    private CheckBox box(int id) {
        return (CheckBox) settings.findViewById(id);
    }

    private String nextStarted() {
        return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void stickerPlaceAndOrientationAreChosenAndHandedToTheCamera() {
        // Granted up front, so Take Picture goes straight to the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        openFromHome();
        GridView grid = (GridView) settings.findViewById(R.id.gridview_StickersGallery);
        assertEquals(View.INVISIBLE, grid.getVisibility());
        settings.findViewById(R.id.stickerImage).performClick();
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(27, grid.getAdapter().getCount());
        // Item 4 is sticker 5, as GalleryAdapter numbers its items from 1; picking it also hides
        // the grid.
        grid.performItemClick(null, 4, 4);
        assertEquals(View.INVISIBLE, grid.getVisibility());
        assertEquals(5, HomeActivity._SelectedStickerRes);

        // The boxes act as one choice: the checked box is disabled so it cannot be unticked, and
        // the box checked before it is unticked and enabled again.
        box(R.id.CenterRight).performClick();
        box(R.id.TopLeft).performClick();
        box(R.id.BottomMiddle).performClick();
        assertTrue(box(R.id.BottomMiddle).isChecked());
        assertFalse(box(R.id.BottomMiddle).isEnabled());
        assertFalse(box(R.id.TopLeft).isChecked());
        assertFalse(box(R.id.CenterRight).isChecked());
        assertTrue(box(R.id.TopLeft).isEnabled());

        settings.findViewById(R.id.RadioHorizontal).performClick();
        settings.findViewById(R.id.takePictureButton).performClick();
        assertEquals(CameraActivity.class.getName(), nextStarted());
        assertEquals(1, HomeActivity._SelectedOrientation);
        // BottomMiddle is row 2, column 1, giving vertical 2 and horizontal 1; RadioHorizontal
        // gives orientation 1.
        assertEquals(2, HomeActivity._VerticalSide);
        assertEquals(1, HomeActivity._HorizontalSide);
    }

    @Test
    public void backClosesTheGridThenTheScreen() {
        openFromHome();
        settings.findViewById(R.id.stickerImage).performClick();
        // The first Back only hides an open grid; the second finishes the screen.
        settings.onBackPressed();
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.gridview_StickersGallery).getVisibility());
        assertFalse(settings.isFinishing());
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void takePictureAsksForPermissionsAndOpensTheCameraOnceAllAreGranted() {
        openFromHome();
        // No permission is granted here, so the click asks for all three instead of starting the
        // camera.
        settings.findViewById(R.id.takePictureButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);

        // With all three granted in the result, CameraActivity is started.
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(CameraActivity.class.getName(), nextStarted());
    }

    @Test
    public void permissionsWithARationaleAreAskedAfterOkAndDeniedForGoodOfferSettings() {
        openFromHome();
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // With a rationale due for the camera, the click shows an explanation dialog first and
        // requests nothing until its positive button is pressed.
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        settings.findViewById(R.id.takePictureButton).performClick();
        assertEquals(null, shadowOf(settings).getLastRequestedPermission());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(settings).getLastRequestedPermission().requestedPermissions.length);
        // Cleared so the next check sees only what the permission result starts.
        shadowOf(settings).clearNextStartedActivities();

        // denied while a rationale may still be shown: no camera, no Settings
        settings.onRequestPermissionsResult(0, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(null, shadowOf(settings).getNextStartedActivity());

        // denied for good
        shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        // With no rationale due, a denial is taken as final: a dialog appears whose negative
        // button opens this app's details in Settings, addressed by a package: Uri.
        settings.onRequestPermissionsResult(0, PERMISSIONS, new int[] {
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent appSettings = shadowOf(settings).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appSettings.getAction());
        assertEquals("package:com.tordania.ghost.camera", appSettings.getDataString());
    }
}
