package com.dralevo.audiorecorder.lame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dralevo.audiorecorder.NbbAudioRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/** The MP3 encoder as NbbAudioRecorder drives it: 44.1 kHz mono PCM in, 32 kbit/s MPEG-1 Layer III out. */
@RunWith(RobolectricTestRunner.class)
public class EncoderTest {

    private static final int SAMPLING_RATE = 44100;
    /**
     * 73728 samples are exactly 64 frames of 1152 samples.
     */
    private static final int FRAME_SIZE = 73728;

    /** Encodes the samples in the recorder's blocks (read size, encode with the same buffer for both channels, flush). */
    private static byte[] encodeLikeTheRecorder(short[] pcm) {
        Encoder encoder = new Encoder.Builder(SAMPLING_RATE, 1, SAMPLING_RATE, 32).quality(7).create();
        short[] block = new short[FRAME_SIZE];
        // 1.25 × 73728 + 7200 = 99360 bytes, enough for the worst-case output of one block.
        byte[] mp3Buffer = new byte[(int) (1.25 * FRAME_SIZE) + 7200];
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int start = 0; start < pcm.length; start += FRAME_SIZE) {
            // Two seconds are 88200 samples: one full block of 73728, then one of 14472.
            int read = Math.min(FRAME_SIZE, pcm.length - start);
            System.arraycopy(pcm, start, block, 0, read);
            // Mono input, so the same block is passed as both left and right, as the recorder
            // does.
            int encoded = encoder.encode(block, block, read, mp3Buffer);
            assertTrue(encoded >= 0);
            out.write(mp3Buffer, 0, encoded);
        }
        // Flush emits the frames still buffered; without it the tail is lost and the duration
        // comes out short.
        out.write(mp3Buffer, 0, encoder.flush(mp3Buffer));
        encoder.close();
        return out.toByteArray();
    }

    @Test
    public void twoSecondsOfAToneBecomeTwoSecondsOfMp3Frames() {
        // The recorder loads the encoder's library; the encoder needs it loaded.
        NbbAudioRecorder.getInstance(RuntimeEnvironment.getApplication());
        short[] tone = new short[2 * SAMPLING_RATE];
        for (int i = 0; i < tone.length; i++) {
            // A 440 Hz tone at amplitude 12000, well inside the short range.
            tone[i] = (short) (12000 * Math.sin(2 * Math.PI * 440 * i / SAMPLING_RATE));
        }

        byte[] mp3 = encodeLikeTheRecorder(tone);
        byte[] silence = encodeLikeTheRecorder(new short[tone.length]);

        List<Mp3Frames.Frame> frames = Mp3Frames.read(mp3);
        for (Mp3Frames.Frame frame : frames) {
            assertEquals(SAMPLING_RATE, frame.sampleRate);
            assertEquals(32, frame.bitrateKbps);
            assertTrue(frame.mono);
        }
        int millis = Mp3Frames.durationMillis(frames);
        // 88200 samples need at least 77 frames (2011 ms); the upper bound leaves room for the
        // encoder's padding frames.
        assertTrue("duration " + millis, millis >= 2000 && millis < 2200);
        // The tone's frames all carry coded spectrum; silence codes to frames that carry none.
        assertEquals(Mp3Frames.read(silence).size(), frames.size());
        for (Mp3Frames.Frame frame : frames) {
            assertTrue(frame.codedBits > 0);
        }
        for (Mp3Frames.Frame frame : Mp3Frames.read(silence)) {
            assertEquals(0, frame.codedBits);
        }
    }
}
