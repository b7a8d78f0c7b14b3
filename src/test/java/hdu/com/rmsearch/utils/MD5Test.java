/*
 * Checks MD5.md5sum on a temporary file holding the bytes of "abc", which must give the lowercase
 * hex digest, and on a missing file, which gives an empty string rather than an exception.
 */
package hdu.com.rmsearch.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** MD5 of the downloaded APK, compared with the server's value. */
@RunWith(RobolectricTestRunner.class)
public class MD5Test {

    @Test
    public void md5sumOfFileOrEmptyWhenMissing() throws Exception {
        File f = File.createTempFile("apk", ".bin");
        f.deleteOnExit();
        Files.write(f.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.md5sum(f.getPath()));
        // The nanoTime suffix keeps the name from matching an existing file.
        assertEquals("", MD5.md5sum(new File(f.getParentFile(), "missing-" + System.nanoTime()).getPath()));
    }
}
