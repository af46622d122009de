package com.selbetix.bzmedia.player;

/**
 * 音频播放沟通
 */
@Deprecated
public class AudioNativePlayer {


    /**
     * 初始化音频播放
     *
     * @param audioSourceResource 音频资源路径
     * @param onProgressChangedListener 播放进度监听
     * @return 播放器上下文
     */
    public synchronized native long init(String audioSourceResource, OnProgressChangedListener onProgressChangedListener);


    /**
     * 定位播放
     *
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @param posTime 单位 ms
     * @return jni过程值 <= 0 为错误
     */
    public synchronized native int seek(long mPlayerContext, long posTime);

    /**
     * 播放开始
     *
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @return jni过程值 <= 0 为错误
     */
    public synchronized native int start(long mPlayerContext);

    /**
     * 播放暂停
     *
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @return jni过程值 <= 0 为错误
     */
    public synchronized native int pause(long mPlayerContext);

    /**
     * 播放释放
     *
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @return jni过程值 <= 0 为错误
     */
    public synchronized native int release(long mPlayerContext);

    /**
     * 设置循环
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @param isLoop 是否循环
     * @return jni过程值 <= 0 为错误
     */
    public synchronized native int setPlayLoop(long mPlayerContext, boolean isLoop);


    /**
     * 获取音频时长
     *
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @return jni过程值 <= 0 为错误 单位 ms
     */
    public synchronized native long getDuration(long mPlayerContext);

    /**
     * 设置音量
     * @param mPlayerContext 播放器上下文 {@link AudioNativePlayer#init(String, OnProgressChangedListener)}
     * @param volume 音量值 范围 0~1.0f
     */
    public synchronized native void setAudioVolume(long mPlayerContext,float volume);


    /**
     * 播放进度监听
     */
    public interface OnProgressChangedListener {

        /**
         * 播放进度监听
         *
         * @param progress 进度 浮点 范围 0~1f
         */
        void onProgressChanged(float progress);

    }


}
