package nl.oblano.util;

import java.io.File;
import java.util.Locale;

/**
 * Facts about the operating system and the user, read from the system properties.
 */
public final class Environment {

    /**
     * The groups of operating systems that the programs tell apart.
     */
    public enum OsGroup {
        WINDOWS,
        UNIX,
        MAC
    }

    private Environment() {}

    /**
     * Returns the group of the running operating system; every system that is neither Windows
     * nor Mac counts as Unix.
     */
    public static OsGroup getOsGroup() {
        final String name = getOsName();
        // The name is lowercased first, so "Windows 10" and "Mac OS X" match these prefixes.
        if (name.startsWith("windows")) {
            return OsGroup.WINDOWS;
        } else if (name.startsWith("mac")) {
            return OsGroup.MAC;
        } else {
            // Every other system, Linux included, counts as UNIX.
            return OsGroup.UNIX;
        }
    }

    public static boolean isWindows() {
        return getOsGroup() == OsGroup.WINDOWS;
    }

    public static boolean isMac() {
        return getOsGroup() == OsGroup.MAC;
    }

    public static boolean isUnix() {
        return getOsGroup() == OsGroup.UNIX;
    }

    public static boolean isLinux() {
        // Tests the name itself, so this is narrower than isUnix.
        return getOsName().startsWith("linux");
    }

    public static File getUserHome() {
        return new File(System.getProperty("user.home"));
    }

    public static String getUserName() {
        return System.getProperty("user.name");
    }

    /**
     * File names differ by case only where the file system keeps them apart, which Windows and
     * Mac do not.
     */
    public static boolean isCaseSensitive() {
        return isUnix();
    }

    private static String getOsName() {
        // Locale.ROOT keeps the lowercasing the same in every locale, such as Turkish, where "I"
        // would not become "i".
        return System.getProperty("os.name").toLowerCase(Locale.ROOT);
    }

}
