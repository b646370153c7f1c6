/*
 * Tests two helpers of FileTool. getFilesAndDirectories walks a tree depth first with each
 * directory before its contents and gives an empty list for a missing path. cleanUpDirectory
 * empties a folder, symbolic links included, and keeps the folder itself.
 */
package nl.oblano.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.oblano.util.ApplicationException;

class FileToolTest {

    @TempDir
    Path folder;

    @Test
    void getFilesAndDirectoriesGivesEachDirectoryBeforeItsContents() throws IOException {
        final File top = folder.resolve("top").toFile();
        final File sub = new File(top, "sub");
        final File file = new File(sub, "file.txt");
        Files.createDirectories(sub.toPath());
        Files.writeString(file.toPath(), "x");

        assertEquals(List.of(top, sub, file), FileTool.getFilesAndDirectories(top));
        // A path that does not exist gives an empty list instead of an exception.
        assertEquals(List.of(), FileTool.getFilesAndDirectories(new File(top, "missing")));
    }

    @Test
    void cleanUpDirectoryEmptiesTheDirectoryAndKeepsIt() throws IOException, ApplicationException {
        final File top = folder.resolve("top").toFile();
        Files.createDirectories(top.toPath().resolve("sub/deeper"));
        Files.writeString(top.toPath().resolve("sub/deeper/file.txt"), "x");
        Files.writeString(top.toPath().resolve("file.txt"), "x");
        // A link to a folder elsewhere is removed, and the folder it points at is left alone.
        final Path outside = Files.createDirectories(folder.resolve("outside"));
        Files.writeString(outside.resolve("kept.txt"), "x");
        // The link sits inside top and points at the folder outside it.
        Files.createSymbolicLink(top.toPath().resolve("link"), outside);

        FileTool.cleanUpDirectory(top);

        assertTrue(top.isDirectory());
        // The folder is empty afterwards: the loose file, the nested folders and the link have all
        // been removed.
        assertEquals(List.of(), FileTool.listFiles(top));
        assertTrue(Files.isRegularFile(outside.resolve("kept.txt")));
    }

}
