package nl.oblano.installer.util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

import nl.oblano.io.FileTool;
import nl.oblano.text.Text;

/**
 * Tool for writing JAR files.
 */

@SuppressWarnings("WeakerAccess")
public final class JarFileWriter {

    private static final char DOT = '.';
    private static final char SLASH = '/';
    private static final char BACKSLASH = '\\';

    /**
     * The target is fixed at construction; the file itself is only opened by the first addEntry
     * call.
     */
    private final File jarFile;
    private Manifest manifest;
    /**
     * Stays null until the first entry is written. Its being non-null is what makes the manifest
     * setters throw.
     */
    private JarOutputStream zipStream;

    /**
     * Constructor.
     *
     * @param jarFile the JAR file to write
     */
    public JarFileWriter(final File jarFile) {
        this.jarFile = jarFile;
        // Every writer starts with Created-By and Manifest-Version set, so the JAR gets a manifest
        // unless setManifest(null) is called.
        manifest = createDefaultManifest();
    }

    /**
     * Returns the JAR manifest.
     */
    public Manifest getManifest() {
        return manifest;
    }

    /**
     * Sets the JAR manifest.
     *
     * @param manifest the manifest
     */
    public void setManifest(final Manifest manifest) {
        // JarOutputStream writes the manifest as it opens, so a manifest changed after the first
        // entry would never reach the file.
        if ( zipStream != null ) {
            throw new IllegalStateException("Too late to set manifest!");
        }
        this.manifest = manifest;
    }

    /**
     * Set the main attributes of the JAR manifest.
     *
     * @param attributes the attributes to add
     * @throws IllegalStateException when stream is in use
     */
    @SuppressWarnings("unused")
    public void setManifestMainAttributes(final Attributes attributes) throws IllegalStateException {
        if ( zipStream != null ) {
            throw new IllegalStateException("Too late to set manifest attributes");
        }
        manifest.getMainAttributes().putAll(attributes);
    }

    /**
     * Set the package manifest of the JAR manifest.
     *
     * @param name       the root package path
     * @param attributes the attributes to add
     * @throws IllegalStateException when stream is in use
     */
    @SuppressWarnings("unused")
    public void setManifestPackageAttributes(final String name, final Attributes attributes)
            throws IllegalStateException {
        if ( zipStream != null ) {
            throw new IllegalStateException("Too late to set manifest package attributes");
        }
        String path = name.replace(DOT, SLASH).replace(BACKSLASH, SLASH).trim();
        if ( !path.endsWith("/") ) {
            path = path.concat("/");
        }
        manifest.getEntries().put(path, attributes);
    }

    /**
     * Adds a file to the JAR file.
     * Any directories will be added as well.
     *
     * @param path     the root directory of the file to add, or null
     * @param fileName the file (or directory) to add
     * @throws IOException when writing fails
     */
    public void add(final File path, final String fileName) throws IOException {
        File file;
        int index;
        if ( path == null ) {
            file = new File(fileName);
            index = -1;
        } else {
            file = new File(path, fileName);
            // Skips the root path and its separator. With path "/tmp/src" (8 chars), index 9 turns
            // "/tmp/src/a/b.txt" into "a/b.txt".
            index = path.getPath().length() + 1;
        }
        if ( !file.exists() ) {
            throw new FileNotFoundException(Text.get("Msg|FileNotFound", file));
        }
        for ( File f: FileTool.getFilesAndDirectories(file) ) {
            String entryName = f.getPath();
            if(index != -1) {
                // Only valid while every f lies under path; the entry name is relative to it.
                entryName = entryName.substring(index);
            }
            if ( f.isDirectory() ) {
                // A trailing separator makes the entry a directory; addEntry turns it into '/'.
                entryName = entryName + File.separator;
            }
            addEntry(f, entryName);
        }
    }

    /**
     * Add an entry to the JAR file.
     *
     * @param file      the file to add
     * @param entryName the entry name for the file
     * @throws IOException when writing fails
     */
    public void addEntry(final File file, final String entryName) throws IOException {
        if ( !file.exists() ) {
            throw new FileNotFoundException(Text.get("Msg|FileNotFound", file));
        }
        // Zip entry names must use forward slashes, whatever the platform separator is.
        ZipEntry zipEntry = new ZipEntry(entryName.replace(BACKSLASH, SLASH));
        zipEntry.setTime(file.lastModified());
        // With STORED entries the size and CRC must be set before putNextEntry. Zero size and CRC
        // 0 are correct only because no data follows.
        if ( file.isDirectory() || (file.length() == 0) ) {
            zipEntry.setMethod(ZipEntry.STORED);
            zipEntry.setSize(0);
            zipEntry.setCrc(0);
        }
        byte[] data;
        // Directories and empty files get an empty array, so their data is never read.
        if ( !file.isDirectory() && (file.length() != 0) ) {
            data = FileTool.readByteStream(file);
        } else {
            data = new byte[0];
        }
        addEntry(zipEntry, data);
    }

    /**
     * Add an entry to the JAR file.
     *
     * @param entry the entry to add
     * @param data  the data for the entry
     * @throws IOException when writing fails
     */
    public void addEntry(final ZipEntry entry, final byte[] data) throws IOException {
        // The stream opens lazily, so a writer that never adds an entry never creates or truncates
        // the JAR file.
        if ( zipStream == null ) {
            if ( manifest == null ) {
                zipStream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)));
            } else {
                zipStream = new JarOutputStream(new BufferedOutputStream(new FileOutputStream(jarFile)), manifest);
            }
        }
        zipStream.putNextEntry(entry);
        zipStream.write(data, 0, data.length);
        zipStream.closeEntry();
    }

    /**
     * Closes the stream to the JAR file.
     *
     * @throws IOException thrown by JarOutputStream
     */
    public void close() throws IOException {
        // Close does nothing when nothing was added, and no file is created then.
        if ( zipStream != null ) {
            zipStream.close();
        }
    }

    // ------

    private static Manifest createDefaultManifest() {
        Manifest defaultManifest = new Manifest();
        Attributes attributes = defaultManifest.getMainAttributes();
        // The manifest is new, so these checks always pass. They only guard against defaults
        // already being present.
        if ( !attributes.containsKey("Created-By") ) {
            String version = System.getProperty("java.version");
            String vendor = System.getProperty("java.vendor");
            attributes.put(
                    new Attributes.Name("Created-By"), version + " (" + vendor + ")");
        }
        if ( !attributes.containsKey(Attributes.Name.MANIFEST_VERSION) ) {
            attributes.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        }
        return defaultManifest;
    }

}
