package app.video;

import android.os.Handler;
import android.os.SystemClock;

import androidx.media3.common.h_2;
import androidx.media3.common.y_2;

import x0.k0_2;

/** Listener of video renderer events. */
public interface VideoRendererEventListener {

  /**
   * Receives the same counters object later passed to videoDisabled by the dispatcher.
   */
  default void videoEnabled(b1.h_2 counters) {}

  /**
   * @param decoderName The decoder that was created.
   * @param initializedTimestampMs {@link SystemClock#elapsedRealtime()} when initialization
   *     finished.
   * @param initializationDurationMs The time taken to initialize the decoder in milliseconds.
   */
  default void videoDecoderInitialized(
      String decoderName, long initializedTimestampMs, long initializationDurationMs) {}

  default void videoInputFormatChanged(
      h_2 format, b1.i_2 decoderReuseEvaluation) {}

  /**
   * @param droppedFrameCount The number of dropped frames.
   * @param elapsedMs The duration in milliseconds over which the frames were dropped.
   */
  default void droppedFrames(int droppedFrameCount, long elapsedMs) {}

  /**
   * @param videoSize The new size of the video.
   */
  default void videoSizeChanged(y_2 videoSize) {}

  /**
   * @param output The output.
   * @param renderTimeMs {@link SystemClock#elapsedRealtime()} taken when the event was dispatched.
   */
  default void renderedFirstFrame(Object output, long renderTimeMs) {}

  /**
   * Units follow the parameter names: the offset is in microseconds, over bufferCount buffers.
   */
  default void videoFrameProcessingOffset(long bufferReadyTimeOffsetUs, int bufferCount) {}

  default void videoDisabled(b1.h_2 counters) {}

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
  default void videoInputFormatChangedLegacy(h_2 format) {}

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
      this.handler = listener != null ? x0.a_2.e(handler) : null;
      this.listener = listener;
    }

    /**
     * Invokes {@link VideoRendererEventListener#videoEnabled(b1.h_2)}.
     */
    public void enabled(b1.h_2 decoderCounters) {
      // Runs on the calling thread even when nothing is dispatched. notifyEnabled calls it again
      // on the handler thread before the listener sees the counters.
      decoderCounters.c();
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
     * Invokes {@link VideoRendererEventListener#videoInputFormatChangedLegacy(h_2)} and
     * {@link VideoRendererEventListener#videoInputFormatChanged(h_2, b1.i_2)}.
     */
    public void inputFormatChanged(h_2 format, b1.i_2 decoderReuseEvaluation) {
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
     * Invokes {@link VideoRendererEventListener#videoSizeChanged(y_2)}.
     *
     * @param videoSize The new video size.
     */
    public void dispatchVideoSizeChanged(y_2 videoSize) {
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
     * Invokes {@link VideoRendererEventListener#videoDisabled(b1.h_2)}.
     */
    public void disabled(b1.h_2 decoderCounters) {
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
      k0_2.h(listener)
          .videoFrameProcessingOffset(bufferReadyTimeOffsetUs, bufferCount);
    }

    private void notifyDecoderReleased(String decoderName) {
      k0_2.h(listener).videoDecoderReleased(decoderName);
    }

    private void notifyEnabled(b1.h_2 decoderCounters) {
      decoderCounters.c();
      k0_2.h(listener).videoEnabled(decoderCounters);
    }

    private void notifyDecoderInitialized(String decoderName, long initializedTimestampMs,
        long initializationDurationMs) {
      k0_2.h(listener).videoDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @SuppressWarnings("deprecation") // Intentionally calling the deprecated method.
    private void notifyInputFormatChanged(
        h_2 format, b1.i_2 decoderReuseEvaluation) {
      // The legacy callback always fires first, then the two-argument one, both with the same
      // format.
      k0_2.h(listener).videoInputFormatChangedLegacy(format);
      k0_2.h(listener).videoInputFormatChanged(format, decoderReuseEvaluation);
    }

    private void notifyDroppedFrames(int droppedFrameCount, long elapsedMs) {
      k0_2.h(listener).droppedFrames(droppedFrameCount, elapsedMs);
    }

    private void notifyVideoSizeChanged(y_2 videoSize) {
      k0_2.h(listener).videoSizeChanged(videoSize);
    }

    private void notifyRenderedFirstFrame(Object output, long renderTimeMs) {
      k0_2.h(listener).renderedFirstFrame(output, renderTimeMs);
    }

    private void notifyDisabled(b1.h_2 counters) {
      k0_2.h(listener).videoDisabled(counters);
    }

    private void notifyCodecError(Exception videoCodecError) {
      k0_2.h(listener).videoCodecError(videoCodecError);
    }

  }

}
