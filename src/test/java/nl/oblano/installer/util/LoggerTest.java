/*
 * Tests Logger writing to a file whose folder does not yet exist. logStart writes a blank line and
 * a dated separator, a message with a newline becomes two lines, and an InstallerException is
 * logged as its message alone.
 */
package nl.oblano.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LoggerTest {

    @TempDir
    Path folder;

    @Test
    void logsTheStartLineMessagesAsLinesAndAnInstallerExceptionAsItsMessage() throws IOException {
        final File file = folder.resolve("logs/Test.log").toFile();
        // The logs folder is not created here, so the logger has to create it before the file can
        // be read back.
        final Logger logger = new Logger(file);

        logger.logStart();
        logger.logMessage("first\nsecond");
        logger.logMessage(new InstallerException("Not installed"));

        final List<String> lines = Files.readAllLines(file.toPath());
        assertEquals(5, lines.size());
        assertEquals("", lines.get(0));
        // The separator is a yyyy-MM-dd HH:mm:ss stamp with ten dashes and a space on each side.
        assertTrue(lines.get(1).matches("---------- \\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} ----------"));
        assertEquals(List.of("first", "second", "Not installed"), lines.subList(2, 5));
    }

    @Test
    void takesABareFileNameForTheWorkingDirectory() {
        // A bare name without a parent folder is kept as the same relative file and not turned
        // into an absolute path.
        assertEquals(new File("Test.log"), new Logger(new File("Test.log")).getLogFile());
    }

}
