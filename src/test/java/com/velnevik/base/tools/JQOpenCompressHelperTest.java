/*
 * Unpacks ZIP and RAR archives through the compress helper and checks the files and folders it
 * creates. The zip and rar helpers build small archives from name and content pairs in a temporary
 * folder. The rar helper writes the RAR 4 block layout by hand with block and le. The tests cover
 * the synchronous forms, the rejection of broken archives and of entries that point outside the
 * target, and the asynchronous form that reports to a listener or, when given a screen, to a
 * dialog.
 */
package com.velnevik.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.velnevik.base.LibServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JQOpenCompressHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries come as name and content pairs, so entries.length must be even, or entries[i + 1]
     * runs past the end. A null content writes an entry with no bytes, which for a name ending in
     * "/" is a folder.
     */
    private File zip(String name, String... entries) throws Exception {
        File file = tmp.newFile(name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) {
                    out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    /** A RAR 4 archive with stored (uncompressed) entries; a null content makes a folder. */
    private File rar(String name, String... entries) throws Exception {
        // The archive is assembled in memory and written to disk in one step at the end.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // These are the fixed marker bytes a RAR 4 reader expects before any block.
        out.write(new byte[]{0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The main archive header block, with its six reserved bytes left zero.
        block(out, 0x73, 0, new byte[6], null);
        for (int i = 0; i < entries.length; i += 2) {
            // RAR stores paths with backslash separators, so "sub/c.txt" is written as
            // "sub\c.txt".
            byte[] fileName = entries[i].replace('/', '\\').getBytes(StandardCharsets.UTF_8);
            // Entries are stored uncompressed, so the packed and unpacked sizes below are both the
            // data length.
            byte[] data = entries[i + 1] == null ? new byte[0] : entries[i + 1].getBytes(StandardCharsets.UTF_8);
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream h = new ByteArrayOutputStream();
            le(h, data.length, 4);          // packed size
            le(h, data.length, 4);          // unpacked size
            h.write(3);                      // host: Unix
            le(h, (int) crc.getValue(), 4);
            le(h, 0x5a210000, 4);            // DOS time
            h.write(20);                     // version needed
            h.write(0x30);                   // method: store
            le(h, fileName.length, 2);
            // With a Unix host the attributes are mode bits: 0x41ED is octal 040755, a directory,
            // and 0x81A4 is octal 0100644, a regular file.
            le(h, entries[i + 1] == null ? 0x41ed : 0x81a4, 4);
            h.write(fileName);
            // Flag 0x8000 means the packed-size field gives the length of the data after the
            // header. 0xE0 in the dictionary bits marks the entry as a directory.
            block(out, 0x74, 0x8000 | (entries[i + 1] == null ? 0xe0 : 0), h.toByteArray(), data);
        }
        // The end-of-archive block closes the archive and carries no extra fields.
        block(out, 0x7b, 0x4000, new byte[0], null);
        File file = tmp.newFile(name);
        Files.write(file.toPath(), out.toByteArray());
        return file;
    }

    /**
     * Writes one block as the low 16 bits of a CRC32, then type, flags, header size, the rest of
     * the header and optional data. The size counts the 7 fixed bytes plus the rest: an empty end
     * block has size 7, and the main header has size 13.
     */
    private static void block(ByteArrayOutputStream out, int type, int flags, byte[] rest, byte[] data) throws Exception {
        ByteArrayOutputStream h = new ByteArrayOutputStream();
        h.write(type);
        le(h, flags, 2);
        le(h, 7 + rest.length, 2);
        h.write(rest);
        CRC32 crc = new CRC32();
        // The CRC covers the header from the type byte onward, not the CRC field itself, so it is
        // computed before the field is written.
        crc.update(h.toByteArray());
        le(out, (int) crc.getValue(), 2);
        out.write(h.toByteArray());
        if (data != null) {
            out.write(data);
        }
    }

    /**
     * Writes value little-endian in the given number of bytes. ByteArrayOutputStream.write keeps
     * only the low 8 bits, so 0x1234 over 2 bytes gives 0x34 and then 0x12.
     */
    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write(value >>> (8 * i));
        }
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void opensAZipAndARarIntoAFolderWithTheSameFiles() throws Exception {
        File zip = zip("docs.v1.zip", "a.txt", "alpha", "sub/", null, "sub/b.txt", "beta");
        // The result folder is named after the archive cut at its first dot, so "docs.v1.zip"
        // unpacks into out/docs and not out/docs.v1.
        File out = JQOpenCompressHelper.open(zip, tmp.newFolder("out"));
        assertEquals(new File(tmp.getRoot(), "out/docs"), out);
        assertEquals("alpha", read(new File(out, "a.txt")));
        assertEquals("beta", read(new File(out, "sub/b.txt")));

        File rar = rar("pack.rar", "sub", null, "sub/c.txt", "gamma", "d.txt", "delta");
        // With no target given, the archive is unpacked next to itself, into a folder named after
        // it.
        out = JQOpenCompressHelper.open(rar);
        assertEquals(new File(tmp.getRoot(), "pack"), out);
        assertTrue(new File(out, "sub").isDirectory());
        assertEquals("gamma", read(new File(out, "sub/c.txt")));
        assertEquals("delta", read(new File(out, "d.txt")));
    }

    @Test
    public void aBrokenArchiveOrAnEntryOutsideTheFolderRaisesUncompressException() throws Exception {
        // A .zip or .rar that is only text fails, and so does a file whose extension is not an
        // archive type. All three must raise UncompressException.
        for (String name : new String[]{"broken.zip", "broken.rar", "notes.txt"}) {
            File file = tmp.newFile(name);
            Files.write(file.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
            try {
                JQOpenCompressHelper.open(file);
                fail(name);
            } catch (UncompressException expected) {
            }
        }
        // An entry named "../escaped.txt" would land beside the target folder, so opening must
        // fail and no such file may appear in the temporary root.
        File evil = zip("evil.zip", "../escaped.txt", "x");
        try {
            JQOpenCompressHelper.open(evil);
            fail();
        } catch (UncompressException expected) {
        }
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void theAsyncFormReportsToTheListener() throws Exception {
        final File[] done = new File[1];
        final UncompressException[] failed = new UncompressException[1];
        JQOpenCompressHelper.OnFileUncompressListener listener = new JQOpenCompressHelper.OnFileUncompressListener() {
            public boolean onUncompressCompleted(File target) {
                done[0] = target;
                return true;
            }

            public boolean onUncompressFailed(UncompressException ex) {
                failed[0] = ex;
                return true;
            }
        };
        // With a listener the call returns at once, and the result comes later through
        // onUncompressCompleted, hence the wait.
        JQOpenCompressHelper.open(zip("one.zip", "x.txt", "x"), null, listener);
        LibServer.waitFor(() -> done[0] != null);
        assertEquals("x", read(new File(done[0], "x.txt")));

        File broken = tmp.newFile("two.rar");
        Files.write(broken.toPath(), "not an archive".getBytes(StandardCharsets.UTF_8));
        // A broken archive reaches onUncompressFailed instead of throwing to the caller.
        JQOpenCompressHelper.open(broken, null, listener);
        LibServer.waitFor(() -> failed[0] != null);

        // with a screen and no listener, the error is shown in a dialog
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Passing the activity and a null listener makes the failure appear as an alert dialog on
        // that screen.
        JQOpenCompressHelper.open(activity, broken, null, null);
        LibServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
    }
}
