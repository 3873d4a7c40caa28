/*
 * Drives ApiService against the test server with answers that are not a success and checks that
 * each one reaches its callback as an error rather than as a value. Each request's callback fills
 * a Box, and the test reads that Box through await once the callback has filled it.
 */
package com.veltedor.MyAppAPI.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.ArrayMap;

import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallbackWithProgress;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.testing.ServerTest;

import org.junit.Test;

public class ApiServiceTest extends ServerTest {

    @Test
    public void answersThatAreNoSuccessReachTheCallbackAsErrors() {
        // Logging in first gives the requests a token, which the refusal case below needs so that
        // a refresh can be tried before the request is sent again.
        login("ben@example.org", "canoe-2026", 1);
        String root = server.baseUrl();

        // a refusal that outlasts a refreshed token is sent again once, then handed on
        Box<GenericJsonSerializableObject> refused = new Box<>();
        ApiService.apiRequestWithByteArrayPostData(root + "uploads/face.jpg?sig=none", HttpRequestType.PUT, new ArrayMap<>(), new byte[]{1},
                new ApiServiceCallbackWithProgress<GenericJsonSerializableObject>() {
                    @Override
                    public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                        refused.set(value, error);
                    }
                });
        // The message comes from the server's refusal, so any change in how error bodies are read
        // shows up here.
        assertEquals("The upload signature is not valid.", refused.await().error.errorMessage);

        // a picture where JSON was asked for
        Box<GenericJsonSerializableObject> picture = new Box<>();
        ApiService.apiRequest(root + "media/3366cc.png", HttpRequestType.GET, false, new ApiServiceCallback<GenericJsonSerializableObject>() {
            @Override
            public void result(GenericJsonSerializableObject value, ApiServiceErrorInfo error) {
                picture.set(value, error);
            }
        });
        // Only the presence of an error is checked here, not its wording.
        assertNotNull(picture.await().error);
    }
}
