/*
 * Reads the news feed one page at a time and the latest notifications. Each method is a GET with
 * the true flag, where the paging or count arguments only shape the URL from ApiConstants.
 * ApiService parses the answers into NewsEvent or Notification lists.
 */
package com.veltedor.MyAppAPI.Services;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.HttpRequestType;
import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Models.Notification;

public class NewsEventsService {
    public static void getFeed(int pageIndex, int pageSize, ApiServiceCollectionCallback<NewsEvent> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.newsEventsFeedUrl(pageIndex, pageSize), HttpRequestType.GET, true, callback);
    }

    public static void getRecentNotifications(int count, boolean includeEmail, ApiServiceCollectionCallback<Notification> callback) {
        ApiService.apiCollectionRequest(ApiConstants.Services.recentNotificationsUrl(count, includeEmail), HttpRequestType.GET, true, callback);
    }
}
