/*
 * Builds the request bodies for sign-in, token refresh, registration and password reset, and
 * passes each to ApiService with the false flag. The two token calls post form fields to the same
 * login URL. Each carries a grant_type, the organization id and AppContext.clientId, and the
 * answer is parsed as a LoginResponse. The others post JSON with capitalized field names. Only
 * loginWithRefreshToken wraps the caller's callback; every other call passes it through unchanged.
 */
package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Utilities.AppContext;

/**
 * Token, registration and password calls; none of them sends an access token.
 */
public class LoginService {
    public static void login(String userName, String password, int organizationId, final ApiServiceCallback<LoginResponse> callback) {
        JsonObject data = new JsonObject();
        // The OAuth 2.0 password grant, with username and password as separate form fields.
        data.addProperty("grant_type", "password");
        data.addProperty("username", userName);
        data.addProperty("password", password);
        data.addProperty("organization_id", organizationId);
        // The same client id goes with both grant types.
        data.addProperty("client_id", AppContext.clientId);
        // Sent as form data, not JSON as in the registration calls.
        ApiService.apiRequestWithFormData(ApiConstants.Services.loginUserUrl(), HttpRequestType.POST, data, false, callback);
    }

    /**
     * Always answers with a LoginResponse, empty on error, because LoginManager reads it either way.
     */
    public static void loginWithRefreshToken(String refreshToken, int organizationId, final ApiServiceCallback<LoginResponse> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("grant_type", "refresh_token");
        // The refresh grant goes to the same URL as login and asks for new tokens for the given
        // organization.
        data.addProperty("refresh_token", refreshToken);
        data.addProperty("organization_id", organizationId);
        data.addProperty("client_id", AppContext.clientId);
        ApiService.apiRequestWithFormData(ApiConstants.Services.loginUserUrl(), HttpRequestType.POST, data, false, new ApiServiceCallback<LoginResponse>() {
            @Override
            public void result(LoginResponse value, ApiServiceErrorInfo error) {
                // A null value becomes an empty LoginResponse whose member is null, so the caller
                // can check member instead of value; the error passes through unchanged.
                callback.result(value == null ? new LoginResponse() : value, error);
            }
        });
    }

    public static void registerUser(String email, String password, ApiServiceCallback<SimpleRegisterResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("Email", email);
        data.addProperty("Password", password);
        // The answer is parsed as a SimpleRegisterResult.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerUserUrl(), HttpRequestType.POST, data, false, callback);
    }

    public static void registerAndAddUser(String email, String firstName, String lastName, String phoneNumber, String password, String registrationCode, ApiServiceCallback<Member> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("Email", email);
        data.addProperty("FirstName", firstName);
        data.addProperty("LastName", lastName);
        data.addProperty("PhoneNumber", phoneNumber);
        data.addProperty("Password", password);
        data.addProperty("RegistrationCode", registrationCode);
        // The registration code is sent as given, and the answer is parsed as the new Member.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.registerAndAddUserUrl(), HttpRequestType.POST, data, false, callback);
    }

    public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("Email", email);
        // Only the email is sent, and the answer is kept as raw JSON.
        ApiService.apiRequestWithJsonPostData(ApiConstants.Services.forgotPasswordUrl(), HttpRequestType.POST, data, false, callback);
    }
}
