/*
 * Background task that requests the URL passed as its first parameter and returns the HTTP
 * response code, or 0 when an I/O error occurs.
 */
package com.renlera.androidextensions;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class UserAgreementKillswitchHttpTask extends AsyncTask<String, Void, Integer>
{
    @Override
    protected Integer doInBackground(String... params)
    {
        int responseCode = 0;
        HttpURLConnection connection = null;
        try
        {
            URL url = new URL(params[0]);
            connection = (HttpURLConnection)url.openConnection();
            connection.setRequestProperty("user-agent", "FlareSDK");
            responseCode = connection.getResponseCode();
        }
        catch(IOException e)
        {
            // 0 is not a valid HTTP status, so it marks a request that failed before any reply.
            responseCode = 0;
            Log.w("UserAgreement", "Error while checking for killswitch file", e );
        }
        finally
        {
            // Runs after an error too, but only if openConnection succeeded.
            if (connection != null)
                connection.disconnect();
        }

        return responseCode;
    }
}
