/*
 * Hosts the game's Android activity and connects it to three services: Chartboost and AdMob
 * interstitials, Play Games sign-in with one leaderboard, and Play in-app billing for one
 * consumable coin product. Ad state lives in PlatformHelper's static flags. The cache methods set
 * a loading flag, SDK callbacks move it to loaded or unavailable, and showing an ad sets adActive
 * and then requests the next one. Leaderboard actions store a pending action in googlePlayType and
 * start sign-in, so the action itself runs in the sign-in success callback. A billing refresh
 * chains two queries, product details first and then owned items, and consumes any coin purchase
 * still owned.
 */
package com.garnevik.halloweenescape;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.garnevik.halloweenescape.util.IabHelper;
import com.garnevik.halloweenescape.util.IabResult;
import com.garnevik.halloweenescape.util.Inventory;
import com.garnevik.halloweenescape.util.Purchase;
import com.garnevik.halloweenescape.util.SkuDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.GameHelper;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity implements ChartboostDelegate{
    public String TAG = "activity";
    private Chartboost cb;
    private InterstitialAd interstitialAd;
    AdmobAdListener adListener = new AdmobAdListener();
    AdRequest adRequest;
    GameHelper gameHelper;
    /**
     * Pending action for the next sign-in result: 0 none, 1 submit score, 2 open leaderboard. Both
     * sign-in callbacks reset it to 0.
     */
    private int googlePlayType = 0;
    /**
     * Held until sign-in succeeds, then submitted only when googlePlayType is 1.
     */
    private int score = 0;
    IabHelper buyHelper;
    /**
     * Replaced in onCreate by the string resource before the billing helper is built.
     */
    String base64EncodedPublicKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Published first because PlatformHelper's static methods dereference context with no null
        // check.
        PlatformHelper.context = this;

        //Setup chart boost
        cb = Chartboost.sharedChartboost();
        String appId = getResources().getString(R.string.chartboost_id);
        String appSignature = getResources().getString(R.string.chartboost_sig);
        // Registers this activity as the Chartboost delegate, so the should and did callbacks
        // below receive its events.
        cb.onCreate(this, appId, appSignature, this);

        //setup admob
        Log.d("Ads","Set id for admob");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.admob_id));
        interstitialAd.setAdListener(adListener);
        // Loads start only in cacheAdmob, so setting the parent after attaching the listener still
        // comes before any load callback.
        adListener.setParent(this);

        //setup google play
        // Create the Google Api Client with access to the Play Games services
        gameHelper = new GameHelper(this, 7);
        // Runs whatever action submitScore or showLeaderboards queued, then reports the outcome to
        // native code. Clearing googlePlayType afterwards stops a later plain sign-in from
        // repeating that action.
        GameHelper.GameHelperListener listener = new GameHelper.GameHelperListener() {

            @Override
            public void onSignInSucceeded() {
                if (googlePlayType == 1){
                    Games.Leaderboards.submitScore(gameHelper.getApiClient(), getString(R.string.leaderboard_id), score);
                }else if (googlePlayType == 2){
                    startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                            gameHelper.getApiClient(), getString(R.string.leaderboard_id)), 50);
                }
                PlatformHelper.saveSuccessfulLogin();
                googlePlayType = 0;
            }

            @Override
            public void onSignInFailed() {
                googlePlayType = 0;
                PlatformHelper.saveFailedLogin();
            }
        };

        gameHelper.setPlusApiOptions(new Plus.PlusOptions.Builder().build());
        gameHelper.setup(listener);

                // Read here because IabHelper receives the key as a constructor argument on the
                // next step.
                base64EncodedPublicKey = getResources().getString(R.string.google_base64EncodedPublicKey);

        // Create the helper, passing it our context and the public key to verify signatures with
        buyHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        buyHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(TAG, "Starting setup.");
        buyHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d(TAG, "Setup finished.");

                // onDestroy nulls buyHelper, so a setup result that arrives after destruction is
                // ignored. A failed setup is only logged, and no inventory query starts until
                // refreshBuyHelper is called.
                if (buyHelper == null){
                    return;
                }

                if (!result.isSuccess()) {
                    Log.d(TAG, "Problem setting up in-app billing: " + result);
                    return;
                }
            }
        });

    }

    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void onDestroy() {
        super.onDestroy();

        // Call the ChartBoost onDestroy
        cb.onDestroy(this);

        Log.d(TAG, "Destroying helper.");
        // Any exception from dispose is logged and the reference is still cleared. Every billing
        // callback and the two purchase entry points test buyHelper for null to detect this.
        if (buyHelper != null) {
            try {
                buyHelper.dispose();
            } catch (Exception e) {
                Log.e(TAG, " " + e.getMessage());
            }
            buyHelper = null;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        cb.onStart(this);
        // Starts caching a Chartboost interstitial on every start. The loading flag it sets makes
        // loadAds and loadChartBoost skip duplicate requests until a cache or failure callback
        // arrives.
        cacheChartBoost();

    }

    @Override
    protected void onStop() {
        super.onStop();
        cb.onStop(this);
    }

    @Override
    protected void onActivityResult(int request, int response, Intent data) {
        // Every result goes to GameHelper first and is then offered to the billing helper. Only
        // results the billing helper declines reach the superclass, and when buyHelper is null
        // none of them do.
        gameHelper.onActivityResult(request, response, data);

        // Pass on the activity result to the helper for handling
        if (buyHelper != null) {
            if (!buyHelper.handleActivityResult(request, response, data)) {
                // not handled, so handle it ourselves
                super.onActivityResult(request, response, data);
            } else {
                Log.d(TAG, "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * A null NetworkInfo, as when no network is active, yields false rather than throwing.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();

    }

    public boolean isGoogleActive() {
        return gameHelper.isSignedIn();
    }

    @Override
    public boolean shouldDisplayInterstitial(String s) {
        return true;
    }

    @Override
    public boolean shouldRequestInterstitialsInFirstSession() {
        return true;
    }

    @Override
    public boolean shouldRequestInterstitial(String s) {
        return true;
    }

    @Override
    public boolean shouldDisplayMoreApps() {
        return true;
    }

    @Override
    public boolean shouldRequestMoreApps() {
        return true;
    }

    @Override
    public boolean shouldDisplayLoadingViewForMoreApps() {
        return true;
    }

    @Override
    public boolean shouldPauseClickForConfirmation(Chartboost.CBAgeGateConfirmation cbAgeGateConfirmation) {
        return false;
    }

    @Override
    public void didDismissInterstitial(String s) {
        cb.cacheInterstitial(s);
        PlatformHelper.adActive = false;
    }

    @Override
    public void didFailToLoadInterstitial(String s, CBError.CBImpressionError cbImpressionError) {
        // Resets both Chartboost flags, so the PlatformHelper guards allow a later retry.
        noChartBoostAvailable();
    }

    @Override
    public void didFailToLoadMoreApps(CBError.CBImpressionError cbImpressionError) {

    }

    @Override
    public void didFailToRecordClick(String s, CBError.CBClickError cbClickError) {

    }

    @Override
    public void didShowInterstitial(String s) {

    }

    @Override
    public void didDismissMoreApps() {

    }

    @Override
    public void didCloseInterstitial(String s) {

    }

    @Override
    public void didCloseMoreApps() {

    }

    @Override
    public void didClickInterstitial(String s) {

    }

    @Override
    public void didClickMoreApps() {

    }

    @Override
    public void didCacheMoreApps() {

    }

    @Override
    public void didShowMoreApps() {

    }

    /**
     * These four methods are the end states of a load. Each one sets loaded true or false and
     * always clears loading, which re-opens the guards in PlatformHelper.loadAdmob and
     * loadChartBoost.
     */
    public void noAdmobAvailable(){
        PlatformHelper.admobLoaded = false;
        PlatformHelper.admobLoading = false;
    }

    public void noChartBoostAvailable(){
        PlatformHelper.chartBoostLoaded = false;
        PlatformHelper.chartBoostLoading = false;
    }

    public void hasCachedAdmob(){
        PlatformHelper.admobLoaded = true;
        PlatformHelper.admobLoading = false;
    }

    public void hasCachedChartBoost(){
        PlatformHelper.chartBoostLoaded = true;
        PlatformHelper.chartBoostLoading = false;
    }

    /**
     * Marks the load in progress before calling the SDK, so loadAdmob skips repeat requests. One
     * AdRequest is built lazily and reused for later loads. A thrown exception or a missing
     * interstitial resets the flags at once instead of waiting for a callback.
     */
    public void cacheAdmob(){
        PlatformHelper.admobLoaded = false;
        PlatformHelper.admobLoading = true;
        if (interstitialAd != null){
            if (adRequest == null) {
                adRequest = new AdRequest.Builder().build();
            }

            try {
                interstitialAd.loadAd(adRequest);
            }catch(Exception e){
                noAdmobAvailable();
            }
        }else{
            noAdmobAvailable();
        }
    }

    public void cacheChartBoost(){
        PlatformHelper.chartBoostLoaded = false;
        PlatformHelper.chartBoostLoading = true;
        cb.cacheInterstitial();
    }

    public void showAdmobFullscreen(){
        // Posted to the UI thread, where AdMob interstitials are shown. The flags change inside
        // admobShow, not here.
        runOnUiThread(admobShow);
    }
    /**
     * Shows on the calling thread. adActive is set and loaded is cleared before showing. Loading
     * was already cleared when the ad cached, so the loadChartBoost call passes its guard and
     * requests the next interstitial.
     */
    public void showChartBoostFullscreen(){
        PlatformHelper.adActive = true;
        PlatformHelper.chartBoostLoaded = false;
        cb.showInterstitial();
        PlatformHelper.loadChartBoost();
    }

    /**
     * Shows only an interstitial that reports itself loaded. If there is none, or it is not
     * loaded, AdMob is marked unavailable so isAdAvailable stops counting it. After a show,
     * loadAdmob starts caching the next one.
     */
    Runnable admobShow = new Runnable() {
        @Override
        public void run() {

            if (null == interstitialAd){
                noAdmobAvailable();
            }else{
                if (interstitialAd.isLoaded()){
                    PlatformHelper.adActive = true;
                    PlatformHelper.admobLoaded = false;
                    interstitialAd.show();
                    PlatformHelper.loadAdmob();
                }else{
                    noAdmobAvailable();
                }
            }
        }
    };

    @Override
    public void didCacheInterstitial(String s) {
        hasCachedChartBoost();
    }

    public void googleLogin(){
        // Clears any queued leaderboard action, so a plain sign-in only records success or failure
        // through the native callbacks.
        googlePlayType = 0;
        gameHelper.beginUserInitiatedSignIn();
    }

    public void submitScore(int score) {
        Log.d("Leader", "Java submitScore");
        // Queues the score for onSignInSucceeded. If sign-in fails, googlePlayType is reset and
        // the score is never submitted.
        googlePlayType = 1;
        this.score = score;
        gameHelper.beginUserInitiatedSignIn();
    }

    public void showLeaderboards() {
        Log.d("Leader", "Java showLeaderboards");
        // Queues the leaderboard screen, which onSignInSucceeded opens with
        // startActivityForResult.
        googlePlayType = 2;
        gameHelper.beginUserInitiatedSignIn();
    }

    /**
     * Runs on the UI thread through refreshBuyHelper and starts the first step of the query chain,
     * a detail lookup for the coin SKU. It is skipped while a query is flagged or after disposal.
     * Any exception from starting the query is logged and the chain does not start.
     */
    Runnable buyHelperRefresh = new Runnable() {
        @Override
        public void run() {
            if (!PlatformHelper.buyQueryInProgress && buyHelper != null) {
                buyHelper.flagEndAsync();

                try {
                    List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add(getResources().getString(R.string.sku_inapp_100));
                    buyHelper.queryInventoryAsync(true, moreSkus, mQueryFinishedListener);
                } catch (IllegalStateException ise) {
                    Log.e(TAG, " " + ise.getMessage());
                } catch (Exception e) {
                    Log.e(TAG, " " + e.getMessage());
                }
            }
        }
    };

    /**
     * Uses an empty developer payload and a fixed request code. The result comes back through
     * onActivityResult to the billing helper and then to mPurchaseFinishedListener. An
     * IllegalStateException is swallowed without logging, and other exceptions are logged.
     */
    public void buyCoins() {
        String sku = getResources().getString(R.string.sku_inapp_100);
        String extra = "";
        try {
            if (buyHelper != null){
                buyHelper.flagEndAsync();
                buyHelper.launchPurchaseFlow(this, sku, 10022, mPurchaseFinishedListener, extra);
            }
        }catch (IllegalStateException ise) {
            // Billing client wasn't set up yet
        }catch(Exception e){
            Log.e(TAG, " " + e.getMessage());
        }
    }

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // On any successful purchase, coins are credited through native addCoins before the SKU is
        // checked. The coin SKU is then consumed so it can be bought again. buyInProgress is
        // cleared on every return path, so it stays set only while this callback runs.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            PlatformHelper.buyInProgress = true;

            if (buyHelper == null) {
                PlatformHelper.buyInProgress = false;
                return;
            }

            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            if (result.isFailure()) {
                Log.d(TAG, "Purchase failed");
                PlatformHelper.buyInProgress = false;
                return;
            }

            Log.d(TAG, "Purchase successful.");
            Log.d(TAG, "purchase sku "+purchase.getSku());

            PlatformHelper.addCoins();

            if (purchase.getSku().equals(getResources().getString(R.string.sku_inapp_100))) {
                Log.d(TAG, "Starting  consumption.");
                buyHelper.consumeAsync(purchase, mConsumeFinishedListener);
            }
            PlatformHelper.buyInProgress = false;
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Only logs the consumption outcome. Coins were already credited when the purchase
        // finished, so the matching-SKU branch does no provisioning.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            if (buyHelper == null)
                return;

            if (result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");
                String sku = purchase.getSku();
                if (sku.equalsIgnoreCase(getResources().getString(R.string.sku_inapp_100))) {

                }
            }
            else {
                Log.e(TAG, "Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
        }
    };

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Second step of the refresh chain. A coin purchase still owned, for example one bought
        // but never consumed, is consumed through mConsumeFinishedListener, and that listener
        // credits no coins. buyQueryInProgress is cleared on every path, which ends the chain.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            PlatformHelper.buyQueryInProgress = true;

            Log.d(TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (buyHelper == null){
                PlatformHelper.buyQueryInProgress = false;
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                PlatformHelper.buyQueryInProgress = false;
                return;
            }

            Purchase coinsPurchase = inventory.getPurchase(getResources().getString(R.string.sku_inapp_100));
            if (coinsPurchase != null) {
                buyHelper.consumeAsync(inventory.getPurchase(getResources().getString(R.string.sku_inapp_100)), mConsumeFinishedListener);
            }

            Log.d(TAG, "Query inventory was successful.");
            Log.d(TAG, "Check." + getResources().getString(R.string.sku_inapp_100) + " " + inventory.hasPurchase(getResources().getString(R.string.sku_inapp_100)));

            Log.d(TAG, "Initial inventory query finished; enabling main UI.");
            PlatformHelper.buyQueryInProgress = false;
        }
    };

    // Listener that's called when we finish querying the sku details
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        // First step of the chain. It logs the coin SKU details when present, then starts the
        // owned-items query. On success it leaves buyQueryInProgress set, so refreshes stay
        // blocked until mGotInventoryListener clears the flag.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            PlatformHelper.buyQueryInProgress = true;

            Log.d(TAG, "Query sku items finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (buyHelper == null){
                PlatformHelper.buyQueryInProgress = false;
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                Log.d(TAG, "Failed to query inventory: " + result);
                PlatformHelper.buyQueryInProgress = false;
                return;
            }

            Log.d(TAG, "Query sku items was successful.");

            SkuDetails availableSku100 = inventory.getSkuDetails(getResources().getString(R.string.sku_inapp_100));
            if (availableSku100 != null){
                Log.d(TAG, "sku available coins100 "+ availableSku100.getDescription()+" "+ availableSku100.toString());
            }

            Log.d(TAG, "Initial sku items query finished; enabling main UI.");

            Log.d(TAG, "Querying inventory.");
            buyHelper.queryInventoryAsync(mGotInventoryListener);
        }
    };

    /**
     * PlatformHelper.refreshBuyHelper guards this call with buyQueryInProgress before it is
     * posted.
     */
    public void refreshBuyHelper(){
        runOnUiThread(buyHelperRefresh);
    }

}
