package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

/**
 * Department model holding its own list of contacts parsed from the nested array.
 */
public class Department implements JsonSerializableObject<Department>, JsonSerializableCollection<Department> {
    public int id;
    public String name;
    public String description;
    public List<Contact> contacts;

    public Department() { }

    public Department(JsonObject jsonObject){
        deserialize(jsonObject);
    }

    /**
     * Populates this object with data from the provided json.
     *
     * @param json The json data to parse
     * @return this
     */
    @Override
    public Department deserialize(JsonObject json) {
        if (json == null) return this;
        JsonParseHelper jsonParseHelper = new JsonParseHelper(json);

        this.id = jsonParseHelper.getAsInt("Id");
        this.name  = jsonParseHelper.getAsString("Name");
        this.description = jsonParseHelper.getAsString("Description");
        // A throwaway Contact instance is only used to reach the collection parser. Its fields are
        // not read.
        this.contacts  = (new Contact()).deserializeCollection(jsonParseHelper.getAsArray("Contacts"));

        return this;
    }

    /**
     * Parses the provided json array and returns a new list of object.
     *
     * @param json The json data to parse
     * @return A list of deserialized objects.
     */
    @Override
    public List<Department> deserializeCollection(JsonArray json) {
        return JsonParseHelper.deserializeArray(json, Department.class);
    }
}
