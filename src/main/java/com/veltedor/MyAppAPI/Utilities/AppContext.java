/*
 * Application subclass whose onCreate fills static fields that the rest of the library reads: the
 * application context, plus the app name, tenant id and organization type from string resources.
 * It then initializes service settings, Firebase and statistics. Until onCreate runs, the fields
 * hold their initial values and context is null.
 */
package com.veltedor.MyAppAPI.Utilities;

import android.app.Application;
import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.veltedor.MyAppAPI.ApiConstants;
import com.veltedor.MyAppAPI.Managers.LocalCacheManager;
import com.veltedor.MyAppAPI.Managers.StatisticsManager;
import com.veltedor.MyAppAPI.R;

public class AppContext extends Application
{
    public static Context context;
    public static String clientId = "YOUR_CLIENT_ID";
    public static String appName = "";
    public static String tenantId;
    public static String organizationType = "club";
    public static String pnsTokenString = "";

    @Override
    public void onCreate()
    {
        super.onCreate();
        LocalCacheManager.setContext(getApplicationContext());
        context = getApplicationContext();
        appName = getString(R.string.app_name);
        tenantId = getString(R.string.tenant_id);
        organizationType = getString(R.string.organization_type);

        ApiConstants.Services.initFromSettings();
        FirebaseApp.initializeApp(context);
        StatisticsManager.initializeStatistics(this);
    }

    /**
     * Depends on context having been stored by onCreate.
     */
    public static String getResourceString(int resId)
    {
        return context.getString(resId);
    }
}
