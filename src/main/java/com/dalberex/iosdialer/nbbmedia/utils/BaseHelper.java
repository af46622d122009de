/*
 * Provides GPU frame-processing stages for video composition. Each apply method takes a texture
 * id, draws into an offscreen framebuffer and returns the resulting texture id, so callers chain
 * them frame by frame. Per-stream GL filters and native handles sit in a RenderHandles object;
 * each is created on first use and reused afterwards. The release methods free them and reset them
 * to zero or null so the next frame recreates them. nextBuffer alternates between two shared
 * framebuffers, so a stage writes to one while reading the texture the previous stage left in the
 * other. The GLES20 calls need a current GL context on the calling thread, and VideoHandleInfo
 * carries the project data (clips, effects, music, stickers, size) that the stages read.
 */
package com.dalberex.iosdialer.nbbmedia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalberex.iosdialer.nbbmedia.bean.BgMusicInfo;
import com.dalberex.iosdialer.nbbmedia.bean.EffectInfo;
import com.dalberex.iosdialer.nbbmedia.bean.MarkPathInfo;
import com.dalberex.iosdialer.nbbmedia.bean.StickerInfo;
import com.selbetix.bzmedia.BZMedia;
import com.selbetix.bzmedia.bean.AdjustEffectConfig;
import com.selbetix.bzmedia.bean.TextureHandleInfo;
import com.selbetix.bzmedia.bean.VideoItem;
import com.selbetix.bzmedia.opengl.AdjustProgram;
import com.selbetix.bzmedia.opengl.BZRenderEngine;
import com.selbetix.bzmedia.opengl.CropTextureUtil;
import com.cydaro.effect.opengl.EffectEngine;

import glfilter.FrameBuffer;
import glfilter.GlFilter;
import glfilter.IntensityFilter;
import glfilter.LutFilter;

import glutil.LogUtils;
import glutil.PathUtils;

import deepcopy.DeepCopy;

