/*
 * Shows decoded video frames on a GLSurfaceView, with optional crop, flip, display rotation and
 * aspect-ratio fitting. When the surface is created, it builds an external-texture program, wraps
 * that program's texture in a SurfaceTexture and Surface, and gives the Surface to the listener,
 * which is also told when each frame arrives. Each onDrawFrame draws the current frame into an
 * offscreen framebuffer, cropping it when the decoder size differs from the video size. It then
 * passes the texture to the listener, runs optional flip and rotate passes, and draws the result
 * into a centered viewport. Size, decoder, mask and fit setters recompute the viewports at once.
 * Rotation and flip setters only raise a flag, which setParameters applies on the GL thread at the
 * next frame.
 */
package com.selbetix.bzmedia.opengl;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Size;
import android.view.Surface;

import com.selbetix.bzmedia.bean.BZColor;
import com.selbetix.bzmedia.bean.DecoderInfo;
import com.selbetix.bzmedia.bean.ViewPort;
import com.selbetix.bzmedia.widget.BaseTextureVideoView;

import gl.DrawProgram;
import gl.FrameBuffer;

import app.util.Logger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import framebuffer.DoubleFrameBufferUtil;

public class BZVideoRender implements BaseTextureVideoView.ViewCallback, GLSurfaceView.Renderer {
    /**
     * Native handle of the external-texture program, where 0 means none exists yet;
     * onSurfaceCreated releases any non-zero handle before it creates a new one.
     */
    private long mExternalTextureProgramHandle = 0;
    /**
     * Colour used to clear the screen and every offscreen pass; it starts as opaque white and
     * setClearColor changes it in place.
     */
    private final BZColor bzClearColor = new BZColor(1.0f, 1.0f, 1.0f, 1.0f);
    /**
     * Video size as passed to setVideoSize, before any swap for video rotation.
     */
    private int mVideoSrcWidth, mVideoSrcHeight;
    /**
     * Video size after calibrationSize swaps it for a 90 or 270 video rotation; it sizes the
     * framebuffers, and a zero value stops drawing.
     */
    private int mVideoWidth, mVideoHeight;
    /**
     * Video rotation in degrees; it is sent to the external-texture program, and 90 or 270 swap
     * both the video size and the decoder fields.
     */
    private int mVideoRotate;
    //  视频绘制区域
    private final ViewPort mSrcVideoDrawViewPort = new ViewPort();
    //  显示区域
    private final ViewPort mDisplayDrawViewPort = new ViewPort();
    //  是否在使用遮罩
    private boolean mIsUsingMask;
    //  遮罩的 宽高比例
    private float mMaskAspectRatio;
    //  显示的时候是否铺满，否则完整显示
    private boolean mFitFullView;
    //  预处理帧缓冲
    private FrameBuffer codecFrameBufferUtil;
    //  绘制帧缓冲
    private DoubleFrameBufferUtil mDoubleFrameBufferUtil;
    //  旋转帧缓冲
    private DoubleFrameBufferUtil mRotateDoubleFrameBufferUtil;
    //  翻转绘制普通纹理
    private DrawProgram mBaseProgram;
    //  旋转绘制普通纹理
    private DrawProgram mDisplayRotateProgram;
    //  绘制普通纹理
    private DrawProgram mSrcVProgram;
    private final OnGLResourceAvailableListener mOnGLResourceAvailableListener;
    /**
     * Handle for CropTextureUtil, created on the first frame that needs cropping; it stays 0 until
     * then.
     */
    private long cropTextureHandel;
    /**
     * Display rotation in degrees, stored modulo 360; a non-zero value adds a rotation pass and a
     * rotated viewport.
     */
    private int mDisplayRotate;
    private boolean mFlipHorizontal;
    private boolean mFlipVertical;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    /**
     * Raised by the rotation and flip setters; setParameters applies the pending values on the GL
     * thread and then clears it.
     */
    private boolean mRequestSetParameters;
    /**
     * Surface size from onSurfaceChanged; it stays zero until then, which keeps calcViewport from
     * doing anything.
     */
    private int mSurfaceWidth, mSurfaceHeight;

