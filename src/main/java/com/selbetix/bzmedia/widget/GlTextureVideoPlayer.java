/*
 * Shows video through an OpenGL renderer fed by an ExoPlayer. The renderer hands over a Surface
 * through onSurfaceAvailable, and prepare then loads the resource into the player with an optional
 * clip range. Each decoded frame triggers requestRender, and onDrawBefore can swap in a preview
 * texture or let a listener replace the texture that is drawn. start marks playPending, so the
 * READY state callback can resume playback after a prepare. It also begins a main-looper handler
 * loop that reports progress every 16 ms until pause or release.
 */
package com.selbetix.bzmedia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Size;
import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.DecoderReuseEvaluation;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.analytics.AnalyticsListener;

import com.sytedor.asyn.Asyn;
import com.selbetix.bzmedia.BZMedia;
import com.selbetix.bzmedia.bean.DecoderInfo;
import com.selbetix.bzmedia.bean.VideoInfo;
import com.selbetix.bzmedia.bean.ViewPort;
import com.selbetix.bzmedia.opengl.BZVideoRender;

import java.io.File;
import java.lang.ref.WeakReference;

import app.util.Logger;
import androidx.media3.common.util.MediaFormatUtil;
import com.dalberex.iosdialer.R;
import gl.TextureUtils;

/**
 * desc ：OpenGL ES渲染播放器
 */

public class GlTextureVideoPlayer extends BaseTextureVideoView implements BZVideoRender.OnGLResourceAvailableListener {

    /**
     * Built once in the constructor and shared by every control method and by the progress
     * handler.
     */
    protected final ExoPlayer exoPlayer;
    protected final BZVideoRender renderer;
    /**
     * Once true, setVideoResource ignores new resources and the progress handler stops.
     */
    protected boolean released = false;
    protected String videoResource;
    /**
     * Zero means unknown. getDuration fills it from a probe, or setDuration sets it directly.
     */
    private long duration;
    /**
     * Raw width from the last format or probe. The listeners compare against it before calling
     * setVideoDimensions.
     */
    private int videoWidth = 0;
    private int videoHeight = 0;
    private int videoRotation = 0;
    private OnProgressChangedListener progressListener;
    private float volume = 1;
    private boolean flipVertical = false;
    private boolean flipHorizontal = false;
    private Surface surface = null;
    /**
     * Set by start and cleared by pause, release and the READY callback. While true, reaching the
     * READY state calls start again.
     */
    private boolean playPending = false;


    /**
     * One instance is overwritten on every frame metadata callback and passed to the renderer
     * again each time.
     */
    private final DecoderInfo decoderInfo = new DecoderInfo();

    /**
     * Probe result cached by getDuration and cleared when the resource changes.
     */
    private VideoInfo videoInfo;
    private float progress;
    private float totalProgress = 0;
    /**
     * Clip range in ms. Clipping is applied only when endTime is greater than startTime.
     */
    private long startTime = 0;
    private long endTime = 0;

    private OnDrawFrameListener onDrawFrameListener = null;
    private float speed = 1.0f;
    private boolean previewMode = false;
    private Bitmap coverBitmap;
    /**
     * Stays -1 until onDrawBefore builds a texture from coverBitmap.
     */
    private int previewTextureId = -1;

    /**
     * Copies the decoder's coded size and crop edges into decoderInfo. Any key missing from
     * mediaFormat becomes 0.
     */
    private void updateDecoderInfo(long presentationTime, long releaseTime, Format format, MediaFormat mediaFormat) {

        int codecWidthTemp = MediaFormatUtil.getInteger(mediaFormat, "width", 0);
        int codecHeightTemp = MediaFormatUtil.getInteger(mediaFormat, "height", 0);

        int cropLeftTemp = MediaFormatUtil.getInteger(mediaFormat, "crop-left", 0);
        int cropTopTemp = MediaFormatUtil.getInteger(mediaFormat, "crop-top", 0);
        int cropRightTemp = MediaFormatUtil.getInteger(mediaFormat, "crop-right", 0);
        int cropBottomTemp = MediaFormatUtil.getInteger(mediaFormat, "crop-bottom", 0);

        decoderInfo.mCodecWidth = codecWidthTemp;
        decoderInfo.mCodecHeight = codecHeightTemp;
        decoderInfo.mCropLeft = cropLeftTemp;
        decoderInfo.mCropTop = cropTopTemp;
        decoderInfo.mCropRight = cropRightTemp;
        decoderInfo.mCropBottom = cropBottomTemp;
        renderer.setDecoderInfo(decoderInfo);

    }


