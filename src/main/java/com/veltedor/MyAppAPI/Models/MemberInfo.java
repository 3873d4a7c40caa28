/*
 * Holds a member's membership record, notification and media preferences, categories and event
 * ids, filled from the API's member-info JSON. The static getMemberInfo factory is the way Member
 * builds it, and it returns null when no JSON object is given. deserialize marks every parsed
 * category as a member category. The memberEventIds list is the one Member adds to, removes from
 * and searches when tracking events.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.Date;
import java.util.List;

public class MemberInfo implements JsonSerializableObject<MemberInfo>, JsonSerializableCollection<MemberInfo> {
    public int id;
    public int membershipType;
    public String membershipNumber;

    /**
     * These preference flags default to false and canUploadMedia to true, but deserialize
     * overwrites all of them from the JSON.
     */
    public boolean shouldDisplayInDirectory = false;
    public boolean shouldReceivePushNotifications = false;
    public boolean shouldReceiveEmailNotifications = false;
    public boolean shouldReceiveSmsNotifications = false;
    public boolean shouldViewSocialMedia = false;
    public boolean canUploadMedia = true;
    public int organizationId;
    public String organizationName;
    public int languageId;
    public Date startDate;
    public Date renewalDate;
    public List<AssociatedMember> associatedMembers;
    public List<CategoryItem> categories;
    /**
     * Event ids from "MyEvents"; Member changes this list in place.
     */
    public List<Integer> memberEventIds;

    public MemberInfo() {
    }

    /**
     * Private so that outside the class instances from JSON come through getMemberInfo, which maps
     * a missing object to null instead of an empty record.
     */
    private MemberInfo(JsonObject objData) {
        deserialize(objData);
    }

    /**
     * Package-private factory used by Member; returns null for null input.
     */
    static MemberInfo getMemberInfo(JsonObject objData) {
        if (objData == null) {
            return null;
        }

        return new MemberInfo(objData);
    }


    @Override
    public MemberInfo deserialize(JsonObject objData) {
        if (objData == null) {
            return this;
        }

        JsonParseHelper jph = new JsonParseHelper(objData);

        this.id = jph.getAsInt("Id");
        this.membershipType = jph.getAsInt("MembershipType");
        this.membershipNumber = jph.getAsString("MembershipNumber");
        this.startDate = jph.getAsDate("StartDate");
        this.renewalDate = jph.getAsDate("RenewalDate");
        this.shouldDisplayInDirectory = jph.getAsBoolean("ShouldDisplayInDirectory");
        this.shouldReceivePushNotifications = jph.getAsBoolean("ShouldReceivePushNotifications");
        this.shouldReceiveEmailNotifications = jph.getAsBoolean("ShouldReceiveEmailNotifications");
        this.shouldReceiveSmsNotifications = jph.getAsBoolean("ShouldReceiveSmsNotifications");
        this.canUploadMedia = jph.getAsBoolean("CanUploadMedia");
        this.shouldViewSocialMedia = jph.getAsBoolean("ShouldViewSocialMedia");
        this.organizationId = jph.getAsInt("OrganizationId");
        this.organizationName = jph.getAsString("OrganizationName");
        this.languageId = jph.getAsInt("LanguageId");
        // Nested arrays become lists through throwaway instances of the element types.
        this.associatedMembers = new AssociatedMember().deserializeCollection(jph.getAsArray("AssociatedMembers"));
        this.categories = new CategoryItem().deserializeCollection(jph.getAsArray("CategoryItems"));
        // Every category in this list gets isMemberCategory set to true.
        for (CategoryItem item : this.categories) {
            item.isMemberCategory = true;
        }
        // The "MyEvents" array becomes memberEventIds.
        this.memberEventIds = jph.getAsArrayOfIntegers("MyEvents");

        return this;
    }

    @Override
    public List<MemberInfo> deserializeCollection(JsonArray arrData) {
        return JsonParseHelper.deserializeArray(arrData, MemberInfo.class);
    }
}
