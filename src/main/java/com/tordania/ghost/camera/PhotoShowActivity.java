package com.tordania.ghost.camera;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

/**
 * Shows the photo just saved (extra "photoPath"); a tap opens it in the Editor as a path-only
 * photo. Closes itself when the Editor has deleted that photo.
 */
public class PhotoShowActivity extends WAMSActivity implements View.OnClickListener
{
	/**
	 * Set by CustomDialog when the user deletes the photo in the Editor.
	 */
	public static boolean discarded = false;

	private String photoPath;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_show_activity);
		// A new preview shows a photo that is still there.
		discarded = false;
		photoPath = getIntent().getStringExtra("photoPath");

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(photoPath, options);
		options.inSampleSize = Helper.calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
		options.inJustDecodeBounds = false;

		ImageView photo = findViewById(R.id.photographyImageView);
		photo.setImageBitmap(BitmapFactory.decodeFile(photoPath, options));
		photo.setOnClickListener(this);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Back from the Editor that deleted the photo: there is nothing left to show.
		if (discarded)
		{
			discarded = false;
			finish();
		}
	}

	public void onClick(View v)
	{
		Intent editor = new Intent(PhotoShowActivity.this, Editor.class);
		editor.putExtra("requestCode", 0);
		editor.putExtra("selectedImagePath", photoPath);
		startActivity(editor);
	}

	@Override
	public void onBackPressed()
	{
		if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this))
		{
			finish();
		}
	}

	@Override
	public void onWAMSBannerReady(String actionId)
	{
	}

	@Override
	public void onAppStartReady(boolean ready)
	{
	}

	@Override
	public void onInterstitialClose(String actionId)
	{
		if (actionId.equalsIgnoreCase(getString(R.string.Back)))
		{
			finish();
		}
	}
}
