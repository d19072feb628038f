// Stand-in for Google Play services' client: connected once the player has signed in.
package com.google.android.gms.common.api;

public class GoogleApiClient {
    private boolean connected;

    /**
     * Connects at once; the library's connect is asynchronous.
     */
    public void connect() {
        connected = true;
    }

    public boolean isConnected() {
        return connected;
    }
}
