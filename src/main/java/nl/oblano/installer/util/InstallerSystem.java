/*
 * Platform-dependent helpers shared by the installer and the uninstaller. These are a fixed
 * temporary directory used for logs and delegated copies, a default install root chosen by OS and
 * by whether the process runs under sudo, and names for installer and uninstaller files.
 * addShortcuts sends work to Windows shortcut creation through JShellLink, after unpacking a
 * native DLL that matches os.arch. On Linux it writes desktop entry files instead, and copies them
 * to the user's XDG desktop marked trusted through gio. Both shortcut paths return the files and
 * directories they created.
 */
package nl.oblano.installer.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.GroupPrincipal;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jimmc.jshortcut.JShellLink;

import nl.oblano.installer.InstallerConstants;
import nl.oblano.installer.data.Shortcut;
import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.util.Environment;
import nl.oblano.util.SystemCommand;

/**
 * Provides system related tools for the installer.
 */
public final class InstallerSystem {

    private static final String UNIX_PROGRAM_DIRECTORY = "/usr/local";
    private static final String MAC_PROGRAM_DIRECTORY = "/usr/local";
    /**
     * Used only when it is a writable directory; otherwise getDefaultRoot falls back to C:/.
     */
    private static final String WINDOWS_PROGRAM_DIRECTORY = "C:/Program Files";
    private static final String WINDOWS_ALTERNATIVE_DIRECTORY = "C:/";
    private static final String WINDOWS_DESKTOP = "Desktop";
    private static final String WINDOWS_PROGRAMS = "Programs";
    private static final String WINDOWS_SHORTCUT_EXTENSION = ".lnk";
    private static final String UNINSTALLER_NAME = "Uninstaller";
    /**
     * Temporary directory for installers.
     * We use a system dependent temporary directory in combination
     * with a more or less unique name.
     */
    private static final File TMP_DIRECTORY = new File(FileTool.getTemporaryDirectory(), "QzBaq1287401");

    private InstallerSystem() {}

    public static File getTemporaryDirectory() {
        return TMP_DIRECTORY;
    }

    /**
     * Every logger writes into TMP_DIRECTORY under the given file name.
     */
    public static Logger createLogger(final String fileName) {
        return new Logger(new File(TMP_DIRECTORY, fileName));
    }

    /**
     * Returns the default root for the given installation.
     * @return the default root for the given installation
     */
    public static File getDefaultRoot() {
        // For example, Unix with SUDO_USER set gives /usr/local and without it the user home;
        // Windows gives C:/Program Files or C:/; an unknown OS gives null.
        if (Environment.isWindows()) {
            final File file = new File(WINDOWS_PROGRAM_DIRECTORY);
            if (file.isDirectory() && Files.isWritable(file.toPath())) {
                return file;
            } else {
                return new File(WINDOWS_ALTERNATIVE_DIRECTORY);
            }
        } else if (Environment.isUnix()) {
            // Detection relies only on the SUDO_USER variable, so running directly as root without
            // sudo still yields the user home.
            if (getSudoUser() != null) {
                return new File(UNIX_PROGRAM_DIRECTORY);
            } else {
                return Environment.getUserHome();
            }
        } else if (Environment.isMac()) {
            if (getSudoUser() != null) {
                return new File(MAC_PROGRAM_DIRECTORY);
            } else {
                return Environment.getUserHome();
            }
        } else {
            return null;
        }
    }

    /**
     * For example, "App" and "1.2" give "App-1.2.jar".
     */
    public static String getInstallerJarName(final String productName,
                                             final String version) {
        return createFileName(productName, version) + ".jar";
    }

    /**
     * For example, "App" and "1.2" on UNIX give "App-1.2.sh".
     */
    public static String getInstallerName(final String productName,
                                          final String version,
                                          final Environment.OsGroup osGroup) {
        return switch (osGroup) {
            case WINDOWS -> createFileName(productName, version) + ".exe";
            case UNIX -> createFileName(productName, version) + ".sh";
            case MAC -> createFileName(productName, version) + ".command";
        };
    }

    public static String getUninstallerJarName() {
        return UNINSTALLER_NAME + ".jar";
    }

    public static String getUninstallerTemplateName() {
        return UNINSTALLER_NAME + ".template";
    }

    /**
     * Gives "Uninstaller.data", the name the uninstaller looks for in its own directory.
     */
    public static String getUninstallerDataFileName() {
        return UNINSTALLER_NAME + ".data";
    }

