/*
 * Screen that shows the keypad digits, styled with the chosen shape, above the user's display
 * name, and lets that name be edited. onCreate loads an interstitial ad, finds the views, and
 * applies the "SHAPE_TYPE" shape and the stored "MY_NAME" text. It then draws a wallpaper by the
 * same rules as the lock screen. Tapping the edit icon opens a rename dialog whose confirm button
 * saves a non-empty name, and leaving with Back shows the interstitial.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.DisplayUtils;
import com.lorrono.lovelockscreen.util.FileUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.bsoft.app.lockscreen.password.R;

import java.io.File;
import java.util.Random;

public class SetMyNameActivity extends Activity implements View.OnClickListener {

	TextView digit0;
	TextView digit1;
	TextView digit2;
	TextView digit3;
	TextView digit4;
	TextView digit5;
	TextView digit6;
	TextView digit7;
	TextView digit8;
	TextView digit9;
	TextView spareDigit;
	TextView myNameView;

	ImageView editNameButton;

	EditText renameInput;
	SharedPreferences prefs;

	/**
	 * Created and loaded in onCreate so an ad has time to load before onBackPressed asks to show
	 * it.
	 */
	private InterstitialManager helper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_my_name);
		
		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

		helper = new InterstitialManager(this);
		helper.loadInterstitial();
		digit0 = (TextView) findViewById(R.id.txtNum0);
		digit1 = (TextView) findViewById(R.id.txtNum1);
		digit2 = (TextView) findViewById(R.id.txtNum2);
		digit3 = (TextView) findViewById(R.id.txtNum3);
		digit4 = (TextView) findViewById(R.id.txtNum4);
		digit5 = (TextView) findViewById(R.id.txtNum5);
		digit6 = (TextView) findViewById(R.id.txtNum6);
		digit7 = (TextView) findViewById(R.id.txtNum7);
		digit8 = (TextView) findViewById(R.id.txtNum8);
		digit9 = (TextView) findViewById(R.id.txtNum9);
		myNameView = (TextView) findViewById(R.id.txtMyName);
		editNameButton = (ImageView) findViewById(R.id.imgEditName);
		
		
		// Only the edit icon gets this listener; the digit views here are styled but take no
		// clicks.
		editNameButton.setOnClickListener(this);
		
		
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int w = size.x;
		int h = size.y;
		
		Log.d("", "w: "+w);
		Log.d("", "h: "+h);
		// Used only in the log lines below; for a screen 1080 pixels wide it is 1080/3-100 = 260.
		int xxx = w/3-100;
		Log.d("", "w: "+w);
		Log.d("", "h: "+h);
		Log.d("", "xxx: "+xxx);
		
    	// Reads the shape code saved by the settings. The constants live in SetPasswordActivity,
    	// and circle is the default.
    	int shape = prefs.getInt("SHAPE_TYPE", SetPasswordActivity.SHAPE_CIRCLE);
		
    	applyShape(shape);
		loadWallpaper();
	}
	
	/**
	 * Maps the shape code to a selector drawable, applies it to all ten digits, then sets the name
	 * text. Codes not listed, such as 2, keep the circle, while SHAPE_HEX (5) gives the hex
	 * selector.
	 */
	private void applyShape(int shape) {
		int res = R.drawable.shape_circle_selector;
		if (shape == SetPasswordActivity.SHAPE_EGG) {
			res = R.drawable.shape_egg_selector;
		}
		else if (shape == SetPasswordActivity.SHAPE_HEART) {
			res = R.drawable.shape_heart_selector;
		}
		else if (shape == SetPasswordActivity.SHAPE_HEX) {
			res = R.drawable.shape_hex_selector;
		}
		else if (shape == SetPasswordActivity.SHAPE_MUL) {
			res = R.drawable.shape_mul_selector;
		}
		else if (shape == SetPasswordActivity.SHAPE_STAR) {
			res = R.drawable.shape_star_selector;
		}
		else if (shape == SetPasswordActivity.SHAPE_16) {
			res = R.drawable.shape_16_selector;
		}
		else if (shape == SetPasswordActivity.SHAPE_18){
			res = R.drawable.shape_18_selector;
		}
		digit0.setBackgroundResource(res);
		digit1.setBackgroundResource(res);
		digit2.setBackgroundResource(res);
		digit3.setBackgroundResource(res);
		digit4.setBackgroundResource(res);
		digit5.setBackgroundResource(res);
		digit6.setBackgroundResource(res);
		digit7.setBackgroundResource(res);
		digit8.setBackgroundResource(res);
		digit9.setBackgroundResource(res);
		
		// Falls back to the i_love_you string when no name has been saved.
		myNameView.setText(prefs.getString("MY_NAME", getResources().getString(R.string.i_love_you)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgEditName:
			showRenameDialog();
			break;
		default:
			break;
		}

	}

	/**
	 * The dialog is rebuilt on each call and renameInput is reassigned, so both button listeners
	 * read the EditText of the dialog just shown.
	 */
	private void showRenameDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		View frmChild = getLayoutInflater().inflate(R.layout.dialog_rename, null);
		dialog.setView(frmChild);
		
		renameInput = (EditText) frmChild.findViewById(R.id.edtRename);
		
		dialog.setButton(DialogInterface.BUTTON_POSITIVE,
				getResources().getString(R.string.str_03),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						
						String name = renameInput.getText().toString();
						// A blank entry leaves the shown and stored name unchanged. toString never
						// returns null, so only the length test matters.
						if (name != null && name.length() >0) {
							myNameView.setText(renameInput.getText().toString());
							// commit writes synchronously, so the new name is on disk before the
							// rest of this handler runs.
							prefs.edit().putString("MY_NAME", renameInput.getText().toString()).commit();
						}
						
						// Both buttons hide the soft keyboard explicitly, using the edit field's
						// window token.
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(renameInput.getWindowToken(), 0);
					}
				});

		dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.str_06),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(renameInput.getWindowToken(), 0);
					}
				});
		dialog.show();
		
		// Set after show(). Once the field takes focus, the dialog window is asked to keep the
		// soft keyboard visible.
		renameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					dialog.getWindow()
					.setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
				
			}
		});
		
	}

	/**
	 * Uses the same selection as the lock screen: either a random built-in "wall1" to "wall9" or a
	 * random files/bg file, or the fixed "CURRENT_WAL" entry with a '0' prefix for built-ins, read
	 * from index 2. The bitmap is drawn into R.id.layout_parent_bg.
	 */
	private void loadWallpaper() {
		
		Bitmap bm;
		
		Point displaySize = DisplayUtils.getScreenSize(this);
		
		if (getSharedPreferences("SettingPreference", MODE_PRIVATE).getBoolean("RANDOM_WAL", true)) {
			Log.d("ScreenLock", "randomWal");
			Random rand = new Random();
			boolean nextBoolean = rand.nextBoolean();
			File dir = new File(getFilesDir() + "/bg/");
			if (FileUtils.isDirectoryEmpty(dir) || nextBoolean) {
				bm = BitmapUtils.decodeSampledBitmapFromResourceName("wall" + (rand.nextInt(9) + 1) , this, displaySize.x, displaySize.y);
			}
			else {
				File[] files = dir.listFiles();
				bm = BitmapUtils.decodeSampledBitmapFromFile(files[rand.nextInt(files.length)].getPath() , displaySize.x, displaySize.y);
			}
		}
		else {
			Log.d("LockSreen", "normalWal");
			String currentWal = getSharedPreferences("SettingPreference", MODE_PRIVATE).getString("CURRENT_WAL", null);
			if (currentWal == null) {
				Log.d("LockSreen", "currentWal not set");
				bm = BitmapUtils.decodeSampledBitmapFromResourceName("wall2" , this, displaySize.x, displaySize.y);
			}
			else {
				if (currentWal.charAt(0) == '0') {
					Log.d("LockSreen", "from built-in");
					bm = BitmapUtils.decodeSampledBitmapFromResourceName(currentWal.substring(2) , this, displaySize.x, displaySize.y);
				}
				else {
					Log.d("LockSreen", "fromUser");
					bm = BitmapUtils.decodeSampledBitmapFromFile(currentWal.substring(2) , displaySize.x, displaySize.y);
				}
			}
			
		}
		
		
		
		ImageView iv = (ImageView) findViewById(R.id.layout_parent_bg);
		iv.setImageBitmap(bm);

		
	}
	
	@Override
	public void onBackPressed() {
		// super finishes the activity first, and the interstitial is then requested as the screen
		// closes.
		super.onBackPressed();
		helper.showInterstitial();
	}
	
}
