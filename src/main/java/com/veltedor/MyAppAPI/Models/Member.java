/*
 * Models the signed-in member and fills it from one of two JSON shapes: identity-token claims
 * keyed "sid", or the API member object. Only the three-argument constructor sets the access and
 * refresh tokens. Event membership is kept as a list of event ids inside memberInfo, which the
 * add, remove and lookup methods change or read. shouldViewAlbum fetches the album through
 * AlbumManager and compares the album's category ids with the member's categories, answering
 * through a callback. getSettingsInfoAsPseudoEventCategories turns the member's preference flags
 * into CategoryItem rows, consulting OrganizationManager's product flags.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Managers.AlbumManager;
import com.veltedor.MyAppAPI.Managers.OrganizationManager;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.ArrayList;
import java.util.List;

public class Member implements JsonSerializableObject<Member>, JsonSerializableCollection<Member> {
    public int id;
    public ImageAsset photo;
    public String userId;
    public String emailAddress;
    public String firstName;
    public String lastName;
    public String registerStatus;
    public String phoneNumber;
    public ProfessionalInfo professionalInfo;
    public MemberInfo memberInfo;

    /**
     * Neither token is touched by deserialize, so calling deserialize again on an existing member
     * keeps its tokens.
     */
    public String accessToken;
    public String refreshToken;

    /**
     * Joins the names with one space, e.g. "Ana" and "Ruiz" give "Ana Ruiz".
     */
    public String fullName() { return this.firstName + " " + this.lastName; }

    public Member() {

    }

    public Member(JsonObject objData, String accessToken, String refreshToken) {
        // Parsing runs before the tokens are assigned.
        deserialize(objData);
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    /**
     * Builds one CategoryItem per preference toggle, each with id 0 and the current flag value, in
     * a fixed order. The directory toggle comes first and is added only when a product is loaded
     * and its DisplayMemberList bit is set, so the list has four items without that bit and five
     * with it.
     */
    public List<CategoryItem> getSettingsInfoAsPseudoEventCategories() {
        List<CategoryItem> eventCategories = new ArrayList<>();

        // Bit test: the row is shown only if the DisplayMemberList bit is set in featureFlags.
        if (OrganizationManager.product != null && (OrganizationManager.product.featureFlags & Product.DisplayMemberList) != 0) {
            eventCategories.add(new CategoryItem(0, "Display in Directory", "", memberInfo.shouldDisplayInDirectory));
        }
        eventCategories.add(new CategoryItem(0, "Receive Push Notifications", "", memberInfo.shouldReceivePushNotifications));
        eventCategories.add(new CategoryItem(0, "Receive Email Notifications", "", memberInfo.shouldReceiveEmailNotifications));
        eventCategories.add(new CategoryItem(0, "Receive Text Messages", "", memberInfo.shouldReceiveSmsNotifications));

        eventCategories.add(new CategoryItem(0, "View Social Media in Newsfeed", "", memberInfo.shouldViewSocialMedia));

        return eventCategories;
    }

    @Override
    public Member deserialize(JsonObject objData) {
        // A null object leaves every field as it was.
        if (objData == null) {
            return this;
        }

        JsonParseHelper jph = new JsonParseHelper(objData);

        // Token claims use "sid"; the API member object uses "UserId"
        if (!jph.getAsString("sid").isEmpty()) {
            // The claims branch sets only these four fields; id, photo, phone, status, memberInfo
            // and professionalInfo keep their previous values.
            this.userId = jph.getAsString("sid");
            this.emailAddress = jph.getAsString("email");
            this.firstName = jph.getAsString("given_name");
            this.lastName = jph.getAsString("family_name");
        } else {

            // Nested objects go through factory methods, which return null when the object is
            // absent, so memberInfo can be null after this.
            this.id = jph.getAsInt("Id");
            this.userId = jph.getAsString("UserId");
            this.firstName = jph.getAsString("FirstName");
            this.lastName = jph.getAsString("LastName");
            this.emailAddress = jph.getAsString("Email");
            this.phoneNumber = jph.getAsString("PhoneNumber");
            this.registerStatus = jph.getAsString("RegisterStatus");
            this.photo = ImageAsset.getImageAsset(jph.getAsJsonObject("Photo"));
            this.memberInfo = MemberInfo.getMemberInfo(jph.getAsJsonObject("MemberInfo"));
            this.professionalInfo = ProfessionalInfo.getProfessionalInfo(jph.getAsJsonObject("ProfessionalInfo"));
        }

        return this;
    }

    /**
     * Does nothing without memberInfo; the contains check keeps each event id in the list at most
     * once.
     */
    public void addUserEvent(Event event) {
        if (this.memberInfo != null) {
            if (!this.memberInfo.memberEventIds.contains(event.id))
                this.memberInfo.memberEventIds.add(event.id);
        }
    }

    public void removeUserEvent(Event event){
        if (this.memberInfo != null) {
            if (this.memberInfo.memberEventIds.contains(event.id)) {
                // Removal goes through indexOf because memberEventIds holds Integer objects and
                // event.id is an int, so remove(event.id) would select remove(int index) and treat
                // the id as a position.
                this.memberInfo.memberEventIds.remove(this.memberInfo.memberEventIds.indexOf(event.id));
            }
        }
    }

    @Override
    public List<Member> deserializeCollection(JsonArray arrData) {
        return JsonParseHelper.deserializeArray(arrData, Member.class);
    }

    /**
     * Without memberInfo the member is treated as attending no events.
     */
    public boolean isUserEvent(Event event) {
        if (this.memberInfo == null) {
            return false;
        }
        return this.memberInfo.memberEventIds.contains(event.id);
    }

    /**
     * Answers asynchronously with an error argument of null in every branch. No album gives false,
     * and an album with no categories gives true. Otherwise the answer is true if any album
     * category id equals the id of any of the member's categories; e.g. album categories [3, 7]
     * and member categories with ids [7] give true.
     */
    public void shouldViewAlbum(int albumId, final ApiServiceCallback<Boolean> callback) {
        AlbumManager.getAlbumDetails(albumId, new ApiServiceCallback<Album>() {
            @Override
            public void result(Album data, ApiServiceErrorInfo error) {
                if (data == null) {
                    callback.result(false, null);
                }
                else if (data.categoryIds.size() == 0) {
                    callback.result(true, null);
                }
                else {
                    callback.result(CollectionUtilities.any(data.categoryIds, new CollectionUtilities.Predicate<Integer>() {
                        @Override
                        public boolean evaluate(final Integer categoryId) {
                            // a member without memberInfo is in no category
                            return (memberInfo != null) && CollectionUtilities.any(memberInfo.categories, new CollectionUtilities.Predicate<CategoryItem>() {
                                @Override
                                public boolean evaluate(CategoryItem item) {
                                    return item.id == categoryId;
                                }
                            });
                        }
                    }), null);
                }
            }
        });
    }
}
