/*
 * Stand-in for the Google Mobile Ads SDK's banner size: a width and height in dp, turned into pixels
 * by the display's density.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
    private static final int ADAPTIVE_BANNER_HEIGHT = 50;

    private final int mWidth;
    private final int mHeight;

    public AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, ADAPTIVE_BANNER_HEIGHT);
    }

    public int getWidthInPixels(Context context) {
        return toPixels(context, mWidth);
    }

    public int getHeightInPixels(Context context) {
        return toPixels(context, mHeight);
    }

    private static int toPixels(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
