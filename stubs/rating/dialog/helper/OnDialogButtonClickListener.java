package rating.dialog.helper;

import hotchemi.android.rate.OnClickButtonListener;

/**
 * Stand-in for the rating dialog library's button listener: android-rate's listener under this
 * name.
 */
public interface OnDialogButtonClickListener extends OnClickButtonListener {
}
