/*
 * Hands incoming GCM broadcasts to the intent service class named by SERVICE_NAME, which the
 * parent receiver asks for through getGCMIntentServiceClassName.
 */
package com.renlera.androidextensions;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MacroGCMBroadcastReceiver extends GCMBroadcastReceiver{
    private static final String TAG = MacroGCMBroadcastReceiver.class.getSimpleName();

    /**
     * Fully qualified class name in this package.
     */
    private static final String SERVICE_NAME = "com.renlera.androidextensions.MacroGCMIntentService";

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        Log.v(TAG, "getGCMIntentServcieClassName " + SERVICE_NAME);
        return SERVICE_NAME;
    }

}
