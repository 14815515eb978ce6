package com.tordania.ghost.camera;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

/**
 * The app's start: the camera button opens CameraPhotoSettingsActivity, the gallery button opens
 * a picked picture in the Editor. Its statics hold the choices that the other screens share.
 */
public class HomeActivity extends WAMSActivity implements View.OnClickListener
{
	// 0 - portrait, 1 - landscape
	public static int _SelectedOrientation = 0;
	// Place of the sticker on the 3x3 grid: 0, 1 or 2 on each axis
	public static int _HorizontalSide = 0;
	public static int _VerticalSide = 0;
	// The stickers are sticker_1 to sticker_N
	public static int _SelectedStickerRes = 1;
	public static int _StickerWidth, _StickerHeight;
	public static int _Counter = 0;
	public static String imagePath;
	// Floats, so that the screen-to-photo ratio keeps its fraction
	public static float displayWidth, displayHeight;
	public static float scaleW, scaleH;

	private static final int PICK_IMAGE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_activity);
		findViewById(R.id.button_camera).setOnClickListener(this);
		findViewById(R.id.button_gallery).setOnClickListener(this);
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.button_camera:
			startActivity(new Intent(HomeActivity.this, CameraPhotoSettingsActivity.class));
			break;
		case R.id.button_gallery:
			startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
		{
			Uri uri = data.getData();
			Intent editor = new Intent(HomeActivity.this, Editor.class);
			editor.putExtra("requestCode", 1);
			editor.putExtra("imageUri", uri);
			editor.putExtra("selectedImagePath", getPath(uri));
			startActivity(editor);
		}
	}

	// The file path of a picked picture: the media store's DATA column, or the path of a file Uri
	private String getPath(Uri uri)
	{
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null)
		{
			return uri.getPath();
		}
		try
		{
			cursor.moveToFirst();
			return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		}
		finally
		{
			cursor.close();
		}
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
