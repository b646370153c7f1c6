/*
 * STAND-IN for the Windows shell link library (JShellLink of jshortcut), which Maven Central does
 * not serve. It is not the library: only the members that InstallerSystem calls are here, and they
 * hand on to the served mslinks package, which writes Windows shortcut (.lnk) files in plain Java.
 * It needs no native library; the files under the library's names in stubs/jshortcut are
 * placeholders that nothing loads. mslinks resolves Windows paths, so save() works on Windows only.
 */
package net.jimmc.jshortcut;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import mslinks.ShellLink;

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
     * Writes the shortcut file &lt;folder&gt;/&lt;name&gt;.lnk, which points at the path.
     * @throws UncheckedIOException when the file cannot be written
     */
    public void save() {
        try {
            ShellLink.createLink(path, new File(folder, name + ".lnk").getPath());
        } catch (final IOException exc) {
            throw new UncheckedIOException(exc);
        }
    }

    /**
     * Returns the Windows folder of the user with the given name: "Programs" is the programs folder
     * of the start menu, "Desktop" (as any other name) a folder in the user's profile.
     * @param name the name of the folder
     */
    public static String getDirectory(final String name) {
        // Any name but "Programs" is simply joined to the profile folder here. The library asks
        // Windows for that special folder.
        if (name.equals("Programs")) {
            return new File(System.getenv("APPDATA"), "Microsoft\\Windows\\Start Menu\\Programs").getPath();
        }
        return new File(System.getenv("USERPROFILE"), name).getPath();
    }

}
