/*
 * Shows the settings screen and binds each switch to a boolean in SettingPreference. Each switch
 * is set from its stored value before its listener is attached, and it then writes the new value
 * with apply on every change. The pin switch also posts or cancels an ongoing notification that
 * opens MainActivity. The ripple buttons hand sharing, email, rating and other-app links to
 * AppUtils. An interstitial is loaded in onCreate and shown when the user leaves with back.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lorrono.lovelockscreen.customview.MySwitch;
import com.lorrono.lovelockscreen.util.AppUtils;
import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.andexert.library.RippleView;
import com.bsoft.app.lockscreen.password.R;

/**
 * Activity for settings
 */
public class SettingActivity extends AppCompatActivity {
    /**
     * Preference key for the pin switch, read in initSwitches to restore its state.
     */
    public static final String PIN_STATUS_BAR_KEY = "PIN_STATUS_BAR";
    public  static final String AUTO_CAPTURE_KEY = "AUTO_CAPTURE_IMG";
    /**
     * Used for both notify and cancel, so turning the switch off removes the same notification
     * that turning it on posted.
     */
    public static final int NOTIFICATION_ID = 3711;

    private InterstitialManager adHelper = null;
    private MySwitch randomWallpaperSwitch = null;
    private MySwitch pinStatusBarSwitch = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        setupToolbar();
        initSwitches();

        adHelper = new InterstitialManager(this);
        adHelper.loadInterstitial();
    }

    private void initSwitches() {
        SharedPreferences sharedPreferences = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE);
        sharedPreferences.getBoolean("SHORTCUT_TURNOFF", false);

        // Random wallpaper button
        randomWallpaperSwitch = (MySwitch) findViewById(R.id.random_wallpaper_btn);
        // Defaults to true when the key was never written. SetWallpaperActivity writes false when
        // a specific wallpaper is chosen.
        randomWallpaperSwitch.setChecked(sharedPreferences.getBoolean("RANDOM_WAL", true));
        // Attached after setChecked, so restoring the stored state does not trigger a write.
        randomWallpaperSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean("RANDOM_WAL", isChecked)
                        .apply();
            }
        });

        ((RippleView) findViewById(R.id.fb_share_btn)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                // RippleView callbacks fire when the ripple animation completes, so each action
                // starts after the touch effect.
                AppUtils.shareOnFacebook(SettingActivity.this);
            }
        });
        ((RippleView) findViewById(R.id.email_share_btn)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                AppUtils.sendEmail(SettingActivity.this);
            }
        });
        ((RippleView) findViewById(R.id.twitter_share_btn)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                AppUtils.shareOnTwitter(SettingActivity.this);
            }
        });
        ((RippleView) findViewById(R.id.feedback_btn)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                AppUtils.rateApp(SettingActivity.this);
            }
        });

        ((RippleView) findViewById(R.id.moreapp_btn)).setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView rippleView) {
                AppUtils.rateOtherApp(SettingActivity.this);
            }
        });

        pinStatusBarSwitch = (MySwitch) findViewById(R.id.pin_status_bar_btn);
        boolean pinned = sharedPreferences.getBoolean(PIN_STATUS_BAR_KEY, false);
        // Set before the listener is attached, so opening the screen does not repost the
        // notification. It only appears or disappears when the user flips the switch.
        pinStatusBarSwitch.setChecked(pinned);
        pinStatusBarSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(PIN_STATUS_BAR_KEY, isChecked)
                        .apply();

                // The preference is saved first, then the notification is brought in line with it.
                updatePinNotification(isChecked);
            }
        });

        MySwitch autoImgcaptureSwitch = (MySwitch) findViewById(R.id.auto_capture_image_btn);
        autoImgcaptureSwitch.setChecked(
                sharedPreferences.getBoolean(AUTO_CAPTURE_KEY, false)
        );
        autoImgcaptureSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                        .edit()
                        .putBoolean(AUTO_CAPTURE_KEY, isChecked)
                        .apply();
            }
        });
    }

    private void updatePinNotification(boolean status) {

        if (status) {
            // open main activity
            Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
            // With request code 62 and FLAG_UPDATE_CURRENT, turning the switch on again reuses the
            // matching PendingIntent and replaces its extras instead of creating another one.
            PendingIntent resultPendingIntent =
                    PendingIntent.getActivity(
                            getApplicationContext(),
                            62,
                            resultIntent,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            // create notification message
            NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentTitle(getString(R.string.app_name));
            builder.setContentText(getString(R.string.notification_message));
            // An ongoing notification can't be swiped away, and without auto-cancel it stays after
            // a tap, so only switching off removes it.
            builder.setAutoCancel(false).setOngoing(true).setContentIntent(resultPendingIntent);

            // show notification message
            NotificationManager mNotifyMgr =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Posting again with the same id replaces an earlier notification rather than adding a
            // second one.
            mNotifyMgr.notify(NOTIFICATION_ID, builder.build());

        } else {
            // close notification message if it is showing
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
        }
    }

    private void setupToolbar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(R.drawable.gear39);
        setSupportActionBar(mToolbar);
        // setSupportActionBar must run first, or there is no action bar to set the title on.
        getSupportActionBar().setTitle(R.string.str_15);

        // The title view that BitmapUtils finds in the toolbar gets the Roboto Medium font from
        // the app's assets.
        TextView tvTitle = BitmapUtils.getToolbarTitleView(mToolbar);
        tvTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; the result is only passed to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back shows the interstitial before the default handling finishes the activity.
        if(adHelper != null)
            adHelper.showInterstitial();

        super.onBackPressed();
    }
}
