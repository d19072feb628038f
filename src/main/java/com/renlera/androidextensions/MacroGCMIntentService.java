/*
 * Turns each received GCM push message into a notification by passing its title, message and
 * ticker text extras to MacroGCMNotificationManager.showNotification.
 */
package com.renlera.androidextensions;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives GCM messages for this application and shows each one as a push notification.
 */
public class MacroGCMIntentService extends GCMBaseIntentService {

    @Override
    protected void onMessage(Context context, Intent intent) {
        // An extra that the message lacks is passed on as null.
        MacroGCMNotificationManager.showNotification(context, intent.getStringExtra("title"),
                intent.getStringExtra("message"), intent.getStringExtra("tickerText"));
    }
}
