/*
 * Tests FileUtils' save, read, gzip and gunzip helpers on files in a temporary folder made fresh
 * for each test. A round trip through each pair of gzip calls must give back the original bytes, a
 * missing file must give null, and input that is not gzip must give null or an IOException
 * depending on the call.
 */
package com.nordazo.pplcrush;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dranemex.engine.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reading, saving, gzipping and gunzipping through FileUtils.
 */
public class FilesTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Nineteen ASCII characters repeated 100 times, 1900 bytes; the repetition lets gzip make it
     * smaller, which the length check relies on.
     */
    private static final byte[] SAVE = "level=3;coins=1200;".repeat(100).getBytes(StandardCharsets.UTF_8);

    @Test
    public void gzipRoundTripsThroughFiles() throws IOException {
        File plain = folder.newFile("save.dat");
        FileUtils.saveBytes(SAVE, plain);
        assertArrayEquals(SAVE, FileUtils.getBytes(plain.getPath()));

        byte[] gzipped = FileUtils.compressToGzipBytes(plain);
        assertTrue(gzipped.length < SAVE.length);
        File unpacked = FileUtils.decompressGzipBytesToFile(gzipped, folder.newFile("unpacked.dat"));
        assertArrayEquals(SAVE, FileUtils.getBytes(unpacked));

        File packed = FileUtils.compressToGzipFile(folder.newFile("save.gz"), SAVE);
        File copy = new File(folder.getRoot(), "copy.dat");
        // copy.dat is never created beforehand, so decompressGzipFile is expected to create it as
        // well as return the bytes.
        assertArrayEquals(SAVE, FileUtils.decompressGzipFile(packed, copy));
        assertArrayEquals(SAVE, FileUtils.getBytes(copy));
    }

    @Test
    public void aMissingFileGivesNull() throws IOException {
        File missing = new File(folder.getRoot(), "missing.dat");
        assertNull(FileUtils.getBytes(missing));
        assertNull(FileUtils.compressToGzipBytes(missing));
        assertNull(FileUtils.decompressGzipFile(missing, new File(folder.getRoot(), "out.dat")));
    }

    @Test
    public void bytesThatAreNotGzipAreRefused() throws IOException {
        File plain = folder.newFile("plain.dat");
        FileUtils.saveBytes(SAVE, plain);
        assertNull(FileUtils.decompressGzipFile(plain, new File(folder.getRoot(), "out.dat")));
        // The same bad input gives null from the file form but an IOException from the bytes form.
        assertThrows(IOException.class,
                () -> FileUtils.decompressGzipBytesToFile(SAVE, new File(folder.getRoot(), "out2.dat")));
    }
}
