/*
 * Checks that Core.getRawAudioBytes is deterministic per title: the same arguments give the same
 * 1024 bytes, another title gives different bytes.
 */
package com.dralevo.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CoreRawAudioBytesTest {

    @Test
    public void aRingtoneAlwaysGetsTheSameWaveformAndAnotherTitleAnother() {
        byte[] riff = Core.getRawAudioBytes("q", "Classic Rock Riff");

        assertEquals(1024, riff.length);
        // Equal content from a second call, not just equal length.
        assertArrayEquals(riff, Core.getRawAudioBytes("q", "Classic Rock Riff"));
        assertFalse(Arrays.equals(riff, Core.getRawAudioBytes("q", "Rock Anthem")));
    }
}
