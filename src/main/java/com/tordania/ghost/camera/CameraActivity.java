/*
 * Shows a live camera preview with a chosen sticker image over it, and lets the user cycle
 * stickers, switch between front and back cameras, and take a photo. onCreate checks storage and
 * camera permissions on Android M and later, and only when all three are held does initActivity
 * compute display and scale values and build the view tree in initializeLayout. The camera follows
 * the activity lifecycle: onPause releases it, and onResume reopens currentCameraId through
 * safeCameraOpen and restarts the preview. Many fields are static, and sticker index, orientation
 * and placement are read from and written to HomeActivity's static fields. After a capture,
 * onPhotoSaved opens PhotoShowActivity with photoPath.
 */
package com.tordania.ghost.camera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tordania.ghost.camera.customComponents.CameraPreview;
import com.wamslib.WAMS;
import com.wamslib.WAMSActivity;

/**
 * Implementing PhotoHandler.PhotoSavedListener lets the photo handler call onPhotoSaved once the
 * picture is saved, which moves on to the preview screen.
 */
public class CameraActivity extends WAMSActivity implements
		View.OnClickListener, PhotoHandler.PhotoSavedListener {

    //visual representation of screen RelativeLayout
    public RelativeLayout MainRelLay;

	LayoutInflater inflater = null;
	/**
	 * Static, so the preview and the camera object it holds are shared through
	 * CameraActivity.cameraPreview; the methods below open, swap and release its camera field.
	 */
	public static CameraPreview cameraPreview;
	public ImageView stickerImageView, captureImageView;
	public RelativeLayout stickerLayout, cameraPreviewLayout; // cameraPrevLayout
																// -> for full
																// preview
	
	private ImageView prevImageView, nextImageView;
	private ImageView swapCameraImageView;
	public float widthLayout;// layout width
	public float heightLayout;
	public static float scaleFactorX = 1f;
	public static float scaleFactorY = 1f;
	
	public View view;
	LinearLayout buttonsLayer;

		
	/**
	 * lockedClick blocks repeated captures: it is set true on an accepted capture click and
	 * cleared in initActivity and again in onResume after the camera reopens.
	 */
	public static boolean inPreview, lockedClick;
	public static Display display;
	/**
	 * Upper bound of the sticker index range 1..NumOfStickers used by displayNext and displayPrev;
	 * parsed from a string resource in initializeLayout.
	 */
	public static int NumOfStickers;
	static int width, height;
	/**
	 * Display density, multiplied by 1.5 or 2 in initActivity on larger screens.
	 */
	static float Scale;
	/**
	 * Reset to 1 in onPause when the activity is finishing.
	 */
	static int currentIdSkin = 1;
	/**
	 * PhotoShowActivity receives whatever value this holds when onPhotoSaved runs.
	 */
	public static String photoPath = null;
	/**
	 * Starts at 0, which equals Camera.CameraInfo.CAMERA_FACING_BACK; the code uses the value both
	 * as the camera index to open and as the back/front flag. Being static it survives recreation,
	 * so onPause resets it to back only when finishing.
	 */
	public static int currentCameraId = 0;	
	private static final int SWAP_CAMERA_ID = 2;
	/**
	 * When true, cameraResume reopens the camera with facing-specific parameters and re-adds the
	 * swap button.
	 */
	public static boolean skinSelectedFromGallery = false;
	public static boolean finishingMark = false;
	
	/**
	 * A new dialog object is created on each accepted capture click.
	 */
	public static ProgressDialog pDialog;
	public CameraActivity activity;
	
	 /**
	  * The order matters: onRequestPermissionsResult reads results and permissions by positions 0
	  * to 2.
	  */
	 private static String[] PERMISSION_LIST = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA};
	 private static int PERMISSION_REQUEST = 0;

	boolean finish = false;

    boolean cmsShouldExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState); 
		   // A window feature must be requested before any content view is set, which happens
		   // later in initializeLayout.
		   requestWindowFeature(Window.FEATURE_NO_TITLE); 
		   getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
           WindowManager.LayoutParams.FLAG_FULLSCREEN); // remove the title and go "full screen" 		
		   
		// Runtime permissions exist only from API 23; on older versions they are granted at
		// install, so the layout is built directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			// All three permissions must already be granted to skip the request.
			if ((ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, CAMERA) == PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				initActivity();
			} else {
				requestPermissions();
			}

				} else {
				initActivity();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantPermissionResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantPermissionResults);

		if (requestCode == PERMISSION_REQUEST) {
			// Only an answer with exactly three entries is handled. An empty array, as from a
			// cancelled request, matches neither branch and nothing happens. If any entry is
			// denied the request is repeated, unless it would be denied at once; otherwise all
			// three were granted, so the else branch runs initActivity only with full access.
			if (grantPermissionResults.length == 3 && (grantPermissionResults[0] == PackageManager.PERMISSION_DENIED
					|| grantPermissionResults[1] == PackageManager.PERMISSION_DENIED
					|| grantPermissionResults[2] == PackageManager.PERMISSION_DENIED)) {
				// After a denial, shouldShowRequestPermissionRationale is false for a permission
				// the system will no longer prompt for, so when all three are false the dialog
				// offers the app's settings page instead of asking again.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1]) &&
						!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[2])) {

					AlertDialog.Builder adb = new AlertDialog.Builder(this);
					adb.setTitle(getString(R.string.permission_have_to));
					adb.setNegativeButton("Settings", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

							// Opens this app's details page in system settings, identified by the
							// "package:" URI; NO_HISTORY and EXCLUDE_FROM_RECENTS keep that screen
							// out of the back stack and recents list.
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							intent.addCategory(Intent.CATEGORY_DEFAULT);
							intent.setData(Uri.parse("package:" + getPackageName()));
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
							intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							startActivity(intent);
						}
					});

					adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only dismisses the dialog; the activity stays open with no layout,
							// because initActivity has not run.
							dialog.cancel();
						}
					});
					AlertDialog dialogA = adb.create();
					dialogA.show();

				} else {
					// At least one rationale is due here, so requestPermissions shows its dialog,
					// whose OK button finishes the activity.
					requestPermissions();
				}
			} else if (grantPermissionResults.length == 3 && (grantPermissionResults[0] == PackageManager.PERMISSION_GRANTED
					|| grantPermissionResults[1] == PackageManager.PERMISSION_GRANTED
					|| grantPermissionResults[2] == PackageManager.PERMISSION_GRANTED)) {
				// Reached only when the first branch failed, which with three entries means none
				// was denied.
				Log.v("PERMISSION_TEST", "wams instantiate 1");
				initActivity();
			}
		}
	}

	private void requestPermissions() {

		// A due rationale means the user denied earlier without blocking the prompt; then a
		// non-cancelable dialog appears whose only button finishes the activity, and the system
		// request is made only when no rationale is due.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(this, READ_EXTERNAL_STORAGE) ||
				ActivityCompat.shouldShowRequestPermissionRationale(this, CAMERA))
			{

			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(getString(R.string.permission_have_to));
			adb.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});

			AlertDialog dialogA = adb.create();
			dialogA.setCancelable(false);
			dialogA.show();

		} else {
				// The answer arrives in onRequestPermissionsResult with request code
				// PERMISSION_REQUEST.
				ActivityCompat.requestPermissions(this, PERMISSION_LIST, PERMISSION_REQUEST);

		}
	}

	private void initActivity() {
		// Kept as a field and passed to the CameraPreview constructor in initializeLayout.
		activity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //fixed portrait orientation 
		display = getWindowManager().getDefaultDisplay();	
		width = display.getWidth();
		height = display.getHeight();
		// HomeActivity reads the screen size through these static fields.
		HomeActivity.displayWidth = display.getWidth();
		HomeActivity.displayHeight = display.getHeight();
		lockedClick = false;
		Scale = this.getResources().getDisplayMetrics().density;
		// determine if device is tablet from screen size, then scale up factor
		// more.
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Screen width and height in inches from pixels over the density bucket in dpi. Example:
		// 1080x1920 at 480 dpi gives 2.25 and 4.0, a diagonal of about 4.59, so Scale is
		// unchanged; 1600x2560 at 320 dpi gives 5 and 8, about 9.43, so Scale doubles.
		double wi = (double) metrics.widthPixels / (double) metrics.densityDpi;
		double hi = (double) metrics.heightPixels / (double) metrics.densityDpi;
		double screenInches = Math.sqrt(wi * wi + hi * hi);
		if (screenInches > 9) {
			Scale *= 2;
		} else if (screenInches > 6) {
			Scale *= 1.5;
		}

		// The content view is set only here, so until permissions are granted the activity shows
		// no layout.
		initializeLayout();
	} // end of initActivity()

	@Override
	public void onStop() {
		super.onStop();
		
		// Garbage collection is requested only when the activity is leaving for good, not on every
		// stop.
		if (isFinishing()) {
	
			System.gc();
		}
	}

	/**
	 * Prepare control system layout object, find widgets and prepare them, find
	 * camera layout and also prepare it
	 */
	private void initializeLayout() {
		// The resource must hold an integer string; Integer.parseInt throws NumberFormatException
		// otherwise.
		NumOfStickers = Integer.parseInt(this.getResources().getString(
				R.string.maxNumberOfStickers));

		MainRelLay = new RelativeLayout(this);
		MainRelLay.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// create camera layout
		cameraPreviewLayout = new RelativeLayout(this);
		cameraPreviewLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
        
		widthLayout = cameraPreviewLayout.getWidth(); // define layout width
		heightLayout = cameraPreviewLayout.getHeight();// define layout height

		RelativeLayout previewWithSwitchLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams r = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		previewWithSwitchLayout.setLayoutParams(r);
		
        // The preview is created before the layouts that hold it; its camera is opened later, in
        // onResume.
        cameraPreview = new CameraPreview(this,activity);
		

		buttonsLayer = new LinearLayout(this);

		// inflate control layer from overlay_skin
		inflater = LayoutInflater.from(getBaseContext());
		// Only 0 (portrait) and 1 (landscape) are handled; view is set only in these cases and is
		// used unconditionally in the lines that follow.
		if (HomeActivity._SelectedOrientation == 0)
			view = inflater.inflate(R.layout.overlay_skin, null); // portrait mode
		else if (HomeActivity._SelectedOrientation == 1) // landscape mode
			view = inflater.inflate(R.layout.overlay_skin_landscape, null);
		
		ViewGroup.LayoutParams layoutParamsControl = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		buttonsLayer.addView(view, layoutParamsControl);

		nextImageView = view.findViewById(R.id.NextImageView);
		nextImageView.setOnClickListener(this);

		prevImageView = view.findViewById(R.id.PrevImageView);
		prevImageView.setOnClickListener(this);

		captureImageView = view.findViewById(R.id.captureButton);
		captureImageView.setOnClickListener(this);

		// Children draw in the order added: the preview first, the swap button next and the
		// sticker layer last, while buttonsLayer goes on top of everything through addContentView.
		previewWithSwitchLayout.addView(cameraPreview);
		cameraPreviewLayout.addView(previewWithSwitchLayout);

		// add swap camera button
		swapCameraImageView = new ImageView(this);
		swapCameraImageView.setImageResource(R.drawable.swap_camera_btn);
		swapCameraImageView.setOnClickListener(this);
		// A fixed id lets onClick recognise this button, which is built in code rather than
		// inflated.
		swapCameraImageView.setId(R.id.reservedNamedId);
		
		// if only one camera hide the swap camera button
		if (Camera.getNumberOfCameras() == 1) {
			swapCameraImageView.setVisibility(View.INVISIBLE);
		}
		
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		swapCameraImageView.setLayoutParams(rl);

		// The swap button sits at the top right, the default top edge combined with
		// ALIGN_PARENT_RIGHT.
		RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		swapCameraImageView.setLayoutParams(rr1);

		cameraPreviewLayout.addView(swapCameraImageView);

		//adjust and add camera layer to MainRelLay
		MainRelLay.addView(cameraPreviewLayout);

		// setContentView makes MainRelLay the root, and addContentView then layers the inflated
		// controls over it at full size.
		setContentView(MainRelLay);
		// add control layer to main view
		addContentView(buttonsLayer, new ViewGroup.LayoutParams(
			    ViewGroup.LayoutParams.MATCH_PARENT,
			    ViewGroup.LayoutParams.MATCH_PARENT));
		
		Log.v("TEST_MARGINE", this.getResources().getDrawable(R.drawable.swap_camera_btn).getMinimumHeight()+", "+this.getResources().getDrawable(R.drawable.capture_btn).getMinimumHeight());
		Log.v("TEST_LAYOUTA", String.valueOf(cameraPreviewLayout.getHeight()));
		
		// sticker layout
		stickerLayout = new RelativeLayout(this);
		
		RelativeLayout.LayoutParams slr = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
		
		// Top and bottom margins each equal the capture button image's minimum height, so the
		// sticker area lies between those two bands.
		slr.setMargins(0, getResources().getDrawable(R.drawable.capture_btn).getMinimumHeight(), 
				0, getResources().getDrawable(R.drawable.capture_btn).getMinimumHeight());
		
		stickerLayout.setLayoutParams(slr);
		stickerLayout.setBackgroundColor(Color.TRANSPARENT); 
		
		stickerImageView = new ImageView(this);
               RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                		   ViewGroup.LayoutParams.WRAP_CONTENT,
                           ViewGroup.LayoutParams.WRAP_CONTENT);
                
               // HomeActivity._HorizontalSide and _VerticalSide use 0, 1 and 2 for start, centre
               // and end. With any other value no rule is added for that axis, which leaves the
               // sticker at the left edge horizontally or centred vertically.
               imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
                
               // from main menu
			if (HomeActivity._HorizontalSide == 0) {
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else if (HomeActivity._HorizontalSide == 1) {
				imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			} else if (HomeActivity._HorizontalSide == 2) {
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			}

			 // from main menu
			if (HomeActivity._VerticalSide == 0) {
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			} else if (HomeActivity._VerticalSide == 1) {
				imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
			} else if (HomeActivity._VerticalSide == 2) {
				imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}
			
	        stickerImageView.setLayoutParams(imageParams);
			// The drawable is found by name, sticker_ followed by the index. If no drawable has
			// that name, getIdentifier returns 0 and the sticker shows no image.
			stickerImageView.setBackgroundResource(getResources().getIdentifier(
			"sticker_"+HomeActivity._SelectedStickerRes, "drawable", getPackageName()));	
			stickerImageView.setMaxWidth(20);
			stickerImageView.setMaxHeight(20);
			
			stickerLayout.addView(stickerImageView);
			cameraPreviewLayout.addView(stickerLayout);
				
			// rotate control buttons
			if (HomeActivity._SelectedOrientation == 1) {
				swapCameraImageView.setRotation(90f);
				captureImageView.setRotation(90f);
				captureImageView.setVisibility(View.VISIBLE);
		       
				stickerImageView.setRotation(90f);
		      
				// Fresh params replace the portrait ones, so the earlier rules do not combine with
				// the rotated ones.
				RelativeLayout.LayoutParams newStickerParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
		      
				if (HomeActivity._HorizontalSide == 0) {
					newStickerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				} else if (HomeActivity._HorizontalSide == 1) {
					newStickerParams.addRule(RelativeLayout.CENTER_VERTICAL);
				} else if (HomeActivity._HorizontalSide == 2) {
					newStickerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				}
			    
			    if (HomeActivity._VerticalSide == 0) {
			    	newStickerParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			    } else if (HomeActivity._VerticalSide == 1) {
			    	newStickerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			    } else if (HomeActivity._VerticalSide == 2) {
			    	newStickerParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			    }
			   
			    stickerImageView.setLayoutParams(newStickerParams);
		     } // end of rotating control buttons
	} // end of initializeLayout()

	@Override
	public void onClick(View v) {
		   		// Handle clicks for "capture", "swap", "next" & "prev"
			if (v.getId() == R.id.captureButton) {
			      if(! lockedClick) { // free from multi clicks
			      Log.v("prevCam width",String.valueOf(cameraPreview.getWidth())); 
			      Log.v("prevCam height",String.valueOf(cameraPreview.getHeight()));

			      // HomeActivity receives the sticker's on-screen size as it is at capture time.
			      HomeActivity._StickerHeight = stickerImageView.getHeight();
			      HomeActivity._StickerWidth = stickerImageView.getWidth();
				  cameraPreview.takePicture();
				  lockedClick = true;
				  pDialog = new ProgressDialog(this);
			      }
			} else if (v.getId() == swapCameraImageView.getId()) {
				   swapCamera();
			} else if (v.getId() == nextImageView.getId()) {
				   displayNext();
				   System.gc();
			} else if (v.getId() == prevImageView.getId()) {
				   displayPrev();
				   System.gc();
			}
	} // end of onClick()

	private void displayNext() {
		// Moves forward and wraps: with 5 stickers, 3 becomes 4 and 5 becomes 1. An index above
		// NumOfStickers is left as it is and the image is not reloaded.
		if (HomeActivity._SelectedStickerRes <= NumOfStickers) {
			if (HomeActivity._SelectedStickerRes == NumOfStickers) {
				HomeActivity._SelectedStickerRes = 1;
			} else {
				HomeActivity._SelectedStickerRes =  HomeActivity._SelectedStickerRes + 1;
			}
			
			// Change image in camera screen
			stickerImageView.setBackgroundResource(getResources().getIdentifier(
					"sticker_"+HomeActivity._SelectedStickerRes, "drawable", getPackageName()));
		}
	}
	
	private void displayPrev() {
		// Moves back and wraps: 1 becomes NumOfStickers and 4 becomes 3. An index below 1 is
		// ignored.
		if (HomeActivity._SelectedStickerRes >= 1) {
			if (HomeActivity._SelectedStickerRes == 1) {
				HomeActivity._SelectedStickerRes = NumOfStickers;
			} else {
				HomeActivity._SelectedStickerRes = HomeActivity._SelectedStickerRes - 1;
			}
			
			// Change image in camera screen
			stickerImageView.setBackgroundResource(getResources().getIdentifier(
						"sticker_"+HomeActivity._SelectedStickerRes, "drawable", getPackageName()));
		}
	}

	/**
	 * Open the {@link PhotoShowActivity} by the start of the new intent
	 */
	void openPicturePreview() {
		// The path goes along as the "photoPath" extra.
		Intent i = new Intent(CameraActivity.this, PhotoShowActivity.class);
		i.putExtra("photoPath", CameraActivity.photoPath);
		startActivity(i);
	}

	/**
	 * Release the old camera and own the new one
	 */
	private void swapCamera() {
		// stop camera preview
         if (cameraPreview.camera != null) {
			System.out.println("flipcamera");
			cameraPreview.camera.stopPreview();
			cameraPreview.camera.release(); // release the camera for other
											// applications
		 }
		// flip camera
		if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
			// Opens the first front-facing camera found by findFrontFacingCamera.
			currentCameraId = findFrontFacingCamera();
			cameraPreview.camera = Camera.open(currentCameraId);
			// The preview is stopped before the facing-specific parameters are applied, and then
			// started again with them.
			cameraPreview.camera.stopPreview();
			cameraPreview.setFrontCameraParams();
			cameraPreview.camera.startPreview();
			Log.v("CAMERA_OPTIONS", cameraPreview.getWidth() + " x "+cameraPreview.getHeight()); 
		} else {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			cameraPreview.camera = Camera.open(currentCameraId);
			cameraPreview.camera.stopPreview();
			cameraPreview.setBackCameraParams();
			cameraPreview.camera.startPreview();
			Log.v("CAMERA_OPTIONS", cameraPreview.getWidth() + " x "+cameraPreview.getHeight()); 
		}

		inPreview = true;
	} // end of swapCamera()

	private int findFrontFacingCamera() {
		// Stays -1 when no front-facing camera exists.
		int cameraId = -1;
		// Search for the front facing camera
		
		int numberOfCameras = Camera.getNumberOfCameras();
		// The loop stops at the first front-facing camera, so the lowest such index is returned.
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				Log.d("findFrontCamera", "Camera found");
				cameraId = i;
				break;
			}
		}
		return cameraId;
	} // end of findFrontFacingCamera()

	/**
	 * Enclose method calls: super.onPause(); releaseCamera();
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		// The static camera and skin choices outlive this instance, so they are reset only when
		// the activity is finishing; a pause from which it returns keeps the current camera.
		if (isFinishing()) {
			currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
			currentIdSkin = 1;
		}
		// The camera is freed on every pause so other apps can use it; onResume opens it again.
		releaseCamera(); // release the camera immediately on pause event
	} // end of onPause()

	/**
	 * Called when the application is resumed from previous state.
	 * check if camera is OK and start preview
	 */
	@Override
	public void onResume() {
		Log.v("CAMERA_TEST", "onResume");
		// Before initActivity has run, as while permissions are pending, cameraPreview is null and
		// no camera is opened; the resume after the permission answer opens it.
		if (cameraPreview != null && safeCameraOpen(currentCameraId)) { //check if camera is OK 
			cameraPreview.startPreview();
			lockedClick = false; // allow photo capture again
			cameraResume();		
		}
		else
		  Log.e("CAMERA_TEST","is NOT save to open");
		
		// Called after the camera work, so the preview is already running when the superclass
		// resumes.
		super.onResume();
	}

	/**
	 * Manage camera object to be OK
	 * @param id camera id
	 * @return boolean open camera object for manage
	 */
	private boolean safeCameraOpen(int id) {
		// Any exception from Camera.open, such as a camera already in use, is logged and leaves
		// the result false.
		boolean opened = false;
		try {
			// release old camera
			releaseCamera();
			// open new one
			cameraPreview.camera = Camera.open(id);
			if (cameraPreview.camera != null)
				opened = true;
			else opened = false;
		} catch (Exception e) {
			Log.e("CAMERA_TEST", e.toString());
			e.printStackTrace();
		}
		return opened;
	}

	/**
	 * Handle event and Stop & release camera
	 */
	private void releaseCamera() {
		Log.v("CAMERA_TEST", "releaseCamera");
		//if camera exist, release it
		if (cameraPreview!= null && cameraPreview.camera != null) {
			Log.v("CAMERA_TEST", "cameraPreview.camera != null");
			cameraPreview.camera.release();
			// Setting the field to null marks that no camera is held, which the checks above rely
			// on.
			cameraPreview.camera = null;
		}
	}

	/**
	 * Resume camera and replace camera switch-rotate button if();
	 */
	private void cameraResume() {
		Log.v("CAMERA_TEST", "cameraResume");
		// Runs after safeCameraOpen has already opened a camera; this reopens it with the
		// parameters for its facing.
		if (skinSelectedFromGallery && cameraPreview!= null) {
			if (cameraPreview.camera != null) {
				Log.v("CAMERA_TEST", "cameraPreview.camera != null");
				cameraPreview.camera.stopPreview();
				cameraPreview.camera.release(); //release current shown camera
			}
			// 0 is the back camera; any other id is treated as front and looked up again.
			if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
				Log.v("CAMERA_TEST", "currentCameraId == CameraInfo.CAMERA_FACING_BACK");
				currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
				cameraPreview.camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				cameraPreview.camera.stopPreview();
				cameraPreview.setBackCameraParams();
				cameraPreview.camera.startPreview();
			} else {
				Log.v("CAMERA_TEST", "currentCameraId != CameraInfo.CAMERA_FACING_BACK");
				currentCameraId = findFrontFacingCamera();
				cameraPreview.camera = Camera.open(currentCameraId);
				cameraPreview.camera.stopPreview();
				cameraPreview.setFrontCameraParams();
				cameraPreview.camera.startPreview();
			}
			// replace switch camera to behind preview
			cameraPreviewLayout.removeView(swapCameraImageView);

			RelativeLayout.LayoutParams rr1 = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			rr1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			swapCameraImageView.setLayoutParams(rr1);
			cameraPreviewLayout.addView(swapCameraImageView);			
		 }
	} // end of cameraResume()

	@Override
	public void onPhotoSaved() {
		// Called once the photo has been saved, so PhotoShowActivity is opened with a finished
		// file.
		openPicturePreview();
	} // end of onPhotoSaved()
	
	@Override
	public void onBackPressed() {

		// When showInterstitial returns false the activity finishes at once; otherwise finishing
		// waits for onInterstitialClose with the same Back id string.
		if (!WAMS.getInstance().showInterstitial(this,getString(R.string.Back), this)) {
			finish();
		}

	}
	
	
	/**
	 * Nothing happens on this screen when a banner is ready.
	 */
	@Override
	public void onWAMSBannerReady(String bannerId) {
		
	}

	@Override
	public void onAppStartReady(boolean showInterstitial) {
		
	}

    @Override
	public void onInterstitialClose(String interstitialId) {
    	
    	// Only the interstitial started from the back button finishes the activity; the id is
    	// matched without regard to case.
    	if(interstitialId.equalsIgnoreCase(getString(R.string.Back)))
			{
			 	System.gc(); 
				finish();
			}

	}

  
}
