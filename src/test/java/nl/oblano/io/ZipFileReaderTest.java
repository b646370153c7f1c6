/*
 * Tests ZipFileReader extracting a zip read from a stream into a folder, and the list of files it
 * reports. The zip is built in memory with a nested file, an explicit folder entry and an empty
 * top-level file.
 */
package nl.oblano.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipFileReaderTest {

    @TempDir
    Path folder;

    @Test
    void extractListsEveryFileAndTheFoldersItsEntriesImplyParentsFirst() throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try ( ZipOutputStream zip = new ZipOutputStream(bytes) ) {
            zip.putNextEntry(new ZipEntry("a/b/c.txt"));
            zip.write("c".getBytes());
            zip.putNextEntry(new ZipEntry("a/d/"));
            // No bytes are written for e.txt, so it is extracted as an empty file.
            zip.putNextEntry(new ZipEntry("e.txt"));
        }
        final File home = folder.toFile();

        final ZipFileReader reader = new ZipFileReader(new ByteArrayInputStream(bytes.toByteArray()));
        reader.extract(home);

        final File a = new File(home, "a");
        // Folder a appears once, before b and d, even though no entry names it on its own; implied
        // folders come parents first, in the order the entries are read.
        assertEquals(List.of(a, new File(a, "b"), new File(a, "b/c.txt"), new File(a, "d"), new File(home, "e.txt")),
                     reader.getExtractedFiles());
        assertArrayEquals("c".getBytes(), Files.readAllBytes(new File(a, "b/c.txt").toPath()));
    }

}