    /**
     * Decoder info after the swap for video rotation; crop edges are inclusive, and a value of 0
     * or less means that edge is not set.
     */
    private final DecoderInfo mDecoderInfo = new DecoderInfo();
    /**
     * Decoder info as the caller gave it, kept so calibrationSize can rebuild mDecoderInfo
     * whenever the rotation changes.
     */
    private final DecoderInfo mSrcDecoderInfo = new DecoderInfo();

    /**
     * Scratch objects reused by calcDisplayViewport, so that no allocation is made per call.
     */
    private final Matrix mDisplayRotateMatrix = new Matrix();
    private final RectF mDstDisplayRotateRectF = new RectF();
    private final RectF mSrcDisplayRotateRectF = new RectF();


    /**
     * Only stores the listener and resets state; every GL object is created later on the GL
     * thread, in onSurfaceCreated or onDrawFrame.
     */
    public BZVideoRender(OnGLResourceAvailableListener listener) {
        mVideoSrcWidth = 0;
        mVideoSrcHeight = 0;
        mVideoWidth = 0;
        mVideoHeight = 0;
        mVideoRotate = 0;
        mIsUsingMask = false;
        mMaskAspectRatio = 1.0f;
        mFitFullView = false;
        cropTextureHandel = 0;
        mDisplayRotate = 0;
        codecFrameBufferUtil = null;
        mFlipHorizontal = false;
        mFlipVertical = false;
        mSurfaceTexture = null;
        mSurface = null;
        mRequestSetParameters = false;
        mSurfaceWidth = 0;
        mSurfaceHeight = 0;
        mExternalTextureProgramHandle = 0;
        mOnGLResourceAvailableListener = listener;
    }

