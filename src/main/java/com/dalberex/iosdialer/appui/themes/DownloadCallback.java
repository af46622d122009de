/*
 * Wraps a caller's DownloadListener for one theme download. Progress and failure pass straight
 * through, and a finished video first has its audio extracted into the mp3 path held in
 * theme.downloadUrl.
 */
package com.dalberex.iosdialer.appui.themes;

import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.selbetix.bzmedia.BZMedia;
import com.dralevo.log.NbbLog;
import com.dralevo.util.DownloadListener;
import com.dralevo.util.NbbFileUtils;
import com.dralevo.util.NbbUtils;

import java.io.File;

class DownloadCallback implements DownloadListener {

    @Override
    public void onCompleteBytes(byte[] bytes) {
    }

    @Override
    public void onCompleteFile(File file) {
        final String         mp3Path = theme.downloadUrl;
        NbbFileUtils.mkDirsFromPath(mp3Path);

        final long startTime = System.currentTimeMillis();
        // Extraction runs only on ARM devices for themes with bgm; otherwise no mp3 is written,
        // but the listener is still told that the download completed.
        if (NbbUtils.isRunningOnArmChip() && theme.hasBgm()) {
            int ret = BZMedia.separateAudioStream(theme.path, theme.downloadUrl);
            NbbLog.i(theme.path + " time cost=" + (System.currentTimeMillis() - startTime) + " ret=" + ret);
        } else {
            NbbLog.i("In emulator, the mp3 cannot be extract, so leave this bgm to empty");
        }

        if (listener != null) {
            // Reports the target file given at construction, not the file passed to this method.
            listener.onCompleteFile(this.file);
        }
    }

    @Override
    public void onFailed(String message) {
        NbbLog.i("Download failed");
        if (listener != null) {
            listener.onFailed(message);
        }
    }

    @Override
    public void onProgress(float precent,
                           long current, long total) {
        if (listener != null) {
            listener.onProgress(precent, current, total);
        }
    }

    private final File file;
    private final DownloadListener listener;
    private final CallThemeDetail theme;
    final         CallThemesRepository        repository;

    DownloadCallback(CallThemesRepository repository, CallThemeDetail theme, DownloadListener listener, File file) {

        this.repository = repository;
        this.theme = theme;
        this.listener = listener;
        this.file = file;
    }
}
