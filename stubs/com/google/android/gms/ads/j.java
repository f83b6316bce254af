package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's interstitial ad, which is not rebuilt here: no ad is ever loaded,
 * so b() (is an ad ready) answers false and i() (show) does nothing.
 */
public class j {
    public boolean b() {
        return false;
    }

    public void i() {
    }
}
