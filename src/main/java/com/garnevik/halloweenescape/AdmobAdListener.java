/*
 * Relays AdMob interstitial events into the activity's cache callbacks and the shared ad flags;
 * failing to load, closing or leaving the app each clear the active-ad flag.
 */
package com.garnevik.halloweenescape;

import com.google.android.gms.ads.AdListener;

class AdmobAdListener extends AdListener {

    /**
     * Set through setParent before any load completes, since the load callbacks call it without a
     * null check.
     */
    AppActivity parent;

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        parent.hasCachedAdmob();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        super.onAdFailedToLoad(errorCode);
        parent.noAdmobAvailable();
        PlatformHelper.adActive = false;
    }

    public void setParent(AppActivity parent){
        this.parent = parent;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        PlatformHelper.adActive = false;
    }

    @Override
    public void onAdLeftApplication() {
        super.onAdLeftApplication();
        PlatformHelper.adActive = false;
    }
}
