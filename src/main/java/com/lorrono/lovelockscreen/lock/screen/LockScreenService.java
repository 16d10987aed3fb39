package com.lorrono.lovelockscreen.lock.screen;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.lorrono.lovelockscreen.activity.PasswordLockService;

/**
 * Starts the keypad lock (PasswordLockService) each time the screen turns off. It keeps running
 * only while a non-empty "Pattern" and a true "check_box" are both stored in SettingPreference.
 */
public class LockScreenService extends Service {

    private static LockScreenService instance;

    private BroadcastReceiver screenOffReceiver;

    /**
     * The running service, or null when none runs.
     */
    public static LockScreenService getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startService(new Intent(LockScreenService.this, PasswordLockService.class));
            }
        };
        registerReceiver(screenOffReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    /**
     * Callers start the service after every change, so the settings are checked on each start.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        if (TextUtils.isEmpty(prefs.getString("Pattern", "")) || !prefs.getBoolean("check_box", false)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenOffReceiver);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
