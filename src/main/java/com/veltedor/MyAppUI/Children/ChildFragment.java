/*
 * Edits a child's first and last name and manages up to three face samples for that child. The
 * child is either a new blank Child when childId is 0 or is fetched from MembersManager, and
 * updateFields is where the loaded child is stored and shown. A text watcher enables the save item
 * when a name differs from the stored one. Saving sends the child through addOrUpdateChild,
 * informs the callback and leaves the screen only when an existing child was edited. Adding a
 * photo starts CaptureFaceActivity, reads and deletes the returned file, and uploads the bitmap.
 * Removing deletes the selected sample on the server before dropping it from the list.
 */
package com.veltedor.MyAppUI.Children;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.ThemeManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CaptureFaceActivity;
import com.veltedor.MyAppUI.R;

import java.io.IOException;
import java.util.Objects;

public class ChildFragment extends Fragment {
	public interface ChildFragmentCallback {
		void childAddedOrSaved(Child activatedChild);
	}

	/**
	 * Set by the caller before the view is created; 0 means a new child that is not yet on the
	 * server.
	 */
	public int childId;
	/**
	 * May be null; it is called only after a successful save, with the child the server returned.
	 */
	public ChildFragmentCallback callback;

	private GridView gridView;
	private ChildPhotosArrayAdapter childPhotosArrayAdapter;
	private EditText firstNameEditText, lastNameEditText;
	private Button addPhotoButton, removePhotoButton;

