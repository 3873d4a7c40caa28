/*
 * Reads a person's professional details from JSON: title, company name, phone and web address, a
 * list of industry ids, and a list of social media accounts built by SocialMediaAccount's
 * collection parser. The package-level factory returns an instance for every input, never null.
 */
package com.veltedor.MyAppAPI.Models;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

import java.util.List;

public class ProfessionalInfo implements  JsonSerializableObject<ProfessionalInfo> {
    public String title;
    public String companyName;
    public String companyPhone;
    public String companyWebSiteUrl;

    public List<Integer> industryIds;
    public List<SocialMediaAccount> socialMediaAccounts;

    public ProfessionalInfo()
    {
    }

    static ProfessionalInfo getProfessionalInfo(JsonObject json_obj) {
        // Unlike the factories in PdfAsset and RecurrenceInfo, a null object here yields an empty
        // instance with every field null. Callers can therefore read fields without checking the
        // result for null.
        if (json_obj == null) {
            // should we write profile with initialized info?
            return new ProfessionalInfo();
        }
        return new ProfessionalInfo(json_obj);
    }

    private ProfessionalInfo(JsonObject json_obj)
    {
        deserialize(json_obj);
    }

    @Override
    public ProfessionalInfo deserialize(JsonObject json_object)
    {
        if (json_object == null)
            return this;

        JsonParseHelper parser = new JsonParseHelper(json_object);

        title = parser.getAsString("Title");
        companyName = parser.getAsString("CompanyName");
        companyPhone = parser.getAsString("CompanyPhone");
        companyWebSiteUrl = parser.getAsString("CompanyWebSiteUrl");

        industryIds = parser.getAsArrayOfIntegers("IndustryIds");

        // A throwaway SocialMediaAccount is created only to reach deserializeCollection, which
        // turns the SocialMediaAccounts array into a list.
        socialMediaAccounts = new SocialMediaAccount().deserializeCollection(parser.getAsArray("SocialMediaAccounts"));

        return this;
    }
}
