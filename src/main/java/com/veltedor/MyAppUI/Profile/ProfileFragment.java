/*
 * Loads the current member into locked fields and switches between viewing and editing through a
 * single options menu item. The member, the working industryIds list and the editing flag are
 * shared by the load callback, the menu handlers, the industry picker callbacks and save. Save is
 * a chain: basic fields go first, and only when that succeeds are the professional fields and
 * industries copied into the member and sent. A photo picked through CameraOrImagePickerActivity
 * is rotated and uploaded at once, apart from Save.
 */
package com.veltedor.MyAppUI.Profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Managers.IndustriesManager;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.MembersManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Industry;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.UrlUtilities;
import com.veltedor.MyAppUI.CameraAndImageSelection.CameraOrImagePickerActivity;
import com.veltedor.MyAppUI.Extensions.ImageAssetImageView;
import com.veltedor.MyAppUI.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The member's own profile: photo, contact details and, where the product has them, professional
 * details with industries. Edit unlocks the fields, Save sends them to the server.
 */
public class ProfileFragment extends Fragment implements EditIndustryItemView.IndustryChangedCallback {
    /**
     * Request code for the photo picker; onActivityResult ignores results with any other code.
     */
    private static final int PICK_PHOTO = 1;

    private Member member;
    /**
     * Working copy of the member's industries, edited by the picker and written back into
     * professionalInfo only in save.
     */
    private List<Integer> industryIds = new ArrayList<>();
    private ImageAssetImageView photoImageView;
    private EditText firstNameEditText, lastNameEditText, emailEditText, phoneEditText,
            titleEditText, companyEditText, companyPhoneEditText, websiteEditText;
    private Button industriesButton, changePhotoButton;
    /**
     * True while the fields are unlocked; the options item then reads Save.
     */
    private boolean editing;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        photoImageView = view.findViewById(R.id.photoImageView);
        changePhotoButton = view.findViewById(R.id.changePhotoButton);
        firstNameEditText = view.findViewById(R.id.firstNameEditText);
        lastNameEditText = view.findViewById(R.id.lastNameEditText);
        emailEditText = view.findViewById(R.id.emailEditText);
        phoneEditText = view.findViewById(R.id.phoneEditText);
        titleEditText = view.findViewById(R.id.titleEditText);
        companyEditText = view.findViewById(R.id.companyEditText);
        companyPhoneEditText = view.findViewById(R.id.companyPhoneEditText);
        websiteEditText = view.findViewById(R.id.websiteEditText);
        industriesButton = view.findViewById(R.id.industriesButton);

