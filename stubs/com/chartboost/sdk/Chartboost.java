// Stand-in for the Chartboost SDK (not rebuilt): caches an ad when online; the player closes it at the next looper turn.
package com.chartboost.sdk;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
    public enum CBAgeGateConfirmation { CONFIRM, CANCEL }

    private static final Chartboost shared = new Chartboost();
    private Activity activity;
    private ChartboostDelegate delegate;
    private String held;

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.activity = activity;
        this.delegate = delegate;
        held = null;
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void cacheInterstitial() {
        cacheInterstitial("Default");
    }

    public void cacheInterstitial(String location) {
        // Answers at once from the device's network state, whereas the real SDK fetches the ad
        // over the network and calls the delegate later.
        if (activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo() == null) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INTERNET_UNAVAILABLE);
        } else if (delegate.shouldRequestInterstitial(location)) {
            held = location;
            delegate.didCacheInterstitial(location);
        }
    }

    public void showInterstitial() {
        String location = held;
        if (location == null) {
            delegate.didFailToLoadInterstitial("Default", CBError.CBImpressionError.NO_AD_FOUND);
        } else if (delegate.shouldDisplayInterstitial(location)) {
            held = null;
            delegate.didShowInterstitial(location);
            new Handler(Looper.getMainLooper()).post(() -> {
                delegate.didCloseInterstitial(location);
                delegate.didDismissInterstitial(location);
            });
        }
    }
}
