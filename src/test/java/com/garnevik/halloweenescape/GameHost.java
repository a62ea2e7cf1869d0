/*
 * Runs PlatformHelper's static methods by name as a script under Robolectric, printing each return
 * value and the log. Calls come from the comma-separated system property "calls", each a method
 * name with an optional ":int" argument; without the property, a fixed list covering ads, sign-in,
 * scores and buying runs. After each call the main looper is idled and anything started for a
 * result is answered with RESULT_CANCELED, so the next call finds no operation pending.
 */
package com.garnevik.halloweenescape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import static android.app.Activity.RESULT_CANCELED;
import static org.robolectric.Shadows.shadowOf;

/** The start: the host's part under Robolectric, making the game's calls -Dcalls=name[:int],... as the C++ side does. */
@RunWith(RobolectricTestRunner.class)
public class GameHost {
    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> game = AppActivityTest.launch(true);
        ShadowActivity screen = shadowOf(game.get());
        ShadowActivity.IntentSenderRequest closed = null;
        String all = "loadAds,showAd,isAdActive,googleLogin,submitScore:120,showLeaderboards,buyCoins,refreshBuyHelper";
        for (String call : System.getProperty("calls", all).split(",")) {
            String[] name = call.split(":");
            // For example, "submitScore:120" splits into a name and 120 and finds
            // submitScore(int); only no-argument and single-int methods can be reached.
            System.out.println(call + " -> " + (name.length == 1 ? PlatformHelper.class.getMethod(name[0]).invoke(null)
                    : PlatformHelper.class.getMethod(name[0], int.class).invoke(null, Integer.parseInt(name[1]))));
            AppActivityTest.playerWaits();
            // the player closes what the call started for a result
            ShadowActivity.IntentForResult shown = screen.getNextStartedActivityForResult();
            if (shown != null) {
                screen.callOnActivityResult(shown.requestCode, RESULT_CANCELED, null);
            }
            // The last intent sender request stays returned after it has been answered, so
            // comparing it with the last closed one answers each purchase flow only once.
            if (screen.getLastIntentSenderRequest() != closed) {
                closed = screen.getLastIntentSenderRequest();
                screen.callOnActivityResult(closed.requestCode, RESULT_CANCELED, null);
            }
            AppActivityTest.playerWaits();
        }
        System.out.println("game side: coins " + ShadowPlatformHelper.coins + ", login saved " + ShadowPlatformHelper.loginSaved);
        game.pause().stop().destroy();
    }
}
