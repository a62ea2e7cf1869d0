// Stand-in for Chartboost's delegate (not rebuilt): the callbacks AppActivity overrides.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);
    boolean shouldRequestInterstitialsInFirstSession();
    boolean shouldRequestInterstitial(String location);
    boolean shouldDisplayMoreApps();
    boolean shouldRequestMoreApps();
    boolean shouldDisplayLoadingViewForMoreApps();
    boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation confirmation);
    void didCacheInterstitial(String location);
    void didFailToLoadInterstitial(String location, CBError.CBImpressionError error);
    void didShowInterstitial(String location);
    void didCloseInterstitial(String location);
    void didDismissInterstitial(String location);
    void didClickInterstitial(String location);
    void didFailToRecordClick(String uri, CBError.CBClickError error);
    void didCacheMoreApps();
    void didFailToLoadMoreApps(CBError.CBImpressionError error);
    void didShowMoreApps();
    void didCloseMoreApps();
    void didDismissMoreApps();
    void didClickMoreApps();
}
