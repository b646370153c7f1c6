/*
 * Runs real commands through SystemCommand and checks the output lines, error lines and exit value
 * it collects. printf and ls must be on the path.
 */
package nl.oblano.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.io.IOException;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemCommandTest {

    @Test
    void executeKeepsTheOutputLinesAndTheExitValue() throws IOException, InterruptedException {
        // Java passes the two characters backslash and n, and printf turns each pair into a
        // newline, which gives two output lines.
        final SystemCommand command = new SystemCommand("printf", "one\\ntwo\\n");
        command.execute();
        assertEquals(List.of("one", "two"), command.getOutputs());
        assertEquals(0, command.getExitValue());

        final SystemCommand failing = new SystemCommand("ls", "/no/such/folder");
        failing.execute();
        assertNotEquals(0, failing.getExitValue());
        // ls writes its complaint to standard error, and that output ends up in getErrors.
        assertFalse(failing.getErrors().isEmpty());
    }

}
