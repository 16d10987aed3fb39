package com.image.loader;

import android.content.Context;

import com.squareup.picasso.Picasso;

/**
 * Stand-in for the image loading library: hands on to Picasso, whose request chain the callers use.
 */
public class ImageLoader {

    public static Picasso with(Context context) {
        return Picasso.with(context);
    }
}
