/*
 * Static bridge from the native game code to the activity. Ad, sign-in, leaderboard and purchase
 * requests are forwarded to context, and the static flags hold ad and billing state between those
 * calls and the SDK callbacks. context must be set, as AppActivity.onCreate does, before any
 * method that uses it. The three native methods report purchased coins and login outcomes back to
 * the game.
 */
package com.garnevik.halloweenescape;

public class PlatformHelper {
    public static AppActivity context = null;
    public static boolean adActive = false;
    public static boolean chartBoostLoaded = false;
    public static boolean chartBoostLoading = false;
    public static boolean admobLoaded = false;
    public static boolean admobLoading = false;
    public static boolean buyQueryInProgress = false;
    public static boolean buyInProgress = false;


    public static boolean isNetworkAvailable(){
        return context.isNetworkAvailable();
    }

    public static boolean isGoogleActive(){
        // Sign-in state is only reported while a network is connected, so offline always yields
        // false.
        if (context.isNetworkAvailable()){
            return context.isGoogleActive();
        }else{
            return false;
        }
    }

    public static void loadAds(){
        // Only Chartboost is requested here. AdMob caching starts only through loadAdmob.
        if (!chartBoostLoaded && !chartBoostLoading){
            context.cacheChartBoost();
        }
    }

    public static void loadAdmob() {
        if (!admobLoaded && !admobLoading) {
            context.cacheAdmob();
        }
    }

    public static void loadChartBoost() {
        if (!chartBoostLoaded && !chartBoostLoading) {
            context.cacheChartBoost();
        }
    }

    public static boolean isAdActive(){
        return adActive;
    }

    /**
     * Chartboost wins when both networks are loaded. A true result means a show was started: for
     * AdMob, the loaded check runs later on the UI thread and may still mark the ad unavailable
     * there.
     */
    public static boolean showAd() {
        boolean result = false;
        if (chartBoostLoaded) {
            context.showChartBoostFullscreen();
            result = true;
        } else if (admobLoaded) {
            context.showAdmobFullscreen();
            result = true;
        }
        return result;
    }

    public static boolean isAdAvailable(){
        return admobLoaded || chartBoostLoaded;
    }

    public static void googleLogin(){
        context.googleLogin();
    }

    public static void submitScore(int score){
        context.submitScore(score);
    }

    public static void showLeaderboards(){
        context.showLeaderboards();
    }

    public static void buyCoins(){
        if (!buyInProgress){
            context.buyCoins();
        }
    }

    public static void refreshBuyHelper(){
        if (!buyQueryInProgress) {
            context.refreshBuyHelper();
        }
    }

    public native static void addCoins();
    public native static void saveSuccessfulLogin();
    public native static void saveFailedLogin();
}
