/*
 * Follows app start from the launcher. PromotionActivity forwards to MainActivity and finishes.
 * The main screen built from that intent must have a toolbar title with a typeface and two tabs,
 * labelled Wallpaper and Frame Picker, that drive the view pager. It must also show the enable
 * switch off and the str_02 passcode status. The passcode button must start SetPasswordActivity
 * for a result, and the settings menu item must start SettingActivity.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.activity.PromotionActivity;
import com.lorrono.lovelockscreen.activity.SetPasswordActivity;
import com.lorrono.lovelockscreen.activity.SettingActivity;
import com.lorrono.lovelockscreen.util.BitmapUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithTabsSwitchAndSettings() {
        PromotionActivity launcher = Robolectric.buildActivity(PromotionActivity.class).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Built from the launcher's own intent, so whatever that intent carries reaches the main
        // screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(BitmapUtils.getToolbarTitleView(toolbar).getTypeface() != null);
        ViewGroup tabs = main.findViewById(R.id.material_tabs);
        assertEquals(2, tabs.getChildCount());
        assertEquals("Wallpaper", tabs.getChildAt(0).getContentDescription());
        assertEquals("Frame Picker", tabs.getChildAt(1).getContentDescription());
        // Clicking the second tab must move the pager to page 1.
        tabs.getChildAt(1).performClick();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        // With nothing stored beforehand, the lock switch is expected off and the status shows
        // str_02.
        assertFalse(((SwitchCompat) main.findViewById(R.id.enable)).isChecked());
        assertEquals(main.getString(R.string.str_02),
                ((TextView) main.findViewById(R.id.passcode_status)).getText().toString());

        // The passcode button starts its screen for a result, so the intent is read from the
        // for-result queue rather than with getNextStartedActivity.
        main.findViewById(R.id.btn_set_passcode).performClick();
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_setting));
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
