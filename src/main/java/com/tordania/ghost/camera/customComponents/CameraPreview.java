/*
 * Shows the camera preview and configures the camera from the surface callbacks. surfaceChanged
 * opens the default camera if none is set, records the largest preview size in prevSize, applies
 * the back-camera parameters and starts the preview. The parameter setters read prevSize, so
 * surfaceChanged must have run before either is called. Pictures taken through takePicture go to a
 * new PhotoHandler. Camera id, display rotation and preview state are shared with CameraActivity
 * through its static fields.
 */
package com.tordania.ghost.camera.customComponents;

import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.tordania.ghost.camera.CameraActivity;
import com.tordania.ghost.camera.PhotoHandler;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A basic Camera preview class
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {
    SurfaceHolder surfHolder;
    public Camera camera;
    /**
     * prevSize is the preview size chosen in surfaceChanged; both parameter setters also use it as
     * the bound when choosing the picture size.
     */
    Camera.Size prevSize;
    List<Camera.Size> sizesPic;
    /**
     * Set only by setBackCameraParams; until then startPreview does nothing.
     */
    private boolean cameraConfigured = false;
    Context context;
    Activity activity;

    @SuppressWarnings("deprecation")
    public CameraPreview(Context context, Activity a) {
        super(context);
        this.context = context;
        activity = a;
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        surfHolder = getHolder();
        // Registers this view so the surface lifecycle calls the three callback methods below.
        surfHolder.addCallback(this);
        // deprecated setting
        surfHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // The Surface has been created, now tell the camera where to draw the
        // preview.
        Log.d("Preview class", "Surface created starting preview ");
        try {
            // The camera field must already be assigned here; only IOException is caught, so a
            // null camera throws.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.d("Preview class",
                    "Error setting camera preview: " + e.getMessage());
        }
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
        }
    }

    public void takePicture() {
        // Only the JPEG callback is passed; PhotoHandler gets the application context, and the
        // activity must implement PhotoSavedListener.
        camera.takePicture(null, null, new PhotoHandler(context
                .getApplicationContext(), activity));
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.

        Log.d("Preview class", "Surface changed setting parameters ");
        Log.d("Preview class", "width surface je " + String.valueOf(w)
                + "height surface je " + String.valueOf(h));
        if (surfHolder.getSurface() == null) {
            // preview surface does not exist
            return;
        }

        if (camera == null) {
            // Camera.open() with no id opens the first back-facing camera.
            camera = Camera.open();
            Log.d("Preview class", "Camera open ");
        }

        try {
            // stop preview before making changes
            camera.stopPreview();
            // start preview with new settings

            Camera.Parameters parameters = camera.getParameters();

            // prevSize is only recorded here; setBackCameraParams re-reads the parameters and
            // applies it. Any exception is printed, which can leave the preview stopped.
            prevSize = getBestPreviewSize(w, h, parameters);

            Log.d("prew size ", prevSize.width + " " + prevSize.height);

            setBackCameraParams();

            camera.startPreview();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike the back setup, the preview size is based on this view's current size, although the
     * picture size is still bounded by prevSize. No flash or picture format is set, and
     * cameraConfigured is not touched.
     */
    public void setFrontCameraParams() {

        try {
            camera.setPreviewDisplay(surfHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        android.hardware.Camera.Parameters parameters = camera.getParameters();

        Camera.Size previewSize;
        Camera.Size pictureSize;

        previewSize = getBestPreviewSize(this.getWidth(), this.getHeight(),
                parameters);
        Log.v("CAMERA_PARAMETERS", "1 = " + this.getWidth() + " x "
                + this.getHeight());
        parameters.setPreviewSize(previewSize.width, previewSize.height);

        pictureSize = getBestPictureSize(prevSize.width, prevSize.height,
                parameters);
        Log.v("CAMERA_PARAMETERS", "2 = " + prevSize.width + " x "
                + prevSize.height);
        Log.v("CAMERA_PARAMETERS", "3 = " + pictureSize.width + " x "
                + pictureSize.height);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        parameters.set("orientation", "portrait");
        camera.setDisplayOrientation(90);
        // The rotation stored with the JPEG comes from getRotationAngle.
        parameters.setRotation(getRotationAngle(CameraActivity.currentCameraId));

        camera.setParameters(parameters);
    }

    public void setBackCameraParams() {

        try {
            camera.setPreviewDisplay(surfHolder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        android.hardware.Camera.Parameters parameters = camera.getParameters();

        Camera.Size bestPictureSize;
        int rotate;
        bestPictureSize = getBestPictureSize(prevSize.width, prevSize.height,
                parameters);

        rotate = getRotationAngle(CameraActivity.currentCameraId);

        parameters.setPreviewSize(prevSize.width, prevSize.height);

        parameters.setPictureSize(bestPictureSize.width, bestPictureSize.height);
        parameters.setPictureFormat(ImageFormat.JPEG);
        parameters.set("orientation", "portrait");

        // Auto flash is requested only for camera id 0.
        if (CameraActivity.currentCameraId == 0)
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
        camera.setDisplayOrientation(90);
        parameters.setRotation(rotate);

        cameraConfigured = true;

        camera.setParameters(parameters);

        CameraActivity.inPreview = true;

    }

    /**
     * Restarts the preview only after setBackCameraParams has configured the camera at least once.
     */
    public void startPreview() {
        if (cameraConfigured && camera != null) {
            camera.startPreview();
            CameraActivity.inPreview = true;
        }
    }

    /**
     * Combines the sensor orientation with the screen rotation read from CameraActivity.display:
     * (sensor - degrees + 360) % 360. Example: sensor 90 with ROTATION_0 gives 90, and with
     * ROTATION_90 gives 0. For ids other than 0 and 1, info keeps its default orientation.
     */
    int getRotationAngle(int currentCameraId) {

        Camera.CameraInfo info = new Camera.CameraInfo();

        if (currentCameraId == 0) {
            Camera.getCameraInfo(0, info);
        } else if (currentCameraId == 1) {
            Camera.getCameraInfo(1, info);
        }

        // get the activity rotation
        int rotation = CameraActivity.display.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }

        if (currentCameraId == 0) {
            return (info.orientation - degrees + 360) % 360;
        } else {
            return (info.orientation - degrees + 360) % 360;
        }
    }

    /**
     * Chooses by pixel area alone, and width and height do not affect the result. Example:
     * 640x480, 1920x1080 and 1280x720 give 1920x1080. On ties the earlier size wins because of the
     * strict comparison, and an empty list throws.
     */
    private Camera.Size getBestPreviewSize(int width, int height, Camera.Parameters parameters) {
        List<Camera.Size> sizeList = parameters.getSupportedPreviewSizes();

        Camera.Size bestSize = sizeList.get(0);
        for (int i = 1; i < sizeList.size(); i++) {
            if ((sizeList.get(i).width * sizeList.get(i).height) > (bestSize.width * bestSize.height)) {
                bestSize = sizeList.get(i);
            }
        }

        return bestSize;
    }

    /**
     * Keeps a size only if both its width and height exceed the best so far and fit within the
     * bounds. Example: bounds 1280x800 with 640x480, 1280x720, 1920x1080 gives 1280x720. Returns
     * null when the list has one entry or fewer, or when nothing fits.
     */
    Camera.Size optimalPreviewSize(int largestWidth, int largestHeight, Camera.Parameters parameters) {
        Camera.Size aSize;
        Camera.Size resultSize = null;

        int bestWidth = 0, bestHeight = 0;

        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        if (previewSizes.size() > 1) {
            Iterator<Camera.Size> iterator = previewSizes.iterator();
            while (iterator.hasNext()) {
                aSize = iterator.next();
                Log.v("SNAPSHOT", "Checking " + aSize.width + " x "
                        + aSize.height);
                if (aSize.width > bestWidth
                        && aSize.width <= largestWidth
                        && aSize.height > bestHeight
                        && aSize.height <= largestHeight) {
                    bestWidth = aSize.width;
                    bestHeight = aSize.height;

                    resultSize = aSize;
                }
            }
            if (bestHeight != 0 && bestWidth != 0) {
                Log.v("SNAPSHOT", "Using " + bestWidth + " x " + bestHeight);
                resultSize.height = bestHeight;
                resultSize.width = bestWidth;
            }
        }

        return resultSize;
    }

    Camera.Size getBestPictureSize(int width, int height,
                                   Camera.Parameters parameters) {
        Camera.Size result = null;

        sizesPic = parameters.getSupportedPictureSizes();
        // Sorts the supported list in place by width, widest first.
        Collections.sort(sizesPic, new Comparator<Camera.Size>() {
            public int compare(final Camera.Size o1, final Camera.Size o2) {
                return o2.width - o1.width;
            }
        });

        // Moves to each later size whose area is smaller than the current result. It returns the
        // first such size that fits within width x height, or else the smallest size reached.
        // Example: 4000x3000, 3264x2448, 1920x1080 with bound 1920x1080 returns 1920x1080. The
        // first, widest entry is never returned early, even if it fits.
        for (Camera.Size size : sizesPic) {
            if (result == null) {
                result = size;
            } else {
                int resultArea = result.width * result.height;
                int newArea = size.width * size.height;

                if (newArea < resultArea) {
                    result = size;
                    if (size.width <= width && size.height <= height)
                        return result;
                }
            }
        }
        return result;
    }

}
