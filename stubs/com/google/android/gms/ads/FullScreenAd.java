/*
 * Stand-in for what the Google Mobile Ads SDK's interstitial and rewarded ads share. It shows
 * nothing: a load answers later, on the main looper, with a new ad or an error; a show on an
 * activity in the foreground is on screen at once, and the user watches and closes it later. An ad
 * is shown once only.
 * getRequest() is the stand-in's own: it tells what the ad was asked for with.
 */
package com.google.android.gms.ads;

import android.app.Activity;

import java.util.function.Supplier;

public abstract class FullScreenAd {
    private final AdRequest mRequest;
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    protected FullScreenAd(AdRequest request) {
        mRequest = request;
    }

    protected static <AdT> void load(String adUnitId, AdLoadCallback<AdT> callback, Supplier<AdT> newAd) {
        MobileAds.post(() -> {
            LoadAdError error = MobileAds.checkAdUnit(adUnitId);
            if (error != null) {
                callback.onAdFailedToLoad(error);
            } else {
                callback.onAdLoaded(newAd.get());
            }
        });
    }

    public AdRequest getRequest() {
        return mRequest;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    /** Shows the ad; watched runs once the user has seen it to its end, before it is closed. */
    protected void show(Activity activity, Runnable watched) {
        if (activity.isFinishing() || activity.isDestroyed()) {
            mCallback.onAdFailedToShowFullScreenContent(new AdError(3,
                    "The ad can not be shown when app is not in foreground.", "com.google.android.gms.ads"));
            return;
        }
        if (mShown) {
            mCallback.onAdFailedToShowFullScreenContent(new AdError(1,
                    "The ad has already been shown.", "com.google.android.gms.ads"));
            return;
        }
        mShown = true;
        mCallback.onAdShowedFullScreenContent();
        mCallback.onAdImpression();
        MobileAds.post(() -> {
            watched.run();
            mCallback.onAdDismissedFullScreenContent();
        });
    }
}
