package nl.oblano.installer;

/**
 * Constants of the installer.
 */
public final class InstallerConstants {

    /**
     * The base name of the resource bundle with the texts of the installer.
     */
    public static final String TEXT_RESOURCES = "nl.oblano.installer.Texts";

    /**
     * The file names of the Windows shortcut library, one for each processor architecture.
     */
    public static final String[] JSHORTCUT_DLL_FILES = {"jshortcut_x86.dll", "jshortcut_amd64.dll"};

    /**
     * Holds only constants; the private constructor keeps it from being instantiated.
     */
    private InstallerConstants() {}

}
