package nl.oblano.io;

import java.io.File;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.oblano.event.EventListener;
import nl.oblano.event.EventProducer;
import nl.oblano.util.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class for monitoring files on changes.
 * <br/>Use registerFile() to add and unregisterFile() to remove files.
 * Use addEventListener() for receiving info about the monitored files.
 */

@SuppressWarnings("WeakerAccess")
public final class FileMonitor extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(FileMonitor.class);

    private static final int DEFAULT_SCAN_TIME = 2000;

    /**
     * The states a file can be in, based on the modification time.
     */
    public enum State {
        ADDED,
        DELETED,
        CHANGED,
        UNCHANGED
    }

    /**
     * Stays false on case-sensitive platforms. The flag enables an exact-case check only where the
     * file system ignores case.
     */
    private final boolean caseSensitive;
    private final Map<Key, Info> fileMap;
    private final EventProducer eventProducer;
    private int scanTime;
    /**
     * Volatile, since it is set from another thread. The scan thread sleeps up to scanTime between
     * checks.
     */
    private volatile boolean cancelled;

    /**
     * Constructor.
     *
     * @param caseSensitive is the register and unregister with case-sensitive file paths?
     */
    public FileMonitor(final boolean caseSensitive) {
        super();
        setName("File Monitor");
        // As a daemon, the monitor never keeps the JVM alive.
        setDaemon(true);
        if ( !Environment.isCaseSensitive() ) {
            this.caseSensitive = caseSensitive;
        } else {
            this.caseSensitive = false;
        }
        this.fileMap = new ConcurrentHashMap<>();
        this.eventProducer = new EventProducer();
        this.scanTime = DEFAULT_SCAN_TIME;
    }

    /**
     * The time span for scanning files.
     */
    public int getScanTime() {
        return scanTime;
    }

    /**
     * Sets the time span for scanning files.
     *
     * @param scanTime the time in milliseconds
     */
    public void setScanTime(final int scanTime) {
        this.scanTime = scanTime;
    }

    /**
     * Registers a file for monitoring.
     *
     * @param file the file to register
     */
    public synchronized void registerFile(final File file) {
        if(file == null) {
            throw new IllegalArgumentException("File is null");
        }
        Key key = new Key(file, caseSensitive);
        Info info = fileMap.get(key);
        if(info == null) {
            // -1 marks "does not exist". A file that is missing when registered is reported ADDED
            // on the first scan that finds it.
            long currentTime = -1;
            if ( exists(file, caseSensitive) ) {
                currentTime = file.lastModified();
            }
            fileMap.put(key, new Info(currentTime));
        } else {
            // Registrations are reference-counted, so a file stays monitored until it is
            // unregistered as many times as it was registered.
            info.counter++;
        }
    }

    /**
     * Removes the file from the monitor list.
     *
     * @param file the file to remove
     */
    public synchronized void unregisterFile(final File file) {
        if ( file == null ) {
            return;
        }
        Key key = new Key(file, caseSensitive);
        Info info = fileMap.get(key);
        if(info != null) {
            info.counter--;
            if(info.counter < 1) {
                fileMap.remove(key);
            }
        }
    }

    /**
     * Removes all files from the monitor list.
     */
    public synchronized void unregisterAllFiles() {
        fileMap.clear();
    }

    /**
     * Stops running the file monitor.
     */
    public void cancel() {
        cancelled = true;
    }

    public void addEventListener(final EventListener listener) {
        eventProducer.addEventListener(listener);
    }

    public void removeEventListener(final EventListener listener) {
        eventProducer.removeEventListener(listener);
    }

    /**
     * Get a report on the current status of the file monitor.
     */
    @SuppressWarnings("WeakerAccess")
    public String getStatusReport() {
        StringBuilder builder = new StringBuilder();
        for(Key key: getKeys()) {
            builder.append(key.file).append(" - ").append(fileMap.get(key)).append("\n");
        }
        return builder.toString();
    }

    @SuppressWarnings("BusyWait")
    @Override
    public void run() {
        if ( logger.isDebugEnabled() ) {
            logger.debug(getName() + " started");
        }
        // These lists are reused each round and cleared after notification. Listeners get live
        // references, so they must copy the lists before returning to keep them.
        final List<File> added = new ArrayList<>();
        final List<File> deleted = new ArrayList<>();
        final List<File> changed = new ArrayList<>();
        while ( (!isInterrupted()) && (!cancelled) ) {
            for (final Key key: getKeys()) {
                final State state = getFileState(key);
                // A null state means the key was unregistered after the snapshot was taken.
                if(state == null) {
                    continue;
                }
                if(logger.isDebugEnabled() && (state != State.UNCHANGED)) {
                    logger.debug(state + " " + key.file);
                }
                if ( state == State.ADDED ) {
                    added.add(key.file);
                } else if ( state == State.DELETED ) {
                    deleted.add(key.file);
                } else if ( state == State.CHANGED ) {
                    changed.add(key.file);
                }
                if(cancelled) {
                    break;
                }
            }
            if ( !added.isEmpty() || !deleted.isEmpty() || !changed.isEmpty() ) {
                eventProducer.notifyListeners(new Event(this, added, deleted, changed));
            }
            added.clear();
            deleted.clear();
            changed.clear();
            try {
                sleep(scanTime);
            } catch ( InterruptedException ignored ) {
                break;
            }
        }
        if ( logger.isDebugEnabled() ) {
            logger.debug(getName() + " stopped");
        }
    }

    // ------

    private List<Key> getKeys() {
        // Works on a snapshot, so registration can change during a scan without disturbing it.
        return new ArrayList<>(fileMap.keySet());
    }

    private State getFileState(final Key key) {
        long currentTime = -1;
        if(exists(key.file, caseSensitive)) {
            currentTime = key.file.lastModified();
        }
        Info info = fileMap.get(key);
        if(info == null) {
            return null;
        }
        long referenceTime = info.time;
        // A change is only detected when lastModified differs. Two writes inside the file system's
        // timestamp resolution look unchanged.
        if(referenceTime == currentTime) {
            return State.UNCHANGED;
        } else {
            // The reference time is updated at once, so each change is reported only one time.
            info.time = currentTime;
            if(referenceTime == -1) {
                return State.ADDED;
            } else if(currentTime == -1) {
                return State.DELETED;
            } else {
                return State.CHANGED;
            }
        }
    }

    private static boolean exists(final File file, final boolean caseSensitive) {
        if ( !file.exists() ) {
            return false;
        }
        try {
            if(!caseSensitive) {
                return true;
            }
            String absolutePath = file.getAbsolutePath();
            // The absolute path is compared with the canonical path. This needs the exact case on a
            // case-insensitive file system, and a path through a symlink, "." or ".." counts as
            // missing.
            return absolutePath.equals(file.getCanonicalPath());
        } catch (Exception ignore) {
            return false;
        }
    }

    // ------

    /**
     * Event holding info about files that either are added, deleted or changed.
     */
    public static class Event extends EventObject {

        private final List<File> addedFiles;
        private final List<File> deletedFiles;
        private final List<File> changedFiles;

        // ------

        public Event(final FileMonitor source, final List<File> addedFiles, final List<File> deletedFiles,
                     final List<File> changedFiles) {
            super(source);
            this.addedFiles = addedFiles;
            this.deletedFiles = deletedFiles;
            this.changedFiles = changedFiles;
        }

        /**
         * Does the event concerns the given file?
         *
         * @param file the file to check
         * @return true if the file is in one of the lists
         */
        public boolean concerns(final File file) {
            return
                    addedFiles.contains(file) ||
                    deletedFiles.contains(file) ||
                    changedFiles.contains(file);
        }

        /**
         * Returns the files that have been added.
         */
        public List<File> getAddedFiles() {
            return addedFiles;
        }

        /**
         * Returns the files that have been deleted.
         */
        public List<File> getDeletedFiles() {
            return deletedFiles;
        }

        /**
         * Returns the files that have been changed.
         */
        public List<File> getChangedFiles() {
            return changedFiles;
        }

    }

    // ------

    /**
     * Key class to be used in the list of registered files.
     */
    private static class Key {

        File file;
        String path;

        /**
         * A strict key compares paths as plain strings. Otherwise File.equals is used, which
         * follows the platform's rules for case.
         */
        Key(File file, boolean strict) {
            this.file = file;
            if ( strict ) {
                path = file.getPath();
            }
        }

        @Override
        public int hashCode() {
            if(path != null) {
                return path.hashCode();
            } else {
                return file.hashCode();
            }
        }

        @Override
        public boolean equals(Object object) {
            if ( object instanceof Key ) {
                Key key = (Key) object;
                if(path != null) {
                    return path.equals(key.path);
                } else {
                    return file.equals(key.file);
                }
            }
            return false;
        }

    }

    // ------

    /**
     * Info on a file location.
     */
    private static class Info {

        long time;
        int counter;

        // ------

        Info(long time) {
            this.time = time;
            this.counter = 1;
        }

        @Override
        public String toString() {
            // Shows the registration count, which is what getStatusReport prints for each file.
            return "" + counter;
        }

    }

}
