/*
 * Previews a wallpaper and applies it to the home screen, the app's lock screen, or both. The
 * image comes from either a drawable resource id or a file path passed under the same extra key,
 * and it is decoded to about the screen size. The set button swaps the first button group for a
 * second group offering the three targets, and each target finishes the activity. The home screen
 * target goes through WallpaperManager on a background task. The lock screen target records the
 * choice in SettingPreference.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.DisplayUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.bsoft.app.lockscreen.password.R;

public class SetWallpaperActivity extends AppCompatActivity implements View.OnClickListener{
    public static final String EXTRA_RES_KEY = "KEY_RES";

    int resId;
    String resName;
    Bitmap wallpaper;

    private InterstitialManager adHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_wallpaper);
        ImageView iv = (ImageView) findViewById(R.id.frame);
        
        // The same key is read twice. An int extra gives a resource id; otherwise getIntExtra
        // yields -1, and the string read supplies a file path.
        resId = getIntent().getIntExtra(EXTRA_RES_KEY, -1);
        resName = getIntent().getStringExtra(EXTRA_RES_KEY);

        Point screen_size = DisplayUtils.getScreenSize(this);
        
        // Sampled decoding keeps the bitmap near the screen dimensions instead of the full source
        // size.
        if(resId != -1)
            wallpaper = BitmapUtils.decodeSampledBitmapFromResource(getResources(), resId, screen_size.x, screen_size.y);
        else
            wallpaper = BitmapUtils.decodeSampledBitmapFromFile(resName, screen_size.x, screen_size.y);
        
        iv.setImageBitmap(wallpaper);

        findViewById(R.id.cancel_btn).setOnClickListener(this);
        findViewById(R.id.both_btn).setOnClickListener(this);
        findViewById(R.id.homescreen_btn).setOnClickListener(this);
        findViewById(R.id.lockscreen_btn).setOnClickListener(this);
        findViewById(R.id.set_btn).setOnClickListener(this);

        adHelper = new InterstitialManager(this);
        adHelper.loadInterstitial();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                finish();
                break;

            case R.id.set_btn:
                // group_2 holds the lock screen, home screen and both buttons.
                findViewById(R.id.group_1).setVisibility(View.GONE);
                findViewById(R.id.group_2).setVisibility(View.VISIBLE);
                break;

            case R.id.lockscreen_btn:

                saveWallpaperPreference();

                finish();

                if(adHelper != null)
                    adHelper.showInterstitial();


                break;

            case R.id.homescreen_btn:

                // For the home screen only, no preference is written and no interstitial is shown.
                setWallpaper(wallpaper);

                finish();

                break;

            case R.id.both_btn:

                setWallpaper(wallpaper);
                saveWallpaperPreference();

                finish();

                if(adHelper != null)
                    adHelper.showInterstitial();

                break;
        }
    }

    public void setWallpaper(final Bitmap bitmap) {
        // setBitmap runs off the main thread, and the task keeps the bitmap reachable after the
        // activity finishes. Any failure is only printed.
        new AsyncTask<String, Integer, String>() {

            @Override
            protected String doInBackground(String... params) {
                WallpaperManager wallManager = WallpaperManager.getInstance(getApplicationContext());

                try {
                    wallManager.setBitmap(bitmap);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }
        }.execute();
    }

    private void saveWallpaperPreference() {
        // The value is stored as "0 " plus the resource entry name for a built-in image, or "1 "
        // plus the file path, so a reader can tell the two sources apart by the first character.
        if (resId != -1) {
            getSharedPreferences("SettingPreference", MODE_PRIVATE)
                    .edit()
                    .putString("CURRENT_WAL", "0 " + getResources().getResourceEntryName(resId))
                    .apply();

            Log.d("Setwallpaper", "Res name = " + getResources().getResourceEntryName(resId));

        } else {
            getSharedPreferences("SettingPreference", MODE_PRIVATE)
                    .edit()
                    .putString("CURRENT_WAL", "1 " + resName)
                    .apply();

        }
        // Choosing a specific wallpaper turns off random wallpaper, the same key that
        // SettingActivity's switch controls.
        getSharedPreferences("SettingPreference", MODE_PRIVATE)
                .edit()
                .putBoolean("RANDOM_WAL", false)
                .apply();
    }

    @Override
    public void finish() {
        super.finish();

        // Requests a garbage collection after finishing, which is only a hint the VM may ignore.
        System.gc();
    }

    @Override
    public void onBackPressed() {
        if(adHelper != null)
            adHelper.showInterstitial();

        super.onBackPressed();
    }
}
