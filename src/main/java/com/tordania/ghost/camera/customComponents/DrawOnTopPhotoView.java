/*
 * Draws a sticker bitmap resized to HomeActivity._StickerWidth and _StickerHeight, centred
 * horizontally at the top of the view. The scale factors it computes on each draw are written to
 * CameraActivity's static fields for other code to read.
 */
package com.tordania.ghost.camera.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.tordania.ghost.camera.CameraActivity;
import com.tordania.ghost.camera.HomeActivity;

public class DrawOnTopPhotoView extends View {

	private Bitmap bitmap;
	private int mode;

	public DrawOnTopPhotoView(Context context, Bitmap bmp, int mode) {
		super(context);
		this.bitmap = bmp;
		this.mode = mode;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (bitmap != null) {
			canvas.save();

			// The bitmap is reconfigured in place on every draw, which needs a mutable bitmap with
			// enough allocated bytes for the new size.
			bitmap.setWidth(HomeActivity._StickerWidth);
			bitmap.setHeight(HomeActivity._StickerHeight);

			// A non-zero mode stretches each axis to fill the view. Mode 0 uses the smaller ratio
			// for both axes, so the whole sticker fits. Example: view 1080x1920 with sticker
			// 500x500 gives 2.16 x 3.84, or 2.16 for both in mode 0.
			if (mode != 0) {
				CameraActivity.scaleFactorY = (float) this.getHeight()
						/ bitmap.getHeight();
				CameraActivity.scaleFactorX = (float) this.getWidth()
						/ bitmap.getWidth();
			} else {
				CameraActivity.scaleFactorY = Math.min((float) this.getHeight()
						/ bitmap.getHeight(), (float) this.getWidth()
						/ bitmap.getWidth());

				CameraActivity.scaleFactorX = CameraActivity.scaleFactorY;

			}

			// Centres the unscaled bitmap horizontally. Scaling about the pivot (width/2, 0) keeps
			// it centred and keeps its top edge at y 0.
			canvas.translate(canvas.getWidth() / 2 - bitmap.getWidth() / 2, 0);
			canvas.scale(CameraActivity.scaleFactorX,
					CameraActivity.scaleFactorY,
					(bitmap.getWidth() / 2),  0);

			Log.v("OnDraw", "width stickera je: " + String.valueOf(bitmap.getWidth()) + ", " + String.valueOf(HomeActivity._StickerWidth));
			Log.v("OnDraw", "height stickera je: " + String.valueOf(bitmap.getHeight()) + ", " + String.valueOf(HomeActivity._StickerHeight));
			Log.v("OnDraw", "width canvasa je: " + String.valueOf(canvas.getWidth()));
			Log.v("OnDraw", "height canvasa je: " + String.valueOf(canvas.getHeight()));

			canvas.drawBitmap(bitmap, 0, 0, null);

			canvas.restore();

		}
	}

}
