package nl.oblano.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command of the operating system and keeps what it printed.
 */
public final class SystemCommand {

    private final String[] command;
    private final List<String> outputs = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    /**
     * Stays -1 until execute has run to the end.
     */
    private int exitValue = -1;

    /**
     * Constructor.
     * @param command the program and its arguments
     */
    public SystemCommand(final String... command) {
        this.command = command;
    }

    /**
     * Runs the command and waits until it ends.
     * @throws IOException          if the command cannot be started or read
     * @throws InterruptedException if the wait is interrupted
     */
    public void execute() throws IOException, InterruptedException {
        // Both lists are cleared first, so a second run keeps only its own lines.
        outputs.clear();
        errors.clear();
        final Process process = new ProcessBuilder(command).start();
        // Closing the input at once gives the command end of input, so a command that reads it
        // does not wait for lines that never come.
        process.getOutputStream().close();
        // The error output is read beside the standard output, so neither can fill up and block
        // the command.
        final Thread errorReader = new Thread(() -> readLines(process.getErrorStream(), errors));
        errorReader.start();
        readLines(process.getInputStream(), outputs);
        // Joined before the exit value is read, so the error lines are complete once execute
        // returns.
        errorReader.join();
        exitValue = process.waitFor();
    }

    public int getExitValue() {
        return exitValue;
    }

    /**
     * Returns the lines of the standard output.
     */
    public List<String> getOutputs() {
        // This is the list itself, and a later execute clears it.
        return outputs;
    }

    /**
     * Returns the lines of the error output.
     */
    public List<String> getErrors() {
        return errors;
    }

    private static void readLines(final InputStream stream, final List<String> lines) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (final IOException ignored) {
            // The stream ends with the process.
        }
    }

}