    /**
     * Called from both setVideoResource and onSurfaceAvailable, so it only does its work once a
     * resource and a surface both exist, and never in preview mode.
     */
    private void prepare() {
        if (null == videoResource || null == surface || previewMode) {
            Logger.logInfo("bz_BZGLTextureVideoView", "prepare null == mVideoResource || null == mSurface || mPreviewMode" + " this=" + this);
            return;
        }
        // Stopping and clearing first drops any earlier item before the new one is set.
        exoPlayer.stop();
        exoPlayer.clearMediaItems();
        MediaItem.Builder publicBuilder = new MediaItem.Builder();
        // A value starting with "/" is treated as an absolute file path. Anything else is parsed
        // as a URI.
        if (videoResource.startsWith("/")) {
            publicBuilder.setUri(Uri.fromFile(new File(videoResource)));
        } else {
            publicBuilder.setUri(Uri.parse(videoResource));
        }
        // For example, startTime 1000 and endTime 5000 clip playback to those 4000 ms. Equal or
        // reversed values play the whole file.
        if (endTime - startTime > 0) {
            MediaItem.ClippingConfiguration.Builder clippg = new MediaItem.ClippingConfiguration.Builder();
            clippg.setStartPositionMs(startTime);
            clippg.setEndPositionMs(endTime);
            publicBuilder.setClippingConfiguration(clippg.build());
        }
        exoPlayer.setMediaItem(publicBuilder.build());
        exoPlayer.seekToDefaultPosition();
        // The surface is attached before prepare so decoding can render into it.
        exoPlayer.setVideoSurface(surface);
        exoPlayer.prepare();
        Logger.logInfo("bz_BZGLTextureVideoView", "prepare finish this=" + this + " mVideoResource=" + videoResource);
    }

    /**
     * Written by the progress handler and read back through getProgress and getTotalProgress.
     */
    protected void setProgress(float progress, float totalProgress) {
        this.progress = progress;
        this.totalProgress = totalProgress;
    }

