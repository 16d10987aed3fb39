package rating.dialog.helper;

import android.app.Activity;
import android.content.Context;

import hotchemi.android.rate.AppRate;

/**
 * Stand-in for the rating dialog library: hands on to android-rate's AppRate, which takes the same
 * builder calls.
 */
public class DialogFragmentHelper {

    public static AppRate with(Context context) {
        return AppRate.with(context);
    }

    /**
     * Shows the rating dialog when its conditions are met, and tells whether it did.
     */
    public static boolean showDialogIfNeeded(Activity activity) {
        return AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
