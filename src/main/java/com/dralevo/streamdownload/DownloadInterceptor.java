/*
 * Replaces only the body of each response with a progress-reporting wrapper, so the listener is
 * told about bytes as the caller reads them.
 */
package com.dralevo.streamdownload;

import com.dralevo.util.DownloadListener;

import okhttp3.Interceptor;
import okhttp3.Response;

import java.io.IOException;

/** This interceptor is used to monitor download progress **/
public class DownloadInterceptor implements Interceptor {
    private DownloadListener listener;

    public DownloadInterceptor(DownloadListener downloadListener) {
        this.listener = downloadListener;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response originalResponse = chain.proceed(chain.request());
        // No progress is reported here when headers arrive; it comes only as the new body is
        // consumed.
        return originalResponse.newBuilder().body(new DownloadResponseBody(originalResponse.body(), listener)).build();
    }
}