    /**
     * Builds a new program, SurfaceTexture and Surface each time a GL surface is created,
     * releasing earlier ones first, so the listener gets a fresh Surface every time.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (mExternalTextureProgramHandle != 0) {
            ExternalTextureProgram.releaseGlResource(mExternalTextureProgramHandle);
            mExternalTextureProgramHandle = 0;
        }
        mExternalTextureProgramHandle = ExternalTextureProgram.initNative(true, false);
        int textureId = ExternalTextureProgram.initGlResource(mExternalTextureProgramHandle);
        // Sends the current rotation to the new handle right away, because setParameters only
        // sends it when a change has been flagged.
        ExternalTextureProgram.setVideoRotation(mExternalTextureProgramHandle, mVideoRotate);

        if (null != mSurfaceTexture) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        mSurfaceTexture = new SurfaceTexture(textureId);

        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        mSurface = new Surface(mSurfaceTexture);

        if (mOnGLResourceAvailableListener != null) {
            mOnGLResourceAvailableListener.onSurfaceAvailable(mSurface);
        }
        // Incoming frames are only forwarded to the listener here; the renderer latches them
        // itself, through updateTexImage at the end of onDrawFrame.
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
            if (mOnGLResourceAvailableListener != null) {
                mOnGLResourceAvailableListener.onFrameAvailable();
            }
        });
    }

    /**
     * Stores the size and recomputes both viewports; it sets no GL viewport, because each pass in
     * onDrawFrame sets its own.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        calcViewport();
    }

    /**
     * The texture id moves through these stages in order, each stage replacing it with its output:
     * decode (with crop if needed), the listener hook, flip, display rotation, and finally the
     * draw into mDisplayDrawViewPort on the screen.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(bzClearColor.r, bzClearColor.g, bzClearColor.b, bzClearColor.a);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until the video size and the Surface are known, the frame is left as the plain clear
        // colour.
        if (mVideoWidth <= 0 || mVideoHeight <= 0 || mSurface == null) {
            return;
        }
        // Created with the flip flags as they are now; later changes reach it through setFlip in
        // setParameters, which runs just below.
        if (mBaseProgram == null) {
            mBaseProgram = new DrawProgram(0, mFlipHorizontal, mFlipVertical);
        }
        if (mSrcVProgram == null) {
            mSrcVProgram = new DrawProgram(0, false, false);
        }
        if (mDoubleFrameBufferUtil == null) {
            mDoubleFrameBufferUtil = new DoubleFrameBufferUtil();
        }
        //  设置参数
        setParameters();
        int textureId;
        //  是否需要纹理裁剪
        boolean isNeedDrop =  needCropFrame();
        if (isNeedDrop) {
            //  创建预处理帧缓冲
            if (codecFrameBufferUtil == null ||
                    mDecoderInfo.mCodecWidth != codecFrameBufferUtil.getWidth() ||
                    mDecoderInfo.mCodecHeight != codecFrameBufferUtil.getHeight()) {
                if (null != codecFrameBufferUtil) {
                    codecFrameBufferUtil.release();
                }
                // Recreated only when the codec size changes; the buffer holds the whole coded
                // frame, padding included, so the crop step can read any region of it.
                codecFrameBufferUtil = new FrameBuffer(mDecoderInfo.mCodecWidth, mDecoderInfo.mCodecHeight);
            }
            //  切换到 预处理 帧缓冲
            codecFrameBufferUtil.bind();
            GLES20.glViewport(0, 0, codecFrameBufferUtil.getWidth(), codecFrameBufferUtil.getHeight());
            GLES20.glClearColor(bzClearColor.r, bzClearColor.g, bzClearColor.b, bzClearColor.a);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            //  绘制视频解码
            ExternalTextureProgram.onDrawFrame(mExternalTextureProgramHandle);
            //  解绑 预处理 帧缓冲
            codecFrameBufferUtil.unbind();

            //  纹理裁剪
            textureId = codecFrameBufferUtil.getTextureId();
            // Created on first use and kept for later frames.
            if (cropTextureHandel == 0) {
                cropTextureHandel = CropTextureUtil.initCropTexture(true);
            }
            // A positive crop edge is treated as inclusive, so one is added to make an exclusive
            // bound; zero or less means no crop edge on that side and the video size, capped at the
            // codec size, is used. Example: right 1919 gives 1920.
            int cropRight = mDecoderInfo.mCropRight > 0 ? mDecoderInfo.mCropRight + 1 : Math.min(mVideoWidth, mDecoderInfo.mCodecWidth);
            int cropBottom = mDecoderInfo.mCropBottom > 0 ? mDecoderInfo.mCropBottom + 1 : Math.min(mVideoHeight, mDecoderInfo.mCodecHeight);
            // Example: codec 1920x1088 with crop 0,0,1919,1079 gives right 1920 and bottom 1080,
            // so a 1920x1080 region is taken from the 1920x1088 texture.
            textureId = CropTextureUtil.cropTexture(cropTextureHandel, textureId, codecFrameBufferUtil.getWidth(), codecFrameBufferUtil.getHeight(), mDecoderInfo.mCropLeft, mDecoderInfo.mCropTop, cropRight, cropBottom);
        } else {
            //  取得 绘制 帧缓冲
            FrameBuffer frameBuffer = mDoubleFrameBufferUtil.getFrameBuffer(mVideoWidth, mVideoHeight);
            // With no crop needed, the decoded frame is drawn at the video size straight into a
            // framebuffer from the double-buffer helper.
            GLES20.glViewport(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
            GLES20.glClearColor(bzClearColor.r, bzClearColor.g, bzClearColor.b, bzClearColor.a);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            //  切换到 绘制 帧缓冲
            frameBuffer.bind();
            //  绘制视频解码
            ExternalTextureProgram.onDrawFrame(mExternalTextureProgramHandle);
            //  解绑 绘制 帧缓冲
            frameBuffer.unbind();
            textureId = frameBuffer.getTextureId();
        }

        // The listener may return a different texture. The flip and rotate passes still use
        // framebuffers of the video size, whatever texture is returned.
        textureId = mOnGLResourceAvailableListener.onDrawBefore(textureId, mVideoWidth, mVideoHeight);

        // Runs only when a flip is set, and draws through mBaseProgram into another video-sized
        // framebuffer.
        if (mFlipHorizontal || mFlipVertical) {
            //  取得 绘制 帧缓冲
            FrameBuffer frameBuffer = mDoubleFrameBufferUtil.getFrameBuffer(mVideoWidth, mVideoHeight);
            GLES20.glViewport(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
            GLES20.glClearColor(bzClearColor.r, bzClearColor.g, bzClearColor.b, bzClearColor.a);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            //  切换到 绘制 帧缓冲
            frameBuffer.bind();
            //  绘制翻转
            mBaseProgram.draw(textureId);
            //  解绑 绘制 帧缓冲
            frameBuffer.unbind();
            textureId = frameBuffer.getTextureId();
        }

        // mDisplayRotateProgram is created or released by setParameters, which has already run in
        // this frame, so it exists whenever the rotation is non-zero.
        if (mDisplayRotate != 0 && mDisplayRotateProgram != null) {
            if (mRotateDoubleFrameBufferUtil == null) {
                mRotateDoubleFrameBufferUtil = new DoubleFrameBufferUtil();
            }
            int width = mVideoWidth;
            int height = mVideoHeight;
            // Example: a 1920x1080 video with display rotation 90 gets a 1080x1920 framebuffer;
            // any angle other than 90 or 270 keeps the size unswapped.
            if (mDisplayRotate == 90 || mDisplayRotate == 270) {
                width = mVideoHeight;
                height = mVideoWidth;
            }
            //  切换到 旋转 帧缓冲
            FrameBuffer frameBuffer = mRotateDoubleFrameBufferUtil.getFrameBuffer(width, height);
            frameBuffer.bind();
            GLES20.glClearColor(bzClearColor.r, bzClearColor.g, bzClearColor.b, bzClearColor.a);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glViewport(0, 0, frameBuffer.getWidth(), frameBuffer.getHeight());
            mDisplayRotateProgram.draw(textureId);
            //  解绑 旋转 帧缓冲
            frameBuffer.unbind();
            textureId = frameBuffer.getTextureId();
        }

        // The final pass goes to the screen. The viewport can be larger than the surface in fill
        // mode, where its x or y is negative, so the overflow is cut off by the surface edges.
        GLES20.glClearColor(bzClearColor.r, bzClearColor.g, bzClearColor.b, bzClearColor.a);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        final ViewPort viewPort = mDisplayDrawViewPort;
        GLES20.glViewport(viewPort.x, viewPort.y, viewPort.width, viewPort.height);
        mSrcVProgram.draw(textureId);
        mOnGLResourceAvailableListener.onDrawAfter();
        // updateTexImage latches the newest decoded image into the external texture. It runs after
        // drawing, so the next onDrawFrame shows the image latched here; failures are logged so
        // the render loop goes on.
        try {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
            }
        } catch (Throwable e) {
            Logger.logException(e);
        }
    }

    /**
     * For 0 or 180 degrees, or while the video size is unknown, it copies the source viewport.
     * Otherwise it rotates the source rectangle about its centre and uses the bounding box from
     * Matrix.mapRect. Example: on a 1080x1920 surface, a 1080x608 source at (0,656) rotated by 90
     * becomes 608x1080 at (236,420). In fill mode, each check rebuilds the matrix from the
     * rotation alone, then scales by the surface side divided by the current box side, around the
     * box centre.
     */
    private void calcDisplayViewport() {
        if (mDisplayRotate == 0 ||
                mDisplayRotate == 180 ||
                mVideoWidth <= 0 ||
                mVideoHeight <= 0) {
            mDisplayDrawViewPort.x = mSrcVideoDrawViewPort.x;
            mDisplayDrawViewPort.y = mSrcVideoDrawViewPort.y;
            mDisplayDrawViewPort.width = mSrcVideoDrawViewPort.width;
            mDisplayDrawViewPort.height = mSrcVideoDrawViewPort.height;
        } else {
            float centerX = (float) (mSrcVideoDrawViewPort.x * 2 + mSrcVideoDrawViewPort.width) / 2;
            float centerY = (float) (mSrcVideoDrawViewPort.y * 2 + mSrcVideoDrawViewPort.height) / 2;
            mDisplayRotateMatrix.setRotate(mDisplayRotate, centerX, centerY);
            mSrcDisplayRotateRectF.set(
                    mSrcVideoDrawViewPort.x,
                    mSrcVideoDrawViewPort.y,
                    mSrcVideoDrawViewPort.x + mSrcVideoDrawViewPort.width,
                    mSrcVideoDrawViewPort.y + mSrcVideoDrawViewPort.height
            );
            mDisplayRotateMatrix.mapRect(mDstDisplayRotateRectF, mSrcDisplayRotateRectF);
            float centerDstX = (mDstDisplayRotateRectF.right + mDstDisplayRotateRectF.left) / 2;
            float centerDstY = (mDstDisplayRotateRectF.bottom + mDstDisplayRotateRectF.top) / 2;
            if (isFitFullView()) {
                if (mDstDisplayRotateRectF.width() < mSurfaceWidth) {
                    mDisplayRotateMatrix.setRotate(mDisplayRotate, centerX, centerY);
                    float scale = mSurfaceWidth * 1.0f / mDstDisplayRotateRectF.width();
                    mDisplayRotateMatrix.postScale(scale, scale, centerDstX, centerDstY);
                    mDisplayRotateMatrix.mapRect(mDstDisplayRotateRectF, mSrcDisplayRotateRectF);
                }
                if (mDstDisplayRotateRectF.height() < mSurfaceHeight) {
                    mDisplayRotateMatrix.setRotate(mDisplayRotate, centerX, centerY);
                    float scale = mSurfaceHeight * 1.0f / mDstDisplayRotateRectF.height();
                    mDisplayRotateMatrix.postScale(scale, scale, centerDstX, centerDstY);
                    mDisplayRotateMatrix.mapRect(mDstDisplayRotateRectF, mSrcDisplayRotateRectF);
                }
            }
            mDisplayDrawViewPort.x = (int) mDstDisplayRotateRectF.left;
            mDisplayDrawViewPort.y = (int) mDstDisplayRotateRectF.top;
            mDisplayDrawViewPort.width = (int) (mDstDisplayRotateRectF.right - mDstDisplayRotateRectF.left);
            mDisplayDrawViewPort.height = (int) (mDstDisplayRotateRectF.bottom - mDstDisplayRotateRectF.top);
        }
    }

