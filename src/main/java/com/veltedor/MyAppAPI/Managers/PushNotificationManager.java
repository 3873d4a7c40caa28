package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Services.PushNotificationService;
import com.veltedor.MyAppAPI.Utilities.ApiUtilities;
import com.veltedor.MyAppAPI.Utilities.AppContext;

public class PushNotificationManager {
	/**
	 * An empty token still goes through re-registration, which then skips the service call.
	 */
	public static void updatePnsToken(String pnsToken) {
		// set the global pns token
		AppContext.pnsTokenString = pnsToken;

		// attempt to register the new token
		reRegisterCurrentPnsToken();
	}

	public static void reRegisterCurrentPnsToken() {
		// register the current token unless it's empty or we're a guest
		if (!ApiUtilities.isStringNullOrEmpty(AppContext.pnsTokenString) && !LocalCacheManager.isGuest) {
			PushNotificationService.registerPnsToken(AppContext.pnsTokenString);
		}
	}
}
