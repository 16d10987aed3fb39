/*
 * Draws a full-screen PIN keypad over other apps as a TYPE_PHONE window and removes it once the
 * stored code is typed. onCreate loads preferences, inflates the layout, wires the ten digit keys
 * and the delete key to onClick, loads a wallpaper, starts the clock and the name shimmer, and
 * then adds the view to the WindowManager. onClick appends each digit to passcodeBuffer and counts
 * presses in pressCount; verifyPasscode fills one dot per press and, at the fourth, compares the
 * buffer with the "Pattern" preference, stopping the service on a match or shaking, vibrating and
 * possibly taking a camera capture on a miss. Every stop ends in onDestroy, which unregisters the
 * clock receiver and call listener and removes the overlay; a ringing or active call also stops
 * the service.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorrono.lovelockscreen.camera.CameraCaptureTask;
import com.lorrono.lovelockscreen.util.DisplayUtils;
import com.lorrono.lovelockscreen.util.FileUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.bsoft.app.lockscreen.password.R;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class PasswordLockService extends Service implements View.OnClickListener {
    private static final String LOCK_TAG = "c077068";

    /**
     * The overlay root; set to null by the call listener after it removes the view, which
     * onDestroy checks.
     */
    private ViewGroup rootView;

    SharedPreferences prefs;
    private WindowManager windowManager;
    private boolean isFirstRun = true;

    TextView num0, num1, num2, num3, num4, num5, num6, num7, num8, num9, placeholderText, deleteButton;
    ImageView pass1, pass2, pass3, pass4;
    View placeholderView;
    Handler handler = new Handler();
    /**
     * Digits typed since the last reset, kept in step with pressCount; replaced with an empty
     * builder after a wrong code.
     */
    StringBuilder passcodeBuffer;
    SharedPreferences settingsPrefs = null;
    /**
     * Number of successful unlocks, loaded from and saved back to "numberOpenLock"; starts at 1
     * when never saved.
     */
    int openCount = 1;
    private TextView timeText = null;
    private TextView dateText = null;
    ShimmerTextView myNameText;
    /**
     * Twenty-four hour time, e.g. 14:05; the date format gives abbreviated weekday, two-digit day
     * and abbreviated month in the default locale.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM");
    BroadcastReceiver timeTickReceiver;
    Handler uiHandler = new Handler();
    /**
     * Source of the random text colours for the name reflection and the clock.
     */
    private final Random random = new Random(System.currentTimeMillis());
    private Shimmer shimmerHelper = new Shimmer();
    private InterstitialManager adHelper = null;
    private ServiceCallListener callListener;
    /**
     * Digit presses since the last reset; verifyPasscode uses it to pick which dot to fill and
     * when to check the code.
     */
    int pressCount;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Sets the press count and buffer before onCreate, so the first key press starts from an empty
     * entry.
     */
    public PasswordLockService() {
        pressCount = 0;
        passcodeBuffer = new StringBuilder();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // prefs and windowManager must be ready before initViews, which reads the shape and name
        // preferences and queries the display.
        prefs = getSharedPreferences(MainActivity.SETTING_PREFERENCE_NAME, MODE_PRIVATE);
        settingsPrefs = getSharedPreferences(MainActivity.SETTING_PREFERENCE_NAME, MODE_PRIVATE);
        openCount = prefs.getInt("numberOpenLock", 1);
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflated without a parent, since the view is attached straight to the WindowManager
        // rather than to an activity.
        rootView = (ViewGroup) inflater.inflate(R.layout.password_lock_service, null);
        initViews();
        loadWallpaper();

        callListener = new ServiceCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);


        // MATCH_PARENT in both directions covers the screen; FLAG_NOT_FOCUSABLE keeps the window
        // from taking key focus while it still receives touches on the keypad.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.CENTER;

        params.x = 0;
        params.y = 100;
        params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // From Lollipop on, the window may lay out under system bars, and the clock container is
        // stacked vertically with a 55 px top margin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

            LinearLayout ll = (LinearLayout) rootView.findViewById(R.id.thoigian_li);
            ll.setOrientation(LinearLayout.VERTICAL);
            RelativeLayout.LayoutParams childParam = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            childParam.setMargins(0, 55, 0, 0);
        }


        // Added only after all views are wired and filled, so the overlay appears complete;
        // onDestroy or the call listener removes it.
        windowManager.addView(rootView, params);

        checkUnlockCount();
    }

    /**
     * Looks up the keypad and dot views from rootView, applies the saved key shape, shows the
     * owner's name with a shimmer, and starts the clock.
     */
    private void initViews() {
        deleteButton = (TextView) rootView.findViewById(R.id.txtXBtn);
        deleteButton.setOnClickListener(this);

        num0 = (TextView) rootView.findViewById(R.id.txtNum0);
        num0.setOnClickListener(this);
        num1 = (TextView) rootView.findViewById(R.id.txtNum1);
        num1.setOnClickListener(this);
        num2 = (TextView) rootView.findViewById(R.id.txtNum2);
        num2.setOnClickListener(this);
        num3 = (TextView) rootView.findViewById(R.id.txtNum3);
        num3.setOnClickListener(this);
        num4 = (TextView) rootView.findViewById(R.id.txtNum4);
        num4.setOnClickListener(this);
        num5 = (TextView) rootView.findViewById(R.id.txtNum5);
        num5.setOnClickListener(this);
        num6 = (TextView) rootView.findViewById(R.id.txtNum6);
        num6.setOnClickListener(this);
        num7 = (TextView) rootView.findViewById(R.id.txtNum7);
        num7.setOnClickListener(this);
        num8 = (TextView) rootView.findViewById(R.id.txtNum8);
        num8.setOnClickListener(this);
        num9 = (TextView) rootView.findViewById(R.id.txtNum9);
        num9.setOnClickListener(this);

        pass1 = (ImageView) rootView.findViewById(R.id.txtPass1);
        pass2 = (ImageView) rootView.findViewById(R.id.txtPass2);
        pass3 = (ImageView) rootView.findViewById(R.id.txtPass3);
        pass4 = (ImageView) rootView.findViewById(R.id.txtPass4);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int w = size.x;
        int h = size.y;
        Log.d("", "w: " + w);
        Log.d("", "h: " + h);
        int x = w / 3 - 100;
        Log.d("", "w: " + w);
        Log.d("", "h: " + h);
        Log.d("", "xxx: " + x);

        // Key shape comes from "SHAPE_TYPE", with the circle as default.
        applyShapeBackground(this.prefs.getInt("SHAPE_TYPE", SetPasswordActivity.SHAPE_CIRCLE));
        // Each channel is 0 to 255, so every service start picks a new reflection colour.
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        myNameText = (ShimmerTextView) rootView
                .findViewById(R.id.txtMyName);
        myNameText.setReflectionColor(Color.rgb(r, g, b));
        // Falls back to the i_love_you string when no name is saved under "MY_NAME".
        myNameText.setText(prefs.getString("MY_NAME",
                getResources().getString(R.string.i_love_you)));
        shimmerHelper.start(myNameText);
        startClock();
    }


    /**
     * Maps a shape ID from SetPasswordActivity to its selector drawable and sets it on all ten
     * digit keys; any unknown ID falls back to the circle. Must run after the keys are looked up.
     */
    private void applyShapeBackground(int id) {
        int resource = R.drawable.shape_circle_selector;
        switch (id) {
            case SetPasswordActivity.SHAPE_HEART:
                resource = R.drawable.shape_heart_selector;
                break;
            case SetPasswordActivity.SHAPE_MUL:
                resource = R.drawable.shape_mul_selector;
                break;
            case SetPasswordActivity.SHAPE_STAR:
                resource = R.drawable.shape_star_selector;
                break;
            case SetPasswordActivity.SHAPE_EGG:
                resource = R.drawable.shape_egg_selector;
                break;
            case SetPasswordActivity.SHAPE_HEX:
                resource = R.drawable.shape_hex_selector;
                break;
            case SetPasswordActivity.SHAPE_16:
                resource = R.drawable.shape_16_selector;
                break;
            case SetPasswordActivity.SHAPE_18:
                resource = R.drawable.shape_18_selector;
                break;
            default:
                resource = R.drawable.shape_circle_selector;
                break;
        }
        num0.setBackgroundResource(resource);
        num1.setBackgroundResource(resource);
        num2.setBackgroundResource(resource);
        num3.setBackgroundResource(resource);
        num4.setBackgroundResource(resource);
        num5.setBackgroundResource(resource);
        num6.setBackgroundResource(resource);
        num7.setBackgroundResource(resource);
        num8.setBackgroundResource(resource);
        num9.setBackgroundResource(resource);
    }

    /**
     * Picks the background and loads it with Picasso, resized to the screen and center-cropped,
     * with black shown while it loads.
     */
    private void loadWallpaper() {
        Resources r = getResources();
        ImageView layoutParentBg = (ImageView) rootView.findViewById(R.id.layout_parent_bg);
        Point screenSize = DisplayUtils.getScreenSize(this);

        boolean using_random = getSharedPreferences(MainActivity.SETTING_PREFERENCE_NAME, MODE_PRIVATE)
                .getBoolean(MainActivity.RANDOM_WAL_KEY, true);
        if (using_random) {
            Log.d("ScreenLock", "randomWal");
            Random rand = new Random();
            // In random mode a coin flip chooses between built-in wallpapers and files saved under
            // the app's "bg" folder; built-ins are also used whenever that folder is empty.
            boolean using_default = rand.nextBoolean();
            File downloadDir = new File(this.getFilesDir() + "/bg/");
            // The emptiness check runs first, so listFiles has at least one entry and nextInt
            // receives a positive bound.
            if (!FileUtils.isDirectoryEmpty(downloadDir) && !using_default) {
                File[] files = downloadDir.listFiles();
                int index = rand.nextInt(files.length);
                Picasso.with(this)
                        .load(files[index])
                        .placeholder(R.color.black)
                        .resize(screenSize.x, screenSize.y)
                        .centerCrop()
                        .into(layoutParentBg);
            } else {
                // nextInt(9) + 1 gives 1 to 9, so a draw of 4 loads the drawable named "wall5".
                int drawableId = r.getIdentifier("wall"
                        + (rand.nextInt(9) + 1), "drawable", getPackageName());
                Picasso.with(this)
                        .load(drawableId)
                        .placeholder(R.color.black)
                        .resize(screenSize.x, screenSize.y)
                        .centerCrop()
                        .into(layoutParentBg);
            }

        } else {
            Log.d("LockSreen", "normalWal");

            String currentWallAddress = getSharedPreferences(MainActivity.SETTING_PREFERENCE_NAME, MODE_PRIVATE)
                    .getString(MainActivity.CURRENT_WAL_KEY, null);
            // With no saved choice the first built-in wallpaper is shown.
            if (currentWallAddress == null) {
                Log.d("LockSreen", "currentWal not set");
                Picasso.with(this)
                        .load(R.drawable.wall1)
                        .resize(screenSize.x, screenSize.y)
                        .placeholder(R.color.black)
                        .centerCrop()
                        .into(layoutParentBg);
            } else if (currentWallAddress.charAt(0) == '0') {
                // the first character marks the source, '0' is a built-in wallpaper
                Log.d("LockSreen", "from built-in");

                // The first two characters are the source prefix; the rest is the drawable name.
                String drawableName = currentWallAddress.substring(2);
                int drawableId = r.getIdentifier(drawableName, "drawable",
                        getPackageName());
                Picasso.with(this)
                        .load(drawableId)
                        .resize(screenSize.x, screenSize.y)
                        .placeholder(R.color.black)
                        .centerCrop()
                        .into(layoutParentBg);
            } else {
                Log.d("LockSreen", "fromUser");
                // Any other first character means a user file, whose path follows the
                // two-character prefix.
                String fromUserAdd = currentWallAddress.substring(2);
                Picasso.with(this)
                        .load(new File(fromUserAdd))
                        .resize(screenSize.x, screenSize.y)
                        .placeholder(R.color.black)
                        .centerCrop()
                        .into(layoutParentBg);

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregisters the time-tick receiver and the call listener, and stops the shimmer,
        // before the overlay is removed.
        stopClock();
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
                .listen(callListener, PhoneStateListener.LISTEN_NONE);
        shimmerHelper.cancel();
        // rootView is null when the call listener has already removed the overlay, so the view is
        // not removed twice.
        if (rootView != null)
            windowManager.removeView(rootView);
        System.gc();
    }

    /**
     * Sets the date and time once with one random colour shared by both, then registers for
     * ACTION_TIME_TICK, which the system sends each minute only to receivers registered in code.
     * Only the time text is refreshed by the tick.
     */
    public void startClock() {
        int r = random.nextInt(256);
        int g = random.nextInt(256);
        int b = random.nextInt(256);
        dateText = (TextView) rootView.findViewById(R.id.txt_date);
        timeText = (TextView) rootView.findViewById(R.id.txt_time);

        dateText.setText(dateFormat.format(new Date()));
        timeText.setText(timeFormat.format(new Date()));
        int color = Color.rgb(r, g, b);
        dateText.setTextColor(color);
        timeText.setTextColor(color);

        timeTickReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String mAction = intent.getAction();
                if (mAction.compareTo(Intent.ACTION_TIME_TICK) == 0) {
                    try {
                        PasswordLockService.this.timeText
                                .setText(timeFormat.format(new Date()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, iFilter);
    }

    /**
     * Clearing the field after unregistering makes a second call do nothing.
     */
    public void stopClock() {
        if (timeTickReceiver != null) {
            unregisterReceiver(timeTickReceiver);
            timeTickReceiver = null;
        }
    }

    private void checkUnlockCount() {
        try {
            int c = openCount % 6;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * pressCount rises on every click, the delete key included; digit keys then reach
     * verifyPasscode, while delete sets isActionHandled so it does not.
     */
    @Override
    public void onClick(View view) {
        boolean isActionHandled = false;
        pressCount++;
        switch (view.getId()) {
            case R.id.txtNum0:
                passcodeBuffer.append("0");
                break;
            case R.id.txtNum1:
                passcodeBuffer.append("1");
                break;
            case R.id.txtNum2:
                passcodeBuffer.append("2");
                break;
            case R.id.txtNum3:
                passcodeBuffer.append("3");
                break;
            case R.id.txtNum4:
                passcodeBuffer.append("4");
                break;
            case R.id.txtNum5:
                passcodeBuffer.append("5");
                break;
            case R.id.txtNum6:
                passcodeBuffer.append("6");
                break;
            case R.id.txtNum7:
                passcodeBuffer.append("7");
                break;
            case R.id.txtNum8:
                passcodeBuffer.append("8");
                break;
            case R.id.txtNum9:
                passcodeBuffer.append("9");
                break;
            case R.id.txtXBtn:
                try {
                    Log.d("tag", "before: " + passcodeBuffer.length());
                    // After a delete pressCount matches the new buffer length: with "123", the
                    // click raised it, here it becomes 3, the delete leaves "12", and the
                    // decrement gives 2. On an empty buffer deleteCharAt throws, the catch marks
                    // the click handled, and pressCount stays 0.
                    pressCount = passcodeBuffer.toString().length();
                    passcodeBuffer = passcodeBuffer.deleteCharAt(passcodeBuffer
                            .toString().length() - 1);
                    if (pressCount > 0)
                        pressCount--;
                    resetDots();
                    // A delete always follows fewer than four digits, since the fourth digit
                    // triggers either unlock or a reset, so at most three dots need redrawing.
                    for (int i = 0; i < passcodeBuffer.toString().length(); i++) {
                        if (i == 0)
                            pass1.setImageResource(R.drawable.locked_symbol);
                        if (i == 1)
                            pass2.setImageResource(R.drawable.locked_symbol);
                        if (i == 2)
                            pass3.setImageResource(R.drawable.locked_symbol);

                    }
                    Log.d("tag", "after: " + passcodeBuffer.length());
                    isActionHandled = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    isActionHandled = true;
                }
                break;
            default:
                break;

        }
        if (!isActionHandled) {
            verifyPasscode();
        }


    }

    /**
     * Presses one to three each fill one more dot; the fourth fills the last dot and checks the
     * code; any other count clears the dots and starts over.
     */
    private void verifyPasscode() {
        if (pressCount == 1)
            pass1.setImageResource(R.drawable.locked_symbol);
        else if (pressCount == 2)
            pass2.setImageResource(R.drawable.locked_symbol);
        else if (pressCount == 3) {
            pass3.setImageResource(R.drawable.locked_symbol);


        } else if (pressCount == 4) {
            pass4.setImageResource(R.drawable.locked_symbol);
            // check the entered passcode

            if (passcodeBuffer.toString().equals(prefs.getString("Pattern", null))) {
                pressCount = 0;

                openCount++;
                prefs.edit()
                        .putInt("numberOpenLock", openCount)
                        .apply();

                // Stopping the service runs onDestroy, which removes the overlay.
                PasswordLockService.this.stopSelf();
            } else {

                // The buffer is cleared at once, but the shake and dot reset run later on the
                // handler's thread; the Thread object is only posted as a Runnable and is never
                // started.
                passcodeBuffer = new StringBuilder();
                Thread cntr = new Thread() {
                    @Override
                    public void run() {
                        Animation shake = AnimationUtils.loadAnimation(PasswordLockService.this,
                                R.anim.shake);
                        rootView.findViewById(R.id.li0).startAnimation(shake);
                        pressCount = 0;
                        resetDots();
                    }
                };
                handler.post(cntr);
                // A camera capture is taken on each wrong code only when "AUTO_CAPTURE_IMG" is
                // enabled.
                if (settingsPrefs != null) {
                    boolean autoCaptureImg = settingsPrefs.getBoolean("AUTO_CAPTURE_IMG", false);

                    if (autoCaptureImg) {
                        CameraCaptureTask.capture("KeypadLockScreen_WatchDog", this);
                    }
                }
                Vibrator vibrator =
                        (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                // Vibrates for 300 ms as feedback for a wrong code.
                vibrator.vibrate(300);

            }
        } else {
            pressCount = 0;
            resetDots();
        }
    }

    /**
     * Shows all four dots as empty; callers set pressCount and the buffer themselves.
     */
    private void resetDots() {
        pass1.setImageResource(R.drawable.empty_lock);
        pass2.setImageResource(R.drawable.empty_lock);
        pass3.setImageResource(R.drawable.empty_lock);
        pass4.setImageResource(R.drawable.empty_lock);
    }

    /**
     * Registered for call-state changes in onCreate and released with LISTEN_NONE in onDestroy;
     * the idle state is ignored.
     */
    class ServiceCallListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Removes the overlay only while it is shown, then stops the service for both
                    // ringing and off-hook. rootView is cleared so onDestroy does not remove the
                    // overlay a second time.
                    if (windowManager != null && rootView != null && rootView.isShown()) {
                        windowManager.removeView(rootView);
                        rootView = null;
                    }
                    stopSelf();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    if (windowManager != null && rootView != null && rootView.isShown()) {
                        windowManager.removeView(rootView);
                        rootView = null;
                    }
                    stopSelf();
                    break;
            }
        }
    }
}
