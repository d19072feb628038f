/*
 * Gates start-up on the user agreement. A stored accepted flag in private shared preferences ends
 * the check at once. Otherwise the killswitch is asked and, while the agreement is still on,
 * UserAgreementActivity is started. accept writes that flag, so every later check returns before
 * any request is made. The static activity field only carries whichever activity setActivity last
 * passed, for the dialog to build on.
 */
package com.renlera.androidextensions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Opens UserAgreementActivity until the player has accepted the user agreement.
 */
public class UserAgreement
{
    private static final String PREFERENCES = "UserAgreement";
    private static final String ACCEPTED = "accepted";
    private static Activity activity;

    public static void checkUserAgreement(Context context, UserAgreementKillswitch killswitch)
    {
        final Context appContext = context.getApplicationContext();
        if (getPreferences(appContext).getBoolean(ACCEPTED, false))
        {
            return;
        }

        killswitch.check(new Runnable()
        {
            @Override
            public void run()
            {
                Intent intent = new Intent(appContext, UserAgreementActivity.class);
                // Android requires this flag when a context that is not an activity starts an
                // activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
            }
        });
    }

    public static void setActivity(Activity activity)
    {
        UserAgreement.activity = activity;
    }

    static Activity getActivity()
    {
        return activity;
    }

    static void accept(Context context)
    {
        getPreferences(context).edit().putBoolean(ACCEPTED, true).apply();
    }

    private static SharedPreferences getPreferences(Context context)
    {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
