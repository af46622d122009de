/*
 * Plays one audio recording whose Uri, display name and date come from the launching intent's
 * extras, with a play/pause button, a seek bar and elapsed and total time labels. onCreate
 * prepares a MediaPlayer synchronously, wires the views and starts playback at once. While the
 * activity is resumed, a Handler runnable reposts itself every 150 ms to map the player position
 * onto the seek bar, and a user drag maps seek bar progress back to a position. onStop pauses and
 * stops polling, and onDestroy releases the player. A native ad is then loaded into a container
 * below the player.
 */
package com.dalberex.iosdialer.appui.recording;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dralevo.ads.NbbNativeAd2;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.util.NbbUtils;

import app.ads.SavingDialogNativeAd;
import toast.ToastMaker;

import java.io.IOException;

/**
 * A class allowing the user to play a recording
 */
public class RecordingPlayActivity extends BaseActivity {


    private MediaPlayer mediaPlayer;
    private Button playPauseButton;
    private SeekBar seekBar;
    private TextView playedTimeText;

    /**
     * Polls the player and moves the seek bar and elapsed label; started from onResume and
     * cancelled in onStop and onDestroy.
     */
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (NbbUtils.nbbIsFinishing(RecordingPlayActivity.this)) {
                return;
            }

            // When loading failed the player is null, so the chain ends here without reposting.
            if (mediaPlayer == null || seekBar == null) {
                return;
            }

            // Float math avoids integer division to zero; e.g. 30000 ms of 120000 ms with a max of
            // 100 gives progress 25.
            int position = (int) ((float) mediaPlayer.getCurrentPosition() / (float) mediaPlayer.getDuration() * (float) seekBar.getMax());
            seekBar.setProgress(position);

            // formatElapsedTime takes seconds, so 95000 ms becomes 95 and shows as 01:35.
            String formatted = DateUtils.formatElapsedTime(mediaPlayer.getCurrentPosition() / 1000);
            playedTimeText.setText(formatted);

            // Reposting itself keeps the updates going until the handler's callbacks are removed.
            handler.postDelayed(progressUpdater, 150);
        }
    };

    private final Handler handler = new Handler();
    private NbbNativeAd2 nativeAd;

    private void onPlayPauseClicked(View v) {
        if (!mediaPlayer.isPlaying()) {
            startPlayback();
        } else {
            pausePlayback();
        }
    }

    /**
     * Rewinding to 0 makes the next play press start from the beginning, and the icon goes back to
     * play.
     */
    private void onPlaybackCompleted(MediaPlayer player) {
        mediaPlayer.seekTo(0);
        playPauseButton.setBackgroundResource(R.drawable.player_play_background_selector);
    }

    private void pausePlayback() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            mediaPlayer.pause();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        playPauseButton.setBackgroundResource(R.drawable.player_play_background_selector);
    }

    private void startPlayback() {
        if (mediaPlayer == null) {
            return;
        }

        try {
            mediaPlayer.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        playPauseButton.setBackgroundResource(R.drawable.player_pause_background_selector);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recording_player);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Keeps the display awake while the screen is shown, so playback is not cut by screen
        // timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        // The launching intent must supply the "uri", "displayName" and "date" extras.
        Uri uri = bundle.getParcelable("uri");
        String displayName = bundle.getString("displayName");
        String date = bundle.getString("date");

        findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

        TextView nameText = findViewById(R.id.tv_display_name);
        nameText.setText(displayName);

        TextView dateText = findViewById(R.id.tv_date);
        dateText.setText(date);

        mediaPlayer = new MediaPlayer();
        // prepare() blocks until the source is ready; on failure the player is dropped, a toast is
        // shown, and the rest of the setup, including the button and seek bar listeners, is
        // skipped.
        try {
            mediaPlayer.setDataSource(this, uri);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer = null;
            ToastMaker.makeText(this, getString(R.string.error_loading_resource), Toast.LENGTH_SHORT).show();
            return;
        }

        // The total duration is shown once, since it does not change for a loaded file.
        String formatted = DateUtils.formatElapsedTime(mediaPlayer.getDuration() / 1000);
        TextView durationText = findViewById(R.id.tv_duration);
        durationText.setText(formatted);

        playPauseButton = findViewById(R.id.btn_player_play_pause);
        playPauseButton.setOnClickListener(this::onPlayPauseClicked);
        mediaPlayer.setOnCompletionListener(this::onPlaybackCompleted);

        playedTimeText = findViewById(R.id.tv_player_played_time);

        seekBar = findViewById(R.id.seekbar_play_progress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; setProgress calls from progressUpdater also fire this
                // callback and must not seek the player.
                if (fromUser) {
                    if (mediaPlayer == null) {
                        return;
                    }
                    // Inverse of the updater's mapping; e.g. progress 50 of max 100 on a 120000 ms
                    // file seeks to 60000 ms.
                    int newTime = (int) ((float) progress / (float) seekBar.getMax() * (float) mediaPlayer.getDuration());
                    mediaPlayer.seekTo(newTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // Playback starts as soon as the screen opens.
        startPlayback();

        nativeAd = SavingDialogNativeAd.getInstance(this);
        ViewGroup adContainer = findViewById(R.id.ad_container);
        nativeAd.loadAd(this, new NbbNativeAd2.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // The ad can arrive after the activity has begun finishing, so it is shown only
                // while the activity is still alive.
                if (NbbUtils.nbbIsFinishing(RecordingPlayActivity.this)) {
                    return;
                }

                NbbNativeAdUtils.showAd(RecordingPlayActivity.this, adContainer, nativeAd, true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending updates are cleared before the player is stopped and released, so none runs
        // against a released player.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling restarts on each resume; onStop removes it again.
        handler.postDelayed(progressUpdater, 150);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen pauses playback, so audio does not continue in the background.
        pausePlayback();
        handler.removeCallbacksAndMessages(null);
    }

    private void onBackClicked(View view) {
        finish();
    }
}
