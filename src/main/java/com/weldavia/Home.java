/*
 * Home screen activity offering three actions: pick a photo from the gallery, take one with the
 * camera, or open a store search for more apps. On creation it shows a loading overlay whose
 * 4-second countdown drives a progress bar. When the countdown ends it hides the overlay and,
 * unless back was pressed, shows the start interstitial, banner and native ads through AdHelper.
 * On API 23 and above, the gallery and camera actions first check storage permission, and the
 * camera flag records which action to resume when the result for code 101 arrives. A successful
 * gallery pick (request code 1) or camera capture (code 0) ends by starting Editor with the image
 * path and URI.
 */
package com.weldavia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.MiraRa.helper.AdHelper;
import com.MiraRa.helper.Helper;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class Home extends BaseActivity implements View.OnTouchListener, View.OnClickListener, AdHelper.AdsListener{

	// --------------Variables of Home Activity
	private String _SelectedImagePath;
	/**
	 * Set from the returned data only on a gallery result; passed on to Editor in both the gallery
	 * and camera paths.
	 */
	private Uri _ChosenImageUri;
	private ImageView _Gallery, _Camera, _MoreApps;
	public static int _Counter = 0;
	RelativeLayout BannerLayout;
	Dialog dialog;
	RelativeLayout loadingApp;
	/**
	 * Chooses what onRequestPermissionsResult and showPermissionDialog resume after a storage
	 * permission answer: true resumes the camera, false the gallery; kept across recreation in
	 * onSaveInstanceState.
	 */
	boolean camera;
	private TextView txtProgress;
	private ProgressBar progressBar;
	/**
	 * Percentage last shown by the loading countdown, 0 to 100.
	 */
	private int pStatus = 0;
	/**
	 * True while the exit dialog is open; the loading countdown checks it at the end to decide
	 * whether ads are started.
	 */
	boolean onBackPressed = false;
	TextView privacyPolicyTextView;


	// --------------End Variable
	public boolean isNetworkAvailable(Context ctx) {
		// Returns false when there is no active network, and true only when the active one reports
		// it is connected.
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo() != null
				&& connectivityManager.getActiveNetworkInfo().isConnected();
	}
	/**
	 * Maps ad error codes 0 to 3 to text; any other code, such as 4 or -1, yields an empty string.
	 */
	public static String getErrorReason(int errorCode) {
		String errorReason = "";
		switch (errorCode) {
			case 0:
				errorReason = "Internal error";
				break;
			case 1:
				errorReason = "Invalid request";
				break;
			case 2:
				errorReason = "Network Error";
				break;
			case 3:
				errorReason = "No fill";
				break;
		}
		return errorReason;
	}
	/**
	 * Diagonal in inches from pixel size over density, by Pythagoras: 1080x1920 at 480 dpi gives
	 * 2.25 and 4.0 inches, so sqrt(5.0625 + 16) is about 4.59.
	 */
	public static double getScreenSizeInInch(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}
	public void setLoading( ) {
		// An empty click listener makes the overlay clickable, so it consumes taps and the buttons
		// beneath cannot be used while it is visible.
		loadingApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		final int time = 100;
		// Runs for 100 * 40 = 4000 ms and ticks every 40 ms.
		CountDownTimer countDownTimer = new CountDownTimer(time * 40, 40) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Elapsed time divided by 40 gives the percentage, e.g. 2000 ms remaining gives
				// (4000 - 2000) / 40 = 50, shown as "50 %".
				pStatus = (int) ((time * 40 - millisUntilFinished) / 40);
				progressBar.setProgress(pStatus);
				String progress = String.valueOf(pStatus) + " %";
				txtProgress.setText(progress);
			}

			@Override
			public void onFinish() {
				// Back pressed during loading skips the ad and banner setup; the loading overlay
				// hides in any case.
				loadingApp.setVisibility(View.INVISIBLE);
				if (!onBackPressed) {
					AdHelper.getInstance(Home.this).showStartInterstitial();
					AdHelper.getInstance(Home.this)
							.addBanner((RelativeLayout) findViewById(R.id.rlAdViewHolder));
					AdHelper.getInstance(Home.this).initializeNativeAds(
							3, Home.this);
				}
			}
		};
		countDownTimer.start();


	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the launching intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, this instance finishes
		// at once, and none of the layout, ads or timer setup below runs for it.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {

			finish();
			return;

		}


		context=getApplicationContext();
		// Restores the camera output path and the pending action, which the camera result or
		// permission callback still needs after recreation.
		if (savedInstanceState != null) {
			_SelectedImagePath = savedInstanceState.getString("selectedImagePath");
			camera = savedInstanceState.getBoolean("camera");
		}
		{
			setContentView(R.layout.home);
			onBackPressed = false;
			// The start interstitial is loaded here, so it has the 4-second countdown to load
			// before onFinish tries to show it.
			AdHelper.getInstance(this).loadStartInterstitial();
			// layouts
			initLayouts();
			// Needs initLayouts first, since the timer uses loadingApp, progressBar and
			// txtProgress.
			setLoading();
			adjustPrivacyPolicyText();
		}
	}

	private void initLayouts(){
		_Gallery = (ImageView) findViewById(R.id.Gallery);
		_Gallery.setOnClickListener(this);
		_Gallery.setOnTouchListener(this);

		_Camera = (ImageView) findViewById(R.id.Camera);
		_Camera.setOnClickListener(this);
		_Camera.setOnTouchListener(this);

		_MoreApps = (ImageView) findViewById(R.id.Apps);
		_MoreApps.setOnClickListener(this);
		_MoreApps.setOnTouchListener(this);

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

		loadingApp = (RelativeLayout) findViewById(R.id.loading);
		txtProgress = (TextView) findViewById(R.id.txtProgress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		BannerLayout =(RelativeLayout) findViewById(R.id.rlAdViewHolder);
	}

	public void onClick(View v) {
		String state = Environment.getExternalStorageState();
		switch (v.getId()) {
			case R.id.Gallery:

				// The gallery action needs mounted external storage; otherwise a dialog reports
				// the current storage state.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					// Runtime permissions apply from API 23; older versions open the gallery
					// directly.
					if (Build.VERSION.SDK_INT>22)
					{
						if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
						{
							// Request code 101 is the one onRequestPermissionsResult handles;
							// camera=false makes a grant resume the gallery.
							requestForSpecificPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,101);
							camera=false;
						}
						else
							openGallery(context);
					}
					else
						openGallery(context);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(getString(R.string.external_storage_message) + state).setCancelable(true).create().show();
				}
				break;
			case R.id.Camera:
				// The camera path asks for the same storage permission, since the photo is written
				// to a file before Editor opens it.
				if (hasCamera(this)) {
					if (Build.VERSION.SDK_INT > 22) {
						if (!checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							requestForCameraPermission();
							camera=true;
						}
						else
							startCamera();
					}
					else
						startCamera();
				} else {
					Toast.makeText(this, getString(R.string.noCamera), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.Apps:
				if (isNetworkAvailable(this)) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							
							try {

								// Tries the store app's market scheme first; if startActivity
								// throws, for example when no app handles it, the web search URL
								// is tried, and a toast shows if that fails too.
								intent.setData(Uri
										.parse("market://search?q=pub:"+ getString(R.string.moreAppsPublisher)));
								startActivity(intent);

							} catch (Exception e) {
								try {
									intent.setData(Uri
											.parse("http://play.google.com/store/search?q=pub:"+ getString(R.string.moreAppsPublisher)));
									startActivity(intent);

								} catch (Exception e2) {
									Toast.makeText(getApplicationContext(),
											getString(R.string.errorMoreApps),
											Toast.LENGTH_SHORT).show();

								}
							}
				} else {

					Toast.makeText(this, getResources().getString(R.string.noNetwork), Toast.LENGTH_SHORT)
							.show();
				}
				break;
			default:
				break;
		}
	}

	private void startCamera() {
		Intent cameraIntent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The path is stored before launch because the capture intent writes to this file and the
		// result for code 0 returns no path.
		File f = Helper.createImageFile();
		_SelectedImagePath = f.getAbsolutePath();
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		startActivityForResult(cameraIntent, 0);
	}

	public void saveToStorage() {
		// Called only after a RESULT_OK capture; the media-scan broadcast below makes the new file
		// visible to other media apps before Editor opens.
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.messageSaved),
				Toast.LENGTH_LONG).show();
		{
			Intent i = new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			File f = new File(_SelectedImagePath);
			Uri contentUri = Uri.fromFile(f);
			i.setData(contentUri);
			sendBroadcast(i);
		}
		Intent i = new Intent(this, Editor.class);
		i.putExtra("selectedImagePath", _SelectedImagePath);
		i.putExtra("imageUri", _ChosenImageUri);
		i.putExtra("requestCode", requestCode);
		startActivity(i);
	}
	@Override
	protected void onActivityResult(int whichImage, int resultCode, Intent data) {
		super.onActivityResult(whichImage, resultCode, data);
		// Cancelled or failed results fall to default and do nothing.
		switch (resultCode) {
			case RESULT_OK:
				switch (whichImage) {
					// Request code 1 is handled as a gallery pick: the URI is resolved to a path,
					// and Editor opens only when checkIfImageIsURL returns false. A thrown
					// exception or a true result shows the read-failed toast instead.
					case 1:
						_ChosenImageUri = data.getData();
						try {
							_SelectedImagePath = getPath(_ChosenImageUri);

							if(!checkIfImageIsURL(_SelectedImagePath)) {
								Intent i = new Intent(this,
										Editor.class);
								i.putExtra("selectedImagePath",
										_SelectedImagePath);
								i.putExtra("requestCode", whichImage);
								i.putExtra("imageUri", _ChosenImageUri);
								startActivity(i);
							} else {
								Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							Toast.makeText(this, getString(R.string.read_from_gallery_failed), Toast.LENGTH_LONG).show();
						}
						break;
					case 0:// Camera
						// The permission is checked again, since it may have been revoked while
						// the camera app was open; if it is missing, a new request goes out with
						// code 101 and camera still true.
						if (checkIfAlreadyhavePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
							saveToStorage();
						else
							requestForCameraPermission();
						break;
				}
				break;
			default:
				break;
		}
	}

	private boolean checkIfAlreadyhavePermission(String permission) {
		// Returns true only for PERMISSION_GRANTED; any other result counts as not granted.
		int result = ContextCompat.checkSelfPermission(this, permission);
		if (result == PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}
	}
	private void requestForCameraPermission(){
		ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
	}
	private void requestForSpecificPermission(String permisson,int code) {
		ActivityCompat.requestPermissions(this, new String[]{permisson},code);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
			case 101:
				// grantResults is empty when the request is interrupted: a cancellation, nothing to do.
				if (grantResults.length == 0)
					break;
				// Only the first result is read, since each request here asks for exactly one
				// permission.
				if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					if (camera)
						startCamera();
					else
						openGallery(context);
				}
				else {
					// A denial offers to ask again through showPermissionDialog, which reuses the
					// camera flag to pick the request.
					showPermissionDialog("Storage permission is required to load your photos. \n\n Would you like to allow this permission?");
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Highlights a button on press and restores its normal colour on release; other actions
		// leave the colour unchanged.
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				if (v.getId() == R.id.Gallery) {
					_Gallery.setBackgroundColor(Color.parseColor(getString(R.color.onclick)));
				}
				if (v.getId() == R.id.Camera) {
					_Camera.setBackgroundColor(Color.parseColor(getString(R.color.onclick)));
				}
				if (v.getId() == R.id.Apps) {
					_MoreApps.setBackgroundColor(Color.parseColor(getString(R.color.onclick)));
				}

				break;
			case MotionEvent.ACTION_UP:

				if (v.getId() == R.id.Gallery) {
					_Gallery.setBackgroundColor(Color.parseColor(getString(R.color.orange_dark)));
				}
				if (v.getId() == R.id.Camera) {
					_Camera.setBackgroundColor(Color.parseColor(getString(R.color.orange_dark)));
				}
				if (v.getId() == R.id.Apps) {
					_MoreApps.setBackgroundColor(Color.parseColor(getString(R.color.orange_dark)));
				}

				break;

		}
		// Returning false leaves the event unconsumed, so the same view's onClick still fires on
		// release.
		return false;
	}

	public void onBackPressed() {
		// Marks that back was pressed so a loading countdown still running does not show the start
		// ads; No clears it again.
		onBackPressed = true;
		// super.onBackPressed is not called, so back only opens this dialog; Yes shows the exit
		// interstitial and dismisses it.
		dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_exit);
		ImageView No = (ImageView) dialog.findViewById(R.id.CancelButton);
		ImageView Yes = (ImageView) dialog.findViewById(R.id.OkButton);
		No.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackPressed = false;
				dialog.dismiss();
			}
		});
		Yes.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				AdHelper.getInstance(Home.this).showAppExitInterstitial();
				dialog.dismiss();
			}
		});

		dialog.show();

	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app or the permission request may outlast this instance.
		outState.putString("selectedImagePath", _SelectedImagePath);
		outState.putBoolean("camera", camera);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen asks AdHelper to reload only the exit ad.
		AdHelper.getInstance(this).onReload(AdHelper.EXIT_AD_ONLY);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		// A dialog still showing is cancelled when the activity finishes, so its window does not
		// outlive the activity.
		if(isFinishing()) {
			if (dialog != null && dialog.isShowing()) {
				dialog.cancel();
				dialog = null;
			}
		}
		AdHelper.getInstance(this).onStop();

		super.onStop();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	public  void showPermissionDialog(String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Permission denied");
		builder.setMessage(message);
		// Yes repeats the request with code 101, so the answer again reaches
		// onRequestPermissionsResult; No only closes the dialog.
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (camera)
					requestForCameraPermission();
				else
					requestForSpecificPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,101);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void nativeAdsSetup() {
		// Uses the first native ad in AdHelper's list; runs from nativeListen, the AdsListener
		// callback for the initializeNativeAds call that names this activity.
		NativeAd mNativeAd = AdHelper.getInstance(this).getNativeAds().get(0);

		// Setup native ad Holder
		RelativeLayout nativeAdHolder = (RelativeLayout) findViewById(R.id.nativeAdLayout);
		// Clearing the holder first keeps repeated calls from stacking several ad views.
		nativeAdHolder.removeAllViews();

		// Inflated with attachToRoot false so the parent's layout params apply, then added by hand
		// just below.
		LinearLayout adView = (LinearLayout) getLayoutInflater().inflate(R.layout.native_layout, nativeAdHolder, false);

		nativeAdHolder.addView(adView);


		LinearLayout nativeItem = (LinearLayout) adView.findViewById(R.id.llNativeItemRoot);
		RelativeLayout mustView = (RelativeLayout) adView.findViewById(R.id.rlMustViewHolder);
		ImageView adIconView = (ImageView) adView.findViewById(R.id.nativeAdIcon);
		TextView adTitleView = (TextView) adView.findViewById(R.id.nativeAdTitle);
		TextView adBodyView = (TextView) adView.findViewById(R.id.nativeAdBody);
		TextView adButtonView = (TextView) adView.findViewById(R.id.nativeAdButton);

		adTitleView.setText(mNativeAd.getAdTitle());
		adBodyView.setText(mNativeAd.getAdBody());
		adButtonView.setText(mNativeAd.getAdCallToAction());

		NativeAd.Image adIcon = mNativeAd.getAdIcon();
		NativeAd.downloadAndDisplayImage(adIcon, adIconView);

		List<View> viewContainer = new ArrayList<>();
		viewContainer.add(adTitleView);
		viewContainer.add(adButtonView);
		viewContainer.add(adIconView);

		// Only the title, button and icon are registered as clickable for the ad; the body text is
		// not in the list.
		mNativeAd.registerViewForInteraction(nativeItem, viewContainer);

		View adsChoice = new AdChoicesView(this, mNativeAd, true);
		if (adsChoice != null) {
			mustView.removeAllViews();
			mustView.addView(adsChoice);
		}

	}

	@Override
	public void nativeListen() {
		nativeAdsSetup();
	}
	/**
	 * The underline flag is OR-ed in so the view's existing paint flags are kept.
	 */
	private void adjustPrivacyPolicyText() {
		privacyPolicyTextView = (TextView) findViewById(R.id.privacyPolicyTextView);
		privacyPolicyTextView.setPaintFlags(privacyPolicyTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = getString(R.string.privacyUrl);
				// An empty or null URL does nothing; an exception from startActivity, such as when
				// no app can open the link, is swallowed silently.
				if (url != null && url.length() > 0) {
					try {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(browserIntent);
					} catch (Exception e) {
					}
				}
			}
		});
	}
}
