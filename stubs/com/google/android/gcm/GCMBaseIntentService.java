// Replacement for the GCM client library's service, which is not served: it hands each received
// message to onMessage.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
    protected GCMBaseIntentService() {
        super("GCMBaseIntentService");
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        // Registration and error intents are ignored here, unlike in the GCM library.
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
            onMessage(this, intent);
    }

    protected abstract void onMessage(Context context, Intent intent);
}
