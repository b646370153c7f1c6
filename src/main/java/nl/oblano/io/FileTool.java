package nl.oblano.io;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.nio.file.AccessDeniedException;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nl.oblano.util.ApplicationException;

/**
 * Class with static methods for handling files and directories.
 */

@SuppressWarnings("WeakerAccess")
public final class FileTool {

    private FileTool() {
        // prevents instantiation
    }

    /**
     * Returns the JAR file or class directory that holds the given class.
     *
     * @param type the class
     * @return the JAR file or directory
     */
    public static File getEnclosingFile(final Class<?> type) {
        try {
            // Going through the URI turns escapes such as %20 in the location back into plain
            // characters. A class without a code source, such as one from the bootstrap loader,
            // gives a NullPointerException here.
            return new File(type.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch ( URISyntaxException exc ) {
            // A location that is not a valid URI counts as a programming error, so it is rethrown
            // unchecked.
            throw new IllegalStateException(exc);
        }
    }

    /**
     * Copies a stream to another stream and closes both.
     *
     * @param source      the stream to read
     * @param destination the stream to write
     * @throws IOException when reading or writing fails
     */
    public static void copy(final InputStream source, final OutputStream destination) throws IOException {
        // Both streams are closed even when the copy fails, output first, then input.
        try ( InputStream input = source; OutputStream output = destination ) {
            input.transferTo(output);
        }
    }

    /**
     * Copies a file, replacing the target when it exists.
     *
     * @param source the file to copy
     * @param target the copy
     * @throws IOException when copying fails
     */
    public static void copy(final File source, final File target) throws IOException {
        // When the target is a directory that is not empty, the copy fails instead of replacing
        // it.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Removes everything inside a directory, but not the directory itself.
     *
     * @param directory the directory
     * @throws ApplicationException when something cannot be removed
     */
    public static void cleanUpDirectory(final File directory) throws ApplicationException {
        try {
            // A missing or unreadable directory lists nothing, so nothing is removed and no error
            // is raised.
            for ( File file: listFiles(directory) ) {
                // The first failure stops the loop; entries that were already removed stay
                // removed.
                removeDirectory(file);
            }
        } catch ( IOException exc ) {
            throw new ApplicationException("Unable to clean up directory " + directory, exc);
        }
    }

    /**
     * Creates a directory with the parent directories it needs.
     *
     * @param directory the directory
     * @throws ApplicationException when the directory cannot be created
     */
    public static void createDirectory(final File directory) throws ApplicationException {
        try {
            // An existing directory is not an error, but a file in the way is.
            Files.createDirectories(directory.toPath());
        } catch ( IOException exc ) {
            throw new ApplicationException("Unable to create directory " + directory, exc);
        }
    }

    /**
     * Removes a file, or a directory with everything inside it.
     *
     * @param directory the directory or file
     * @throws IOException when something cannot be removed
     */
    public static void removeDirectory(final File directory) throws IOException {
        // A missing path gives an empty list, so removing it is not an error.
        final List<File> files = getFilesAndDirectories(directory);
        // Children come after their parents, so they are removed first.
        Collections.reverse(files);
        for ( File file: files ) {
            // Files.delete refuses a directory that is not empty, so this only works in the
            // reversed order. A symbolic link is removed itself, never its target.
            Files.delete(file.toPath());
        }
    }

    /**
     * Returns the files and directories directly inside a directory; none for a missing directory.
     *
     * @param directory the directory
     * @return the files and directories
     */
    public static List<File> listFiles(final File directory) {
        // File.listFiles returns null for a missing path, for a plain file and on an I/O error;
        // all three give an empty list.
        final File[] files = directory.listFiles();
        if ( files == null ) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList so callers may add to or remove from the result; Arrays.asList
        // alone has a fixed size.
        return new ArrayList<>(Arrays.asList(files));
    }

    /**
     * Returns the files, not the directories, anywhere under a directory.
     *
     * @param directory the directory
     * @return the files
     */
    public static List<File> getFiles(final File directory) {
        final List<File> files = new ArrayList<>();
        for ( File file: getFilesAndDirectories(directory) ) {
            // isFile follows links, so a link to a file is included, while links to directories
            // are never descended into.
            if ( file.isFile() ) {
                files.add(file);
            }
        }
        return files;
    }

    /**
     * Returns a file or a directory with everything under it, each directory before its contents.
     * A missing file gives an empty list. A symbolic link is listed itself and never followed.
     *
     * @param file the file or directory
     * @return the files and directories
     */
    public static List<File> getFilesAndDirectories(final File file) {
        final List<File> list = new ArrayList<>();
        // NOFOLLOW_LINKS makes a dangling link count as present, so it is listed and can be
        // removed.
        if ( Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS) ) {
            list.add(file);
            // Not following links keeps the walk inside the tree and avoids endless loops through
            // a link to an ancestor.
            if ( !Files.isSymbolicLink(file.toPath()) ) {
                for ( File child: listFiles(file) ) {
                    list.addAll(getFilesAndDirectories(child));
                }
            }
        }
        return list;
    }

    /**
     * Returns the temporary directory of the system.
     */
    public static File getTemporaryDirectory() {
        return new File(System.getProperty("java.io.tmpdir"));
    }

    /**
     * Reads all bytes of a file.
     *
     * @param file the file
     * @return the bytes
     * @throws IOException when reading fails
     */
    public static byte[] readByteStream(final File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Reads the lines of a text file.
     *
     * @param file    the file
     * @param charset the charset of the file
     * @return the lines
     * @throws IOException when reading fails
     */
    public static List<String> readTextLines(final File file, final Charset charset) throws IOException {
        // Bytes that are not valid in the charset make this fail with a MalformedInputException.
        return Files.readAllLines(file.toPath(), charset);
    }

    /**
     * Writes lines to a text file, each ended by the line separator of the system.
     *
     * @param file    the file
     * @param lines   the lines
     * @param charset the charset of the file
     * @throws IOException when writing fails
     */
    public static void writeTextLines(final File file, final List<String> lines, final Charset charset)
            throws IOException {
        // Creates the file or truncates an existing one; the last line also gets a separator.
        Files.write(file.toPath(), lines, charset);
    }

    /**
     * Tests whether a denied access to a file is somewhere in the chain of causes.
     *
     * @param throwable the throwable
     * @return true when access was denied
     */
    public static boolean isCausedByAccessDenied(final Throwable throwable) {
        // Walks the whole chain of causes, starting with the throwable itself; null gives false.
        for ( Throwable cause = throwable; cause != null; cause = cause.getCause() ) {
            final String message = cause.getMessage();
            // Besides AccessDeniedException, errors from the older java.io classes are recognised
            // by their message text, as Unix and Windows word it.
            if ( cause instanceof AccessDeniedException ||
                    (message != null && (message.contains("Permission denied") || message.contains("Access is denied"))) ) {
                return true;
            }
        }
        return false;
    }

}
