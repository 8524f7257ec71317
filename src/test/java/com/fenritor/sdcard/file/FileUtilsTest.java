/*
 * Checks the FileUtils helpers for file names, sizes, paths, reading, writing and deleting. Each
 * test works on real files under a JUnit temporary folder. The file helper creates those files,
 * and the Source stream records whether FileUtils closed an input it was given. A Source can also
 * fail once its bytes are used up, which tests what FileUtils does after a write that fails
 * midway. The class runs under Robolectric.
 */
package com.fenritor.sdcard.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    /**
     * A new, empty folder is made for each test and deleted afterwards, so a test that sums the
     * root folder counts only the files it wrote itself.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A stream that hands out its bytes, then fails if asked to; it records whether it was closed. */
    private static class Source extends ByteArrayInputStream {
        /**
         * Set by close and never reset; it lets a test check that FileUtils closed the stream.
         */
        boolean closed;
        /**
         * When true, reaching the end of the data throws instead of returning -1, so a writer sees
         * the failure only after it has received every byte.
         */
        final boolean fails;

        Source(String text, boolean fails) {
            super(text.getBytes());
            this.fails = fails;
        }

        @Override
        public synchronized int read(byte[] b, int off, int len) {
            int n = super.read(b, off, len);
            // The throw depends on -1, so every byte is handed out before the failure, as happens
            // when a stream breaks partway through a copy.
            if (n == -1 && fails) {
                throw new IllegalStateException("broken");
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            // Only records the call; the bytes stay readable afterwards.
            closed = true;
        }
    }

    /**
     * Creates the missing parent folders, writes the text as bytes in the platform's default
     * charset, and returns the file; path is relative to the temporary root.
     */
    private File file(String path, String text) throws IOException {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    @Test
    public void isFileNameRejectsBlankNamesAndIllegalCharacters() {
        // Spaces around a name are accepted, but a name that is only spaces is rejected.
        assertTrue(FileUtils.isFileName(" a.txt "));
        assertFalse(FileUtils.isFileName(null));
        assertFalse(FileUtils.isFileName("   "));
        for (String bad : new String[]{"a/b", "a:b", "a?b", "a\tb"}) {
            // Passing the name as the message shows which entry failed.
            assertFalse(bad, FileUtils.isFileName(bad));
        }
    }

    @Test
    public void getFolderSizeAddsUpEveryFileBelowTheFolder() throws IOException {
        file("top.txt", "12345");
        file("a/b/deep.txt", "123");
        File plain = file("a/x.txt", "1");
        assertEquals(9, FileUtils.getFolderSize(tmp.getRoot()));
        // A plain file, a missing path and null all give 0 instead of throwing.
        assertEquals(0, FileUtils.getFolderSize(plain));
        assertEquals(0, FileUtils.getFolderSize(new File(tmp.getRoot(), "missing")));
        assertEquals(0, FileUtils.getFolderSize(null));
    }

    @Test
    public void isSpecialFolderLooksAtTheLastSegment() {
        // Only the leading dot of the last segment counts; neither folder is created, so the check
        // needs no file on disk.
        assertTrue(FileUtils.isSpecialFolder(new File(tmp.getRoot(), ".cache")));
        assertFalse(FileUtils.isSpecialFolder(new File(tmp.getRoot(), "cache.d")));
    }

    @Test
    public void pathAndFileChecksNeedAnExistingPathAndANonEmptyFile() throws IOException {
        String full = file("full.txt", "x").getPath();
        String empty = file("empty.txt", "").getPath();
        String missing = new File(tmp.getRoot(), "missing.txt").getPath();
        assertTrue(FileUtils.checkFilePathIsValid(full));
        // checkFilePathIsValid only needs the path to exist, so an empty file passes;
        // checkFileIsValid also needs a non-zero length.
        assertTrue(FileUtils.checkFilePathIsValid(empty));
        assertFalse(FileUtils.checkFilePathIsValid(missing));
        assertFalse(FileUtils.checkFilePathIsValid(""));
        assertFalse(FileUtils.checkFilePathIsValid(null));
        assertTrue(FileUtils.checkFileIsValid(full));
        assertFalse(FileUtils.checkFileIsValid(empty));
        assertFalse(FileUtils.checkFileIsValid(missing));
    }

    @Test
    public void createFileNumbersTheNameWhenTheFileMustNotBeCovered() throws IOException {
        File a = file("a.txt", "x");
        file("a_1.txt", "x");
        File log = file("log", "x");
        File free = new File(tmp.getRoot(), "free.txt");
        // a.txt and a_1.txt are taken, so the next free number, 2, goes before the extension.
        assertEquals(new File(tmp.getRoot(), "a_2.txt"), FileUtils.createFile(a.getPath(), false));
        // With no extension, the number is added at the end of the name.
        assertEquals(new File(tmp.getRoot(), "log_1"), FileUtils.createFile(log.getPath(), false));
        // With true, the existing path is returned as it is and no number is added.
        assertEquals(a, FileUtils.createFile(a.getPath(), true));
        assertEquals(free, FileUtils.createFile(free.getPath(), false));
        // createFile only picks the File; nothing is written to disk for either name.
        assertFalse(free.exists());
        assertFalse(new File(tmp.getRoot(), "a_2.txt").exists());
    }

    @Test
    public void createFilePathAddsATimeStampAndTheChosenExtension() {
        // The 14 digits after the underscore fit a yyyyMMddHHmmss time stamp; the given extension
        // replaces the old one.
        assertTrue(FileUtils.createFilePath("/a/b.txt", "jpg").matches("/a/b_\\d{14}\\.jpg"));
        assertTrue(FileUtils.createFilePath("/a/b.txt", null).matches("/a/b_\\d{14}\\.txt"));
        // A path without an extension gets none, even though one is passed.
        assertTrue(FileUtils.createFilePath("/a/b", "jpg").matches("/a/b_\\d{14}"));
        assertNull(FileUtils.createFilePath("", "jpg"));
    }

    @Test
    public void convertDateToStringFormatsADateAndGivesEmptyForNone() {
        Calendar date = new GregorianCalendar(2020, Calendar.MARCH, 4, 5, 6, 7);
        // Each field is zero-padded, so the pattern always gives 14 digits.
        assertEquals("20200304050607", FileUtils.convertDateToString(date.getTime(), "yyyyMMddHHmmss"));
        assertEquals("", FileUtils.convertDateToString(null, "yyyy"));
    }

    @Test
    public void extensionAndNameHelpersSplitAtTheLastDot() throws IOException {
        // A folder whose name contains a dot still has no extension.
        File dotted = tmp.newFolder("dir.d");
        assertEquals("gz", FileUtils.getFileExtension("/x/a.tar.gz"));
        // A trailing dot gives an empty extension, while a name with no dot gives null, so callers
        // can tell the two apart.
        assertEquals("", FileUtils.getFileExtensionByFileName("a."));
        assertNull(FileUtils.getFileExtension("/x/readme"));
        assertNull(FileUtils.getFileExtension(dotted));
        assertNull(FileUtils.getFileExtension(""));
        assertEquals("a.tar.gz", FileUtils.getFileName(new File("/x/a.tar.gz"), true));
        // Without the extension, only the text after the last dot is removed, so a.tar.gz becomes
        // a.tar.
        assertEquals("a.tar", FileUtils.getFileName(new File("/x/a.tar.gz"), false));
        assertEquals("readme", FileUtils.getFileName(new File("/x/readme"), false));
    }

    @Test
    public void createFileSizeWritesBytesKilobytesOrMegabytes() throws IOException {
        // 1023 is below 1024, so it stays in bytes with no decimal; 1536 / 1024 gives 1.5KB with
        // one decimal.
        assertEquals("1023B", FileUtils.createFileSize(1023));
        assertEquals("1.5KB", FileUtils.createFileSize(1536));
        assertEquals("1.0MB", FileUtils.createFileSize(1024 * 1024));
        // 2048 x 1024 x 1024 is 2147483648, which is more than Integer.MAX_VALUE, so the size goes
        // in as a long; there is no unit above MB, so 2048.0MB is shown.
        assertEquals("2048.0MB", FileUtils.createFileSize(2048L * 1024 * 1024));
        String path = file("five.txt", "12345").getPath();
        assertEquals("5B", FileUtils.createFileSize(path));
        // The path and File overloads both give null for a missing file.
        assertNull(FileUtils.createFileSize(new File(tmp.getRoot(), "missing").getPath()));
        assertNull(FileUtils.createFileSize(new File(tmp.getRoot(), "missing")));
    }

    @Test
    public void getFolderPathCutsAtTheLastSlash() {
        assertEquals("/a/b", FileUtils.getFolderPath("/a/b/c.txt"));
        // Cuts before the last slash and drops the slash; with no slash, or with null, the result
        // is an empty string.
        assertEquals("", FileUtils.getFolderPath("c.txt"));
        assertEquals("", FileUtils.getFolderPath(null));
    }

    @Test
    public void makeFoldersCreatesTheParentsOfAFileOrTheFolderItself() throws IOException {
        File target = new File(tmp.getRoot(), "x/y/z.txt");
        // Only the parents x/y are created; the file itself is not made.
        assertTrue(FileUtils.makeFoldersFromFilePath(target.getPath()));
        assertTrue(target.getParentFile().isDirectory());
        assertFalse(target.exists());
        assertTrue(FileUtils.makeFoldersFromFolderPath(new File(tmp.getRoot(), "p/q").getPath()));
        assertTrue(new File(tmp.getRoot(), "p/q").isDirectory());
        // A folder that already exists counts as success.
        assertTrue(FileUtils.makeFoldersFromFolderPath(tmp.getRoot().getPath()));
        String underAFile = new File(file("plain", "x"), "sub/z.txt").getPath();
        // The parent would sit under a plain file, so it can't be made and the call gives false; a
        // bare name with no folder part, or null, also gives false.
        assertFalse(FileUtils.makeFoldersFromFilePath(underAFile));
        assertFalse(FileUtils.makeFoldersFromFilePath("z.txt"));
        assertFalse(FileUtils.makeFoldersFromFilePath(null));
    }

    @Test
    public void writeFileSavesTextOrAStreamThatReadStringFromFileReadsBack() {
        String text = "Xin chao\nline 2";
        File saved = new File(tmp.getRoot(), "new/dir/note.txt");
        // The missing folders new/dir are created, and the absolute path is returned.
        assertEquals(saved.getAbsolutePath(), FileUtils.writeFile(text, saved.getPath()));
        // The text comes back exactly, with its inner line break and no line break added at the
        // end.
        assertEquals(text, FileUtils.readStringFromFile(saved.getPath()));

        Source in = new Source(text, false);
        // The stream overload joins folder, name and extension; the extension is passed with its
        // leading dot.
        String copy = FileUtils.writeFile(in, new File(tmp.getRoot(), "s").getPath(), "copy", ".txt");
        assertEquals(new File(tmp.getRoot(), "s/copy.txt").getAbsolutePath(), copy);
        assertEquals(text, FileUtils.readStringFromFile(copy));
        // The input is closed once the copy is done.
        assertTrue(in.closed);
    }

    @Test
    public void writeFileDropsAPartlyWrittenFileAndAlwaysClosesTheInput() throws IOException {
        File partial = new File(tmp.getRoot(), "partial.txt");
        Source broken = new Source("some bytes", true);
        // The stream fails after handing over its bytes, so a file was partly written; writeFile
        // gives null, removes that file, and still closes the input.
        assertNull(FileUtils.writeFile(broken, partial.getPath()));
        assertFalse(partial.exists());
        assertTrue(broken.closed);

        Source unused = new Source("x", false);
        String underAFile = new File(file("plain", "x"), "sub/z.txt").getPath();
        // The target's parent is a plain file, so nothing can be written; the input is closed even
        // though it was never read.
        assertNull(FileUtils.writeFile(unused, underAFile));
        assertTrue(unused.closed);
        // The text overload also gives null when the folder path runs through a plain file.
        assertNull(FileUtils.writeFile("x", new File(tmp.getRoot(), "plain/z.txt").getPath()));
    }

    @Test
    public void readingGivesNullForAMissingFileOrStreamAndClosesOnlyOnRequest() {
        assertNull(FileUtils.readStringFromFile(new File(tmp.getRoot(), "missing").getPath()));
        assertNull(FileUtils.readStringWithLine(null, true));
        Source open = new Source("abc", false);
        // With false the stream is read but left open; with true it is closed after reading.
        assertEquals("abc", FileUtils.readStringWithLine(open, false));
        assertFalse(open.closed);
        Source closed = new Source("abc", false);
        assertEquals("abc", FileUtils.readStringWithLine(closed, true));
        assertTrue(closed.closed);
        // A three-byte character across the first 8192-byte read comes back whole.
        byte[] text = "ờ".repeat(3000).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // 3000 copies of a three-byte character make 9000 bytes; 8192 is 2730 x 3 + 2, so the
        // first read splits character 2731, and decoding each read on its own would garble that
        // character.
        assertEquals(new String(text), FileUtils.readStringWithLine(new ByteArrayInputStream(text), true));
    }

    @Test
    public void buildFileAddsOneSeparatorBetweenFolderAndName() {
        assertEquals(new File("/a/b/c.txt"), FileUtils.buildFile("/a/b", "c", ".txt"));
        // A trailing slash on the folder does not lead to a double separator.
        assertEquals(new File("/a/b/c.txt"), FileUtils.buildFile("/a/b/", "c", ".txt"));
    }

    @Test
    public void deleteFolderRemovesEverythingButDeleteFilesInFolderOnlyItsFiles() throws IOException {
        file("keep/top.txt", "x");
        file("keep/sub/inner.txt", "x");
        File keep = new File(tmp.getRoot(), "keep");
        // Only files directly in the folder go; sub and its contents stay.
        FileUtils.deleteFilesInFolder(keep.getPath());
        assertFalse(new File(keep, "top.txt").exists());
        assertTrue(new File(keep, "sub/inner.txt").exists());

        // Removes the folder itself together with everything under it.
        FileUtils.deleteFolder(keep.getPath());
        assertFalse(keep.exists());
        // A null path is ignored without an exception by both methods.
        FileUtils.deleteFolder(null);
        FileUtils.deleteFilesInFolder(null);
    }
}