    /**
     * For a 90 or 270 video rotation it swaps the video width and height, the codec width and
     * height, left with top and right with bottom crop. Example: 1920x1080 at 90 becomes
     * 1080x1920, and a crop right of 1919 becomes crop bottom. It then recomputes the viewports.
     */
    private void calibrationSize() {
        if (mVideoRotate == 90 || mVideoRotate == 270) {
            mVideoWidth = mVideoSrcHeight;
            mVideoHeight = mVideoSrcWidth;
        } else {
            mVideoWidth = mVideoSrcWidth;
            mVideoHeight = mVideoSrcHeight;
        }
        if (mVideoRotate == 90 || mVideoRotate == 270) {
            mDecoderInfo.mCodecWidth = mSrcDecoderInfo.mCodecHeight;
            mDecoderInfo.mCodecHeight = mSrcDecoderInfo.mCodecWidth;
            mDecoderInfo.mCropLeft = mSrcDecoderInfo.mCropTop;
            mDecoderInfo.mCropTop = mSrcDecoderInfo.mCropLeft;
            mDecoderInfo.mCropRight = mSrcDecoderInfo.mCropBottom;
            mDecoderInfo.mCropBottom = mSrcDecoderInfo.mCropRight;
        } else {
            mDecoderInfo.mCodecWidth = mSrcDecoderInfo.mCodecWidth;
            mDecoderInfo.mCodecHeight = mSrcDecoderInfo.mCodecHeight;
            mDecoderInfo.mCropLeft = mSrcDecoderInfo.mCropLeft;
            mDecoderInfo.mCropTop = mSrcDecoderInfo.mCropTop;
            mDecoderInfo.mCropRight = mSrcDecoderInfo.mCropRight;
            mDecoderInfo.mCropBottom = mSrcDecoderInfo.mCropBottom;
        }
        calcViewport();
    }

