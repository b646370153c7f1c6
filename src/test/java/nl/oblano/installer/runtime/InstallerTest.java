/*
 * Drives the Installer wizard end to end through its real Swing window, much as a user would. It
 * writes the installer input into the test classes folder once, and gives every test a temporary
 * user home. Every window action runs on the event thread. The tests then poll with await until
 * the expected panel, field or dialog shows, and click buttons without waiting for their handlers.
 * It covers a full install and its files on disk, the refusals that keep the wizard on the same
 * panel, a configuration without a licence, and a missing Install.info.
 */
package nl.oblano.installer.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import nl.oblano.application.gui.components.TextPanel;
import nl.oblano.installer.InstallerConstants;
import nl.oblano.installer.util.InstallerException;
import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.util.LocaleTool;

/**
 * Drives the Installer window by its buttons, with the sample input on the test class path.
 */
class InstallerTest {

    /**
     * The folder or jar that holds the compiled test classes; the Installer reads its input from
     * here on the class path.
     */
    private static final File INPUT = FileTool.getEnclosingFile(InstallerTest.class);

    @TempDir
    Path userHome;

    private String savedHome;
    private String savedName;

    @BeforeAll
    static void writeInput() throws IOException, InterruptedException {
        // The input is written once for all tests; some tests below change Install.info and put
        // the saved bytes back in a finally block.
        InstallerInput.write(INPUT);
        Text.setLocale(LocaleTool.getDefaultProgramLocale());
        // Text lookups in the tests must use the same locale and resources as the Installer, or
        // the button and message texts would not match.
        Text.addResources(InstallerConstants.TEXT_RESOURCES);
    }

    @BeforeEach
    void useTemporaryUserHome() {
        // setProperty returns the previous value, which closeWindows puts back after each test.
        savedHome = System.setProperty("user.home", userHome.toString());
        // A user without /home/<name>: the shortcuts go into the installation, not into a real home.
        savedName = System.setProperty("user.name", "installer-test-user");
    }

