package nl.oblano.installer.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import nl.oblano.text.Text;

/**
 * Tool for converting from one new line format to another.
 */

@SuppressWarnings("unused")
public final class NewLineConverter {

    /**
     * The available formats.
     */
    public enum Format {
        WINDOWS("\r\n"),
        UNIX("\n"),
        /**
         * MAC also uses "\n", so MAC and UNIX give identical output.
         */
        MAC("\n");

        private final String endOfLine;

        Format(final String endOfLine) {
            this.endOfLine = endOfLine;
        }

        /**
         * Returns the end of line character(s).
         */
        public String getEndOfLine() {
            return endOfLine;
        }

    }

    /**
     * Converts the new line format of a text file.
     *
     * @param source the text file
     * @param format the new line format
     * @throws IOException when writing fails
     */
    public static void convert(final File source, final Format format) throws IOException {
        // A directory is checked first so it gets its own message rather than FileNotFound.
        if ( source.isDirectory() ) {
            throw new IOException("Can't convert directory " + source.getPath());
        }
        if ( !source.isFile() ) {
            throw new FileNotFoundException(Text.get("Msg|FileNotFound", source));
        }
        // Output goes to a sibling ".tmp" file, which replaces the source only after everything
        // has been written.
        File target = new File(source + ".tmp");
        BufferedReader reader = null;
        PrintWriter writer = null;
        try {
            // Reads and writes with the platform default charset. readLine drops \n, \r and \r\n
            // alike, so line endings of every kind are normalised.
            reader = new BufferedReader(new FileReader(source));
            writer = new PrintWriter(new BufferedWriter(new FileWriter(target)), true);
            String line;
            while ( (line = reader.readLine()) != null ) {
                // Every line gets a terminator, including the last one, even when the source had
                // none.
                writer.write(line + format.getEndOfLine());
            }
            // PrintWriter keeps write errors to itself, so they are asked for before the source
            // is replaced.
            if ( writer.checkError() ) {
                throw new IOException("Unable to write " + target);
            }
        } finally {
            try {
                if ( reader != null ) {
                    reader.close();
                }
            } catch ( Exception ignored ) {
                // ignore
            }
            try {
                if ( writer != null ) {
                    writer.close();
                }
            } catch ( Exception ignored ) {
                // ignore
            }
        }
        // Windows cannot rename onto an existing file, so the source is deleted first. If the
        // rename then fails, only the .tmp copy is left.
        source.delete();
        if(!target.renameTo(source)) {
            throw new IOException("Unable to rename " + target + " to " + source);
        }
    }

}