	/**
	 * Null until loadChild finishes; the text watcher checks for this, and the buttons and save
	 * item stay disabled until then.
	 */
	private Child child;
	private MenuItem saveMenuItem;
	/**
	 * Set by a grid click and cleared after a removal; the remove button is enabled only while
	 * this is non-null.
	 */
	private ImageAsset selectedPhoto;
	private ProgressDialog uploadProgressDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_child, container, false);

		// The list starts empty and the resource id goes unused, because getView inflates its own
		// cell layout.
		childPhotosArrayAdapter = new ChildPhotosArrayAdapter(getContext(), 0);

		firstNameEditText = view.findViewById(R.id.firstNameEditText);
		lastNameEditText = view.findViewById(R.id.lastNameEditText);
		gridView = view.findViewById(R.id.gridView);
		gridView.setAdapter(childPhotosArrayAdapter);
		gridView.setOnItemClickListener(photoClickedListener);
		addPhotoButton = (Button) view.findViewById(R.id.addPhotoButton);
		removePhotoButton = (Button) view.findViewById(R.id.removePhotoButton);

		TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The save item is enabled when either name differs from the loaded value; a
				// missing name counts as empty, and nothing is saved before the child has loaded.
				if ((saveMenuItem != null) && (child != null))
					saveMenuItem.setEnabled(!Objects.toString(child.firstName, "").equals(firstNameEditText.getText().toString())
							|| !Objects.toString(child.lastName, "").equals(lastNameEditText.getText().toString()));
			}
		};
		firstNameEditText.addTextChangedListener(textWatcher);
		lastNameEditText.addTextChangedListener(textWatcher);

		// take photo
		addPhotoButton.setOnClickListener(button -> {
			// Request code 1 is the code onActivityResult checks for.
			Intent intent = new Intent(getActivity(), CaptureFaceActivity.class);
			try {
				// If no activity can handle the intent, the click does nothing.
				startActivityForResult(intent, 1);
			}
			catch (ActivityNotFoundException ex) {}
		});

		// remove photo
		removePhotoButton.setOnClickListener(button -> MembersManager.deleteChildImage(child.id, selectedPhoto.id, new ApiServiceCallback<GenericJsonSerializableObject>() {
			@Override
			public void result(GenericJsonSerializableObject result, ApiServiceErrorInfo errorInfo) {
				if (errorInfo != null)
					displayUpdateError(errorInfo);
				else {
					// The sample is dropped locally by id match only after the server delete
					// succeeds; the grid is then rebound and, with the selection cleared, the
					// remove button is disabled again.
					CollectionUtilities.remove(child.faceDetectionSamples, imageAsset -> imageAsset.id == selectedPhoto.id);
					childPhotosArrayAdapter.updateData(child.faceDetectionSamples);
					selectedPhoto = null;
					updateButtons();
				}
			}
		}));

		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		actionBar.setTitle(R.string.camper);
		actionBar.show();
		// setHasOptionsMenu makes the host call onCreateOptionsMenu, which builds the save item
		// the text watcher needs.
		setHasOptionsMenu(true);
		applyTheme();
		// Runs last because updateFields writes into the views and the adapter set up above.
		loadChild();

		return view;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first leaves only the edit menu's items, with actionEdit relabelled as save.
		menu.clear();
		inflater.inflate(R.menu.edit, menu);
		saveMenuItem = menu.findItem(R.id.actionEdit);
		saveMenuItem.setTitle(getString(R.string.save));
		// Disabled until a name differs from the loaded child.
		saveMenuItem.setEnabled(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item triggers a save, and returning true marks the selection as handled.
		saveInfo();
		super.onOptionsItemSelected(item);
		return true;
	}

	private void applyTheme() {
		ApplicationTheme theme = ThemeManager.currentTheme;

		firstNameEditText.setTextColor(theme.darkTextColor);
		lastNameEditText.setTextColor(theme.darkTextColor);
	}

	private void loadChild() {
		// A new child is shown blank with no server call; its id stays 0 until the first save.
		if (childId == 0)
			updateFields(new Child());
		else
			MembersManager.getChild(childId, new ApiServiceCallback<Child>() {
				@Override
				public void result(Child result, ApiServiceErrorInfo errorInfo) {
					if ((errorInfo == null) && (result != null))
						updateFields(result);
					else {
						// Shows the server's message when there is one, and otherwise a generic
						// update error.
						new AlertDialog.Builder(getActivity())
								.setMessage((errorInfo != null) ? errorInfo.errorMessage : getString(R.string.update_error))
								.setPositiveButton(android.R.string.ok, null)
								.show();
					}
				}
			});
	}

	/**
	 * Replaces the fragment's child with the given one and reloads the fields, grid and buttons
	 * from it.
	 */
	private void updateFields(Child activatedChild) {
		child = activatedChild;
		firstNameEditText.setText(child.firstName);
		lastNameEditText.setText(child.lastName);
		childPhotosArrayAdapter.updateData(child.faceDetectionSamples);

		updateButtons();
	}

	private void updateButtons() {
		// Adding needs a child that exists on the server (a nonzero id), fewer than 3 samples and
		// some camera on the device. For example, with 2 samples the button is enabled, and after
		// a third upload it is disabled.
		boolean showAddButton = ((child.id != 0) && (child.faceDetectionSamples.size() < 3) && (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)));
		boolean showRemoveButton = (selectedPhoto != null);

		addPhotoButton.setEnabled(showAddButton);
		addPhotoButton.setAlpha((showAddButton ? 1.0f : 0.5f));
		removePhotoButton.setEnabled(showRemoveButton);
		removePhotoButton.setAlpha(showRemoveButton ? 1.0f : 0.5f);
	}

	private void saveInfo() {
		// Taken before the call because updateFields replaces child. A new child stays on screen
		// after its first save, and its nonzero id then enables the add button. An edited child
		// pops the back stack.
		final boolean adding = (child.id == 0);
		child.firstName = firstNameEditText.getText().toString();
		child.lastName = lastNameEditText.getText().toString();

		MembersManager.addOrUpdateChild(child, new ApiServiceCallback<Child>() {
			@Override
			public void result(Child result, ApiServiceErrorInfo errorInfo) {
				if ((errorInfo != null) || (result == null)) {
					new AlertDialog.Builder(getActivity())
							.setMessage((errorInfo != null) ? errorInfo.errorMessage : getString(R.string.update_error))
							.setPositiveButton(android.R.string.ok, null)
							.show();
				}
				else {
					if (callback!=null)
						callback.childAddedOrSaved(result);
					updateFields(result);
					if (!adding)
						getActivity().getSupportFragmentManager().popBackStack();
				}
			}
		});
	}

	private void displayUpdateError(ApiServiceErrorInfo errorInfo) {
		new AlertDialog.Builder(getActivity())
				.setMessage(errorInfo.errorMessage)
				.setPositiveButton(android.R.string.ok, (dialog, which) -> {
				})
				.show();
	}

	private AdapterView.OnItemClickListener photoClickedListener = (parent, view, position, id) -> {
		selectedPhoto = childPhotosArrayAdapter.getItem(position);
		updateButtons();
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super is called only for a successful capture result with data.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == 1) && (data != null)) {
			super.onActivityResult(requestCode, resultCode, data);

			Uri pickedImageFileUri = data.getData();

			Bitmap bitmap = null;
			try {
				// The Uri is the temporary capture file from CaptureFaceActivity, which is deleted
				// as soon as the bitmap has been read.
				bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), pickedImageFileUri);
				// the capture is a temporary file of this app's, deleted once read
				getActivity().getContentResolver().delete(pickedImageFileUri, null, null);

			}
			catch (IOException ioe) {
				// A read failure returns quietly, with no dialog and no upload.
				return;
			}
			if (bitmap == null)
				return;

			// Show a progress dialog
			uploadProgressDialog = new ProgressDialog(getActivity());
			uploadProgressDialog.setTitle(getString(R.string.please_wait));
			uploadProgressDialog.setMessage(getString(R.string.uploading));
			uploadProgressDialog.setIndeterminate(true);
			uploadProgressDialog.show();

			// upload photo to the server
			try {
				// child.id is nonzero here, because the add button is enabled only for a saved
				// child.
				MembersManager.addChildImage(child.id, bitmap, new ApiServiceCallback<ImageAsset>() {
					@Override
					public void result(ImageAsset result, ApiServiceErrorInfo errorInfo) {
						uploadProgressDialog.hide();
						if (errorInfo != null) {
							displayUpdateError(errorInfo);
						}
						else if (result == null) {
							new AlertDialog.Builder(getActivity())
									.setMessage("We could not detect a face in the uploaded image. Please try again.")
									.setPositiveButton(android.R.string.ok, null)
									.show();
						}
						else {
							// The sample is added to the child's list before the grid is rebound,
							// and updateButtons disables adding once there are 3 samples.
							child.faceDetectionSamples.add(result);
							childPhotosArrayAdapter.updateData(child.faceDetectionSamples);
							updateButtons();
						}
					}
				});
			}
			catch (Exception e) {
				// Covers exceptions thrown while starting the upload; the progress dialog is
				// hidden so it does not stay open.
				uploadProgressDialog.hide();
				new AlertDialog.Builder(getActivity())
						.setMessage("Error processing image. Please try again.")
						.setPositiveButton(android.R.string.ok, null)
						.show();
			}
		}
	}
}
