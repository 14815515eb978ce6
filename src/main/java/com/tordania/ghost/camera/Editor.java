/*
 * An Android activity that loads one photo, scales it to the screen, and lets the user lay
 * stickers and text over it before saving or sharing the combined picture. onCreate checks storage
 * and camera permissions, then getTheImage runs. IsPortrait picks the layout and locks the screen
 * orientation. readImageFromGalleryOrCamera or displayPhoto then decodes, rotates and scales the
 * photo into scaledPhoto, and initLayouts wires up every view. The layers live in the static
 * _ViewsArray, together with _ViewsCount and _CurrentView, and the layer views reach them through
 * static methods. An accelerometer listener turns a shake into a clear-all dialog. The static
 * requestCode decides whether the photo file is deleted when the activity is destroyed.
 */
package com.tordania.ghost.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tordania.ghost.camera.customComponents.CustomDialog;
import com.tordania.ghost.camera.customComponents.CustomDialogClearAll;
import com.tordania.ghost.camera.customComponents.CustomDialogOk;
import com.tordania.ghost.camera.customComponents.CustomDialogText;
import com.tordania.ghost.camera.customComponents.GalleryAdapter;
import com.tordania.ghost.camera.customComponents.StickerImage;
import com.tordania.ghost.camera.customComponents.TextViewImage;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class Editor extends WAMSActivity implements View.OnTouchListener,View.OnClickListener,
		SensorEventListener, AdapterView.OnItemClickListener, CustomDialogText.GetTextEvent {
	
    /**
     * Set to this in onCreate. It is passed to dialogs and layer views as their Editor, and is the
     * touch listener of the tutorial overlay.
     */
    private Editor _Editor;
    // Animations
	private Animation _AnimationPop1,_AnimationPop2,_AnimationPop3,_AnimationPop4,_AnimationPopDown1,_AnimationPopDown2,_AnimationPopDown3;
	// Buttons
	private ImageView _SaveButton;
	/**
	 * Static, so these always point at the views of the most recently initialised Editor.
	 */
	private static ImageView _StickersButton,_OptionsButton,_EffectButton,_BringToFrontButton,_FlipButton;
	private static ImageView _ShareFacebookButton,_ShareInstagramButton,_ShareTwitterButton,_DeleteItemButton;
	private ImageView _shareButton;
	// Layouts
	private RelativeLayout _ContainerLayout,_TutorialLayout;
	
	String _SelectedCategoryId;
	private GridView _StickersGallery;
	private String _SelectedImagePath;
	private ImageView _Photo;
	/**
	 * Chosen by the five size tests in displayPhoto and readImageFromGalleryOrCamera, then read by
	 * calculateFactor. It starts at 0, which calculateFactor handles in its default branch.
	 */
	private int _Case;
	private boolean effectOn = false;
	private boolean _OptionsOn = false;
	private boolean _GalleryStickersOn = false;
	public int _IsPortrait; //0- Portrat 1-Landscape
	Intent intent;
	public int canvasWidth,canvasHeight;
	private int _Scrwidth,_Scrheight;
	/**
	 * Holds the rotation, then the scale, for each decode, and is reset after use.
	 */
	private Matrix matrix = new Matrix();
	/**
	 * Never changed, so matrix.set(resetMatrix) returns matrix to identity before a new rotation
	 * is added.
	 */
	private Matrix resetMatrix= new Matrix();
	/**
	 * The photo at display size. The effect toggle, changeToGray's texture size and both cleanup
	 * paths (onDestroy, interstitial close) depend on it.
	 */
	private Bitmap scaledPhoto;
	// Touch modes for layers on canvas
    static final int NONE = 0;
    /**
     * FRAME is set when a touch starts on an ImageView with id 1 to 100. It becomes SCROLL if the
     * finger moves right and down, and anything else starts as DRAG.
     */
    static final int FRAME = 3;
    static final int SCROLL = 4;
    static final int DRAG = 5;
    /**
     * Touch-down position, compared in ACTION_MOVE to tell a tap on a gallery cell from a scroll.
     */
    Point start = new Point();
    int mode = NONE;
	// Remove layers methods
	public static boolean _Shaked = true;
	/**
	 * Set true by the save button and false by every edit. onBackPressed asks for confirmation
	 * while it is false.
	 */
	public static boolean _DecorationsSaved = true;
	/**
	 * 1 means the photo came with a Uri extra, 0 means a file path only, and 3 marks a share in
	 * progress. discardPhoto deletes the file only for 0.
	 */
	public static int requestCode = 0;
	/**
	 * Count of layers added and not removed. Each new layer receives the current value as its
	 * index before the count is incremented.
	 */
	private static int _ViewsCount = 0;
	/**
	 * Index into _ViewsArray of the selected layer, or -1 when nothing is selected. A touch on the
	 * container sets -1.
	 */
	private static int _CurrentView = 0;
	// Layout orientation 1-Landscape
    private static int _Orientation = 0;
	/**
	 * Layers in insertion order, with each layer's stored number equal to its index;
	 * shiftAllElements restores this after a removal. Because it is static it outlives the
	 * activity, so getTheImage empties it through deleteAllStickers.
	 */
	public static ArrayList<View> _ViewsArray = new ArrayList<View>();
	public static int _IdOfSelectedView = 0;
	// Storage permissions
	private static String[] PERMISSION_LIST = {
		Manifest.permission.READ_EXTERNAL_STORAGE,
		Manifest.permission.WRITE_EXTERNAL_STORAGE
	};
	/**
	 * Request code sent with the storage permission request and matched in
	 * onRequestPermissionsResult.
	 */
	private static int PERMISSION_REQUEST = 0;

	/**
	 * Stored flag read in initLayouts. 0 means the tutorial overlay is showing on this start, and
	 * onTouch only hides the overlay in that case.
	 */
	public int firstStart;
	/**
	 * Last result of changeToGray. onBackPressed drops the reference before leaving.
	 */
	Bitmap grayBitmap;
	TextViewImage txt;						
	
    // --- SHAKE TO REMOVE ALL STICKER --- //
    private SensorManager mSensorManager;
    /**
     * A second Editor object, built in onCreate, that receives the accelerometer events. Its shake
     * listener is the one set in onCreate, which acts on this activity's state.
     */
    private Editor mSensorListener;
	/**
	 * MIN_FORCE applies to the change in the x+y+z sum. The pause and total duration are in
	 * milliseconds, compared with System.currentTimeMillis.
	 */
	private static final int MIN_FORCE = 10;
	private static final int MIN_DIRECTION_CHANGE = 3;
	private static final int MAX_PAUSE_BETWEEN_DIRECTION_CHANGE = 200;
	private static final int MAX_TOTAL_DURATION_OF_SHAKE = 400;
	/**
	 * 0 means no shake sequence is in progress. The first strong enough sample starts one.
	 */
	private long mFirstDirectionChangeTime = 0;
	private long mLastDirectionChangeTime;
	private int mDirectionChangeCount = 0;
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
    private OnShakeListener mShakeListener;
    
    // Dialogs 
	CustomDialog cdd;
	CustomDialogOk cddInfo;
	CustomDialogClearAll cddClear;
    // Layout for stickers
    private static RelativeLayout StickersLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		scaledPhoto=null;
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// Only the shake listener is set on this object. Sensor registration happens in onResume,
		// so no shake can arrive before _Editor is assigned below.
		mSensorListener = new Editor();
		mSensorListener.setOnShakeListener(new Editor.OnShakeListener() {
			@Override
			public void onShake() {
				// _Shaked gates the dialog, so repeated shakes open at most one dialog until
				// _Shaked is set back to true.
				if(_Shaked) {
					if(_ViewsArray.size()>0) {
						cddClear = new CustomDialogClearAll(_Editor, getString(R.string.clearAll));
						cddClear.show();
						_Shaked = false;
					}
				}
			}
		});
		
		// Must be set before any dialog or layer view is created, since they receive _Editor.
		_Editor=this;
		
		// Below API 23, permissions are granted at install, so the image is loaded straight away.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int result = ActivityCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
        	int resultCamera = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        	int resultRead = ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
        	// check permissions
        	if(result==PackageManager.PERMISSION_GRANTED && resultCamera==PackageManager.PERMISSION_GRANTED && 
        			resultRead==PackageManager.PERMISSION_GRANTED) {
        		getTheImage();    		
        	}
        	else{
        		requestPermissions();
        	}
    	}
		else{
			getTheImage();
		}
		
	}
	
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == PERMISSION_REQUEST){
			// Expects exactly two results, in PERMISSION_LIST order. Any denial asks again, except
			// when neither permission still allows a rationale: then a new request would be denied
			// at once, and Settings is offered instead. An empty result array matches neither
			// branch, and nothing happens.
			if(grantResults.length==2 && (grantResults[0]==PackageManager.PERMISSION_DENIED || grantResults[1]==PackageManager.PERMISSION_DENIED)){
				
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this,  permissions[0]) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
					AlertDialog.Builder adb =new AlertDialog.Builder(this);
			        adb.setTitle(getString(R.string.permission_have_to));
			        adb.setNegativeButton("Settings", new AlertDialog.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int which) {	
			        		Intent settingsIntent = new Intent();
			        		settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			        		settingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
			        		settingsIntent.setData(Uri.parse("package:" + getPackageName()));
			        		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			        		settingsIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			        		startActivity(settingsIntent);
			        	    }});   
			        adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
			        @Override
					public void onClick(DialogInterface dialog, int which) {	
			        	dialog.cancel();
			        }});
			        AlertDialog dialogA=adb.create();
			        dialogA.show();
				}
				else {
					requestPermissions();
				}
			}
			else if(grantResults.length==2 && (grantResults[0]==PackageManager.PERMISSION_GRANTED || grantResults[1]==PackageManager.PERMISSION_GRANTED)){
				Log.v("PERMISSION_TEST", "wams instantiate 1");							
				getTheImage();
			}
		}
	
	}
	
	
    /**
     * Requests the two storage permissions directly when neither has a rationale flag set, which
     * includes the first ask. Otherwise it explains first in a dialog whose Cancel closes the
     * editor.
     */
    private void requestPermissions() {

       if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
    		   !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
        	 
            // The answer comes back through onRequestPermissionsResult, which loads the image or
            // asks again.
            ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);
            
        } else {
        	AlertDialog.Builder adb =new AlertDialog.Builder(this);
	        adb.setTitle(getString(R.string.permission_have_to));
	        adb.setPositiveButton("Ok", new AlertDialog.OnClickListener() {
	        @Override
			public void onClick(DialogInterface dialog, int which) {						
	        	ActivityCompat.requestPermissions(Editor.this, PERMISSION_LIST, PERMISSION_REQUEST);
	        }});
	        adb.setNegativeButton("Cancel", new AlertDialog.OnClickListener() {
		        @Override
				public void onClick(DialogInterface dialog, int which) {						
		        	finish();
		        }});         
	        AlertDialog dialogA=adb.create();
	        // Not cancelable, so the user must pick Ok (ask again) or Cancel (finish).
	        dialogA.setCancelable(false);
	        dialogA.show();
        }
    }
	
    
	private void getTheImage() {
		intent=getIntent();
		// A missing extra counts as 1, the Uri path.
		requestCode = intent.getIntExtra("requestCode", 1);
		// Code 1 decodes through the Uri extra; code 0 further down decodes the file at the path.
		// Both read EXIF data from the path.
		if(requestCode==1){
			_SelectedImagePath = intent.getStringExtra("selectedImagePath");
			Uri uri = intent.getParcelableExtra("imageUri");
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// Read image
			IsPortrait(Uri.fromFile(new File(_SelectedImagePath)));
			// If image is Portrait set portrait layout version
			if(_IsPortrait==0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.activity_editor);
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);
				// In portrait the width must be the shorter side, even if the metrics were read
				// before the rotation took effect. For example, 1920x1080 becomes width 1080,
				// height 1920.
				if(get_Scrwidth()>get_Scrheight()){
					int temp=get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(temp);
				}
			}
			// If image is Landscape set landscape layout version
			else if(_IsPortrait==1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);				
				setContentView(R.layout.activity_editor_landscape);
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);
				// The mirror of the portrait swap: in landscape the width must be the longer side,
				// so 1080x1920 becomes 1920x1080.
				if(get_Scrwidth()<get_Scrheight()){
					int temp=get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(temp);
				}
			}
			readImageFromGalleryOrCamera(uri);
		}
		else if(requestCode==0){
			_SelectedImagePath = intent.getStringExtra("selectedImagePath");
			DisplayMetrics displaymetrics = new DisplayMetrics();
			// Read image
			IsPortrait(Uri.fromFile(new File(_SelectedImagePath)));
			// If image is Portrait set portrait layout version
			if(_IsPortrait==0) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(R.layout.activity_editor);
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);
				if(get_Scrwidth()>get_Scrheight()){
					int temp=get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(temp);
				}
			}
			// If image is Landscape set landscape layout version
			else if(_IsPortrait==1){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(R.layout.activity_editor_landscape);
				getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
				set_Scrheight(displaymetrics.heightPixels);
				set_Scrwidth(displaymetrics.widthPixels);
				if(get_Scrwidth()<get_Scrheight()){
					int temp=get_Scrwidth();
					set_Scrwidth(get_Scrheight());
					set_Scrheight(temp);
				}
			}
			displayPhoto();
		}
    		
		// initLayouts reads the display metrics again and overwrites _Scrwidth and _Scrheight
		// without the swap, after the photo has already been scaled.
		initLayouts();
		_Photo.setImageBitmap(scaledPhoto);
		// Clears all stickers on the layout
		deleteAllStickers();    
	}
	
	// ---INITIALIZE ALL LAYOUTS AND BUTTONS--- //
    private void initLayouts() {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		set_Scrheight(displaymetrics.heightPixels);
		set_Scrwidth(displaymetrics.widthPixels);
		_Photo = findViewById(R.id.imageView_photo);
		// Looked up here, after setContentView, also when getTheImage runs once permissions are
		// granted.
		StickersLayout = findViewById(R.id.relative_layout_for_stickers);
		
			
		// Load animations of pop up buttons
		_AnimationPop1 =  AnimationUtils.loadAnimation(this, R.anim.animation_pop_from_zero);
		_AnimationPop2 =  AnimationUtils.loadAnimation(this, R.anim.animation_pop_from_zero);
		_AnimationPop3 =  AnimationUtils.loadAnimation(this, R.anim.animation_pop_from_zero);
		// Load animations of pop down buttons
		_AnimationPopDown1 =  AnimationUtils.loadAnimation(this, R.anim.animation_pop_down);
		_AnimationPopDown2 =  AnimationUtils.loadAnimation(this, R.anim.animation_pop_down);
		_AnimationPopDown3 =  AnimationUtils.loadAnimation(this, R.anim.animation_pop_down);
		
		// Initialize buttons
		_SaveButton = findViewById(R.id.button_savePicture);
		_StickersButton = findViewById(R.id.button_stickers);
		_OptionsButton = findViewById(R.id.button_options);
		_EffectButton = findViewById(R.id.button_effect);
		_FlipButton = findViewById(R.id.button_flip);
		
		_ShareTwitterButton = findViewById(R.id.button_shareTwitter);
		_ShareFacebookButton = findViewById(R.id.button_shareFacebook);
		_ShareInstagramButton = findViewById(R.id.button_shareInstagram);
		_DeleteItemButton = findViewById(R.id.button_deletePicture);
		_BringToFrontButton = findViewById(R.id.button_bringToFront);
		
		// Holds the photo and all layers. It is the view that gets invalidated, saved and turned
		// into a bitmap for sharing.
		_ContainerLayout= findViewById(R.id.relative_layout_for_stickersAndPhoto);
		_TutorialLayout= findViewById(R.id.tutorial_Layout);
		// Initialize gallery
		_StickersGallery = findViewById(R.id.gridview_StickersGallery);
		 // Assign to sticker gallery adapter
		_StickersGallery.setAdapter(new GalleryAdapter(this));
		 // Assign listener to galery items
		_StickersGallery.setOnItemClickListener(this);
		// A touch on the container is handled by onTouch's RelativeLayout branch, which deselects
		// every layer.
		_ContainerLayout.setOnTouchListener(this);
		
		// Assign listeners(functionality) for each button
		_SaveButton.setOnClickListener(this);
		_StickersButton.setOnClickListener(this);
		_OptionsButton.setOnClickListener(this);
		_EffectButton.setOnClickListener(this);
		_ShareTwitterButton.setOnClickListener(this);
		_ShareFacebookButton.setOnClickListener(this);
		_ShareInstagramButton.setOnClickListener(this);
		_DeleteItemButton.setOnClickListener(this);
		_BringToFrontButton.setOnClickListener(this);
		_FlipButton.setOnClickListener(this);
		
		// getPreferences uses a file private to this activity, so the flag only covers this
		// editor's tutorial.
		firstStart = getPreferences(Context.MODE_PRIVATE).getInt("first-start", 0);
		if(firstStart==0){
			_TutorialLayout.setVisibility(RelativeLayout.VISIBLE);
			// The overlay shares onTouch. As a RelativeLayout, touching it hides it and clears the
			// selection.
			_TutorialLayout.setOnTouchListener(_Editor);
			// Stores first-start = 1 in this activity's private preferences once read, so the
			// tutorial overlay shows on the first start only.
			SharedPreferences.Editor UsersPref = getPreferences(Context.MODE_PRIVATE).edit();
			UsersPref.putInt("first-start", 1);
			UsersPref.commit();
		}
		
		_shareButton=findViewById(R.id.button_share);
		_shareButton.setOnClickListener(this);
		findViewById(R.id.button_text).setOnClickListener(this);
	}
	
	
	/**
	 * Only a photo that arrived as a bare path (requestCode 0) is deleted, both from disk and from
	 * the media index. onDestroy calls this.
	 */
	public void discardPhoto() {
		if (requestCode==0) {
			if (_SelectedImagePath != null) {
				File fdelete = new File(_SelectedImagePath);
				if (fdelete.exists()) {
					deleteFileFromMediaStore(fdelete);
					fdelete.delete();
				}
			}
		}
	}
	
	
	/**
	 * Removes the media index row whose DATA column equals the file's canonical path. If nothing
	 * matched and the absolute path differs, for example through a symbolic link, it tries once
	 * more with the absolute path.
	 */
	public void deleteFileFromMediaStore(File file) {
		String canonicalPath = null; 
	    try {
	        canonicalPath = file.getCanonicalPath();
	    } catch (IOException e) {
	        canonicalPath = file.getAbsolutePath();
	    }
	    Uri uri;
	    // MediaStore.Files exists from API 11, so older releases fall back to the images table.
	    if(Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1){
	    	uri = MediaStore.Files.getContentUri("external");
	    }else{
	    	uri = MediaStore.Images.Media.getContentUri("external");
	    }
	    // Returns the number of rows deleted, and 0 triggers the absolute-path retry.
	    int result = getContentResolver().delete(uri,MediaStore.Files.FileColumns.DATA + "=?", new String[] { canonicalPath });
	    if (result == 0) {
	        final String absolutePath = file.getAbsolutePath();
	        if (!absolutePath.equals(canonicalPath)) {
	            getContentResolver().delete(uri,MediaStore.Files.FileColumns.DATA + "=?", new String[] { absolutePath });
	        }
	    }
	}
	
	/**
	 * Same pipeline as readImageFromGalleryOrCamera, but it decodes from the file path and reads
	 * the EXIF angle inline. It decodes near screen size, rotates by the EXIF angle, picks a case,
	 * scales, and stores the result in scaledPhoto and canvasWidth/canvasHeight.
	 */
	public void displayPhoto(){
		int rotationAngle = 0;
		Bitmap bmp;
		float h,w,centarW,centarH,W,H;
		try {
			ExifInterface orientation = new ExifInterface(_SelectedImagePath);
			String orientString = orientation.getAttribute(ExifInterface.TAG_ORIENTATION);
			// A missing orientation tag counts as normal, which leaves the angle at 0.
			int orient = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

			if(orient==ExifInterface.ORIENTATION_ROTATE_90) 
				rotationAngle = 90;
			if(orient==ExifInterface.ORIENTATION_ROTATE_180) 
				rotationAngle = 180;
			if(orient==ExifInterface.ORIENTATION_ROTATE_270) 
				rotationAngle = 270;

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		bmp = returnScaledResource(Uri.fromFile(new File(_SelectedImagePath)));
		// A picture that can't be read leaves nothing to edit, so the editor closes.
		if (bmp == null) {
			finish();
			return;
		}
		
		// Clears any rotation or scale left from an earlier decode before the new rotation is
		// added.
		matrix.set(resetMatrix); 
		
		W = get_Scrwidth();
		H = get_Scrheight();
		h = bmp.getHeight();
		w = bmp.getWidth();
		// Rotation pivot. With W=1080 and w=2000 it is 540-460=80. Only the pivot moves with these
		// numbers; the angle is unchanged.
		centarW = W/2-Math.abs(((W-w)/2));
		centarH = H/2-Math.abs(((H-h)/2));

		if(rotationAngle!=0) matrix.postRotate(rotationAngle,centarW,centarH); 
		float scaleFactor;
		Bitmap newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 		
		// The tests run in order and a later match overwrites an earlier one. For a 1080x1080
		// bitmap on a 1080x1920 screen, case 1 matches first, then test 5 (width equal, height ≤
		// screen) sets 5, so the scale is 1.
		if( newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}
		if( newbmp.getWidth() > get_Scrwidth()&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 2;
		}
		if( newbmp.getWidth() <= get_Scrwidth()&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 3;
		}
		if( newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() > get_Scrheight()) {
			_Case = 4;
		}
		if( newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() <= get_Scrheight()) {
			_Case = 5;
		}	
		// For example, a 3000x2000 bitmap on a 1080x1920 screen matches no test. The default gives
		// min(0.36, 0.96)=0.36, about 1080x720.
		scaleFactor = calculateFactor(_Case,newbmp);
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		scaledPhoto = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);
		canvasWidth = scaledPhoto.getWidth();
		canvasHeight = scaledPhoto.getHeight();
		// The static orientation records whether the shown photo is wider than tall, independent
		// of the screen lock chosen by IsPortrait.
		if(canvasWidth>canvasHeight){
			set_Orientation(1);
		}
		else{
			set_Orientation(0);
		}
		matrix.reset();
	}
	
	/**
	 * Draws a saturation-0 copy of the bitmap, then draws a paper texture stretched to
	 * scaledPhoto's size over it with the same paint, so the texture is grey as well. The result
	 * always has the argument's dimensions.
	 */
	public Bitmap changeToGray(Bitmap bitmap){
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		grayBitmap = null;
	    grayBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(grayBitmap);
	    Paint paint = new Paint();
	    // Antialias will not function properly without it
	    paint.setAntiAlias(true);
	    ColorMatrix colorMatrix = new ColorMatrix();
	    // Saturation 0 turns each pixel into its luminance grey.
	    colorMatrix.setSaturation(0);
	    ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
	    paint.setColorFilter(filter);
	    canvas.drawBitmap(bitmap,0, 0, paint);
	    Bitmap bitmapPaper;
	    if(_IsPortrait==0){
	    	bitmapPaper = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.texture_v),scaledPhoto.getWidth(), scaledPhoto.getHeight(), false);
	    }
	    else{
	    	bitmapPaper = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.texture_h),scaledPhoto.getWidth(), scaledPhoto.getHeight(), false);
	    }
	    
	    // The texture is drawn on top at full opacity, so its own transparency decides how much of
	    // the photo shows through.
	    canvas.drawBitmap(bitmapPaper,0,0,paint);

	    return grayBitmap;
	}
	
	/**
	 * Decodes from the given Uri, but takes the rotation from the EXIF data at _SelectedImagePath,
	 * so both must refer to the same image.
	 */
	void readImageFromGalleryOrCamera(Uri uri) {
		Bitmap bmp;
		int rotationAngle;
		Bitmap newbmp;
		float h,w,centarW,centarH,W,H;
		
		bmp = returnScaledResource(uri);
		if (bmp == null) {
			finish();
			return;
		}
		// 0 when the tag is missing or cannot be read, so the bitmap is used unrotated.
		rotationAngle = checkRotationAngle(_SelectedImagePath);

		matrix.set(resetMatrix); 
		
		h = bmp.getHeight();
		w = bmp.getWidth();
		
		W = get_Scrwidth();
		H = get_Scrheight();
		
		centarW = W/2-Math.abs(((W-w)/2));
		centarH = H/2-Math.abs(((H-h)/2));	
		
		if(rotationAngle!=0) matrix.postRotate(rotationAngle,centarW,centarH); 
		float scaleFactor;

		newbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true); 		
		if( newbmp.getWidth() == newbmp.getHeight()) {
			_Case = 1;
		}
		if( newbmp.getWidth() > get_Scrwidth()&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 2;
		}
		if( newbmp.getWidth() <= get_Scrwidth()&& newbmp.getHeight() == get_Scrheight()) {
			_Case = 3;
		}
		if( newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() > get_Scrheight()) {
			_Case = 4;
		}
		if( newbmp.getWidth() == get_Scrwidth() && newbmp.getHeight() <= get_Scrheight()) {
			_Case = 5;
		}	
		scaleFactor = calculateFactor(_Case,newbmp);
		matrix.reset();
		matrix.postScale(scaleFactor, scaleFactor);
		scaledPhoto = Bitmap.createBitmap(newbmp, 0, 0, newbmp.getWidth(), newbmp.getHeight(), matrix, true);
		canvasWidth = scaledPhoto.getWidth();
		canvasHeight = scaledPhoto.getHeight();
		if(canvasWidth>canvasHeight){
			set_Orientation(1);
			Log.v("ORIENTATION",String.valueOf(get_Orientation()));
		}
		else{
			set_Orientation(0);
		}
		matrix.reset();
		
	}
	
	/**
	 * Sets _IsPortrait from the stored size and the EXIF tag. A 4000x3000 image tagged 90 or 270
	 * is portrait (0), the same image untagged is landscape (1), and 3000x4000 or a square is
	 * portrait. If the EXIF read fails, _IsPortrait keeps its current value, 0 on the first load.
	 */
	void IsPortrait(Uri uri) {
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// Bounds-only decode: only outWidth and outHeight are filled in and no pixels are
		// allocated.
		bmpFactoryOptions.inJustDecodeBounds = true;
		int orient = 0;
		try {
			ExifInterface orientation = new ExifInterface(_SelectedImagePath);
			String orientString = orientation.getAttribute(ExifInterface.TAG_ORIENTATION);
			orient = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
			try (InputStream in = getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			// A landscape-sized image rotated by 90 or 270 degrees is shown as portrait
			if (bmpFactoryOptions.outHeight<=bmpFactoryOptions.outWidth &&
					(orient==ExifInterface.ORIENTATION_ROTATE_90 || orient==ExifInterface.ORIENTATION_ROTATE_270)) {
				_IsPortrait = 0;
			} else {
				if (bmpFactoryOptions.outHeight>=bmpFactoryOptions.outWidth) 
					_IsPortrait=0;
				else{ 
					_IsPortrait=1;
				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Turns the EXIF orientation into 90, 180 or 270. Every other value, including the flipped
	 * ones, gives 0.
	 */
	protected int checkRotationAngle(String pathPic) {
		int rotationAngle = 0;
		try {
			ExifInterface orientation = new ExifInterface(pathPic);
			String orientString = orientation.getAttribute(ExifInterface.TAG_ORIENTATION);
			int orient = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

			if(orient==ExifInterface.ORIENTATION_ROTATE_90) 
				rotationAngle = 90;
			if(orient==ExifInterface.ORIENTATION_ROTATE_180) 
				rotationAngle = 180;
			if(orient==ExifInterface.ORIENTATION_ROTATE_270) 
				rotationAngle = 270;

		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return rotationAngle;
	}
	

	/**
	 * Decodes in two passes: first the bounds only, then the pixels with a sample size. Any
	 * exception is logged and null is returned, and both callers then finish the activity.
	 */
	private Bitmap returnScaledResource(Uri uri){
		Bitmap newBitmap = null;
		int scale;
		try{
            //decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            // RGB_565 uses two bytes per pixel. It only takes effect in the second, pixel-decoding
            // pass, which reuses the same options.
            o.inPreferredConfig = Bitmap.Config.RGB_565;

            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, o);
            }

            // Find the correct scale value.
            o.inSampleSize = Helper.calculateInSampleSize(o, get_Scrwidth(), get_Scrheight());
            // Kept separately so the power-of-two test below can check the value Helper computed.
            scale = Helper.calculateInSampleSize(o, get_Scrwidth(), get_Scrheight());

            // The computed size is used as is when the image is smaller than the screen both ways
            // or the value is already a power of two.
            if ((o.outHeight < get_Scrheight()) && (o.outWidth < get_Scrwidth()) || Helper.isPowerOfTwo(scale)) {
            	o.inJustDecodeBounds = false;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    newBitmap = BitmapFactory.decodeStream(in, null, o);
                }
            }
            else{
                // Rounds up to the next power of two. For example, scale 3 gives log2 3 ≈ 1.58,
                // ceil 2, so sample size 4 decodes at a quarter of the width and height.
                o.inSampleSize = (int)Math.pow(2,(int)Math.ceil(Math.log(scale)/Math.log(2)));
                o.inJustDecodeBounds = false;
                try (InputStream in = getContentResolver().openInputStream(uri)) {
                    newBitmap = BitmapFactory.decodeStream(in, null, o);
                }
            }
        }catch (Exception e) {
        	// Covers a missing stream, a failed open and decode errors alike, and leaves newBitmap
        	// null.
        	Log.v("ERROR", e.toString());
        }
		return newBitmap;	
	}
	
	/**
	 * Returns the factor both sides are multiplied by. Cases 3 and 5 already fit along the
	 * matching side, so they keep 1. Cases 2 and 4 fit the overflowing side. Case 1 and the
	 * default fit the whole bitmap inside the screen by taking the smaller ratio.
	 */
	private float calculateFactor(int caseNumb,Bitmap newbmp) {	
		float scaleFactor = 1;
		switch (caseNumb) {
		case 1: // square photos	
			scaleFactor = Math.min((float)get_Scrwidth() / newbmp.getWidth(), (float)get_Scrheight() / newbmp.getHeight());
			break;
		case 2: // photo width > screen width && photo height == screen height	
			scaleFactor = (float)get_Scrwidth() / newbmp.getWidth();
			break;
		case 3: // photo width <= screen width && photo height == screen height	
			scaleFactor = 1;
			break;			
		case 4: // photo width == screen width && photo height > screen height	
			scaleFactor = (float) get_Scrheight() / newbmp.getHeight();
			break;
		case 5: // photo width == screen width && photo height <= screen height	
			scaleFactor = 1;
			break;
		default:
			// A square bitmap whose case is outside 1 to 5 keeps the factor 1.
			if (newbmp.getWidth() > newbmp.getHeight()) {
				scaleFactor = Math.min((float)get_Scrwidth() / newbmp.getWidth(), (float)get_Scrheight() / newbmp.getHeight());
			} else if (newbmp.getWidth() < newbmp.getHeight()) {
				scaleFactor = Math.min((float)get_Scrwidth() / newbmp.getWidth(), (float) get_Scrheight() / newbmp.getHeight());
			}
			break;
		}	

		return scaleFactor;

	}
	 

	/**
	 * Static, so it reflects the photo of the last loaded editor. It is 1 when canvasWidth >
	 * canvasHeight.
	 */
	public static int get_Orientation() {
		return _Orientation;
	}

	public static void set_Orientation(int _Orientation) {
		Editor._Orientation = _Orientation;
	}

	public int get_Scrheight() {
		return _Scrheight;
	}

	public void set_Scrheight(int _Scrheight) {
		this._Scrheight = _Scrheight;
	}

	public int get_Scrwidth() {
		return _Scrwidth;
	}

	public void set_Scrwidth(int _Scrwidth) {
		this._Scrwidth = _Scrwidth;
	}
	
	/**
	 * Instance accessors for the static selection index shared with the layer views.
	 */
	public int get_CurrentView() {
		return _CurrentView;
	}

	public void set_CurrentView(int _CurrentView) {
		Editor._CurrentView = _CurrentView;
	}
		
	/**
	 * 3 is the code used with the generic share chooser. Returning from it shows the WAMS
	 * interstitial tagged as a save/share action.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 3) {
			WAMS.getInstance().showInterstitial(this, getString(R.string.SaveShare) , this);	
		}
	}
	
	@Override
	public void onWAMSBannerReady(String actionId) {
	}

	@Override
	public void onAppStartReady(boolean status) {
	}

	/**
	 * Only the Back action ends the editor here. An interstitial closed after a save or share
	 * leaves it open.
	 */
	@Override
	public void onInterstitialClose(String actionId) {
		if(actionId.equalsIgnoreCase(getString(R.string.Back))){
				if (scaledPhoto!=null) {
					// Once recycled, the bitmap must not be drawn again, which is why finish
					// follows at once.
					scaledPhoto.recycle();
				}
				System.gc();
				finish();
			}
		}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	// ---METHOD THAT CREATE IMAGE URI FROM BITMAP IMAGE--- //
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
    	  // Writes the bitmap into the media store with an empty title and description, and
    	  // returns its content Uri as a string parsed back into a Uri. Each share adds a new
    	  // entry.
    	  ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	      inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
		  String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "", "");
		  return Uri.parse(path);
   }
    
    // ---METHODE THAT RETURN BITMAP IMAGE FROM VIEW OBJECT ON CANVAS--- //
	private Bitmap getViewBitmap(View v) {
	  v.clearFocus(); 
	  v.setPressed(false);
	 
	  // The view's cache flag and background colour are saved here and restored at the end, so the
	  // view draws as before.
	  boolean willNotCache = v.willNotCacheDrawing();
	  v.setWillNotCacheDrawing(false);
	 
	  int color = v.getDrawingCacheBackgroundColor();
	  // 0 is a transparent background for the cached bitmap.
	  v.setDrawingCacheBackgroundColor(0);
	 
	  // A cache built with another background is dropped so the rebuild uses the transparent one.
	  if (color != 0) {
	    v.destroyDrawingCache();
	  }
	  v.buildDrawingCache();
	 
	  Bitmap cacheBitmap = v.getDrawingCache();
	  if (cacheBitmap == null) {
		  return null;
	  }
	  // Copied because destroyDrawingCache below releases the cache bitmap.
	  Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
	 
	  // Restore the view
	  v.destroyDrawingCache();
	  v.setWillNotCacheDrawing(willNotCache);
	  v.setDrawingCacheBackgroundColor(color);
	  return bitmap;
	}
	
	// Buttons
	// Save Button
	// Stickers Button
	// Options Button
	// Effect Button
	// Flip Button
	// Bring to front Button
	// Share twitter
	// Share facebook
	// Share Instagram
	// Save and share
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		//SAVE IMAGE TO DEVICE MEMORY
		File path;
		// The Pictures folder is used only by the save button. Each share branch replaces path
		// with its own file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				} else {
					path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				}
		// Get id of initialized view
		switch (v.getId()) {			
		// Add effect
		case R.id.button_effect:
			// If effect is already added
			if(effectOn){
				// Goes back to scaledPhoto. The grey copy stays in grayBitmap until back is
				// pressed or the next toggle replaces it.
				_Photo.setImageBitmap(scaledPhoto);
				_EffectButton.setImageResource(R.drawable.btn_effects);
				effectOn=false;
			}// Add effect
			else{
				// Each time the effect is switched on, a new grey bitmap is built from
				// scaledPhoto.
				_Photo.setImageBitmap(changeToGray(scaledPhoto));
				_EffectButton.setImageResource(R.drawable.btn_effects_sel);
				effectOn=true;
			}
			hideButtons();
			break;
		// Flip image
		case R.id.button_flip:
			hideButtons();
			_DecorationsSaved=false;
			// If there are no stickers, display info dialog
			if (_ViewsCount == 0) {
				Info(4);
			}// If no view is selected, display info dialog
			else if (_CurrentView==-1) {
				Info(7);
			}// If currently selected view is sticker, flip it
			else if(_CurrentView!=-1 && _ViewsArray.get(_CurrentView) instanceof StickerImage){
					// Toggles the flip flag, and invalidate below makes the view redraw with it.
					if(((StickerImage)_ViewsArray.get(_CurrentView)).getFlipped()){
						((StickerImage)_ViewsArray.get(_CurrentView)).setFlipped(false);
					}
					else{
						((StickerImage)_ViewsArray.get(_CurrentView)).setFlipped(true);
					}
					_ViewsArray.get(_CurrentView).invalidate();
			}
			break;
		// Navigate one of the layers to the top
		case R.id.button_bringToFront:
			// If there are no stickers, display info dialog
			if (_ViewsCount == 0) {
				Info(4);
			}// If there are stickers and none are currently selected, display info dialog
			else if(_CurrentView==-1){
				Info(6);
			}
			else{
				hideButtons();
				// bringToFront only reorders the children of the parent view. _ViewsArray keeps
				// its order, so the stored indices stay valid.
				_ViewsArray.get(_CurrentView).bringToFront();
				_ViewsArray.get(_CurrentView).invalidate();
				StickersLayout.invalidate();
			}
			break;
		// Display stickers gallery
		case R.id.button_stickers:
			// The button toggles the gallery; picking an item or pressing back also hides it.
			if (_GalleryStickersOn==false) {
				_StickersGallery.setVisibility(RelativeLayout.VISIBLE);
				_GalleryStickersOn=true;
			} else {
				_StickersGallery.setVisibility(RelativeLayout.INVISIBLE);
				_GalleryStickersOn=false;
			}
			break;
		// Add a text layer
		case R.id.button_text:
			// The dialog returns the text and colour flag through onGetText, which adds a text
			// layer.
			new CustomDialogText(this, this).show();
			break;
		// Display option buttons
		case R.id.button_options:
			if (!_OptionsOn) {
				showButtons();
			} else {
				hideButtons();
			}
			break;
		// Delete one of the layers
		case R.id.button_deletePicture:
			_DecorationsSaved=false;
			// If there are no stickers, display info dialog
			if (_ViewsCount == 0) {
				Info(4);
			}// If there are stickers and none are currently selected, display info dialog
			else if(_CurrentView==-1){
				Info(3);
			} // If there are stickers and one is selected, delete it
			else{
				deleteSticker();
			}
			break;
		// Save edited photo
		case R.id.button_savePicture:
			// Invalidated first so the saved picture includes the latest layer changes.
			_ContainerLayout.invalidate();
			HomeActivity._Counter++;
			WAMS.getInstance().showInterstitial(this,getString(R.string.SaveShare), this);
			// Save edited photo to phone disk
			Helper.SavePic(path.getAbsolutePath() + "/" + getString(R.string.app_name), _ContainerLayout, this);
			Toast.makeText(this,getString(R.string.imageSaved), Toast.LENGTH_SHORT).show();
			// Set saved status 
			_DecorationsSaved = true;
			break;
		// Share edited photo
		case R.id.button_shareFacebook:
			// If facebook is installed
			if((Helper.facebookInstalledOrNot(getApplicationContext()))==true){
				// The container is saved as a file first, then shareVia offers only matching apps.
				_ContainerLayout.invalidate();
				// Create file on phone disk
				path = Helper.createFileForSaving();
				// Save image
				String imagePathInRoot = Helper.SavePic(path.getAbsolutePath() + "/" + getString(R.string.app_name), _ContainerLayout, getApplicationContext());
				// shareVia matches "facebook" as a lowercase substring of each target's package or
				// activity name.
				shareVia("facebook", imagePathInRoot, " ");
			}// If facebook is not installed, display info dialog
			else{
				Info(5);
			}
			break;
		// Share edited photo
		case R.id.button_shareTwitter:
			// If twitter is installed
			if(Helper.IsTwitterInstalled(getApplicationContext())){
				// Create file on phone disk
				path = Helper.createFileForSaving();
				// Save image
				String imagePathInRoot = Helper.SavePic(path.getAbsolutePath() + "/" + getString(R.string.app_name), _ContainerLayout, getApplicationContext());
				// The short "twi" substring matches any target whose package or activity name
				// contains it.
				shareVia("twi", imagePathInRoot, " ");
			}
			// If twitter is not installed, display info dialog
			else{
				Info(2);
			}
			break;
		// Share edited photo
		case R.id.button_shareInstagram:
			// If instagram is installed
			if((Helper.instagramInstalledOrNot(getApplicationContext()))==true){
				// Create file on phone disk
				path = Helper.createFileForSaving();
				// Save image
				String imagePathInRoot = Helper.SavePic(path.getAbsolutePath() + "/" + getString(R.string.app_name), _ContainerLayout, getApplicationContext());
				Helper.shareInstagram(Uri.fromFile(new File(imagePathInRoot)),getApplicationContext());
			}// If instagram is not installed, display info dialog
			else{
				Info(1);
			}
			break;
		// Share edited photo
		case R.id.button_share:
			Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
			// Marks a share in progress. onActivityResult shows the interstitial on return, and
			// onResume gives back the photo's own code.
			Editor.requestCode=3;
			targetedShare.setType("image/*");
			// The container is turned into a bitmap and stored in the media store, so the
			// receiving app gets a content Uri it can read.
			targetedShare.putExtra(Intent.EXTRA_STREAM, getImageUri(this, getViewBitmap(_ContainerLayout)));
			startActivityForResult(Intent.createChooser(targetedShare, getString(R.string.select_app_to_share)),Editor.requestCode);
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
	
		Log.v("Touch_Test", "aaaaaa");
		// RelativeLayouts here are the container and the tutorial overlay. Touching either clears
		// the selection, and the overlay hides only on the first start.
		if(v instanceof RelativeLayout){
			_CurrentView=-1;
			if(firstStart==0) {
				_TutorialLayout.setVisibility(RelativeLayout.GONE);
			}
		}else{
			_DecorationsSaved=false;
			
			// Any other view given this listener must be an ImageView, or the cast throws.
			ImageView view = (ImageView)v;
			Log.v("Touch_Test", String.valueOf(v.getId()));
				switch (e.getAction() & MotionEvent.ACTION_MASK) {
		
				case MotionEvent.ACTION_DOWN:
					// If button id is from 1 to 100
					if(view.getId()>0 && view.getId()<=100) {
						Log.d("KLIKNUTI FERJM", String.valueOf(view.getId()));
						mode = FRAME;
					}// If button id is different from 1 to 100
					else {
						mode = DRAG;
					}
					start.set((int) e.getX(), (int) e.getY());
					break;
				case MotionEvent.ACTION_UP:  
					// If it is image
			        if (mode == FRAME) {  
			        	
			        	int idSticker = view.getId();
						// The view id names the sticker: id 7 gives "sticker_7". The new layer
						// takes index _ViewsCount at position (0,0).
						StickerImage img = new StickerImage(this, "sticker_"+String.valueOf(idSticker), _ViewsCount, _Editor, 0, 0);
						StickersLayout.addView(img);
						_ViewsArray.add(img);
						_ViewsCount++;	
						img.invalidate();
						_StickersGallery.setVisibility(RelativeLayout.INVISIBLE);
			        }
			 
			        mode = NONE;  
					break;
				case MotionEvent.ACTION_POINTER_DOWN:  
					break;  
				case MotionEvent.ACTION_POINTER_UP: 
					break;
				case MotionEvent.ACTION_MOVE:
					// Moving more than 10 px right and 5 px down turns the tap into a scroll, so
					// lifting adds nothing. For example, down at (100,100) and moving to (115,108)
					// gives SCROLL.
					if(mode == FRAME && e.getX() - start.x > 10 && e.getY() - start.y > 5){  
						mode = SCROLL;
						
					}
			        // Otherwise mode is DRAG (manipulation of layers)
					break;
			}
		}

		// Consuming every event makes the following move and up events of the gesture arrive here
		// too.
		return true;
	}
	
	// ------------ ACCELEROMETER -------------- //
	public interface OnShakeListener
	{
	    /**
	     * Called once per detected shake, after which the detection state is reset.
	     */
	    public void onShake();
	}
	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setOnShakeListener(OnShakeListener listener)
	{
	    mShakeListener = listener;
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		// SHAKE TO CLEAR ALL STICKERS 
		// Get x,y,z of physical accelerometer
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];
		// Get total movement
		float totalMovement = Math.abs(x + y + z - lastX - lastY - lastZ);
		if (totalMovement > MIN_FORCE)
		{
			// Get time in milliseconds
		    long now = System.currentTimeMillis();
		    // The first strong sample sets both times, so its gap is 0 and it counts as the first
		    // change.
		    if (mFirstDirectionChangeTime == 0)
		    {
		        mFirstDirectionChangeTime = now;
		        mLastDirectionChangeTime = now;
		    }
		    // Time since the last direction change
		    long lastChangeWasAgo = now - mLastDirectionChangeTime;
		    // If the pause since the last direction change is short enough
		    if (lastChangeWasAgo < MAX_PAUSE_BETWEEN_DIRECTION_CHANGE)
		    {
		        // Every strong sample that arrives within 200 ms of the previous one extends the
		        // sequence and becomes the new reference values.
		        mLastDirectionChangeTime = now;
		        mDirectionChangeCount++;
		        // Save values of x,y,z
		        lastX = x;
		        lastY = y;
		        lastZ = z;
		        // If shaking up and down is enough and duration of shaking is within allowed interval
		        if (mDirectionChangeCount >= MIN_DIRECTION_CHANGE
		                && (now - mFirstDirectionChangeTime) < MAX_TOTAL_DURATION_OF_SHAKE)
		        {
		            // For example, strong samples at 0, 100 and 250 ms have gaps under 200 ms and
		            // reach count 3 at 250 ms, under 400 ms, so a shake is reported.
		            mShakeListener.onShake();

		            resetShakeParameters();

		        }
		    }
		    else
		    {
		        // A gap of 200 ms or more drops the sequence, including the stored axis values.
		        resetShakeParameters();
		    }

		}
		
	}
	/**
     * Resets the shake parameters to their default values.
     */
	private void resetShakeParameters()
	{
	    // Zeroing the first time marks that no sequence is in progress.
	    mFirstDirectionChangeTime = 0;
	    mDirectionChangeCount = 0;
	    mLastDirectionChangeTime = 0;
	    lastX = 0;
	    lastY = 0;
	    lastZ = 0;
	}
    
	@Override
	public void onDestroy() {
		if (scaledPhoto!=null) {
			scaledPhoto.recycle();
			scaledPhoto=null;
		}
		// Deletes the photo file only when it came as a bare path (requestCode 0). While a share
		// is in progress the code is 3 and the file stays.
		discardPhoto();
		System.gc();
		// Also done in onPause, so this covers the case where that has not run.
		mSensorManager.unregisterListener(mSensorListener);
		super.onDestroy();
	}
	
	/**
	 * Only layers with an index below currentStickerId are deselected and redrawn; the ones above
	 * are left as they are. Anything that is not a StickerImage is cast to TextViewImage.
	 * currentStickerId must not exceed the list size.
	 */
	public static void invalidateOtherStickers(int currentStickerId) {

		// Deselect and refresh every view before the current one
		for (int i = currentStickerId - 1; i >= 0; i--) {

			// Text layers get the same deselect and redraw.
			if(_ViewsArray.get(i) instanceof StickerImage){
				((StickerImage)_ViewsArray.get(i)).set_Selected(false);
				_ViewsArray.get(i).invalidate();
			}
			else{
				((TextViewImage)_ViewsArray.get(i)).set_Selected(false);
				_ViewsArray.get(i).invalidate();
			}
		}
	}
	// ---FOR DELETE CURRENT STICKER--- //
	@SuppressWarnings("static-access")
	public void deleteSticker(){
		// Nothing happens when the list is empty or nothing is selected.
		if (_ViewsArray.size()>0) {
			if(_CurrentView!=-1){
				Log.i("DELETE","Should remove this view");
				StickersLayout.removeView(_ViewsArray.get(_CurrentView));
				// remove with an int argument removes by index, not by object.
				_ViewsArray.remove(_CurrentView);
				// Renumbers from the gap. With layers 0 to 3 and 1 removed, the old 2 and 3 become
				// 1 and 2.
				shiftAllElements(_CurrentView);
				_ViewsCount--;
				_CurrentView=-1;
			}
		}
	}
	
	// ---FOR DELETE ALL ELEMENTS--- //
	@SuppressWarnings("static-access")
	public static void deleteAllStickers() {
		// Marks the picture unsaved even when there was nothing to remove.
		_DecorationsSaved = false;
		if (_ViewsArray.size() > 0) {
			// Needs StickersLayout, which initLayouts looks up, whenever there are layers.
			StickersLayout.removeAllViews();
			_ViewsArray.clear();
			_ViewsCount=0;
			_CurrentView=-1;
		} else {
			Log.i("DELETE", "You dont have items for delete");
		}
	}
	
	// ---RE-ENUMERATE ALL LEFTOVER STICKERS--- //
	public void shiftAllElements(int idRemovedSticker){
		// Go through all items in sticker and recount sticker accordingly
		for(int i=idRemovedSticker;i<_ViewsArray.size();i++){
			// Each remaining layer's stored number is set back to its list index.
			if(_ViewsArray.get(i) instanceof StickerImage){
				((StickerImage)_ViewsArray.get(i)).set_NumberView(i);
			}
			else if(_ViewsArray.get(i) instanceof TextViewImage){
				((TextViewImage)_ViewsArray.get(i)).set_NumberView(i);
			}
		}
	}
	
	// ---METHOD FOR SHARE CONTENT TO OTHER APPLICATIONS---//
	@SuppressLint("DefaultLocale")
	public void shareVia(String nameApp, String imagePath, String text) {

		// Targets whose package or activity name contains nameApp.
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("image/jpeg");
		// Every activity that accepts an image/jpeg send is a candidate.
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
				targetedShare.setType("image/jpeg");
				// The lowercased names are compared with nameApp as given, so nameApp must be
				// lowercase to match.
				if (info.activityInfo.packageName.toLowerCase().contains(nameApp) ||
								info.activityInfo.name.toLowerCase().contains(nameApp)) {
					targetedShare.putExtra(Intent.EXTRA_TEXT, "This is my best score");
					targetedShare.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
					targetedShare.setPackage(info.activityInfo.packageName);
					targetedShareIntents.add(targetedShare);
				}
			}
			// The first match becomes the chooser's main intent, and the remaining matches are
			// shown as extra initial choices.
			Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "Select app to share");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
			// Started without asking for a result, so only onResume acts on this 3, restoring the
			// photo's own code.
			Editor.requestCode=3;
			startActivity(chooserIntent);
		}
	}
	
	// ---METHOD FOR ACTIVATION DIALOG WITH INFO MESSAGE--- //
	void Info(int code)
	{		
	    // Codes: 1 to 5 cover missing apps, no selection and no layers, while 6 and 7 are the
	    // bring-to-front and flip selection messages.
	    cddInfo = null;

		if(code==1) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.instagram_not_installed));
		} else if(code==2) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.twitter_not_installed));
		} else if(code==3) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.sticker_not_selected));
		} else if(code==4) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.no_stickers));
		} else if(code==5) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.fb_not_installed));
		} else if(code==6) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.sticker_not_selected_for_bringfront));
		} else if(code==7) {
		    cddInfo = new CustomDialogOk(this, getString(R.string.sticker_not_selected_for_flip));
		}
	    cddInfo.show();
	}
	
	// ---METHOD FOR HIDE OPTION BUTTONS--- //
	private void hideButtons() {
		_OptionsOn=false;
		// The buttons go down in reverse of showButtons: bring-to-front after 300 ms, flip after
		// 150 ms, effect at once.
		_AnimationPopDown1.setStartOffset(300);
		_BringToFrontButton.startAnimation(_AnimationPopDown1);
		_AnimationPopDown2.setStartOffset(150);
		_FlipButton.startAnimation(_AnimationPopDown2);
		_EffectButton.startAnimation(_AnimationPopDown3);
		_BringToFrontButton.setVisibility(ImageView.INVISIBLE);
		_FlipButton.setVisibility(ImageView.INVISIBLE);
		_EffectButton.setVisibility(ImageView.INVISIBLE);
	}
	
	// ---METHOD FOR SHOW OPTION BUTTONS--- //
	private void showButtons() {
		_BringToFrontButton.setVisibility(ImageView.VISIBLE);
		_FlipButton.setVisibility(ImageView.VISIBLE);
		_EffectButton.setVisibility(ImageView.VISIBLE);
		
		// Reloaded on every show, while the other two pop animations are reused with their start
		// offsets set again.
		_AnimationPop1 = AnimationUtils.loadAnimation(this, R.anim.animation_pop_from_zero);
		 				
		
		_BringToFrontButton.setAnimation(_AnimationPop1);
		_AnimationPop2.setStartOffset(150);
		_FlipButton.startAnimation(_AnimationPop2);
		_AnimationPop3.setStartOffset(300);
		_EffectButton.startAnimation(_AnimationPop3);
		_OptionsOn = true;
	}
	
	// AdapterView.OnItemClickListener add view object in right order
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {//GRID VIEW LISTENER
		_DecorationsSaved=false;
		// Gallery positions start at 0 and sticker names at 1: position 0 gives "sticker_1".
		StickerImage img = new StickerImage(this, "sticker_" + String.valueOf(position + 1), _ViewsCount,
				_Editor, 0, 0);
		StickersLayout.addView(img);
		_ViewsArray.add(img);
		_ViewsCount++;
		img.invalidate();
		_StickersGallery.setVisibility(ImageView.INVISIBLE);
		_GalleryStickersOn = false;
		
	}
	
	public void addCustomText(String textFromInput,boolean colour){
		// The colour flag from the dialog is passed through. The layer takes index _ViewsCount,
		// keeping index and list position equal.
		txt = new TextViewImage(this,textFromInput, _ViewsCount, _Editor, colour);
		StickersLayout.addView(txt);
		_ViewsArray.add(txt);
		_ViewsCount++;	
		txt.invalidate();	
		
	}

	@Override
	public void onGetText(String textFromDialog,boolean colour) {
		// Callback from CustomDialogText when the user confirms text.
		addCustomText(textFromDialog,colour);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// The activity keeps itself and its layers when the configuration changes, as far as the
		// manifest lets this handler run.
		super.onConfigurationChanged(newConfig);		
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Returning from the share chooser gives back the code the photo came with, so that only a
		// path-only photo is deleted on destroy. The accelerometer listener is the instance built
		// in onCreate.
		if(requestCode==3){
			Editor.requestCode=getIntent().getIntExtra("requestCode", 1);
		}
		// SENSOR_DELAY_UI gives a rate suited to the 200 ms pause test.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The accelerometer listens only while the editor is shown; onResume registers it again.
		mSensorManager.unregisterListener(mSensorListener);
	}
	
	
	@Override
	public void onBackPressed() {
		// Back first closes an open sticker gallery, then warns about unsaved changes, and only
		// then tidies up and leaves.
		if(_GalleryStickersOn){
			_StickersGallery.setVisibility(RelativeLayout.INVISIBLE);
			_GalleryStickersOn=false;
		}
		else if(_DecorationsSaved==false){
			cdd = null;
			// A new dialog is created each time back is pressed with unsaved changes.
			cdd = new CustomDialog(this);
			cdd.show();
		}
		else{
			if (grayBitmap!=null)
				grayBitmap = null;
			System.gc();

			if (cdd!=null) {
				cdd = null;
			}
			if (cddInfo!=null) {
				cddInfo = null;
			}
			if (cddClear!=null) {
				cddClear = null;
			}
			
			// showInterstitial returns whether an ad will show. Without one the editor finishes
			// here; with one, onInterstitialClose for the Back action finishes it too.
			if (!WAMS.getInstance().showInterstitial(this, getString(R.string.Back), this)) {
				System.gc();
				finish();
			}
			finish();
		}
		System.gc();
	}
}
