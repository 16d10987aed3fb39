package com.lorrono.lovelockscreen.util;

import android.content.Context;

/**
 * Stand-in for the interstitial ad service: no ad is loaded or shown.
 */
public class InterstitialManager {

    public InterstitialManager(Context context) {
    }

    public void loadInterstitial() {
    }

    public void showInterstitial() {
    }
}
