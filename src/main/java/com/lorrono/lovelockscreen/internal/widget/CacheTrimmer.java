package com.lorrono.lovelockscreen.internal.widget;

import android.content.Context;

/**
 * Called by the pattern views when building their nodes runs slow.
 */
public class CacheTrimmer {

    public static void trim(Context context) {
        System.gc();
    }
}
