package com.tordania.ghost.camera;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture sampling, saving and sharing for the Editor.
 */
public class Helper {

    /**
     * The ratio of the picture's size to the requested size, the smaller of the two axes, rounded;
     * 1 when the picture fits. E.g. 3000x2000 for 1080x720 gives 3.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));
        }
        return inSampleSize;
    }

    public static boolean isPowerOfTwo(int number) {
        return number > 0 && (number & (number - 1)) == 0;
    }

    /**
     * The public Pictures folder; the callers save under its app_name folder.
     */
    public static File createFileForSaving() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    /**
     * Draws the view into a bitmap and writes it as a JPEG under a new name in the folder, made if
     * missing. Returns the file's path.
     */
    public static String SavePic(String folder, View view, Context context) {
        File dir = new File(folder);
        if (!dir.exists() && !dir.mkdirs()) {
            Log.d("Helper", "Can't create directory to save image.");
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));

        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream os = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (IOException e) {
            Log.e("Helper", e.toString());
        }
        return file.getAbsolutePath();
    }

    public static boolean facebookInstalledOrNot(Context context) {
        return isInstalled(context, "com.facebook.katana");
    }

    public static boolean IsTwitterInstalled(Context context) {
        return isInstalled(context, "com.twitter.android");
    }

    public static boolean instagramInstalledOrNot(Context context) {
        return isInstalled(context, "com.instagram.android");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * NEW_TASK is needed because the callers pass the application context.
     */
    public static void shareInstagram(Uri uri, Context context) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setPackage("com.instagram.android");
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(share);
    }
}
