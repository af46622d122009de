/*
 * Finds an image's orientation or type by trying each ImageHeaderParser in list order and stopping
 * at the first answer other than -1 or UNKNOWN. The input can be an InputStream, a ByteBuffer or a
 * ParcelFileDescriptorRewinder, and each public method wraps its source in a small callback that
 * the shared runner loops call once per parser. Stream inputs are marked once, and the stream is
 * reset after every parser so that each parser reads from the same starting byte. Descriptor
 * inputs instead get a fresh stream per parser, and the descriptor is rewound after each attempt,
 * including failed ones.
 */
package com.bumptech.glide.load;

import com.bumptech.glide.load.data.ParcelFileDescriptorRewinder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.List;

import pool.ByteArrayPool;

import stream.MarkableInputStream;

public final class ImageHeaderParserUtils {

    /**
     * A null stream returns -1 and no parser is called.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return -1;
        }
        // Streams without mark support are wrapped so that the mark and reset calls below work for
        // every input.
        final InputStream markedIs = !is.markSupported() ? new MarkableInputStream(is, byteArrayPool) : is;
        // Parsers may read up to 5 MB before the stream is reset for the next one.
        markedIs.mark(5242880);
        return runParsers(parsers, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser parser) throws IOException {
                // The reset in finally also runs when a parser throws, so the exception propagates
                // with the stream back at the marked position.
                try {
                    return parser.getOrientation(markedIs, byteArrayPool);
                } finally {
                    markedIs.reset();
                }
            }
        });
    }

    /**
     * The first result other than -1 wins and later parsers are not called. For example, parsers
     * returning -1, 6 and 3 give 6. An empty list, or one where every parser returns -1, gives -1.
     */
    private static int runParsers(List<ImageHeaderParser> parsers, OrientationParser parser) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            int orientation = parser.parseOrientation(parsers.get(i));
            if (orientation != -1) {
                return orientation;
            }
        }
        return -1;
    }

    /**
     * This is the stream variant of the type lookup and uses the same mark and reset scheme as
     * getOrientation. A null stream gives UNKNOWN.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, final InputStream is, final ByteArrayPool byteArrayPool) throws IOException {
        if (is == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        final InputStream markedIs = !is.markSupported() ? new MarkableInputStream(is, byteArrayPool) : is;
        // Parsers may read up to 5 MB before the stream is reset for the next one.
        markedIs.mark(5242880);
        return runImageTypeParsers(parsers, new ImageTypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
                try {
                    return parser.getType(markedIs);
                } finally {
                    markedIs.reset();
                }
            }
        });
    }

    /**
     * A null buffer gives UNKNOWN without calling any parser. Otherwise the same buffer object is
     * handed to each parser in turn.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, final ByteBuffer buffer) throws IOException {
        if (buffer == null) {
            return ImageHeaderParser.ImageType.UNKNOWN;
        }
        return runImageTypeParsers(parsers, new ImageTypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
                return parser.getType(buffer);
            }
        });
    }

    /**
     * Type lookup uses the same first-match rule as runParsers, with UNKNOWN as the "no answer"
     * value and as the result for an empty list.
     */
    private static ImageHeaderParser.ImageType runImageTypeParsers(List<ImageHeaderParser> parsers, ImageTypeParser parser) throws IOException {
        int size = parsers.size();
        for (int i = 0; i < size; i++) {
            ImageHeaderParser.ImageType imageType = parser.parseImageType(parsers.get(i));
            if (imageType != ImageHeaderParser.ImageType.UNKNOWN) {
                return imageType;
            }
        }
        return ImageHeaderParser.ImageType.UNKNOWN;
    }

    /**
     * These two callbacks let the runner loops stay independent of the input source. Each public
     * overload only supplies how one parser reads its input.
     */
    private interface ImageTypeParser {
        ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException;
    }

    private interface OrientationParser {
        int parseOrientation(ImageHeaderParser parser) throws IOException;
    }

    /**
     * Each parser gets a new MarkableInputStream over the descriptor, which is rewound first.
     * Because of this, no mark or reset is needed here.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException {
        return runParsers(parsers, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                int orientation;
                try {
                    is = new MarkableInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    orientation = parser.getOrientation(is, byteArrayPool);
                } catch (Throwable t) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw t;
                }
                // On success the descriptor is also closed and rewound, leaving it at the start
                // for the next parser and for the caller.
                try {
                    is.close();
                } catch (IOException ignored) {
                }
                rewinder.rewindAndGet();
                return orientation;
            }
        });
    }

    /**
     * A null buffer returns -1 without consulting any parser. The pool is passed through to each
     * parser unchanged.
     */
    public static int getOrientation(List<ImageHeaderParser> parsers, final ByteBuffer buffer, final ByteArrayPool byteArrayPool) throws IOException {
        if (buffer == null) {
            return -1;
        }
        return runParsers(parsers, new OrientationParser() {
            @Override
            public int parseOrientation(ImageHeaderParser parser) throws IOException {
                return parser.getOrientation(buffer, byteArrayPool);
            }
        });
    }

    /**
     * This mirrors the descriptor-based getOrientation: a fresh stream per parser, with close and
     * rewind on both the success and the failure paths.
     */
    public static ImageHeaderParser.ImageType getImageType(List<ImageHeaderParser> parsers, final ParcelFileDescriptorRewinder rewinder, final ByteArrayPool byteArrayPool) throws IOException {
        return runImageTypeParsers(parsers, new ImageTypeParser() {
            @Override
            public ImageHeaderParser.ImageType parseImageType(ImageHeaderParser parser) throws IOException {
                InputStream is = null;
                ImageHeaderParser.ImageType imageType;
                try {
                    is = new MarkableInputStream(new FileInputStream(rewinder.rewindAndGet().getFileDescriptor()), byteArrayPool);
                    imageType = parser.getType(is);
                } catch (Throwable t) {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ignored) {
                        }
                    }
                    rewinder.rewindAndGet();
                    throw t;
                }
                try {
                    is.close();
                } catch (IOException ignored) {
                }
                rewinder.rewindAndGet();
                return imageType;
            }
        });
    }
}
