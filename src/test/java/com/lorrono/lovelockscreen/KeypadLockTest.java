package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.PasswordLockService;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

@RunWith(RobolectricTestRunner.class)
public class KeypadLockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SettingPreference", 0);

    private static List<View> windows(PasswordLockService service) {
        return ((ShadowWindowManagerImpl) Shadow.extract(service.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private static int dot(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void screenOffStartsKeypadOnlyWhileLockIsOn() {
        prefs.edit().putString("Pattern", "1905").putBoolean("check_box", true).commit();
        ServiceController<LockScreenService> lock =
                Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
        assertFalse(shadowOf(lock.get()).isStoppedBySelf());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(PasswordLockService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        lock.destroy();

        prefs.edit().putBoolean("check_box", false).commit();
        lock = Robolectric.buildService(LockScreenService.class).create().startCommand(0, 2);
        assertTrue(shadowOf(lock.get()).isStoppedBySelf());
    }

    @Test
    public void rightCodeWithDeleteKeyRemovesLockAndCounts() {
        prefs.edit().putString("Pattern", "1905").commit();
        ServiceController<PasswordLockService> keypad = Robolectric.buildService(PasswordLockService.class).create();
        PasswordLockService service = keypad.get();
        View root = windows(service).get(0);
        assertEquals(app.getString(R.string.i_love_you),
                ((TextView) root.findViewById(R.id.txtMyName)).getText().toString());

        SetPasswordTest.type(root, "199X");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("199"));
        }
        assertEquals(R.drawable.locked_symbol, dot(root, R.id.txtPass2));
        assertEquals(R.drawable.empty_lock, dot(root, R.id.txtPass3));
        SetPasswordTest.type(root, "05");
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(2, prefs.getInt("numberOpenLock", 0));
        keypad.destroy();
        assertTrue(windows(service).isEmpty());
        assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf((TelephonyManager)
                service.getSystemService(Context.TELEPHONY_SERVICE)).getEventFlags());
    }

    @Test
    public void wrongCodeClearsVibratesAndTakesPhoto() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        prefs.edit().putString("Pattern", "1905").putBoolean("AUTO_CAPTURE_IMG", true)
                .putString("MY_NAME", "Anna").putInt("SHAPE_TYPE", 4).commit();
        PasswordLockService service = Robolectric.buildService(PasswordLockService.class).create().get();
        View root = windows(service).get(0);
        assertEquals("Anna", ((TextView) root.findViewById(R.id.txtMyName)).getText().toString());
        assertEquals(R.drawable.shape_heart_selector,
                shadowOf(root.findViewById(R.id.txtNum0).getBackground()).getCreatedFromResId());

        SetPasswordTest.type(root, "1111");
        ShadowLooper.idleMainLooper();
        assertEquals(R.drawable.empty_lock, dot(root, R.id.txtPass4));
        assertFalse(shadowOf((View) root.findViewById(R.id.li0)).getAnimations().isEmpty());
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertEquals(300, shadowOf((Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        File dir = new File(service.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "KeypadLockScreen_WatchDog");
        assertEquals(1, dir.list().length);

        SetPasswordTest.type(root, "1905");
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void ringingCallRemovesLockOnce() {
        prefs.edit().putString("Pattern", "1905").commit();
        ServiceController<PasswordLockService> keypad = Robolectric.buildService(PasswordLockService.class).create();
        PasswordLockService service = keypad.get();
        shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING);
        ShadowLooper.idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(windows(service).isEmpty());
        keypad.destroy();
        assertTrue(windows(service).isEmpty());
    }
}
