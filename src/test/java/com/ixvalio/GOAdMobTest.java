/*
 * Tests GOAdMob as the game sees it: its getter states, the native callbacks ShadowGOAdMob records
 * in order, the views added under the content frame, and the npa extra in the requests it builds.
 * Each test starts from setUp's fresh static state and activity, calls GOAdMob, then idles the
 * main looper so the stubbed SDK's posted answers run; asserting both before and after that idle
 * tells what happens at once from what waits for the looper.
 */
package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenAd;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Calls GOAdMob as the game's C++ code does, with ShadowGOAdMob recording the native calls. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvalio", shadows = ShadowGOAdMob.class)
public class GOAdMobTest {
    private static final String LOADED = "admobInterstitialLoaded()";
    private static final String FAILED = "admobInterstitialFailed()";
    private static final String SHOWN = "admobInterstitialShown()";
    private static final String CLOSED = "admobInterstitialClosed()";
    private static final String REWARDED_LOADED = "admobRewardedAdLoaded()";
    private static final String REWARDED_FAILED = "admobRewardedAdFailed()";
    private static final String REWARDED_CLOSED = "admobRewardedAdClosed()";

    private Cocos2dxActivity mActivity;
    private ViewGroup mContent;

    @Before
    public void setUp() {
        // GOAdMob's state and the recorded calls are static, so this runs first; otherwise ads,
        // banners and calls from an earlier test could carry into this one.
        ShadowGOAdMob.reset();
        mActivity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        // Banner containers are added as children of this frame, so tests count and inspect its
        // children.
        mContent = mActivity.findViewById(android.R.id.content);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Makes the calls on another thread, as the game's GL thread does, and waits for them. */
    private static void fromGameThread(Runnable calls) throws InterruptedException {
        Thread thread = new Thread(calls);
        thread.start();
        // join() means the calls have returned when this does; work they post to the main looper
        // still waits for idle().
        thread.join();
    }

    private static List<String> calls() {
        return ShadowGOAdMob.sCalls;
    }

    private static void init() {
        GOAdMob.admobInit("app-id");
        idle();
    }

    private static void showBanner(int pos) {
        GOAdMob.admobInitBanner("banner-unit", pos);
        GOAdMob.admobShowBanner();
        idle();
    }

    private AdView bannerAt(int index) {
        // Each banner is the first child of its own container, the content frame's child at index.
        return (AdView) ((ViewGroup) mContent.getChildAt(index)).getChildAt(0);
    }

    private static String npa(AdRequest request) {
        Bundle extras = request.getNetworkExtrasBundle(AdMobAdapter.class);
        return extras == null ? null : extras.getString("npa");
    }

    private static String heldNpa(String field) {
        // Reads GOAdMob's private static ad by field name; getRequest() exists only on the stub.
        return npa(ReflectionHelpers.<FullScreenAd>getStaticField(GOAdMob.class, field).getRequest());
    }

    // one test a job

    @Test
    public void initStartsTheSdkOnItsCallback() {
        GOAdMob.admobInit("app-id");
        // Still 0: the SDK's completion is posted and runs only on idle, which moves the state to
        // 1.
        assertEquals(0, GOAdMob.admobState());
        idle();
        assertEquals(1, GOAdMob.admobState());
        GOAdMob.admobInit("app-id");
        assertTrue(ShadowLog.getLogsForTag("GOADMOB").stream().anyMatch(l -> l.msg.equals("already initialized")));
        assertEquals(1, GOAdMob.admobState());
    }

    @Test
    public void loadsAnInterstitial() {
        init();
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        // 1 while the load is in flight, 2 once its posted answer arrives.
        assertEquals(1, GOAdMob.admobGetInterstitialState());
        idle();
        assertEquals(2, GOAdMob.admobGetInterstitialState());
        assertEquals(List.of(LOADED), calls());
    }

    @Test
    public void showsAnInterstitialUntilDismissed() {
        init();
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        idle();
        GOAdMob.admobShowInterstitial();
        // The stub reports the show synchronously, so SHOWN is recorded before any idle; the
        // dismissal is posted, so CLOSED and state 0 come only after the next idle.
        assertEquals(List.of(LOADED, SHOWN), calls());
        assertEquals(3, GOAdMob.admobGetInterstitialState());
        idle();
        assertEquals(List.of(LOADED, SHOWN, CLOSED), calls());
        assertEquals(0, GOAdMob.admobGetInterstitialState());
    }

    @Test
    public void loadsARewardedAdOnlyWhileNoneIsHeld() {
        // No init() here: the test expects rewarded loads to work without it, unlike the
        // interstitial and banner calls rejected in interstitialAndBannerAreRejectedBeforeInit.
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        idle();
        // A second load while an ad is held must not load again, so only one LOADED is recorded.
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        idle();
        assertEquals(List.of(REWARDED_LOADED), calls());
    }

    @Test
    public void showsARewardedAdThenCloses() {
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        idle();
        GOAdMob.admobShowRewardedAd();
        // a second show while the first is on screen is ignored
        GOAdMob.admobShowRewardedAd();
        idle();
        // The reward carries the stub's fixed "coins" and 10 and arrives before the close, both
        // from the one posted dismissal.
        assertEquals(List.of(REWARDED_LOADED, "admobRewardedAdRewarded(\"coins\", 10)", REWARDED_CLOSED), calls());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void showsAnAdaptiveBannerAtTheBottom() {
        init();
        GOAdMob.admobInitBanner("banner-unit", 1);
        GOAdMob.admobShowBanner();
        // State 3 is set at once, yet the test expects no view until the looper has run.
        assertEquals(3, GOAdMob.admobGetBannerState());
        assertEquals(0, mContent.getChildCount());
        idle();
        // xhdpi is density 2, so 400dp gives 800px wide, and the stub's 50dp adaptive height gives
        // (int)(50*2+0.5) = 100px; the 600dp screen is 1200px high, so a bottom banner's container
        // gets top padding 1200 - 100 = 1100.
        assertEquals(800, GOAdMob.bannerWidth());
        assertEquals(100, GOAdMob.bannerHeight());
        ViewGroup container = (ViewGroup) mContent.getChildAt(0);
        assertEquals(800, bannerAt(0).getLayoutParams().width);
        assertEquals(0, container.getPaddingLeft());
        assertEquals(1200 - 100, container.getPaddingTop());
    }

    @Test
    public void hidesTheBannerAndShowsAFreshOneNext() throws InterruptedException {
        init();
        showBanner(0);
        AdView first = bannerAt(0);
        GOAdMob.admobHideBanner();
        assertEquals(0, GOAdMob.admobGetBannerState());
        idle();
        // Hiding detaches the old AdView; the next show must build a new one rather than reuse it.
        assertNull(first.getParent());
        assertEquals(0, mContent.getChildCount());
        showBanner(0);
        assertEquals(3, GOAdMob.admobGetBannerState());
        assertNotSame(first, bannerAt(0));
        GOAdMob.admobHideBanner();
        idle();
        // hidden before the banner is built
        fromGameThread(() -> {
            GOAdMob.admobShowBanner();
            GOAdMob.admobHideBanner();
        });
        idle();
        assertEquals(0, GOAdMob.admobGetBannerState());
        assertEquals(0, mContent.getChildCount());
    }

    @Test
    public void npaExtraIsOnlyInRequestsBuiltWhileSet() {
        init();
        GOAdMob.admobSetNPA(true);
        assertTrue(GOAdMob.admobNPA());
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        showBanner(0);
        // Requests built while NPA is set carry npa = "1" in the AdMobAdapter extras.
        assertEquals("1", heldNpa("sInterstitial"));
        assertEquals("1", heldNpa("sRewardedAd"));
        assertEquals("1", npa(bannerAt(0).getRequest()));

        GOAdMob.admobSetNPA(false);
        // Showing both ads and hiding the banner empties each slot, so the loads below are
        // accepted and build fresh requests with NPA now off.
        GOAdMob.admobShowInterstitial();
        GOAdMob.admobShowRewardedAd();
        GOAdMob.admobHideBanner();
        idle();
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        showBanner(0);
        assertNull(heldNpa("sInterstitial"));
        assertNull(heldNpa("sRewardedAd"));
        assertNull(npa(bannerAt(0).getRequest()));
    }

    // the rules the jobs rest on

    @Test
    public void interstitialAndBannerAreRejectedBeforeInit() {
        // Before init none of these act: states stay 0, no view is added and no native callback is
        // made.
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        GOAdMob.admobShowInterstitial();
        GOAdMob.admobInitBanner("banner-unit", 0);
        GOAdMob.admobShowBanner();
        idle();
        assertEquals(0, GOAdMob.admobGetInterstitialState());
        assertEquals(0, GOAdMob.admobGetBannerState());
        assertEquals(0, mContent.getChildCount());
        assertEquals(List.of(), calls());
    }

    @Test
    public void interstitialLoadIsRejectedWhileLoadingOrLoaded() {
        init();
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        // Ignored while the first load is in flight, as the later one is once the ad is loaded.
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        idle();
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        idle();
        assertEquals(List.of(LOADED), calls());
        assertEquals(2, GOAdMob.admobGetInterstitialState());
    }

    @Test
    public void failedLoadsReportFailureAndAllowARetry() {
        init();
        // Empty unit ids fail in the stub's checkAdUnit; each failure is reported and returns the
        // slot to empty so the retry below loads.
        GOAdMob.admobLoadInterstitial("");
        GOAdMob.admobLoadRewardedAd("");
        idle();
        assertEquals(0, GOAdMob.admobGetInterstitialState());
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        idle();
        assertEquals(List.of(FAILED, REWARDED_FAILED, LOADED, REWARDED_LOADED), calls());
    }

    @Test
    public void showWithNothingLoaded() {
        init();
        // With nothing loaded the interstitial show reports nothing, while the rewarded show still
        // reports a close.
        GOAdMob.admobShowInterstitial();
        GOAdMob.admobShowRewardedAd();
        idle();
        assertEquals(0, GOAdMob.admobGetInterstitialState());
        assertEquals(List.of(REWARDED_CLOSED), calls());
    }

    @Test
    public void failedShowsEndInTheCloseEvent() {
        init();
        GOAdMob.admobLoadInterstitial("interstitial-unit");
        GOAdMob.admobLoadRewardedAd("rewarded-unit");
        idle();
        // finish() makes the stub's show fail with its not-in-foreground error; the test expects
        // each failed show to report only its close event and the interstitial state to return to
        // 0.
        mActivity.finish();
        GOAdMob.admobShowInterstitial();
        GOAdMob.admobShowRewardedAd();
        idle();
        assertEquals(0, GOAdMob.admobGetInterstitialState());
        assertEquals(List.of(LOADED, REWARDED_LOADED, CLOSED, REWARDED_CLOSED), calls());
    }

    @Test
    @Config(qualifiers = "w400dp-h600dp-xhdpi")
    public void bannerAtTheTopHasNoTopPadding() {
        init();
        showBanner(0);
        assertEquals(0, ((ViewGroup) mContent.getChildAt(0)).getPaddingTop());
    }

    @Test
    public void secondBannerShowIsRejected() throws InterruptedException {
        init();
        GOAdMob.admobInitBanner("banner-unit", 1);
        fromGameThread(() -> {
            // Both shows run before the main looper builds anything, so the second must be
            // rejected by state alone.
            GOAdMob.admobShowBanner();
            GOAdMob.admobShowBanner();
        });
        idle();
        // A show after the banner exists is rejected too: one child and one onAdLoaded log.
        GOAdMob.admobShowBanner();
        idle();
        assertEquals(1, mContent.getChildCount());
        assertEquals(1, ShadowLog.getLogsForTag("GOADMOB").stream().filter(l -> l.msg.equals("onAdLoaded, banner")).count());
    }

    @Test
    public void hidingWithNoBannerWarns() {
        init();
        GOAdMob.admobHideBanner();
        idle();
        assertTrue(ShadowLog.getLogsForTag("GOADMOB").stream().anyMatch(l -> l.msg.equals("admobHideBanner, no visible banner")));
    }
}
