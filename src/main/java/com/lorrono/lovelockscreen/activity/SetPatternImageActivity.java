/*
 * Lets the user assign a picture to each node of a SetPatternView grid and saves the pictures as
 * files. Tapping a node records its index in selectedIndex and opens a content picker. The picked
 * Uri goes to CropActivity, whose result is staged in the cache directory as cropped_temp plus the
 * index and shown on the node. OK copies each staged file into files/pattern as cropped plus the
 * index and deletes the staged copy; cancel only deletes staged files. Because selectedIndex links
 * the picker and crop results, one node is handled at a time.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lorrono.lovelockscreen.util.FileUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.lorrono.lovelockscreen.internal.widget.SetPatternView;
import com.bsoft.app.lockscreen.password.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetPatternImageActivity extends Activity {
    private static final int REQUEST_PICK_IMAGE = 10;
    private static final int REQUEST_CROP = 11;

    SetPatternView patternView;
    /**
     * Holds -1 when no node is awaiting an image. It is set on a tap and reset when the picker is
     * cancelled or the crop returns.
     */
    private int selectedIndex = -1;

    private InterstitialManager adHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_set_image_pattern);

        patternView = (SetPatternView) findViewById(R.id.pattern);

        patternView.setOnPatternListener(new SetPatternView.NodeSelectListener() {
            @Override
            public void onNodeSelected(int column, int row) {
                // Column-major index: with a grid length of 3, column 1 row 2 gives 5. This index
                // names the staged and saved files.
                selectedIndex = patternView.getGridLength() * column + row;

                Intent intent = new Intent(
                        Intent.ACTION_GET_CONTENT)
                        .setType("image/*");

                try {
                    startActivityForResult(intent, REQUEST_PICK_IMAGE);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(SetPatternImageActivity.this, "error", Toast.LENGTH_SHORT).show();
                }
            }

        });

        findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Indices run from 0 to gridLength² - 1, for example 0 to 8 for a 3 by 3 grid,
                // matching the index scheme in onNodeSelected.
                for(int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i ++) {
                    File tempfile = new File(getCacheDir(), "cropped_temp" + i);
                    if(tempfile.exists())
                        tempfile.delete();
                }
                finish();
            }
        });

        findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i = 0; i < patternView.getGridLength() * patternView.getGridLength(); i ++) {
                    File srcfile = new File(getCacheDir(), "cropped_temp" + i);
                    File destfile = new File(getFilesDir() + "/pattern/", "cropped" + i);
                    // Created on the first pass if absent; later iterations find it present.
                    File testdir = new File(getFilesDir()+"/pattern/");
                    if(!testdir.exists())
                        testdir.mkdir();

                    // Nodes with no new staged image keep whatever cropped file they already had.
                    if(srcfile.exists()) {

                        if(destfile.exists())
                            destfile.delete();

                        try {
                            // A failed copy is only logged, and the staged file is still deleted
                            // below.
                            FileUtils.copyStream(new FileInputStream(srcfile), new FileOutputStream(destfile));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        srcfile.delete();

                    }
                }
                finish();

                if(adHelper != null)
                    adHelper.showInterstitial();
            }
        });

        adHelper = new InterstitialManager(this);
        adHelper.loadInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        patternView.releaseBitmaps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == REQUEST_PICK_IMAGE) {
            // On success, data.getData() supplies the picked content Uri; otherwise the pending
            // node is dropped.
            if (resultCode == Activity.RESULT_OK)
                startCropActivity(data.getData());
            else
                selectedIndex = -1;

        } else if(requestCode == REQUEST_CROP) {

            handleCropResult(resultCode, data);

        }

    }

    private void startCropActivity(Uri data) {
        Intent intent = new Intent(this, CropActivity.class);
        intent.putExtra("KEY_SOURCE", data);
        // The crop output is named after the pending node, matching the cache path that
        // handleCropResult reads back.
        intent.putExtra("KEY_OUTPUT_NAME", "cropped_temp" + selectedIndex);
        startActivityForResult(intent, REQUEST_CROP);
    }

    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {

            // Shows the staged crop on its node; it only becomes permanent when OK copies it.
            patternView.setNodeImage(getCacheDir() + "/cropped_temp" + selectedIndex, selectedIndex);
            selectedIndex = -1;

        } else {
            selectedIndex = -1;
        }
    }

    @Override
    public void onBackPressed() {
        // Back shows the interstitial and, unlike cancel, leaves any staged cache files in place.
        if(adHelper != null)
            adHelper.showInterstitial();

        super.onBackPressed();
    }
}
