/*
 * Stand-in for BZMedia, the Java facade of the native media SDK behind com.selbetix.bzmedia, which
 * is not part of this repository and is not rebuilt here. It holds only the members the app calls.
 */
package com.selbetix.bzmedia;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.nio.ByteBuffer;

public class BZMedia {
    private static Context appContext;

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
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(videoPath);
            int track = -1;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    track = i;
                    break;
                }
            }
            if (track < 0) return -1;
            extractor.selectTrack(track);
            muxer = new MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int outTrack = muxer.addTrack(extractor.getTrackFormat(track));
            muxer.start();
            ByteBuffer buffer = ByteBuffer.allocate(1 << 20);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int size;
            while ((size = extractor.readSampleData(buffer, 0)) >= 0) {
                info.set(0, size, extractor.getSampleTime(), extractor.getSampleFlags());
                muxer.writeSampleData(outTrack, buffer, info);
                extractor.advance();
            }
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
}
