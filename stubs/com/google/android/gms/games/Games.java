// Stand-in for Play Games, a sign-in service that is not rebuilt: a signed in client gets a server
// auth code made from the client id, and an intent for the overlay recording.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public class Games {
    public static PendingResult<GetServerAuthCodeResult> getGamesServerAuthCode(GoogleApiClient client, String serverClientId) {
        String code = client != null && client.isConnected() ? "auth-code-" + serverClientId : null;
        return new PendingResult<GetServerAuthCodeResult>(new GetServerAuthCodeResult(code));
    }

    public static class GetServerAuthCodeResult {
        private final String code;

        GetServerAuthCodeResult(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    public static class Videos {
        public static Intent getOverlayRecordingIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIDEO_OVERLAY_RECORDING");
        }
    }
}
