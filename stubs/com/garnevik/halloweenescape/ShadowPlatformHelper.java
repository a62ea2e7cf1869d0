// Stand-in for the C++ game behind PlatformHelper's natives (not rebuilt): a Robolectric shadow keeping what the game keeps.
package com.garnevik.halloweenescape;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(PlatformHelper.class)
public class ShadowPlatformHelper {
    public static int coins;
    public static Boolean loginSaved; // null until a sign-in is saved

    @Implementation
    protected static void addCoins() {
        coins += 100;
    }

    @Implementation
    protected static void saveSuccessfulLogin() {
        loginSaved = true;
    }

    @Implementation
    protected static void saveFailedLogin() {
        loginSaved = false;
    }
}