        Product product = OrganizationManager.product;
        // The professional block shows only when a product is set and its feature flags have the
        // ProfessionalInfo bit.
        view.findViewById(R.id.professionalLayout).setVisibility(product != null && (product.featureFlags & Product.ProfessionalInfo) != 0 ? View.VISIBLE : View.GONE);
        changePhotoButton.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), CameraOrImagePickerActivity.class), PICK_PHOTO));
        industriesButton.setOnClickListener(v -> showIndustries());
        // Fields start locked until the Edit item is chosen.
        setEditing(false);

        MembersManager.getMember(new ApiServiceCallback<Member>() {
            @Override
            public void result(Member value, ApiServiceErrorInfo error) {
                // A null member is treated as a failure; the generic update error text covers a
                // null result that came without error info.
                if (value == null) {
                    showMessage(error == null ? getString(R.string.update_error) : error.errorMessage);
                    return;
                }
                member = value;
                // member stays null until here, which is why the Save branch checks it.
                showMember();
            }
        }, null);

        showActionBar();
        return view;
    }

    private void showMember() {
        photoImageView.setAsset(member.photo, View.VISIBLE);
        firstNameEditText.setText(member.firstName);
        lastNameEditText.setText(member.lastName);
        emailEditText.setText(member.emailAddress);
        phoneEditText.setText(member.phoneNumber);
        ProfessionalInfo info = member.professionalInfo;
        titleEditText.setText(info.title);
        companyEditText.setText(info.companyName);
        companyPhoneEditText.setText(info.companyPhone);
        websiteEditText.setText(info.companyWebSiteUrl);
        // Copied, so picker changes stay out of the member until save; a null list becomes an
        // empty one.
        industryIds = info.industryIds == null ? new ArrayList<Integer>() : new ArrayList<>(info.industryIds);
        // The label waits for the industry list request and is shown whatever that request
        // returns, an error included.
        IndustriesManager.getIndustries(new ApiServiceCollectionCallback<Industry>() {
            @Override
            public void result(List<Industry> industries, ApiServiceErrorInfo error) {
                showIndustryNames();
            }
        });
    }

    private void showIndustryNames() {
        String names = Industry.getStringFromList(industryIds);
        industriesButton.setText(getString(R.string.industries) + ": " + (names.isEmpty() ? "-" : names));
    }

    private void showActionBar() {
        // The cast requires the host to be an AppCompatActivity with a support action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.my_profile);
        actionBar.show();
        // Guests get no options menu, so they never reach Edit or Save.
        setHasOptionsMenu(!LocalCacheManager.isGuest);
    }

    /**
     * Back was pressed over the More tab: when it closes the industry list, this screen takes the
     * action bar back.
     */
    public void onBackPressed() {
        // The label is redrawn from industryIds, which the picker changed through onChange while
        // it was shown.
        showActionBar();
        showIndustryNames();
    }

    private void showIndustries() {
        EditIndustriesFragment fragment = new EditIndustriesFragment();
        fragment.callback = this;
        // The picker goes into the container that holds this fragment's view, on the activity's
        // fragment manager, with a back stack entry so Back removes it.
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_left)
                .add(((ViewGroup) getView().getParent()).getId(), fragment, fragment.toString())
                .addToBackStack(fragment.toString())
                .commit();
    }

    @Override
    public boolean isMemberIndustry(int industryId) {
        // Lets the picker mark selected rows from the working list, not from the saved member.
        return industryIds.contains(industryId);
    }

    @Override
    public void onChange(Industry industry, boolean isSelected) {
        // The cast makes this remove by value, not by index: with ids [7, 3], deselecting 3
        // removes the 3, where remove(3) would take position 3 and throw. Removing first also
        // keeps a reselected id from being listed twice.
        industryIds.remove((Integer) industry.id);
        if (isSelected) industryIds.add(industry.id);
        showIndustryNames();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items from the host activity or an earlier inflation do not pile up.
        menu.clear();
        inflater.inflate(R.menu.edit, menu);
        menu.findItem(R.id.actionEdit).setTitle(editing ? R.string.save : R.string.edit);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The first tap unlocks the fields; a later tap saves, but only once the member has
        // loaded, otherwise the fields stay unlocked.
        if (!editing) {
            setEditing(true);
        } else if (member != null) {
            save();
        }
        // The title is set on the item directly, since the menu is not rebuilt here.
        item.setTitle(editing ? R.string.save : R.string.edit);
        return true;
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
        // The industries and photo buttons lock with the text fields, so the pickers open only
        // while editing.
        for (View field : new View[]{firstNameEditText, lastNameEditText, emailEditText, phoneEditText, titleEditText,
                companyEditText, companyPhoneEditText, websiteEditText, industriesButton, changePhotoButton}) {
            field.setEnabled(editing);
        }
    }

    private void save() {
        // Locking comes first; the text is still read from the fields afterward, and nothing can
        // be typed while the requests run.
        setEditing(false);
        member.firstName = firstNameEditText.getText().toString();
        member.lastName = lastNameEditText.getText().toString();
        member.emailAddress = emailEditText.getText().toString();
        member.phoneNumber = phoneEditText.getText().toString();
        MembersManager.updateBasicMember(member, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                // On failure the professional fields are neither copied into the member nor sent,
                // though the basic fields already were copied.
                if (error != null) {
                    showMessage(error.errorMessage);
                    return;
                }
                // Professional fields are read from the screen only now, after the basic update
                // succeeded.
                ProfessionalInfo info = member.professionalInfo;
                info.title = titleEditText.getText().toString();
                info.companyName = companyEditText.getText().toString();
                info.companyPhone = companyPhoneEditText.getText().toString();
                info.companyWebSiteUrl = websiteEditText.getText().toString();
                // A copy again, so later picker edits do not reach the member until the next save.
                info.industryIds = new ArrayList<>(industryIds);
                MembersManager.updateProfessionalInfo(info, new ApiServiceCallback<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                        if (error != null) {
                            showMessage(error.errorMessage);
                            return;
                        }
                        showMessage(getString(R.string.profile_saved));
                    }
                });
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores other request codes, cancelled picks and results without a content URI.
        if (requestCode != PICK_PHOTO || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        try {
            // getBitmap can throw IOException, which ends in the generic error dialog and no
            // upload.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), data.getData());
            // The bitmap goes through getRotatedBitmap with its URI before upload, and the view
            // then shows the asset the server returns, not the local bitmap.
            MembersManager.updateProfilePhoto(UrlUtilities.getRotatedBitmap(getActivity(), data.getData(), bitmap), new ApiServiceCallback<ImageAsset>() {
                @Override
                public void result(ImageAsset photo, ApiServiceErrorInfo error) {
                    if (error != null) {
                        showMessage(error.errorMessage);
                        return;
                    }
                    photoImageView.setAsset(photo, View.VISIBLE);
                }
            });
        } catch (IOException e) {
            showMessage(getString(R.string.update_error));
        }
    }

    private void showMessage(String message) {
        // Server callbacks can arrive after the fragment left its activity; the message is then
        // dropped instead of building a dialog without a context.
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity()).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
        }
    }
}
