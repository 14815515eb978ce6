/*
 * Starts PhotoShowActivity on a freshly written JPEG and follows it from showing the picture, to
 * handing it to the editor, to closing once the static discarded flag is raised.
 */
package com.tordania.ghost.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PhotoShowActivityTest {

    @Test
    public void showsTheSavedPhotoOpensItInTheEditorAndClosesOnceItIsDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File photo = TestPictures.jpeg(new File(app.getExternalFilesDir(null), "IMG_1.jpg"),
                480, 640, Color.GREEN, ExifInterface.ORIENTATION_NORMAL);
        ActivityController<PhotoShowActivity> controller = Robolectric.buildActivity(PhotoShowActivity.class,
                new Intent(app, PhotoShowActivity.class).putExtra("photoPath", photo.getPath())).setup();
        PhotoShowActivity preview = controller.get();
        ImageView shown = (ImageView) preview.findViewById(R.id.photographyImageView);
        // The 480 by 640 file is shown at its full width of 480.
        assertEquals(480, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());

        shown.performClick();
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(Editor.class.getName(), editor.getComponent().getClassName());
        // The default of 1 makes this fail unless request code 0 was actually sent, with the
        // photo's own path.
        assertEquals(0, editor.getIntExtra("requestCode", 1));
        assertEquals(photo.getPath(), editor.getStringExtra("selectedImagePath"));

        // An ordinary resume keeps the preview open; with discarded set, the next resume finishes
        // it and clears the flag.
        controller.pause().resume();
        assertFalse(preview.isFinishing());
        PhotoShowActivity.discarded = true;
        controller.pause().resume();
        assertTrue(preview.isFinishing());
        assertFalse(PhotoShowActivity.discarded);
    }
}
