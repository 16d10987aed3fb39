package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lorrono.lovelockscreen.activity.MainActivity;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LeaveMainTest {

    @Before
    public void forgetRatingSingleton() {
        // AppRate's singleton outlives the test's application; drop it so each test starts fresh.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
    }

    private AlertDialog backAndClick(MainActivity main, int button) {
        main.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(main.isFinishing());
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        return dialog;
    }

    @Test
    public void backShowsRatingDialogWhoseButtonsLeave() {
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0)
                    .edit().clear().commit();
            backAndClick(Robolectric.buildActivity(MainActivity.class).setup().get(), button);
        }
    }

    @Test
    public void declinedRatingLetsNextBackLeaveAtOnce() {
        AlertDialog dialog = backAndClick(Robolectric.buildActivity(MainActivity.class).setup().get(),
                DialogInterface.BUTTON_NEGATIVE);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        next.onBackPressed();
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(next.isFinishing());
    }
}
