/*
 * Drives the 3 by 3 pattern view with synthetic touches to check setting and unlocking. Patterns
 * are stored under the Pattern key in SettingPreference as the string of keypad-numbered cells, so
 * drawing 1, 2, 3, 6 must store 1236. A new pattern needs the same drawing twice, with OK between.
 * If a pattern is already stored, it must be redrawn first: the buttons stay hidden until it
 * matches, and a mismatched confirmation goes back to the first step. Over a locked keyguard, the
 * lock screen unlocks on the stored pattern. It vibrates and clears after a wrong one, consumes
 * volume and home keys, finishes when a call goes off hook, and stops its phone listener on
 * destroy.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.ScreenLockActivity;
import com.lorrono.lovelockscreen.activity.SetPatternActivity;
import com.lorrono.lovelockscreen.internal.Point;
import com.lorrono.lovelockscreen.internal.widget.LockPatternView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PatternTest {

    /** Draws the cells numbered as on the keypad (1 top left .. 9 bottom right). */
    static void draw(View view, int... cells) {
        // An unlaid view has width 0, which would put every touch at the origin; a 300 box gives
        // 100-pixel cells.
        if (view.getWidth() == 0) {
            view.layout(0, 0, 300, 300);
        }
        int cell = view.getWidth() / 3;
        // Runs one step past the last cell. Step 0 is DOWN, the middle steps are MOVE, and the
        // extra step reuses the last cell (clamped by Math.min) for UP. For 1, 2, 3, 6 that gives
        // DOWN at 1, MOVE to 2, 3 and 6, then UP at 6. An empty cells array makes the index -1 and
        // throws.
        for (int i = 0; i <= cells.length; i++) {
            int n = cells[Math.min(i, cells.length - 1)] - 1;
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    n % 3 * cell + cell / 2, n / 3 * cell + cell / 2, 0));
        }
    }

    /**
     * commit writes synchronously, so the value is in place before the next activity is built.
     */
    private static void storePattern(String pattern) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                .edit().putString("Pattern", pattern).commit();
    }

    @Test
    public void newPatternDrawnTwiceIsSaved() {
        SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.pattern);
        View ok = activity.findViewById(R.id.ok_btn);
        draw(pattern, 1, 2, 3, 6);
        ok.performClick();
        draw(pattern, 1, 2, 3, 6);
        ok.performClick();

        assertEquals("1236", activity.getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                .getString("Pattern", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedPatternFirstAndMismatchStartsOver() {
        storePattern("1236");
        SetPatternActivity activity = Robolectric.buildActivity(SetPatternActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.pattern);
        View ok = activity.findViewById(R.id.ok_btn);
        TextView title = activity.findViewById(R.id.title_message);
        // With a stored pattern the buttons start hidden. A partial 1, 2, 3 must not reveal them;
        // only the full stored 1236 does.
        assertEquals(View.INVISIBLE, ok.getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cancel_btn).getVisibility());
        draw(pattern, 1, 2, 3);
        assertEquals(View.INVISIBLE, ok.getVisibility());
        draw(pattern, 1, 2, 3, 6);
        assertEquals(View.VISIBLE, ok.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_btn).getVisibility());
        assertEquals(activity.getString(R.string.pattern_draw), title.getText().toString());

        // A different new pattern followed by OK moves to the confirm step. Confirming with 1, 2,
        // 3 then mismatches, shows the not-match error, returns the title to the first step and
        // disables OK until a fresh pattern is drawn.
        draw(pattern, 7, 8, 9);
        ok.performClick();
        assertEquals(activity.getString(R.string.pattern_draw_again), title.getText().toString());
        draw(pattern, 1, 2, 3);
        assertEquals(activity.getString(R.string.pattern_not_match),
                ((TextView) activity.findViewById(R.id.error_message)).getText().toString());
        assertEquals(activity.getString(R.string.pattern_draw), title.getText().toString());
        assertFalse(ok.isEnabled());
        draw(pattern, 1, 4, 7);
        assertTrue(ok.isEnabled());
        assertFalse(activity.isFinishing());
    }

    /** The lock screen shows over a locked keyguard, which its unlock asks to dismiss. */
    private static ActivityController<ScreenLockActivity> lockScreen() {
        storePattern("1236");
        Context app = RuntimeEnvironment.getApplication();
        // Set before setup so the screen starts over a locked keyguard.
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        return Robolectric.buildActivity(ScreenLockActivity.class).setup();
    }

    @Test
    public void lockScreenUnlocksOnStoredPattern() {
        ActivityController<ScreenLockActivity> lock = lockScreen();
        ScreenLockActivity activity = lock.get();
        draw(activity.findViewById(R.id.pattern), 1, 2, 3, 6);
        assertTrue(activity.isFinishing());
        // Destroying the activity must unregister its phone-state listener, leaving the telephony
        // shadow at LISTEN_NONE.
        lock.destroy();
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager)
                activity.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    @Test
    public void patternSetBeforeFirstLayoutIsKept() {
        // Built directly and never laid out, so setPattern runs while the view has no size; both
        // points must still be there after layout.
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        view.setPattern(Arrays.asList(new Point(0, 0), new Point(1, 0)));
        view.layout(0, 0, 300, 300);
        assertEquals(2, view.getPattern().size());
    }

    @Test
    public void lockScreenWrongPatternCallAndKeys() {
        ScreenLockActivity activity = lockScreen().get();
        LockPatternView pattern = activity.findViewById(R.id.pattern);
        draw(pattern, 1, 2, 3);
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // A wrong pattern vibrates for 300 ms and stays shown as complete until the main looper is
        // idled for a second, after which it is cleared.
        assertEquals(300L, shadowOf(vibrator).getMilliseconds());
        assertTrue(pattern.isComplete());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(pattern.isComplete());
        assertFalse(activity.isFinishing());

        // Volume up and home are consumed and return true; an ordinary key such as A is not
        // consumed.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertFalse(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));

        // The off-hook state reaches the activity's listener once the looper idles, and the screen
        // must then finish.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
