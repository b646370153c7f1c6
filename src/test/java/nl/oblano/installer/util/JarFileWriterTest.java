/*
 * Tests JarFileWriter writing a jar and reads the result back with JarFile. The manifest main and
 * per-package attributes are set before any entry, a folder is added under a relative name, and
 * close finishes the file. A second test checks that the writer refuses a name missing under the
 * base folder and a manifest set after an entry was written.
 */
package nl.oblano.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class JarFileWriterTest {

    @TempDir
    Path folder;

    @Test
    void writesTheManifestAndAFolderUnderRelativeNames() throws IOException {
        Files.createDirectories(folder.resolve("src/app/sub"));
        Files.writeString(folder.resolve("src/app/sub/data.txt"), "data");
        final File jar = folder.resolve("out.jar").toFile();
        final Attributes main = new Attributes();
        main.put(Attributes.Name.MAIN_CLASS, "app.Main");
        final Attributes pack = new Attributes();
        pack.put(Attributes.Name.SPECIFICATION_VERSION, "2.0");

        final JarFileWriter writer = new JarFileWriter(jar);
        writer.setManifestMainAttributes(main);
        // The package is given with dots and appears in the manifest as the section "app/sub/".
        writer.setManifestPackageAttributes("app.sub", pack);
        // The first argument is the base folder, and the entry names are taken relative to it, so
        // src/app becomes "app/".
        writer.add(folder.resolve("src").toFile(), "app");
        // close finishes the jar, and the reads below depend on it having run.
        writer.close();

        try ( JarFile result = new JarFile(jar) ) {
            final Manifest manifest = result.getManifest();
            assertEquals("app.Main", manifest.getMainAttributes().getValue(Attributes.Name.MAIN_CLASS));
            assertEquals("2.0", manifest.getAttributes("app/sub/").getValue(Attributes.Name.SPECIFICATION_VERSION));
            // The manifest comes first, and each folder entry, ending in "/", comes before its
            // contents.
            assertEquals(List.of("META-INF/MANIFEST.MF", "app/", "app/sub/", "app/sub/data.txt"),
                         Collections.list(result.entries()).stream().map(ZipEntry::getName).toList());
            assertEquals("data", new String(result.getInputStream(result.getEntry("app/sub/data.txt")).readAllBytes()));
        }
    }

    @Test
    void refusesALateManifestAndAMissingFile() throws IOException {
        Files.writeString(folder.resolve("a.txt"), "a");
        final JarFileWriter writer = new JarFileWriter(folder.resolve("out.jar").toFile());
        // A name that does not exist under the base folder fails with FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> writer.add(folder.toFile(), "missing.txt"));

        writer.add(folder.toFile(), "a.txt");
        // Once an entry is in the jar, setManifest throws IllegalStateException, so the manifest
        // can only be set before the first add.
        assertThrows(IllegalStateException.class, () -> writer.setManifest(new Manifest()));
        writer.close();
    }

}
