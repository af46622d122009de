/*
 * Shows a theme background, either a solid color or a looping video from a local file or a URL,
 * and plays looping background audio in a second ExoPlayer. onCreate reads the arguments set by
 * newInstance. onViewCreated starts the video or the color first and the audio second. onPause and
 * onResume pause and resume both players together, and onDestroyView releases both. The audio is a
 * local file, the default ringtone, or the streamed video's own sound, depending on which files
 * exist and on the flags.
 */
package app.welvolix;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;

import app.databinding.ThemeVideoPlayerBinding;

import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.ExoPlayer;

import com.dalberex.iosdialer.R;
import com.dralevo.util.MediaStoreUtils;

import toast.ToastMaker;

import statusbar.StatusBarHelper;

import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import androidx.media3.datasource.DefaultDataSource;

import java.io.File;

public class VideoBgmFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; view access outside that window fails.
     */
    private ThemeVideoPlayerBinding binding;
    /**
     * When true and the video streams from the URL, no separate background audio is played.
     */
    private boolean hasBgmInUrl;
    private String videoUrl;
    private String videoFilePath;
    private String bgmFilePath;
    // -1919 means no background color was given, so the video is shown instead
    private int bgmColor = -1919;
    /**
     * Silences both the video and the background audio.
     */
    private boolean muteAllSound;
    /**
     * Created lazily in playBgm and reused on later calls; null again after releaseBgm.
     */
    private ExoPlayer bgmPlayer;

    /**
     * All six values travel in the argument bundle so they survive re-creation of the fragment;
     * onCreate reads them back under the same keys.
     */
    public static VideoBgmFragment newInstance(String videoFilePath, String videoUrl, String bgmFilePath, int mainColorInt, boolean isMuteSound, boolean hasBgmInUrl) {
        VideoBgmFragment fragment = new VideoBgmFragment();
        Bundle args = new Bundle();
        args.putString("video_file_path", videoFilePath);
        args.putString("video_url", videoUrl);
        args.putString("bgm_file_path", bgmFilePath);
        args.putInt("bgm_color_integer", mainColorInt);
        args.putBoolean("need_to_mute_all_sound", isMuteSound);
        args.putBoolean("has_bgm_in_url", hasBgmInUrl);
        fragment.setArguments(args);
        return fragment;
    }

    void playBgm() {
        boolean hasThemeFile = new File(videoFilePath).exists();
        boolean hasBgmFile = new File(bgmFilePath).exists();

        Uri uri;
        // Muting skips background audio entirely.
        if (muteAllSound) return;

        //CheckVideo
        if ((!hasThemeFile && !TextUtils.isEmpty(videoUrl))) {

            // This branch means the video streams from the URL; with hasBgmInUrl no separate audio
            // is played, and when playVideo streams this URL it leaves the volume on unless muted.
            if (hasBgmInUrl) return;

            // The default ringtone is used only when the app may write system settings; otherwise
            // there is no audio.
            if (!Settings.System.canWrite(requireContext())) {
                return;
            }
            uri = RingtoneManager.getActualDefaultRingtoneUri(requireContext(), RingtoneManager.TYPE_RINGTONE);
            // Null when no default ringtone is set, and then no audio plays.
            if (uri == null) return;
        } else {
            //CheckSong
            if (hasBgmFile) {
                // A local audio file takes priority over the ringtone.
                uri = Uri.parse(bgmFilePath);
            } else {
                if (!Settings.System.canWrite(requireContext())) {
                    return;
                }
                uri = RingtoneManager.getActualDefaultRingtoneUri(requireContext(), RingtoneManager.TYPE_RINGTONE);
                if (uri == null) return;
            }
        }

        // Reused when playBgm runs again, so there is at most one background player.
        if (bgmPlayer == null) {
            bgmPlayer = new ExoPlayer.Builder(requireContext()).build();
        }

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(requireContext());
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));

        bgmPlayer.setMediaSource(mediaSource);
        // Loops until paused or released.
        bgmPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        bgmPlayer.setPlayWhenReady(true);
        bgmPlayer.prepare();
        bgmPlayer.play();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() == null) {
            // Arguments are required; a fragment created without newInstance fails here.
            throw new IllegalArgumentException();
        }

        videoFilePath = getArguments().getString("video_file_path");
        videoUrl = getArguments().getString("video_url");
        bgmFilePath = getArguments().getString("bgm_file_path");
        // Replaces the initial -1919, so the video shows only if the caller passed -1919 as
        // mainColorInt.
        bgmColor = getArguments().getInt("bgm_color_integer");
        muteAllSound = getArguments().getBoolean("need_to_mute_all_sound");
        hasBgmInUrl = getArguments().getBoolean("has_bgm_in_url");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ThemeVideoPlayerBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after onDestroyView as well; both release methods null their player, so this second
        // call does nothing.
        releasePlayer();
        releaseBgm();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releasePlayer();
        releaseBgm();
        // Cleared only after releasePlayer, which uses binding to detach the player from the view.
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both players pause here and resume in onResume; a null player is skipped.
        pausePlayer();
        pauseBgm();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeBgm();
        resumePlayer();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // -1919 selects the video; any other value hides the player view and colors the status bar
        // with that value.
        if (this.bgmColor == -1919) {
            playVideo();
        } else {
            binding.playerView.setVisibility(View.GONE);
            var statusBarHelper = new StatusBarHelper();
            statusBarHelper.setStatusBarColor(requireActivity().getWindow(), true, this.bgmColor, true);
        }

        // Runs after playVideo, which may have deleted a corrupted local video; playBgm then sees
        // no theme file and takes the URL branch when a URL is set.
        playBgm();
    }

    /**
     * The video player; created on the first playVideo, reused afterwards, and nulled by
     * releasePlayer.
     */
    ExoPlayer player;

    void playVideo() {
        // Stays hidden unless a source is found, so a missing file with an empty URL leaves the
        // view hidden.
        binding.playerView.setVisibility(View.GONE);
        boolean hasThemeFile = new File(videoFilePath).exists();
        boolean hasBgmFile = new File(bgmFilePath).exists();

        String linkOrFilePath;
        if (hasThemeFile) {
            linkOrFilePath = videoFilePath;

            // A negative duration is taken to mean an unreadable file: it is deleted, a toast is
            // shown, and the URL is tried instead with its sound allowed.
            if (MediaStoreUtils.getDurationInMilliSecs(linkOrFilePath) < 0) {
                new File(videoFilePath).delete();
                ToastMaker.makeText(requireContext(), R.string.corrupted_file_found, Toast.LENGTH_LONG).show();
                linkOrFilePath = videoUrl;
                hasThemeFile = false;
                if (TextUtils.isEmpty(videoUrl)) {
                    return;
                }
            }
        } else {
            // No local video file, fall back to the URL
            if (TextUtils.isEmpty(videoUrl)) {
                return;
            }
            linkOrFilePath = videoUrl;
        }

        if (player == null) {
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(requireContext().getApplicationContext());

            // Decoder fallback lets playback try another decoder when the preferred one fails to
            // initialize.
            renderersFactory.setEnableDecoderFallback(true);

            player = new ExoPlayer.Builder(requireContext(), renderersFactory)
                    .build();
        }

        binding.playerView.setVisibility(View.VISIBLE);

        // Hides the spinner and placeholder once playback is ready or has ended, and shows the
        // spinner while buffering.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                switch (playbackState) {
                    case Player.STATE_READY:
                    case Player.STATE_ENDED: {
                        binding.spinner.setVisibility(View.GONE);
                        binding.playerPlaceholder.setVisibility(View.GONE);
                        break;
                    }
                    case Player.STATE_BUFFERING: {
                        binding.spinner.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        });

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(requireContext());
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(linkOrFilePath));

        // A local video always plays silent and its sound is left to the background player; a
        // streamed video keeps its sound unless all sound is muted.
        if (muteAllSound || hasThemeFile) {
            player.setVolume(0);
        }

        player.setMediaSource(mediaSource);
        // Loops the video; prepare starts loading, and playback begins once it is ready.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setPlayWhenReady(true);
        player.prepare();
        binding.playerView.setPlayer(player);
        binding.playerView.requestFocus();
        player.play();
        binding.playerView.setClipToOutline(true);
    }

    void pauseBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.pause();
        }
    }

    void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    void releaseBgm() {
        if (bgmPlayer != null) {
            // A released player cannot be reused, so the field is nulled and playBgm builds a new
            // one.
            bgmPlayer.stop();
            bgmPlayer.release();
            bgmPlayer = null;
        }
    }

    void releasePlayer() {
        // The view is detached first; binding is already null when this runs from onDestroy after
        // onDestroyView.
        if (binding != null) {
            binding.playerView.setPlayer(null);
        }
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    void resumeBgm() {
        if (bgmPlayer != null) {
            bgmPlayer.play();
        }
    }

    void resumePlayer() {
        if (player != null) {
            player.play();
        }
    }
}
