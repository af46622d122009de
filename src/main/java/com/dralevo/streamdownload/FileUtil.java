package com.dralevo.streamdownload;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** This class writes the stream to the specified file**/
public final class FileUtil {
    private FileUtil() {
    }

    /**
     * Returns null for a null stream, and when the file cannot be opened or the copy fails.
     */
    public static File writeFile(String downloadPath, InputStream inputStream) {
        if (inputStream == null) return null;
        File file = new File(downloadPath);
        // Both streams are closed here even when copying fails, including the stream passed in by
        // the caller.
        try (FileOutputStream outputStream = new FileOutputStream(file); InputStream input = inputStream) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Only bytesRead bytes are written, because the last read can fill less than the
            // 1024-byte buffer.
            while ((bytesRead = input.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file;
    }
}
