package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's interstitial ad, which is not rebuilt here: no ad is ever loaded,
 * so isLoaded() answers false and show() does nothing.
 */
public class InterstitialAd {
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
