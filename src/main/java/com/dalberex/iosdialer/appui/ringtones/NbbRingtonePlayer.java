/*
 * Wraps one ExoPlayer that plays a ringtone path and publishes a shared PlaybackState through
 * LiveData. play() stores a title and either loads a new path or, for the same path, toggles
 * between pause and resume. A Handler runnable polls the player every 50 ms while the owner is
 * resumed, turning ExoPlayer states into PlaybackState codes and a progress fraction.
 * lifecycleObserver has to be added to a lifecycle to drive this: resume starts polling, pause
 * stops playback and polling, and destroy releases the player. The same PlaybackState object is
 * changed and posted on each tick, so observers see one mutable instance.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import androidx.media3.exoplayer.ExoPlayer;

import com.dralevo.log.NbbLog;

import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

public class NbbRingtonePlayer {

    private final ExoPlayer player;
    private final Context context;

    private boolean looping = false;
    private String title = "";
    private String source = "";

    private final PlaybackState playbackState = new PlaybackState();
    private final MutableLiveData<PlaybackState> stateLiveData = new MutableLiveData<>();

    public NbbRingtonePlayer(Context context) {
        this(context, false);
    }

    public NbbRingtonePlayer(Context context, boolean looping) {
        // Holds the application context, so the player does not keep a shorter-lived context
        // alive.
        this.context = context.getApplicationContext();
        this.looping = looping;
        player = new ExoPlayer.Builder(this.context).build();
    }

    private void prepare(String path) {
        Uri uri = Uri.parse(path);
        DefaultDataSource.Factory sourceFactory = new DefaultDataSource.Factory(context);
        // Each new path gets a fresh progressive source built from a default data source, which
        // can read the schemes DefaultDataSource supports.
        ProgressiveMediaSource mediaSourceFactory = new ProgressiveMediaSource.Factory(sourceFactory)
        .createMediaSource(MediaItem.fromUri(uri));
        player.setMediaSource(mediaSourceFactory);
        if (looping) {
            player.setRepeatMode(2);
        }
        // Play-when-ready makes playback begin as soon as preparation finishes.
        player.setPlayWhenReady(true);
        player.prepare();
    }

    private void switchSource(String path) {
        // The comparison ignores case, so "a.mp3" after "A.MP3" toggles instead of reloading; the
        // initial "" makes the first non-empty path load.
        boolean isSourceDifferent = !this.source.equalsIgnoreCase(path);
        this.source = path;
        if (isSourceDifferent) {
            playbackState.progress = 0;
            stopPlayer();
            prepare(this.source);
        } else {
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            } else {
                // An ended track is rewound to 0, so resuming replays it instead of staying at its
                // end.
                if (player.getPlaybackState() == Player.STATE_ENDED) {
                    player.seekTo(0);
                }
                player.setPlayWhenReady(true);
            }
        }
    }

    private void stopPlayer() {
        player.stop();
    }

    public void play(String name, String path) {
        this.title = name;
        switchSource(path);
    }

    private final Handler handler = new Handler();

    private void release() {
        player.stop();
        player.release();
    }

    private final Runnable progressPoller = new Runnable() {
        @Override
        public void run() {
            // Each tick classifies the player; playing wins, otherwise the raw state decides
            // between paused, buffering, finished and idle.
            int state = player.getPlaybackState();
            if (player.isPlaying()) {
                int duration = (int) player.getDuration();
                int progress = (int) player.getCurrentPosition();
                playbackState.state = PlaybackState.STATE_PLAYING;
                // Progress is a 0..1 fraction, e.g. 1500 ms of 6000 ms gives 0.25.
                playbackState.progress = (float) progress / (float) duration;
            } else {
                // Ready but not playing means playback is paused with a valid position.
                if (state == Player.STATE_READY) {
                    int duration = (int) player.getDuration();
                    int progress = (int) player.getCurrentPosition();
                    playbackState.state = PlaybackState.STATE_PAUSE;
                    playbackState.progress = (float) progress / (float) duration;
                } else if (state == Player.STATE_BUFFERING) {
                    playbackState.state = PlaybackState.STATE_BUFFERING;
                } else if (state == Player.STATE_ENDED) {
                    playbackState.state = PlaybackState.STATE_FINISHED;
                    playbackState.progress = 0;
                } else if (state == Player.STATE_IDLE) {
                    playbackState.state = PlaybackState.STATE_UNKNOWN;
                    playbackState.progress = 0;
                }
            }
            playbackState.name = title;
            // setValue must run on the main thread; the Handler posts to the looper of the thread
            // that built this object, so construct it on the main thread.
            stateLiveData.setValue(playbackState);
            handler.postDelayed(this, 50);
        }
    };

    public LiveData<PlaybackState> getStateLiveData() {
        return stateLiveData;
    }

    /**
     * Mutable snapshot of playback: a name, one of the STATE_ codes below, and progress as a
     * fraction.
     */
    public static class PlaybackState {

        public String name = "";
        public int state = STATE_UNKNOWN;
        public float progress = 0;

        public static final int STATE_UNKNOWN = -1;
        public static final int STATE_PLAYING = 2;
        public static final int STATE_PAUSE = 3;
        public static final int STATE_BUFFERING = 1;
        public static final int STATE_FINISHED = 4;

        PlaybackState() {
        }

    }

    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            NbbLog.i("lifecycle ON_RESUME run");
            // Clearing before posting keeps a single poller chain running even if onResume fires
            // again.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(progressPoller, 50);
        }

        @Override
        public void onPause(LifecycleOwner owner) {
            NbbLog.i("lifecycle ON_PAUSE run");
            if (player.isPlaying()) {
                player.setPlayWhenReady(false);
            }
            handler.removeCallbacksAndMessages(null);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            NbbLog.i("lifecycle ON_DESTROY run");
            // After release the ExoPlayer cannot be used again, so this instance is finished.
            release();
            handler.removeCallbacksAndMessages(null);
        }
    };
}
