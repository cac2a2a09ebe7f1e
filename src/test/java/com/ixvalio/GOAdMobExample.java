/*
 * Runs the whole ad flow once under Robolectric and prints what happens, asserting nothing. run()
 * first builds the activity, whose stub records itself as the context
 * Cocos2dxActivity.getContext() hands out. It then drives each GOAdMob call through step(), which
 * idles the main looper so the stubbed SDK's posted answers arrive before the states are printed.
 */
package com.ixvalio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Does what the game does: starts its Cocos2dxActivity and calls GOAdMob as its C++ code would,
 * letting the main looper run between calls. Prints each native callback as it arrives, then the
 * states read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvalio", shadows = ShadowGOAdMob.class)
public class GOAdMobExample {
    @Test
    public void run() {
        // Set before any call so ShadowGOAdMob echoes each native callback as it records it,
        // interleaved with the step lines.
        ShadowGOAdMob.sPrint = true;
        Robolectric.buildActivity(Cocos2dxActivity.class).setup();

        GOAdMob.admobSetNPA(true);
        System.out.println("admobSetNPA(true): admobNPA() = " + GOAdMob.admobNPA());
        step("admobInit(\"app-id\")", () -> GOAdMob.admobInit("app-id"));
        step("admobLoadInterstitial(\"interstitial-unit\")", () -> GOAdMob.admobLoadInterstitial("interstitial-unit"));
        step("admobShowInterstitial()", GOAdMob::admobShowInterstitial);
        step("admobLoadRewardedAd(\"rewarded-unit\")", () -> GOAdMob.admobLoadRewardedAd("rewarded-unit"));
        step("admobShowRewardedAd()", GOAdMob::admobShowRewardedAd);
        step("admobInitBanner(\"banner-unit\", 1), admobShowBanner()", () -> {
            GOAdMob.admobInitBanner("banner-unit", 1);
            GOAdMob.admobShowBanner();
        });
        System.out.println("  banner " + GOAdMob.bannerWidth() + "x" + GOAdMob.bannerHeight() + " px");
        step("admobHideBanner()", GOAdMob::admobHideBanner);
    }

    private static void step(String calls, Runnable call) {
        System.out.println(calls);
        call.run();
        // Without this idle the stub SDK's posted callbacks would not yet have run, so the states
        // printed below would still show each request in flight.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("  sdk " + GOAdMob.admobState() + ", interstitial "
                + GOAdMob.admobGetInterstitialState() + ", banner " + GOAdMob.admobGetBannerState());
    }
}
