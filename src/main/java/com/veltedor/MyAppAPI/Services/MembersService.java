/*
 * Wraps the member endpoints. Each method either passes the caller's callback straight to
 * ApiService with the true flag, or first builds a JSON body with capitalized field names. Two
 * helpers are shared: imageData builds the Url, Width and Height body for profile and child
 * photos, and toJsonArray turns an id list into a JSON array. Answers without a model of their own
 * are kept as raw JSON in GenericJsonSerializableObject. Answers with one are parsed into Member,
 * Child or ImageAsset.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Child;
import com.veltedor.MyAppAPI.Models.ImageAsset;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.ProfessionalInfo;
import com.veltedor.MyAppAPI.Models.SocialMediaAccount;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * The current member's own data, favourites and children; every call is authorized.
 */
public class MembersService {
    /**
     * The answer is parsed as a Member.
     */
    public static void getMember(final ApiServiceCallback<Member> callback) {
        ApiService.apiRequest(ApiConstants.Services.memberUrl(), HttpRequestType.GET, true, callback);
    }

    public static void updateBasicMember(Member member, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject data = new JsonObject();
        // Gson writes a null string as JSON null, so an unset field is sent as null, not left out.
        data.addProperty("FirstName", member.firstName);
        data.addProperty("LastName", member.lastName);
        data.addProperty("Email", member.emailAddress);
        data.addProperty("PhoneNumber", member.phoneNumber);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberBasicUpdateUrl(), HttpRequestType.POST, data, true, callback);
    }

    public static void updateProfessionalInfo(ProfessionalInfo info, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("Title", info.title);
        data.addProperty("CompanyName", info.companyName);
        data.addProperty("CompanyPhone", info.companyPhone);
        data.addProperty("CompanyWebSiteUrl", info.companyWebSiteUrl);
        // A null industryIds list sends an empty array, and null entries are dropped.
        data.add("IndustryIds", toJsonArray(info.industryIds));
        JsonArray accounts = new JsonArray();
        // A null account list sends an empty SocialMediaAccounts array.
        if (info.socialMediaAccounts != null) {
            for (SocialMediaAccount account : info.socialMediaAccounts) {
                JsonObject accountData = new JsonObject();
                // Type carries the enum's getValue code, not its name.
                accountData.addProperty("Type", account.accountType.getValue());
                accountData.addProperty("AccountInfo", account.accountInfo);
                accounts.add(accountData);
            }
        }
        data.add("SocialMediaAccounts", accounts);
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUpdateProfessionalInfo(), HttpRequestType.POST, data, true, callback);
    }

    public static void updateProfilePhoto(String url, int width, int height, ApiServiceCallback<ImageAsset> callback) {
        // The answer is the ImageAsset the server records for the photo.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUpdatePhotoUrl(), HttpRequestType.POST, imageData(url, width, height), true, callback);
    }

    /**
     * Null ids (categories that are not the member's) are left out.
     */
    public static void updateSettings(boolean shouldDisplayOnDirectory, boolean shouldReceivePushNotifications, boolean shouldReceiveEmailNotifications,
                                      boolean shouldReceiveSmsNotifications, boolean shouldViewSocialMedia, List<Integer> categoryIds,
                                      ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("ShouldDisplayInDirectory", shouldDisplayOnDirectory);
        data.addProperty("ShouldReceivePushNotifications", shouldReceivePushNotifications);
        data.addProperty("ShouldReceiveEmailNotifications", shouldReceiveEmailNotifications);
        data.addProperty("ShouldReceiveSmsNotifications", shouldReceiveSmsNotifications);
        data.addProperty("ShouldViewSocialMedia", shouldViewSocialMedia);
        // A null category list sends an empty CategoryIds array.
        data.add("CategoryIds", toJsonArray(categoryIds));
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.memberUpdateSettingsUrl(), HttpRequestType.POST, data, true, callback);
    }

    public static void deleteCurrentMember(ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // A DELETE with no body; the server picks the member to delete.
        ApiService.apiRequest(ApiConstants.Services.deleteCurrentMemberUrl(), HttpRequestType.DELETE, true, callback);
    }

    public static void addFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Adding and removing use the same URL, and only the verb differs: POST here, DELETE in
        // deleteFavoriteImage.
        ApiService.apiRequest(ApiConstants.Services.membersAddOrDeleteFavoriteImageUrl(imageId), HttpRequestType.POST, true, callback);
    }

    public static void deleteFavoriteImage(int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        ApiService.apiRequest(ApiConstants.Services.membersAddOrDeleteFavoriteImageUrl(imageId), HttpRequestType.DELETE, true, callback);
    }

    public static void getChildren(ApiServiceCollectionCallback<Child> callback) {
        // The answer is parsed as a list of Child.
        ApiService.apiCollectionRequest(ApiConstants.Services.getChildrenUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getChild(int childId, ApiServiceCallback<Child> callback) {
        ApiService.apiRequest(ApiConstants.Services.getChildUrl(childId), HttpRequestType.GET, true, callback);
    }

    /**
     * Id 0 adds a new child; the answer carries its id.
     */
    public static void addOrUpdateChild(Child child, ApiServiceCallback<Child> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("Id", child.id);
        data.addProperty("FirstName", child.firstName);
        data.addProperty("LastName", child.lastName);
        if (child.birthDate != null) {
            // SimpleDateFormat formats in the device's default time zone using
            // ApiConstants.DATE_AND_TIME_STRING; a null birth date leaves BirthDate out.
            data.addProperty("BirthDate", new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING).format(child.birthDate));
        }
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.addOrUpdateChildUrl(), HttpRequestType.POST, data, true, callback);
    }

    public static void deleteChild(int childId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // The child's id goes in the URL, with no body.
        ApiService.apiRequest(ApiConstants.Services.deleteChildUrl(childId), HttpRequestType.DELETE, true, callback);
    }

    public static void addChildImage(int childId, String url, int width, int height, ApiServiceCallback<ImageAsset> callback) {
        // Attaches the image to child childId; the answer is the created ImageAsset.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.addChildImageUrl(childId), HttpRequestType.POST, imageData(url, width, height), true, callback);
    }

    public static void deleteChildImage(int childId, int imageId, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // Both the child's id and the image's id go in the URL.
        ApiService.apiRequest(ApiConstants.Services.deleteChildImageUrl(childId, imageId), HttpRequestType.DELETE, true, callback);
    }

    /**
     * For example, ("u", 640, 480) gives {"Url":"u","Width":640,"Height":480}.
     */
    private static JsonObject imageData(String url, int width, int height) {
        JsonObject data = new JsonObject();
        data.addProperty("Url", url);
        data.addProperty("Width", width);
        data.addProperty("Height", height);
        return data;
    }

    /**
     * For example, [3, null, 7] gives [3,7], and a null list gives [].
     */
    private static JsonArray toJsonArray(List<Integer> ids) {
        JsonArray array = new JsonArray();
        if (ids != null) {
            for (Integer id : ids) {
                if (id != null) array.add(id);
            }
        }
        return array;
    }
}
