/*
 * Tests FileMonitor as a thread that checks registered files at a set interval. Before each test a
 * listener is added that turns each event into one line on a queue. The test registers files,
 * starts the thread, changes the files and waits up to five seconds for each line. Every test gets
 * a fresh monitor, and cancel stops it after each test.
 */
package nl.oblano.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileMonitorTest {

    @TempDir
    Path folder;

    /**
     * The listener runs on the monitor's thread, and this blocking queue passes its reports to the
     * test thread.
     */
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final FileMonitor monitor = new FileMonitor(true);

    @BeforeEach
    void startMonitor() {
        // A short scan time keeps each wait far below its five-second limit.
        monitor.setScanTime(50);
        monitor.addEventListener(event -> {
            final FileMonitor.Event change = (FileMonitor.Event)event;
            // The monitor clears its lists after notifying, so they are read here.
            reports.add("added " + change.getAddedFiles() + " deleted " + change.getDeletedFiles()
                                + " changed " + change.getChangedFiles());
        });
    }

    @AfterEach
    void stopMonitor() {
        // AfterEach runs even when an assertion failed, so no monitor thread is left running.
        monitor.cancel();
    }

    @Test
    void reportsARegisteredFileAsAddedChangedAndDeleted() throws IOException, InterruptedException {
        final File file = folder.resolve("watched.txt").toFile();
        // The file is registered before it exists, so creating it is reported as an addition.
        monitor.registerFile(file);
        monitor.start();

        Files.writeString(file.toPath(), "one");
        assertEquals("added " + List.of(file) + " deleted [] changed []", reports.poll(5, TimeUnit.SECONDS));
        // Only the timestamp changes, and that is enough for the file to be reported as changed.
        file.setLastModified(file.lastModified() + 10000);
        assertEquals("added [] deleted [] changed " + List.of(file), reports.poll(5, TimeUnit.SECONDS));
        Files.delete(file.toPath());
        // Each step gives its own event, so the three polls see addition, change and deletion in
        // that order.
        assertEquals("added [] deleted " + List.of(file) + " changed []", reports.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void aFileRegisteredTwiceStaysMonitoredAfterOneUnregister() throws IOException, InterruptedException {
        final File file = folder.resolve("watched.txt").toFile();
        monitor.registerFile(file);
        monitor.registerFile(file);
        // Registrations are counted: two registers and one unregister leave the file watched.
        monitor.unregisterFile(file);
        monitor.start();

        Files.writeString(file.toPath(), "one");
        assertEquals("added " + List.of(file) + " deleted [] changed []", reports.poll(5, TimeUnit.SECONDS));
    }

    @Test
    void cancelEndsTheThread() throws InterruptedException {
        monitor.start();
        monitor.cancel();
        // join waits at most 5000 ms, so a thread that ignores cancel makes the test fail instead
        // of hang.
        monitor.join(5000);

        assertFalse(monitor.isAlive());
    }

}
