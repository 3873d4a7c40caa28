package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCollectionCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.NewsEvent;
import com.veltedor.MyAppAPI.Services.NewsEventsService;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches a paged news feed. lastPageLoaded starts at -1, no page loaded, and is reset to -1 after
 * an error.
 */
public class NewsEventsManager {
	private static final int PAGE_SIZE = 30;
	private static List<NewsEvent> list;
	private static int lastPageLoaded = -1;

	/**
	 * A pageToLoad of -1 means the page after the last one loaded. For example, after page 2 it
	 * requests page 3, and before any page or after an error it requests page 0.
	 */
	public static void getFeed(int pageToLoad, final ApiServiceCollectionCallback<NewsEvent> callbackCache, final ApiServiceCollectionCallback<NewsEvent> callbackWeb) {
		// always return the list we have first because we might already have items in it
		if (callbackCache != null) {
			// May pass null before any page has loaded.
			callbackCache.result(list, null);
		}

		if (callbackWeb == null) {
			return;
		}

		// we'll be asking for the next page which is based off of our current bookmark
		if (pageToLoad == -1) {
			pageToLoad = lastPageLoaded + 1;
		}
		final int finalPageToLoad = pageToLoad;

		// then make our web request
		NewsEventsService.getFeed(pageToLoad, PAGE_SIZE, new ApiServiceCollectionCallback<NewsEvent>() {
			@Override
			public void result(List<NewsEvent> value, ApiServiceErrorInfo error) {
				// If there's an error we reset the list and clear our page load bookmark so the next request starts over
				if (error != null) {
					list = new ArrayList<NewsEvent>();
					lastPageLoaded = -1;
					callbackWeb.result(null, error);
					return;
				}

				lastPageLoaded = finalPageToLoad;

				// Page 0 starts a new list; any later page is appended, so pages must arrive in
				// order to avoid duplicates or gaps.
				if (lastPageLoaded == 0) {
					list = new ArrayList<NewsEvent>();
				}

				list.addAll(value);
				callbackWeb.result(list, null);
			}
		});
	}
}
