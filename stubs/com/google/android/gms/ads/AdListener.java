/*
 * Stand-in for the Google Mobile Ads SDK's banner listener: each event does nothing unless
 * overridden.
 */
package com.google.android.gms.ads;

import androidx.annotation.NonNull;

public abstract class AdListener {
    public void onAdClicked() {
    }

    public void onAdFailedToLoad(@NonNull LoadAdError error) {
    }

    public void onAdLoaded() {
    }

    public void onAdImpression() {
    }
}
