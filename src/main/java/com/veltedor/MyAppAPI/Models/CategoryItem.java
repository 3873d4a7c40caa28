/*
 * Models a category with an id, a name, flags and a CategoryItemType, built by its constructors or
 * filled from JSON through deserialize. The nested enum maps stored ints to types and gives each
 * type a label, an icon string, a color and an ordering. equals and hashCode both use id and name,
 * so name must be non-null on any instance that is compared or hashed. deserialize does not touch
 * isMemberCategory or isFilteredCategory, so these keep their prior values.
 */
package com.veltedor.MyAppAPI.Models;

import android.graphics.Color;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class CategoryItem implements JsonSerializableObject<CategoryItem>, JsonSerializableCollection<CategoryItem> {
    public int id;
    public String name;
    public String description;
    public boolean isMemberCategory;
    public boolean showInApp;
    public boolean isFilteredCategory;
    public CategoryItemType categoryItemType;

    public enum CategoryItemType {
        Other (0),
        Group (1),
        Session (2),
        Bus (3),
        Location (4);

        /**
         * The int stored in JSON for this type; fromInt matches against it.
         */
        private int _value;

        CategoryItemType(int value) {
            _value = value;
        }

        public int getValue() {
            return _value;
        }

        /**
         * A linear scan over values() means an unmatched int such as 7 or -1 yields Other rather
         * than null, so deserialize never stores a null type.
         */
        public static CategoryItemType fromInt(int value) {
            for (CategoryItemType type : CategoryItemType.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }
            return CategoryItemType.Other;
        }

        public String getDescription() {
            switch (this) {
                case Group: return "Group";
                case Session: return "Session";
                case Bus: return "Bus";
                case Location: return "Location";
                case Other:
                default:
                    return "Other";
            }
        }

        public String getIcon() {
            switch (this) {
                case Other: return "\uF02C";
                case Group: return "\uF500";
                case Session: return "\uF784";
                case Bus: return "\uF55E";
                case Location: return "\uF5A0";
                default:
                    return "Other";
            }
        }

        /**
         * Color.parseColor turns a #RRGGBB string into a packed ARGB int with full alpha.
         */
        public int getColor() {
            switch (this) {
                case Other: return Color.parseColor("#AEE5CF"); //Green
                case Group: return Color.parseColor("#AEC4E5"); //Blue
                case Session: return Color.parseColor("#E5AEC4"); //Pink
                case Bus: return Color.parseColor("#DFE5AE"); //Yellow
                case Location: return Color.parseColor("#AEDFE5"); //Cyan
                default:
                    return Color.parseColor("#AEE5CF"); //Green
            }
        }

        /**
         * Returns -1 when this sorts before t, 1 when after and 0 when equal, which gives the
         * order Session, Group, Bus, Location, Other. For example, Bus against Location takes the
         * Bus branch, where t is neither Group nor Session, so it returns -1. Location against Bus
         * returns 1, so the two answers agree.
         */
        public int isSortedBefore(CategoryItemType t) {
            if (this == t) {
                return 0;
            }

            switch (this) {
                case Other:
                    return 1; //Never sorted before anything else
                case Group:
                    if (t == Session) {
                        //Never sorted before a session
                        return 1;
                    }
                    return -1;
                case Session:
                    return -1; //Always sorted first
                case Bus:
                    if (t == Group || t == Session) {
                        //Sorted after group and session
                        return 1;
                    }
                    return -1;
                case Location:
                    if (t == Group || t == Session || t == Bus) {
                        //Sorted after group, session and bus
                        return 1;
                    }
                    return -1;

                default:
                    return 0; //Any other type is left unsorted
            }
        }
    }

    /**
     * categoryItemType stays null and both booleans stay false until deserialize or assignment.
     */
    public CategoryItem() { }

    /**
     * This constructor defaults the type to Other and showInApp to true, and leaves
     * isFilteredCategory false.
     */
    public CategoryItem(int id, String name, String description, boolean isMemberCategory) {
        this.id = id;
        this.name = name;
        this.description = description;
        this.isMemberCategory = isMemberCategory;
        this.categoryItemType = CategoryItemType.Other;
        this.showInApp = true;
    }

    /**
     * Copies every field; all are primitives, Strings or the enum, so the copy shares no mutable
     * state.
     */
    public CategoryItem(CategoryItem category){
        id = category.id;
        name = category.name;
        description = category.description;
        isMemberCategory = category.isMemberCategory;
        isFilteredCategory = category.isFilteredCategory;
        categoryItemType = category.categoryItemType;
        showInApp = category.showInApp;
    }

    public CategoryItem(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public CategoryItem deserialize(JsonObject json) {
        // A null json leaves every field as it was.
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        id = jsonParseHelper.getAsInt("Id");
        name = jsonParseHelper.getAsString("Name");
        description = jsonParseHelper.getAsString("Description");
        // The int read here is mapped by fromInt, so a value with no matching type becomes Other.
        categoryItemType = CategoryItemType.fromInt(jsonParseHelper.getAsInt("CategoryItemType"));
        showInApp = jsonParseHelper.getAsBoolean("ShowInApp");

        return this;
    }

    /**
     * Parses the provided json array and returns a new list of object.
     *
     * @param json The json data to parse
     * @return A list of deserialized objects.
     */
    @Override
    public List<CategoryItem> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, CategoryItem.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object givenObject) {
        if (!(givenObject instanceof CategoryItem)){
            return false;
        }

        CategoryItem that = (CategoryItem)givenObject;

        // Both id and name must match, so two items with id 3 but different names are unequal. A
        // null this.name throws NullPointerException.
        return this.id == that.id && this.name.equals(that.name);
    }

    /**
     * {@inheritDoc}
     * <p>
     * Using the Id and Name of the CategoryItem to create a simple, consistent hashcode.
     */
    @Override
    public int hashCode() {
        int prime = 37;
        int result = prime + id;
        // With id 5, result is 37 + 5 = 42, then 37 * 42 + name.hashCode() = 1554 +
        // name.hashCode(). This uses the same fields as equals, so equal items hash alike.
        result = prime * result + name.hashCode();
        return result;
    }
}
