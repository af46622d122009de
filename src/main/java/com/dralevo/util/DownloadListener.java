package com.dralevo.util;

import java.io.File;

public interface DownloadListener {
    /**
     * The fraction runs from 0 to 1 when the length is known. Both sizes are whole KB, truncated.
     */
    void onProgress(float fraction, long downloadedKb, long totalKb);

    /* Delivers the downloaded file content as a byte array */
    void onCompleteBytes(byte[] bytes);

    void onCompleteFile(File file);

    void onFailed(String errorMessage);
}
