/*
 * Gets the list of industries with one GET, passing the true flag and the caller's callback to
 * ApiService, which parses the answer into Industry items.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.Industry;

public class IndustriesService {
    public static void getIndustries(ApiServiceCollectionCallback<Industry> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.industriesUrl(), HttpRequestType.GET, true, callback);
    }
}
