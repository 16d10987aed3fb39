package com.lorrono.lovelockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import com.bsoft.app.lockscreen.password.R;
import com.lorrono.lovelockscreen.activity.CropActivity;
import com.lorrono.lovelockscreen.activity.SetPatternImageActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class PatternImageTest {

    @Test
    public void pickedPictureIsCroppedAndSavedOnOkDroppedOnCancel() throws Exception {
        SetPatternImageActivity activity = Robolectric.buildActivity(SetPatternImageActivity.class).setup().get();
        View pattern = activity.findViewById(R.id.pattern);
        // The view may not be laid out in the test, so a 300 by 300 box is forced; the centre is
        // then 150.
        if (pattern.getWidth() == 0) {
            pattern.layout(0, 0, 300, 300);
        }
        int centre = pattern.getWidth() / 2;
        // A down and up at the same point form a tap, which the assertions below expect to start
        // the picker.
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, centre, centre, 0));
        pattern.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, centre, centre, 0));

        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File png = new File(activity.getCacheDir(), "picked.png");
        // Writes a real 8 by 6 PNG with the desktop ImageIO, so the cropper has a file it can
        // decode.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // cropped_temp4 is the staging name expected for this tap; after OK the file is expected
        // as cropped4 in the pattern folder.
        assertEquals("cropped_temp4", crop.getStringExtra("KEY_OUTPUT_NAME"));
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        // Setting up the cropper runs it through: it has already reported RESULT_OK and written
        // the staged file by the time setup returns.
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        File staged = new File(activity.getCacheDir(), "cropped_temp4");
        assertTrue(staged.exists());
        // The crop result comes back with no data; the staged file in the cache is what OK later
        // moves.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);

        activity.findViewById(R.id.ok_btn).performClick();
        File saved = new File(activity.getFilesDir(), "pattern/cropped4");
        assertTrue(saved.exists());
        assertFalse(staged.exists());
        assertTrue(activity.isFinishing());

        // Recreates a staged file by renaming the picked PNG, so the second screen's cancel has
        // something to delete; the saved file from the first run must survive that cancel.
        assertTrue(png.renameTo(staged));
        SetPatternImageActivity second = Robolectric.buildActivity(SetPatternImageActivity.class).setup().get();
        second.findViewById(R.id.cancel_btn).performClick();
        assertFalse(staged.exists());
        assertTrue(saved.exists());
        assertTrue(second.isFinishing());
    }

    @Test
    public void cropOfUnreadablePictureIsCancelled() {
        // A file URI under a directory that does not exist gives the cropper a source it cannot
        // open.
        Intent crop = new Intent().putExtra("KEY_SOURCE", Uri.parse("file:///nonexistent/picture.png"))
                .putExtra("KEY_OUTPUT_NAME", "cropped_temp0");
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cropper).getResultCode());
        assertTrue(cropper.isFinishing());
    }
}