    public static String getUninstallerName(final Environment.OsGroup osGroup) {
        return switch (osGroup) {
            case WINDOWS -> UNINSTALLER_NAME + ".exe";
            case UNIX -> UNINSTALLER_NAME + ".sh";
            case MAC -> UNINSTALLER_NAME + ".command";
        };
    }

    /**
     * Null when the process was not started through sudo; callers use it to choose between
     * system-wide and per-user behaviour.
     */
    public static String getSudoUser() {
        return System.getenv("SUDO_USER");
    }

    /**
     * Adds the given shortcuts.
     * @param rootDirectory  root directory
     * @param shortcuts      shortcuts meta data
     * @throws InstallerException if adding shortcuts failed
     * @throws IOException        if adding shortcuts failed
     * @return list with files for directories
     */
    public static List<File> addShortcuts(final File rootDirectory,
                                          final List<Shortcut> shortcuts) throws InstallerException, IOException {
        // Mac and any other system get an empty list and no shortcuts.
        if (Environment.isWindows()) {
            // Windows
            return createWindowsShortcuts(rootDirectory, shortcuts);
        } else if (Environment.isUnix()) {
            // Linux
            return createLinuxShortcuts(rootDirectory, shortcuts);
        }
        return Collections.emptyList();
    }

    /**
     * Creates Windows shortcuts.
     * @param home      home
     * @param shortcuts shortcuts meta data
     * @throws InstallerException if adding shortcut failed
     * @return list with files for directories
     */
    private static List<File> createWindowsShortcuts(final File home,
                                                     final List<Shortcut> shortcuts) throws InstallerException {

        // Declared outside the try so the finally block can close whichever stream was opened.
        InputStream source = null;
        OutputStream destination = null;
        // The DLL goes to the general FileTool temporary directory, not to TMP_DIRECTORY.
        final File directory = FileTool.getTemporaryDirectory();
        // determine DLL file to use
        final String architecture = System.getProperty("os.arch");
        String libraryName = null;
        // The first listed name containing os.arch wins; for example, with os.arch "amd64" the
        // first entry containing "amd64" is used. If none matches, no DLL is unpacked and no
        // property is set, but shortcuts are still attempted.
        for (final String item : InstallerConstants.JSHORTCUT_DLL_FILES) {
            if (item.contains(architecture)) {
                libraryName = item;
                break;
            }
        }
        if (libraryName != null) {
            try {
                // read DLL file
                final File outputFile = new File(directory, "jshortcut.dll");
                // An existing jshortcut.dll in that directory is reused as is.
                if (!outputFile.exists()) {
                    source = InstallerSystem.class.getResourceAsStream("/" + libraryName);
                    destination = new FileOutputStream(outputFile);
                    FileTool.copy(source, destination);
                }
                // Points JSHORTCUT_HOME at the directory holding the DLL; this is set before any
                // JShellLink is created below.
                System.setProperty("JSHORTCUT_HOME", directory.toString());
            } catch (final Exception exc) {
                throw new InstallerException(Text.get("Msg|ReadShortcutDllError"), exc);
            } finally {
                try {
                    if (source != null) {
                        source.close();
                    }
                } catch (final Exception ignored) {}
                try {
                    if (destination != null) {
                        destination.close();
                    }
                } catch (final Exception ignored) {}
            }
        }
        final List<File> list = new ArrayList<>();
        for (final Shortcut shortcut : shortcuts) {
            list.addAll(createWindowsShortcut(home, shortcut));
        }
        return list;
    }

    private static List<File> createWindowsShortcut(final File home,
                                                    final Shortcut shortcut) throws InstallerException {

        final List<File> list = new ArrayList<>();

        // One link object is saved twice, first to the desktop and then to the program menu, by
        // changing its folder between saves.
        final JShellLink link = new JShellLink();
        link.setName(shortcut.getName());
        link.setPath(new File(home, shortcut.getPath()).getPath());

        // add shortcut to desktop
        link.setFolder(JShellLink.getDirectory(WINDOWS_DESKTOP));
        link.save();
        // The recorded path is rebuilt from the name plus ".lnk" rather than taken from save.
        list.add(new File(new File(JShellLink.getDirectory(WINDOWS_DESKTOP)), shortcut.getName() + WINDOWS_SHORTCUT_EXTENSION));

        // add shortcut to program menu
        final File startDirectory = new File(JShellLink.getDirectory(WINDOWS_PROGRAMS));
        // A menu shortcut is made only when the Programs directory exists. A non-empty target
        // becomes a subfolder, and any directories created for it are added to the list.
        if (startDirectory.isDirectory()) {
            File targetFolder = startDirectory;
            // target ?
            if (shortcut.getTarget() != null && !shortcut.getTarget().isEmpty()) {
                targetFolder = new File(startDirectory, shortcut.getTarget());
                if (!targetFolder.exists()) {
                    list.addAll(InstallerTool.createDirectories(targetFolder));
                }
            }
            link.setFolder(targetFolder.getPath());
            link.save();
            list.add(new File(targetFolder, shortcut.getName() + WINDOWS_SHORTCUT_EXTENSION));
        }

        return list;
    }

