/*
 * A switch that, once inflated from layout XML, swaps its background for a fixed selector drawable
 * right after the base constructor has run.
 */
package com.lorrono.lovelockscreen.customview;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

import com.bsoft.app.lockscreen.password.R;

public class MySwitch extends SwitchCompat {

    public MySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyBackground();
    }

    private void applyBackground() {

        setBackgroundResource(R.drawable.selector_01);
    }
}
