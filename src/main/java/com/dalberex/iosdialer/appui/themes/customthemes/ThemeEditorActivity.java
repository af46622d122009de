/*
 * Turns one picked photo or video into a trimmed, framed call-theme video. onCreate quits early
 * when memory is low; otherwise it wires the controls and loads the first selected item. A photo
 * is scaled, written to a temp file and repeated into a 3000 ms clip, while a video is used as is.
 * A range bar trims in seconds, a seek bar follows playback inside the trimmed clip, and a 200 ms
 * ticker started in onStart and cleared in onStop keeps the play button in step with the player.
 * Saving sizes the output from the screen width, checks free storage, and runs ThemeSaver behind a
 * progress dialog. It splits out the audio on success and, when the dialog's event reports 0,
 * opens CustomThemeActivity for the new theme id.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.bumptech.glide.Glide;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.selbetix.bzmedia.BZMedia;
import com.dralevo.log.NbbLog;
import com.dralevo.util.MediaStoreUtils;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbFileUtils;
import com.dralevo.util.NbbUtils;

import app.databinding.ThemeEditorBinding;
import app.dialogs.CustomThemeSavingDialogFragment;
import app.util2.SystemUtils;
import prefs.AppPrefs;
import storage.TempFiles;
import toast.ToastMaker;
import app.util.BitmapUtil;
import app.util.FileUtil;
import app.util.Logger;
import util.PathUtil;
import util.StorageAlert;
import app.util.StorageInfo;
import video.VideoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeEditorActivity extends BaseActivity {

    /**
     * Treated as milliseconds: the seek bar uses it directly, and the seconds-based range bar
     * divides it by 1000.
     */
    private long mediaDuration;
    /**
     * Stays null until loadSelectedMedia finds an item; updatePreview does nothing while it is
     * null.
     */
    private String videoPath = null;
    private final Handler handler = new Handler();
    /**
     * Refreshed only by progressUpdater, so togglePlayback can act on a value up to 200 ms old.
     */
    private boolean isPlaying = false;
    private List<MediaStoreUtils.PhotoVideoItem> selectedItems = new ArrayList<>();
    /**
     * Set when onCreate finishes before the binding exists, so onDestroy skips releaseResources.
     */
    private boolean lowMemory = false;

    /**
     * Started in onCreate, then quit and joined in releaseResources.
     */
    private HandlerThread handlerThread;
    /**
     * Set in saveVideo from the output file name and read by handleSaveResult.
     */
    private String themeId = "";
    private ThemeEditorBinding binding;
    private CustomThemeManager themeManager;

    // Refreshes the play/pause button every 200 ms
    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Ends the loop without reposting once the activity is finishing.
            if (NbbUtils.nbbIsFinishing(ThemeEditorActivity.this)) {
                return;
            }
            // The play button is hidden while the pinch guide covers the screen.
            if (binding.pinchGuide.getVisibility() != View.VISIBLE) {
                binding.startPlayer.setVisibility(View.VISIBLE);
            } else {
                binding.startPlayer.setVisibility(View.INVISIBLE);
            }

            isPlaying = binding.bzVideoView.isPlaying();
            if (isPlaying) {
                binding.startPlayer.setForeground(AppCompatResources.getDrawable(ThemeEditorActivity.this, R.drawable.pause_vector));
            } else {
                binding.startPlayer.setForeground(AppCompatResources.getDrawable(ThemeEditorActivity.this, R.drawable.play_vector));
            }
            // Reposts itself; because onStart and onStop clear the handler, only one loop runs at
            // a time.
            handler.postDelayed(this, 200);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (SystemUtils.isLowMemory(this)) {
            lowMemory = true;
            ToastMaker.makeText(this, R.string.low_memory_prompt, Toast.LENGTH_LONG).show();
            // Returns right after finish so no view or thread is created.
            finish();
            return;
        }
        binding = ThemeEditorBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        themeManager = CustomThemeManager.getInstance(this);
        Intent intent = getIntent();
        if (intent != null) {
            selectedItems = intent.getParcelableArrayListExtra("selected_items");
        }
        // The guide stays visible until its OK button records in prefs that it was seen.
        if (!AppPrefs.getInstance(this).isThemeEditorPinchGuideClicked()) {
            binding.pinchGuide.setVisibility(View.VISIBLE);
        } else {
            binding.pinchGuide.setVisibility(View.GONE);
        }
        binding.btnGuideOk.setOnClickListener(this::onBackClick);
        binding.startPlayer.setOnClickListener(this::togglePlayback);
        binding.imgBackToPrevious.setOnClickListener(this::onCancelClick);
        binding.bzVideoView.setOnProgressChangedListener(this::syncSeekBar);

        handlerThread = new HandlerThread("VideoItemShot");
        handlerThread.start();

        binding.asSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Converts the bar to a fraction, e.g. progress 1000 of max 4000 seeks to
                    // 0.25.
                    binding.bzVideoView.seekToProgress(progress * 1.0f / seekBar.getMax());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        binding.rangeSeekBar.setIndicatorTextDecimalFormat("#0.0");
        // Shows values such as "2.5s".
        binding.rangeSeekBar.setIndicatorTextStringFormat("%ss");

        binding.rangeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                NbbLog.i("progress Min value : " + leftValue + " Max value : " + rightValue);
                if (isFromUser) {
                    // Example: left 1.5 and right 4.0 give a seek max of 2500 and a clip range of
                    // 1500–4000 ms, and playback restarts in that range.
                    binding.asSeekBar.setMax((int) ((rightValue - leftValue) * 1000));
                    binding.bzVideoView.setClipRange((long) (leftValue * 1000L), (long) (rightValue * 1000L));
                    binding.bzVideoView.start();
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
        loadSelectedMedia();
        binding.onSaveVideo.setOnClickListener(this::onSaveClick);
    }

    private void loadSelectedMedia() {
        TempFiles.prepare(this);
        // Only the first item is used, because the loop breaks after one pass.
        for (MediaStoreUtils.PhotoVideoItem item : selectedItems) {
            if (!item.isPhoto) {
                videoPath = item.filePath;
                binding.llSeekContainer.setVisibility(View.VISIBLE);
            } else {
                Bitmap b = BitmapUtil.loadScaledBitmap(this, item.filePath);
                String path = TempFiles.newPath(this);
                VideoUtil.saveBitmap(path, b);
                // The bitmap is recycled once written, before the video encoding starts.
                if (!b.isRecycled()) {
                    b.recycle();
                }
                String videoDst = TempFiles.newPath(this);
                // Repeats the still image into a 3000 ms video so photos and videos go through the
                // same player and saver.
                BZMedia.repeatVideoToDuration(path, videoDst, 3000);
                videoPath = videoDst;
                // Trimming is hidden for photos; INVISIBLE keeps the layout space.
                binding.llSeekContainer.setVisibility(View.INVISIBLE);
            }
            break;
        }

        mediaDuration = BZMedia.getMediaDuration(PathUtil.toUri(this, videoPath));
        // Range and selection both start at the full length, in seconds.
        binding.rangeSeekBar.setRange(0, mediaDuration / 1000f);
        binding.rangeSeekBar.setProgress(0, mediaDuration / 1000f);
        binding.asSeekBar.setMax((int) mediaDuration);
        // Thumbnail of the clip with 8 px rounded corners and no disk cache.
        Glide.with(this)
                .asBitmap()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                .load(videoPath)
                .transform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(8))
                .into(binding.ivVideoImage);
        updatePreview();
    }

    private void saveVideo() {
        // Saving needs a known duration, a viewport and a measured view, or the output size below
        // cannot be computed.
        if (binding.bzVideoView.getDuration() <= 0 || binding.bzVideoView.getDrawViewPort() == null || binding.bzVideoView.getWidth() <= 0 || binding.bzVideoView.getHeight() <= 0) {
            ToastMaker.makeText(this, R.string.err_view_port_is_null, Toast.LENGTH_SHORT).show();
            return;
        }
        int width = binding.bzVideoView.getWidth();
        int height = binding.bzVideoView.getHeight();

        int w;
        int h;

        // Example: on a 1080 px wide screen w = 918. A 1000×500 view gives h = 918 and w = 1836,
        // and a 500×1000 view gives w = 918 and h = 1836.
        w = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
        if (width > height) {
            h = w;
            w = width * h / height;
        } else {
            h = height * w / width;
        }

        float availSpaceInMb = StorageInfo.getFreeStorageMb();
        // Saving is refused when the estimate is above zero and free space is below the estimate
        // or below 150 MB; the message shows the larger of the two.
        float requiredStorageInMb = VideoUtil.estimateSpaceMb(binding.bzVideoView.getDuration(), w, h) * 4.1f;
        if (requiredStorageInMb > 0 && (availSpaceInMb < requiredStorageInMb || availSpaceInMb < 150)) {
            StorageAlert.show(getString(R.string.need_storage_space, Math.max(availSpaceInMb, requiredStorageInMb)));
            return;
        }
        // Playback pauses before encoding starts.
        binding.bzVideoView.pause();
        final String outPath = themeManager.newThemeFilePath();

        Uri uri = Uri.fromFile(new File(outPath));
        String displayName = uri.getLastPathSegment();
        String extension = NbbFileUtils.getExtension(displayName);

        // The theme id is the file name with the extension's length cut off the end, so it matches
        // the saved video's name.
        themeId = displayName.substring(0, displayName.length() - extension.length());

        File cacheDir = NbbFileUtils.getAppSpecificTopDir(this);
        File themeFolder = new File(cacheDir, "custom_bgm/");
        // The audio track is stored under the theme id as an mp3 in custom_bgm.
        String outputAudioPath = new File(themeFolder, themeId + ".mp3").getAbsolutePath();
        FileUtil.prepareFile(outputAudioPath);
        NbbLog.i("ThemeEditorFragment", "saveVideo outWidth=" + w + " outHeight=" + h + " outPath=" + outPath);
        ThemeSaver themeSaver = new ThemeSaver();
        ThemeSaveParams themeSaveParams = new ThemeSaveParams(this, videoPath, outPath, w, h);

        themeSaveParams.setMatrix(binding.bzVideoView.getMatrix());
        themeSaveParams.setDuration(mediaDuration);
        // The range bar works in seconds, so its values are scaled to milliseconds.
        long startTime = (long) (binding.rangeSeekBar.getLeftSeekBar().getProgress() * 1000.0f);
        long endTime = (long) (binding.rangeSeekBar.getRightSeekBar().getProgress() * 1000.0f);

        themeSaveParams.setStartTime(startTime);
        themeSaveParams.setEndTime(endTime);
        themeSaveParams.setViewPort(binding.bzVideoView.getDrawViewPort());
        // The view's own size is set here; the constructor got the computed output size.
        themeSaveParams.setWidth(binding.bzVideoView.getWidth());
        themeSaveParams.setHeight(binding.bzVideoView.getHeight());

        // Shown before the save starts so the progress updates have a dialog to reach.
        CustomThemeSavingDialogFragment.showSavingDialog(getSupportFragmentManager(), false);

        themeSaver.save(themeSaveParams, new ThemeSaver.SaveCallback() {
            @Override
            public void onProgress(float progress) {
                CustomThemeSavingDialogFragment.updateProgress(getSupportFragmentManager(), progress);
            }

            @Override
            public void onSuccess() {
                // Splits the audio out of the finished video into the mp3 path and logs the result
                // code.
                NbbLog.i("Result: " + BZMedia.separateAudioStream(outPath, outputAudioPath));
                CustomThemeSavingDialogFragment.dismissOnUiThread(getSupportFragmentManager());
            }

            @Override
            public void onFailure() {
            }
        });

        // Completion is reported through the processing dialog's event, not the callback; each
        // save call replaces the previous observer and ignores the result already held.
        final Bundle staleResult = NbbEvent2.getInstance().getEvent(CustomThemeSavingDialogFragment.dialogTag).getValue();
        NbbEvent2.getInstance().getEvent(CustomThemeSavingDialogFragment.dialogTag)
                .observe(this, bundle -> {
                    if (bundle != staleResult) {
                        handleSaveResult(themeSaver, bundle);
                    }
                });
    }

    /**
     * Code 0 means success and opens the new theme. Any other code is treated as a cancel and
     * stops the saver.
     */
    private void handleSaveResult(ThemeSaver themeSaver, Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (NbbEvent2.getInt(bundle) == 0) {
            ToastMaker.makeText(this, R.string.saved_successfully, Toast.LENGTH_SHORT).show();
            ContactSpecificPref contactSpecificPref = getIntent().getParcelableExtra("arg_csp");
            Intent intent = new Intent(this, CustomThemeActivity.class);
            intent.putExtra("id", themeId);
            if (contactSpecificPref != null) {
                // The pref is updated with the new id so the next screen receives it already
                // pointing at this theme.
                contactSpecificPref.themeId = themeId;
                intent.putExtra("arg_csp", contactSpecificPref);
            }
            startActivity(intent);
            // Released before finish so the player and thread stop before the next activity runs.
            releaseResources();
            finish();
        } else {
            ToastMaker.makeToast(this, "Saving process canceled", Toast.LENGTH_SHORT).show();
            themeSaver.cancel();
        }
    }

    private void onBackClick(View view) {
        AppPrefs.getInstance(this).setThemeEditorPinchGuideClicked(true);
        binding.pinchGuide.setVisibility(View.GONE);
    }

    private void onCancelClick(View view) {
        finish();
    }

    private void onSaveClick(View view) {
        saveVideo();
    }

    /**
     * Progress is a fraction of the clip, e.g. 0.5 with max 2500 sets 1250.
     */
    private void syncSeekBar(float progress, float total) {
        binding.asSeekBar.setProgress((int) (progress * binding.asSeekBar.getMax()));
    }

    private void togglePlayback(View view) {
        if (!isPlaying) {
            binding.bzVideoView.start();
            binding.startPlayer.setForeground(AppCompatResources.getDrawable(this, R.drawable.pause_vector));
        } else {
            binding.bzVideoView.pause();
            binding.startPlayer.setForeground(AppCompatResources.getDrawable(this, R.drawable.play_vector));
        }
    }

    /**
     * Stops the ticker, quits the worker thread and waits for it, then stops the seek bar
     * animation and releases the player.
     */
    private void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (handlerThread != null) {
            try {
                handlerThread.quitSafely();
                handlerThread.join();
            } catch (Exception e) {
                Logger.logError("ThemeEditorFragment", e);
            }
            handlerThread = null;
        }
        binding.asSeekBar.stopAnimation();
        binding.bzVideoView.release();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // When low memory ended onCreate, no binding or thread exists to release.
        if (!lowMemory) {
            releaseResources();
        }
    }

    @Override
    public void onPause() {
        binding.bzVideoView.onHostPause();
        binding.bzVideoView.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback is not restarted while the saving dialog is up, so encoding is not competing
        // with the preview.
        if (CustomThemeSavingDialogFragment.isShowing(getSupportFragmentManager())) {
            return;
        }
        binding.bzVideoView.onHostResume();
        binding.bzVideoView.start();
    }

    private void loadVideoPreview() {
        binding.bzVideoView.setVideoResource(videoPath);
        binding.bzVideoView.start();
    }

    private void updatePreview() {
        if (videoPath == null) {
            return;
        }
        loadVideoPreview();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clearing first keeps repeated start/stop cycles from stacking several ticker loops.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(progressUpdater, 200);
    }

    @Override
    public void onStop() {
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
