package com.lorrono.lovelockscreen.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.bsoft.app.lockscreen.password.R;

/**
 * Share, mail and store actions behind the settings buttons. Each one starts a single intent.
 */
public class AppUtils {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final String TWITTER_PACKAGE = "com.twitter.android";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=";

    /**
     * Shares the store link through the network's app when installed, else its web share page.
     */
    public static void shareOnFacebook(Activity activity) {
        String link = storeLink(activity);
        if (isInstalled(activity, FACEBOOK_PACKAGE)) {
            activity.startActivity(shareIntent(shareText(activity)).setPackage(FACEBOOK_PACKAGE));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/sharer/sharer.php?u=" + Uri.encode(link))));
        }
    }

    /**
     * Same as shareOnFacebook, with the whole text going into the web page's tweet.
     */
    public static void shareOnTwitter(Activity activity) {
        String text = shareText(activity);
        if (isInstalled(activity, TWITTER_PACKAGE)) {
            activity.startActivity(shareIntent(text).setPackage(TWITTER_PACKAGE));
        } else {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://twitter.com/intent/tweet?text=" + Uri.encode(text))));
        }
    }

    public static void sendEmail(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, storeLink(activity));
        activity.startActivity(intent);
    }

    /**
     * Opens this app's page in the store app, or on the web when no store app is there.
     */
    public static void rateApp(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink(activity))));
        }
    }

    /**
     * Store search for R.string.more_apps_query, in the store app or else on the web.
     */
    public static void rateOtherApp(Activity activity) {
        String query = activity.getString(R.string.more_apps_query);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://search?q=" + query)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=" + query)));
        }
    }

    private static String storeLink(Activity activity) {
        return STORE_WEB_URL + activity.getPackageName();
    }

    private static String shareText(Activity activity) {
        return activity.getString(R.string.app_name) + " " + storeLink(activity);
    }

    private static Intent shareIntent(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private static boolean isInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