    @AfterEach
    void closeWindows() {
        // Every window, message dialogs included, is disposed on the event thread, so find in the
        // next test cannot match a window left over from this one.
        onEdt(() -> {
            for (final Window window: Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
        System.setProperty("user.home", savedHome);
        System.setProperty("user.name", savedName);
    }

    @Test
    void installsTheSampleFromWelcomeToFinish() throws IOException {
        final Installer installer = open();
        // The welcome panel is the first showing TextPanel outside message dialogs.
        final String welcome = await(() -> find(TextPanel.class, panel -> true)).getText();
        assertTrue(welcome.contains("Sample") && welcome.contains("1.0") && welcome.contains("\u00a9 2026 Sample Company"));
        // The Next button's label is its text resource followed by " >".
        click(Text.get("Button|Next") + " >");
        acceptLicense();
        click(Text.get("Button|Next") + " >");
        final File home = userHome.resolve("Sample").toFile();
        // The proposed folder is the user home with "Sample" added, which is the folder the later
        // assertions read.
        assertEquals(home.getPath(), await(() -> find(JTextField.class, field -> true)).getText());
        click(Text.get("Button|Next") + " >");
        click(Text.get("Button|Install"));
        await(() -> find(FinishPanel.class, panel -> true));
        // The status is read on the event thread, like all other Installer state in these tests.
        assertEquals(InstallerStatus.FINISHED, onEdt(installer::getStatus));

        assertFalse(new File(home, "META-INF").exists());
        // Only the first 20 characters are compared, so the rest of the README may change freely.
        assertEquals("Sample product\n\nThis", Files.readString(home.toPath().resolve("README.txt")).substring(0, 20));
        // On this platform the shell script is installed and made executable, and the batch file
        // is left out.
        assertTrue(new File(home, "bin/sample.sh").canExecute());
        assertFalse(new File(home, "bin/sample.bat").exists());
        for (final String name: new String[] {"docs/notes.txt", "docs/changes.txt"}) {
            // The source files may have Windows line ends, so they are normalised before comparing
            // with the installed copy.
            assertEquals(Files.readString(Path.of("stubs/builder/sample", name)).replace("\r\n", "\n"),
                         Files.readString(home.toPath().resolve(name)));
        }
        assertFalse(new File(home, "windows").exists());
        assertEquals("Sample", Files.readString(home.toPath().resolve("registry")));
        assertTrue(new File(home, "options/Normal-DPI").isFile());
        assertTrue(Files.readString(home.toPath().resolve("desktop/sample.desktop")).contains("Exec=" + home + "/bin/sample.sh"));
        // The written uninstall script must begin with the template resource; anything the
        // Installer adds comes after it.
        final String template = new String(Installer.class.getResourceAsStream("/Uninstaller.template").readAllBytes());
        assertTrue(Files.readString(home.toPath().resolve("Uninstaller.sh")).startsWith(template));
    }

    @Test
    void refusesToGoOnWithoutTheLicenceAccepted() {
        open();
        click(Text.get("Button|Next") + " >");
        await(() -> find(LicensePanel.class, panel -> true));
        click(Text.get("Button|Next") + " >");

        // answerDialog also closes the message, so the wizard can be checked afterwards.
        assertEquals(Text.get("Msg|AcceptLicense"), answerDialog());
        // The refusal keeps the wizard on the licence panel.
        assertTrue(onEdt(() -> find(LicensePanel.class, panel -> true) != null));
    }

    @Test
    void refusesAPathWithASpace() {
        // Changing user.home before the window opens puts a space into the proposed install
        // folder.
        System.setProperty("user.home", userHome.resolve("with space").toString());
        openDirectoryPanel();
        click(Text.get("Button|Next") + " >");

        assertEquals(Text.get("Msg|SpaceNotAllowed"), answerDialog());
        assertTrue(onEdt(() -> find(DirectoryPanel.class, panel -> true) != null));
    }

    @Test
    void refusesAFolderWithContentThePreInstallCheckDoesNotList() throws IOException {
        // The file sits in the folder the wizard will propose, before the Installer opens.
        final Path foreign = Files.createDirectories(userHome.resolve("Sample")).resolve("foreign.txt");
        Files.writeString(foreign, "not installed");
        openDirectoryPanel();
        click(Text.get("Button|Next") + " >");

        // The message argument is the offending path after a newline.
        assertEquals(Text.get("Msg|CannotInstall|UnexpectedContent", "\n" + foreign), answerDialog());
        assertTrue(onEdt(() -> find(DirectoryPanel.class, panel -> true) != null));
    }

    @Test
    void withoutALicenceGoesFromWelcomeToTheFolderInAWindowOfTheSameSize() throws Exception {
        // The size is taken from an Installer that is never shown, as the reference for the window
        // after the panel change.
        final Dimension size = onEdt(() -> new Installer().getSize());
        final Path info = INPUT.toPath().resolve("Install.info");
        final byte[] saved = Files.readAllBytes(info);
        try {
            final Map<?, ?> configuration;
            try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(saved))) {
                // Install.info holds one serialised Map; its License entry is removed and the map
                // is written back.
                configuration = (Map<?, ?>)input.readObject();
            }
            configuration.remove("License");
            try (ObjectOutputStream output = new ObjectOutputStream(Files.newOutputStream(info))) {
                output.writeObject(configuration);
            }
            final Installer installer = open();
            click(Text.get("Button|Next") + " >");

            await(() -> find(DirectoryPanel.class, panel -> true));
            assertEquals(size, onEdt(installer::getSize));
        } finally {
            // The saved bytes are restored even when the test fails, because the other tests share
            // this file.
            Files.write(info, saved);
        }
    }

    @Test
    void aMissingInstallInfoGivesTheReadConfigurationError() throws IOException {
        final Path info = INPUT.toPath().resolve("Install.info");
        final Path moved = INPUT.toPath().resolve("Install.info.moved");
        Files.move(info, moved);
        try {
            // The constructor itself fails when the file is missing, before any window shows.
            final InstallerException exc = assertThrows(InstallerException.class, Installer::new);
            assertEquals(Text.get("Msg|ReadConfigurationError"), exc.getMessage());
        } finally {
            Files.move(moved, info);
        }
    }

    // ------

    private static Installer open() {
        // The Installer is built and shown on the event thread, as Swing requires.
        return onEdt(() -> {
            final Installer installer = new Installer();
            installer.setVisible(true);
            return installer;
        });
    }

    /**
     * Goes through the welcome and licence panels and returns once the directory panel shows.
     */
    private void openDirectoryPanel() {
        open();
        click(Text.get("Button|Next") + " >");
        acceptLicense();
        click(Text.get("Button|Next") + " >");
        await(() -> find(DirectoryPanel.class, panel -> true));
    }

    private static void acceptLicense() {
        // The licence checkbox is found by its label text, because the panel may contain other
        // checkboxes.
        final JCheckBox box = await(() -> find(JCheckBox.class, check -> check.getText().equals(Text.get("Field|AcceptLicense"))));
        onEdt(() -> {
            box.setSelected(true);
            return null;
        });
    }

    /**
     * Clicks the enabled button with the text once it shows, without waiting for what it does.
     */
    private static void click(final String text) {
        final JButton button = await(() -> find(JButton.class, b -> b.isEnabled() && b.getText().equals(text)));
        // The click is queued rather than run with invokeAndWait, because a modal dialog it opens
        // would block this thread until the dialog closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    /**
     * Waits for a message dialog, closes it with its button and returns its message.
     */
    private static String answerDialog() {
        final MessageDialog dialog = await(() -> {
            for (final Window window: Window.getWindows()) {
                // Only a showing dialog counts, so a disposed dialog from an earlier step is not
                // returned.
                if (window instanceof MessageDialog && window.isShowing()) {
                    return (MessageDialog)window;
                }
            }
            return null;
        });
        final String message = onEdt(() -> find(dialog, TextPanel.class, panel -> true).getText());
        final JButton button = onEdt(() -> find(dialog, JButton.class, b -> true));
        SwingUtilities.invokeLater(button::doClick);
        // The lambda returns null while the dialog still shows, so await keeps polling until the
        // click has closed it.
        await(() -> dialog.isShowing() ? null : dialog);
        return message;
    }

    private static <T extends Component> T find(final Class<T> type, final Predicate<T> test) {
        for (final Window window: Window.getWindows()) {
            // Message dialogs are skipped, so a search for the wizard's panels or buttons cannot
            // match the same types inside a dialog.
            if (window.isShowing() && !(window instanceof MessageDialog)) {
                final T found = find(window, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends Component> T find(final Container container, final Class<T> type, final Predicate<T> test) {
        for (final Component component: container.getComponents()) {
            // Components that do not show, such as wizard panels not on display, are skipped.
            if (type.isInstance(component) && component.isShowing() && test.test(type.cast(component))) {
                return type.cast(component);
            }
            // The search goes depth first, so the first match in child order wins.
            if (component instanceof Container) {
                final T found = find((Container)component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Asks on the event thread until the answer is not null, for at most 30 seconds.
     */
    private static <T> T await(final Callable<T> question) {
        // The deadline is 30000 ms from the first call.
        final long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            // Each attempt runs on the event thread, so it sees the Swing state after every queued
            // event so far.
            final T answer = onEdt(question);
            if (answer != null) {
                return answer;
            }
            try {
                // Between attempts the thread sleeps 50 ms, so the event thread can handle the
                // queued clicks.
                Thread.sleep(50);
            } catch (final InterruptedException exc) {
                throw new IllegalStateException(exc);
            }
        }
        // fail always throws, so this return only satisfies the compiler's return type.
        return fail("Timed out");
    }

    private static <T> T onEdt(final Callable<T> task) {
        final AtomicReference<T> result = new AtomicReference<>();
        try {
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (final Exception exc) {
                    // A checked exception from the task is wrapped, because the Runnable given to
                    // invokeAndWait cannot throw one.
                    throw new IllegalStateException(exc);
                }
            });
        } catch (final Exception exc) {
            // invokeAndWait wraps a failure of the task in an InvocationTargetException; that and
            // an interrupt are wrapped once more as an unchecked exception.
            throw new IllegalStateException(exc);
        }
        return result.get();
    }

}
