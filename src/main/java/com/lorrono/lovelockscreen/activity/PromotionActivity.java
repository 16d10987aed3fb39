/*
 * Launch screen built on the ad library's StartActivity; startApp is overridden to open
 * MainActivity, and onCreate only defers to the base class.
 */
package com.lorrono.lovelockscreen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;

import com.lorrono.aesadsnetwork.StartActivity;

public class PromotionActivity extends StartActivity {
    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    public void startApp() {
        startActivity(new Intent(this, MainActivity.class));
    }
}
