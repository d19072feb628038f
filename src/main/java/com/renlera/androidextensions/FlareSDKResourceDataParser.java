/*
 * Reads the app's string resources by name and turns them into strings, booleans or integers. Each
 * type has a throwing form and a defaulting form, and the defaulting form calls the throwing one
 * and returns the default on any exception. The boolean and integer lookups go through the string
 * lookup with an empty default, so a missing string and an empty one both raise
 * NameNotFoundException.
 */
package com.renlera.androidextensions;

import android.content.Context;
import android.content.pm.PackageManager;

public class FlareSDKResourceDataParser
{
    public static boolean getBoolean(Context context, String resourceId) throws PackageManager.NameNotFoundException
    {
        String resourceString = getString(context, resourceId, "");
        if(resourceString.isEmpty())
        {
            throw new PackageManager.NameNotFoundException();
        }

        // Any text other than "true" (case ignored) gives false instead of throwing.
        return Boolean.parseBoolean(resourceString);
    }

    public static boolean getBoolean(Context context, String resourceId, boolean defaultValue) {
        boolean result = defaultValue;

        try {
            result = getBoolean(context, resourceId);
        } catch(Exception ex) {}

        return result;
    }

    public static int getInteger(Context context, String resourceId) throws PackageManager.NameNotFoundException
    {
        String resourceString = getString(context, resourceId, "");
        if(resourceString.isEmpty())
        {
            throw new PackageManager.NameNotFoundException();
        }

        // Non-numeric text throws NumberFormatException, which the defaulting overload also
        // catches.
        return Integer.parseInt(resourceString);
    }

    public static int getInteger(Context context, String resourceId, int defaultValue) {
        int result = defaultValue;

        try {
            result = getInteger(context, resourceId);
        } catch(Exception ex) {}

        return result;
    }

    public static String getString(Context context, String resourceId) throws PackageManager.NameNotFoundException
    {
        // getIdentifier returns 0 for an unknown name, so getString(0) fails and is reported as
        // NameNotFoundException.
        int resId = context.getResources().getIdentifier(resourceId, "string", context.getPackageName());

        try
        {
            return context.getResources().getString(resId);
        }
        catch(Exception ex)
        {
            throw new PackageManager.NameNotFoundException();
        }
    }

    public static String getString(Context context, String resourceId, String defaultValue) {
        String result = defaultValue;

        try {
            result = getString(context, resourceId);
        } catch(Exception ex) {}

        return result;
    }
}
