/*
 * Checks the name screen as reached from the main screen. With a stored shape type, all ten digit
 * keys get the heart selector background, the wallpaper view gets a drawable, and the name starts
 * as the i_love_you string. Renaming goes through the edit dialog. A non-empty name confirmed with
 * the positive button is shown and stored under MY_NAME. An empty name, or the negative button,
 * leaves both the text and the stored value unchanged. The tests share the SettingPreference file
 * through prefs, so values are written before the activity is built and read back after the dialog
 * closes.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.activity.SetMyNameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MyNameTest {

    /**
     * Same preference file the screens read; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("SettingPreference", 0);

    /**
     * Builds the main screen, clicks its photo node button and starts the name screen from the
     * intent that click queued, so the screen is reached as a user would reach it.
     */
    private SetMyNameActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_photo_node).performClick();
        return Robolectric.buildActivity(SetMyNameActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the rename dialog, fills its field and presses the given button. The final idle runs
     * main-looper work queued by the click, so the text and preference are updated before the
     * caller asserts.
     */
    private void rename(SetMyNameActivity activity, String name, int button) {
        activity.findViewById(R.id.imgEditName).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edtRename)).setText(name);
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void myNameShowsShapedKeysOnWallpaperAndSavesName() {
        // Written before the screen is built so it reads shape 4; the loop below expects that
        // value to give the heart selector on every key.
        prefs.edit().putInt("SHAPE_TYPE", 4).commit();
        SetMyNameActivity activity = openFromMain();
        for (int i = 0; i <= 9; i++) {
            // The keys are looked up by the names txtNum0 to txtNum9 rather than through a list of
            // ids.
            TextView key = activity.findViewById(activity.getResources()
                    .getIdentifier("txtNum" + i, "id", activity.getPackageName()));
            assertEquals(R.drawable.shape_heart_selector,
                    shadowOf(key.getBackground()).getCreatedFromResId());
        }
        assertNotNull(((ImageView) activity.findViewById(R.id.layout_parent_bg)).getDrawable());
        TextView name = activity.findViewById(R.id.txtMyName);
        assertEquals(activity.getString(R.string.i_love_you), name.getText().toString());

        rename(activity, "Anna", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Anna", name.getText().toString());
        assertEquals("Anna", prefs.getString("MY_NAME", null));
    }

    @Test
    public void emptyNameOrCancelKeepsStoredName() {
        prefs.edit().putString("MY_NAME", "Anna").commit();
        SetMyNameActivity activity = openFromMain();
        TextView name = activity.findViewById(R.id.txtMyName);
        assertEquals("Anna", name.getText().toString());

        // The empty name is confirmed and Bob is cancelled; both must leave Anna in place.
        rename(activity, "", DialogInterface.BUTTON_POSITIVE);
        rename(activity, "Bob", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Anna", name.getText().toString());
        assertEquals("Anna", prefs.getString("MY_NAME", null));
    }
}
