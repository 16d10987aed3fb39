/*
 * Covers the settings screen. Opened from the main menu, it shows the str_15 title. Its switches
 * write RANDOM_WAL and AUTO_CAPTURE_IMG to SettingPreference. The pin switch posts, then removes,
 * an ongoing notification under NOTIFICATION_ID that opens MainActivity. The second test checks
 * each share, rate and more-apps button by the intent it starts. That includes two branches that
 * depend on installed packages: sharing goes to the network's own app when it is present, and
 * rating falls back to the store's web page when nothing handles the market link.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void switchesStorePreferencesAndPinNotification() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(settings.getString(R.string.str_15), settings.getSupportActionBar().getTitle());
        SharedPreferences prefs = settings.getSharedPreferences("SettingPreference", 0);

        CompoundButton random = settings.findViewById(R.id.random_wallpaper_btn);
        // Random wallpaper starts checked, so one click must turn RANDOM_WAL to false. The default
        // true passed to getBoolean makes a missing write fail the check.
        assertTrue(random.isChecked());
        random.performClick();
        assertFalse(prefs.getBoolean("RANDOM_WAL", true));
        // Auto capture starts off; it is read with default false, so the check needs an actual
        // write of true.
        settings.findViewById(R.id.auto_capture_image_btn).performClick();
        assertTrue(prefs.getBoolean("AUTO_CAPTURE_IMG", false));

        NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
        View pin = settings.findViewById(R.id.pin_status_bar_btn);
        // The first click pins: the notification must be ongoing and its content intent must
        // target MainActivity. The second click must remove it.
        pin.performClick();
        Notification notification = shadowOf(nm).getNotification(SettingActivity.NOTIFICATION_ID);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent)
                .getSavedIntent().getComponent().getClassName());
        pin.performClick();
        assertNull(shadowOf(nm).getNotification(SettingActivity.NOTIFICATION_ID));
    }

    @Test
    public void shareRateAndMoreAppsButtonsStartTheirIntents() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(settings);
        // Store page address for this package; text shared through the network's app must end with
        // it.
        String store = "https://play.google.com/store/apps/details?id=" + settings.getPackageName();

        settings.findViewById(R.id.fb_share_btn).performClick();
        // Without the network's app installed, sharing opens the web share page with the text in
        // the address.
        assertTrue(shadow.getNextStartedActivity().getDataString()
                .startsWith("https://www.facebook.com/sharer/sharer.php?u="));
        settings.findViewById(R.id.twitter_share_btn).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString()
                .startsWith("https://twitter.com/intent/tweet?text="));
        settings.findViewById(R.id.email_share_btn).performClick();
        Intent mail = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(settings.getString(R.string.app_name), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settings.findViewById(R.id.feedback_btn).performClick();
        assertEquals("market://details?id=" + settings.getPackageName(),
                shadow.getNextStartedActivity().getDataString());
        settings.findViewById(R.id.moreapp_btn).performClick();
        assertEquals("market://search?q=" + settings.getString(R.string.more_apps_query),
                shadow.getNextStartedActivity().getDataString());

        // With the network's app installed, the text goes to it.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // Registering a package with this name makes the share button send ACTION_SEND to that
        // package instead.
        shadowOf(settings.getPackageManager()).installPackage(facebook);
        settings.findViewById(R.id.fb_share_btn).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.facebook.katana", share.getPackage());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        // With no store app, rating falls back to the store's web page.
        shadowOf(settings.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(settings.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(store)), browser);
        settings.findViewById(R.id.feedback_btn).performClick();
        assertEquals(store, shadow.getNextStartedActivity().getDataString());
    }
}