import effects.Effect;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseHelper {
    protected VideoHandleInfo handleInfo;
    /**
     * Both buffers are created with the size from the first nextBuffer call; later calls with a
     * different size reuse them unchanged.
     */
    protected FrameBuffer bufferA = null;
    protected FrameBuffer bufferB = null;
    /**
     * Separate from the ping-pong pair because the intensity pass reads textures that may live in
     * either of them.
     */
    protected FrameBuffer intensityBuffer = null;
    /**
     * Odd counts return bufferA and even counts return bufferB. Example: three calls return A, B,
     * A.
     */
    private int swapIndex = 0;

    public BaseHelper(VideoHandleInfo handleInfo) {
        this.handleInfo = handleInfo;
    }

    /**
     * A zero handle or a null filter means not yet created; the apply methods create what they
     * need on demand.
     */
    protected static class RenderHandles {
        protected long renderHandle = 0;
        protected int textureId = 0;
        protected GlFilter curveFilter = null;
        protected GlFilter sharpenFilter = null;
        protected LutFilter lutFilter = null;
        protected IntensityFilter intensityFilter = null;
        protected long adjustHandle = 0;
        protected long cropHandle = 0;
        protected GlFilter rotateFilter = null;
    }

    protected FrameBuffer nextBuffer(int w, int h) {
        if (bufferA == null) bufferA = new FrameBuffer(w, h);
        if (bufferB == null) bufferB = new FrameBuffer(w, h);

        swapIndex = swapIndex + 1;
        return swapIndex % 2 == 1 ? bufferA : bufferB;
    }

    /**
     * The native adjust program is created the first time the clip has a config, and the update
     * flag is forced so the config is uploaded at once. Later uploads happen only when the flag is
     * set again. Once the handle exists, the pass runs on every frame, even if the config later
     * becomes null, using the last uploaded settings.
     */
    protected int applyAdjust(RenderHandles rh,
                              VideoItem videoItem,
                              int currentTexture) {
        if (rh == null || videoItem == null) {
            return currentTexture;
        }

        AdjustEffectConfig adjustEffectConfig = videoItem.getAdjustEffectConfig();
        if (adjustEffectConfig != null && rh.adjustHandle == 0L) {
            rh.adjustHandle = AdjustProgram.initNative(false);
            adjustEffectConfig.setNeedUpdateConfig(true);
        }

        if (adjustEffectConfig != null && adjustEffectConfig.isNeedUpdateConfig()) {
            AdjustProgram.setAdjustConfig(rh.adjustHandle, adjustEffectConfig);
            adjustEffectConfig.setNeedUpdateConfig(false);
        }

        if (rh.adjustHandle != 0L) {
            FrameBuffer fb = nextBuffer(handleInfo.width, handleInfo.height);
            fb.bind();
            AdjustProgram.onDrawFrame(rh.adjustHandle, currentTexture);
            fb.unbind();
            currentTexture = fb.getTexture();
        }
        return currentTexture;
    }

    /**
     * Runs every effect whose window contains currentPosition, ends inclusive, in list order, each
     * one feeding the next. Processors are created and initialised at the helper's width and
     * height on first use. The time passed to process is currentPosition divided by 1000 as a
     * float; for example, 2500 becomes 2.5. Apart from the null check, rh is not used.
     */
    protected int applyEffects(RenderHandles rh, long currentPosition, int currentTexture) {
        if (rh == null
                || handleInfo.effects == null
                || handleInfo.effects.isEmpty()) return currentTexture;
        for (EffectInfo effectInfo : handleInfo.effects) {
            if (currentPosition < effectInfo.getStartTime() || currentPosition > effectInfo.getEndTime()) {
                continue;
            }
            if (effectInfo.getEffectProcessor() == null) {
                Effect effect = EffectEngine.createEffect(effectInfo.getEffectType());
                effect.initialize(handleInfo.context, false, handleInfo.width, handleInfo.height);
                effectInfo.setEffectProcessor(effect);
            }

            Effect effect = effectInfo.getEffectProcessor();
            if (null == effect) {
                LogUtils.warn("bz_BaseHelper", "processEffect null==effect");
                continue;
            }

            currentTexture = effect
                    .process(currentTexture,
                            ((float) currentPosition / (float) 1000.0));
        }

        return currentTexture;
    }

    protected int applyFilter(RenderHandles rh, VideoItem videoItem, int currentTexture) {
        if (rh == null || videoItem == null) return currentTexture;
        // With no filter path, any existing LUT and intensity filters are released, so no filter
        // pass runs below.
        if (videoItem.getFilterInfo() == null
                || videoItem.getFilterInfo().getFilterPath() == null) {
            // 滤镜已移除，若之前有也释放并清空
            if (rh.lutFilter != null) {
                rh.lutFilter.release();
                rh.lutFilter = null;
            }
            if (rh.intensityFilter != null) {
                rh.intensityFilter.release();
                rh.intensityFilter = null;
            }
        } else {
            // The update flag forces both filters to be rebuilt, which is also the only way a new
            // intensity value takes effect, because intensity is set only when the filter is
            // created.
            if (videoItem.getFilterInfo().isUpdateFilter()) {
                // 滤镜更新，先释放之前滤镜
                if (rh.lutFilter != null) {
                    rh.lutFilter.release();
                    rh.lutFilter = null;
                }
                if (rh.intensityFilter != null) {
                    rh.intensityFilter.release();
                    rh.intensityFilter = null;
                }
                videoItem.getFilterInfo().setUpdateFilter(false);
            }

            if (rh.lutFilter == null) {
                rh.lutFilter = new LutFilter(false);
                // decodeFile returns null when the file cannot be decoded, so the recycle call
                // below is guarded.
                Bitmap bitmap = BitmapFactory.decodeFile(
                        PathUtils.resolve(handleInfo.context,
                                videoItem.getFilterInfo().getFilterPath()));
                rh.lutFilter.setBitmap(bitmap);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
            if (rh.intensityFilter == null) {
                rh.intensityFilter = new IntensityFilter(false);
                rh.intensityFilter.setIntensity(videoItem.getFilterInfo().getFilterIntensity());
            }
        }
        // 滤镜应用
        int filteredTexture = currentTexture;
        // The LUT pass reads the incoming texture and writes to the next ping-pong buffer.
        if (rh.lutFilter != null) {
            FrameBuffer fb = nextBuffer(handleInfo.width, handleInfo.height);

            fb.bind();
            rh.lutFilter.draw(currentTexture);
            fb.unbind();
            filteredTexture = fb.getTexture();
        }

        // The intensity filter takes the filtered texture as input and draws the original one.
        // Either may already sit in bufferA or bufferB, so it draws into a buffer of its own.
        if (rh.intensityFilter != null) {
            rh.intensityFilter.setInputTexture(filteredTexture);
            if (intensityBuffer == null) intensityBuffer = new FrameBuffer(handleInfo.width, handleInfo.height);
            FrameBuffer fb = intensityBuffer;
            fb.bind();
            rh.intensityFilter.draw(currentTexture);
            fb.unbind();
            filteredTexture = fb.getTexture();
        }
        return filteredTexture;

    }

    /**
     * Draws the rotated or flipped frame into a ping-pong buffer, applies an optional crop, and
     * then renders through BZRenderEngine with rh.renderHandle. Nothing here creates renderHandle,
     * so the caller must set it beforehand.
     */
    protected int applyRotationAndCrop(RenderHandles rh,
                                       VideoItem videoItem,
                                       int currentTexture,
                                       int newRenderWidth,
                                       int newRenderHeight) {
        if (null == rh || videoItem == null) return currentTexture;
        GLES20.glViewport(0, 0, handleInfo.width, handleInfo.height);

        FrameBuffer rotateBuffer = nextBuffer(handleInfo.width, handleInfo.height);

        // Rotation and flip are fixed when the filter is built; a later change to the clip's
        // rotation has no effect until releaseExtraResources clears the filter.
        if (rh.rotateFilter == null) {
            rh.rotateFilter = new GlFilter(videoItem.getRotate(),
                    videoItem.isFlipHorizontal(), false);
        }
        // 绘制旋转后的纹理
        rotateBuffer.bind();
        rh.rotateFilter.draw(currentTexture); // 使用原始纹理输入
        rotateBuffer.unbind();
        currentTexture = rotateBuffer.getTexture(); // 更新纹理

        // 旋转后的视频尺寸
        int rotatedWidth = newRenderWidth;
        int rotatedHeight = newRenderHeight;
        // For a quarter turn the dimensions swap; for example, 1080x1920 rotated 90 becomes
        // 1920x1080.
        if (videoItem.getRotate() == 90 || videoItem.getRotate() == 270) {
            rotatedWidth = newRenderHeight;
            rotatedHeight = newRenderWidth;
        }

        // 初始化裁剪句柄
        if (videoItem.getCropRect() != null && rh.cropHandle == 0) {
            rh.cropHandle = CropTextureUtil.initCropTexture();
        }
        // 执行裁剪处理
        if (rh.cropHandle != 0L && videoItem.getCropRect() != null) {
            // 裁剪参数计算（基于旋转后的尺寸）
            int cropX = (int) (videoItem.getCropRect().left * rotatedWidth);       // 左边裁剪像素
            int cropY = (int) ((1 - videoItem.getCropRect().bottom) * rotatedHeight);       // 顶部裁剪像素（OpenGL坐标系Y轴翻转）
            int cropWidth = (int) (videoItem.getCropRect().width() * rotatedWidth);  // 裁剪宽度像素
            int cropHeight = (int) (videoItem.getCropRect().height() * rotatedHeight); // 裁剪高度像素
            currentTexture = CropTextureUtil.cropTexture(rh.cropHandle,
                    currentTexture,
                    rotatedWidth,
                    rotatedHeight,
                    cropX, cropY,
                    cropWidth, cropHeight);
            // The final draw uses the cropped size.
            rotatedWidth = cropWidth;
            rotatedHeight = cropHeight;
        }

        currentTexture = BZRenderEngine
                .draw(rh.renderHandle, currentTexture, rotatedWidth, rotatedHeight);
        return currentTexture;
    }

    /**
     * Frees the texture, the curve and sharpen filters and the render handle, resetting each one.
     * The framebuffers held by the helper itself are not touched by either release method.
     */
    protected void releaseBaseResources(RenderHandles rh) {
        if (rh == null) return;
        if (rh.textureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{rh.textureId}, 0);
            rh.textureId = 0;
        }
        if (rh.curveFilter != null) {
            rh.curveFilter.release();
            rh.curveFilter = null;
        }
        if (rh.sharpenFilter != null) {
            rh.sharpenFilter.release();
            rh.sharpenFilter = null;
        }
        if (rh.renderHandle != 0L) {
            BZRenderEngine.release(rh.renderHandle);
            rh.renderHandle = 0;
        }
    }

    /**
     * Frees what the filter, adjust, rotation and crop stages created lazily. The reset values
     * make those stages rebuild on their next call.
     */
    protected void releaseExtraResources(RenderHandles rh) {
        if (rh == null) return;
        if (rh.lutFilter != null) {
            rh.lutFilter.release();
            rh.lutFilter = null;
        }
        if (rh.rotateFilter != null) {
            rh.rotateFilter.release();
            rh.rotateFilter = null;
        }
        if (rh.intensityFilter != null) {
            rh.intensityFilter.release();
            rh.intensityFilter = null;
        }
        if (rh.adjustHandle != 0L) {
            AdjustProgram.release(rh.adjustHandle);
            rh.adjustHandle = 0;
        }
        if (rh.cropHandle != 0L) {
            CropTextureUtil.cropTextureRelease(rh.cropHandle);
            rh.cropHandle = 0;
        }
    }

    public interface BitmapSource {
        Bitmap getFrame(long time);
    }


    /**
     * Describes a composition: clips, effects, background music, texture info, mark paths,
     * stickers, output size and start time. The listener, bitmap source, output path, context and
     * overlay bitmap are transient, so neither the parcel nor Java serialization carries them.
     * equals and hashCode compare only the six content fields, so width, height and startTime do
     * not affect equality.
     */
    public static class VideoHandleInfo implements Parcelable {
        protected List<VideoItem> videoItems = new ArrayList<>();
        protected List<EffectInfo> effects = new ArrayList<>();
        protected List<BgMusicInfo> bgMusics = new ArrayList<>();
        protected TextureHandleInfo textureInfo = new TextureHandleInfo();
        protected List<MarkPathInfo> markPaths = new ArrayList<>();

        protected List<StickerInfo> stickers = new ArrayList<>();

        protected transient BZMedia.OnActionListener actionListener = null;
        protected transient BitmapSource processor = null;
        protected transient String outputPath = null;

        /**
         * Defaults apply until setWidth and setHeight round new values down to a multiple of 8.
         */
        protected int width = 720;
        protected int height = 1280;
        protected transient Context context;
        protected transient Bitmap overlayBitmap = null;
        protected long startTime = 0L;

        public VideoHandleInfo(Context context) {
            this.context = context;
        }

        /**
         * The context is set explicitly on the copy. When DeepCopy returns null, a warning is
         * logged and this same instance is returned, so the caller then shares state with the
         * original and its context stays unchanged.
         */
        public VideoHandleInfo copy(Context context) {
            VideoHandleInfo copy = (VideoHandleInfo) DeepCopy.copy(this);
            if (null == copy) {
                LogUtils.warn("bz_BaseHelper", "null==copy");
            }
            if (null != copy) copy.setContext(context);
            return copy == null ? this : copy;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            VideoHandleInfo that = (VideoHandleInfo) o;
            return Objects.equals(videoItems, that.videoItems)
                    && Objects.equals(effects, that.effects)
                    && Objects.equals(bgMusics, that.bgMusics)
                    && Objects.equals(textureInfo, that.textureInfo)
                    && Objects.equals(markPaths, that.markPaths)
                    && Objects.equals(stickers, that.stickers);
        }

        @Override
        public int hashCode() {
            return Objects.hash(videoItems,
                    effects,
                    bgMusics, textureInfo, markPaths, stickers);
        }

        @Override
        public int describeContents() {
            return 0;
        }


        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the parcel constructor below exactly.
            dest.writeTypedList(this.videoItems);
            dest.writeTypedList(this.effects);
            dest.writeTypedList(this.bgMusics);
            dest.writeParcelable(this.textureInfo, flags);
            dest.writeTypedList(this.markPaths);
            dest.writeTypedList(this.stickers);
            dest.writeInt(this.width);
            dest.writeInt(this.height);
            dest.writeLong(this.startTime);
        }

        protected VideoHandleInfo(Parcel in) {
            // createTypedArrayList yields plain ArrayLists, even for lists that the setters had
            // wrapped in CopyOnWriteArrayList.
            this.videoItems = in.createTypedArrayList(VideoItem.CREATOR);
            this.effects = in.createTypedArrayList(EffectInfo.CREATOR);
            this.bgMusics = in.createTypedArrayList(BgMusicInfo.CREATOR);
            this.textureInfo = in.readParcelable(TextureHandleInfo.class.getClassLoader());
            this.markPaths = in.createTypedArrayList(MarkPathInfo.CREATOR);
            this.stickers = in.createTypedArrayList(StickerInfo.CREATOR);
            this.width = in.readInt();
            this.height = in.readInt();
            this.startTime = in.readLong();
        }

        public static final Creator<VideoHandleInfo> CREATOR = new Creator<VideoHandleInfo>() {

            @Override
            public VideoHandleInfo createFromParcel(Parcel source) {
                return new VideoHandleInfo(source);
            }

            @Override
            public VideoHandleInfo[] newArray(int size) {
                return new VideoHandleInfo[size];
            }
        };

        public List<BgMusicInfo> getBgMusics() {
            // The getters return the live lists, not copies.
            return bgMusics;
        }

        public List<EffectInfo> getEffects() {
            return effects;
        }

        public String getOutputPath() {
            return outputPath;
        }

        public List<StickerInfo> getStickers() {
            return stickers;
        }

        public long getStartTime() {
            return startTime;
        }

        public List<VideoItem> getVideoItems() {
            return videoItems;
        }

        public void setContext(Context context) {
            this.context = context;
        }

        /**
         * A null argument is ignored. The copy into a CopyOnWriteArrayList means later changes to
         * the caller's list do not show here, and iteration in applyEffects works on a snapshot.
         */
        public BaseHelper.VideoHandleInfo setEffects(List<EffectInfo> effects) {
            if (effects == null) return this;
            this.effects = new CopyOnWriteArrayList<>(effects);
            return this;
        }

        public BaseHelper.VideoHandleInfo setActionListener(BZMedia.OnActionListener actionListener) {
            this.actionListener = actionListener;
            return this;
        }

        public BaseHelper.VideoHandleInfo setHeight(int height) {
            // 确保高度是 8 的倍数
            this.height = (height / 8) * 8;
            return this;
        }

        public BaseHelper.VideoHandleInfo setWidth(int width) {
            // 确保宽度是 8 的倍数
            this.width = (width / 8) * 8;
            return this;
        }

        public BaseHelper.VideoHandleInfo setOutputPath(String outputPath) {
            this.outputPath = outputPath;
            return this;
        }

        public BaseHelper.VideoHandleInfo setTextureInfo(TextureHandleInfo textureInfo) {
            // A null argument leaves the existing texture info in place.
            if (textureInfo == null) return this;
            this.textureInfo = textureInfo;
            return this;
        }

        public BaseHelper.VideoHandleInfo setStartTime(long startTime) {
            this.startTime = startTime;
            return this;
        }

        public BaseHelper.VideoHandleInfo setVideoItems(List<VideoItem> videoItems) {
            // Same null rule and copy into a CopyOnWriteArrayList as setEffects.
            if (videoItems == null) return this;
            this.videoItems = new CopyOnWriteArrayList<>(videoItems);
            return this;
        }
    }
}
