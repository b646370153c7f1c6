/*
 * Installs the sample into a temporary folder by calling the install worker directly, without the
 * wizard window. It then runs the Uninstaller.sh that this install wrote, as a separate process,
 * and checks what is removed. The process's exit value and its merged output, written to
 * output.txt, are the only results the tests read. A third test runs a bare uninstaller jar with
 * no data and checks its exit value and message.
 */
package nl.oblano.installer.runtime.uninstall;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.oblano.installer.InstallerConstants;
import nl.oblano.installer.runtime.InstallWorker;
import nl.oblano.installer.runtime.Installer;
import nl.oblano.installer.runtime.InstallerInput;
import nl.oblano.installer.runtime.InstallerStatus;
import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.util.LocaleTool;
import nl.oblano.util.ProgressListener;

/**
 * Installs the sample with the code the wizard runs, then runs the Uninstaller.sh it wrote.
 */
class UninstallerTest {

    @TempDir
    Path folder;

    private String savedName;

    @BeforeAll
    static void writeInput() throws IOException, InterruptedException {
        // The input goes next to this test's compiled classes, where the Installer reads it from
        // the class path.
        InstallerInput.write(FileTool.getEnclosingFile(UninstallerTest.class));
        Text.setLocale(LocaleTool.getDefaultProgramLocale());
        Text.addResources(InstallerConstants.TEXT_RESOURCES);
    }

    @BeforeEach
    void useUserWithoutHome() {
        // A user without /home/<name>: the shortcuts go into the installation, not into a real home.
        savedName = System.setProperty("user.name", "installer-test-user");
    }

    @AfterEach
    void restoreUser() {
        System.setProperty("user.name", savedName);
    }

    @Test
    void uninstallerScriptRemovesTheInstallation() throws Exception {
        final File home = install();

        // Exit value 0 means the script ended normally; afterwards the whole installation folder
        // must be gone.
        assertEquals(0, run("sh", new File(home, "Uninstaller.sh").getPath()));
        assertFalse(home.exists());
    }

    @Test
    void aFileChangedAfterTheStoredTimeIsKeptWithItsFolder() throws Exception {
        final File home = install();
        final File changed = new File(home, "README.txt");
        // The file's time is set one hour ahead, so it is newer than the time stored at install.
        changed.setLastModified(System.currentTimeMillis() + 60 * 60 * 1000);

        assertEquals(0, run("sh", new File(home, "Uninstaller.sh").getPath()));
        assertTrue(changed.exists());
        assertFalse(new File(home, "bin").exists());
        // The changed file and its folder stay, while the unchanged bin folder and the script
        // itself are removed.
        assertFalse(new File(home, "Uninstaller.sh").exists());
    }

    @Test
    void anUninstallerJarWithoutDataExitsWithAborted() throws Exception {
        // This jar is built from the classes alone, with no uninstall data inside.
        final File jar = InstallerInput.writeUninstallerJar(folder.resolve("Uninstaller.jar").toFile());

        // The exit value of the JVM must equal the number of the ABORTED status.
        assertEquals(InstallerStatus.ABORTED.getValue(),
                     run(new File(System.getProperty("java.home"), "bin/java").getPath(), "-jar", jar.getPath()));
        assertTrue(Files.readString(folder.resolve("output.txt")).contains("No uninstall data found"));
    }

    // ------

    private File install() throws Exception {
        final File home = folder.resolve("Sample").toFile();
        final Installer installer = new Installer();
        // The folder is set straight in the configuration, so no directory panel is needed.
        installer.getConfiguration().put("Home Directory", home);
        final CompletableFuture<Void> result = new CompletableFuture<>();
        // range[0] keeps the maximum given at start, and range[1] keeps the highest progress value
        // reported.
        final int[] range = new int[2];
        new InstallWorker(installer, new ProgressListener() {
            @Override
            public void start(final int minimum, final int maximum) {
                range[0] = maximum;
            }

            @Override
            public void progress(final int value, final Object data) {
                range[1] = Math.max(range[1], value);
            }

            @Override
            public void done(final int value, final Object data) {
            }

            @Override
            public void ready() {
                // ready completes the future normally, and failed completes it with the cause, so
                // get below either returns or throws.
                result.complete(null);
            }

            @Override
            public void failed(final Throwable cause) {
                result.completeExceptionally(cause);
            }
        }).install();
        // get waits at most 60 seconds. It throws TimeoutException if the install does not end in
        // time, and ExecutionException holding the cause if it failed.
        result.get(60, TimeUnit.SECONDS);
        // The Installer is a window even when never shown, so it is disposed here.
        installer.dispose();
        // The steps of the installation fill the progress range exactly.
        assertEquals(range[0], range[1]);
        return home;
    }

    /**
     * Runs the command and waits for its exit value; what it prints goes to output.txt.
     */
    private int run(final String... command) throws IOException, InterruptedException {
        // Errors are merged into the standard output, and both go to output.txt in the test
        // folder, where the tests can read them after the process ends.
        final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(folder.resolve("output.txt").toFile());
        // The child process gets the Java home of the running test JVM as JAVA_HOME.
        builder.environment().put("JAVA_HOME", System.getProperty("java.home"));
        return builder.start().waitFor();
    }

}
