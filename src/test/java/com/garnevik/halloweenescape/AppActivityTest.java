/*
 * Runs Robolectric tests that drive AppActivity and PlatformHelper against stub services.
 * PlayStore installs a fake billing service, the ConnectivityManager shadow toggles the network,
 * and the main looper is idled by hand so posted callbacks run. Each test launches the activity,
 * optionally with a store, calls PlatformHelper's static methods, and checks its static flags,
 * lines logged under the tag "activity", started intents and what ShadowPlatformHelper recorded.
 */
package com.garnevik.halloweenescape;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.PlayStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    android.app.Application device = RuntimeEnvironment.getApplication();
    ConnectivityManager network = device.getSystemService(ConnectivityManager.class);
    /**
     * Captured at construction so that online(true) can restore the default network after
     * online(false) has set it to null.
     */
    NetworkInfo connected = network.getActiveNetworkInfo();

    @Before
    public void noAdYet() {
        // These flags are static, so without this reset they would carry over from one test to the
        // next.
        PlatformHelper.adActive = PlatformHelper.admobLoaded = PlatformHelper.chartBoostLoaded = false;
    }

    static ActivityController<AppActivity> launch(boolean store) {
        if (store) {
            // The store need not be kept, since its constructor registers it as the service that
            // binding the Play Store reaches.
            new PlayStore(RuntimeEnvironment.getApplication(), "coins_100");
        }
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    void online(boolean online) {
        shadowOf(network).setActiveNetworkInfo(online ? connected : null);
    }

    static long logged(String message) {
        return ShadowLog.getLogsForTag("activity").stream().filter(log -> log.msg.startsWith(message)).count();
    }

    static void playerWaits() {
        // Runs everything posted to the main looper, such as IabHelper's reports and the stub ads
        // closing.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void startsChecksTheNetworkAndReleasesBillingOnDestroy() {
        ActivityController<AppActivity> game = launch(true);
        assertSame(game.get(), PlatformHelper.context);
        assertTrue(PlatformHelper.chartBoostLoaded);
        assertEquals(1, logged("Setup finished."));
        assertEquals(0, logged("Problem setting up"));
        assertTrue(PlatformHelper.isNetworkAvailable());
        online(false);
        assertFalse(PlatformHelper.isNetworkAvailable());
        game.pause().stop().destroy();
        // Destroying the activity has to unbind the billing service, leaving no bound connection.
        assertTrue(shadowOf(device).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void chartboostLoadsOnlineShowsAndRecachesAfterClose() {
        online(false);
        launch(true);
        PlatformHelper.loadAds();
        // While offline, nothing is cached or loading, so showAd has nothing to show.
        assertFalse(PlatformHelper.isAdAvailable() || PlatformHelper.chartBoostLoading || PlatformHelper.showAd());
        online(true);
        PlatformHelper.loadAds();
        assertTrue(PlatformHelper.isAdAvailable() && PlatformHelper.showAd() && PlatformHelper.isAdActive());
        // Idling runs the stub's posted close, after which the ad is no longer active and a
        // Chartboost ad counts as loaded again.
        playerWaits();
        assertFalse(PlatformHelper.isAdActive());
        assertTrue(PlatformHelper.chartBoostLoaded);
    }

    @Test
    public void admobLoadsOnlineAndShowsWhenChartboostHasNothing() {
        online(false);
        launch(true);
        PlatformHelper.loadAdmob();
        assertFalse(PlatformHelper.admobLoaded || PlatformHelper.admobLoading);
        online(true);
        PlatformHelper.loadAdmob();
        // Chartboost never cached anything in this test, so showAd has to use the loaded AdMob
        // interstitial.
        assertTrue(PlatformHelper.admobLoaded && PlatformHelper.showAd() && PlatformHelper.isAdActive());
        playerWaits();
        assertFalse(PlatformHelper.isAdActive());
    }

    @Test
    public void signInSavesItsResultForTheGame() {
        launch(true);
        PlatformHelper.googleLogin();
        assertTrue(PlatformHelper.isGoogleActive() && ShadowPlatformHelper.loginSaved);
        online(false);
        PlatformHelper.googleLogin();
        // Offline, the sign-in fails and the game side records a failed login.
        assertFalse(PlatformHelper.isGoogleActive() || ShadowPlatformHelper.loginSaved);
    }

    @Test
    public void leaderboardKeepsTheBestScoreAndIsShownForResult50() {
        ShadowActivity screen = shadowOf(launch(true).get());
        PlatformHelper.submitScore(120);
        // The lower second score must not replace 120, because the stub keeps the maximum per
        // leaderboard id.
        PlatformHelper.submitScore(80);
        PlatformHelper.showLeaderboards();
        ShadowActivity.IntentForResult shown = screen.getNextStartedActivityForResult();
        assertEquals(50, shown.requestCode);
        assertEquals(device.getString(R.string.leaderboard_id), shown.intent.getStringExtra("leaderboard_id"));
        assertEquals(120L, shown.intent.getLongExtra("best_score", 0));
    }

    @Test
    public void cancelledOrUnverifiedPurchasesGiveNoCoins() {
        ShadowActivity screen = shadowOf(launch(true).get());
        PlatformHelper.buyCoins();
        // The purchase is started for a result with request code 10022, which callOnActivityResult
        // has to reuse to reach handleActivityResult.
        assertEquals(10022, screen.getLastIntentSenderRequest().requestCode);
        assertEquals("coins_100", shadowOf(device).getNextStartedActivity().getStringExtra("sku"));
        screen.callOnActivityResult(10022, RESULT_CANCELED, null);
        // Idling frees the helper's async slot; without it, flagStartAsync would throw on the
        // second buyCoins.
        playerWaits();
        PlatformHelper.buyCoins();
        String claimed = "{\"productId\":\"coins_100\",\"purchaseToken\":\"t\"}";
        // This result says OK, but its signature does not verify against the app's key, so it
        // counts as a failure and adds no coins.
        screen.callOnActivityResult(10022, RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", claimed).putExtra("INAPP_DATA_SIGNATURE", "c2ln"));
        playerWaits();
        assertEquals(2, logged("Purchase failed"));
        assertEquals(0, ShadowPlatformHelper.coins);
    }

    @Test
    public void withoutAStoreSetupFailsAndBuyingDoesNothing() {
        ShadowActivity screen = shadowOf(launch(false).get());
        // With no store registered, setup fails, the helper never becomes usable, and no purchase
        // screen is ever launched.
        assertEquals(1, logged("Problem setting up in-app billing"));
        PlatformHelper.buyCoins();
        assertNull(screen.getLastIntentSenderRequest());
    }

    @Test
    public void refreshQueriesDetailsThenInventoryAndCanRepeat() {
        launch(true);
        for (int refresh = 1; refresh <= 2; refresh++) {
            PlatformHelper.refreshBuyHelper();
            playerWaits();
            // The counts rise to 1 and then 2 only if the first refresh cleared buyQueryInProgress
            // and freed the helper's slot, letting the second refresh run.
            assertEquals(refresh, logged("sku available coins100 coins 100"));
            assertEquals(refresh, logged("Query inventory was successful."));
            assertFalse(PlatformHelper.buyQueryInProgress);
        }
    }
}