    /**
     * Does nothing until the video and surface sizes are both positive. When a mask is in use, the
     * mask ratio replaces the video aspect ratio. Example: a 1920x1080 video on a 1080x1920
     * surface gives a ratio of 3.16. Fit mode then gives 1080x608 at (0,656). Fill mode gives
     * 3414x1920 at (-1167,0), which overflows the surface equally on both sides.
     */
    protected synchronized void calcViewport() {
        if (mVideoWidth > 0 && mVideoHeight > 0 && mSurfaceWidth > 0 && mSurfaceHeight > 0) {
            //  视频宽高比
            float videoaspectRatio = mIsUsingMask ? mMaskAspectRatio : (float) mVideoWidth / (float) mVideoHeight;
            //  单元格宽高比
            float cellAspectRatio = (float) mSurfaceWidth / (float) mSurfaceHeight;
            //  视频相对单元格宽高比
            float scaleRatio = videoaspectRatio / cellAspectRatio;

            int floodWidth;
            int floodHeight;

            if (mFitFullView) {
                if (scaleRatio > 1) {
                    floodWidth = (int) Math.ceil(mSurfaceHeight * videoaspectRatio);
                    floodHeight = mSurfaceHeight;
                } else {
                    floodWidth = mSurfaceWidth;
                    floodHeight = (int) Math.ceil(floodWidth / videoaspectRatio);
                }
            } else {
                if (scaleRatio > 1) {
                    floodWidth = mSurfaceWidth;
                    floodHeight = (int) Math.ceil(floodWidth / videoaspectRatio);
                } else {
                    floodWidth = (int) Math.ceil(mSurfaceHeight * videoaspectRatio);
                    floodHeight = mSurfaceHeight;
                }
            }

            mSrcVideoDrawViewPort.width = floodWidth;
            mSrcVideoDrawViewPort.height = floodHeight;
            mSrcVideoDrawViewPort.x = (mSurfaceWidth - mSrcVideoDrawViewPort.width) / 2;
            mSrcVideoDrawViewPort.y = (mSurfaceHeight - mSrcVideoDrawViewPort.height) / 2;
            calcDisplayViewport();
        }
    }

