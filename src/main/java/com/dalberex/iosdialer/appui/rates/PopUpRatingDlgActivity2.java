/*
 * Runs a full-screen five-star rating screen without a demo or feedback dialog. The window is made
 * immersive, and the status bar icon colour follows night mode. Star taps fill the stars up to the
 * tapped one and zoom that star. The positive button needs at least one star. It may log a
 * per-star analytics event, shows a thank-you toast, and opens the store page only for five stars.
 * It then marks the dialog as never to show again, resets an event id passed in the intent to -1,
 * and finishes.
 */
package com.dalberex.iosdialer.appui.rates;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import android.view.Window;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import app.databinding.RatingDialogBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.dralevo.util.preference.NbbRatingPref2;

import toast.ToastMaker;

public class PopUpRatingDlgActivity2 extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key whose value onCreate copies into eventId.
     */
    public static String eventIdExtraKey = "EXTRA_EVENT_ID";
    private FirebaseAnalytics analytics;
    /**
     * Becomes null when the extra is absent; the TextUtils.isEmpty check before use covers both
     * null and empty.
     */
    public String eventId = "";
    RatingDialogBinding binding;
    private final int defaultStarCount = 4;
    /**
     * One instance per star, so each star's zoom and end listener work independently of the
     * others.
     */
    Animation[] zoomAnimations = new Animation[5];
    private final AppCompatCheckBox[] starCheckBoxes = new AppCompatCheckBox[5];
    private final int[] starDrawables = {R.drawable.star1, R.drawable.star2, R.drawable.star3, R.drawable.star4, R.drawable.star5};
    private NbbRemoteConfigReader remoteConfigReader;
    final Handler handler = new Handler();

    private void setStarsChecked(int checkedStarIndex) {
        for (int i = 0; i < 5; i++) {
            if (i <= checkedStarIndex)
                starCheckBoxes[i].setChecked(true);
            else
                starCheckBoxes[i].setChecked(false);
        }
    }

    /**
     * Uses the same toggle rules as the first-star handling above: star 1 narrows to one star when
     * star 2 is checked, clears all when it was the only one, otherwise stays alone. Then only the
     * tapped star zooms. Example: tapping star 4 passes 3 and checks stars 1-4.
     */
    private void selectStar(int selectedStarIndex) {
        if (selectedStarIndex >= 1) {
            setStarsChecked(selectedStarIndex);
        } else {
            if (starCheckBoxes[1].isChecked()) {
                setStarsChecked(0);
            } else {
                if (!starCheckBoxes[0].isChecked()) {
                    setStarsChecked(-1);
                } else {
                    setStarsChecked(0);
                }
            }
        }
        starCheckBoxes[selectedStarIndex].startAnimation(zoomAnimations[selectedStarIndex]);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        NbbLog.i("Consume the back press event");
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btnPositive) {
            int checkedStarIndex = getCheckedStarIndex();

            // Returns before the preference is written, so the screen stays open and can still
            // appear again later.
            if (checkedStarIndex < 0) {
                ToastMaker.make(this, getResources().getString(R.string.common_nbb_rate_warn_button), Toast.LENGTH_SHORT).show();
                return;
            }

            // Each branch logs its event only while the preference still allows the pop-up, and
            // this check runs before setRatingDialogNeverShowAgain below.
            if (checkedStarIndex == 0) {
                if (NbbRatingPref2.getInstance(this).isStillPossibleToShowPopUpRatingDialog())
                    analytics.logEvent("rating_star_1", null);
                ToastMaker.make(this, getResources().getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();
            } else if (checkedStarIndex == 1) {
                if (NbbRatingPref2.getInstance(this).isStillPossibleToShowPopUpRatingDialog())
                    analytics.logEvent("rating_star_2", null);
                ToastMaker.make(this, getResources().getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();
            } else if (checkedStarIndex == 2) {
                if (NbbRatingPref2.getInstance(this).isStillPossibleToShowPopUpRatingDialog())
                    analytics.logEvent("rating_star_3", null);
                ToastMaker.make(this, getResources().getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();
            } else if (checkedStarIndex == 3) {
                if (NbbRatingPref2.getInstance(this).isStillPossibleToShowPopUpRatingDialog())
                    analytics.logEvent("rating_star_4", null);
                ToastMaker.make(this, getResources().getString(R.string.thanks_for_feedback), Toast.LENGTH_SHORT).show();
            } else if (checkedStarIndex == 4) {
                if (NbbRatingPref2.getInstance(this).isStillPossibleToShowPopUpRatingDialog())
                    analytics.logEvent("rating_star_5", null);
                ToastMaker.make(this, getResources().getString(R.string.common_nbb_rate_most_starts_customer), Toast.LENGTH_LONG).show();
                String link = "https://play.google.com/store/apps/details?id=" + getPackageName();
                startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(link)));
            }

            // Reached for every index from 0 to 4, since the no-star case returned above.
            NbbRatingPref2.getInstance(this).setRatingDialogNeverShowAgain();

            // The event is reset only when the launching intent carried a non-empty id.
            if (!TextUtils.isEmpty(eventId))
                NbbEvent2.getInstance().setEvent(eventId, -1);
            finish();

        } else if (view.getId() == R.id.chkStar1 ||
                view.getId() == R.id.chkStar2 ||
                view.getId() == R.id.chkStar3 ||
                view.getId() == R.id.chkStar4 ||
                view.getId() == R.id.chkStar5) {
            handler.removeCallbacksAndMessages(null);
            if (view.getId() == R.id.chkStar1) {
                selectStar(0);
            } else if (view.getId() == R.id.chkStar2) {
                selectStar(1);
            } else if (view.getId() == R.id.chkStar3) {
                selectStar(2);
            } else if (view.getId() == R.id.chkStar4) {
                selectStar(3);
            } else if (view.getId() == R.id.chkStar5) {
                selectStar(4);
            }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title feature is requested before super.onCreate and setContentView, because window
        // features must be set before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemUi();
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        binding = RatingDialogBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // getColor(int) on Context needs API 23 or higher.
        getWindow().setStatusBarColor(getColor(R.color.grey_50));
        final int nightModeFlags =
                getResources().getConfiguration().uiMode &
                        Configuration.UI_MODE_NIGHT_MASK;
        // The mask keeps only the night bits of uiMode, so the comparison ignores other
        // configuration flags.
        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            // Either branch keeps the immersive flags set in hideSystemUi and changes only the
            // status bar icon flag: light icons over dark mode.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            // Night mode is not active, we're using the light theme
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        if (getIntent() != null)
            eventId = getIntent().getStringExtra(eventIdExtraKey);

        analytics = FirebaseAnalytics.getInstance(this);

        binding.btnPositive.setOnClickListener(this);

        starCheckBoxes[0] = binding.checkStar1;
        starCheckBoxes[1] = binding.checkStar2;
        starCheckBoxes[2] = binding.checkStar3;
        starCheckBoxes[3] = binding.checkStar4;
        starCheckBoxes[4] = binding.checkStar5;
        binding.checkStar1.setOnClickListener(this);
        binding.checkStar2.setOnClickListener(this);
        binding.checkStar3.setOnClickListener(this);
        binding.checkStar4.setOnClickListener(this);
        binding.checkStar5.setOnClickListener(this);

        // Loading the animation once per star gives each checkbox its own instance, so each
        // listener below can refer back to its own star.
        for (int i = 0; i < starCheckBoxes.length; i++) {
            zoomAnimations[i] = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_in);
        }
        for (int i = 0; i < zoomAnimations.length; i++) {
            // Captured as a final copy so each listener clears the animation on its own star.
            final int position = i;
            zoomAnimations[i].setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the finished animation from the star so it does not stay attached to
                    // the view.
                    starCheckBoxes[position].clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }


        // The button gets the enabled colour from the start; an empty selection is handled by the
        // toast in onClick instead.
        binding.btnPositive.setBackgroundColor(ContextCompat.getColor(this, R.color.color_rate_enable));


        remoteConfigReader = NbbRemoteConfigReader.getInstance(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any messages still queued on the handler once the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns the highest checked star index, or -1 when none is checked. Example: stars 1 and 2
     * checked returns 1.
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

    /**
     * Replaces all system UI flags with immersive sticky and hidden navigation. The night-mode
     * code in onCreate then only adds or removes the light-status-bar bit on top of these flags.
     */
    private void hideSystemUi() {
        if (NbbUtils.nbbIsFinishing(this)) return;
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        );

    }
}
