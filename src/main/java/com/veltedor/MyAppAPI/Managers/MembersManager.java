/*
 * Holds the signed-in member in one static field and otherwise forwards requests to
 * MembersService. getMember answers from that cache first and then from the server.
 * updateProfilePhoto and addChildImage first upload a bitmap, then pass the resulting URL and
 * pixel size to a second service call. updateSettings sends the new settings, then rebuilds the
 * cached member's categories and flags from the organization's category list. LoginManager.logOut
 * clears the cache through clearCache. The upload methods read member.id, so a member must already
 * be cached before they are called.
 */
package com.veltedor.MyAppAPI.Managers;

import android.graphics.Bitmap;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.CategoryItem;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.ImageAssetService;
import com.veltedor.MyAppAPI.Services.MembersService;
import com.veltedor.MyAppAPI.Services.UploadResponse;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;

import java.util.ArrayList;
import java.util.List;

public class MembersManager {

	/**
	 * Null until a getMember fetch returns a non-null member, and set back to null by clearCache;
	 * updateProfilePhoto, updateMemberCategories and updateSettings change it in place.
	 */
	private static Member member;

	public static void clearCache() {
		member = null;
	}

	/**
	 * fromCache is answered once, either right away from the cache or later with the server
	 * result; fromWeb always gets the server result. For example, with fromCache set, fromWeb null
	 * and nothing cached, one fetch runs and its result goes to fromCache.
	 */
	public static void getMember(final ApiServiceCallback<Member> fromCache, final ApiServiceCallback<Member> fromWeb) {
		if (fromCache != null && member != null) {
			fromCache.result(member, null);
		}
		// The fetch is skipped only when no web callback is wanted and fromCache either is absent
		// or has just been answered from the cache.
		if (fromWeb == null && (fromCache == null || member != null)) {
			return;
		}

		MembersService.getMember(new ApiServiceCallback<Member>() {
			@Override
			public void result(Member value, ApiServiceErrorInfo error) {
				// Still no cached member, so fromCache was skipped above and gets the server
				// result instead, error included.
				if (fromCache != null && member == null) {
					fromCache.result(value, error);
				}
				if (fromWeb != null) {
					fromWeb.result(value, error);
				}
				// A failed fetch keeps the cached member.
				if (value != null)
					member = value;
			}
		});
	}

	public static Member getCurrentMember() {
		return member;
	}

	public static void updateBasicMember(Member member, ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.updateBasicMember(member, callback);
	}

	public static void updateMemberCategories(List<CategoryItem> updatedCategories) {
		// only updates the cached member; nothing is sent to the server here
		if (member != null && member.memberInfo != null) {
			member.memberInfo.categories = updatedCategories;
		}
	}

	public static void updateProfessionalInfo(ProfessionalInfo profInfo, ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.updateProfessionalInfo(profInfo, callback);
	}

	/**
	 * The upload result needs a URL and a bitmap whose width and height are sent with the photo.
	 * Any failure in either step reaches callback with the error. The cached photo changes only
	 * after both steps succeed.
	 */
	public static void updateProfilePhoto(Bitmap bmp, final ApiServiceCallback<ImageAsset> callback) {
		// upload the profile picture
		ImageAssetService.uploadImage(bmp, String.valueOf(member.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
			@Override
			public void progress(int percentComplete) {
			}

			@Override
			public void result(UploadResponse value, ApiServiceErrorInfo error) {
				if (value == null || error != null) {
					callback.result(null, error);
				} else {
					// update the new photo in member info
					MembersService.updateProfilePhoto(value.url, value.uploadBitmap.getWidth(), value.uploadBitmap.getHeight(), new ApiServiceCallback<ImageAsset>() {
						@Override
						public void result(ImageAsset value, ApiServiceErrorInfo error) {
							if (value == null || error != null) {
								callback.result(value, error);
								return;
							}
							// Keeps the cached member in step with the stored photo, so later
							// cache reads show the new image.
							member.photo = value;
							callback.result(value, null);
						}
					});
				}
			}
		});
	}

