/*
 * Lets the user pick a sticker from a grid, choose one of nine positions and an orientation, and
 * then launches CameraActivity once storage and camera permissions are in place. Choices are
 * written to shared static fields on HomeActivity. onCreate sets appIsUsable from the current
 * grants, and the go button either starts the camera or goes through requestPermissions, whose
 * result callback can start the camera itself. Back first closes an open sticker grid; otherwise
 * it tries a WAMS interstitial and finishes either at once or when that ad closes.
 */
package com.tordania.ghost.camera;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordania.ghost.camera.customComponents.GalleryAdapter;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

/**
 * One instance handles clicks on the sticker image, the position boxes and the go button, and also
 * item clicks in the sticker grid.
 */
public class CameraPhotoSettingsActivity extends WAMSActivity implements View.OnClickListener,AdapterView.OnItemClickListener
{	
	private GridView _StickersGallery;
	/**
	 * True while the sticker grid is visible. The sticker image click toggles it, and a grid pick
	 * or a back press clears it.
	 */
	private boolean _GalleryStickersOn = false;
	private ImageView _StickerImage;
	private RelativeLayout _GoButton;
	private RelativeLayout BannerLayout;
	private RadioGroup _OrientationRG;
	/**
	 * The nine position boxes in row-major order, top-left to bottom-right. Index i means row i/3
	 * and column i%3 in startCameraActivity.
	 */
	private CheckBox checkBoxes[];
	Typeface typeface;
	
	RadioButton radioPortrait, radioLandscape;
    TextView selectStickerText, stickerPositionText, nextButtonText;

    /**
     * Decides whether the go button launches the camera or asks for permissions first. It is true
     * only when all three permissions were seen as granted, or on releases without runtime
     * permissions.
     */
    private boolean appIsUsable;
    private static int PERMISSION_REQUEST = 0;
    /**
     * The order matters: onRequestPermissionsResult reads grantResults and permissions by index
     * 0..2 in this order.
     */
    private static String[] PERMISSION_LIST = {
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
    };