    /**
     * Creates Linux shortcuts.
     * @param home      home
     * @param shortcuts shortcuts meta data
     * @throws IOException        on error
     * @throws InstallerException if a directory for the shortcuts cannot be created
     * @return list with files for directories
     */
    private static List<File> createLinuxShortcuts(final File home,
                                                   final List<Shortcut> shortcuts) throws IOException, InstallerException {

        final List<File> list = new ArrayList<>();

        // by default, only user related shortcuts
        String user = getSudoUser();
        // With sudo the shortcut is system wide and SUDO_USER names the invoking user; otherwise
        // the current user name is used.
        final boolean sudo = user != null;
        if (user == null) {
            user = Environment.getUserName();
        }
        // The home is taken as /home/<user> instead of from the environment, so a sudo install
        // still reaches the invoking user's home.
        final File userHome = new File("/home", user);
        File applicationsDirectory = null;
        if (sudo) {
            // installing with sudo -> system wide shortcut
            applicationsDirectory = new File("/usr/share/applications");
        } else {
            applicationsDirectory = new File(userHome, ".local/share/applications");
        }
        // When the standard applications directory is missing, the entries go to "desktop" under
        // the install home, and the directories created for it are recorded.
        if (!applicationsDirectory.isDirectory()) {
            // no directory for shortcuts
            applicationsDirectory = new File(home, "desktop");
            list.addAll(InstallerTool.createDirectories(applicationsDirectory));
        }
        final List<File> shortcutFiles = new ArrayList<>();
        // One failing shortcut stops the remaining ones. Entries already written stay in both
        // lists, and the exception is only printed.
        try {
            for (final Shortcut shortcut : shortcuts) {
                final File file = createLinuxShortcut(home, shortcut, applicationsDirectory);
                list.add(file);
                shortcutFiles.add(file);
            }
        } catch (final Exception exc) {
            // non-critical problem so we don't want to break the installation
            exc.printStackTrace();
        }
        // Desktop copies need at least one written entry, an existing home and a user-dirs.dirs
        // file; otherwise the list is returned as is.
        if (shortcutFiles.isEmpty()) {
            return list;
        }
        if (!userHome.isDirectory()) {
            return list;
        }
        // find the desktop directory of the current user
        final File infoFile = new File(userHome, ".config/user-dirs.dirs");
        if (!infoFile.isFile()) {
            return list;
        }
        try {
            final List<String> lines = FileTool.readTextLines(infoFile, StandardCharsets.UTF_8);
            for (final String line : lines) {
                // For example, XDG_DESKTOP_DIR="$HOME/Desktop" loses its quotes and resolves to
                // <userHome>/Desktop; an absolute path is used as is.
                if (line.startsWith("XDG_DESKTOP_DIR=")) {
                    final String path = line.substring("XDG_DESKTOP_DIR=".length()).replace("\"", "");
                    final File desktop;
                    if (path.startsWith("$HOME/")) {
                        desktop = new File(userHome, path.substring("$HOME/".length()));
                    } else {
                        desktop = new File(path);
                    }
                    // A desktop that is missing or equal to the home directory gets no copies.
                    if (desktop.isDirectory() && !desktop.equals(userHome)) {
                        // links on desktop: copy shortcut files to desktop, let them be executable
                        final PosixFileAttributes attributes = Files.readAttributes(desktop.toPath(),
                                                                   PosixFileAttributes.class,
                                                                   LinkOption.NOFOLLOW_LINKS);
                        // Owner and group are read from the desktop directory so that, under sudo,
                        // the copies belong to that owner instead of the process user.
                        final UserPrincipal owner = attributes.owner();
                        final GroupPrincipal group = attributes.group();
                        String address = null;
                        if (sudo) {
                            // command for execution with sudo (in case of system wide installation)
                            address = "DBUS_SESSION_BUS_ADDRESS=unix:path=/run/user/" + getUid(user) + "/bus";
                        }
                        for (final File file : shortcutFiles) {
                            final File target = new File(desktop, file.getName());
                            FileTool.copy(file, target);
                            list.add(target);
                            if (sudo) {
                                final PosixFileAttributeView view = Files.getFileAttributeView(target.toPath(),
                                                                              PosixFileAttributeView.class,
                                                                              LinkOption.NOFOLLOW_LINKS);
                                // target shortcut with owner of desktop directory
                                view.setOwner(owner);
                                view.setGroup(group);
                            }
                            // File.setExecutable(true) sets the owner's execute permission only.
                            target.setExecutable(true);
                            // mark the desktop file as trusted
                            final SystemCommand command;
                            // Under sudo, gio runs as the invoking user, and the bus address is
                            // passed to sudo as a VAR=value argument so gio reaches that user's
                            // session.
                            if (sudo) {
                                // run as the installing user
                                command = new SystemCommand("sudo",
                                                            "-u",
                                                            user,
                                                            address,
                                                            "gio",
                                                            "set",
                                                            target.getPath(),
                                                            "metadata::trusted",
                                                            "true");
                            } else {
                                // for user installations, no sudo required
                                command = new SystemCommand("gio", "set", target.getPath(), "metadata::trusted", "true");
                            }
                            // A failure here is only printed, so the remaining copies are still
                            // processed.
                            try {
                                command.execute();
                                if (command.getExitValue() != 0) {
                                    System.out.println("Problem handling desktop shortcut file: " + target);
                                    System.out.println("Command errors: " + command.getErrors());
                                }
                            } catch (final Exception exc) {
                                exc.printStackTrace();
                            }
                        }
                    }
                    // Only the first XDG_DESKTOP_DIR line is handled, even when its directory was
                    // unusable.
                    break;
                }
            }
        } catch (final Exception exc) {
            // non-critical problem so we don't want to break the installation
            exc.printStackTrace();
        }

        return list;
    }

