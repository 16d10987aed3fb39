/*
 * An image view that keeps itself square: it lets the normal measure pass run, then replaces the
 * height with the measured width.
 */
package com.lorrono.lovelockscreen.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {
    public SquareImageView(Context context) {
        super(context);
    }
    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    @Override
    protected void onMeasure(int cx, int cy) {
        // The base pass must run first so that getMeasuredWidth returns this pass's width; for
        // example, a result of 200x120 becomes 200x200.
        super.onMeasure(cx, cy);
        // Height follows the measured width to keep the view square
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
