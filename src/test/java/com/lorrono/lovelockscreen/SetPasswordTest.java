/*
 * Checks the four-digit code screen by tapping its keypad views. A new code is typed twice. A
 * mismatch shows the not-matched title, shakes the dots and clears them, then returns to the set
 * title. A match stores the code under the Pattern key, returns RESULT_OK, finishes and starts
 * LockScreenService. When a code is already stored, it must be typed correctly before a new one is
 * accepted. KEYS and the view-based type helper are package-visible for other tests in the
 * package.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.SetPasswordActivity;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest {

    /**
     * Indexed by digit value, so KEYS[3] is the view for 3; the order must stay 0 to 9.
     */
    static final int[] KEYS = {R.id.txtNum0, R.id.txtNum1, R.id.txtNum2, R.id.txtNum3, R.id.txtNum4,
            R.id.txtNum5, R.id.txtNum6, R.id.txtNum7, R.id.txtNum8, R.id.txtNum9};

    private final SharedPreferences prefs =
            RuntimeEnvironment.getApplication().getSharedPreferences("SettingPreference", 0);

    /** Taps the digit keys, and the delete key for 'X', under root. */
    static void type(View root, String keys) {
        for (char c : keys.toCharArray()) {
            // c - '0' turns a digit character into its index, for example '7' gives 7. Only digits
            // and X are handled.
            root.findViewById(c == 'X' ? R.id.txtXBtn : KEYS[c - '0']).performClick();
        }
    }

    private static void type(Activity a, String code) {
        type(a.getWindow().getDecorView(), code);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_set_passwd_title)).getText().toString();
    }

    /**
     * Idles first so queued work has run. The li0 row must then have an animation, and the fourth
     * dot, txtPass4, must be back to empty_lock.
     */
    private static void assertShookAndCleared(Activity a) {
        ShadowLooper.idleMainLooper();
        assertFalse(shadowOf((View) a.findViewById(R.id.li0)).getAnimations().isEmpty());
        int dot = shadowOf(((ImageView) a.findViewById(R.id.txtPass4)).getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.empty_lock, dot);
    }

    @Test
    public void newCodeTwiceIsSavedAndMismatchStartsOver() {
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        // 1905 then 1234: the second four digits are the confirmation, so this is a mismatch.
        type(set, "19051234");
        // No log message may contain the typed code.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("1905"));
        }
        assertEquals(set.getString(R.string.passwd_not_matched), title(set));
        assertShookAndCleared(set);
        assertEquals(set.getString(R.string.set_passwd_title), title(set));
        assertFalse(set.isFinishing());

        type(set, "19051905");
        assertEquals("1905", prefs.getString("Pattern", null));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertTrue(set.isFinishing());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(set.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void storedCodeMustBeEnteredBeforeANewOne() {
        prefs.edit().putString("Pattern", "1905").commit();
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class).setup().get();
        assertEquals(set.getString(R.string.pattern_draw_unlock), title(set));
        // 1111 is not the stored 1905, so the screen must shake, clear and keep asking for the
        // stored code.
        type(set, "1111");
        assertShookAndCleared(set);
        assertEquals(set.getString(R.string.pattern_draw_unlock), title(set));

        type(set, "1905");
        assertEquals(set.getString(R.string.set_passwd_title), title(set));
        // The eight digits after unlocking are the new code plus its confirmation, so 2222
        // replaces 1905.
        type(set, "22222222");
        assertEquals("2222", prefs.getString("Pattern", null));
    }
}
