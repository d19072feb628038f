// Stand-in for Google Play services' availability check: services are there when the package
// com.google.android.gms is installed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    /**
     * Only checks installation; the library also checks the version and whether the package is
     * enabled.
     */
    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static String getErrorString(int statusCode) {
        return statusCode == ConnectionResult.SUCCESS ? "SUCCESS"
                : statusCode == ConnectionResult.SERVICE_MISSING ? "SERVICE_MISSING" : "UNKNOWN_ERROR_CODE";
    }

    public static boolean isUserRecoverableError(int statusCode) {
        return statusCode == ConnectionResult.SERVICE_MISSING;
    }

    /**
     * requestCode is ignored here.
     */
    public static Dialog getErrorDialog(int statusCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setTitle("Google Play services")
                .setMessage(getErrorString(statusCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
