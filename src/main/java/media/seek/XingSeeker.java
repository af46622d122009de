package media.seek;

import p1.g0_2;
import p1.j0_2;

import x0.b0_2;
import x0.k0_2;
import x0.q_2;

/**
 * MP3 seeker that uses metadata from a Xing header.
 */
/* package */ final class XingSeeker implements g_2 {

  /**
   * Returns an {@link XingSeeker} for seeking in the stream based on information from the Xing
   * header. Returns {@code null} if the header is not supported or doesn't contain the necessary
   * data to build a {@link XingSeeker}.
   *
   * @param inputLength The length of the stream in bytes, or -1 if unknown.
   * @param position The position (byte offset) of the start of the frame in which the XING tag
   *     data is stored.
   * @param mpegAudioHeader Header of the MPEG audio frame holding the Xing header.
   * @param frame The data of the audio frame holding the Xing header.
   */
  public static XingSeeker parseXing(
      long inputLength,
      long position,
      g0_2.a_2 mpegAudioHeader,
      b0_2 frame) {
    // The per-frame sample count and the sample rate taken here feed the duration computed below.
    int samplesPerFrame = mpegAudioHeader.g;
    int sampleRate = mpegAudioHeader.d;

    int xingBase = frame.q();
    // Without bit 0 there is no frame count, so no duration can be derived and no seeker is built.
    if ((xingBase & 0x01) != 0x01) { // Frame count flag
      return null;
    }
    int frameCount = frame.L();
    // A zero frame count would give a zero duration, which h() later divides by, so it is
    // rejected.
    if (frameCount == 0) {
      return null;
    }

    long durationUs =
        k0_2.P0(frameCount, samplesPerFrame * 1_000_000L, sampleRate);

    // The data size and the 100 table entries are read, in that order, only when both 0x02 and
    // 0x04 are set.
    boolean haveTocData = (xingBase & 0x06) == 0x06;
    if (!haveTocData) {
      return new XingSeeker(position, mpegAudioHeader.c, durationUs);
    }
    long dataSize = frame.J();
    long[] toc = new long[100];
    for (int i = 0; i < 100; i++) {
      toc[i] = frame.H();
    }

    // A mismatch is only logged; positions are still derived from the header's data size.
    if (inputLength != -1L && inputLength != position + dataSize) {
      q_2.i("XingSeeker", "XING data size mismatch: " + inputLength + ", " + (position + dataSize));
    }

    return new XingSeeker(position, mpegAudioHeader.c, durationUs, dataSize, toc);
  }

  /** The position of the first frame in the stream. */
  private final long dataStart;
  /** The size of a frame corresponding to the Xing header. */
  private final int frameSize;
  /** The duration of the stream, in microseconds. */
  private final long durationUs;

  private final long[] toc;
  /** The size of the data in the stream. */
  private final long dataSize;
  /** The end position of the stream (exclusive), or -1 if {@link #dataSize}
   * is unknown. */
  private final long endPosition;

  private XingSeeker(long dataStart, int frameSize, long durationUs) {
    this(dataStart, frameSize, durationUs, -1L, null);
  }

  private XingSeeker(
      long dataStart, int frameSize, long durationUs, long dataSize, long[] toc) {
    this.dataStart = dataStart;
    this.frameSize = frameSize;
    this.durationUs = durationUs;
    this.toc = toc;
    this.dataSize = dataSize;
    // endPosition stays -1 only for the no-table constructor, which passes -1 as the data size.
    endPosition = dataSize != -1L ? dataStart + dataSize : -1L;
  }

  /** Returns the end position of the data, or -1 if unknown. */
  @Override
  public long c() {
    return endPosition;
  }

  /** Returns whether a table of contents is available for seeking. */
  @Override
  public boolean d() {
    return toc != null;
  }

  /** Returns the duration of the stream, in microseconds. */
  @Override
  public long i() {
    return durationUs;
  }

  /** Returns the time in microseconds for the given byte position. */
  @Override
  public long e(long position) {
    // This holds a byte offset from dataStart, not a time; offsets inside the header frame map to
    // time 0.
    long positionTimeUs = position - dataStart;
    // Checking d() first matters because without a table dataSize is -1 and the division below
    // would be meaningless.
    if (!d() || positionTimeUs <= frameSize) {
      return 0;
    }
    long[] toc = x0.a_2.i(this.toc);
    // Treat the percentage as a fixed point integer with 8 bits after the point.
    double fixedPointPercent = (positionTimeUs * 256.0) / dataSize;

    int prevTocPosition = k0_2.g(toc, (long) fixedPointPercent, true, true);
    long prevTimeUs = getTimeForPercent(prevTocPosition);
    long prevInTocPosition = toc[prevTocPosition];
    int nextTocPosition = prevTocPosition + 1;
    long nextTimeUs = getTimeForPercent(nextTocPosition);
    // Entry 99 has no successor, so its segment ends at 256, the full scale of the fixed-point
    // offsets.
    long nextInTocPosition =
        prevTocPosition == 99 ? 256 : toc[nextTocPosition];

    // Linearly interpolate within the current toc entry.
    double segmentInterpolatedPercent =
        prevInTocPosition == nextInTocPosition
            ? 0
            : (fixedPointPercent - prevInTocPosition) / (nextInTocPosition - prevInTocPosition);
    long timeUs = prevTimeUs + Math.round(segmentInterpolatedPercent * (nextTimeUs - prevTimeUs));

    return timeUs;
  }

  /** Returns the seek points for the given time in microseconds. */
  @Override
  public j0_2.a_2 h(long timeUs) {
    if (!d()) {
      // Without a table every seek lands on the first frame after the header frame, at time 0.
      return new j0_2.a_2(new p1.k0_2(0, dataStart + frameSize));
    }
    timeUs = k0_2.p(timeUs, 0, durationUs);
    double percent = (timeUs * 100d) / durationUs;
    double offsetPercent;
    if (percent <= 0.0) {
      offsetPercent = 0.0; // Percentage must be greater than 0, otherwise it's impossible to
      // interpolate.
    } else if (percent >= 100.0) {
      offsetPercent = 256.0;
    } else {
      // Here percent lies strictly between 0 and 100, so the index is 0 to 99 and stays inside the
      // table.
      int prevTocPosition = (int) percent;
      long[] toc = x0.a_2.i(this.toc);
      double prevOffset = toc[prevTocPosition];
      double nextOffset =
          (prevTocPosition == 99) ? 256.0 : toc[prevTocPosition + 1];
      // Interpolate.
      offsetPercent = prevOffset + ((percent - prevTocPosition) * (nextOffset - prevOffset));
    }

    // For example, an offset of 128 out of 256 with dataSize 1,000,000 and dataStart 500 gives
    // 500,500.
    long seekPosition = Math.round((offsetPercent / 256) * dataSize) + dataStart;
    seekPosition = k0_2.p(seekPosition, dataStart + frameSize, endPosition - 1);
    return new j0_2.a_2(new p1.k0_2(timeUs, seekPosition));
  }

  private long getTimeForPercent(int toLongPrevTocPosition) {
    // For example, a duration of 20,000,000 us and entry 25 give 5,000,000 us; entry 100 gives the
    // full duration.
    return (this.durationUs * toLongPrevTocPosition) / 100;
  }

}
