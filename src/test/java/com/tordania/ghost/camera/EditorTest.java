/*
 * Drives the Editor activity under Robolectric through intent extras, clicks, touches and sensor
 * events, and checks what it shows, saves, shares and deletes. setUp grants the camera and storage
 * permissions and writes a blue 480 by 640 JPEG, which a test may overwrite before calling open.
 * open starts Editor on that file and stores the activity in the editor field. The click, touch
 * and lookup helpers then read that field. Each helper that clicks idles the main looper
 * afterwards, so posted work has run before the assertions. Layers are read back through the
 * static Editor._ViewsArray and by drawing views into bitmaps.
 */
package com.tordania.ghost.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordania.ghost.camera.customComponents.CustomDialogClearAll;
import com.tordania.ghost.camera.customComponents.CustomDialogText;
import com.tordania.ghost.camera.customComponents.StickerImage;
import com.tordania.ghost.camera.customComponents.TextViewImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    private Application app;
    private File photo;
    /**
     * Set by open and by the permission test; every helper acts on whichever Editor was started
     * last.
     */
    private Editor editor;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A portrait blue picture with normal orientation; tests that need another size,
        // orientation or content rewrite this same file.
        photo = TestPictures.jpeg(new File(app.getExternalFilesDir(null), "photo.jpg"),
                480, 640, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
    }

    /**
     * Starts Editor on the photo file and runs it to resumed, then idles the main looper so work
     * posted during start-up has run. Request code 1 carries imageUri as well, matching the extras
     * HomeActivity sends for a gallery pick; code 0 carries only the path.
     */
    private ActivityController<Editor> open(int requestCode) {
        Intent intent = new Intent(app, Editor.class)
                .putExtra("requestCode", requestCode)
                .putExtra("selectedImagePath", photo.getPath());
        if (requestCode == 1) {
            intent.putExtra("imageUri", Uri.fromFile(photo));
        }
        ActivityController<Editor> controller = Robolectric.buildActivity(Editor.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        editor = controller.get();
        return controller;
    }

    /**
     * Clicks a view of the current editor, then idles the looper; an id absent from the layout
     * makes findViewById return null and this throws NullPointerException.
     */
    private void click(int id) {
        editor.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends one touch event with down and event times 0 and no meta state; dispatchTouchEvent
     * offers it to the children under x, y first, so a point on a layer reaches that layer.
     */
    private void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private ViewGroup container() {
        return (ViewGroup) editor.findViewById(R.id.relative_layout_for_stickersAndPhoto);
    }

    /**
     * The bitmap inside the photo ImageView; throws ClassCastException if its drawable is not a
     * BitmapDrawable.
     */
    private Bitmap photoShown() {
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView_photo)).getDrawable()).getBitmap();
    }

    /**
     * Reads a TextView from the most recently shown dialog, which is how the message dialogs'
     * texts are checked.
     */
    private String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    /**
     * Renders a view into a new ARGB bitmap of the view's own size; Bitmap.createBitmap throws for
     * a zero width or height, so the view must already be laid out.
     */
    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Opens the sticker grid and clicks the item at position, passing the position as its id too;
     * in these tests position p yields drawable sticker_(p + 1), as the colour checks show.
     */
    private void addSticker(int position) {
        click(R.id.button_stickers);
        GridView grid = (GridView) editor.findViewById(R.id.gridview_StickersGallery);
        grid.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void galleryPictureOpensScaledToScreenInPortraitOrLandscapeAndAnUnreadableOneCloses() throws Exception {
        // 640x480 with EXIF rotation 90: shown upright, so in the portrait layout
        TestPictures.jpeg(photo, 640, 480, Color.BLUE, ExifInterface.ORIENTATION_ROTATE_90);
        open(1);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, editor.getRequestedOrientation());
        // 640 by 480 turned by the EXIF tag is 480 by 640; fitted to width 320 that is 640 × 320 /
        // 480 = 426.7, shown as 427.
        assertEquals(320, photoShown().getWidth());
        assertEquals(427, photoShown().getHeight());
        // the tutorial shows on the first start only
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tutorial_Layout).getVisibility());

        TestPictures.jpeg(photo, 640, 480, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
        open(1);
        // Without the rotation the picture is wider than tall, so landscape is requested and it is
        // fitted to height 320: 640 × 320 / 480 = 427 wide.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, editor.getRequestedOrientation());
        assertEquals(427, photoShown().getWidth());
        assertEquals(320, photoShown().getHeight());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.tutorial_Layout).getVisibility());

        // Bytes no decoder can read: with either request code the activity must finish instead of
        // showing anything.
        Files.write(photo.toPath(), "not a picture".getBytes());
        open(1);
        assertTrue(editor.isFinishing());
        open(0);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void largePictureIsSampledToAPowerOfTwoAndScaledToTheScreen() throws Exception {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.outWidth = 1600;
        bounds.outHeight = 2400;
        // 1600 by 2400 against a 320 by 470 target yields 5, equal to 1600 / 320; the next two
        // lines only check that isPowerOfTwo rejects 5 and accepts 8.
        assertEquals(5, Helper.calculateInSampleSize(bounds, 320, 470));
        assertFalse(Helper.isPowerOfTwo(5));
        assertTrue(Helper.isPowerOfTwo(8));

        TestPictures.jpeg(photo, 1600, 2400, Color.BLUE, ExifInterface.ORIENTATION_NORMAL);
        open(0);
        // Fitted to the 470 height: 1600 × 470 / 2400 = 313.3, shown as 313.
        assertEquals(313, photoShown().getWidth());
        assertEquals(470, photoShown().getHeight());
    }

    @Test
    public void stickersAreAddedSelectedMovedFlippedBroughtToFrontAndDeleted() {
        open(1);
        // With no layers at all, delete answers with the no-stickers message rather than a
        // not-selected one.
        click(R.id.button_deletePicture);
        assertEquals(app.getString(R.string.no_stickers), dialogText(R.id.tekst));

        addSticker(2);
        // Picking a sticker hides the grid again, and the new layer sits at index 0 of the static
        // list.
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.gridview_StickersGallery).getVisibility());
        StickerImage first = (StickerImage) Editor._ViewsArray.get(0);

        // a touch outside every layer reaches the container and selects none
        touch(container(), MotionEvent.ACTION_DOWN, 300, 400);
        // With nothing selected, flip and delete each answer with their own not-selected message.
        click(R.id.button_flip);
        assertEquals(app.getString(R.string.sticker_not_selected_for_flip), dialogText(R.id.tekst));
        click(R.id.button_deletePicture);
        assertEquals(app.getString(R.string.sticker_not_selected), dialogText(R.id.tekst));

        // select and drag the sticker by 100, 150
        touch(container(), MotionEvent.ACTION_DOWN, 40, 40);
        touch(container(), MotionEvent.ACTION_MOVE, 140, 190);
        touch(container(), MotionEvent.ACTION_UP, 140, 190);
        // After the drag the first layer, index 0, is the current one.
        assertEquals(0, editor.get_CurrentView());
        Bitmap drawn = draw(first);
        // 148, 198 is 48, 48 moved by 100, 150; the middle colour of sticker_3 is expected there,
        // while 48, 20 must be transparent.
        assertTrue(TestPictures.near(TestPictures.stickerColour(app, 3), drawn.getPixel(148, 198)));
        assertEquals(Color.TRANSPARENT, drawn.getPixel(48, 20));

        click(R.id.button_flip);
        // Flip acts on the layer the drag selected.
        assertTrue(first.getFlipped());

        // A second sticker goes on top; touching 148, 198 selects the moved first one, and
        // bring-to-front makes it the last child of the stickers layout, which is drawn above the
        // others.
        addSticker(5);
        ViewGroup layers = (ViewGroup) editor.findViewById(R.id.relative_layout_for_stickers);
        touch(container(), MotionEvent.ACTION_DOWN, 148, 198);
        click(R.id.button_bringToFront);
        assertSame(first, layers.getChildAt(layers.getChildCount() - 1));

        // Deleting the selected first layer leaves only the second in the static list.
        click(R.id.button_deletePicture);
        assertEquals(1, Editor._ViewsArray.size());
        assertFalse(Editor._ViewsArray.contains(first));
        // the layer left is renumbered to index 0, so selecting it selects index 0
        touch(container(), MotionEvent.ACTION_DOWN, 48, 48);
        assertEquals(0, editor.get_CurrentView());
    }

    @Test
    public void textButtonAddsATextLayerInTheChosenColour() {
        open(1);
        click(R.id.button_text);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialogText);
        ((EditText) dialog.findViewById(R.id.text_input)).setText("Hello");
        dialog.findViewById(R.id.whiteTextRadioButton).performClick();
        dialog.findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextViewImage text = (TextViewImage) Editor._ViewsArray.get(0);
        Bitmap drawn = draw(text);
        // Scans the 70 by 30 area starting at 10, 10 and stops at the first exact white pixel; one
        // is enough, as the text covers only part of the area.
        boolean white = false;
        for (int x = 10; x < 80 && !white; x++) {
            for (int y = 10; y < 40 && !white; y++) {
                white = drawn.getPixel(x, y) == Color.WHITE;
            }
        }
        assertTrue(white);

        // A touch inside that area selects the text layer, and delete then empties the list.
        touch(container(), MotionEvent.ACTION_DOWN, 20, 25);
        assertEquals(0, editor.get_CurrentView());
        click(R.id.button_deletePicture);
        assertEquals(0, Editor._ViewsArray.size());
    }

    @Test
    public void optionsShowTheirButtonsAndEffectTurnsThePhotoGreyAndBack() {
        open(1);
        click(R.id.button_options);
        // Options reveals the effect button, which hides again once it is pressed.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.button_effect).getVisibility());
        click(R.id.button_effect);
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.button_effect).getVisibility());
        // Blue turned grey leaves red and green each within 8 of blue.
        int grey = photoShown().getPixel(100, 100);
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < 8);
        assertTrue(Math.abs(Color.green(grey) - Color.blue(grey)) < 8);

        // A second press brings back the original blue, within the JPEG tolerance of near.
        click(R.id.button_effect);
        assertTrue(TestPictures.near(Color.BLUE, photoShown().getPixel(100, 100)));
    }

    @Test
    public void saveWritesThePhotoWithItsLayers() {
        open(1);
        addSticker(0);
        click(R.id.button_savePicture);
        // Saving shows the imageSaved toast and writes one IMG_*.jpg into a folder named after the
        // app under the public Pictures directory.
        assertEquals(app.getString(R.string.imageSaved), ShadowToast.getTextOfLatestToast());

        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                app.getString(R.string.app_name));
        File[] saved = folder.listFiles((dir, name) -> name.startsWith("IMG_") && name.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved picture has the 320 width shown on screen, with sticker_1's middle colour at
        // 48, 48 and the blue photo at 200, 300, so the layer is drawn into the file.
        assertEquals(320, picture.getWidth());
        assertTrue(TestPictures.near(TestPictures.stickerColour(app, 1), picture.getPixel(48, 48)));
        assertTrue(TestPictures.near(Color.BLUE, picture.getPixel(200, 300)));
    }

    /**
     * Makes a package known to the package manager and lets its named activity resolve an
     * ACTION_SEND intent of type image/jpeg; before this call the share buttons report that app as
     * missing.
     */
    private void install(String packageName, String activity) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo resolve = new ResolveInfo();
        resolve.activityInfo = new ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = activity;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), resolve);
    }

    @Test
    public void shareButtonsHandThePictureToInstalledAppsOrSayTheyAreMissing() {
        open(1);
        // With nothing installed, each share button shows its own not-installed message.
        click(R.id.button_shareFacebook);
        assertEquals(app.getString(R.string.fb_not_installed), dialogText(R.id.tekst));
        click(R.id.button_shareTwitter);
        assertEquals(app.getString(R.string.twitter_not_installed), dialogText(R.id.tekst));
        click(R.id.button_shareInstagram);
        assertEquals(app.getString(R.string.instagram_not_installed), dialogText(R.id.tekst));

        install("com.facebook.katana", "com.facebook.ShareActivity");
        click(R.id.button_shareFacebook);
        // Facebook sharing goes through a chooser started by the editor; the wrapped intent
        // targets the package and streams a file that exists.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", share.getPackage());
        assertTrue(new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());

        install("com.instagram.android", "com.instagram.ShareActivity");
        click(R.id.button_shareInstagram);
        // Instagram is opened directly with an intent for its package, without a chooser, and it
        // also streams an existing file.
        Intent instagram = shadowOf(app).getNextStartedActivity();
        assertEquals("com.instagram.android", instagram.getPackage());
        assertTrue(new File(((Uri) instagram.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
    }

    @Test
    public void shareChooserKeepsAGalleryPhotoOnLeaving() {
        ActivityController<Editor> controller = open(1);
        click(R.id.button_share);
        // The generic share button starts an ACTION_CHOOSER for a result, wrapping an intent that
        // carries a stream.
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertNotNull(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));

        // Pausing and resuming around the chooser, answering yes to the back dialog, then
        // destroying the activity must still leave a gallery photo (request code 1) on disk,
        // unlike request code 0 in the back test.
        controller.pause().resume();
        editor.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        controller.destroy();
        assertTrue(photo.exists());
    }

    @Test
    public void shakeAsksToClearAllLayersAndAsksAgainLater() {
        // Registers an accelerometer with Robolectric's SensorManager before open, so it exists
        // when the editor starts.
        SensorManager sensors = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        open(1);
        addSticker(0);
        addSticker(1);
        // Three readings alternating x = 20 and x = 0 make the shake, which opens the clear-all
        // dialog.
        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {i % 2 == 0 ? 20 : 0, 0, 0}).build());
        }
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof CustomDialogClearAll);
        // No keeps both layers but sets the static _Shaked flag; the same shake afterwards still
        // brings the dialog up again.
        ask.findViewById(R.id.btn_no).performClick();
        assertEquals(2, Editor._ViewsArray.size());
        assertTrue(Editor._Shaked);

        for (int i = 0; i < 3; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {i % 2 == 0 ? 20 : 0, 0, 0}).build());
        }
        // Yes removes every layer from both the static list and the stickers layout.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(0, Editor._ViewsArray.size());
        assertEquals(0, ((ViewGroup) editor.findViewById(R.id.relative_layout_for_stickers)).getChildCount());
    }

    @Test
    public void backClosesTheGridThenAsksToDeleteAnUnsavedPhoto() throws Exception {
        // the device's media store: Robolectric's own can't delete through the Files table
        TestGallery gallery = new TestGallery();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, gallery);
        ActivityController<Editor> controller = open(0);
        click(R.id.button_stickers);
        // With the sticker grid open, back only hides the grid.
        editor.onBackPressed();
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.gridview_StickersGallery).getVisibility());
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // The second back asks about the unsaved photo; No keeps the editor open.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_no).performClick();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        // Yes finishes and raises PhotoShowActivity.discarded; after destroy the file is gone and
        // the media store was asked to delete its canonical path.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertTrue(editor.isFinishing());
        assertTrue(PhotoShowActivity.discarded);
        controller.destroy();
        assertFalse(photo.exists());
        assertEquals(photo.getCanonicalPath(), gallery.deleted);
    }

    @Test
    public void pictureOpensOnceStoragePermissionsAreGranted() {
        // Only READ_EXTERNAL_STORAGE is denied; setUp granted the rest.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(app, Editor.class).putExtra("requestCode", 0)
                .putExtra("selectedImagePath", photo.getPath());
        // Built without open, so the looper is not idled and no imageUri is passed.
        editor = Robolectric.buildActivity(Editor.class, intent).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(editor).getLastRequestedPermission();
        // The editor asks for two permissions, and the photo view does not exist until they are
        // granted.
        assertEquals(2, request.requestedPermissions.length);
        assertEquals(null, editor.findViewById(R.id.imageView_photo));

        // denied for good: asking again would be denied at once, so only Settings is offered
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        assertSame(request, shadowOf(editor).getLastRequestedPermission());
        assertEquals("Settings", ShadowAlertDialog.getLatestAlertDialog()
                .getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both granted the picture loads once the looper idles, at the usual 320 width, and a
        // new sticker lands in the stickers layout.
        editor.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(320, photoShown().getWidth());
        addSticker(0);
        assertSame(editor.findViewById(R.id.relative_layout_for_stickers), Editor._ViewsArray.get(0).getParent());
    }
}
