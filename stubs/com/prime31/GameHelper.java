// Stand-in for the Play Games plugin's sign-in helper, which holds the Play Games client.
package com.prime31;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    private GoogleApiClient mGoogleApiClient = new GoogleApiClient();

    void signIn() {
        mGoogleApiClient.connect();
    }
}