    /**
     * Creates a shortcut file.
     * @param home      home
     * @param shortcut  shortcut meta data
     * @param directory directory
     * @throws IOException        if the shortcut file cannot be written
     * @throws InstallerException on error
     * @return the shortcut file
     */
    private static File createLinuxShortcut(final File home,
                                            final Shortcut shortcut,
                                            final File directory) throws IOException, InstallerException {
        // Writes a desktop entry whose Exec and Icon are absolute paths made by joining home with
        // the shortcut's relative paths. StartupWMClass swaps dots for dashes, so "a.b.Main"
        // becomes "a-b-Main". The file is named after the shortcut target, not its name.
        final List<String> lines = new ArrayList<>();
        lines.add("#!/usr/bin/env xdg-open");
        lines.add("[Desktop Entry]");
        lines.add("Version=1.0");
        lines.add("Type=Application");
        //noinspection SpellCheckingInspection
        lines.add("Terminal=false");
        lines.add("Name=" + shortcut.getName());
        lines.add("Exec=" + home + "/" + shortcut.getPath());
        lines.add("Icon=" + home + "/" + shortcut.getIcon());
        lines.add("StartupWMClass=" + shortcut.getStartClass().replace(".", "-"));
        final File file = new File(directory, shortcut.getTarget());
        FileTool.writeTextLines(file, lines, StandardCharsets.UTF_8);
        return file;
    }

    /**
     * Returns the first output line of "sudo id -u", or null on a non-zero exit, on empty output
     * or on an exception.
     */
    private static String getUid(final String user) {
        final SystemCommand command = new SystemCommand("sudo", "id", "-u", user);
        String id = null;
        try {
            command.execute();
            if (command.getExitValue() != 0) {
                System.out.println("Problem retrieving user ID for: " + user);
                System.out.println("Command errors: " + command.getErrors());
            } else {
                final List<String> outputs = command.getOutputs();
                if (outputs != null && !outputs.isEmpty()) {
                    id = outputs.get(0);
                }
            }
        } catch (final Exception exc) {
            exc.printStackTrace();
        }
        return id;
    }

    private static String createFileName(final String productName,
                                         final String version) {
        // Shared base for the installer file names: product name, dash, version.
        return productName + "-" + version;
    }

}
