/*
 * Hosts the main settings screen: a toolbar, a two-tab pager of wallpaper and frame-picker
 * fragments, a switch that turns the lock screen on or off, and buttons that open the passcode and
 * name screens. Lock state lives in the SharedPreferences file named by SETTING_PREFERENCE_NAME,
 * where "check_box" holds the switch and "Pattern" holds the stored passcode; at startup the lock
 * service is started only when both are set. Turning the switch on with no stored passcode first
 * opens SetPasswordActivity, and onActivityResult settles the switch when it returns.
 * updateLockService starts or stops LockScreenService from the saved switch value, and pressing
 * back may show a rating dialog or an interstitial ad before leaving.
 */
package com.lorrono.lovelockscreen.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.aesadsnetwork.ads.AdsInitializer;
import com.lorrono.lovelockscreen.tabs.FramePickerFragment;
import com.lorrono.lovelockscreen.tabs.WallpaperFragment;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;
import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.andexert.library.RippleView;
import com.bsoft.app.lockscreen.password.R;

import io.karim.MaterialTabs;

import java.util.Locale;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Boolean preference read by PasswordLockService.loadWallpaper; when absent it counts as true,
     * so random wallpapers are the default.
     */
    public static final String RANDOM_WAL_KEY = "RANDOM_WAL";
    /**
     * String preference whose first character marks the wallpaper source and whose text from the
     * third character on names a drawable or a file path.
     */
    public static final String CURRENT_WAL_KEY = "CURRENT_WAL";
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Shared by this activity and PasswordLockService, so both read and write the same keys.
     */
    public static final String SETTING_PREFERENCE_NAME = "SettingPreference";
    public static final int MAX_ATTEMPTS = 10;
    public static final int DEFAULT_CODE = 2711;

    /**
     * Pager positions used by TabPagerAdapter.getItem; getCount returns 2, so only positions 0 and
     * 1 are ever requested.
     */
    static final int TAB_WALLPAPER = 0;
    static final int TAB_FRAME_PICKER = 1;
    static final int TAB_EXTRA = 2;

    private final static boolean IS_ENABLED = true;

    /**
     * Request code that routes results from SetPasswordActivity into onActivityResult.
     */
    private final static int REQUEST_SET_PASSWORD = 11; // request to set password

    private final static String KEY_TAG = "c077068";

    SharedPreferences prefs;
    SwitchCompat enableSwitch;
    TextView passcodeStatus = null;
    Handler handler = new Handler();

    CallEndListener callListener;
    private ViewPager viewPager;
    public static final String PIN_ON_STATUS_KEY = "Pin_on_status";
    public static final String BACKGROUND_KEY = "BACKGROUND";
    private InterstitialManager adHelper = null;

    /**
     * Replaces the process default locale and updates the base context's resources, so only text
     * loaded after this call uses the new language.
     */
    private void setLocale(String lang) {

        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Reads the saved "check_box" value rather than the switch itself, so callers must commit the
     * preference first, as the switch listener does. Stopping goes through the service's static
     * instance and does nothing when no instance exists.
     */
    public void updateLockService() {
        boolean enable = prefs.getBoolean("check_box", false);
        if (enable) {
            startService(new Intent(MainActivity.this, LockScreenService.class));
        } else {
            if (LockScreenService.getInstance() != null)
                LockScreenService.getInstance().stopSelf();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the setup methods, since each of them looks up views from
        // this layout.
        super.onCreate(savedInstanceState);
        AdsInitializer.init(this);
        setContentView(R.layout.activity_main);

        setupToolbar();
        setupFloatButton();
        setupViewPager();
        // initControls loads prefs and passcodeStatus, which onActivityResult and
        // updateLockService depend on later.
        initControls();

        adHelper = new InterstitialManager(this);
        adHelper.loadInterstitial();
    }


    /**
     * Feeds the pager and MaterialTabs from two parallel arrays indexed by page position; each tab
     * is shown as the icon built in getCustomTabView rather than as its title.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter implements MaterialTabs.CustomTabProvider {
        private final String[] tabTitles = {"Wallpaper", "Frame Picker"};
        private final int[] tabIcons = {R.drawable.picture, R.drawable.crop};

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than the two known tabs yields null.
            Fragment fragment = null;
            switch (position) {
                case TAB_WALLPAPER:
                    fragment = new WallpaperFragment();
                    break;
                case TAB_FRAME_PICKER:
                    fragment = new FramePickerFragment();
                    break;
                default:
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public View getCustomTabView(ViewGroup container, int position) {
            ImageView icon = new ImageView(MainActivity.this);
            icon.setImageResource(tabIcons[position]);
            return icon;
        }

    }

    private void setupViewPager() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));

        MaterialTabs tabs = (MaterialTabs) findViewById(R.id.material_tabs);
        tabs.setViewPager(viewPager);

        // Converts 4 dp to pixels for the gap between pages; at a density of 2.0 that is 8 px, and
        // the cast drops any fraction.
        int margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                        getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setCurrentItem(TAB_WALLPAPER);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // BitmapUtils supplies the toolbar's title TextView so the asset font can be applied to
        // it.
        TextView toolbarTitle = BitmapUtils.getToolbarTitleView(toolbar);
        Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
        toolbarTitle.setTypeface(typeface);

    }

    private void setupFloatButton() {
        View.OnClickListener fabClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "click float btn");
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A successful set-password result finishes enabling; a cancelled one turns the switch
        // back off while no code is stored.
        if (requestCode == REQUEST_SET_PASSWORD && resultCode == RESULT_OK) {

            if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
                // If the switch is already on, setChecked fires no listener, so updateLockService
                // is also called directly on the next line.
                enableSwitch.setChecked(true);
                updateLockService();
                passcodeStatus.setText(R.string.str_03);
            } else {
                passcodeStatus.setText(R.string.str_03);
                // When the switch does change here, its listener commits "check_box" as false and
                // calls updateLockService, which stops the running service.
                enableSwitch.setChecked(false);
            }
        } else if (requestCode == REQUEST_SET_PASSWORD && TextUtils.isEmpty(prefs.getString("Pattern", ""))) {
            enableSwitch.setChecked(false);
        }
    }

    /**
     * Wires the lock switch, the passcode button and the name button, then sets the switch and
     * status text from the stored preferences.
     */
    private void initControls() {
        prefs = getSharedPreferences(SETTING_PREFERENCE_NAME, MODE_PRIVATE);
        enableSwitch = (SwitchCompat) findViewById(R.id.enable);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Committed synchronously before branching so that updateLockService, which reads
                // this key, sees the new value.
                prefs.edit().putBoolean("check_box", enableSwitch.isChecked()).commit();
                if (b) {
                    try {
                        // The null default here and the empty default elsewhere are both treated
                        // as "no passcode" by TextUtils.isEmpty.
                        if (TextUtils.isEmpty(prefs.getString("Pattern", null))) {
                            Intent setPassIntent = new Intent(MainActivity.this, SetPasswordActivity.class);
                            startActivityForResult(setPassIntent, REQUEST_SET_PASSWORD);
                        } else {
                            updateLockService();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    updateLockService();
                }
            }
        });
        // The switch listener is already attached, so when this setChecked changes the switch it
        // also commits the preference and runs updateLockService.
        if (!TextUtils.isEmpty(prefs.getString("Pattern", "")) && prefs.getBoolean("check_box", false)) {
            enableSwitch.setChecked(true);
            startService(new Intent(this, LockScreenService.class));
        } else {
            enableSwitch.setChecked(false);
        }

        passcodeStatus = (TextView) findViewById(R.id.passcode_status);
        RippleView rippleView = (RippleView) findViewById(R.id.btn_set_passcode);
        rippleView.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                Intent setPassIntent = new Intent(MainActivity.this, SetPasswordActivity.class);
                startActivityForResult(setPassIntent, REQUEST_SET_PASSWORD);
            }
        });

        // Status text reflects only whether any passcode is stored: str_02 when none, str_03
        // otherwise.
        if (TextUtils.isEmpty(prefs.getString("Pattern", ""))) {
            passcodeStatus.setText(R.string.str_02);
        } else {
            passcodeStatus.setText(R.string.str_03);
        }
        RippleView rip = (RippleView) findViewById(R.id.btn_photo_node);
        rip.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleView view) {
                Intent setNameIntent = new Intent(MainActivity.this, SetMyNameActivity.class);
                startActivity(setNameIntent);
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the settings item is handled; every selection returns false.
        if (item.getItemId() == R.id.action_setting) {
            Intent intent = new Intent(MainActivity.this, SettingActivity.class);
            startActivity(intent);
        }
        return false;
    }

    /**
     * On a ringing call the activity finishes; idle and other states are ignored.
     */
    class CallEndListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    finish();
                    break;
            }
        }
    }

    /**
     * When the rating dialog is shown, back is consumed here and the dialog's button listener
     * leaves instead. Otherwise an interstitial is shown unless the launch intent carries "ADS"
     * set to false, and then the activity closes.
     */
    @Override
    public void onBackPressed() {
        // Configures the rating dialog before showRateDialogIfMeetsConditions checks it.
        setupRateDialog();
        if (!AppRate.showRateDialogIfMeetsConditions(this)) {
            if (getIntent().getBooleanExtra("ADS", true)) {
                adHelper.showInterstitial();
            }
            super.onBackPressed();
        }
    }

    private void setupRateDialog() {
        // Sets the dialog to be eligible from install day 0 and launch 1, with a remind interval
        // of 99; each button click closes the activity through the parent's onBackPressed.
        AppRate.with(this).setInstallDays(0).setLaunchTimes(1).
                setRemindInterval(99).setShowLaterButton(true).
                setDebug(false).setOnClickButtonListener(new OnClickButtonListener() {
            @Override
            public void onClickButton(int i) {
                MainActivity.super.onBackPressed();
            }
        }).monitor();
    }
}
