/*
 * Decodes a video and composites each frame into a persistent canvas bitmap at a configured
 * viewport and matrix, then encodes the result and can mux the source audio back in. save
 * validates the settings and runs renderVideo on a new thread; cancel sets a flag that the frame
 * loop checks before each frame. Each frame goes through an optional bitmap filter pass, an
 * offscreen draw and pixel readback, a Canvas draw, and a texture upload that is redrawn into a
 * framebuffer and handed to the encoder. When the source has audio, the video is written to a
 * temporary file, the audio is clipped to the trim window and muxed into the final path, and the
 * temporary files are then deleted.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.text.TextUtils;

import com.selbetix.bzmedia.BZMedia;
import com.selbetix.bzmedia.bean.VideoRecordParams;
import com.selbetix.bzmedia.bean.ViewPort;
import com.selbetix.bzmedia.opengl.VideoFrameGetterUtil;
import com.selbetix.bzmedia.recorder.VideoRecorder;

import gl.BitmapFilter;
import gl.DrawProgram;

import gl.FrameBuffer;
import gl.TextureUtils;

import app.util.BitmapUtil;
import app.util.FileUtil;
import app.util.Logger;
import app.util.MediaFiles;

import java.util.ArrayList;
import java.util.List;

import framebuffer.DoubleFrameBufferUtil;

public class ThemeSaver {

    // Share of the total progress taken by rendering the video; the rest is the audio mux.
    private static float videoProgressRatio = 0.95F;

    /**
     * Except for a validation failure in save, these methods are called on the background save
     * thread.
     */
    public interface SaveCallback {

        void onFailure();
        void onProgress(float progress);
        void onSuccess();
    }

    /**
     * Set by cancel and read at the top of each frame and again after teardown.
     */
    private boolean stopSave = false;

    /**
     * Collects the temporary video path and the clipped audio path, which are deleted once a run
     * that was not cancelled finishes.
     */
    private final List<String> tempFiles = new ArrayList<>();

    private void renderVideo(ThemeSaveParams saveParams, SaveCallback callback) {
        long setDuration = saveParams.getDuration();
        // With start 2000 and end 5000, the duration becomes 3000; with start 0, the configured
        // duration is kept even if an end time is set.
        if (saveParams.getStartTime() > 0L && saveParams.getEndTime() - saveParams.getStartTime() > 0L) {
            setDuration = saveParams.getEndTime() - saveParams.getStartTime();
        }

        // Failure is reported before any GL context, recorder or decoder has been created.
        if (setDuration <= 0L) {
            callback.onFailure();
        } else {
            boolean hasAudio = BZMedia.hasAudio(saveParams.getInputPath());
            if (!hasAudio) {
                // Without audio there is no mux step, so video rendering alone takes progress to
                // 1.0.
                videoProgressRatio = 1.0F;
            } else {
                videoProgressRatio = 0.95F;
            }

            // Encoder dimensions are rounded down to a multiple of 8.
            int width = saveParams.getTargetWidth();
            width = width / 8 * 8;
            int height = saveParams.getTargetHeight();
            height = height / 8 * 8;
            VideoRecordParams videoRecordParams = new VideoRecordParams();
            videoRecordParams.setTargetWidth(width);
            videoRecordParams.setTargetHeight(height);
            videoRecordParams.setVideoFrameRate(30);
            videoRecordParams.setNeedFlipVertical(false);
            videoRecordParams.setPixelFormat(BZMedia.PixelFormat.TEXTURE);
            // The encoder writes video only; any audio is added in the mux step after the loop.
            videoRecordParams.setNeedAudio(false);
            videoRecordParams.setAllFrameIsKey(false);
            videoRecordParams.setSynEncode(true);
            // With audio the video goes to a temporary file first and is muxed into the output afterwards.
            String outputPath = MediaFiles.newVideoFilePath(saveParams.getContext());
            if (hasAudio) {
                tempFiles.add(outputPath);
                videoRecordParams.setOutputPath(outputPath);
            } else {
                outputPath = saveParams.getOutputPath();
                videoRecordParams.setOutputPath(outputPath);
            }

            // The GL context uses the rounded size and is created before every GL object below,
            // and it is released last.
            long glContext = BZMedia.initGLContext(width, height);
            FileUtil.prepareFile(saveParams.getOutputPath());
            VideoRecorder videoRecorder = new VideoRecorder();
            long recorderHandle = videoRecorder.initVideoRecorder();
            videoRecorder.startRecord(recorderHandle, videoRecordParams);
            DrawProgram bitmapFilter = null;
            // An empty image path skips the filter pass, so decoded frames go straight to the
            // record program.
            if (!TextUtils.isEmpty(saveParams.getImagePath())) {
                Bitmap bitmap = BitmapUtil.loadScaledBitmap(saveParams.getContext(), saveParams.getImagePath());
                bitmapFilter = new BitmapFilter(false);
                ((BitmapFilter)bitmapFilter).setBitmap(bitmap);
                bitmap.recycle();
            }

            DoubleFrameBufferUtil doubleFrameBufferUtil = new DoubleFrameBufferUtil();
            DrawProgram recordProgram = new DrawProgram(true);
            // The canvas bitmap is never cleared between frames, so any area outside the viewport
            // keeps whatever was drawn there earlier.
            Bitmap canvasBitmap = Bitmap.createBitmap(saveParams.getWidth(), saveParams.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(canvasBitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Rect srcRect = new Rect();
            Rect dstRect = new Rect();
            long frameGetterHandle = VideoFrameGetterUtil.init(saveParams.getInputPath(), true);
            VideoFrameGetterUtil.setStartTime(frameGetterHandle, saveParams.getStartTime());
            VideoFrameGetterUtil.setEndTime(frameGetterHandle, saveParams.getEndTime());
            long frameTime = 0;
            int decoderFrameNumber = 0;

            while (true) {
                if (stopSave) {
                    Logger.logInfo("ThemeSaveUtil", "mIsStopSave break");
                    break;
                }

                // A negative result ends the loop, which is the normal exit when the frames run
                // out.
                int videoFrame = VideoFrameGetterUtil.getVideoFrame(frameGetterHandle, frameTime);
                if (videoFrame < 0) {
                    break;
                }

                // The filter renders the frame into an offscreen buffer, and that buffer's texture
                // replaces the frame for the following steps.
                if (bitmapFilter != null) {
                    FrameBuffer frameBeginDraw2 = doubleFrameBufferUtil.getFrameBuffer(width, height);
                    frameBeginDraw2.bind();
                    GLES20.glViewport(0, 0, width, height);
                    GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
                    GLES20.glClear(16384);
                    bitmapFilter.draw(videoFrame);
                    frameBeginDraw2.unbind();
                    videoFrame = frameBeginDraw2.getTextureId();
                }

                FrameBuffer frameBeginDraw1 = doubleFrameBufferUtil.getFrameBuffer(width, height);
                frameBeginDraw1.bind();
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
                GLES20.glClear(16384);
                recordProgram.draw(videoFrame);
                // The pixels are read while the framebuffer is still bound, which is why readback
                // comes before unbind.
                Bitmap framePixels = BZMedia.bzReadPixelsNative(0, 0, frameBeginDraw1.getWidth(), frameBeginDraw1.getHeight());
                frameBeginDraw1.unbind();
                // Draw the decoded frame into the theme bitmap at the configured viewport.
                canvas.save();
                canvas.setMatrix(saveParams.getMatrix());
                srcRect.set(0, 0, framePixels.getWidth(), framePixels.getHeight());
                ViewPort viewPort = saveParams.getViewPort();
                int vpx = viewPort.x;
                int vpy = viewPort.y;
                // A viewport of x=40, y=100, width=640 and height=360 gives dst (40,100,680,460),
                // and the whole frame is scaled into it.
                dstRect.set(vpx, vpy, viewPort.width + vpx, viewPort.height + vpy);
                canvas.drawBitmap(framePixels, srcRect, dstRect, paint);
                canvas.restore();
                framePixels.recycle();
                // The uploaded canvas texture is deleted once it has been drawn into the
                // framebuffer, so the encoder receives the framebuffer's own texture.
                int texture = TextureUtils.createTexture(canvasBitmap);
                FrameBuffer frameBeginDraw = doubleFrameBufferUtil.getFrameBuffer(width, height);
                frameBeginDraw.bind();
                GLES20.glViewport(0, 0, width, height);
                GLES20.glClearColor(1.0F, 1.0F, 1.0F, 1.0F);
                GLES20.glClear(16384);
                recordProgram.draw(texture);
                frameBeginDraw.unbind();
                TextureUtils.deleteTexture(texture);
                texture = frameBeginDraw.getTextureId();
                ++decoderFrameNumber;
                // Advance by one frame at 30 fps, in milliseconds.
                frameTime = (long)((float)decoderFrameNumber * 33.333332F);
                videoRecorder.updateTexture(recorderHandle, texture, -1L);
                // With setDuration 3000 and a ratio of 0.95, 1499 ms reports 1499 / 3000 * 0.95 ≈
                // 0.475, capped at 1.0.
                callback.onProgress(Math.min(1.0F, (float)frameTime * 1.0F / (float)setDuration * videoProgressRatio));
                BZMedia.swapBuffers(glContext);
            }

            // Teardown releases the filter, stops and releases the recorder, frees the
            // framebuffers, program and frame getter, and destroys the GL context last.
            if (bitmapFilter != null) {
                bitmapFilter.release();
            }

            videoRecorder.setStopRecordFlag(recorderHandle);
            videoRecorder.stopRecord(recorderHandle);
            videoRecorder.releaseRecorder(recorderHandle);
            doubleFrameBufferUtil.release();
            recordProgram.release();
            VideoFrameGetterUtil.release(frameGetterHandle);
            BZMedia.releaseEGLContext(glContext);
            // After a cancel neither onSuccess nor onFailure is called.
            if (this.stopSave) {
                Logger.logInfo("ThemeSaveUtil", "mIsStopSave return");
            } else {
                String inputPathAlias;

                if (hasAudio) {
                    inputPathAlias = saveParams.getInputPath();
                    // The audio is clipped only when the trim window is positive; if clipAudio
                    // returns a negative value, the full input file is used as the audio source.
                    if (saveParams.getEndTime() - saveParams.getStartTime() > 0L) {
                        String outputPathaudio = MediaFiles.newAudioFilePath(saveParams.getContext());
                        this.tempFiles.add(outputPathaudio);
                        if (BZMedia.clipAudio(saveParams.getInputPath(), outputPathaudio, saveParams.getStartTime(), saveParams.getEndTime()) >= 0) {
                            inputPathAlias = outputPathaudio;
                        }
                    }

                    // The anonymous listener needs this variable to be effectively final, which
                    // outputPath is not.
                    String finalOutputPath = outputPath;
                    BZMedia.replaceBackgroundMusicOnly(finalOutputPath, inputPathAlias, saveParams.getOutputPath(), new BZMedia.OnActionListener() {
                        // Fall back to the silent video if muxing the audio fails.
                        @Override public void fail() {FileUtil.copyFile(finalOutputPath, saveParams.getOutputPath());}
                        @Override public void progress(float v) {
                            // Muxing fills the remaining share of progress, so v = 0.5 gives 0.95
                            // + 0.5 * 0.05 = 0.975.
                            float progress = Math.min(1.0F, videoProgressRatio + v * (1.0F - videoProgressRatio));
                            callback.onProgress(progress);
                        }

                        @Override public void success() {}
                    });
                }

                canvasBitmap.recycle();
                Logger.logInfo("ThemeSaveUtil", "outputPath=" + saveParams.getOutputPath());
                // Deletes the temporary video and clipped audio paths recorded during this run,
                // then reports success.
                FileUtil.deleteFiles(this.tempFiles);
                callback.onSuccess();
            }

        }
    }

    public void save(ThemeSaveParams saveParams, SaveCallback callback) {
        // If any check fails, onFailure is called right away on the caller's thread; with a null
        // callback nothing happens. The canvas width and height are not checked here.
        if (saveParams != null && saveParams.getTargetWidth() > 0 && saveParams.getTargetHeight() > 0 && callback != null && saveParams.getViewPort() != null && saveParams.getMatrix() != null) {
            ThemeSaver videoSaveUtil = this;

            Thread thread = new Thread(() -> videoSaveUtil.runInBackground(saveParams, callback), "ThemeSave");
            // 10 equals Thread.MAX_PRIORITY, and all GL and encoder work runs on this thread.
            thread.setPriority(10);
            thread.start();
        } else if (callback != null) {
            callback.onFailure();
        }
    }

    private void runInBackground(ThemeSaveParams saveParams, SaveCallback callback) {
        renderVideo(saveParams, callback);
    }

    /**
     * Cancelling takes effect at the next loop iteration, so the frame currently being processed
     * still finishes and is encoded.
     */
    public void cancel() {this.stopSave = true;}
}
