package com.dralevo.audiorecorder.lame;

import java.util.ArrayList;
import java.util.List;

/** Reads the frame headers of an MPEG-1 Layer III stream (what an MP3 file holds after any ID3v2 tag). */
public final class Mp3Frames {

    /**
     * Indexed by the 4-bit bitrate field. Index 0 and index 15 must be rejected before lookup,
     * since the table has only 15 entries.
     */
    private static final int[] BITRATES_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    /**
     * Sample-rate index 3 is reserved and must be rejected before lookup.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};

    /**
     * One frame's header: where it starts, its bitrate, sample rate, whether it is mono, its length in bytes, and
     * (mono frames) the bits of coded audio its side information announces (part2_3_length of both granules).
     */
    public static final class Frame {
        public final int offset;
        public final int bitrateKbps;
        public final int sampleRate;
        public final boolean mono;
        public final int length;
        public final int codedBits;

        Frame(int offset, int bitrateKbps, int sampleRate, boolean mono, int length, int codedBits) {
            this.offset = offset;
            this.bitrateKbps = bitrateKbps;
            this.sampleRate = sampleRate;
            this.mono = mono;
            this.length = length;
            this.codedBits = codedBits;
        }
    }

    private Mp3Frames() {
    }

    /** The frames from the start of the data (after an ID3v2 tag) to its end; fails on bytes that are no frame. */
    public static List<Frame> read(byte[] mp3) {
        return read(mp3, false);
    }

    /**
     * The frames from the start of the data (after an ID3v2 tag) to its end. With resync, bytes that are no frame
     * are skipped up to the next header, as a decoder does after a damaged frame; without it they fail.
     */
    public static List<Frame> read(byte[] mp3, boolean resync) {
        int offset = 0;
        if (mp3.length >= 10 && mp3[0] == 'I' && mp3[1] == 'D' && mp3[2] == '3') {
            // The tag size is four 7-bit bytes plus a 10-byte header; size bytes 00 00 02 01 give
            // 2 × 128 + 1 = 257, so frames start at 267.
            offset = 10 + ((mp3[6] & 0x7f) << 21 | (mp3[7] & 0x7f) << 14 | (mp3[8] & 0x7f) << 7 | (mp3[9] & 0x7f));
        }
        List<Frame> frames = new ArrayList<>();
        while (offset + 4 <= mp3.length) {
            Frame frame = header(mp3, offset);
            if (frame == null) {
                // An ID3v1 tag is recognised only as exactly the last 128 bytes.
                if (mp3.length - offset == 128 && mp3[offset] == 'T' && mp3[offset + 1] == 'A' && mp3[offset + 2] == 'G') {
                    break; // ID3v1 tag at the end
                }
                if (resync) {
                    offset++;
                    continue;
                }
                throw new AssertionError("no MPEG-1 Layer III frame header at byte " + offset);
            }
            if (offset + frame.length > mp3.length) {
                // With resync, a truncated last frame simply ends the read.
                if (resync) break;
                throw new AssertionError("frame at byte " + offset + " runs past the end");
            }
            frames.add(frame);
            offset += frame.length;
        }
        return frames;
    }

    /** The header at offset: sync bits, MPEG-1, Layer III, a bitrate and a sample rate; null if those bits are not there. */
    public static Frame header(byte[] data, int offset) {
        // Reads four bytes; the caller must leave at least four from offset.
        int b1 = data[offset + 1] & 0xff, b2 = data[offset + 2] & 0xff, b3 = data[offset + 3] & 0xff;
        // Bytes 0xff and then 0xfa or 0xfb: 11 sync bits, version MPEG-1, Layer III. The lowest
        // bit is the protection bit.
        if ((data[offset] & 0xff) != 0xff || (b1 & 0xfe) != 0xfa) {
            return null;
        }
        int bitrateIndex = b2 >> 4, rateIndex = (b2 >> 2) & 3;
        if (bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
            return null;
        }
        int bitrate = BITRATES_KBPS[bitrateIndex], sampleRate = SAMPLE_RATES[rateIndex];
        // At 32 kbit/s and 44100 Hz: 4608000 / 44100 = 104, plus 1 when the padding bit is set.
        int length = 144000 * bitrate / sampleRate + ((b2 >> 1) & 1);
        // Channel mode 3 is single channel.
        boolean mono = (b3 >> 6) == 3;
        // Stays -1 for stereo frames and for frames too close to the end to hold the side
        // information.
        int codedBits = -1;
        // Requires room for a 2-byte CRC as well, whether or not the frame has one.
        if (mono && offset + 4 + 2 + 17 <= data.length) {
            // Mono side information (17 bytes, after the CRC if any): 18 bits, then two granules of 59 bits each
            // beginning with their 12-bit part2_3_length.
            int sideInfo = offset + 4 + ((b1 & 1) == 0 ? 2 : 0);
            codedBits = bits(data, sideInfo, 18, 12) + bits(data, sideInfo, 18 + 59, 12);
        }
        return new Frame(offset, bitrate, sampleRate, mono, length, codedBits);
    }

    private static int bits(byte[] data, int start, int bitOffset, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = bitOffset + i;
            // Bits are read most significant first, across byte boundaries.
            value = value << 1 | ((data[start + bit / 8] >> (7 - bit % 8)) & 1);
        }
        return value;
    }

    /** Playing time of the frames in milliseconds (1152 samples a frame). */
    public static int durationMillis(List<Frame> frames) {
        // 77 frames × 1152 × 1000 / 44100 = 2011 ms. The long arithmetic keeps about 1864 frames
        // or more from overflowing an int, and an empty list gives 0 without reading a first
        // frame.
        return frames.isEmpty() ? 0 : (int) (frames.size() * 1152L * 1000 / frames.get(0).sampleRate);
    }
}
