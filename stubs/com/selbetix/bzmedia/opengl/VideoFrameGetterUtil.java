/*
 * Stand-in for com.selbetix.bzmedia.opengl.VideoFrameGetterUtil of the native media SDK (not in
 * this repository): hands out the frames of a video, one GL texture per call. The frames are
 * decoded by the host's MediaMetadataRetriever and uploaded with GLUtils.
 */
package com.selbetix.bzmedia.opengl;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.util.HashMap;
import java.util.Map;

public class VideoFrameGetterUtil {
    private static final Map<Long, Getter> getters = new HashMap<>();
    private static long nextHandle = 1;

    private static class Getter {
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long startTime;
        long endTime;
        long duration;
        int texture = -1;
    }

    /** Opens the video; returns its handle, 0 when it cannot be read. */
    public static synchronized long init(String videoPath, boolean flipVertical) {
        Getter getter = new Getter();
        try {
            getter.retriever.setDataSource(videoPath);
            String duration = getter.retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            getter.duration = duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
        long handle = nextHandle++;
        getters.put(handle, getter);
        return handle;
    }

    public static synchronized void setStartTime(long handle, long startTimeMs) {
        Getter getter = getters.get(handle);
        if (getter != null) getter.startTime = startTimeMs;
    }

    public static synchronized void setEndTime(long handle, long endTimeMs) {
        Getter getter = getters.get(handle);
        if (getter != null) getter.endTime = endTimeMs;
    }

    /**
     * The frame at timeMs after the start as a texture; -1 past the end of the range (or of the
     * video when no end is set) or when the frame cannot be decoded.
     */
    public static synchronized int getVideoFrame(long handle, long timeMs) {
        Getter getter = getters.get(handle);
        if (getter == null) return -1;
        long end = getter.endTime > getter.startTime ? getter.endTime : getter.duration;
        long at = getter.startTime + timeMs;
        if (at >= end) return -1;
        Bitmap frame = getter.retriever.getFrameAtTime(at * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame == null) return -1;
        if (getter.texture < 0) {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            getter.texture = textures[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, getter.texture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
        frame.recycle();
        return getter.texture;
    }

    public static synchronized void release(long handle) {
        Getter getter = getters.remove(handle);
        if (getter == null) return;
        if (getter.texture >= 0) GLES20.glDeleteTextures(1, new int[]{getter.texture}, 0);
        try {
            getter.retriever.release();
        } catch (Exception ignored) {
        }
    }
}
