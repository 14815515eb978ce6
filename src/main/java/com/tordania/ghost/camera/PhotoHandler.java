/*
 * Saves each JPEG the camera delivers to a timestamped file under the public Pictures directory,
 * in a folder named after the app. It then processes that file on an AsyncTask. The task rotates
 * the photo, and mirrors it for camera id 1, to match the camera and the selected orientation. It
 * scales the chosen sticker drawable and stamps it at one of nine positions, then overwrites the
 * same file. Finally it stores the path in CameraActivity.photoPath and opens PhotoShowActivity.
 * The work reads selections from static fields on HomeActivity and CameraActivity.
 * CameraActivity.pDialog must be non-null before a picture arrives, because the task shows it
 * before running and clears it afterwards.
 */
package com.tordania.ghost.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PhotoHandler implements Camera.PictureCallback {

    /**
     * Holds the photo from decoding until it is compressed back to disk; the bitmap from the
     * previous merge is recycled before the next one is decoded.
     */
    Bitmap bottomImage;
    private final Context context;
    private static ExifInterface exif;
    private static int orientation;
    public PhotoSavedListener photoSavedListener;

    public interface PhotoSavedListener {
        void onPhotoSaved();
    }

    public PhotoHandler(Context context, Activity a) {
        this.context = context;
        // The Activity must implement PhotoSavedListener, or this cast throws ClassCastException
        // while the handler is being built.
        photoSavedListener = (PhotoSavedListener) a;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        onPictureTakenMerge(data,camera);
    }

    public void onPictureTakenMerge(byte[] data, Camera camera) {

        File sdDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getString(R.string.app_name));

		// The directory path is published before it is known to exist, so it is set even when
		// creating the directory fails below.
		HomeActivity.imagePath = sdDir.getPath();

        if (!sdDir.exists()) {
            // If the directory can't be created, this returns before the camera preview is
            // restarted.
            if (!sdDir.mkdirs()) {
                Log.d("PhotoHandler", "Can't create directory to save image.");
                Toast.makeText(context, "Can't create directory to save image.",
                        Toast.LENGTH_LONG).show();
                return;
            }

        }

        // The name has one-second resolution, so two captures in the same second get the same file
        // name, and the second write truncates the first file.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date());

        String photoFile = "IMG_" + date + ".jpg";

        String filename = sdDir.getPath() + File.separator + photoFile;

        File pictureFile = new File(filename);

        try (FileOutputStream fos = new FileOutputStream(pictureFile)) {
            fos.write(data);
            fos.close();

            // The background task starts only after the whole JPEG has been written, so mergePhoto
            // always decodes a complete file; if the write throws, no processing runs.
            new PhotoProcess().execute(filename);

        } catch (Exception e) {
            Log.e("merge photo", e.toString());
        }

        // Camera.takePicture stops the preview, so it is restarted here, whether or not saving
        // succeeded.
        camera.startPreview();

    }

    class PhotoProcess extends AsyncTask<String, Void, Void> {

        /**
         * All of mergePhoto runs here off the UI thread, including the save and the start of the
         * preview activity.
         */
        protected Void doInBackground(String... params) {
            mergePhoto(params[0]);
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void params) {

            // The dialog is dismissed and then nulled, so a later capture needs CameraActivity to
            // assign a new dialog before onPreExecute dereferences it.
            if (CameraActivity.pDialog != null) {
                if (CameraActivity.pDialog.isShowing()) {
                    CameraActivity.pDialog.dismiss();
                }
                CameraActivity.pDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            CameraActivity.pDialog.setMessage("Processing...");
            CameraActivity.pDialog.setCancelable(false);
            CameraActivity.pDialog.setIndeterminate(true);
            CameraActivity.pDialog.show();
        }

    }

    /**
     * Decodes the saved file and makes it mutable so a Canvas can draw on it. It applies the
     * rotation and mirroring, stamps the sticker and writes the JPEG back to the same path. Any
     * failure while stamping is only logged, and the save step still runs on whatever bottomImage
     * holds.
     */
    public void mergePhoto(String filename) {
        File pictureFile = new File(filename);

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_8888 means four bytes per pixel, which is the size convertToMutable maps for
            // its buffer.
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            if (bottomImage != null) {
                bottomImage.recycle();
            }
            bottomImage = BitmapFactory.decodeFile(
                    pictureFile.getAbsolutePath(), options);

            // BitmapFactory normally returns immutable bitmaps, and new Canvas(bitmap) rejects
            // them.
            if (!bottomImage.isMutable())
                bottomImage = convertToMutable(bottomImage);
            Matrix m = new Matrix();

            // A landscape-shaped image with orientation 0 turns 270 degrees for camera 1 and 90
            // for any other id. A portrait-shaped image with orientation 1 turns 90 for camera 1
            // and 270 otherwise. Square images and all other combinations keep the identity
            // matrix.
            if (bottomImage.getWidth() > bottomImage.getHeight()) {
                if (CameraActivity.currentCameraId == 1) {
                    if (HomeActivity._SelectedOrientation == 0)
                        m.setRotate(270);
                } else {
                    if (HomeActivity._SelectedOrientation == 0)
                        m.setRotate(90);
                }
            }

            if (bottomImage.getWidth() < bottomImage.getHeight()) {
                if (CameraActivity.currentCameraId == 1) {
                    if (HomeActivity._SelectedOrientation == 1)
                        m.setRotate(90);
                } else {
                    if (HomeActivity._SelectedOrientation == 1)
                        m.setRotate(270);
                }
            }
            if (CameraActivity.currentCameraId == 1) {

                // Scales x by -1, a horizontal flip. postConcat applies it after the rotation, and
                // createBitmap shifts the resulting negative coordinates back to the origin.
                float[] mirrorY = {-1, 0, 0, 0, 1, 0, 0, 0, 1};

                Matrix matrixMirrorY = new Matrix();
                matrixMirrorY.setValues(mirrorY);
                m.postConcat(matrixMirrorY);
            }
            bottomImage = Bitmap.createBitmap(bottomImage, 0, 0,
                    bottomImage.getWidth(), bottomImage.getHeight(), m, true);

            // The sticker is looked up by the name "sticker_" plus the selection. An unknown name
            // gives identifier 0 and a null bitmap, and the exception that follows is logged by
            // the catch below, which leaves the photo unstamped.
            Bitmap topImage = BitmapFactory.decodeResource(context
                    .getResources(), context
                    .getResources()
                    .getIdentifier(
                            "sticker_" + HomeActivity._SelectedStickerRes,
                            "drawable", context.getPackageName()));

            Canvas c = new Canvas(bottomImage);


            Matrix scaleMatrix = new Matrix();

            // These start at 1, so an orientation value other than 0 or 1 fits the sticker into a
            // 1x1 target.
            int newWidth = 1;
            int newHeight = 1;

            // The sticker is resized by the ratio between the canvas and the screen width. This
            // makes it cover the same share of the photo's width, or of its height for orientation
            // 1, that it covers of the screen width.
            if (HomeActivity._SelectedOrientation == 0) {

                HomeActivity.scaleW = HomeActivity.displayWidth / c.getWidth();
                newWidth = (int) (topImage.getWidth() / HomeActivity.scaleW);
                newHeight = (int) (topImage.getHeight() / HomeActivity.scaleW);

            } else if (HomeActivity._SelectedOrientation == 1) {

                HomeActivity.scaleH = HomeActivity.displayWidth
                        / c.getHeight();

                newWidth = (int) (topImage.getWidth() / HomeActivity.scaleH);
                newHeight = (int) (topImage.getHeight() / HomeActivity.scaleH);

            }

            // CENTER keeps the sticker's aspect ratio inside the target rectangle.
            scaleMatrix.setRectToRect(
                    new RectF(0, 0, topImage.getWidth(), topImage.getHeight()),
                    new RectF(0, 0, newWidth, newHeight),
                    Matrix.ScaleToFit.CENTER);

            topImage = Bitmap.createBitmap(topImage, 0, 0,
                    topImage.getWidth(), topImage.getHeight(), scaleMatrix, true);

            Drawable stickerDrawable = new BitmapDrawable(topImage);
            stickerDrawable.setBounds(0, 0, topImage.getWidth(), topImage.getHeight());

            Log.v("OnPictureTaken", "width stickera je: " + String.valueOf(topImage.getWidth()));
            Log.v("OnPictureTaken", "height stickera je: " + String.valueOf(topImage.getHeight()));
            Log.v("OnPictureTaken", "scr W x H = " + HomeActivity.displayWidth + " x " + HomeActivity.displayHeight);
            Log.v("OnPictureTaken", "scale W x H = " + HomeActivity.scaleW + " x " + HomeActivity.scaleH);

            Log.v("OnPictureTaken", "width slike je: " + String.valueOf(bottomImage.getWidth()));
            Log.v("OnPictureTaken", "height slike je: " + String.valueOf(bottomImage.getHeight()));
            Log.v("OnPictureTaken", "width canvasa je: " + String.valueOf(c.getWidth()));
            Log.v("OnPictureTaken", "height canvasa je: " + String.valueOf(c.getHeight()));


            // Moves the origin so that drawing at (0,0) centres the sticker, which makes x and y
            // below offsets from the centre. Example: canvas 2000x1500 with sticker 400x300
            // translates by (800, 600).
            c.translate(bottomImage.getWidth() / 2 - topImage.getWidth() / 2, bottomImage.getHeight() / 2 - topImage.getHeight() / 2);

            int x = 0;
            int y = 0;

            if (HomeActivity._HorizontalSide == 0) {
                // Side 0 puts the sticker's left edge on the canvas edge; with the example above x
                // = -1000 + 200 = -800, so it draws at 800 - 800 = 0. In orientation 1 it is
                // pushed inward by the swap_camera_btn drawable's minimum width.
                x = (-(c.getWidth() / 2)) + (topImage.getWidth() / 2);
                if (HomeActivity._SelectedOrientation == 1)
                    x += context.getResources().getDrawable(R.drawable.swap_camera_btn).getMinimumWidth();
            } else if (HomeActivity._HorizontalSide == 1) {
                x = 0;
            } else if (HomeActivity._HorizontalSide == 2) {
                // Side 2 puts the right edge on the canvas edge: x = 1000 - 200 = 800, so the
                // sticker spans 1600 to 2000.
                x = (c.getWidth() / 2) - (topImage.getWidth() / 2);
                if (HomeActivity._SelectedOrientation == 1)
                    x -= context.getResources().getDrawable(R.drawable.swap_camera_btn).getMinimumWidth();

            }

            if (HomeActivity._VerticalSide == 2) {
                Log.v("VERTICAL", "2 top valjda");
                // In pixel rows, side 2 puts the sticker's bottom edge on the canvas bottom: y =
                // 750 - 150 = 600 gives rows 1200 to 1500. Side 0 gives y = -600, so the sticker
                // starts at row 0. In orientation 0 both are moved inward by the button drawable's
                // minimum height.
                y = c.getHeight() / 2 - topImage.getHeight() / 2;
                if (HomeActivity._SelectedOrientation == 0)
                    y -= context.getResources().getDrawable(R.drawable.swap_camera_btn).getMinimumHeight();
            } else if (HomeActivity._VerticalSide == 1) {
                Log.v("VERTICAL", "1 mid");
                y = 0;
            } else if (HomeActivity._VerticalSide == 0) {
                Log.v("VERTICAL", "0 bot valjda");
                y = -c.getHeight() / 2 + topImage.getHeight() / 2;
                if (HomeActivity._SelectedOrientation == 0)
                    y += context.getResources().getDrawable(R.drawable.swap_camera_btn).getMinimumHeight();
            }
            c.drawBitmap(topImage, x, y, null);
            Log.v("IN_APP", c.getWidth() + " x " + c.getHeight());
        } catch (Exception e) {
            Log.e("merge photo", e.toString());
        }

        OutputStream os;
        try {
            Log.d("PhotoHandler", "spremam se da sacuvam fotku");
            os = new FileOutputStream(filename);
            // Overwrites the original capture at quality 100, so only the stamped version remains
            // on disk.
            bottomImage.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.close();

            if (filename != null)
                CameraActivity.photoPath = filename;

            // OPEN PREVIEW
            openPicturePreview();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    protected void openPicturePreview() {
        Intent i = new Intent(context, PhotoShowActivity.class);
        // The context here is an application context, which can start an activity only with
        // FLAG_ACTIVITY_NEW_TASK.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("activity", "camera");
        i.putExtra("photoPath", CameraActivity.photoPath);
        context.startActivity(i);
    }

    /**
     * Makes a mutable ARGB_8888 copy by staging the pixels in a memory-mapped file instead of the
     * heap. The original is recycled once its pixels are copied out. Example: a 4000x3000 photo
     * maps 4000*3000*4 = 48,000,000 bytes. If opening or mapping the file throws, the original
     * bitmap is returned still immutable.
     */
    private Bitmap convertToMutable(Bitmap bitmap) {
        File file = new File("/mnt/sdcard/sample/temp.txt");
        file.getParentFile().mkdirs();
        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rw")) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            FileChannel channel = randomAccessFile.getChannel();
            MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE,
                    0, width * height * 4);
            bitmap.copyPixelsToBuffer(map);
            bitmap.recycle();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsToBuffer advanced the buffer to its end, so it is rewound before the
            // pixels are read back.
            map.position(0);
            bitmap.copyPixelsFromBuffer(map);
            channel.close();
            randomAccessFile.close();
        } catch (FileNotFoundException e) {
            Log.i("convertToMutable", "::onActivityResult:"
                    + Log.getStackTraceString(e));
        } catch (IOException e) {
            Log.i("convertToMutable", "::onActivityResult:"
                    + Log.getStackTraceString(e));
        }
        return bitmap;
    }
}
