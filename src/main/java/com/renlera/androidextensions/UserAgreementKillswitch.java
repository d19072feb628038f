/*
 * Checks a remote kill switch for the user agreement. UserAgreementKillswitchHttpTask requests the
 * URL built from the base address and the package name, and onPostExecute runs the given callback
 * for any status but 200. The base address is fixed in the constructor, so the system property
 * must be set before the object is built.
 */
package com.renlera.androidextensions;

import android.content.Context;

import java.net.HttpURLConnection;

/**
 * Asks the server for this app's killswitch file. When the file is there, the user agreement is
 * switched off.
 */
public class UserAgreementKillswitch
{
    private final Context context;
    private final String url;

    public UserAgreementKillswitch(Context context, String url)
    {
        this.context = context;
        // The "killswitch.url" system property points the check at another server, as the tests do.
        this.url = System.getProperty("killswitch.url", url);
    }

    /**
     * Runs whenOn on the main thread once the answer has come, if the agreement is still on.
     */
    public void check(final Runnable whenOn)
    {
        new UserAgreementKillswitchHttpTask()
        {
            @Override
            protected void onPostExecute(Integer responseCode)
            {
                // Only HTTP 200 switches the agreement off; no answer (0) leaves it on.
                if (responseCode != HttpURLConnection.HTTP_OK)
                {
                    whenOn.run();
                }
            }
        }.execute(url + "/" + context.getPackageName());
    }
}
