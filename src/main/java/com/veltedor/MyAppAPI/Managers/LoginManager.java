package com.veltedor.MyAppAPI.Managers;

import com.veltedor.MyAppAPI.Interfaces.ApiServiceCallback;
import com.veltedor.MyAppAPI.Models.ApiServiceErrorInfo;
import com.veltedor.MyAppAPI.Models.ApplicationTheme;
import com.veltedor.MyAppAPI.Models.Member;
import com.veltedor.MyAppAPI.Models.SimpleRegisterResult;
import com.veltedor.MyAppAPI.Services.GenericJsonSerializableObject;
import com.veltedor.MyAppAPI.Services.LoginResponse;
import com.veltedor.MyAppAPI.Services.LoginService;

public class LoginManager {
	/**
	 * Always ends the previous session first, so a failed login leaves no cached member,
	 * organization, tokens or custom theme behind.
	 */
	public static void login(final String userName, final String password, final int organizationId, final ApiServiceCallback<Member> callback) {
		// logout first
		logOut();

		LoginService.login(userName, password, organizationId, new ApiServiceCallback<LoginResponse>() {
			@Override
			public void result(LoginResponse value, ApiServiceErrorInfo error) {
				if (error != null) {
					callback.result(null, error);
				} else {
					// Statistics are always logged here because an explicit email login is counted
					// even when the organization id is unchanged.
					storeMemberInfo(value.member, value.organizationId, StatisticsManager.LoginType.Email, true);
					callback.result(value.member, error);
				}
			}
		});
	}

	/**
	 * Attempts to log in the member using the RefreshToken presumably stored in the LocalCacheManager
	 */
	public static void loginWithRefreshToken(final int organizationId, final ApiServiceCallback<Member> callback) {
		// The refresh token is read before the cache is blanked; reversing these steps would send
		// an empty token.
		String refreshToken = LocalCacheManager.getRefreshToken();
		// clear out any old tokens
		LocalCacheManager.setAccessToken("");
		LocalCacheManager.setRefreshToken("");

		LoginService.loginWithRefreshToken(refreshToken, organizationId, new ApiServiceCallback<LoginResponse>() {
			@Override
			public void result(LoginResponse value, ApiServiceErrorInfo error) {
				// value is dereferenced even when error is set, so the service must deliver a
				// non-null response on failure. The statistic is only logged when a specific
				// organization was requested.
				storeMemberInfo(value.member, value.organizationId, StatisticsManager.LoginType.Automatic, organizationId != 0);

				callback.result(value.member, error);
			}
		});
	}

	/**
	 * Clears the in-memory caches and the persisted credentials; member and organization ids of 0
	 * mark the logged-out state.
	 */
	public static void logOut() {
		MembersManager.clearCache();
		OrganizationManager.clearCache();

		LocalCacheManager.setAccessToken("");
		LocalCacheManager.setRefreshToken("");
		LocalCacheManager.setOrganizationId(0);
		LocalCacheManager.setMemberId(0);

		// reset the theme so we use the default theme going forward
		ThemeManager.setTheme(new ApplicationTheme());
	}

	public static void registerUser(String email, String password, ApiServiceCallback<SimpleRegisterResult> callback) {
		LoginService.registerUser(email, password, callback);
	}

	public static void registerAndAddUser(String email, String firstName, String lastName, String phoneNumber, String password, String registrationCode, final ApiServiceCallback<Member> callback) {
		LoginService.registerAndAddUser(email, firstName, lastName, phoneNumber, password, registrationCode, callback);
	}

	public static void forgotPassword(String email, ApiServiceCallback<GenericJsonSerializableObject> resultCallback) {
		LoginService.forgotPassword(email, resultCallback);
	}

	/**
	 * Stores current member info into the LocalCacheManager for future API calls.
	 *
	 * @param member         - member we just logged in
	 * @param organizationId - organization they logged in with; 0 clears the push token instead of storing an organization
	 * @param loginType      - type of authentication used
	 * @param storeInfo      - whether to log the login statistic
	 */
	private static void storeMemberInfo(Member member, int organizationId, StatisticsManager.LoginType loginType, boolean storeInfo) {
		// A missing member leaves the cache untouched, including any tokens that were blanked
		// before the request.
		if (member == null) {
			return;
		}

		LocalCacheManager.setEmail(member.emailAddress);
		LocalCacheManager.setMemberId(member.id);
		LocalCacheManager.setAccessToken(member.accessToken);
		LocalCacheManager.setRefreshToken(member.refreshToken);

		// Organization id 0 means no organization was chosen: the push token is cleared and
		// neither the statistic nor the organization id is stored.
		if (organizationId == 0) {
			PushNotificationManager.updatePnsToken("");
			return;
		}

		// log our successful login statistic
		if (storeInfo) {
			StatisticsManager.logEvent(StatisticsManager.ActionType.Login, loginType.getValue(), "DeviceType", StatisticsManager.DeviceType.Android.getValue() + "");
		}
		// Stored last, so the organization id is only set once the tokens and member id are in
		// place.
		LocalCacheManager.setOrganizationId(organizationId);
	}
}
