/*
 * Appends messages and stack traces to a log file, opening it in append mode for each write and
 * closing it right after, so no file handle stays open between calls. The public logMessage
 * methods also echo to the console, while logStart writes only to the file, marking a new run with
 * a timestamped line. Any error while writing the file is swallowed.
 */
package nl.oblano.installer.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import nl.oblano.util.StringTool;

public final class Logger {

    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private final File logFile;

    public Logger(final File logFile) {
        this.logFile = logFile;
        File dir = logFile.getParentFile();
        // getParentFile() returns null for a bare file name, which goes into the working
        // directory. The result of mkdirs is ignored, so a failure shows up only as lost log
        // lines.
        if(dir != null && !dir.exists()) {
            dir.mkdirs();
        }
    }

    public File getLogFile() {
        return logFile;
    }

    public void logStart() {
        log("");
        log("---------- " + DATE_FORMAT.format(new Date()) + " ----------");
    }

    public void logMessage(final Throwable exc) {
        // An InstallerException without a cause counts as a message for the user, so only its text
        // is logged, without a stack trace.
        if ( (exc instanceof InstallerException) && (exc.getCause() == null) ) {
            logMessage(exc.getMessage());
        } else {
            exc.printStackTrace();
            log(exc);
        }
    }

    public void logMessage(final String message) {
        System.out.println(message);
        log(message);
    }

    // ------

    private void log(final Object object) {
        PrintWriter writer = null;
        try {
            // Append mode keeps the lines of earlier runs.
            writer = new PrintWriter(new BufferedWriter(new FileWriter(logFile.getPath(), true)), true);
            if(object instanceof Throwable) {
                ((Throwable) object).printStackTrace(writer);
            } else if(object instanceof String) {
                // Each token is written with println, so the file gets the platform line
                // separator.
                for(String token: StringTool.getTokens((String) object, '\n')) {
                    writer.println(token);
                }
            }
        } catch ( Exception ignoredExc ) {
            // ignore
        } finally {
            try {
                if ( writer != null ) {
                    writer.close();
                }
            } catch ( Exception ignoredExc ) {
                // ignore
            }
        }
    }

}
