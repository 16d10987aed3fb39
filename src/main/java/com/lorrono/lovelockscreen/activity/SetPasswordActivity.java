/*
 * Keypad that sets the 4-digit code stored under "Pattern". Each digit tap in onClick appends to
 * entered and bumps inputCount, and handleEntry fills one dot per digit. On the fourth digit it
 * acts by phase: PHASE_VERIFY checks the stored code, PHASE_FIRST keeps the entry, and
 * PHASE_CONFIRM saves it if both entries match. onCreate starts in PHASE_VERIFY when a code is
 * already stored, otherwise in PHASE_FIRST. On success the activity returns RESULT_OK, starts
 * LockScreenService, finishes and shows an interstitial.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrono.lovelockscreen.util.BitmapUtils;
import com.lorrono.lovelockscreen.util.DisplayUtils;
import com.lorrono.lovelockscreen.util.FileUtils;
import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.lorrono.lovelockscreen.lock.screen.LockScreenService;
import com.bsoft.app.lockscreen.password.R;

import java.io.File;
import java.util.Random;

public class SetPasswordActivity extends Activity implements View.OnClickListener {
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

	ImageView dot1;
	ImageView dot2;
	ImageView dot3;
	ImageView dot4;


	TextView titleView;
    /**
     * Number of digits in the current entry, 1 to 4 while typing. It chooses which dot to fill and
     * triggers the phase step when it reaches 4.
     */
    int inputCount = 0;
    int phase = PHASE_FIRST;
	Handler handler = new Handler();
	SharedPreferences prefs;

	/**
	 * Replaced with a new builder, rather than emptied, whenever an entry is consumed.
	 */
	StringBuilder entered = new StringBuilder();
	/**
	 * Holds the first entry between PHASE_FIRST and PHASE_CONFIRM. PHASE_VERIFY also puts its
	 * attempt here, and PHASE_FIRST later overwrites it.
	 */
	String firstPassword = null;
	
	/**
	 * Shape codes saved under "SHAPE_TYPE" and read by applyShape, both here and in
	 * SetMyNameActivity.
	 */
	public static final int SHAPE_CIRCLE = 1;
	public static final int SHAPE_EGG = 3;
	public static final int SHAPE_HEART = 4;
	public static final int SHAPE_HEX = 5;
	public static final int SHAPE_MUL = 6;
	public static final int SHAPE_STAR = 7;
	public static final int SHAPE_16 = 8;
	public static final int SHAPE_18 = 9;
	
	/**
	 * PHASE_VERIFY proves the stored code, PHASE_FIRST takes the first entry of the new code, and
	 * PHASE_CONFIRM takes the repeat entry.
	 */
	public static final int PHASE_VERIFY = 0;
	public static final int PHASE_FIRST = 1;
	public static final int PHASE_CONFIRM = 2;
	private InterstitialManager helper = null;
	PasswordCallback callback = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		
		
		prefs = getSharedPreferences("SettingPreference", MODE_PRIVATE);

		helper = new InterstitialManager(this);
		helper.loadInterstitial();

		titleView = (TextView) findViewById(R.id.txt_set_passwd_title);

		// An existing password has to be entered before a new one can be set
		if (prefs.getString("Pattern", null) != null) {
			titleView.setText(R.string.pattern_draw_unlock);
			// Title and phase both switch, so the first four digits are checked against the stored
			// code.
			phase = PHASE_VERIFY;
		}

        digit0 = (TextView) findViewById(R.id.txtNum0);
        digit0.setOnClickListener(this);
        digit1 = (TextView) findViewById(R.id.txtNum1);
        digit1.setOnClickListener(this);
        digit2 = (TextView) findViewById(R.id.txtNum2);
        digit2.setOnClickListener(this);
        digit3 = (TextView) findViewById(R.id.txtNum3);
        digit3.setOnClickListener(this);
        digit4 = (TextView) findViewById(R.id.txtNum4);
        digit4.setOnClickListener(this);
        digit5 = (TextView) findViewById(R.id.txtNum5);
        digit5.setOnClickListener(this);
        digit6 = (TextView) findViewById(R.id.txtNum6);
        digit6.setOnClickListener(this);
        digit7 = (TextView) findViewById(R.id.txtNum7);
        digit7.setOnClickListener(this);
        digit8 = (TextView) findViewById(R.id.txtNum8);
        digit8.setOnClickListener(this);
        digit9 = (TextView) findViewById(R.id.txtNum9);
        digit9.setOnClickListener(this);

		dot1 = (ImageView) findViewById(R.id.txtPass1);
		dot2 = (ImageView) findViewById(R.id.txtPass2);
		dot3 = (ImageView) findViewById(R.id.txtPass3);
		dot4 = (ImageView) findViewById(R.id.txtPass4);

		
		
		Display display = getWindowManager().getDefaultDisplay(); 
		Point size = new Point();
		display.getSize(size);
		int w = size.x;
		int h = size.y;
		
		Log.d("", "w: "+w);
		Log.d("", "h: "+h);
		int xxx = w/3-100;
		Log.d("", "w: "+w);
		Log.d("", "h: "+h);
		Log.d("", "xxx: "+xxx);

		int shape = prefs.getInt("SHAPE_TYPE", SHAPE_CIRCLE);
		
		applyShape(shape);
		loadWallpaper();
	}

	
	private void applyShape(int shape) {
		int res = R.drawable.shape_circle_selector;
		if (shape == SHAPE_EGG) {
			res = R.drawable.shape_egg_selector;
		}
		else if (shape == SHAPE_HEART) {
			res = R.drawable.shape_heart_selector;
		}
		else if (shape == SHAPE_HEX) {
			res = R.drawable.shape_hex_selector;
		}
		else if (shape == SHAPE_MUL) {
			res = R.drawable.shape_mul_selector;
		}
		else if (shape == SHAPE_STAR) {
			res = R.drawable.shape_star_selector;
		}
		else if (shape == SHAPE_16) {
			res = R.drawable.shape_16_selector;
		}
		else if (shape == SHAPE_18){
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
	}
	
	@Override
	public void onClick(View v) {
		// Counted before the switch, so every click through this listener advances the dots, even
		// one that appends no digit.
		inputCount++;
		switch (v.getId()) {
		case R.id.txtNum1:
			entered.append('1');
			break;

		case R.id.txtNum2:
			entered.append('2');
			break;

		case R.id.txtNum3:
			entered.append('3');
			break;

		case R.id.txtNum4:
			entered.append('4');
			break;

		case R.id.txtNum5:
			entered.append('5');
			break;

		case R.id.txtNum6:
			entered.append('6');
			break;

		case R.id.txtNum7:
			entered.append('7');
			break;

		case R.id.txtNum8:
			entered.append('8');
			break;

		case R.id.txtNum9:
			entered.append('9');
			break;

		case R.id.txtNum0:
			entered.append('0');
			break;

		default:
			break;
		}
		handleEntry();
	}

	private void handleEntry() {
		// Dots fill in order, and the fourth also runs the step for the current phase.
		if (inputCount == 1) {
			dot1.setImageResource(R.drawable.locked_symbol);
		} else if (inputCount == 2) {
			dot2.setImageResource(R.drawable.locked_symbol);
		} else if (inputCount == 3) {
			dot3.setImageResource(R.drawable.locked_symbol);
		} else if (inputCount == 4) {
			dot4.setImageResource(R.drawable.locked_symbol);
			if (phase == PHASE_FIRST) {
				//first input, confirm again
				phase = PHASE_CONFIRM;
				inputCount = 0;
				resetDots();
				titleView.setText(R.string.set_passwd_again_title);
				// Tapping 1, 2, 3, 4 leaves firstPassword as "1234" and a fresh entered for the
				// repeat.
				firstPassword = entered.toString();
				entered = new StringBuilder();
				Log.d("TAG", "first passcode entered");
			} else if (phase == PHASE_CONFIRM) {
				String currentPassword = entered.toString();
				if (currentPassword.equals(firstPassword)) {
					//password matched
					prefs.edit().putString("Pattern", currentPassword).commit();
					
					// A result intent carrying "result" as true goes back to the caller through
					// setResult.
					Intent result = new Intent(this, MainActivity.class);
					result.putExtra("result", true);
					setResult(RESULT_OK, result);
					// Starts the lock service now that a code has been saved.
					startService(new Intent(this, LockScreenService.class));
					finish();
					// The ad is requested after finish(), as the screen closes.
					if (helper != null) {
						helper.showInterstitial();
					}

				} else {
					//password not matched
					titleView.setText(R.string.passwd_not_matched);
					
					// Cleared at once so new taps start a fresh entry.
					entered = new StringBuilder();
					
					// This Thread is never started. It is only a Runnable posted to the UI-thread
					// Handler, so run() touches the views on the main thread. It sends the user
					// back to PHASE_FIRST, so both entries must be made again.
					Thread th = new Thread() {
						@Override
						public void run() {
							Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake);
							findViewById(R.id.li0).startAnimation(shake);
							phase = PHASE_FIRST;
							inputCount = 0;
							resetDots();
							titleView.setText(R.string.set_passwd_title);
						}
					};
					handler.post(th);
					
				}
			} else if (phase == PHASE_VERIFY) {
				// The verify attempt goes through firstPassword. A match moves to PHASE_FIRST,
				// whose next four digits overwrite it.
				firstPassword = entered.toString();
				entered = new StringBuilder();
				if (prefs.getString("Pattern", "").equals(firstPassword)) {
					titleView.setText(R.string.set_passwd_title);
					
					phase = PHASE_FIRST;
					inputCount = 0;
					resetDots();
				}
				else {
					// A mismatch leaves phase at PHASE_VERIFY, so the user retries the stored code;
					// entered was already cleared above.
					Thread th = new Thread() {
						@Override
						public void run() {
							Animation shake = AnimationUtils.loadAnimation(SetPasswordActivity.this, R.anim.shake);
							findViewById(R.id.li0).startAnimation(shake);
							inputCount = 0;
							resetDots();
						}
					};
					handler.post(th);
				}
			}
		} else {
			// Reached when the count passes 4, for example when a fifth tap arrives before a
			// posted reset has run. The count and dots restart, and entered keeps whatever that
			// tap appended.
			inputCount = 0;
			resetDots();
		}

	}

	/**
	 * Returns all four dots to the empty image.
	 */
	private void resetDots() {
		dot1.setImageResource(R.drawable.empty_lock);
		dot2.setImageResource(R.drawable.empty_lock);
		dot3.setImageResource(R.drawable.empty_lock);
		dot4.setImageResource(R.drawable.empty_lock);
	}
	
	/**
	 * Follows the same selection rules as the other screens' loadWallpaper, and the bitmap goes
	 * into R.id.layout_parent_bg.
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
	
   public interface PasswordCallback {
        public void onSetupComplete();
    }

}
