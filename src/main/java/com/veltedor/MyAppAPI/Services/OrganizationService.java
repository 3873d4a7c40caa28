/*
 * Each method but one is a GET with the true flag that passes the caller's callback straight to
 * ApiService for parsing into a model or a list. allowsAuthorizationCode is the exception. It is
 * the only call sent with the false flag, and the only one that reads the answer itself, turning
 * the raw JSON into a Boolean for its caller.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Department;
import com.veltedor.MyAppAPI.Models.Link;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.Organization;
import com.veltedor.MyAppAPI.Models.Product;
import com.veltedor.MyAppAPI.Models.SponsorCategory;

import java.util.Map;

/**
 * The organizations a member belongs to and the current organization's data, which the server
 * scopes by the access token.
 */
public class OrganizationService {
    public static void getOrganizations(ApiServiceCollectionCallback<Organization> callback) {
        // Returns every organization the member belongs to, where getOrganization returns the
        // single current one.
        ApiService.apiCollectionRequest(ApiConstants.Services.organizationsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getOrganization(ApiServiceCallback<Organization> callback) {
        ApiService.apiRequest(ApiConstants.Services.organizationUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getOrganizationImages(ApiServiceCallback<GenericJsonSerializableObject> callback) {
        // No model exists for this answer, so it is kept as raw JSON.
        ApiService.apiRequest(ApiConstants.Services.organizationImagesUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getProduct(ApiServiceCallback<Product> callback) {
        // The answer is parsed as a Product.
        ApiService.apiRequest(ApiConstants.Services.productUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getSponsorCategories(ApiServiceCollectionCallback<SponsorCategory> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.sponsorCategoriesUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getMembers(ApiServiceCollectionCallback<Member> callback) {
        // Returns the members of the current organization as a list of Member.
        ApiService.apiCollectionRequest(ApiConstants.Services.organizationMembersUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getDepartments(ApiServiceCollectionCallback<Department> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.departmentsUrl(), HttpRequestType.GET, true, callback);
    }

    public static void getLinks(ApiServiceCollectionCallback<Link> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.linksUrl(), HttpRequestType.GET, true, callback);
    }

    /**
     * The answer is an object holding one boolean; null is passed on error.
     */
    public static void allowsAuthorizationCode(final ApiServiceCallback<Boolean> callback) {
        ApiService.apiRequest(ApiConstants.Services.authorizationCodeTenant(), HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                // The result stays null when the request fails or returns no value, so a failure
                // stays distinct from a real false.
                Boolean allows = null;
                if (value != null && error == null) {
                    // An answer object with no entries gives false.
                    allows = false;
                    // Each entry overwrites the result, so the last entry wins; {"Allows": true}
                    // gives true.
                    for (Map.Entry<String, JsonElement> entry : value.jsonObject.entrySet()) {
                        allows = entry.getValue().getAsBoolean();
                    }
                }
                // Any error is passed on unchanged.
                callback.result(allows, error);
            }
        });
    }
}
