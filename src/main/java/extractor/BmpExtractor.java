/*
 * Wraps media3's SingleSampleExtractor, set up with a 2-byte signature and the "image/bmp" type,
 * and forwards sniff, init, seek and read to it. The whole input is treated as one image sample.
 * Call order follows the Extractor contract: sniff, then init, then repeated read, with seek to
 * restart.
 */
package extractor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;

import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

public final class BmpExtractor implements Extractor {

    // File signature 0x424D ("BM"), 2 bytes long
    private final SingleSampleExtractor extractor = new SingleSampleExtractor(16973, 2, "image/bmp");

    @Override
    public boolean sniff(ExtractorInput input)
            throws EOFException, InterruptedIOException, IOException {
        // Reports a match only when the input's leading bytes equal the 2-byte signature given to
        // the delegate.
        return extractor.sniff(input);
    }

    @Override
    public void init(ExtractorOutput extractorOutput) {
        this.extractor.init(extractorOutput);
    }

    @Override
    public void seek(long position, long timeUs) {
        this.extractor.seek(position, timeUs);
    }

    @Override
    public void release() {
        // Do nothing
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition)
            throws EOFException, InterruptedIOException, IOException {
        // Returns the delegate's Extractor result code, which tells the caller whether to keep
        // reading, seek, or stop at end of input.
        return this.extractor.read(input, seekPosition);
    }

}
