/*
 * Callbacks for a batch download: per-item progress by index, then one final list or a failure.
 */
package com.dralevo.util;

import java.io.File;
import java.util.List;

public interface MultipleDownloadListener {
    void onProgress(int index, float progress, long bytesRead, long contentLength);
    void onCompleteFileList(List<File> files);
    void onCompleteBytesList(List<byte[]> bytesList);
    void onFailed(String message);
}
