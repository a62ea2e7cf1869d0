// Stand-in for Play Games' GameHelper (not rebuilt): signs in when the device is online.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

public class GameHelper {
    public interface GameHelperListener {
        void onSignInSucceeded();
        void onSignInFailed();
    }

    private final Activity activity;
    private GameHelperListener listener;
    private GoogleApiClient client;

    public GameHelper(Activity activity, int clientsToUse) {
        this.activity = activity;
    }

    public void setPlusApiOptions(Plus.PlusOptions options) {
    }

    public void setup(GameHelperListener listener) {
        this.listener = listener;
    }

    public void beginUserInitiatedSignIn() {
        // Unlike the real GameHelper's asynchronous client connection, this stub calls the
        // listener at once, succeeding only when an active network exists.
        if (activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() != null) {
            client = new GoogleApiClient();
            listener.onSignInSucceeded();
        } else {
            client = null;
            listener.onSignInFailed();
        }
    }

    public boolean isSignedIn() {
        return client != null;
    }

    public GoogleApiClient getApiClient() {
        return client;
    }

    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    }
}
