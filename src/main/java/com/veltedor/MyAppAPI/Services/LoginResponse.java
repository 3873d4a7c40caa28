package com.veltedor.MyAppAPI.Services;

import com.google.gson.JsonObject;
import com.veltedor.MyAppAPI.Interfaces.JsonSerializableObject;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Utilities.JWT;
import com.veltedor.MyAppAPI.Utilities.JsonParseHelper;

/**
 * The token answer: the member is read from the access token's claims and carries both tokens.
 * Without an access token the member stays null.
 */
public class LoginResponse implements JsonSerializableObject<LoginResponse> {
    public Member member;
    public int organizationId;

    @Override
    public LoginResponse deserialize(JsonObject json) {
        // A null answer gives an empty response: member null, organizationId 0.
        if (json == null) return this;
        JsonParseHelper jph = new JsonParseHelper(json);
        String accessToken = jph.getAsString("access_token");
        // The organization id is read whether or not a token came back.
        organizationId = jph.getAsInt("organization_id");
        if (!accessToken.isEmpty()) {
            // The member's details come from the access token's claims, not from other fields of
            // the answer.
            member = new Member(JWT.GetJwtJson(accessToken), accessToken, jph.getAsString("refresh_token"));
        }
        return this;
    }
}
