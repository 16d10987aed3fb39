package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Saves the centred square of the picture at "KEY_SOURCE" as a PNG named "KEY_OUTPUT_NAME" in the
 * cache directory, then finishes at once: RESULT_OK when saved, RESULT_CANCELED when the picture
 * cannot be read or written. Shows no layout.
 */
public class CropActivity extends Activity {
    private static final String KEY_SOURCE = "KEY_SOURCE";
    private static final String KEY_OUTPUT_NAME = "KEY_OUTPUT_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri source = getIntent().getParcelableExtra(KEY_SOURCE);
        String outputName = getIntent().getStringExtra(KEY_OUTPUT_NAME);
        int result = RESULT_CANCELED;
        try {
            InputStream in = getContentResolver().openInputStream(source);
            Bitmap picture;
            try {
                picture = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (picture != null) {
                // The largest square around the picture's centre: 400x300 gives 300x300 from x 50.
                int side = Math.min(picture.getWidth(), picture.getHeight());
                Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2,
                        (picture.getHeight() - side) / 2, side, side);
                FileOutputStream out = new FileOutputStream(new File(getCacheDir(), outputName));
                try {
                    square.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    out.close();
                }
                result = RESULT_OK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setResult(result);
        finish();
    }
}
