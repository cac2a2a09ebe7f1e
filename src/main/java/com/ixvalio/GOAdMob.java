/*
 * Connects a Cocos2d-x game to the Google Mobile Ads SDK. It keeps one interstitial, one rewarded
 * ad and one banner in static fields and reports each outcome to native code. Each public entry
 * point checks an integer state for its ad format, then posts the SDK work to the activity's UI
 * thread with runOnUiThread. The SDK callbacks then update that state and call the matching native
 * method. Interstitials and banners are refused until admobInit's completion listener has run, and
 * an ad must reach AD_LOADED before it can be shown.
 */
package com.ixvalio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GOAdMob {
    private static final String TAG = "GOADMOB";
    /**
     * Values returned by admobState; SDK_INITIALIZED is stored only by the initialization
     * completion listener in admobInit.
     */
    private static final int SDK_NOT_INITIALIZED = 0;
    private static final int SDK_INITIALIZED = 1;

    /**
     * Lifecycle values shared by the three per-format state fields: interstitials move NOTHING,
     * LOADING, LOADED, SHOWING and back to NOTHING; rewarded ads skip LOADING; the banner only
     * ever holds NOTHING or SHOWING.
     */
    private static final int AD_NOTHING = 0;
    private static final int AD_LOADING = 1;
    private static final int AD_LOADED = 2;
    private static final int AD_SHOWING = 3;

    /**
     * Values for sBannerPos; admobShowBanner treats any value other than BANNER_TOP as bottom
     * placement.
     */
    private static final int BANNER_TOP = 0;
    private static final int BANNER_BOTTOM = 1;

    private static int sSDKState = SDK_NOT_INITIALIZED;
    private static int sInterstitialState = AD_NOTHING;
    private static int sRewardedAdStatus = AD_NOTHING;
    private static int sBannerState = AD_NOTHING;
    /**
     * Each ad object is set when its load succeeds or its view is built, and set back to null when
     * the ad is dismissed, fails or is hidden, so a non-null value means a usable ad for that
     * format.
     */
    private static AdView sBannerView = null;
    private static InterstitialAd sInterstitial = null;
    private static RewardedAd sRewardedAd = null;

    /**
     * Written by admobInitBanner and read when admobShowBanner builds the view, so admobInitBanner
     * must run before a show for the unit id and position to take effect.
     */
    private static String sBannerID;
    private static int sBannerPos = BANNER_TOP;

    // show banner
    private static int sBannerW = 0, sBannerH = 0;
    /**
     * The container and its layout params are kept in fields because the banner's onAdLoaded
     * listener attaches them to the activity later; sBannerW and sBannerH stay 0 until a banner
     * has been laid out.
     */
    private static FrameLayout sBannerContainer = null;
    private static FrameLayout.LayoutParams sBannerContainerParams = null;
    /**
     * Stops the same container from being added to the activity twice if onAdLoaded fires more
     * than once for one banner view; reset to false each time a new banner is built.
     */
    private static boolean sDidAddBannerToView = false;

    /**
     * Read each time a request is built, so a change applies only to later requests; ads already
     * loaded keep the setting they were requested with.
     */
    private static boolean sNPA = false;

    //--------------------------------------------------------------------------------
    // helpers
    //--------------------------------------------------------------------------------

    static int admobState() {
        return sSDKState;
    }

    /**
     * Holds AD_SHOWING from the moment a show is accepted, before the banner has loaded, until
     * admobHideBanner resets it.
     */
    static int admobGetBannerState() {
        return sBannerState;
    }

    /**
     * Returns one of AD_NOTHING through AD_SHOWING, 0 to 3.
     */
    static int admobGetInterstitialState() {
        return sInterstitialState;
    }

    //--------------------------------------------------------------------------------
    // init
    //--------------------------------------------------------------------------------

    static void admobInit(String adUnitId) {
        // sSDKState changes only inside the completion listener, so loads and shows that check it
        // are refused until initialization has actually completed.
        if (sSDKState == SDK_NOT_INITIALIZED) {
            MobileAds.initialize(Cocos2dxActivity.getContext(),
                    new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Log.d(TAG, "onInitializationComplete");
                            sSDKState = SDK_INITIALIZED;
                        }
                    });
        }
        else {
            Log.d(TAG, "already initialized");
        }
    }

    /**
     * Only stores the unit id and the position; no request is made until admobShowBanner.
     */
    static void admobInitBanner(String adUnitId, int pos) {
        sBannerID = adUnitId;
        sBannerPos = pos;
    }

    //--------------------------------------------------------------------------------
    // interstitial
    //--------------------------------------------------------------------------------

    public static native void admobInterstitialLoaded();
    /**
     * These methods are implemented in native code and called from the SDK callbacks below. Closed
     * follows both a dismissal and a failure to show, so Closed can arrive without a preceding
     * Shown.
     */
    public static native void admobInterstitialFailed();
    public static native void admobInterstitialShown();
    public static native void admobInterstitialClosed();

    static void admobLoadInterstitial(String adUnitId) {
        // The checks run on the caller's thread. The state becomes AD_LOADING before the work is
        // posted, so a second call made before the UI-thread runnable runs is refused by the next
        // branch.
        if (sSDKState == SDK_NOT_INITIALIZED) {
            Log.e(TAG, "admobLoadInterstitial, sdk not initialized");
        }
        else if (sInterstitialState != AD_NOTHING) {
            Log.w(TAG, "admobLoadInterstitial, ad already loaded");
        }
        else {
            Log.d(TAG, "admobLoadInterstitial");
            sInterstitialState = AD_LOADING;
            // The Cocos2d-x context must be an Activity; the cast throws otherwise.
            final Activity activity = (Activity) Cocos2dxActivity.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdRequest.Builder adBuilder = new AdRequest.Builder();
                    // The "npa" extra set to "1" on the AdMobAdapter bundle asks for
                    // non-personalized ads.
                    if (sNPA) {
                        Log.d(TAG, "admobLoadInterstitial npa");
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }
                    AdRequest adRequest = adBuilder.build();

                    // On success the ad is stored and the state moves to AD_LOADED. On failure the
                    // state returns to AD_NOTHING, so a new admobLoadInterstitial call is
                    // accepted.
                    InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd inter) {
                            Log.i(TAG, "admobLoadInterstitial onAdLoaded");
                            sInterstitial = inter;
                            sInterstitialState = AD_LOADED;
                            admobInterstitialLoaded();
                        }
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError err) {
                            Log.d(TAG, "admobLoadInterstitial onAdFailedToLoad: " + err.toString());
                            sInterstitial = null;
                            sInterstitialState = AD_NOTHING;
                            admobInterstitialFailed();
                        }
                    });
                }
            });

        }
    }

    static void admobShowInterstitial() {
        if (sSDKState == SDK_NOT_INITIALIZED) {
            Log.e(TAG, "admobShowInterstitial, sdk not initialized");
        }
        else if (sInterstitialState != AD_LOADED) {
            Log.e(TAG, "admobShowInterstitial, no add loaded");
        }
        else {
            Log.d(TAG, "admobShowInterstitial");
            // Set before posting, so repeated show calls are refused while this ad is on screen.
            sInterstitialState = AD_SHOWING;
            final Activity activity = (Activity) Cocos2dxActivity.getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The callback is attached before show so that dismissal and failure both
                    // bring the state back to AD_NOTHING.
                    sInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.d(TAG, "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d(TAG, "Ad dismissed fullscreen content.");
                            // An interstitial serves a single show: after it is dropped, a fresh
                            // admobLoadInterstitial is needed before the next show.
                            sInterstitial = null;
                            sInterstitialState = AD_NOTHING;
                            admobInterstitialClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.e(TAG, "Ad failed to show fullscreen content.");
                            sInterstitial = null;
                            sInterstitialState = AD_NOTHING;
                            admobInterstitialClosed();
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(TAG, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(TAG, "Ad showed fullscreen content.");
                            // Shown is reported only here, once the SDK confirms the ad is on
                            // screen.
                            admobInterstitialShown();
                        }
                    });
                    sInterstitial.show(activity);
                }
            });
        }
    }

    //--------------------------------------------------------------------------------
    // rewarded
    //--------------------------------------------------------------------------------

    public static native void admobRewardedAdLoaded();
    public static native void admobRewardedAdFailed();
    /**
     * Receives the reward item's type and amount; type is replaced by an empty string when the SDK
     * gives null.
     */
    public static native void admobRewardedAdRewarded(String type, int amount);
    public static native void admobRewardedAdClosed();

    static void admobLoadRewardedAd(String adUnitId) {
        // Loads are accepted only in AD_NOTHING. The state is changed only by the load callbacks:
        // AD_LOADED on success, AD_NOTHING on failure.
        if (sRewardedAdStatus == AD_NOTHING) {
            final Activity activity = (Activity) Cocos2dxActivity.getContext();

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdRequest.Builder adBuilder = new AdRequest.Builder();
                    if (sNPA) {
                        Log.d(TAG, "admobLoadRewardedAd npa");
                        Bundle extras = new Bundle();
                        extras.putString("npa", "1");
                        adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                    }
                    AdRequest adRequest = adBuilder.build();

                    RewardedAd.load(activity, adUnitId, adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            Log.d(TAG, loadAdError.toString());
                            // Clearing the ad on failure keeps the rule that a non-null
                            // sRewardedAd is a loaded ad.
                            sRewardedAdStatus = AD_NOTHING;
                            sRewardedAd = null;
                            admobRewardedAdFailed();
                        }

                        @Override
                        public void onAdLoaded(@NonNull RewardedAd ad) {
                            Log.d(TAG, "Ad was loaded.");
                            sRewardedAd = ad;
                            sRewardedAdStatus = AD_LOADED;
                            admobRewardedAdLoaded();
                        }
                    });
                }
            });
        }
        else {
            Log.w(TAG, "admobLoadRewardedAd, bad ad status");
        }
    }

    /**
     * Every check here runs inside the posted runnable, after any UI-thread work that was posted
     * earlier.
     */
    static void admobShowRewardedAd() {
        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // check
                if (sRewardedAd != null && sRewardedAdStatus == AD_LOADED) {
                    // Until the ad is dismissed or fails to show, further show calls are ignored.
                    sRewardedAdStatus = AD_SHOWING;
                    // The callback must be attached before show; both dismissal and failure to
                    // show reset the state and send admobRewardedAdClosed.
                    sRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                            Log.d(TAG, "Ad was clicked.");
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Called when ad is dismissed.
                            Log.d(TAG, "Ad dismissed fullscreen content.");
                            sRewardedAd = null;
                            sRewardedAdStatus = AD_NOTHING;
                            admobRewardedAdClosed();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // Called when ad fails to show.
                            Log.e(TAG, "Ad failed to show fullscreen content.");
                            sRewardedAd = null;
                            sRewardedAdStatus = AD_NOTHING;
                            admobRewardedAdClosed();
                        }

                        @Override
                        public void onAdImpression() {
                            // Called when an impression is recorded for an ad.
                            Log.d(TAG, "Ad recorded an impression.");
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            // Called when ad is shown.
                            Log.d(TAG, "Ad showed fullscreen content.");
                        }
                    });

                    // The reward is reported by its own native call, separately from the close
                    // event sent from the full-screen callback.
                    sRewardedAd.show(activity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                            Log.d(TAG, "The user earned the reward.");
                            int amount = rewardItem.getAmount();
                            String type = rewardItem.getType();
                            // Null is replaced so the native side always receives a string for the
                            // type.
                            if (type == null) {
                                type = "";
                            }
                            admobRewardedAdRewarded(type, amount);
                        }
                    });
                }
                else if (sRewardedAdStatus == AD_SHOWING) {
                    // A show call made while the ad is on screen is dropped with no native
                    // callback.
                    Log.w(TAG, "admobShowRewardedAd, ad already showing");
                }
                else {
                    // With nothing loaded, the native side still gets admobRewardedAdClosed. Every
                    // show call that is not ignored therefore ends in a close event.
                    sRewardedAd = null;
                    sRewardedAdStatus = AD_NOTHING;
                    admobRewardedAdClosed();
                }
            }
        });
    }

    //--------------------------------------------------------------------------------
    // banner
    //--------------------------------------------------------------------------------

    static void admobShowBanner() {
        // An uninitialized SDK and an existing banner both return early, and neither sends any
        // callback.
        if (sSDKState == SDK_NOT_INITIALIZED) {
            Log.e(TAG, "admobShowBanner, sdk not initialized");
            return;
        }
        // Only one banner view exists at a time. admobHideBanner must reset sBannerState before
        // another banner can be created; its view is destroyed on the UI thread first.
        if (sBannerState != AD_NOTHING) {
            Log.w(TAG, "admobShowBanner, banner already showing");
            return;
        }

        Log.d(TAG, "admobShowBanner");

        // Set before posting so that a second call from the caller's thread is refused while this
        // banner is still pending.
        sBannerState = AD_SHOWING;

        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Determine the screen width (less decorations) to use for the ad width
                Activity context = (Activity) Cocos2dxActivity.getContext();
                int wPixels = 0, hPixels = 0;
                float density = 1.0f;
                // On Android R and later, the size is the window bounds minus the system bar
                // insets, counted even when the bars are hidden. For example, 1080x2400 bounds
                // with a 63-pixel top inset and a 126-pixel bottom inset give wPixels 1080 and
                // hPixels 2211.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    Log.d(TAG, "Using new stuff ...");
                    WindowManager wm = context.getWindowManager();
                    WindowMetrics metrics = wm.getCurrentWindowMetrics();
                    // Gets all excluding insets
                    @SuppressLint("WrongConstant") WindowInsets windowInsets = metrics.getWindowInsets();
                    Insets insets = windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());

                    int insetsWidth = insets.right + insets.left;
                    int insetsHeight = insets.top + insets.bottom;

                    // Legacy size that Display#getSize reports
                    final Rect bounds = metrics.getBounds();
                    wPixels = bounds.width() - insetsWidth;
                    hPixels = bounds.height() - insetsHeight;

                    density  = context.getResources().getDisplayMetrics().density;
                } else {
                    // Before Android R, the size comes from the metrics of the default display.
                    Display display = context.getWindowManager().getDefaultDisplay();
                    DisplayMetrics outMetrics = new DisplayMetrics();
                    display.getMetrics(outMetrics);
                    density  = outMetrics.density;
                    wPixels = outMetrics.widthPixels;
                    hPixels = outMetrics.heightPixels;
                }

                // Ad width in dp; the height follows from the adaptive banner size
                int adWidth = (int) (wPixels / density);

                sBannerView = new AdView(context);
                sBannerView.setAdUnitId(sBannerID);
                // The adaptive size takes a width in dp, and the cast above truncates it: 1080
                // pixels at density 2.625 is 411.4, so 411 dp is requested for the current
                // orientation.
                sBannerView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth));

                // Calculate the observed size of the view based on current width
                int adHeight = sBannerView.getAdSize().getHeightInPixels(context);
                // The pixel size of the chosen adaptive size sets the banner's layout params and
                // is what bannerWidth and bannerHeight report.
                int adWidthPixels = sBannerView.getAdSize().getWidthInPixels(context);
                sBannerW = adWidthPixels;
                sBannerH = adHeight;
                Log.d(TAG, "banner " + sBannerW + "x" + sBannerH);
                sBannerContainer = new FrameLayout(context);
                // The container fills the content area and places the banner through its padding,
                // not through gravity.
                sBannerContainerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                if (sBannerPos == BANNER_TOP) {
                    // Left padding centres the banner; for example, a 1080-pixel screen and a
                    // 1078-pixel banner give a padding of 1.
                    sBannerContainer.setPadding((wPixels - adWidthPixels) / 2, 0, 0, 0);
                } else {
                    // Bottom placement uses top padding; for example, hPixels 2211 and a banner
                    // 150 pixels high give 2061, which puts the banner against the lower edge.
                    sBannerContainer.setPadding((wPixels - adWidthPixels) / 2, hPixels - adHeight, 0, 0);
                }

                LinearLayout.LayoutParams bannerParams = new LinearLayout.LayoutParams (adWidthPixels, adHeight);
                sBannerContainer.addView(sBannerView, bannerParams);

                // The banner is attached to the activity only after its first successful load, so
                // nothing is added to the screen before an ad is ready.
                sDidAddBannerToView = false;

                sBannerView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError err) {
                        super.onAdFailedToLoad(err);
                        Log.d(TAG, "onAdFailedToLoad: " + err.toString());
                    }

                    @Override
                    // attach the banner container to the activity on the first load only
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d(TAG, "onAdLoaded, banner");
                        // This flag keeps a later onAdLoaded for the same view from adding the
                        // container a second time.
                        if (!sDidAddBannerToView) {
                            ((Activity) Cocos2dxActivity.getContext()).addContentView(sBannerContainer, sBannerContainerParams);
                            sDidAddBannerToView = true;
                        }
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                    }
                });

                // sNPA is read here on the UI thread, when the runnable runs, not when
                // admobShowBanner is called.
                AdRequest.Builder adBuilder = new AdRequest.Builder();
                if (sNPA) {
                    Log.d(TAG, "admobShowBanner npa");
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                AdRequest adRequest = adBuilder.build();

                // begin load ad
                sBannerView.loadAd(adRequest);
            }
        });
    }

    static void admobHideBanner() {
        // Reset at once, so the state reads AD_NOTHING even when no banner view exists. The view
        // is checked on the UI thread, after a banner still being built by admobShowBanner.
        sBannerState = AD_NOTHING;

        Log.d(TAG, "admobHideBanner");

        final Activity activity = (Activity) Cocos2dxActivity.getContext();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Returns with only a warning when no banner view has been built.
                if (sBannerView == null) {
                    Log.w(TAG, "admobHideBanner, no visible banner");
                    return;
                }
                // Removes the banner from its container, and the container from the content view.
                // The next show creates a fresh one.
                ViewGroup parent = (ViewGroup) sBannerView.getParent();
                // The parent is the container from admobShowBanner. The container's own parent is
                // the activity content view only once onAdLoaded has attached it, so both levels
                // are checked for null.
                if (parent != null) {
                    parent.removeView(sBannerView);
                    if (parent.getParent() != null) {
                        ((ViewGroup) parent.getParent()).removeView(parent);
                    }
                }
                // The view is destroyed and nulled on the UI thread. A show called after this hide
                // builds its banner on the same thread, after this has run.
                sBannerView.destroy();
                // Nulling the field lets the UI-thread work of a later admobShowBanner build a new
                // view without touching the destroyed one.
                sBannerView = null;
            }
        });
    }

    /**
     * Returns 0 until admobShowBanner's UI-thread work has run, and still returns the last
     * banner's size after admobHideBanner.
     */
    static int bannerWidth() {
        return sBannerW;
    }

    static int bannerHeight() {
        return sBannerH;
    }

    //--------------------------------------------------------------------------------
    // consent
    //--------------------------------------------------------------------------------

    static boolean admobNPA() {
        return sNPA;
    }

    /**
     * Only requests built after this call see the new value; a banner already loading or an ad
     * already loaded is not re-requested.
     */
    static void admobSetNPA(boolean npa) {
        Log.d(TAG, "admobSetNPA " + npa);
        sNPA = npa;
    }
}
