/*
 * Declares the package-private contract for a video output target: it reports readiness and end of
 * stream, exposes its Surface, follows position resets, flushes, speed and stream format changes,
 * computes positions, and notifies a listener of first-frame and size changes through a
 * caller-chosen Executor. FrameTimingCallback separates frame release timing.
 */
package app.video;

import android.view.Surface;

import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;

import java.util.concurrent.Executor;

interface VideoSink {

  interface VideoSinkListener {
    void onFirstFrameRendered(VideoSink videoSink);

    void onVideoSizeChanged(VideoSink videoSink, VideoSize videoSize);
  }

  /**
   * Pairs a failure cause with the Format in use, so handlers can tell which stream failed.
   */
  final class VideoSinkException extends Exception {

    public final Format format;

    public VideoSinkException(Throwable cause, Format format) {
      super(cause);
      this.format = format;
    }

  }

  boolean isReady();

  boolean isEnded();

  Surface getSurface();

  void onPositionReset(long positionUs, long elapsedRealtimeUs);

  void flush();

  void onPlaybackSpeed(float speed);

  void setStreamFormat(int frameRate, Format sourceFormat);

  long updatePlaybackPosition(long positionUs, boolean isLastFrame);

  boolean isFrameAvailable();

  void setListener(VideoSinkListener listener, Executor executor);

  interface FrameTimingCallback {

    void startTiming();

    void setPlaybackPosition(long positionUs);

    void stopTiming();

    long computeReleaseTime(long timeUs, long systemTimeNs, long nowNs, float playbackSpeed);
  }
}
