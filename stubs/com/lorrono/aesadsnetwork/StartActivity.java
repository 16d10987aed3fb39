package com.lorrono.aesadsnetwork;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ad network's start screen. It shows no promotion: it hands straight on to
 * the app through startApp, then finishes.
 */
public abstract class StartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startApp();
        finish();
    }

    public abstract void startApp();
}
