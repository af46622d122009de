package app.video;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.common.VideoSize;

import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DecoderCounters;
import androidx.media3.exoplayer.DecoderReuseEvaluation;

/** Listener of video renderer events. */
public interface VideoRendererEventListener {

  /**
   * Receives the same counters object later passed to videoDisabled by the dispatcher.
   */
  default void videoEnabled(DecoderCounters counters) {}

  /**
   * @param decoderName The decoder that was created.
   * @param initializedTimestampMs {@link SystemClock#elapsedRealtime()} when initialization
   *     finished.
   * @param initializationDurationMs The time taken to initialize the decoder in milliseconds.
   */
  default void videoDecoderInitialized(
      String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  default void videoInputFormatChanged(
      Format format, DecoderReuseEvaluation decoderReuseEvaluation) {}

  /**
   * @param droppedFrameCount The number of dropped frames.
   * @param elapsedMs The duration in milliseconds over which the frames were dropped.
   */
  default void droppedFrames(int droppedFrameCount, long elapsedMs) {}

  /**
   * @param videoSize The new size of the video.
   */
  default void videoSizeChanged(VideoSize videoSize) {}

  /**
   * @param output The output.
   * @param renderTimeMs {@link SystemClock#elapsedRealtime()} taken when the event was dispatched.
   */
  default void renderedFirstFrame(Object output, long renderTimeMs) {}

  /**
   * Units follow the parameter names: the offset is in microseconds, over bufferCount buffers.
   */
  default void videoFrameProcessingOffset(long bufferReadyTimeOffsetUs, int bufferCount) {}

  default void videoDisabled(DecoderCounters counters) {}

  /**
   * @param decoderName The decoder that was released.
   */
  default void videoDecoderReleased(String decoderName) {}

  /**
   * @param videoCodecError The error.
   */
  default void videoCodecError(Exception videoCodecError) {}

  /**
   * Still invoked by the dispatcher before the two-argument overload, so an implementation
   * overriding either one receives every format change.
   */
  @Deprecated
  default void videoInputFormatChangedLegacy(Format format) {}

  /** Posts listener events to the given handler. */
  final class EventDispatcher {

    /**
     * Null whenever the listener is null, so every dispatch method below becomes a no-op without a
     * listener.
     */
    private final Handler handler;
    private final VideoRendererEventListener listener;

    /**
     * @param handler A handler for dispatching events, or null if events should not be dispatched.
     * @param listener The listener to which events should be dispatched, or null if events should
     *     not be dispatched.
     */
    public EventDispatcher(Handler handler, VideoRendererEventListener listener) {
      // The handler is kept only when a listener is given. A null listener leaves both fields
      // unusable for posting, whatever handler was passed.
      this.handler = listener != null ? Assertions.checkNotNull(handler) : null;
      this.listener = listener;
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoEnabled(DecoderCounters)}.
     */
    public void enabled(DecoderCounters decoderCounters) {
      // Runs on the calling thread even when nothing is dispatched. notifyEnabled calls it again
      // on the handler thread before the listener sees the counters.
      decoderCounters.ensureUpdated();
      if (handler != null) {
        handler.post(() -> notifyEnabled(decoderCounters));
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoDecoderInitialized(String, long, long)}.
     *
     * @param decoderName The decoder that was created.
     * @param initializedTimestampMs {@link SystemClock#elapsedRealtime()} when initialization
     *     finished.
     * @param initializationDurationMs The time taken to initialize the decoder in milliseconds.
     */
    public void decoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      if (handler != null) {
        handler.post(() ->
            notifyDecoderInitialized(decoderName, initializedTimestampMs,
                    initializationDurationMs)
        );
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoDecoderReleased(String)}.
     *
     * @param decoderName The decoder that was released.
     */
    public void decoderReleased(String decoderName) {
      if (handler != null) {
        handler.post(() -> notifyDecoderReleased(decoderName));
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoInputFormatChangedLegacy(Format)} and
     * {@link VideoRendererEventListener#videoInputFormatChanged(Format, DecoderReuseEvaluation)}.
     */
    public void inputFormatChanged(Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      if (handler != null) {
        handler.post(() -> notifyInputFormatChanged(format, decoderReuseEvaluation));
      }
    }

    public void dispatchFrameProcessingOffset(long bufferReadyTimeOffsetUs, int bufferCount) {
      if (handler != null) {
        handler.post(() ->
            notifyFrameProcessingOffset(bufferReadyTimeOffsetUs, bufferCount));
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#droppedFrames(int, long)}.
     *
     * @param droppedFrameCount The number of dropped frames.
     */
    public void dispatchDroppedFrames(int droppedFrameCount, long elapsedMs) {
      if (handler != null) {
        handler.post(() -> notifyDroppedFrames(droppedFrameCount, elapsedMs));
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoSizeChanged(VideoSize)}.
     *
     * @param videoSize The new video size.
     */
    public void dispatchVideoSizeChanged(VideoSize videoSize) {
      if (handler != null) {
        handler.post(() -> notifyVideoSizeChanged(videoSize));
      }
    }

    public void dispatchRenderedFirstFrame(Object output) {
      if (handler != null) {
        // The timestamp is taken before posting, so renderTimeMs marks the dispatch moment, not
        // when the handler gets to run the task.
        long timeMs = SystemClock.elapsedRealtime();
        handler.post(() -> notifyRenderedFirstFrame(output, timeMs));
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoDisabled(DecoderCounters)}.
     */
    public void disabled(DecoderCounters decoderCounters) {
      if (handler != null) {
        handler.post(() -> notifyDisabled(decoderCounters)
        );
      }
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoCodecError(Exception)}.
     *
     * @param videoCodecError The error.
     */
    public void videoCodecError(Exception videoCodecError) {
      if (handler != null) {
        handler.post(() -> notifyCodecError(videoCodecError));
      }
    }

    /**
     * The notify methods run only from posted tasks, and tasks are posted only when a listener
     * exists.
     */
    private void notifyFrameProcessingOffset(long bufferReadyTimeOffsetUs, int bufferCount) {
      Util.castNonNull(listener)
          .videoFrameProcessingOffset(bufferReadyTimeOffsetUs, bufferCount);
    }

    private void notifyDecoderReleased(String decoderName) {
      Util.castNonNull(listener).videoDecoderReleased(decoderName);
    }

    private void notifyEnabled(DecoderCounters decoderCounters) {
      decoderCounters.ensureUpdated();
      Util.castNonNull(listener).videoEnabled(decoderCounters);
    }

    private void notifyDecoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      Util.castNonNull(listener).videoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @SuppressWarnings("deprecation") // Intentionally calling the deprecated method.
    private void notifyInputFormatChanged(
        Format format, DecoderReuseEvaluation decoderReuseEvaluation) {
      // The legacy callback always fires first, then the two-argument one, both with the same
      // format.
      Util.castNonNull(listener).videoInputFormatChangedLegacy(format);
      Util.castNonNull(listener).videoInputFormatChanged(format, decoderReuseEvaluation);
    }

    private void notifyDroppedFrames(int droppedFrameCount, long elapsedMs) {
      Util.castNonNull(listener).droppedFrames(droppedFrameCount, elapsedMs);
    }

    private void notifyVideoSizeChanged(VideoSize videoSize) {
      Util.castNonNull(listener).videoSizeChanged(videoSize);
    }

    private void notifyRenderedFirstFrame(Object output, long renderTimeMs) {
      Util.castNonNull(listener).renderedFirstFrame(output, renderTimeMs);
    }

    private void notifyDisabled(DecoderCounters counters) {
      Util.castNonNull(listener).videoDisabled(counters);
    }

    private void notifyCodecError(Exception videoCodecError) {
      Util.castNonNull(listener).videoCodecError(videoCodecError);
    }

  }

}