    /**
     * With no crop edges set, a crop is needed only when a codec size is known and differs from
     * the video size. With any edge set, a crop is needed when the inclusive crop rectangle is not
     * the full codec frame. Example: codec 1920x1088 with crop 0,0,1919,1079 gives height 1080,
     * not 1088, so the result is true.
     */
    private boolean needCropFrame() {
        //  解码不裁剪
        if (mDecoderInfo.mCropLeft <= 0
                && mDecoderInfo.mCropTop <= 0
                && mDecoderInfo.mCropRight <= 0
                && mDecoderInfo.mCropBottom <= 0) {
            //  解码的宽高与视频宽高不一致
            return mDecoderInfo.mCodecWidth > 0 && mDecoderInfo.mCodecHeight > 0 && (mDecoderInfo.mCodecWidth != mVideoWidth || mDecoderInfo.mCodecHeight != mVideoHeight);
        }
        //  解码裁剪之后的宽高变换
        return (mDecoderInfo.mCropRight + 1 - mDecoderInfo.mCropLeft != mDecoderInfo.mCodecWidth) || (mDecoderInfo.mCropBottom + 1 - mDecoderInfo.mCropTop != mDecoderInfo.mCodecHeight);
    }

    /**
     * Called at the start of each frame on the GL thread, so GL programs are only created or
     * released there. onDrawFrame creates mBaseProgram just before this call, so the flip is
     * always applied when called from there.
     */
    private void setParameters() {
        if (!mRequestSetParameters) {
            return;
        }

        ExternalTextureProgram.setVideoRotation(mExternalTextureProgramHandle, mVideoRotate);

        if (mDisplayRotate == 0) {
            if (null != mDisplayRotateProgram) {
                mDisplayRotateProgram.release();
                mDisplayRotateProgram = null;
            }
        } else {
            if (mDisplayRotateProgram == null) {
                mDisplayRotateProgram = new DrawProgram(mDisplayRotate, false, false);
            }
            mDisplayRotateProgram.setRotation(mDisplayRotate);
        }
        mRequestSetParameters = false;
        if (mBaseProgram != null) {
            mBaseProgram.setFlip(mFlipHorizontal, mFlipVertical);
        }
    }

    /**
     * A repeated size is ignored; any other size recalibrates the swapped size and the viewports
     * at once, without waiting for the GL thread.
     */
    public void setVideoSize(int width, int height) {
        if (mVideoSrcWidth == width && mVideoSrcHeight == height) {
            return;
        }
        mVideoSrcWidth = width;
        mVideoSrcHeight = height;
        calibrationSize();
    }

