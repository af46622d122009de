/*
 * Checks FileUtil.writeFile: a complete stream gives a File holding exactly its bytes, while a
 * stream that fails midway or a path in a folder that does not exist gives null.
 */
package com.dralevo.streamdownload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class FileUtilTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aFailedWriteGivesNoFile() throws Exception {
        File done = FileUtil.writeFile(new File(folder.getRoot(), "done").getPath(), new ByteArrayInputStream(new byte[]{1, 2, 3}));
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(done.toPath()));

        // The connection drops after the first bytes.
        InputStream dropped = new InputStream() {
            // The first three reads return 7 and the fourth throws, as a dropped connection would.
            private int left = 3;

            @Override
            public int read() throws IOException {
                if (left-- <= 0) throw new IOException("connection reset");
                return 7;
            }
        };
        assertNull(FileUtil.writeFile(new File(folder.getRoot(), "partial").getPath(), dropped));
        // The parent folder "missing" does not exist, and writeFile returns null for this path
        // too.
        assertNull(FileUtil.writeFile(new File(folder.getRoot(), "missing/file").getPath(), new ByteArrayInputStream(new byte[]{1})));
    }
}
