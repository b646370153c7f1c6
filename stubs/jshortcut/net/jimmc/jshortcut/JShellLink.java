/*
 * STAND-IN for the Windows shell link library (JShellLink of jshortcut), which Maven Central does
 * not serve. It is not the library: it makes no Windows shortcut (.lnk) files. Only the members
 * that InstallerSystem calls are here, so that the installer compiles and runs; save() refuses,
 * which the installer treats like any other failure to create a shortcut.
 */
package net.jimmc.jshortcut;

import java.io.File;

/**
 * Stand-in for a Windows shell link (shortcut).
 */
public class JShellLink {

    private String name;
    private String path;
    private String folder;

    public void setName(final String name) {
        this.name = name;
    }

    public void setPath(final String path) {
        this.path = path;
    }

    public void setFolder(final String folder) {
        this.folder = folder;
    }

    /**
     * Would write the shortcut file; this stand-in cannot.
     */
    public void save() {
        throw new UnsupportedOperationException(
                "Windows shortcuts are not supported by this stand-in: " + new File(folder, name) + " -> " + path);
    }

    /**
     * Returns the folder of the user with the given name, such as "Desktop", under the user's home.
     * @param name the name of the folder
     */
    public static String getDirectory(final String name) {
        return new File(System.getProperty("user.home"), name).getPath();
    }

}
