package com.lorrono.lovelockscreen.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.lorrono.lovelockscreen.activity.ScreenLockActivity;

/**
 * Each decoder reads the bounds first, then decodes at the sample size
 * ScreenLockActivity.calculateInSampleSize picks for the requested size.
 */
public class BitmapUtils {

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int id, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);
        options.inSampleSize = ScreenLockActivity.calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    public static Bitmap decodeSampledBitmapFromFile(String path, int w, int h) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = ScreenLockActivity.calculateInSampleSize(options, w, h);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Decodes the drawable of that name in the app's package.
     */
    public static Bitmap decodeSampledBitmapFromResourceName(String name, Context context, int w, int h) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "drawable", context.getPackageName());
        return decodeSampledBitmapFromResource(res, id, w, h);
    }

    /**
     * The toolbar keeps its title in a child TextView, added once a title is set. Returns the
     * child whose text is the toolbar's title, or null when there is none.
     */
    public static TextView getToolbarTitleView(Toolbar toolbar) {
        CharSequence title = toolbar.getTitle();
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof TextView && title != null
                    && title.toString().equals(((TextView) child).getText().toString())) {
                return (TextView) child;
            }
        }
        return null;
    }
}