    /**
     * Equality is tested with DecoderInfo.equals; the fields are then copied into mSrcDecoderInfo,
     * so the caller's object is not kept.
     */
    public void setDecoderInfo(DecoderInfo decoderInfo) {
        if (mSrcDecoderInfo.equals(decoderInfo)) {
            return;
        }
        mSrcDecoderInfo.mCodecWidth = decoderInfo.mCodecWidth;
        mSrcDecoderInfo.mCodecHeight = decoderInfo.mCodecHeight;
        mSrcDecoderInfo.mCropLeft = decoderInfo.mCropLeft;
        mSrcDecoderInfo.mCropTop = decoderInfo.mCropTop;
        mSrcDecoderInfo.mCropRight = decoderInfo.mCropRight;
        mSrcDecoderInfo.mCropBottom = decoderInfo.mCropBottom;
        calibrationSize();
    }

    /**
     * The swap takes effect at once. The native rotation waits for the flag to be handled by
     * setParameters at the next frame.
     */
    public void setVideoRotate(int rotate) {
        if (mVideoRotate == rotate) {
            return;
        }
        mVideoRotate = rotate;
        calibrationSize();
        mRequestSetParameters = true;
    }

    /**
     * While a mask is in use, calcViewport takes mMaskAspectRatio as the content ratio instead of
     * the video ratio.
     */
    public void setUsingMask(boolean isUsingMask) {
        mIsUsingMask = isUsingMask;
        calcViewport();
    }

    public void setMaskAspectRatio(float aspectRatio) {
        mMaskAspectRatio = aspectRatio;
        calcViewport();
    }

    public void setFitFullView(boolean fitFullView) {
        mFitFullView = fitFullView;
        calcViewport();
    }

    /**
     * Takes effect at the next clear, which happens at several points in every onDrawFrame.
     */
    public void setClearColor(float r, float g, float b, float a) {
        bzClearColor.r = r;
        bzClearColor.g = g;
        bzClearColor.b = b;
        bzClearColor.a = a;
    }

    /**
     * Only raises the flag; setParameters pushes the new value to mBaseProgram at the next frame.
     */
    public void setFlipHorizontal(boolean flipHorizontal) {
        mFlipHorizontal = flipHorizontal;
        mRequestSetParameters = true;
    }

    public void setFlipVertical(boolean flipVertical) {
        mFlipVertical = flipVertical;
        mRequestSetParameters = true;
    }

    public boolean isFitFullView() {
        return mFitFullView;
    }

    /**
     * Java's % keeps the sign, so 450 is stored as 90 and -90 stays -90. The display viewport is
     * recomputed at once, and the rotation program waits for the next frame.
     */
    public void setDisplayRotate(int rotate) {
        if (mDisplayRotate == rotate) {
            return;
        }
        mDisplayRotate = rotate % 360;
        calcDisplayViewport();
        mRequestSetParameters = true;
    }

    /**
     * Both viewport getters return the live objects, which later calcViewport or
     * calcDisplayViewport calls update in place.
     */
    public ViewPort getSrcVideoDrawViewPort() {
        return mSrcVideoDrawViewPort;
    }

    public ViewPort getDisplayDrawViewPort() {
        return mDisplayDrawViewPort;
    }

    public float getMaskAspectRatio() {
        return mMaskAspectRatio;
    }

    public boolean isUsingMask() {
        return mIsUsingMask;
    }

    public int getDisplayRotate() {
        return mDisplayRotate;
    }

    /**
     * Returns a new Size on each call, holding the last values from onSurfaceChanged.
     */
    public Size getSurfaceSize() {
        return new Size(mSurfaceWidth, mSurfaceHeight);
    }

    /**
     * The texture id returned by onDrawBefore replaces the decoded one for every later pass in the
     * frame; onSurfaceAvailable is called each time onSurfaceCreated runs.
     */
    public interface OnGLResourceAvailableListener {
        void onSurfaceAvailable(Surface surface);

        void onFrameAvailable();

        int onDrawBefore(int textureId, int videoWidth, int videoHeight);

        void onDrawAfter();
    }
}
