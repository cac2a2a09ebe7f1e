package com.ixvalio;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the game's native side: gives GOAdMob's native methods bodies that record each call, with
 * its arguments, and print it when asked.
 */
@Implements(GOAdMob.class)
public class ShadowGOAdMob {
    static final List<String> sCalls = new ArrayList<>();
    static boolean sPrint = false;

    private static void called(String call) {
        sCalls.add(call);
        if (sPrint) {
            System.out.println("  native " + call);
        }
    }

    /** Puts GOAdMob's static state back as loading the class left it, and forgets the calls. */
    static void reset() {
        ReflectionHelpers.callStaticMethod(GOAdMob.class, "__staticInitializer__");
        sCalls.clear();
    }

    @Implementation
    protected static void admobInterstitialLoaded() {
        called("admobInterstitialLoaded()");
    }

    @Implementation
    protected static void admobInterstitialFailed() {
        called("admobInterstitialFailed()");
    }

    @Implementation
    protected static void admobInterstitialShown() {
        called("admobInterstitialShown()");
    }

    @Implementation
    protected static void admobInterstitialClosed() {
        called("admobInterstitialClosed()");
    }

    @Implementation
    protected static void admobRewardedAdLoaded() {
        called("admobRewardedAdLoaded()");
    }

    @Implementation
    protected static void admobRewardedAdFailed() {
        called("admobRewardedAdFailed()");
    }

    @Implementation
    protected static void admobRewardedAdRewarded(String type, int amount) {
        called("admobRewardedAdRewarded(\"" + type + "\", " + amount + ")");
    }

    @Implementation
    protected static void admobRewardedAdClosed() {
        called("admobRewardedAdClosed()");
    }
}
