/*
 * Guides the user through changing the lock pattern on a LockPatternView, with progress held in
 * the stage field. If SettingPreference already holds a pattern, the user must first redraw it
 * (stage 0, with OK and cancel hidden). The user then draws a new pattern (stage 1) and repeats it
 * (stage 2). The pattern listener moves between stages as drawings complete and enables OK only
 * when the current drawing can be accepted. The OK click either advances from stage 1 to 2 or, in
 * stage 2, stores the first drawing and finishes with RESULT_OK.
 */
package com.lorrono.lovelockscreen.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorrono.lovelockscreen.util.InterstitialManager;
import com.lorrono.lovelockscreen.internal.Point;
import com.lorrono.lovelockscreen.internal.widget.LockPatternView;
import com.lorrono.lovelockscreen.internal.widget.PatternUtils;
import com.bsoft.app.lockscreen.password.R;

import java.util.List;

public class SetPatternActivity extends Activity {
    public static final String PATTERN_PREF_KEY = "Pattern";
    public static final String PATTERN_KEY = "Pattern";

    LockPatternView patternView;
    View okButton;
    View cancelButton;
    TextView titleMessage;
    TextView errorMessage;

    // stage: 0: verify saved pattern, 1: draw new pattern, 2: confirm new pattern
    private int stage = 0;
    /**
     * Pattern string read from SettingPreference in onCreate and compared with drawings in stage
     * 0; empty means no pattern is set, and verification is skipped.
     */
    private String savedPattern = "";
    /**
     * The stage 1 drawing. This is the value written on the final OK, since stage 2 only enables
     * OK when the repeat equals it.
     */
    private String firstPattern = "";
    private String secondPattern = "";

    /**
     * Created while the activity is constructed on the main thread, so the delayed clears posted
     * below run on the UI thread.
     */
    protected Handler handler = new Handler();

    private InterstitialManager adHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setpattern);

        titleMessage = (TextView) findViewById(R.id.title_message);
        errorMessage = (TextView) findViewById(R.id.error_message);
        patternView = (LockPatternView) findViewById(R.id.pattern);

        // Enable practice mode and haptic feedback
        patternView.setPracticeMode(true);
        patternView.setTactileFeedbackEnabled(true);

        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only stages 1 and 2 act here, because in stage 0 the button is invisible. Moving
                // from 1 to 2 wipes the drawn grid and disables OK until the repeat matches.
                if (stage == 1) {
                    stage = 2;
                    patternView.clearPattern();
                    patternView.invalidate();
                    okButton.setEnabled(false);

                    titleMessage.setText(getString(R.string.pattern_draw_again));

                } else if (stage == 2) {
                    // commit writes synchronously, so the new pattern is stored before the result
                    // is delivered and the activity finishes.
                    getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                            .edit()
                            .putString(PATTERN_PREF_KEY, firstPattern)
                            .commit();

                    setResult(RESULT_OK);
                    finish();

                    // finish only schedules teardown, so the activity is still a usable context
                    // for showing the interstitial.
                    if(adHelper != null)
                        adHelper.showInterstitial();
                }
            }
        });
        // Starts disabled; only a listener callback that accepts a drawing enables it.
        okButton.setEnabled(false);
        cancelButton = findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retrieve locking pattern
        savedPattern = getSharedPreferences("SettingPreference", Context.MODE_PRIVATE)
                                .getString(PATTERN_PREF_KEY, "");

        // With no saved pattern the user goes straight to drawing a new one, and the title keeps
        // the layout's text.
        if (TextUtils.isEmpty(savedPattern)) {
            stage = 1;
        } else {
            stage = 0;
            titleMessage.setText(getString(R.string.pattern_draw_unlock));
            // Hiding both buttons means the user can only leave stage 0 by matching the saved
            // pattern; the buttons reappear on a match.
            cancelButton.setVisibility(View.INVISIBLE);
            okButton.setVisibility(View.INVISIBLE);
        }

        patternView.setOnPatternListener(new LockPatternView.PatternListener() {
            @Override
            public void onPatternStart() {
                // Each new drawing clears an earlier mismatch message and withdraws an enabled OK,
                // so a half-drawn pattern can't be confirmed.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        errorMessage.setText("");
                        okButton.setEnabled(false);
                    }
                });
            }
            @Override
            public void onPatternChanged(List<Point> nodes) {

            }
            @Override
            public void onPatternComplete(List<Point> nodes) {
                // Verifying the saved pattern
                if (stage == 0) {
                    String pattern = PatternUtils.patternToString(nodes);
                    if (pattern != null && pattern.equals(savedPattern)) {

                        // Stage 0 becomes 1, and the user may now draw the new pattern.
                        stage ++;

                        cancelButton.setVisibility(View.VISIBLE);
                        okButton.setVisibility(View.VISIBLE);

                        patternView.clearPattern();
                        patternView.invalidate();

                        titleMessage.setText(getString(R.string.pattern_draw));

                    }
                    // Wrong pattern
                    else {
                        // After a wrong pattern, the drawing stays visible for 1000 ms and is then
                        // cleared. The isComplete check leaves the view alone if it no longer
                        // holds a finished pattern.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView.isComplete()) {
                                    patternView.clearPattern();
                                    patternView.invalidate();
                                }
                            }
                        }, 1000);
                    }
                }
                // Set pattern stage 1
                else if (stage == 1) {
                    // Any completed drawing is accepted as the first pattern; pressing OK then
                    // moves to confirmation.
                    firstPattern = PatternUtils.patternToString(nodes);

                    okButton.setEnabled(true);
                }
                // Set pattern stage 2
                else {
                    secondPattern = PatternUtils.patternToString(nodes);

                    if(firstPattern.equals(secondPattern)) {
                        okButton.setEnabled(true);
                    }
                    else {
                        // Shown until the next drawing starts, when onPatternStart empties it.
                        errorMessage.setText(getString(R.string.pattern_not_match));

                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (patternView.isComplete()) {
                                    patternView.clearPattern();
                                    patternView.invalidate();
                                }
                            }
                        }, 1000);


                        // On a mismatch the flow falls back to stage 1, so the next drawing
                        // replaces firstPattern rather than being compared again.
                        stage = 1;
                        titleMessage.setText(getString(R.string.pattern_draw));
                    }
                }
            }
            @Override
            public void onPatternReset() {
                // A reset drawing withdraws OK so that nothing stale can be confirmed.
                okButton.setEnabled(false);
            }
        });

        patternView.setPracticeMode(true);

        adHelper = new InterstitialManager(this);
        adHelper.loadInterstitial();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Frees the bitmaps held by the pattern view when the activity is destroyed.
        patternView.releaseBitmaps();
    }
}
