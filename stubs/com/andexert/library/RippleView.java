package com.andexert.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ripple layout library: a RelativeLayout whose tap calls its
 * OnRippleCompleteListener. No ripple is drawn.
 */
public class RippleView extends RelativeLayout {

    public interface OnRippleCompleteListener {
        void onComplete(RippleView rippleView);
    }

    private OnRippleCompleteListener onRippleCompleteListener;

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setOnRippleCompleteListener(OnRippleCompleteListener listener) {
        onRippleCompleteListener = listener;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        // Fires at once; the library calls this only after its ripple animation ends.
        if (onRippleCompleteListener != null) {
            onRippleCompleteListener.onComplete(this);
        }
        return handled;
    }
}
