/*
 * Stand-in for the Google Mobile Ads SDK, which serves no ads here. Like the real SDK, it answers
 * later, on the main looper: initialize() reports completion once that looper runs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }

    /** Runs an SDK callback on the main looper, after the call that asked for it returns. */
    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** Loads with no ad unit id fail, as they do with the real SDK. */
    static LoadAdError checkAdUnit(String adUnitId) {
        if (adUnitId == null || adUnitId.isEmpty()) {
            return new LoadAdError(1, "Invalid ad unit ID.", "com.google.android.gms.ads");
        }
        return null;
    }
}
