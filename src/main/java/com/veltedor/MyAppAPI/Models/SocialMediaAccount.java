/*
 * Holds one social media account: a network type and the account text. deserialize reads the Type
 * code and AccountInfo from JSON and maps the code through SocialMediaAccountType.fromInt.
 * deserializeCollection turns a JSON array into a list; ProfessionalInfo calls it on a throwaway
 * instance.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableCollection;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class SocialMediaAccount implements JsonSerializableObject<SocialMediaAccount>, JsonSerializableCollection<SocialMediaAccount> {
    public SocialMediaAccountType accountType;
    public String accountInfo;

    public SocialMediaAccount()
    {
    }

    public SocialMediaAccount(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    /**
     * The integer codes are the Type values read from JSON, and getValue returns them.
     */
    public enum  SocialMediaAccountType {

        Unknown(0),
        Facebook(1),
        Twitter(2),
        Google(3),
        LinkedIn(4),
        Instagram(5),
        Snapchat(6),
        Periscope(7);

        private int _value;

        SocialMediaAccountType(int value)
        {
            this._value = value;
        }

        public int getValue()
        {
            return _value;
        }

        /**
         * Scans the constants in order; any code without a match, such as 8 or -1, returns Unknown
         * rather than null. accountType is therefore set after deserializing any non-null object.
         */
        public static SocialMediaAccountType fromInt(int i) {
            for(SocialMediaAccountType s : SocialMediaAccountType.values()) {
                if(s.getValue() == i) {
                    return s;
                }
            }
            return Unknown;
        }
    };

    @Override
    public SocialMediaAccount deserialize(JsonObject json_object)
    {
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        accountType = SocialMediaAccountType.fromInt(parser.getAsInt("Type"));
        accountInfo = parser.getAsString("AccountInfo");

        return this;
    }

    @Override
    public List<SocialMediaAccount> deserializeCollection(JsonArray ja_collection) {
        return JsonParseHelper.deserializeArray(ja_collection, SocialMediaAccount.class);
    }


}
