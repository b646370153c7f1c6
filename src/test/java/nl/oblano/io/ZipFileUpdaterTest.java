/*
 * Tests ZipFileUpdater adding a file to an existing jar. The jar starts with one entry, new.data
 * is added from the temporary folder, and after close the old and new entries are both read back.
 */
package nl.oblano.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipFileUpdaterTest {

    @TempDir
    Path folder;

    @Test
    void addPutsTheFileInTheJarAndKeepsTheOldEntries() throws IOException {
        final File jar = folder.resolve("test.jar").toFile();
        // The archive has no manifest, and JarFile still opens it as a plain zip.
        try ( ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar)) ) {
            zip.putNextEntry(new ZipEntry("old.txt"));
            zip.write("old".getBytes());
        }
        Files.writeString(folder.resolve("new.data"), "new");

        final ZipFileUpdater updater = new ZipFileUpdater(jar);
        // The file is named relative to the base folder, and that name becomes the entry name.
        updater.add(folder.toFile(), "new.data");
        // The jar is read only after close, which finishes the updated archive.
        updater.close();

        try ( JarFile result = new JarFile(jar) ) {
            assertEquals("old", new String(result.getInputStream(result.getEntry("old.txt")).readAllBytes()));
            assertEquals("new", new String(result.getInputStream(result.getEntry("new.data")).readAllBytes()));
        }
    }

}
