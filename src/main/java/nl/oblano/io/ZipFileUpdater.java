package nl.oblano.io;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Adds files to an existing ZIP or JAR file.
 */

public final class ZipFileUpdater {

    private final FileSystem zipSystem;

    /**
     * Opens the ZIP file for updating.
     *
     * @param zipFile the ZIP file
     * @throws IOException when the file cannot be opened
     */
    public ZipFileUpdater(final File zipFile) throws IOException {
        // Opens the archive as a file system; no create option is given, so the file must already
        // exist.
        zipSystem = FileSystems.newFileSystem(zipFile.toPath());
    }

    /**
     * Adds a file under its name, relative to the directory that holds it.
     *
     * @param directory the directory
     * @param name      the name of the file in the directory and in the ZIP file
     * @throws IOException when adding fails
     */
    public void add(final File directory, final String name) throws IOException {
        // The same name is used in the directory and in the archive; a name with a subdirectory
        // needs that directory to exist in the archive already.
        Files.copy(new File(directory, name).toPath(), zipSystem.getPath(name), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Writes the changes and closes the ZIP file.
     *
     * @throws IOException when writing fails
     */
    public void close() throws IOException {
        // The archive is written only here, so changes made without a call to close are lost.
        zipSystem.close();
    }

}
