package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.activity.SetPasswordActivity;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LockSwitchTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SettingPreference", 0);

    private static SwitchCompat lockSwitch(MainActivity main) {
        return main.findViewById(R.id.enable);
    }

    @Test
    public void switchOnWithoutCodeSetsOneAndEndsOnWithServiceRunning() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lockSwitch(main).performClick();
        Intent cancelled = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
        assertFalse(lockSwitch(main).isChecked());
        assertFalse(prefs.getBoolean("check_box", true));

        lockSwitch(main).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SetPasswordActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(11, request.requestCode);

        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class, request.intent).setup().get();
        SetPasswordTest.type(set.getWindow().getDecorView(), "19051905");
        shadowOf(app).clearStartedServices();
        shadowOf(main).receiveResult(request.intent, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

        assertTrue(lockSwitch(main).isChecked());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(main.getString(R.string.str_03),
                ((TextView) main.findViewById(R.id.passcode_status)).getText().toString());
    }

    @Test
    public void switchWithCodeStartsAndStopsServiceAndNextStartRestoresIt() {
        prefs.edit().putString("Pattern", "1905").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        lockSwitch(main).performClick();
        assertEquals(LockScreenService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(prefs.getBoolean("check_box", false));

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(lockSwitch(main).isChecked());

        ServiceController<LockScreenService> service = Robolectric.buildService(LockScreenService.class).create();
        lockSwitch(main).performClick();
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(lockSwitch(main).isChecked());
    }
}
