/*
 * Stand-in for the Google Mobile Ads SDK's AdMob adapter. It does nothing here: its class only keys
 * the network extras bundle of an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
}
