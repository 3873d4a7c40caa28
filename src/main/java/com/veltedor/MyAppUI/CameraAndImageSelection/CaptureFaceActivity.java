/*
 * Requests camera and storage permissions, then builds a screen whose button takes one still
 * picture from the camera held by the preview view. The picture is decoded, turned 90 degrees when
 * the device is in portrait, and written as a JPEG into a subfolder of the app cache. A
 * FileProvider content Uri for that file is returned as the result data. A refused permission, a
 * null picture or any exception ends the activity with RESULT_CANCELED and an empty intent.
 */
package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.R;

import java.io.File;
import java.io.FileOutputStream;

/**
 Activity that captures a face picture from the camera preview held in the layout.
 */
public class CaptureFaceActivity extends AppCompatActivity {
	private static final int INTENT_REQUEST_GET_IMAGES_OR_CAMERA = 16;

	/**
	 * Its camera field takes the picture; this is set only in setupUI, so the click handler runs
	 * only after permission has been granted.
	 */
	private CaptureFaceOverlayView captureView;
	private Button buttonTakePicture;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both permissions must already be granted to build the screen at once; if either is
		// missing, both are requested and onRequestPermissionsResult decides whether setupUI runs.
		if ((checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
			requestPermissions(new String[] { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE }, PermissionsHelper.REQUEST_CAMERA_PERMISSION_CODE);
		else
			setupUI();
	}

	private void setupUI() {
		setContentView(R.layout.activity_capture_face);

		// The layout must supply the surface, buttonTakePicture, oval and textView ids, and the
		// surface view must be a CaptureFaceOverlayView.
		captureView = (CaptureFaceOverlayView) findViewById(R.id.surface);
		buttonTakePicture = (Button) findViewById(R.id.buttonTakePicture);
		final View oval = findViewById(R.id.oval);
		final TextView textView = (TextView) findViewById(R.id.textView);

		buttonTakePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The disabled, dimmed button, hidden oval and status text show that capture is in
				// progress; the camera takes one picture at a time.
				buttonTakePicture.setEnabled(false);
				buttonTakePicture.setAlpha(0.5f);
				oval.setVisibility(View.GONE);
				textView.setText(getString(R.string.capturing_picture));

				Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
					public void onPictureTaken(byte[] data, Camera camera) {

						// restart camera preview
						camera.startPreview();

						// check for picture
						if (data == null) {
							// No image data ends the activity as cancelled, so the caller receives
							// no Uri.
							setResult(Activity.RESULT_CANCELED, new Intent()); // return empty intent
							finish();
							return;
						}

						try {
							Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, (data != null) ? data.length : 0);

							// Rotate the image if necessary
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								// In portrait the captured frame is turned a quarter turn; for
								// example a 1920x1080 bitmap becomes 1080x1920. The filter flag
								// smooths the resampling.
								Matrix matrix = new Matrix();
								matrix.postRotate(90);
								bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							}

							// Save the image to a temporary file in this app's own cache, which the
							// caller deletes once it has read it
							File pictureDirectory=null;

							// The folder is reused if it exists and created otherwise; the file is
							// written only when one of these succeeds.
							pictureDirectory = new File(getCacheDir(), "myapp");
							if ((pictureDirectory.exists() == true) || (pictureDirectory.mkdirs() == true)) {
								// createTempFile puts random digits between the prefix and the
								// .jpg suffix, so two captures in the same millisecond still get
								// different names.
								File file = File.createTempFile("myapp_" + System.currentTimeMillis(), ".jpg", pictureDirectory);
								FileOutputStream fos = new FileOutputStream(file);
								// Quality 50 on the 0 to 100 JPEG scale keeps the file small
								// before it is read and uploaded.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
								fos.flush();
								fos.close();

								// getUriForFile throws IllegalArgumentException when no provider
								// with this authority covers the cache folder; the catch below
								// then cancels the result.
								Uri uri = FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", file);

								Intent returnIntent = new Intent();
								returnIntent.setData(uri);
								setResult(Activity.RESULT_OK, returnIntent);
								finish();
							}
						}
						catch (Exception ex) {
							// error returned
							new AlertDialog.Builder(CaptureFaceActivity.this)
									.setMessage("Error taking picture. Please try again.")
									.setPositiveButton(android.R.string.ok, null)
									.show();

							setResult(Activity.RESULT_CANCELED, new Intent()); // return empty intent
							finish();
						}
					}
				};

				// save the camera picture
				captureView.camera.takePicture(null, null, pictureCallback);
			}
		});
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only the first result, the camera grant, is checked here.
		if (requestCode == PermissionsHelper.REQUEST_CAMERA_PERMISSION_CODE) {
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				setupUI();
			else {
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		}
	}
}
