/*
 * Full-screen lock activity that shows a wallpaper and lets the user through when a drawn pattern
 * equals the "Pattern" value in the "SettingPreference" file, once the pattern is turned into a
 * string. onCreate sets up the window, loads the wallpaper, attaches a LockController and wires
 * the pattern listener. It then registers a call-state listener, which onDestroy removes. A
 * matching pattern or an off-hook call both call lockController.unlock(), set unlocked and finish.
 * A wrong pattern vibrates and is wiped a second later on the shared Handler, and a new intent
 * delivered to the running instance is rebroadcast under a fixed action.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.DisplayUtils;
import com.lorrono.lovelockscreen.util.FileUtils;
import com.lorrono.lovelockscreen.internal.Point;
import com.lorrono.lovelockscreen.internal.widget.LockPatternView;
import com.lorrono.lovelockscreen.internal.widget.PatternUtils;
import com.lorrono.lovelockscreen.lock.screen.LockController;
import com.bsoft.app.lockscreen.password.R;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

public class ScreenLockActivity extends Activity {

    LockPatternView patternView;
    /**
     * Created on the main thread during construction, so runnables posted to it run on the UI
     * thread, where patternView can be touched.
     */
    Handler handler = new Handler();
    SharedPreferences prefs;
    /**
     * Set to true right before finish() on both unlock paths: the correct pattern and an off-hook
     * call.
     */
    boolean unlocked = false;

    private static final String APP_ID = "YOUR_APP_ID";
    private static final boolean ENABLED = true;

    private LockController lockController;
    private CallStateListener callStateListener;

    // Swallows the hardware keys so the lock screen cannot be bypassed
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // super.dispatchKeyEvent is never called, so no key event of any kind reaches this
        // window's views. The five listed codes report true (handled) and every other code reports
        // false.
        return event.getKeyCode() == KeyEvent.KEYCODE_POWER
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE
                || event.getKeyCode() == KeyEvent.KEYCODE_HOME
                ;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_lock);

        // This is the same preferences file the settings screens write, and its "Pattern" entry is
        // the code checked in onPatternComplete.
        prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);
        // Runs after setContentView because loadWallpaper looks up R.id.layout_parent in the
        // inflated layout.
        loadWallpaper();
        lockController = new LockController();
        lockController.attach(this);

        patternView = (LockPatternView) this.findViewById(R.id.pattern);
        patternView.setPracticeMode(true);
        patternView.setTactileFeedbackEnabled(true);

       patternView.setOnPatternListener(  new LockPatternView.PatternListener
                                                   () {
                                               @Override
                                               public void onPatternStart
                                                       () {

                                               }

                                               @Override
                                               public void onPatternReset
                                                       () {
                                                         }

                                               @Override
                                               public void onPatternChanged
                                                       (List<Point> pattern) {
                                                  }

                                               @Override
                                               public void onPatternComplete
                                                       (List<Point> chosenPattern) {
                                                   // The chosen points are compared as strings, so the
                                                   // stored value must be in exactly the format
                                                   // patternToString produces.
                                                   String result = PatternUtils.patternToString(chosenPattern);
                                                   String oldValue = prefs.getString("Pattern", "");
                                                   // Checks result for null first, so equals is never
                                                   // called on a null reference.
                                                   if (result != null && result.equals(oldValue)) {
                                                       // Releases the lock through the controller before
                                                       // finishing, so the controller is told before the
                                                       // activity goes.
                                                       lockController.unlock();
                                                       unlocked = true;
                                                       finish();
                                                   } else {
                                                       Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                                                       v.vibrate(300L);

                                                       // The wrong pattern stays visible for 1000 ms, then
                                                       // is cleared on the UI thread. The isComplete check
                                                       // skips the clear if the view no longer holds a
                                                       // finished pattern, such as when a new drawing has
                                                       // begun.
                                                       handler.postDelayed(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               if (patternView.isComplete()) {
                                                                   //Clear the failed input
                                                                   patternView.clearPattern();
                                                                   patternView.invalidate();
                                                               }
                                                           }
                                                       }, 1000L);
                                                   }
                                               }

                                           }
       );

        callStateListener = new CallStateListener();
        patternView.setPracticeMode(true);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context
                .TELEPHONY_SERVICE);
        // Subscribes only to call-state changes. The same listener instance must be passed with
        // LISTEN_NONE in onDestroy to stop the callbacks.
        tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Treats an off-hook state (a call answered or placed) like a correct pattern. Ringing and
     * idle fall to the default branch and change nothing.
     */
    class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    lockController.unlock();
                    unlocked = true;
                    finish();
                    break;

                default:
                    break;
            }
        }
    }


    /**
     * Reads the whole stream into memory, then decodes twice: once for bounds only, and once with
     * a sample size from calculateInSampleSize. When the buffer is too small it grows to twice the
     * needed size: after the first 1024-byte read it is 2048 bytes, it stays 2048 after the
     * second, and becomes 6144 bytes on the third. Any exception is printed and null returned. The
     * stream is not closed here, so the caller keeps ownership of it.
     */
    public Bitmap decodeSampledBitmap(InputStream is,
                                      int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        try {

            byte[] content = new byte[0];
            int size;
            int total = 0;
            byte[] buffer = new byte[1024];
            while ((size = is.read(buffer)) > -1) {
                // A zero-length read adds nothing and is skipped; only -1 ends the loop.
                if (size == 0)
                    continue;
                if (total + size > content.length) {
                    byte[] tem = new byte[(total + size) * 2];
                    System.arraycopy(content, 0, tem, 0, total);
                    content = tem;
                }
                System.arraycopy(buffer, 0, content, total, size);
                total += size;
            }

            // First decode with inJustDecodeBounds=true to check dimensions
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // This pass fills outWidth and outHeight without allocating pixels, and
            // calculateInSampleSize reads those two values.
            BitmapFactory.decodeByteArray(content, 0, total, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            // These two flags are set only below Lollipop, where they let the decoder free and
            // reload the pixel memory; newer versions ignore them.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            options.inJustDecodeBounds = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            bitmap = BitmapFactory.decodeByteArray(content, 0, total, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Returns 1 when the image fits within the requested size in both dimensions, otherwise the
     * smaller of the two rounded ratios. For a 4000 by 3000 image and a 1080 by 1920 request, the
     * height ratio rounds 1.5625 to 2 and the width ratio rounds 3.70 to 4, giving 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            int heightRatio = Math.round((float) height / (float) reqHeight);
            int widthRatio = Math.round((float) width / (float) reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }

        return inSampleSize;
    }

    /**
     * In random mode, which is the default when "RANDOM_WAL" is unset, a coin flip or an empty
     * files/bg directory picks a built-in resource from "wall1" to "wall9"; otherwise a random
     * file in that directory is used. When random mode is off, "CURRENT_WAL" is read: null means
     * "wall2", a leading '0' marks a built-in resource name, and any other first character marks a
     * file path. In both cases the name or path is taken from index 2 onward.
     */
    private void loadWallpaper() {

        Bitmap bm;

        android.graphics.Point displaySize = DisplayUtils.getScreenSize(this);

        if (getSharedPreferences("SettingPreference", MODE_PRIVATE).getBoolean("RANDOM_WAL", true)) {
            Log.d("ScreenLock", "randomWal");
            Random rand = new Random();
            boolean nextBoolean = rand.nextBoolean();
            File dir = new File(getFilesDir() + "/bg/");
            if (FileUtils.isDirectoryEmpty(dir) || nextBoolean) {
                // nextInt(9) gives 0 to 8, so the suffix runs from 1 to 9.
                bm = BitmapUtils.decodeSampledBitmapFromResourceName("wall" + (rand.nextInt(9) + 1), this, displaySize.x, displaySize.y);
            } else {
                File[] files = dir.listFiles();
                bm = BitmapUtils.decodeSampledBitmapFromFile(files[rand.nextInt(files.length)].getPath(), displaySize.x, displaySize.y);
            }
        } else {
            Log.d("LockSreen", "normalWal");
            String currentWal = getSharedPreferences("SettingPreference", MODE_PRIVATE).getString("CURRENT_WAL", null);
            if (currentWal == null) {
                Log.d("LockSreen", "currentWal not set");
                bm = BitmapUtils.decodeSampledBitmapFromResourceName("wall2", this, displaySize.x, displaySize.y);
            } else {
                if (currentWal.charAt(0) == '0') {
                    Log.d("LockSreen", "from built-in");
                    bm = BitmapUtils.decodeSampledBitmapFromResourceName(currentWal.substring(2), this, displaySize.x, displaySize.y);
                } else {
                    Log.d("LockSreen", "fromUser");
                    bm = BitmapUtils.decodeSampledBitmapFromFile(currentWal.substring(2), displaySize.x, displaySize.y);
                }
            }
        }

        ImageView iv = (ImageView) findViewById(R.id.layout_parent);
        iv.setImageBitmap(bm);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callStateListener, PhoneStateListener.LISTEN_NONE);

    }


    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        Log.d("HOME", "onUserLeaveHint");
    }

    @Override
    protected void onNewIntent(Intent in) {
        super.onNewIntent(in);

        // The delivered intent is reused, with its extras kept, and sent out under this fixed
        // action, so receivers of that action learn of each relaunch of the running lock screen.
        in.setAction("com.ptech.app.lockscreen.receiver.CUSTOM_INTENT");
        sendBroadcast(in);
    }

    /**
     * Finishes directly, without calling lockController.unlock() or setting unlocked as the two
     * unlock paths do.
     */
    public void exitLock() {
        finish();
    }
}
