/*
 * Implements the media3 Extractor interface by forwarding seek, sniff, read and init to one
 * SingleSampleExtractor. That extractor loads the input as a single sample with the MIME type
 * image/png.
 */
package app.media.png;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

public final class PngExtractorAdapter implements Extractor {

    /**
     * Each adapter owns its own instance, so the state kept across sniff, init and read is not
     * shared between adapters.
     */
    private final SingleSampleExtractor extractor = new SingleSampleExtractor(35152, 2, "image/png");

    @Override
    public void seek(long position, long timeUs) {
        extractor.seek(position, timeUs);
    }

    @Override
    public boolean sniff(ExtractorInput input)
            throws EOFException, InterruptedIOException, IOException {
        return extractor.sniff(input);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder positionHolder)
            throws EOFException, InterruptedIOException, IOException {
        return extractor.read(input, positionHolder);
    }

    @Override
    public void init(ExtractorOutput output) {
        extractor.init(output);
    }

    /**
     * Release does nothing, so the wrapped extractor is never released.
     */
    @Override public void release() {}
}
