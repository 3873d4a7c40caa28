package com.veltedor.MyAppUI.CameraAndImageSelection;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.veltedor.MyAppAPI.Utilities.AppContext;
import com.veltedor.MyAppAPI.Utilities.PermissionsHelper;
import com.veltedor.MyAppUI.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 Activity that lets the user pick an image from the photo library or take one with the camera.
 */
public class CameraOrImagePickerActivity extends AppCompatActivity {
	private final static int INTENT_REQUEST_GET_IMAGES_OR_CAMERA = 15;

	private boolean inChooser = false;
	private Uri outputFileUri;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Only a restore taken while the chooser was open skips relaunching; the chooser's result
		// then arrives here, and the saved output Uri is needed to report a camera capture.
		if ((savedInstanceState != null) && (savedInstanceState.getBoolean("InChooser")) && (savedInstanceState.getString("OutputFile") != null)) {
			// user got stopped when the chooser activity was shown. When the chooser activity returns, the result is for this activity, not the original caller
			String newUri = savedInstanceState.getString("OutputFile");
			outputFileUri = (newUri == null ? null : Uri.parse(newUri));
		}
		else {
			// no saved instance state; initiate the chooser
			startIntents();
		}
	}

	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("InChooser", inChooser);
		// A null Uri is saved as a null string, so the restore check above falls through to a new
		// chooser.
		outState.putString("OutputFile", (outputFileUri == null ? null : outputFileUri.toString()));
	}

	private void startIntents() {
		// Both storage permissions are checked together; if either is missing both are requested,
		// and the answer arrives in onRequestPermissionsResult.
		if ((checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) || (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED))
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE }, PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE);
		else
			startIntentsWithPermission();
	}

	/**
	 * The gallery pick is the chooser's main target; camera apps are added as extra initial
	 * entries only when a temporary output file could be made.
	 */
	private void startIntentsWithPermission() {
		// create a file where the camera image can be saved
		outputFileUri = createTemporaryFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

		List<Intent> cameraIntents = new ArrayList<Intent>();
		// Without an output file no camera entries are offered, so only the gallery remains.
		if (outputFileUri != null)  {
			// start with add image from camera intents. We will have to explicitly set the outputUri to a file to prevent
			// the camera from returning just a thumbnail
			Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, outputFileUri);
			List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(captureIntent, 0);
			for (ResolveInfo res : listCam) {
				String packageName = res.activityInfo.packageName;
				Intent intent = new Intent(captureIntent);
				// Each camera app gets its own copy of the capture intent pinned to that
				// component, so the chooser lists them as separate entries.
				intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
				intent.setPackage(packageName);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
				cameraIntents.add(intent);
			}
		}

		// add images from photo library
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		galleryIntent.setType("image/*");

		// combine image from library with image from camera
		Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.select_camera_or_image));

		// if we accept multiple selection in images.pick intent, we need to set it here or chooser will not handle it correctly
		Bundle extras = getIntent().getExtras();
		// Multiple selection is only enabled when the caller passes a true "multipleSelection"
		// extra.
		if ((extras != null) && (extras.getBoolean("multipleSelection", false) == true))
			galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));

		// Set just before launching so a state save during the chooser records that a result is
		// pending.
		inChooser = true;
		startActivityForResult(chooserIntent, INTENT_REQUEST_GET_IMAGES_OR_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result, including a user cancel or an unexpected request code, is returned as
		// cancelled with an empty intent.
		if ((resultCode != Activity.RESULT_OK) || (requestCode != INTENT_REQUEST_GET_IMAGES_OR_CAMERA)) {
			setResult(Activity.RESULT_CANCELED, new Intent()); // return empty intent
			finish();
			return;
		}

		// multi-image selection mode passes on clip data
		if ((data != null) && (data.getClipData() != null)) {
			setResult(resultCode, data);
		}
		else {
			// is this from the camera capture? A camera writes to our Uri and returns no picture Uri of its own
			if ((data == null) || (data.getData() == null) || android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction()) || "inline-data".equals(data.getAction())) {
				// this is from camera
				Intent returnIntent = new Intent(); // we return our own intent for Capture Image calls so that the pathname is consistent in the results
				returnIntent.setData(outputFileUri);
				setResult(Activity.RESULT_OK, returnIntent);
			}
			else {
				// a picture picked from the gallery
				setResult(Activity.RESULT_OK, new Intent().setData(data.getData()));
			}
		}
		finish();
	}

	/**
	 * Returns null when the directory can't be made, file creation fails, or mediaType is neither
	 * an image nor a video.
	 */
	private static Uri createTemporaryFile(int mediaType) {
		File file = null;
		File pictureDirectory = null;

		try {
			pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "myapp");
			if ((pictureDirectory.exists() == false) && (pictureDirectory.mkdirs() == false)) {
				return null;
			}

			if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE)
				file = File.createTempFile("myapp_"+System.currentTimeMillis(), ".jpg", pictureDirectory);
			if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)
				file = File.createTempFile("myapp_"+System.currentTimeMillis(), ".mp4", pictureDirectory);
		}
		catch (IOException ioe) {
			return null;
		}
		if (file == null)
			return null;
		// The authority must match a FileProvider declared in the manifest, or getUriForFile
		// throws.
		return FileProvider.getUriForFile(AppContext.context, AppContext.context.getPackageName() + ".com.veltedor.MyAppAPI.Managers.ShareManager", file);
	}

	@Override
	public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PermissionsHelper.REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE) {
			// Only the first grant result, reading, is checked, and no permission is asked again;
			// where writing is refused and no camera file can be made, the gallery alone is offered.
			if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
				startIntentsWithPermission();
			else {
				setResult(Activity.RESULT_CANCELED, new Intent());
				finish();
			}
		}
	}
}