	/**
	 * The cache refresh below does not wait on the settings request or look at its result.
	 */
	public static void updateSettings(final boolean shouldDisplayOnDirectory, final boolean shouldReceivePushNotifications, final boolean shouldReceiveEmailNotifications,
									  final boolean shouldReceiveSmsNotifications, final boolean shouldViewSocialMedia, final List<CategoryItem> categories,
									  final ApiServiceCallback<GenericJsonSerializableObject> callback) {
		// A category maps to its id only when the member belongs to it, and to null otherwise, so
		// contains() below matches only selected ids.
		final List<Integer> categoryIds = CollectionUtilities.transform(categories, new CollectionUtilities.TransformPredicate<CategoryItem, Integer>() {
			@Override
			public Integer transform(CategoryItem inputValue) {
				return inputValue.isMemberCategory ? inputValue.id : null;
			}
		});

		MembersService.updateSettings(shouldDisplayOnDirectory, shouldReceivePushNotifications, shouldReceiveEmailNotifications, shouldReceiveSmsNotifications, shouldViewSocialMedia, categoryIds, callback);

		// Passed as the cache callback with no web callback, so it runs once, from the cached
		// organization or else from a single fetch that skips the product.
		OrganizationManager.getOrganization(false, new ApiServiceCallback<Organization>() {
			@Override
			public void result(Organization organization, ApiServiceErrorInfo error) {
				// without the organization or a cached member there is nothing to refresh
				if ((organization == null) || (member == null))
					return;
				// refresh our list of categories and re-apply the settings
				member.memberInfo.categories = new ArrayList<>();
				// Adds flagged copies of the organization's categories whose ids were selected,
				// leaving the organization's own items unchanged. For example, organization ids 1,
				// 2 and 3 with only 2 selected leave one copy, of 2.
				for (CategoryItem category : organization.categories) {
					if (categoryIds.contains(category.id)) {
						CategoryItem copy = new CategoryItem(category);
						copy.isMemberCategory = true;
						member.memberInfo.categories.add(copy);
					}
				}
				member.memberInfo.shouldDisplayInDirectory = shouldDisplayOnDirectory;
				member.memberInfo.shouldReceivePushNotifications = shouldReceivePushNotifications;
				member.memberInfo.shouldReceiveEmailNotifications = shouldReceiveEmailNotifications;
				member.memberInfo.shouldReceiveSmsNotifications = shouldReceiveSmsNotifications;
				member.memberInfo.shouldViewSocialMedia = shouldViewSocialMedia;
			}
		}, null);

	}

	public static void deleteCurrentMember(ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.deleteCurrentMember(callback);
	}

	public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.addFavoriteImage(imageId, callback);
	}

	public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.deleteFavoriteImage(imageId, callback);
	}

	public static void getChildren(ApiServiceCollectionCallback<Child> callback) {
		MembersService.getChildren(callback);
	}

	public static void getChild(int childId, ApiServiceCallback<Child> callback) {
		MembersService.getChild(childId, callback);
	}

	public static void addOrUpdateChild(Child child, ApiServiceCallback<Child> callback) {
		MembersService.addOrUpdateChild(child, callback);
	}

	public static void deleteChild(int childId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.deleteChild(childId, callback);
	}

	/**
	 * Same upload-then-register chain as updateProfilePhoto, but the cached member is not changed;
	 * the upload still uses the member's id.
	 */
	public static void addChildImage(final int childId, Bitmap bmp, final ApiServiceCallback<ImageAsset> callback) {
		// upload the child image
		ImageAssetService.uploadImage(bmp, String.valueOf(member.id), new ApiServiceCallbackWithProgress<UploadResponse>() {
			@Override
			public void progress(int percentComplete) {
			}

			@Override
			public void result(UploadResponse value, ApiServiceErrorInfo error) {
				// if there's any error here just return the result
				if (value == null || error != null) {
					callback.result(null, error);
				} else {
					MembersService.addChildImage(childId, value.url, value.uploadBitmap.getWidth(), value.uploadBitmap.getHeight(), new ApiServiceCallback<ImageAsset>() {
						@Override
						public void result(ImageAsset value, ApiServiceErrorInfo error) {
							callback.result(value, error);
						}
					});
				}
			}
		});
	}

	public static void deleteChildImage(int childId, int childImageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
		MembersService.deleteChildImage(childId, childImageId, callback);
	}
}
