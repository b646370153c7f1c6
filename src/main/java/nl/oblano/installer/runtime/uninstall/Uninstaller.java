/*
 * Removes the files recorded by an earlier installation. On Windows, unless the first argument is
 * the marker, main copies the file enclosing this class and the data file into the shared
 * installer temporary directory, starts that copy elevated with the marker, and exits. Otherwise,
 * or when that fails, execute runs in this process. It reads a serialized map from the data file
 * (or a classpath resource with the same name), takes the installed file list and install time
 * from it, and deletes files in repeated passes. The status field moves from PREPARING to BUSY to
 * FINISHED or ABORTED, and its value becomes the process exit code.
 */
package nl.oblano.installer.runtime.uninstall;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.installer.InstallerConstants;
import nl.oblano.installer.runtime.InstallerStatus;
import nl.oblano.installer.util.InstallerException;
import nl.oblano.installer.util.InstallerSystem;
import nl.oblano.installer.util.InstallerTool;
import nl.oblano.installer.util.Logger;
import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.util.Environment;
import nl.oblano.util.LocaleTool;

/**
 * Uninstaller.
 */
public class Uninstaller {

    /**
     * Marker for the elevated copy: as the first argument it turns delegation off, so the
     * relaunched process removes files itself instead of delegating again.
     */
    private static final String GO_FOR_IT = "goforit";
    /**
     * Receives the copies made for delegation and also holds the log file, because createLogger
     * writes into this same directory.
     */
    private static final File TMP_DIRECTORY = InstallerSystem.getTemporaryDirectory();
    private static final Logger logger = InstallerSystem.createLogger("Uninstaller.log");
    /**
     * Deserialization accepts only java.lang, java.util and java.io.File classes and the install
     * map with its data classes and OS groups, and rejects everything else.
     */
    private static final ObjectInputFilter DATA_FILTER = ObjectInputFilter.Config.createFilter(
            "java.lang.*;java.util.*;java.io.File;nl.oblano.installer.data.*;nl.oblano.util.Environment$OsGroup;!*");

    /**
     * Read by main after execute to choose the exit code and to decide whether to schedule the
     * program and data file for deletion.
     */
    private InstallerStatus status;


    public Uninstaller() {
        this.status = InstallerStatus.PREPARING;
        Text.setLocale(LocaleTool.getDefaultProgramLocale());
        Text.addResources(InstallerConstants.TEXT_RESOURCES);
    }

    /**
     * Any exception ends in ABORTED instead of propagating. This covers a missing data file, a
     * value of the wrong type (ClassCastException) and a missing "Time" entry, whose unboxing
     * throws NullPointerException.
     */
    private void execute() {
        logger.logMessage("Uninstaller started");
        try {
            final Map<String, Object> uninstallData = getUninstallData();
            @SuppressWarnings("unchecked")
            final List<File> installedFiles = (List<File>)uninstallData.get("Installed Files");
            final long time = (Long)uninstallData.get("Time");
            // BUSY is set only after the data is read, so a data failure goes straight from
            // PREPARING to ABORTED.
            setStatus(InstallerStatus.BUSY);
            removeInstalledFiles(installedFiles, time);
            logger.logMessage("Uninstaller is finished");
            setStatus(InstallerStatus.FINISHED);
        } catch (final Exception exc) {
            logger.logMessage(exc);
            logger.logMessage("Uninstaller is aborted");
            setStatus(InstallerStatus.ABORTED);
        }
    }


