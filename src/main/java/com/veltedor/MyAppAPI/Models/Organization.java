/*
 * Models an organization's profile, filled from API JSON with nested images, locations,
 * departments, categories, sponsor categories, social accounts and theme. Only categories flagged
 * showInApp are kept. Feature settings arrive as a JSON string embedded in the object; they are
 * decoded into a string map that getFeatureValue reads. getCategoriesByType groups the kept
 * categories by their type, and getMainLocation picks the location flagged as the main one.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.CollectionUtilities;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Organization implements JsonSerializableObject<Organization>, JsonSerializableCollection<Organization> {
    public int id;
    public String name;
    public ImageAsset logo;
    public ImageAsset photo;
    public String tagLine;
    public ImageAsset welcomeImage;
    public String shortDescription;
    public String longDescription;
    public String webSiteUrl;
    public List<Department> departments;
    public List<OrganizationLocation> locations;
    public List<SponsorCategory> sponsorCategories;
    public List<CategoryItem> categories;
    public List<SocialMediaAccount> socialMediaAccounts;
    public OrganizationTheme theme;
    public List<String> outOfAppDomains;
    /**
     * Boxed Boolean that starts as false; deserialize replaces it with the parsed value.
     */
    public Boolean isFaceRecognitionEnabled = false;

    /**
     * Created only inside deserialize, so getFeatureValue needs deserialize to have run on a
     * non-null object; unknown names return null.
     */
    private Map<String, String> featureStrings;

    public Organization() {}

    public Organization(JsonObject objData) {
        deserialize(objData);
    }

    /**
     * Takes the first location whose isMainLocation flag is set, in list order.
     */
    public OrganizationLocation getMainLocation() {
        return CollectionUtilities.first(locations, new CollectionUtilities.Predicate<OrganizationLocation>() {
            @Override
            public boolean evaluate(OrganizationLocation item) {
                return item.isMainLocation;
            }
        });
    }

    public String getFeatureValue(String featureName) {
        return featureStrings.get(featureName);
    }

    /**
     * Null or empty categories give an empty map; otherwise each category type present maps to the
     * categories of that type.
     */
    public Map<CategoryItem.CategoryItemType, List<CategoryItem>> getCategoriesByType() {
        Map<CategoryItem.CategoryItemType, List<CategoryItem>> categoriesByType = null;
        if (this.categories == null || this.categories.size() == 0) {
            categoriesByType = new HashMap<>();
        } else {
            categoriesByType = CollectionUtilities.groupBy(this.categories, new CollectionUtilities.GroupByKeyPredicate<CategoryItem.CategoryItemType, CategoryItem>() {
                @Override
                public CategoryItem.CategoryItemType getKey(CategoryItem item) {
                    return item.categoryItemType;
                }
            });
        }

        return categoriesByType;
    }

    @Override
    public Organization deserialize(JsonObject objData) {
        if (objData == null) {
            return this;
        }

        JsonParseHelper jph = new JsonParseHelper(objData);
        this.id = jph.getAsInt("Id");
        this.name = jph.getAsString("Name");
        this.webSiteUrl = jph.getAsString("WebSiteUrl");
        this.shortDescription = jph.getAsString("ShortDescription");
        this.longDescription = jph.getAsString("LongDescription");
        this.tagLine = jph.getAsString("TagLine");

        this.logo = ImageAsset.getImageAsset(jph.getAsJsonObject("Logo"));
        this.photo = ImageAsset.getImageAsset(jph.getAsJsonObject("Photo"));
        this.welcomeImage = ImageAsset.getImageAsset(jph.getAsJsonObject("WelcomeImage"));

        this.locations = new OrganizationLocation().deserializeCollection(jph.getAsArray("Locations"));
        this.departments = new Department().deserializeCollection(jph.getAsArray("Departments"));
        this.categories = new CategoryItem().deserializeCollection(jph.getAsArray("CategoryItems"));
        // Replaces the parsed list with only the categories whose showInApp is true.
        this.categories = CollectionUtilities.where(this.categories, new CollectionUtilities.Predicate<CategoryItem>() {
            @Override
            public boolean evaluate(CategoryItem item) {
                return item.showInApp;
            }
        });

        this.sponsorCategories = new SponsorCategory().deserializeCollection(jph.getAsArray("SponsorCategories"));
        this.socialMediaAccounts = new SocialMediaAccount().deserializeCollection(jph.getAsArray("SocialMediaAccounts"));
        // The theme is built with new, so it is an object even when "Theme" is missing, unlike the
        // images, which come from factory methods.
        this.theme = new OrganizationTheme(jph.getAsJsonObject("Theme"));
        this.outOfAppDomains = jph.getAsArrayOfStrings("OutOfAppDomains");

        // A fresh map on each call, so entries from an earlier deserialize do not carry over.
        this.featureStrings = new HashMap<>();
        this.isFaceRecognitionEnabled = jph.getAsBoolean("IsFaceRecognitionEnabled");
        // Feature values come as an embedded JSON string; unparsable input leaves the map empty
        try {
            String featureJson = jph.getAsString("FeatureJson");
            for (Map.Entry<String, JsonElement> entry : new JsonParser().parse(featureJson).getAsJsonObject().entrySet()) {
                // Each value is stored in its string form, e.g. {"A":"x","B":2} stores "x" and
                // "2". A value Gson cannot turn into a string throws, and the catch keeps the
                // entries already stored.
                this.featureStrings.put(entry.getKey(), entry.getValue().getAsString());
            }
        } catch (Exception ex) {

        }

        return this;
    }

    @Override
    public List<Organization> deserializeCollection(JsonArray arrData) {
        return JsonParseHelper.deserializeArray(arrData, Organization.class);
    }
}
