/*
 * Builds the pictures the tests feed in and the colours they expect back. Colours are compared
 * with a tolerance, since JPEG compression shifts them.
 */
package com.tordania.ghost.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Writes the JPEG pictures that the gallery and the camera hand to the app in the tests. */
final class TestPictures {

    static File jpeg(File file, int width, int height, int color, int exifOrientation) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // Creates missing folders; a bare file name has no parent, and this throws
        // NullPointerException.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The orientation tag is added after compression, into the saved file, and saveAttributes
        // rewrites that file in place.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
        exif.saveAttributes();
        return file;
    }

    /** The colour at the middle of sticker_number, as the app decodes it. */
    static int stickerColour(Context context, int number) {
        // Looks up the sticker drawable by its name, sticker_ plus the number.
        Bitmap sticker = BitmapFactory.decodeResource(context.getResources(), context.getResources()
                .getIdentifier("sticker_" + number, "drawable", context.getPackageName()));
        return sticker.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2);
    }

    static boolean near(int expected, int actual) {
        // Red, green and blue must each differ by less than 40, and alpha is ignored: blue 0,0,255
        // matches 10,5,230 but not 0,0,200.
        return Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40;
    }

    private TestPictures() {
    }
}
