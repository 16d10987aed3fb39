/*
 * Robolectric tests drive MainActivity through its wallpaper and frame-picker tabs and through the
 * SetWallpaperActivity it opens. They check the started intents, the copied picture file and the
 * values written to the SettingPreference store. The grid helper finds a tab's GridView among the
 * fragments MainActivity has added. latestDialog runs the main looper before reading the newest
 * dialog, so that posted work has already happened.
 */
package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.TextView;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.MainActivity;
import com.lorrono.lovelockscreen.activity.SetWallpaperActivity;
import com.lorrono.lovelockscreen.tabs.FramePickerFragment;
import com.lorrono.lovelockscreen.tabs.WallpaperFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTabsTest {

    private MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    private GridView grid(Class<? extends Fragment> tab) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(f)) {
                return f.getView().findViewById(R.id.grid_view);
            }
        }
        // Reached when no added fragment is of the given class; the tab's name in the message
        // shows which one was missing.
        throw new AssertionError(tab.getSimpleName() + " not shown");
    }

    private AlertDialog latestDialog() {
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle);
        // Matching the title to str_19 makes sure the newest dialog is the one the tap opened, not
        // an older one.
        assertEquals(main.getString(R.string.str_19), title.getText().toString());
        return dialog;
    }

    @Test
    public void wallpaperTabTapOpensSetWallpaperOnIt() {
        GridView grid = grid(WallpaperFragment.class);
        assertEquals(9, grid.getAdapter().getCount());
        // The cell view is built and clicked outside the grid, so this passes only if the adapter
        // sets the click handler on the cell itself; position 2, the third cell, carries wall3.
        grid.getAdapter().getView(2, null, grid).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(R.drawable.wall3, next.getIntExtra("KEY_RES", -1));
    }

    @Test
    public void ownPictureIsCopiedAndLockScreenStoresItsPath() throws Exception {
        File png = new File(main.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.findViewById(R.id.float_action_btn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // A result pointing at a file that does not exist must not open SetWallpaperActivity; the
        // activity is expected to start the chooser again instead.
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(main.getCacheDir(), "gone.png"))));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.float_action_btn).performClick();
        chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // The picked image is copied to bg/bg_tmp under the app's files folder; equal lengths show
        // that the whole PNG was copied.
        File copy = new File(main.getFilesDir(), "bg/bg_tmp");
        assertEquals(png.length(), copy.length());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SetWallpaperActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(copy.getPath(), next.getStringExtra("KEY_RES"));

        // The intent from MainActivity is fed to SetWallpaperActivity, which then gets the copy's
        // path under KEY_RES rather than a resource id.
        SetWallpaperActivity set = Robolectric.buildActivity(SetWallpaperActivity.class, next).setup().get();
        set.findViewById(R.id.set_btn).performClick();
        set.findViewById(R.id.lockscreen_btn).performClick();
        // Choosing lock screen stores "1 " followed by the copy's path as CURRENT_WAL, and the
        // screen then finishes.
        assertEquals("1 " + copy.getPath(), main.getSharedPreferences("SettingPreference", 0)
                .getString("CURRENT_WAL", null));
        assertTrue(set.isFinishing());
    }

    @Test
    public void framePickerHeartAsksThenApplyStoresShapeAndCancelKeepsIt() {
        GridView grid = grid(FramePickerFragment.class);
        assertEquals(8, grid.getAdapter().getCount());
        SharedPreferences prefs = main.getSharedPreferences("SettingPreference", 0);

        grid.getAdapter().getView(2, null, grid).performClick();
        AlertDialog dialog = latestDialog();
        // Cancel must leave SHAPE_TYPE unset, so the default -1 comes back.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog button clicks reach their listener through a posted message, so the looper must
        // run before the preferences are read.
        ShadowLooper.idleMainLooper();
        assertEquals(-1, prefs.getInt("SHAPE_TYPE", -1));

        grid.getAdapter().getView(2, null, grid).performClick();
        dialog = latestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Confirming the same cell stores shape type 4.
        assertEquals(4, prefs.getInt("SHAPE_TYPE", -1));
    }
}
