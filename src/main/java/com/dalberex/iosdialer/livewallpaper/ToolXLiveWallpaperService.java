/*
 * Plays the video file in the app-specific top folder as a muted, looping wallpaper. Each engine
 * builds a MediaPlayer when its surface is created and prepares it asynchronously. It starts the
 * video only once the player is prepared and the wallpaper is visible, then starts or pauses it on
 * later visibility changes, and releases it when the surface is destroyed.
 */
package com.dalberex.iosdialer.livewallpaper;

import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import com.dalberex.iosdialer.R;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Live wallpaper that loops, muted, the theme video WallpaperUtils.copyWallpaperFile copied to
 * the app folder under R.string.home_wallpaper_file_name.
 */
public class ToolXLiveWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        /**
         * Null when the video file was missing, setup failed, or the surface is gone; visibility
         * changes are ignored then.
         */
        private MediaPlayer player;
        // start and pause are valid only once prepareAsync has finished.
        private boolean prepared;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            File video = new File(NbbFileUtils.getAppSpecificTopDir(ToolXLiveWallpaperService.this),
                    getString(R.string.home_wallpaper_file_name));
            if (!video.isFile()) {
                return;
            }
            player = new MediaPlayer();
            try {
                player.setSurface(holder.getSurface());
                player.setDataSource(video.getAbsolutePath());
                player.setLooping(true);
                player.setVolume(0f, 0f);
                player.setOnPreparedListener(mp -> {
                    prepared = true;
                    // Visibility may have been reported while preparation was still running, when
                    // onVisibilityChanged skipped it, so the current visibility is checked here.
                    if (isVisible()) mp.start();
                });
                player.prepareAsync();
            } catch (IOException | IllegalStateException e) {
                NbbLog.e("ToolXLiveWallpaperService " + e);
                // Releasing here leaves player null, so later visibility changes do nothing.
                release();
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (player == null || !prepared) return;
            try {
                if (visible) player.start(); else player.pause();
            } catch (IllegalStateException e) {
                NbbLog.e("ToolXLiveWallpaperService " + e);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            release();
            super.onSurfaceDestroyed(holder);
        }

        private void release() {
            if (player != null) {
                player.release();
                // Resetting prepared with the player means a later surface starts from an
                // unprepared state.
                player = null;
                prepared = false;
            }
        }
    }
}
