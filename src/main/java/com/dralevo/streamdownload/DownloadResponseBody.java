/*
 * Wraps a response body so that each read from its source reports progress to the listener, while
 * length and media type come straight from the wrapped body. The buffered source is built once, on
 * first request, and then reused, so the running byte count lives in that one wrapping source.
 */
package com.dralevo.streamdownload;

import com.dralevo.util.DownloadListener;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import java.io.IOException;

/** This is a subclass of ResponseBody that updates progress while downloading **/
public class DownloadResponseBody extends ResponseBody {
    private final ResponseBody delegate;
    private BufferedSource source;
    private final DownloadListener listener;

    public DownloadResponseBody(ResponseBody responseBody, DownloadListener listener) {
        this.delegate = responseBody;
        this.listener = listener;
    }

    @Override
    public BufferedSource source() {
        // Built lazily and cached, because a second wrapper would start its count at zero again.
        if (source == null) {
            source = Okio.buffer(wrapSource(delegate.source()));
        }
        return source;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long totalRead = 0;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                // End of stream returns -1, which must not be added to the total.
                totalRead += bytesRead != -1 ? bytesRead : 0;

                // Only an exact zero length takes this branch, so the division below never divides
                // by zero.
                if (delegate.contentLength() == 0) {
                    if (listener != null) {
                        listener.onProgress(0f, 0, 0);
                    }
                } else {
                    float progress = (float) totalRead / delegate.contentLength();
                    // Integer division truncates: 1536 bytes read of 10240 gives progress 0.15,
                    // reported as 1 KB of 10 KB.
                    long downloadedKb = totalRead / 1024;  // Convert bytes to KB
                    long totalKb = delegate.contentLength() / 1024;  // Convert bytes to KB
                    if (listener != null) {
                        listener.onProgress(progress, downloadedKb, totalKb);  // Send progress in KB
                    }
                }
                return bytesRead;
            }
        };
    }


    @Override
    public long contentLength() {
        return delegate.contentLength();
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }
}
