/*
 * A text view that picks a Roboto typeface from a custom layout attribute when it is inflated.
 * Each font is loaded from assets the first time a view asks for it, and then reused through
 * static fields that every instance shares.
 */
package com.lorrono.lovelockscreen.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;

public class MyTextView extends TextView {

    /**
     * Static caches that applyFont fills lazily; each stays null until the first view asking for
     * that style is inflated.
     */
    public static Typeface regularTypeface;
    public static Typeface boldTypeface;
    public static Typeface lightTypeface;

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(attrs);
    }

    private void applyFont(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FontAtr);
        // Index 0 is the first attribute in the FontAtr styleable; when that attribute is absent,
        // the result is null.
        String fontAtr = typedArray.getString(0);

        // A missing or empty value means regular. Any value other than bold or light (case
        // ignored) leaves the view's default typeface in place.
        if (fontAtr == null || fontAtr.isEmpty()) {
            if (regularTypeface == null)
                regularTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
            this.setTypeface(regularTypeface);
        } else if (fontAtr.equalsIgnoreCase("bold")) {
            if (boldTypeface == null)
                boldTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Medium.ttf");
            this.setTypeface(boldTypeface);
        } else if (fontAtr.equalsIgnoreCase("light")) {
            if (lightTypeface == null)
                lightTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Light.ttf");
            this.setTypeface(lightTypeface);
        }
        // Recycled once, after whichever branch ran, since the typed array must be handed back
        // after reading.
        typedArray.recycle();
    }

}
