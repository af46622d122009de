/*
 * Stand-in for BZMedia, the Java facade of the native media SDK behind com.selbetix.bzmedia, which
 * is not part of this repository and is not rebuilt here. It holds only the members the app calls.
 */
package com.selbetix.bzmedia;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.selbetix.bzmedia.bean.VideoInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;

public class BZMedia {
    private static Context appContext;

    static {
        // The SDK's own library: here the stand-in stubs/native/bzmedia.c (VideoRecorder and the
        // GL programs' natives).
        System.loadLibrary("bzmedia");
    }

    /** How frames reach the recorder. */
    public enum PixelFormat {
        TEXTURE, YUV420
    }

    /** Told how a long media operation goes. */
    public interface OnActionListener {
        void fail();

        void progress(float progress);

        void success();
    }

    private static final Map<Long, EGLDisplay> eglDisplays = new HashMap<>();
    private static final Map<Long, EGLContext> eglContexts = new HashMap<>();
    private static final Map<Long, EGLSurface> eglSurfaces = new HashMap<>();
    private static long nextEglHandle = 1;

    /** Keeps the application context for the calls that follow; the stand-in has no native side to start. */
    public static int init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
        return 0;
    }

    /**
     * Copies the first audio track of a video into its own file (the track's own coding, in an
     * MPEG-4 container; players read it by its content whatever the name). Returns 0 when done,
     * -1 when the video has no audio track or cannot be read.
     */
    public static int separateAudioStream(String videoPath, String audioPath) {
        return clipAudio(videoPath, audioPath, 0, 0);
    }

    /** Duration in milliseconds of a media file (host's MediaMetadataRetriever); 0 when unknown. */
    public static long getMediaDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(appContext, uri);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : 0;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }

    /** Size, rotation, duration and rates of a video; null when it cannot be read. */
    public static VideoInfo getVideoInfo(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            VideoInfo info = new VideoInfo();
            info.setWidth(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)));
            info.setHeight(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)));
            info.setRotate(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)));
            info.setDuration(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            info.setVideoBitRate(parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)));
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try { retriever.release(); } catch (Exception ignored) { }
        }
    }

    private static int parseInt(String value) {
        try {
            return value != null ? Integer.parseInt(value) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Whether the file has an audio track. */
    public static boolean hasAudio(String path) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            return findTrack(extractor, "audio/") >= 0;
        } catch (Exception e) {
            return false;
        } finally {
            extractor.release();
        }
    }

    private static int findTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) return i;
        }
        return -1;
    }

    /** Copies the samples of one track between startUs and endUs (endUs <= 0: to the end), shifted by offsetUs. */
    private static long copySamples(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack,
                                    long startUs, long endUs, long offsetUs) {
        extractor.selectTrack(track);
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        long last = -1;
        int size;
        while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
            long time = extractor.getSampleTime();
            if (endUs > 0 && time > endUs) break;
            if (time >= startUs) {
                last = time - startUs + offsetUs;
                info.set(0, size, last, extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
            }
            if (!extractor.advance()) break;
        }
        extractor.unselectTrack(track);
        return last;
    }

    /** Writes the samples of one track of the extractor to the muxer's track. */
    private interface TrackCopy {
        void copy(MediaExtractor extractor, int track, MediaMuxer muxer, int outTrack);
    }

    /**
     * Muxes the first track of inputPath whose type starts with mimePrefix, as copy writes it,
     * into outputPath (MPEG-4). 0 when done, -1 when there is no such track or the file can't be read.
     */
    private static int remuxTrack(String inputPath, String outputPath, String mimePrefix, TrackCopy copy) {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputPath);
            int track = findTrack(extractor, mimePrefix);
            if (track < 0) return -1;
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            copy.copy(extractor, track, muxer, outTrack);
            muxer.stop();
            return 0;
        } catch (Exception e) {
            return -1;
        } finally {
            extractor.release();
            if (muxer != null) {
                try { muxer.release(); } catch (Exception ignored) { }
            }
        }
    }

    /** Cuts the audio track of a file between startMs and endMs (endMs <= 0: to the end) into its own file. 0 when done, -1 otherwise. */
    public static int clipAudio(String inputPath, String outputPath, long startMs, long endMs) {
        return remuxTrack(inputPath, outputPath, "audio/",
                (extractor, track, muxer, outTrack) -> copySamples(extractor, track, muxer, outTrack, startMs * 1000, endMs * 1000, 0));
    }

    /**
     * Writes the video tracks of videoPath with the audio of musicPath in their place into
     * outputPath. The listener hears progress and then success, or fail when nothing could be
     * written. Returns 0 when done, -1 otherwise.
     */
    public static int replaceBackgroundMusicOnly(String videoPath, String musicPath, String outputPath, OnActionListener listener) {
        MediaExtractor video = new MediaExtractor();
        MediaExtractor music = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            int videoTrack = -1;
            try {
                video.setDataSource(videoPath);
                videoTrack = findTrack(video, "video/");
            } catch (Exception ignored) {
                // A video the host cannot read gives no picture track.
            }
            music.setDataSource(musicPath);
            int musicTrack = findTrack(music, "audio/");
            if (videoTrack < 0 && musicTrack < 0) {
                if (listener != null) listener.fail();
                return -1;
            }
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outVideo = videoTrack >= 0 ? muxer.addTrack(video.getTrackFormat(videoTrack)) : -1;
            int outMusic = musicTrack >= 0 ? muxer.addTrack(music.getTrackFormat(musicTrack)) : -1;
            muxer.start();
            if (outVideo >= 0) copySamples(video, videoTrack, muxer, outVideo, 0, 0, 0);
            if (listener != null) listener.progress(0.5f);
            if (outMusic >= 0) copySamples(music, musicTrack, muxer, outMusic, 0, 0, 0);
            muxer.stop();
            if (listener != null) {
                listener.progress(1f);
                listener.success();
            }
            return 0;
        } catch (Exception e) {
            if (listener != null) listener.fail();
            return -1;
        } finally {
            video.release();
            music.release();
            if (muxer != null) {
                try { muxer.release(); } catch (Exception ignored) { }
            }
        }
    }

    /**
     * Writes the tracks of a video over and over, one after the other, until they last durationMs.
     * Returns 0 when done, -1 when the input is not a video the host can read.
     */
    public static int repeatVideoToDuration(String inputPath, String outputPath, long durationMs) {
        return remuxTrack(inputPath, outputPath, "video/", (extractor, track, muxer, outTrack) -> {
            long offset = 0;
            long end = durationMs * 1000;
            while (offset < end) {
                long last = copySamples(extractor, track, muxer, outTrack, 0, 0, offset);
                if (last < offset) break;
                offset = last + 33333;
            }
        });
    }

    /** Makes an offscreen EGL context of that size current on this thread; its handle, 0 when EGL gives none. */
    public static synchronized long initGLContext(int width, int height) {
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) return 0;
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) return 0;
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        if (context == null || surface == null) return 0;
        EGL14.eglMakeCurrent(display, surface, surface, context);
        long handle = nextEglHandle++;
        eglDisplays.put(handle, display);
        eglContexts.put(handle, context);
        eglSurfaces.put(handle, surface);
        return handle;
    }

    public static synchronized void swapBuffers(long handle) {
        EGLDisplay display = eglDisplays.get(handle);
        if (display != null) EGL14.eglSwapBuffers(display, eglSurfaces.get(handle));
    }

    public static synchronized void releaseEGLContext(long handle) {
        EGLDisplay display = eglDisplays.remove(handle);
        EGLContext context = eglContexts.remove(handle);
        EGLSurface surface = eglSurfaces.remove(handle);
        if (display == null) return;
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(display, surface);
        EGL14.eglDestroyContext(display, context);
    }

    /** The pixels of the bound framebuffer in that rectangle (glReadPixels). */
    public static Bitmap bzReadPixelsNative(int x, int y, int width, int height) {
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(x, y, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }
}
