package nl.oblano.installer.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.util.ApplicationException;
import nl.oblano.util.Environment;
import nl.oblano.util.SystemCommand;

/**
 * Provides tools for the installer.
 */
public final class InstallerTool {

    private static final String SINGLE_QUOTE = "'";

    private InstallerTool() {}

    /**
     * Runs a program with given argument as administrator.
     * The user may need to confirm the run with administrator rights.
     * This operation only works if provided by the operating system.
     * @param programFile program file
     * @param argument    argument
     * @throws Throwable if running was not possible
     */
    public static void runAsAdministrator(final File programFile,
                                          final String argument) throws Throwable {
        if (!Environment.isWindows()) {
            throw new IllegalStateException("This is not a Windows system");
        }
        final String program = quote(programFile.getPath());
        final SystemCommand command = new SystemCommand("powershell.exe",
                                                        "Start-Process",
                                                        program,
                                                        "-Argument",
                                                        quote(argument),
                                                        "-verb",
                                                        "RunAs");
        // Start-Process returns once the elevated process is launched, or fails when the launch
        // is refused.
        command.execute();
        if (command.getExitValue() != 0) {
            throw new IllegalStateException("Problem starting as administrator: " + command.getErrors());
        }
    }

    /**
     * Single quotes inside a PowerShell single quoted string are escaped by doubling them.
     */
    private static String quote(final String text) {
        return SINGLE_QUOTE + text.replace(SINGLE_QUOTE, SINGLE_QUOTE + SINGLE_QUOTE) + SINGLE_QUOTE;
    }

    /**
     * Runs a program as regular user if the installing system is Unix based.
     * This means that if a program is installed by root, the program can
     * still be run by a regular user.
     * @param programFile program file
     * @throws Throwable if running was not possible
     */
    public static void runAsUser(final File programFile) throws Throwable {
        if (Environment.isWindows()) {
            throw new IllegalStateException("This is not allowed on a Windows system");
        }
        final String user = InstallerSystem.getSudoUser();
        final SystemCommand command;
        // Under sudo the program is run as the invoking user instead of root.
        if (user != null) {
            command = new SystemCommand("sudo", "-u", user, programFile.getPath());
        } else {
            command = new SystemCommand(programFile.getPath());
        }
        command.execute();
        if (command.getExitValue() != 0) {
            System.out.println("Problem starting: " + programFile.getPath());
            System.out.println("Command errors: " + command.getErrors());
        }
    }

    /**
     * Creates new directories for the given directory, but only if it does not yet exist.
     * @param directory directory
     * @return list with created directories
     * @throws InstallerException is the directory could not be created
     */
    public static List<File> createDirectories(final File directory) throws InstallerException {
        if (directory.isDirectory()) {
            return Collections.emptyList();
        } else {
            try {
                final List<File> list = new ArrayList<>();
                File test = directory;
                // Collects every missing ancestor, top-most first, so that the list says which
                // directories this call created. Example: with only /a present, /a/b/c gives
                // [/a/b, /a/b/c].
                while (test != null && !test.isDirectory()) {
                    list.add(0, test);
                    test = test.getParentFile();
                }
                FileTool.createDirectory(directory);
                return list;
            } catch (final ApplicationException exc) {
                throw new InstallerException(exc.getMessage(), exc);
            }
        }
    }

    /**
     * Encodes the bytes of a file with Base64.
     * For the encoding, {@link Base64#getEncoder() Base64.getEncoder()} is used.
     * The line separator is <tt>"\r\n"</tt>
     * @param file file
     * @return string of Base64 chars
     * @throws IOException when reading the file was not possible
     */
    public static String encodeToString(final File file) throws IOException {
        final String text = Base64.getEncoder().encodeToString(FileTool.readByteStream(file));
        final int size = 76;
        final String delimiter = "\r\n";

        final int length = text.length();
        // The output is split into lines of 76 characters separated by CRLF, with no separator
        // after the last line. Example: 160 characters give two full lines plus 8 characters.
        final int total = length / size;
        final int remainder = length % size;
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < total; i++) {
            builder.append(text.substring(i * size, (i + 1) * size)).append(delimiter);
        }
        if (remainder != 0) {
            builder.append(text.substring(total * size));
        }

        return builder.toString();
    }

    /**
     * Convert the file to the correct newline format for the current operating system.
     * @param file text file
     * @throws InstallerException on error
     */
    public static void convertFileFormat(final File file) throws InstallerException {
        try {
            switch (Environment.getOsGroup()) {
                case UNIX -> NewLineConverter.convert(file, NewLineConverter.Format.UNIX);
                case WINDOWS -> NewLineConverter.convert(file, NewLineConverter.Format.WINDOWS);
                case MAC -> NewLineConverter.convert(file, NewLineConverter.Format.MAC);
            }
        } catch (final Exception exc) {
            throw new InstallerException(Text.get("Msg|FailedToConvertFileFormat", file), exc);
        }
    }

    /**
     * Sets the read, write and execute permissions for the given file.
     * The first digit of the mode applies to the owner; the second digit decides
     * whether a permission granted to the owner also applies to everybody else.
     * @param file    file to change the permissions for
     * @param mode    mode as octal digits
     */
    public static void setLinuxFilePermissions(final File file, final String mode) {
        if (!file.exists()) {
            return;
        }
        // Modes shorter than two digits are ignored; digits after the second are not used.
        if (mode.length() < 2) {
            return;
        }
        // user
        boolean value;
        boolean ownerOnly;
        value = isReadable(mode.charAt(0));
        // Each permission is granted to everybody only when the second digit also has it. Example:
        // "75" makes the file readable and executable by all, but writable by the owner only.
        ownerOnly = value && !isReadable(mode.charAt(1));
        file.setReadable(value, ownerOnly);
        value = isWritable(mode.charAt(0));
        ownerOnly = value && !isWritable(mode.charAt(1));
        file.setWritable(value, ownerOnly);
        value = isExecutable(mode.charAt(0));
        ownerOnly = value && !isExecutable(mode.charAt(1));
        file.setExecutable(value, ownerOnly);
    }

    private static boolean isReadable(final char mode) {
        // Only the low three bits count, and the ASCII code of '0' to '7' has exactly the digit's
        // value in those bits.
        return (mode & 0x4) == 0x4;
    }

    private static boolean isWritable(final char mode) {
        return (mode & 0x2) == 0x2;
    }

    private static boolean isExecutable(final char mode) {
        return (mode & 0x1) == 0x1;
    }

}