    /**
     * Main method.
     * @param arguments possible arguments
     */
    public static void main(final String[] arguments) {

        logger.logStart();

        // True only on Windows without the marker. For example, no arguments gives true, while
        // ["goforit"] gives false; on other systems it is always false.
        final boolean delegate = Environment.isWindows() && (arguments.length == 0 || !arguments[0].equals(GO_FOR_IT));
        final File programFile = getUninstallerFile();
        final File dataFile = getDataFile();

        // On Windows the data file must exist beside the program; elsewhere getUninstallData may
        // still fall back to the classpath resource.
        if (Environment.isWindows() && !dataFile.exists()) {
            logger.logMessage("Data file not found: " + dataFile);
            logger.logMessage("Uninstaller is aborted");
            exit(InstallerStatus.ABORTED.getValue());
        }
        final Uninstaller uninstaller = new Uninstaller();

        if (delegate) {
            logger.logMessage("Attempting to delegate...");
            try {
                // The result of mkdirs is ignored; if the directory is still missing, the copy
                // below throws and the in-process fallback runs.
                if (!TMP_DIRECTORY.isDirectory()) {
                    //noinspection ResultOfMethodCallIgnored
                    TMP_DIRECTORY.mkdirs();
                }
                // The copies keep their file names, so in the relaunched copy getDataFile resolves
                // to the copied data file beside it.
                final File targetProgramFile = new File(TMP_DIRECTORY, programFile.getName());
                final File targetDataFile = new File(TMP_DIRECTORY, dataFile.getName());
                FileTool.copy(programFile, targetProgramFile);
                FileTool.copy(dataFile, targetDataFile);
                InstallerTool.runAsAdministrator(targetProgramFile, GO_FOR_IT);
                logger.logMessage("Delegated to " + targetProgramFile);
                // After a successful launch this process removes nothing. Any Throwable above
                // skips this exit and falls through to unelevated removal.
                System.exit(0);
            } catch (final Throwable exc) {
                logger.logMessage("Failed to delegate");
                logger.logMessage(exc);
            }
        }
        uninstaller.execute();
        // Only a finished run schedules its own program and data file for deletion at JVM exit; in
        // the delegated run these are the temporary copies.
        if (uninstaller.getStatus() == InstallerStatus.FINISHED) {
            dataFile.deleteOnExit();
            programFile.deleteOnExit();
        }
        exit(uninstaller.getStatus().getValue());
    }

    private InstallerStatus getStatus() {
        return status;
    }

    private void setStatus(final InstallerStatus status) {
        this.status = status;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> getUninstallData() throws InstallerException {
        HashMap<String, Object> uninstallData = null;
        final File dataFile = getDataFile();
        try {
            InputStream stream;
            if (dataFile.exists()) {
                stream = new FileInputStream(dataFile);
            } else {
                stream = getClass().getResourceAsStream("/" + dataFile.getName());
            }
            // Both the stream and the ObjectInputStream are closed, even when readObject fails.
            try (stream; ObjectInputStream input = new ObjectInputStream(stream)) {
                input.setObjectInputFilter(DATA_FILTER);
                uninstallData = (HashMap<String, Object>)input.readObject();
            }
        } catch (final Exception exc) {
            logger.logMessage(exc);
        }
        if (uninstallData == null) {
            throw new InstallerException("No uninstall data found");
        }
        return uninstallData;
    }

    /**
     * Works in passes. A non-empty directory, or a file whose deletion fails, goes into the next
     * pass. Passes repeat while the previous pass deleted something. For [dir, dir/a]: pass 1
     * defers dir and deletes a; pass 2 deletes the now empty dir; pass 3 has nothing left and
     * stops.
     */
    private void removeInstalledFiles(final List<File> installedFiles, final long time) {
        logger.logMessage("Removing installed files");
        List<File> toDoList = installedFiles;
        List<File> remainingList = new ArrayList<>();
        final List<File> logList = new ArrayList<>();
        boolean changed = true;
        while (changed) {
            changed = false;
            for (final File file : toDoList) {
                if (!file.exists()) {
                    logger.logMessage("File does not exist: " + file);
                    continue;
                }
                if (file.isDirectory() && file.list().length > 0) {
                    remainingList.add(file);
                    continue;
                }
                // A file modified at or after the install time is kept and never retried. For
                // example, lastModified 5000 ms after time logs a difference of 5 seconds.
                if (!file.isDirectory() && file.lastModified() >= time) {
                    final long difference = (file.lastModified() - time) / 1000;
                    logger.logMessage("Not allowed to remove file: " + file + " (time difference is: " + difference + " seconds)");
                    continue;
                }
                try {
                    Files.delete(file.toPath());
                    changed = true;
                } catch (final Exception exc) {
                    remainingList.add(file);
                    // Each failing file has its error logged once, even across many passes.
                    if (!logList.contains(file)) {
                        logger.logMessage(exc.getMessage());
                        logList.add(file);
                    }
                }
            }
            toDoList = remainingList;
            remainingList = new ArrayList<>();
        }
        // What is left after the last pass that made no progress: non-empty directories and files
        // whose deletion kept failing.
        for (final File file : toDoList) {
            logger.logMessage("Failed to remove: " + file);
        }
    }

    private static File getUninstallerFile() {
        return FileTool.getEnclosingFile(Uninstaller.class);
    }

    private static File getDataFile() {
        return new File(getUninstallerFile().getParentFile(), InstallerSystem.getUninstallerDataFileName());
    }

    private static void exit(final int status) {
        try {
            // On Windows a non-zero status waits 30 seconds before the exit; zero exits at once.
            if (Environment.isWindows() && status != 0) {
                Thread.sleep(30000);
            }
        } catch (final InterruptedException ignored) {}
        System.exit(status);
    }

}
