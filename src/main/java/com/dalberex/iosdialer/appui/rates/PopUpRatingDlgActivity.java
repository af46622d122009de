/*
 * Runs a five-star rating screen. On creation it plays a short demo: a Handler posts steps 100 ms
 * apart that check each star with a ripple, stop the ripples, then clear the stars. Tapping a star
 * cancels the demo and fills every star up to the tapped one, which also updates the emoji image
 * and the button label. The positive button reads the highest checked star. Four or five stars
 * open the app's store page. One to three stars open a feedback dialog whose submit button sends
 * an email to a support address from remote config. No stars gives a warning toast.
 */
package com.dalberex.iosdialer.appui.rates;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import app.databinding.PopUpRatingDialogBinding;
import app.util2.SystemUtils;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dalberex.iosdialer.remoteconfig.PolicyPaymentSupportConfig;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;
import com.dralevo.util.preference.NbbRatingPref2;

import toast.ToastMaker;

public class PopUpRatingDlgActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Assigned in onCreate; every view access in this class depends on that having run.
     */
    PopUpRatingDialogBinding binding;
    /**
     * Compared against zero-based star indices, so index 3 or more (four or five stars) counts as
     * a high rating.
     */
    private final int defaultStarCount = 3;
    /**
     * Index 0 is the first star; filled in onCreate so the index-based helpers can treat the stars
     * uniformly.
     */
    private final AppCompatCheckBox[] starCheckBoxes = new AppCompatCheckBox[5];
    /**
     * Indexed by the same zero-based star index, so checkedStarIndex 0..4 picks the matching
     * emoji.
     */
    private final int[] starDrawables = {R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5};
    private NbbRemoteConfigReader remoteConfigReader;
    /**
     * Drives the demo sequence; star taps and onDestroy clear it so no queued step runs late.
     */
    final Handler handler = new Handler();
    Animation zoomInAnimation;
    /**
     * Step counter for the demo runnable, from 0 to 10; reset at each start.
     */
    int animationStep = 0;



    // Demo sequence: checks the stars one by one, then resets them
    private void startStarAnimation() {
        try {
            animationStep = 0;
            // Drops any queued steps first, so two demo runs never interleave on the same counter.
            handler.removeCallbacksAndMessages(null);
            final Runnable r = new Runnable() {
                public void run() {

                    // Ends the chain once the activity is finishing, so no step touches views
                    // being torn down.
                    if (NbbUtils.nbbIsFinishing(PopUpRatingDlgActivity.this)) return;

                    // Steps 0-4 check stars 1-5 and start their ripples, steps 5-9 stop the
                    // ripples in the same order, and step 10 resets everything.
                    if (animationStep == 0) {
                        binding.star1Ripple.startRippleAnimation();
                        binding.star1Check.setChecked(true);
                    } else if (animationStep == 1) {
                        binding.star2Ripple.startRippleAnimation();
                        binding.star2Check.setChecked(true);
                    } else if (animationStep == 2) {
                        binding.star3Ripple.startRippleAnimation();
                        binding.star3Check.setChecked(true);
                    } else if (animationStep == 3) {
                        binding.star4Ripple.startRippleAnimation();
                        binding.star4Check.setChecked(true);
                    } else if (animationStep == 4) {
                        binding.star5Ripple.startRippleAnimation();
                        binding.star5Check.setChecked(true);
                    } else if (animationStep == 5) {
                        binding.star1Ripple.stopRippleAnimation();
                    } else if (animationStep == 6) {
                        binding.star2Ripple.stopRippleAnimation();
                    } else if (animationStep == 7) {
                        binding.star3Ripple.stopRippleAnimation();
                    } else if (animationStep == 8) {
                        binding.star4Ripple.stopRippleAnimation();
                    } else if (animationStep == 9) {
                        binding.star5Ripple.stopRippleAnimation();
                    } else if (animationStep == 10) {
                        // Final step: ripples are stopped again, the fifth star gets the clock
                        // animation, and all stars are unchecked so the user starts from zero.
                        clearStarAnimations();
                        startClockAnimation();

                        binding.star1Check.setChecked(false);
                        binding.star2Check.setChecked(false);
                        binding.star3Check.setChecked(false);
                        binding.star4Check.setChecked(false);
                        binding.star5Check.setChecked(false);
                    }
                    animationStep++;
                    // Reposts until step 10 has run: eleven runs 100 ms apart, the first at 100 ms
                    // and the last at about 1100 ms.
                    if (animationStep < 11)
                        handler.postDelayed(this, 100);
                }
            };
            handler.postDelayed(r, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks every star whose index is at most the argument. For example, 2 checks stars 1-3, 4
     * checks all five, and -1 clears all of them.
     */
    private void setStarsChecked(int checkedStarIndex) {
        for (int i = 0; i < 5; i++) {
            if (i <= checkedStarIndex)
                starCheckBoxes[i].setChecked(true);
            else
                starCheckBoxes[i].setChecked(false);
        }
    }


    /**
     * Closes the dialog and ends the activity, so "not now" leaves the rating screen entirely.
     */
    private void dismissAndFinish(AlertDialog dialog, View view) {
        dialog.dismiss();
        finish();
    }

    /**
     * Builds a mailto intent addressed to the remote-config support email, or to an empty address
     * when the config is null. It dismisses the dialog and finishes the activity whether or not an
     * email app handles the intent.
     */
    private void sendFeedbackEmail(AlertDialog dialog, EditText editText, View view) {

        PolicyPaymentSupportConfig policyPaymentSupportConfig = remoteConfigReader.getPolicyPaymentSupportConfig();

        String supportMail = "";
        if (policyPaymentSupportConfig != null) {
            supportMail = policyPaymentSupportConfig.support_email;
        }
        dialog.dismiss();
        String[] TO = {supportMail};
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        // A bare mailto: URI limits ACTION_SENDTO to email apps; the recipient is passed in
        // EXTRA_EMAIL.
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-" + getResources().getString(R.string.common_nbb_app_name) + "-v3.6.5");
        // The body is the trimmed comment, three line breaks, then device information.
        emailIntent.putExtra(Intent.EXTRA_TEXT, editText.getText().toString().trim() + "\n\n\n" + SystemUtils.getDeviceInfo());
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            // With no app able to take the intent, the toast names the support address so the user
            // can write manually.
            ToastMaker.make(PopUpRatingDlgActivity.this, getString(R.string.cannot_launch_feedback_email_ui,supportMail), Toast.LENGTH_LONG).show();
        }
        finish();
    }

    /**
     * Called after the checkbox has already toggled from the tap. Index 1 and above simply fill up
     * to that star. The first star needs extra handling so that tapping it can also clear the
     * rating.
     */
    private void showRatingState(int checkedStarIndex) {

        binding.positiveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_rate_enable));
        // Set before the branch; the "all cleared" case below replaces it with no image.
        binding.emojiRating.setImageResource(starDrawables[checkedStarIndex]);

        if (checkedStarIndex >= 1) {
            setStarsChecked(checkedStarIndex);
        } else {
            // Star 2 still checked means more stars were selected, so tapping star 1 narrows the
            // rating to one star instead of clearing it.
            if (starCheckBoxes[1].isChecked()) {
                setStarsChecked(0);
            } else {
                // Star 1 now unchecked means it was the only star and was tapped again, so the
                // rating is cleared and the button is greyed.
                if (!starCheckBoxes[0].isChecked()) {
                    setStarsChecked(-1);
                    binding.emojiRating.setImageResource(0);
                    binding.positiveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.color_rate_disable));
                } else {
                    setStarsChecked(0);
                }
            }
        }


        // Example: index 3 (four stars) or 4 shows the store-rating label; indices 0-2 show the
        // plain rate label.
        if (checkedStarIndex >= defaultStarCount) {
            binding.positiveButton.setText(getResources().getString(R.string.common_nbb_rate_on_google_text));
        } else {
            binding.positiveButton.setText(getResources().getString(R.string.common_nbb_rate_text));

        }
        // Runs on every star tap, including the cleared case.
        binding.emojiRating.startAnimation(zoomInAnimation);
    }


    private void startClockAnimation() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.clock_animation);
        binding.star5Check.startAnimation(animation);
    }


    /**
     * Not cancelable, so only "not now" or submit closes it, and both also finish the activity.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);

        EditText edtComment = dialogView.findViewById(R.id.edtFeedbackText);
        Button notNowButton = (Button)dialogView.findViewById(R.id.btnNotNow);
        Button submitButton = dialogView.findViewById(R.id.btnSubmit);
        AlertDialog alertDialog = alertDialogBuilder.create();
        edtComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Submit is enabled only with more than one character. For example, "a" keeps it
                // disabled and grey, while "ok" enables it in orange.
                if (s.toString().length() > 1) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(ContextCompat.getColor(PopUpRatingDlgActivity.this, R.color.orange_foreground));
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(ContextCompat.getColor(PopUpRatingDlgActivity.this, R.color.color_silver));
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        notNowButton.setOnClickListener((view) -> {
            dismissAndFinish(alertDialog,view);
        });


        submitButton.setOnClickListener((view) -> {
            sendFeedbackEmail(alertDialog,edtComment,view);
        });
        alertDialog.show();
    }

    void clearStarAnimations() {
        binding.star1Ripple.stopRippleAnimation();
        binding.star2Ripple.stopRippleAnimation();
        binding.star3Ripple.stopRippleAnimation();
        binding.star4Ripple.stopRippleAnimation();
        binding.star5Ripple.stopRippleAnimation();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Default back handling runs first, then the log line.
        NbbLog.i("Consume the back press event");
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.relClick) {
            finish();
        } else if (view.getId() == R.id.btnPositive) {
            // Recorded before the star index is checked, so even the no-star warning path marks
            // the dialog as never to show again.
            NbbRatingPref2.getInstance(this).setRatingDialogNeverShowAgain();
            int checkedStarIndex = getCheckedStarIndex();

            // Example: five stars gives index 4, which is at least 3, so the store page opens; two
            // stars gives index 1, so the feedback dialog opens.
            if (checkedStarIndex >= defaultStarCount) {
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(link)));
                ToastMaker.make(this, getResources().getString(R.string.common_nbb_rate_most_starts_customer), Toast.LENGTH_LONG).show();
                finish();

            } else if (checkedStarIndex >= 0) {
                showFeedbackDialog();

            } else if (checkedStarIndex < 0) {
                ToastMaker.make(this, getResources().getString(R.string.common_nbb_rate_warn_button), Toast.LENGTH_SHORT).show();
            }
        }else if (view.getId() == R.id.chkStar1 ||
                view.getId() == R.id.chkStar2 ||
                view.getId() == R.id.chkStar3 ||
                view.getId() == R.id.chkStar4 ||
                view.getId() == R.id.chkStar5) {

            // A user tap cancels pending demo steps and stops ripples, so the demo cannot
            // overwrite the chosen rating.
            handler.removeCallbacksAndMessages(null);


            clearStarAnimations();


            if (view.getId() == R.id.chkStar1) {
                showRatingState(0);
            } else if (view.getId() == R.id.chkStar2) {
                showRatingState(1);
            } else if (view.getId() == R.id.chkStar3) {
                showRatingState(2);
            } else if (view.getId() == R.id.chkStar4) {
                showRatingState(3);
            } else if (view.getId() == R.id.chkStar5) {
                showRatingState(4);
            }

        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The portrait lock is skipped only on API 26.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        binding = PopUpRatingDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Glide loads the animated hand GIF from app assets into the handPoint view.
        com.bumptech.glide.Glide.with(this).asGif().load(
                Uri.parse("file:///android_asset/hand_point.gif"))
                .into(binding.handPoint);

        zoomInAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);


        binding.positiveButton.setOnClickListener(this);

        // The array must be filled before any star click, because showRatingState and
        // getCheckedStarIndex read stars through it.
        starCheckBoxes[0] = binding.star1Check;
        starCheckBoxes[1] = binding.star2Check;
        starCheckBoxes[2] = binding.star3Check;
        starCheckBoxes[3] = binding.star4Check;
        starCheckBoxes[4] = binding.star5Check;
        binding.star1Check.setOnClickListener(this);
        binding.star2Check.setOnClickListener(this);
        binding.star3Check.setOnClickListener(this);
        binding.star4Check.setOnClickListener(this);
        binding.star5Check.setOnClickListener(this);
        binding.clickArea.setOnClickListener(this);
        startStarAnimation();

        // Read only in sendFeedbackEmail, which is reached through user taps after onCreate has
        // finished.
        remoteConfigReader = NbbRemoteConfigReader.getInstance(this);

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any demo steps still queued so none run after destruction.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Scans from the fifth star down and returns the highest checked index. When nothing is
     * checked the loop exits with -1. Example: stars 1-3 checked returns 2.
     */
    private int getCheckedStarIndex() {
        int checkedIndex;
        for (checkedIndex = 4; checkedIndex >= 0; checkedIndex--) {
            if (starCheckBoxes[checkedIndex].isChecked()) {
                break;
            }
        }
        return checkedIndex;
    }
}
