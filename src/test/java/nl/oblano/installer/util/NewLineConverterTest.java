/*
 * Tests NewLineConverter.convert, which rewrites a file's line ends in place by going through a
 * converted copy next to the source. The tests cover both directions, a missing final line end, a
 * copy that cannot be written, and a folder passed in place of a file.
 */
package nl.oblano.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewLineConverterTest {

    @TempDir
    Path folder;

    @Test
    void convertsLineEndsBothWaysAndEndsTheLastLine() throws IOException {
        final File file = folder.resolve("text.txt").toFile();
        Files.writeString(file.toPath(), "one\ntwo");

        NewLineConverter.convert(file, NewLineConverter.Format.WINDOWS);
        // The last line "two" had no line end and gets one.
        assertEquals("one\r\ntwo\r\n", Files.readString(file.toPath()));
        NewLineConverter.convert(file, NewLineConverter.Format.UNIX);
        // Converting back turns each CRLF into LF and keeps the final line end added before.
        assertEquals("one\ntwo\n", Files.readString(file.toPath()));
    }

    @Test
    void keepsTheSourceWhenTheCopyCannotBeWritten() throws IOException {
        final File file = folder.resolve("text.txt").toFile();
        Files.writeString(file.toPath(), "one\ntwo");
        // A full disk: the converted copy goes to /dev/full.
        Files.createSymbolicLink(folder.resolve("text.txt.tmp"), Path.of("/dev/full"));

        // The write error reaches the caller as an IOException.
        assertThrows(IOException.class, () -> NewLineConverter.convert(file, NewLineConverter.Format.WINDOWS));
        // The source still holds its old text, so it is replaced only after the copy has been
        // written.
        assertEquals("one\ntwo", Files.readString(file.toPath()));
    }

    @Test
    void refusesAFolder() {
        // A folder is refused with an IOException rather than being skipped.
        assertThrows(IOException.class, () -> NewLineConverter.convert(folder.toFile(), NewLineConverter.Format.UNIX));
    }

}