    /**
     * If the system advises a rationale for any of the three permissions, a dialog is shown and
     * its Ok button makes the request. Otherwise the request is made at once. Either way, the
     * answer arrives in onRequestPermissionsResult.
     */
    private void requestPermissions() {
        if (
                        ActivityCompat.shouldShowRequestPermissionRationale
                                (this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale
                                (this, android.Manifest.permission.READ_EXTERNAL_STORAGE) ||
                        ActivityCompat.shouldShowRequestPermissionRationale
                                (this, android.Manifest.permission.CAMERA)
                ) {
                    AlertDialog.Builder adb = new AlertDialog.Builder(this);
                    adb.setTitle(getString(R.string.permission_have_to));
                    adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(CameraPhotoSettingsActivity.this
                                    , CameraPhotoSettingsActivity.PERMISSION_LIST
                                    , CameraPhotoSettingsActivity.PERMISSION_REQUEST);

                        }
                    });
                    AlertDialog dialogA = adb.create();
                    dialogA.show();

        } else {
                    ActivityCompat.requestPermissions(this
                            , PERMISSION_LIST
                            , PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Ignores results for any other request code.
        if (requestCode == PERMISSION_REQUEST) {
                    // A single denial among the three is enough to take this branch. If the result
                    // array is not three long, for example an empty one, neither branch runs and
                    // appIsUsable is left as it was.
                    if (
                            grantResults.length == 3 &&
                                    (
                                            grantResults[0] == PackageManager.PERMISSION_DENIED ||
                                                    grantResults[1] == PackageManager.PERMISSION_DENIED ||
                                                    grantResults[2] == PackageManager.PERMISSION_DENIED
                                    )
                            ) {

                    appIsUsable = false;

                        // Permissions permanently denied: offer the app settings screen
                        if (
                                        !ActivityCompat.shouldShowRequestPermissionRationale
                                                (this, permissions[0]) &&
                                        !ActivityCompat.shouldShowRequestPermissionRationale
                                                (this, permissions[1]) &&
                                        !ActivityCompat.shouldShowRequestPermissionRationale
                                                (this, permissions[2])
                                ) {

                        AlertDialog.Builder adb = new AlertDialog.Builder(this);
                        adb.setTitle(getString(R.string.permission_have_to));
                        // Opens this package's app details page in a new task that is kept out of
                        // history and recents. appIsUsable stays false, so the next go-button tap
                        // goes through requestPermissions again.
                        adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                final Intent settingsIntent = new Intent();
                                settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                settingsIntent.setData(Uri.parse("package:" + getPackageName()));
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                startActivity(settingsIntent);
                            }
                        });
                        adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.cancel();
                            }
                        });
                        AlertDialog dialogA = adb.create();
                        dialogA.show();
                    }
        } else if (
                            grantResults.length == 3 &&
                                    (
                                            grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                                                    grantResults[1] == PackageManager.PERMISSION_GRANTED ||
                                                    grantResults[2] == PackageManager.PERMISSION_GRANTED
                                    )
                    ) {


                            Log.v("PERMISSION_TEST", "wams instantiate 1");
                            appIsUsable = true;
                            // The camera starts straight after the grant, without a second tap on
                            // the go button.
                            startCameraActivity();
                }
            }
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_photo_settings);

        // Runtime permission checks apply only from Marshmallow on. Older releases grant at
        // install, so the screen is treated as usable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(CameraPhotoSettingsActivity.this
                            , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat
                            .checkSelfPermission(CameraPhotoSettingsActivity.this
                                    , Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED && ActivityCompat
                            .checkSelfPermission(CameraPhotoSettingsActivity.this
                                    , Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                            ) {

                            appIsUsable = true;
                } else {

                            appIsUsable = false;
                }
        } else {

                    appIsUsable = true;
        }
		
		// Loaded before initLayout, because initLayout applies it to the radio buttons and labels.
		// Swapping the order would pass a null typeface to them.
		typeface = Typeface.createFromAsset(getAssets(), "font/youngfrank.ttf");
		initLayout();
	}	
	
	public void onClick(View v)
	{		
		switch (v.getId()) 
		{
		// Tapping the sticker preview shows or hides the grid based on the tracked flag, not on
		// the view's own visibility.
		case R.id.stickerImage:
			if(_GalleryStickersOn == false )
			{
				Log.v("TEST_LOG", "select sticker - gallery is off");
				_StickersGallery.setVisibility(View.VISIBLE);
				_GalleryStickersOn = true;
			}
			else
			{
				Log.v("TEST_LOG", "select sticker - gallery is on");
				_StickersGallery.setVisibility(View.INVISIBLE);
				_GalleryStickersOn = false;
			}
			
			break;
		// Each position box makes itself the only checked box.
		case R.id.TopLeft:
			UncheckAllBoxes(R.id.TopLeft);
			break;
		case R.id.TopMiddle:
			UncheckAllBoxes(R.id.TopMiddle);
			break;
		case R.id.TopRight:
			UncheckAllBoxes(R.id.TopRight);
			break;
		case R.id.CenterLeft:
			UncheckAllBoxes(R.id.CenterLeft);
			break;
		case R.id.CenterMiddle:
			UncheckAllBoxes(R.id.CenterMiddle);
			break;
		case R.id.CenterRight:
			UncheckAllBoxes(R.id.CenterRight);
			break;
		case R.id.BottomLeft:
			UncheckAllBoxes(R.id.BottomLeft);
			break;
		case R.id.BottomMiddle:
			UncheckAllBoxes(R.id.BottomMiddle);
			break;
		case R.id.BottomRight:
			UncheckAllBoxes(R.id.BottomRight);
			break;
		case R.id.takePictureButton:

                // Without the permissions, the tap only starts the request. The camera then opens
                // from onRequestPermissionsResult if everything is granted.
                if (appIsUsable) {
                            startCameraActivity();
                } else {
                            requestPermissions();
                }

			break;
		default:
			break;
		}
		
	}

    /**
     * Copies the screen's choices into HomeActivity, then opens CameraActivity. Vertical maps to
     * orientation 0 and horizontal to 1. If neither radio is checked, the old value stays.
     */
    private void startCameraActivity() {

                switch (_OrientationRG.getCheckedRadioButtonId() ) {
                    case R.id.RadioVertical: {
                        HomeActivity._SelectedOrientation = 0;
                        break;
                    }
                    case R.id.RadioHorizontal: {
                        HomeActivity._SelectedOrientation = 1;
                        break;
                    }
                }
                // The first checked box wins and sets the row and column. For example, CenterRight
                // is index 5, giving _VerticalSide 1 and _HorizontalSide 2. If no box is checked,
                // both keep their previous values.
                if (checkBoxes[0].isChecked()) {
                    HomeActivity._VerticalSide = 0;
                    HomeActivity._HorizontalSide = 0;
                } else if (checkBoxes[1].isChecked()) {
                    HomeActivity._VerticalSide = 0;
                    HomeActivity._HorizontalSide = 1;
                } else if (checkBoxes[2].isChecked()) {
                    HomeActivity._VerticalSide = 0;
                    HomeActivity._HorizontalSide = 2;
                } else if (checkBoxes[3].isChecked()) {
                    HomeActivity._VerticalSide = 1;
                    HomeActivity._HorizontalSide = 0;
                } else if (checkBoxes[4].isChecked()) {
                    HomeActivity._VerticalSide = 1;
                    HomeActivity._HorizontalSide = 1;
                } else if (checkBoxes[5].isChecked()) {
                    HomeActivity._VerticalSide = 1;
                    HomeActivity._HorizontalSide = 2;
                } else if (checkBoxes[6].isChecked()) {
                    HomeActivity._VerticalSide = 2;
                    HomeActivity._HorizontalSide = 0;
                } else if (checkBoxes[7].isChecked()) {
                    HomeActivity._VerticalSide = 2;
                    HomeActivity._HorizontalSide = 1;
                } else if (checkBoxes[8].isChecked()) {
                    HomeActivity._VerticalSide = 2;
                    HomeActivity._HorizontalSide = 2;
                }
                startActivity(CameraActivity.class);
    }
	
	/**
	 * Overload that builds an explicit intent for the given class from this activity.
	 */
	private void startActivity(Class<?> activityClass)
	{
		startActivity(new Intent(CameraPhotoSettingsActivity.this, activityClass));
	}
		

	@Override
	public void onResume() 
	{			
		super.onResume();
		
		// Rebuilds the preview from the stored sticker number on each return to this screen. For
		// example, 3 looks up drawable "sticker_3". getIdentifier returns 0 when no such drawable
		// exists.
		int id = getResources().getIdentifier("sticker_" + HomeActivity._SelectedStickerRes, "drawable", getPackageName());
		_StickerImage.setImageResource(id);
	}

	@Override
	public void onWAMSBannerReady(String actionId) 
	{
		// Replaces anything in the banner container with the new banner. If addBanner returns
		// null, the container is left as it is.
		View banner = WAMS.getInstance().addBanner(this, getString(R.string.Banner));
        if (banner != null)
        {
          this.BannerLayout.removeAllViews();
          this.BannerLayout.addView(banner);
        }
	}


	@Override
	public void onInterstitialClose(String actionId) 
	{
		// Only the interstitial shown for the Back action closes the screen. The same string
		// resource is passed to showInterstitial in onBackPressed.
		if (actionId.equalsIgnoreCase(getString(R.string.Back))) 
		{
			System.gc();
			finish();
		}		
	}


	@Override
	public void onAppStartReady(boolean ready) 
	{
		
	}
	
	@Override
	public void onBackPressed() 
	{
		// An open sticker grid takes the first back press and is closed, leaving the activity in
		// place.
		if (_GalleryStickersOn == true) 
		{
			_StickersGallery.setVisibility(View.INVISIBLE);
			_GalleryStickersOn = false;
		}
		else 
		{			
			// When showInterstitial returns false, the screen finishes here. Otherwise finishing
			// waits for onInterstitialClose with the Back action id.
			if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this))
			{
				System.gc();
				finish();
			}
		}
	}

	private void initLayout()
	{
		_StickersGallery = findViewById(R.id.gridview_StickersGallery);		
		_StickersGallery.setAdapter(new GalleryAdapter(this));
		_StickersGallery.setOnItemClickListener(this);
		
		_StickerImage = findViewById(R.id.stickerImage);
		// Shows the currently stored sticker using the same name lookup as onResume.
		int id = getResources().getIdentifier("sticker_" + HomeActivity._SelectedStickerRes, "drawable", getPackageName());
		_StickerImage.setImageResource(id);
		_StickerImage.setOnClickListener(this);
		
		_GoButton = findViewById(R.id.takePictureButton);
		_GoButton.setOnClickListener(this);
		
		_OrientationRG = findViewById(R.id.RadioGroupOrientation);
		radioLandscape = findViewById(R.id.RadioHorizontal);
		radioLandscape.setTypeface(typeface);
		radioPortrait= findViewById(R.id.RadioVertical);
		radioPortrait.setTypeface(typeface);
		
		// The order here must match the row-major mapping in startCameraActivity and the loop
		// bounds of 9 used below and in UncheckAllBoxes.
		checkBoxes = new CheckBox[9];
		checkBoxes[0] = findViewById(R.id.TopLeft);
		checkBoxes[1] = findViewById(R.id.TopMiddle);
		checkBoxes[2] = findViewById(R.id.TopRight);
		checkBoxes[3] = findViewById(R.id.CenterLeft);
		checkBoxes[4] = findViewById(R.id.CenterMiddle);
		checkBoxes[5] = findViewById(R.id.CenterRight);
		checkBoxes[6] = findViewById(R.id.BottomLeft);
		checkBoxes[7] = findViewById(R.id.BottomMiddle);
		checkBoxes[8] = findViewById(R.id.BottomRight);
		
		for (int i = 0; i < 9; i++ ) 
		{
			checkBoxes[i].setOnClickListener(this);
		}
	
		// This is the container that onWAMSBannerReady fills.
		BannerLayout = findViewById(R.id.adsdkContent); 
		
		selectStickerText = findViewById(R.id.select_sticker_text);
		selectStickerText.setTypeface(typeface);
		
		stickerPositionText = findViewById(R.id.select_sticker_position_text);
		stickerPositionText.setTypeface(typeface);
		
		nextButtonText = findViewById(R.id.next_button_text);
		nextButtonText.setTypeface(typeface);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) 
	{
		// Grid positions start at 0, but sticker drawables are numbered from 1, so position 0
		// loads "sticker_1".
		int id = getResources().getIdentifier("sticker_" + String.valueOf(position + 1), "drawable", getPackageName());
		_StickerImage.setImageResource(id);
		_StickersGallery.setVisibility(View.INVISIBLE);
		_GalleryStickersOn = false;		
		// Stores the 1-based number, so onResume and initLayout build the same drawable name.
		HomeActivity._SelectedStickerRes = position + 1;
	}

	// Checks and locks the box with the given id, unchecks and enables all others
	public void UncheckAllBoxes(int id)
	{
		// Disabling the chosen box stops a second tap from unchecking it. After any tap on a box,
		// exactly that box is checked and the other eight are enabled.
		for (int i = 0; i < 9; i++) 
		{
			if (checkBoxes[i].getId() == id) 
			{
				Log.v("TEST", "Za id " + id + " uradi check i disable");
				checkBoxes[i].setEnabled(false);
				checkBoxes[i].setChecked(true);
			}
			else
			{
				Log.v("TEST", "Za id " + checkBoxes[i].getId() + " uradi UNCHECK i ENABLE");
				checkBoxes[i].setChecked(false);
				checkBoxes[i].setEnabled(true);
			}
		}
	}

}
