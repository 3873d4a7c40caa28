/*
 * Holds request codes for runtime permission prompts and two callbacks: a handler asked to request
 * a set of permissions under a code, and a requestor told of a grant with that code and a tag.
 */
package com.veltedor.MyAppAPI.Utilities;

public class PermissionsHelper
{
    //region Permission Request Codes

    public static int REQUEST_LOCATION_PERMISSION_CODE = 1;
    /**
     * The codes are distinct, so a result can be matched to its request. They aren't final, so
     * callers can change them.
     */
    public static int REQUEST_SMS_PERMISSION_CODE = 2;
    public static int REQUEST_CALL_PHONE_PERMISSION_CODE = 3;
    public static int REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE = 4;
    public static int REQUEST_CALENDAR_PERMISSION_CODE = 5;
    public static int REQUEST_CAMERA_PERMISSION_CODE = 6;

    //endregion

    //region Listeners/Handlers

    public interface PermissionRequestor
    {
        void permissionGranted(int requestCode, Object tag);
    }

    public interface PermissionRequestHandler
    {
        void requestPermissions(String[] permissions, int requestCode, PermissionRequestor requester, Object tag);
    }

    //endregion
}
