package nl.oblano.io;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Extracts the files of a ZIP or JAR stream into a directory.
 */

public final class ZipFileReader {

    private final InputStream stream;
    /**
     * Filled by extract in order of creation, so a directory always comes before the files inside
     * it.
     */
    private final List<File> extractedFiles = new ArrayList<>();

    /**
     * Constructor.
     *
     * @param stream the stream with the ZIP data; it is closed by extract
     */
    public ZipFileReader(final InputStream stream) {
        this.stream = stream;
    }

    /**
     * Extracts every entry into the directory.
     *
     * @param directory the directory
     * @throws IOException when reading or writing fails
     */
    public void extract(final File directory) throws IOException {
        // Closing the ZipInputStream also closes the stream given to the constructor.
        try ( ZipInputStream input = new ZipInputStream(stream) ) {
            ZipEntry entry;
            while ( (entry = input.getNextEntry()) != null ) {
                final File file = new File(directory, entry.getName());
                // An archive may lack entries for its directories, so the parents of each file are
                // created here.
                createDirectories(directory, entry.isDirectory() ? file : file.getParentFile());
                if ( !entry.isDirectory() ) {
                    // An existing file is overwritten and is still listed as extracted.
                    copy(input, file);
                    extractedFiles.add(file);
                }
            }
        }
    }

    /**
     * Returns the files and directories that extract created, each directory before its contents.
     */
    public List<File> getExtractedFiles() {
        return extractedFiles;
    }

    /**
     * Creates the directory and the parents it misses below the root, top first, and registers them.
     */
    private void createDirectories(final File root, final File directory) throws IOException {
        // Stops at an existing directory or at the root, so only missing directories are created
        // and listed; the root itself is never listed.
        if ( directory.isDirectory() || directory.equals(root) ) {
            return;
        }
        createDirectories(root, directory.getParentFile());
        // mkdir is enough because the parent exists by now; it fails when a file already has this
        // name or creation is not allowed.
        if ( !directory.mkdir() ) {
            throw new IOException("Unable to create directory " + directory);
        }
        extractedFiles.add(directory);
    }

    private static void copy(final ZipInputStream input, final File file) throws IOException {
        try ( FileOutputStream output = new FileOutputStream(file) ) {
            // Reads only the current entry, up to its end.
            input.transferTo(output);
        }
    }

}
