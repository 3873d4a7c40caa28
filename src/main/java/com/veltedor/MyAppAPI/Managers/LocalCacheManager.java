/*
 * Persists login details, the API environment and small UI flags in one private SharedPreferences
 * file, and keeps an in-memory guest flag derived from the email. setContext must run before any
 * other member, since every accessor goes through the preferences handle it creates, and
 * ApiConstants.Services reads the environment from here when it loads. Each write commits at once,
 * and lists are stored as a size entry plus one string entry per index.
 */
package com.veltedor.MyAppAPI.Managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalCacheManager {
    private static Context cacheContext;
    private static SharedPreferences userDetails;
    /**
     * Recomputed each time the email is read or written, so it reflects the last email passed
     * through either method rather than a stored value.
     */
    public static boolean isGuest = false;


    public static void setContext(Context context)
    {
        cacheContext = context;
        // Until this runs, userDetails is null and every accessor throws NullPointerException.
        userDetails = cacheContext.getSharedPreferences(cacheContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

    }

    public static String getApiEnvironment() {
        return userDetails.getString("apiEnvironment", ApiConstants.ApiEnvironment.Production);
    }
    public static void setApiEnvironment(String value) {
        userDetailsPut("apiEnvironment", value);
    }

    public static String getAccessToken() {
        return userDetails.getString("accessToken", "");
    }
    public static void setAccessToken(String accessToken) {
        userDetailsPut("accessToken", accessToken);
    }

    public static String getRefreshToken() {
        return userDetails.getString("refreshToken", "");
    }
    public static void setRefreshToken(String refreshToken) {
        userDetailsPut("refreshToken", refreshToken);
    }

    public static String getAccessFBToken() {
        return userDetails.getString("accessFBToken", "");
    }
    public static void setAccessFBToken(String accessToken) {
        userDetailsPut("accessFBToken", accessToken);
    }

    public static String getEmail() {
        String value = userDetails.getString("email", "");
        // True when the email has at least six characters and either starts with guest@ exactly or
        // ends with the fixed guest suffix in any letter case; for example guest@x gives true,
        // while ab gives false at the length check.
        isGuest = value.length() >= 6 && (value.substring(0,6).equals("guest@") || value.toLowerCase().endsWith("guest@vendorteam.example"));
        return value;
    }
    public static void setEmail(String email) {
        // A null email throws here before anything is stored.
        isGuest = email.length() >= 6 && (email.substring(0,6).equals("guest@") || email.toLowerCase().endsWith("guest@vendorteam.example"));
        userDetailsPut("email", email);
    }

    public static int getMemberId() {
        return userDetails.getInt("id", 0);
    }
    public static void setMemberId(int id) {
        userDetailsPut("id", id);
    }

    public static int getOrganizationId() {
        return userDetails.getInt("organizationId", 0);
    }
    public static void setOrganizationId(int id) { userDetailsPut("organizationId", id); }

    public static boolean getShowWelcomeScreen(String screenName) {
        // A screen counts as present only after setShowWelcomeScreen has recorded its name.
        return loadList("ShowWelcomeScreenList").indexOf(screenName) != -1;
    }
    public static void setShowWelcomeScreen(String screenName) {
        List<String> screenList = loadList("ShowWelcomeScreenList");
        // Adds each name only once, so the stored list never holds duplicates.
        if (screenList.indexOf(screenName) == -1) {
            screenList.add(screenName);
            saveList(screenList, "ShowWelcomeScreenList");
        }
    }

    public static boolean getRememberMe()
    {
        return userDetails.getBoolean("rememberMe", true);
    }
    public static void setRememberMe(boolean value)
    {
        userDetailsPut("rememberMe", value);
    }

    public static Date getNotificationViewedDate() {
        String dateString = userDetails.getString("notificationViewedDate", "");
        // An unset value falls back to a fixed early timestamp.
        if (dateString.length() == 0)
            dateString = "2010-01-01T00:00:00";
        SimpleDateFormat dateFormat = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        // Using GMT on both read and write keeps the stored text independent of the device's time
        // zone.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date result = new Date();
        try {
            // A string that fails to parse leaves result at the current time.
            result = dateFormat.parse(dateString);
        } catch (ParseException e) {

        }
        return result;
    }
    public static void setNotificationsViewed()
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(ApiConstants.DATE_AND_TIME_STRING);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        userDetailsPut("notificationViewedDate", dateFormat.format(new Date()));
    }

    private static void userDetailsPut(String fieldName, String value)
    {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putString(fieldName, value);
        // commit writes synchronously and returns whether it succeeded, which is ignored here.
        editor.commit();
    }

    private static void userDetailsPut(String fieldName, boolean value)
    {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putBoolean(fieldName, value);
        editor.commit();
    }

    private static void userDetailsPut(String fieldName, int value)
    {
        SharedPreferences.Editor editor = userDetails.edit();
        editor.putInt(fieldName, value);
        editor.commit();
    }

    private static boolean saveList(List<String> list, String key)
    {
        SharedPreferences.Editor editor = userDetails.edit();
        // For example, saving [a, b] under ShowWelcomeScreenList writes ShowWelcomeScreenList_size
        // 2, ShowWelcomeScreenList_0 a and ShowWelcomeScreenList_1 b.
        editor.putInt(key + "_size", list.size());

        for(int i=0;i<list.size();i++)
            editor.putString(key + "_" + i, list.get(i));

        return editor.commit();
    }

    private static List<String> loadList(String key)
    {
        int size = userDetails.getInt(key + "_size", 0);
        List<String> result = new ArrayList<>();

        for(int i=0;i<size;i++)
            result.add(userDetails.getString(key + "_" + i, ""));
        return result;
    }
}
