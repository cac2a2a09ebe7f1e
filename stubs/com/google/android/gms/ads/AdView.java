/*
 * Stand-in for the Google Mobile Ads SDK's banner view. It shows nothing; loadAd() reports to the
 * listener later, on the main looper, unless the view has been destroyed by then. getRequest() is
 * the stand-in's own: it tells what the banner was last asked for with.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private AdRequest mRequest;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public AdRequest getRequest() {
        return mRequest;
    }

    public void loadAd(AdRequest request) {
        mRequest = request;
        MobileAds.post(() -> {
            if (mDestroyed) {
                return;
            }
            LoadAdError error = MobileAds.checkAdUnit(mAdUnitId);
            if (error != null) {
                mAdListener.onAdFailedToLoad(error);
            } else {
                mAdListener.onAdLoaded();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
    }
}
