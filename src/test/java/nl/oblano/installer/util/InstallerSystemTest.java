/*
 * Checks two paths of InstallerSystem for a user who is not running under sudo: the default
 * install root falls back to the user home, and on Linux a shortcut becomes a desktop entry file
 * under the home. Both tests are skipped through assumptions when the machine does not match, so
 * elsewhere they are reported as skipped rather than failed.
 */
package nl.oblano.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.oblano.installer.data.Shortcut;
import nl.oblano.util.Environment;

class InstallerSystemTest {

    @TempDir
    Path folder;

    @Test
    void theDefaultRootOfAUserWithoutSudoIsTheUserHome() {
        // Skipped whenever getSudoUser returns a value, because only the case without a sudo user
        // is covered here.
        assumeTrue(InstallerSystem.getSudoUser() == null);

        assertEquals(Environment.getUserHome(), InstallerSystem.getDefaultRoot());
    }

    @Test
    void addShortcutsWritesDesktopEntriesIntoTheHomeWhenTheUserHasNoApplicationsFolder()
            throws IOException, InstallerException {
        assumeTrue(Environment.isLinux() && InstallerSystem.getSudoUser() == null);
        // setProperty returns the previous value, and the finally block puts it back so that later
        // tests see the real user name.
        final String name = System.setProperty("user.name", "installer-test-user");
        final File home = folder.toFile();
        try {
            final List<File> files = InstallerSystem.addShortcuts(home, List.of(
                    new Shortcut("My App", "bin/app.sh", "my-app.desktop", "icons/app.png", "org.example.AppMain")));

            final File desktop = new File(home, "desktop");
            final File entry = new File(desktop, "my-app.desktop");
            // The result lists the folder it created before the entry written into it, so the
            // caller gets parents first.
            assertEquals(List.of(desktop, entry), files);
            // StartupWMClass is the main class with each dot turned into a hyphen, so
            // "org.example.AppMain" gives "org-example-AppMain". Exec and Icon are the relative
            // paths appended to the home folder.
            assertEquals(List.of("#!/usr/bin/env xdg-open", "[Desktop Entry]", "Version=1.0", "Type=Application",
                                 "Terminal=false", "Name=My App", "Exec=" + home + "/bin/app.sh",
                                 "Icon=" + home + "/icons/app.png", "StartupWMClass=org-example-AppMain"),
                         Files.readAllLines(entry.toPath()));
        } finally {
            System.setProperty("user.name", name);
        }
    }

}