    /**
     * Protected so subclasses can see it. The format listeners pass width and height swapped for
     * 90 and 270 degree rotations.
     */
    protected void setVideoDimensions(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    /**
     * Delegates with defStyleAttr 0.
     */
    public GlTextureVideoPlayer(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public GlTextureVideoPlayer(Context context, AttributeSet attr, int defStyleAttr) {
        super(context, attr, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attr, R.styleable.textureVideoView);
        // The custom load-control flag is read from XML before the player is built, because the
        // builder cannot be changed after build() has run.
        boolean useCustomLoadControl = typedArray.getBoolean(R.styleable.textureVideoView_customLoadControl, false);
        typedArray.recycle();
        ExoPlayer.Builder builder = new ExoPlayer.Builder(context);
        if (useCustomLoadControl) {
            // Buffer sizes are min 100 ms, max 1000 ms, and 100 ms before playback starts or
            // resumes after a rebuffer.
            builder.setLoadControl(new DefaultLoadControl.Builder().setBufferDurationsMs(100, 1000, 100, 100)
                    .build());
        }
        // Subclass hook that can change the builder before it is built.
        setExoPlayerBuilder(builder);
        this.exoPlayer = builder.build();
        // Mode 2 repeats the item, so playback loops by default until setPlayLoop(false) sets mode
        // 0.
        exoPlayer.setRepeatMode(2);
        this.renderer = new BZVideoRender(this);
        // Requests a GLES 2 context with 8-bit RGBA and no depth or stencil buffer.
        this.setEGLContextClientVersion(2);
        this.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        this.setRenderer(renderer);
        // Frames are drawn on demand: onFrameAvailable and the setters call requestRender.
        this.setRenderMode(0);
        // Pushes the initial flip values, which are both false at this point.
        this.renderer.setFlipVertical(flipVertical);
        this.renderer.setFlipHorizontal(flipHorizontal);
        // Runs for each video frame so the renderer always has the current crop data.
        exoPlayer.setVideoFrameMetadataListener((presentationTime, releaseTime, format, mediaFormat) -> {
            updateDecoderInfo(presentationTime, releaseTime, format, mediaFormat);
        });

        exoPlayer.addAnalyticsListener(new AnalyticsListener() {


            // Updates rotation and size whenever the input format changes.
            @Override
            public void onVideoInputFormatChanged(AnalyticsListener.EventTime eventTime, Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
                AnalyticsListener.super.onVideoInputFormatChanged(eventTime, format, decoderReuseEvaluation);
                Logger.logInfo("bz_BZGLTextureVideoView", "onVideoInputFormatChanged mDuration=" + duration + " rotationDegrees=" + format.rotationDegrees + " frameRate=" + format.frameRate + " format=" + format.toString() + " metadata=" + format.metadata + " mVideoResource=" + videoResource);
                if (null != decoderReuseEvaluation) {
                    Logger.logInfo("bz_BZGLTextureVideoView", "DecoderReuseEvaluation" + decoderReuseEvaluation.newFormat.rotationDegrees + " frameRate=" + decoderReuseEvaluation.newFormat.frameRate + " format=" + decoderReuseEvaluation.newFormat.toString());
                }
                videoRotation = format.rotationDegrees;
                renderer.setVideoRotate(format.rotationDegrees);
                renderer.setVideoSize(format.width, format.height);
                // Uses && so it runs only when both sizes differ. For example, 1920x1080 at 90
                // degrees stores 1080x1920.
                if (videoWidth != format.width && videoHeight != format.height) {
                    if (format.rotationDegrees == 90 || format.rotationDegrees == 270)
                        setVideoDimensions(format.height, format.width);
                    else
                        setVideoDimensions(format.width, format.height);
                }

                // Raw, unswapped values are kept for the next comparison.
                videoWidth = format.width;
                videoHeight = format.height;
            }

            // On a codec error, falls back to probing the file with BZMedia and applies the result
            // through applyVideoInfo.
            @Override
            public void onVideoCodecError(AnalyticsListener.EventTime eventTime, Exception error) {
                AnalyticsListener.super.onVideoCodecError(eventTime, error);
                Asyn.call(this::loadVideoInfo).onResult(this::applyVideoInfo).execute();
            }


            private VideoInfo loadVideoInfo() {
                return BZMedia.getVideoInfo(videoResource);
            }

            private void applyVideoInfo(VideoInfo videoInfo) {
                // A failed probe leaves rotation and size unchanged.
                if (null == videoInfo) {
                    return;
                }
                videoRotation = videoInfo.getRotate();
                renderer.setVideoRotate(videoInfo.getRotate());
                renderer.setVideoSize(videoInfo.getWidth(), videoInfo.getHeight());
                // Same swap rule as the format callback: height and width trade places for 90 or
                // 270 degrees.
                if (videoWidth != videoInfo.getWidth() && videoHeight != videoInfo.getHeight()) {
                    if (videoInfo.getRotate() == 90 || videoInfo.getRotate() == 270)
                        setVideoDimensions(videoInfo.getHeight(), videoInfo.getWidth());
                    else
                        setVideoDimensions(videoInfo.getWidth(), videoInfo.getHeight());
                }
                videoWidth = videoInfo.getWidth();
                videoHeight = videoInfo.getHeight();
            }

        });

        exoPlayer.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Player.Listener.super.onPlaybackStateChanged(playbackState);
                // State 3 is READY.
                if (playbackState == 3) {
                    Logger.logInfo("bz_BZGLTextureVideoView", "onPlaybackStateChanged  STATE_READY this=" + GlTextureVideoPlayer.this + " mVideoResource=" + videoResource);
                    if (playPending) {
                        // start sets playPending to true again, so clearing it must come after the
                        // call.
                        start();
                        playPending = false;
                    }
                }
            }
        });
    }

    /**
     * Empty by default. Called in the constructor before build().
     */
    protected void setExoPlayerBuilder(ExoPlayer.Builder builder) {
    }

    /**
     * Does nothing in preview mode. Otherwise it plays a prepared player, or re-prepares an idle
     * one. In that case the READY callback calls start again to play, because playPending is set.
     */
    public void start() {
        if (previewMode) {
            Logger.logInfo("bz_BZGLTextureVideoView", "start mPreviewMode this=" + this);
            return;
        }
        // Only starts when a resource is set and playback is not already running; state 1 is idle,
        // which calls for prepare() again before playing.
        if (!TextUtils.isEmpty(videoResource) && !exoPlayer.isPlaying()) {
            if (exoPlayer.getPlaybackState() == 1) {
                exoPlayer.prepare();
            } else {
                exoPlayer.play();
            }
        }
        // Set even if playback already runs, so a later READY state restarts playback.
        playPending = true;
        // Progress polling starts only when a listener exists, since the handler calls it without
        // a null check.
        if (null != progressListener && !TextUtils.isEmpty(videoResource)) {
            handler.sendEmptyMessage(0);
        }
        Logger.logInfo("bz_BZGLTextureVideoView", "start this=" + this);
    }

    /**
     * Stops the progress loop and clears playPending, so a later READY state does not resume
     * playback.
     */
    public void pause() {
        if (exoPlayer.isPlaying()) {
            exoPlayer.pause();
        }
        handler.removeMessages(0);
        playPending = false;
        Logger.logInfo("bz_BZGLTextureVideoView", "pause this=" + this);
    }

    /**
     * The ExoPlayer is released, so this view cannot play again. The released flag also blocks new
     * resources and stops the handler.
     */
    public void release() {
        this.released = true;
        exoPlayer.release();
        playPending = false;
        handler.removeMessages(0);
        Logger.logObjectInfo(this, "release this=" + this);
    }

    /**
     * 设置裁剪截取的范围
     *
     * @param startTimeMs 开始时间 毫秒
     * @param endTimeMs   结束时间 毫秒
     */
    public void setClipRange(long startTimeMs, long endTimeMs) {
        // The range is stored before the checks, so the next prepare uses it even when the rest of
        // the method returns early.
        this.startTime = startTimeMs;
        this.endTime = endTimeMs;
        if (previewMode) {
            Logger.logInfo("bz_BZGLTextureVideoView", "mPreviewMode return");
            return;
        }
        String sourceFile = getVideoResource();
        if (TextUtils.isEmpty(sourceFile) || endTimeMs - startTimeMs <= 0) {
            Logger.logMessage("setVideoClipInfo Parameter error");
            return;
        }
        // Replaces the player's item with a clipped one without preparing or seeking.
        MediaItem.Builder publicBuilder = new MediaItem.Builder();
        if (sourceFile.startsWith("/")) {
            publicBuilder.setUri(Uri.fromFile(new File(sourceFile)));
        } else {
            publicBuilder.setUri(Uri.parse(sourceFile));
        }
        MediaItem.ClippingConfiguration.Builder clippg = new MediaItem.ClippingConfiguration.Builder();
        clippg.setStartPositionMs(startTimeMs);
        clippg.setEndPositionMs(endTimeMs);
        publicBuilder.setClippingConfiguration(clippg.build());
        exoPlayer.setMediaItem(publicBuilder.build());
    }

    /**
     * 设置垂直翻转
     */
    public void setFlipVertical(boolean flipVertical) {
        // The value is stored and pushed to the renderer, then a redraw is requested so the change
        // shows while paused.
        this.flipVertical = flipVertical;
        renderer.setFlipVertical(this.flipVertical);
        requestRender();
    }

    /**
     * 设置水平翻转
     */
    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
        renderer.setFlipHorizontal(this.flipHorizontal);
        requestRender();
    }

    /**
     * 设置旋转角度
     * @param rotate 旋转角度
     */
    public void setDisplayRotate(int rotate) {
        // The renderer keeps the rotation. requestRender redraws it at once.
        renderer.setDisplayRotate(rotate);
        requestRender();
    }

    /**
     * 获取旋转角度
     */
    public int getDisplayRotate() {
        return renderer.getDisplayRotate();
    }

    /**
     * 获取用户设置的旋转角之后的视频中的可视区域
     */
    public ViewPort getDisplayDrawViewPort() {
        return renderer.getDisplayDrawViewPort();
    }

    /**
     * 设置回调监听
     *
     * @param progressListener 外部播放进度改变监听回调
     */
    public void setOnProgressChangedListener(OnProgressChangedListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 是否循环播放
     */
    public void setPlayLoop(boolean loop) {
        // 2 repeats the item and 0 stops at its end.
        exoPlayer.setRepeatMode(loop ? 2 : 0);
    }


    public void setVolume(float volume) {
        // Stored so getVolume can report it.
        this.volume = volume;
        exoPlayer.setVolume(volume);
    }

    /**
     * 设置播放倍速
     */
    public void setSpeed(float speed) {
        Logger.logInfo("bz_BZGLTextureVideoView", "setSpeed speed=" + speed);
        this.speed = speed;
        // The single-argument PlaybackParameters keeps pitch at 1.
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed));
    }


    public void seekToProgress(float progress) {
        // Multiplies the player's current duration by the fraction. For example, 10000 ms times
        // 0.25 seeks to 2500 ms. The result is only meaningful once the player knows the duration.
        exoPlayer.seekTo((long) (exoPlayer.getDuration() * progress));
    }

    public boolean isPlaying() {
        return exoPlayer.isPlaying();
    }

    /**
     * 直接设置时长，设置后getDuration直接返回该值
     */
    public void setDuration(long duration) {
        // A positive value takes priority over any probe in getDuration.
        this.duration = duration;
    }

    /**
     * 获取视频的时长
     *
     * @return 毫秒
     */
    public long getDuration() {
        // Depends on videoResource alone, so startTime and endTime do not change it.
        if (duration > 0) {
            return duration;
        }
        if (TextUtils.isEmpty(videoResource)) {
            Logger.logDebug("bz_BZGLTextureVideoView", "getDuration_0 TextUtils.isEmpty(mVideoResource):" + videoResource + " mDuration=" + duration);
            return 0;
        }
        // 缓存解析结果，避免重复解析
        if (null == videoInfo) {
            videoInfo = BZMedia.getVideoInfo(getVideoResource());
            // If the probe fails, videoInfo stays null and the next call probes again while
            // returning 0.
            if (null != videoInfo) {
                duration = videoInfo.getDuration();
            }
        }
        return duration;
    }

    /**
     * 获取播放结束时间 ms
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * 获取播放开始时间 ms
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * 获取Surface尺寸
     */
    public Size getSurfaceSize() {
        return renderer.getSurfaceSize();
    }

    /**
     * 获取视频原始播放地址
     */
    public String getVideoResource() {
        return videoResource;
    }

    /**
     * 获取当前播放进度
     */
    public float getProgress() {
        return progress;
    }

    /**
     * 获取总的视频进度
     */
    public float getTotalProgress() {
        return totalProgress;
    }

    /**
     * 获取音量值 范围0~1
     */
    public float getVolume() {
        return volume;
    }

    /**
     * 获取当前播放的倍速
     */
    public float getSpeed() {
        return speed;
    }

    /**
     * 获取视频实际可渲染显示的范围
     */
    public ViewPort getDrawViewPort() {
        // onDrawBefore uses this viewport's width to decide when the preview texture may be built.
        return renderer.getSrcVideoDrawViewPort();
    }

    /**
     * 获取视频实际旋转角度
     */
    public int getVideoRotation() {
        return videoRotation;
    }

    /**
     * 获取视频实际宽度
     */
    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * 获取视频实际高度
     */
    public int getVideoHeight() {
        return videoHeight;
    }

    public ExoPlayer getExoPlayer() {
        return exoPlayer;
    }

    @Override
    public void onDrawAfter() {

    }

    @Override
    public int onDrawBefore(int textureId, int width, int height) {
        // In preview mode, the cover bitmap becomes a texture once, when the viewport width is
        // positive. The bitmap is then recycled and the texture reused.
        if (previewMode && getDrawViewPort().width > 0) {
            if (previewTextureId < 0 && coverBitmap != null) {
                previewTextureId = TextureUtils.createTexture(coverBitmap);
                coverBitmap.recycle();
                coverBitmap = null;
            }

            // If no cover bitmap was ever given, this is -1.
            textureId = previewTextureId;
        }
        // The listener may return a different texture to draw. Without a listener the input
        // texture passes through.
        return onDrawFrameListener != null ? onDrawFrameListener.onDrawFrame(textureId, width, height) : textureId;
    }

    @Override
    public void onSurfaceAvailable(Surface surface) {
        this.surface = surface;
        // post queues prepare on the view's UI thread instead of running it in this callback.
        post(this::prepare);
        Logger.logInfo("bz_BZGLTextureVideoView", "onSurfaceAvailable mVideoResource=" + videoResource + " this=" + this);
    }

    @Override
    public void onFrameAvailable() {
        requestRender();
    }

    public void setClearColor(int color) {
        // Each ARGB channel is scaled to 0..1. For example, 255 gives 1.0 and 128 gives about
        // 0.502.
        renderer.setClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, Color.alpha(color) / 255f);
    }

    /**
     * 设置视频资源
     */
    public void setVideoResource(String videoResource) {
        // Ignored after release or for an empty value.
        if (released || TextUtils.isEmpty(videoResource)) {
            return;
        }
        this.videoResource = videoResource;
        // The cache is reset only if a probe was stored. A value from setDuration survives when no
        // probe happened.
        if (null != videoInfo) {
            videoInfo = null;
            duration = 0;
        }
        this.renderer.setFlipVertical(flipVertical);
        // Loads right away if the surface is already available. Otherwise onSurfaceAvailable will.
        prepare();
        Logger.logInfo("bz_BZGLTextureVideoView", "setVideoResource mVideoResource=" + this.videoResource + " this=" + this);
    }

    public void setFitFullView(boolean fitFullView) {
        renderer.setFitFullView(fitFullView);
    }

    /**
     * Returns the texture id the renderer should draw in place of the given one.
     */
    public interface OnDrawFrameListener {
        int onDrawFrame(int textureId, int width, int height);
    }

    public void setOnDrawFrameListener(OnDrawFrameListener onDrawFrameListener) {
        this.onDrawFrameListener = onDrawFrameListener;
    }

    /**
     * 进度改变监听
     */
    public interface OnProgressChangedListener {
        /**
         * 回调
         *
         * @param progress      当前播放时长对应的进度 0~1.0f
         * @param totalProgress 按总片段长度计算对应的进度0~1.0f
         */
        void onProgressChanged(float progress, float totalProgress);
    }

    /**
     * Created on the main looper, so progress callbacks reach the listener on the main thread.
     */
    private final PlayerHandler handler = new PlayerHandler(this);

    /**
     * Holds the view weakly, so queued messages do not keep it in memory.
     */
    private static class PlayerHandler extends Handler {

        private final WeakReference<GlTextureVideoPlayer> playerRef;

        private PlayerHandler(GlTextureVideoPlayer player) {
            super(Looper.getMainLooper());
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            GlTextureVideoPlayer player = playerRef.get();
            // Stops the loop once the view is gone or released. Messages other than 0 are ignored.
            if (null == player || player.released || msg.what != 0) {
                return;
            }
            // Clears queued 0 messages, so repeated start calls still leave a single polling
            // chain.
            removeMessages(0);
            // The position is divided by the clip's duration. For example, at 2000 ms and a
            // duration of 4000 ms, this gives 2000 / 4000 = 0.5.
            float currentProgress = player.exoPlayer.getCurrentPosition() * 1.0f / player.exoPlayer.getDuration();
            // Adds the clip start to get a position in the whole file. For example, startTime
            // 3000, position 2000 and duration 10000 give 0.5.
            float totalProgress = (player.exoPlayer.getCurrentPosition() + player.startTime) * 1.0f / player.getDuration();
            player.setProgress(currentProgress, totalProgress);
            player.progressListener.onProgressChanged(currentProgress, totalProgress);
            // Re-posts after 16 ms, roughly 60 updates per second, until pause or release removes
            // it.
            sendEmptyMessageDelayed(0, 16);
        }
    }

}
