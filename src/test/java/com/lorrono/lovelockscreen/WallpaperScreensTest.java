/*
 * Checks where wallpapers go and how screens pick their backgrounds. SetWallpaperActivity previews
 * the resource passed in KEY_RES, and its set button swaps in a second button group. That group's
 * choice sets the home screen through WallpaperManager, stores a lock screen choice as CURRENT_WAL
 * with RANDOM_WAL off, or does both. The code, name and lock screens read CURRENT_WAL and show a
 * bundled image, a file, or a random bundled wallpaper when nothing is set.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.ScreenLockActivity;
import com.lorrono.lovelockscreen.activity.SetMyNameActivity;
import com.lorrono.lovelockscreen.activity.SetPasswordActivity;
import com.lorrono.lovelockscreen.activity.SetWallpaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperScreensTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("SettingPreference", 0);

    /**
     * Returns null when the view has no drawable; any drawable other than a BitmapDrawable fails
     * the cast.
     */
    private static Bitmap shown(Activity activity, int id) {
        BitmapDrawable d = (BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable();
        return d == null ? null : d.getBitmap();
    }

    /**
     * Runs the whole flow for wall3: preview, then set, then the given choice. Idling lets work
     * queued by the choice complete before the finish check.
     */
    private SetWallpaperActivity chooseWall3(int choice) {
        Intent intent = new Intent(app, SetWallpaperActivity.class).putExtra("KEY_RES", R.drawable.wall3);
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        assertNotNull(shown(set, R.id.frame));
        set.findViewById(R.id.set_btn).performClick();
        assertEquals(View.GONE, set.findViewById(R.id.group_1).getVisibility());
        assertEquals(View.VISIBLE, set.findViewById(R.id.group_2).getVisibility());
        set.findViewById(choice).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(set.isFinishing());
        return set;
    }

    @Test
    public void setWallpaperPreviewsThenStoresLockScreenSetsHomeScreenBothOrCancels() {
        // Runs AsyncTask work inline on the calling thread, so wallpaper and preference writes
        // happen during the clicks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WallpaperManager wm = WallpaperManager.getInstance(app);

        chooseWall3(R.id.homescreen_btn);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // Home screen only: the system wallpaper must be set and no lock screen choice stored.
        assertFalse(prefs.contains("CURRENT_WAL"));

        chooseWall3(R.id.lockscreen_btn);
        // Lock screen: stored as 0 followed by the resource name, with random wallpaper turned
        // off.
        assertEquals("0 wall3", prefs.getString("CURRENT_WAL", null));
        assertFalse(prefs.getBoolean("RANDOM_WAL", true));

        // Both stores are cleared, so the result of the both button cannot come from the earlier
        // runs.
        prefs.edit().clear().commit();
        wm.clearWallpaper();
        chooseWall3(R.id.both_btn);
        assertNotNull(shadowOf(wm).getBitmap(WallpaperManager.FLAG_SYSTEM));
        assertEquals("0 wall3", prefs.getString("CURRENT_WAL", null));

        // Cancel from the preview must finish without choosing anything.
        Intent intent = new Intent(app, SetWallpaperActivity.class).putExtra("KEY_RES", R.drawable.wall3);
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class, intent).setup().get();
        set.findViewById(R.id.cancel_btn).performClick();
        assertTrue(set.isFinishing());
    }

    private static Bitmap[] backgrounds() {
        // One background each from the code, name and lock screens, each built fresh so it reads
        // the current preferences.
        return new Bitmap[]{
                shown(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), R.id.layout_parent_bg),
                shown(Robolectric.buildActivity(SetMyNameActivity.class).setup().get(), R.id.layout_parent_bg),
                shown(Robolectric.buildActivity(ScreenLockActivity.class).setup().get(), R.id.layout_parent)};
    }

    @Test
    public void codeNameAndPatternScreensShowRandomBundledOrFileWallpaper() throws Exception {
        // RANDOM_WAL unset and no files/bg: a bundled wallpaper
        assertNotNull(shown(Robolectric.buildActivity(SetPasswordActivity.class).setup().get(), R.id.layout_parent_bg));

        File png = new File(app.getCacheDir(), "own.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A 7 by 5 PNG whose width tells the decoded file apart from a bundled image.
            Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // 0 with a bundled name: every screen must show a bitmap.
        prefs.edit().putBoolean("RANDOM_WAL", false).putString("CURRENT_WAL", "0 wall5").commit();
        for (Bitmap bm : backgrounds()) {
            assertNotNull(bm);
        }
        // a missing file still decodes to a placeholder here, so the file's own width is checked
        prefs.edit().putString("CURRENT_WAL", "1 " + png.getPath()).commit();
        for (Bitmap bm : backgrounds()) {
            assertEquals(7, bm.getWidth());
        }
    }
}
