// Stand-in for the Games sign-in helper. There is no sign-in service here: the player who asks to
// sign in is signed in, and stays so across the activity's stop and start.
package com.common.gameutils;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {
    public static final int CLIENT_GAMES = 1;

    private GameHelperListener listener;
    private GoogleApiClient apiClient;
    private boolean userSignedIn;
    private boolean connected;

    public GameHelper(Activity activity, int clients) {}

    public void enableDebugLog(boolean enabled) {}

    public void setup(GameHelperListener listener) {
        this.listener = listener;
        apiClient = new GoogleApiClient();
    }

    public void beginUserInitiatedSignIn() {
        userSignedIn = true;
        connect();
    }

    public boolean isSignedIn() {
        return connected;
    }

    public GoogleApiClient getApiClient() {
        return apiClient;
    }

    public void onStart(Activity activity) {
        if (userSignedIn) {
            connect();
        }
    }

    public void onStop() {
        connected = false;
    }

    // There is no resolution activity to finish here.
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {}

    private void connect() {
        connected = true;
        listener.onSignInSucceeded();
    }
}
