package com.lorrono.aesadsnetwork.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's set-up: there is no ad service here, so nothing is initialised.
 */
public class AdsInitializer {

    public static void init(Context context) {
    }
}
