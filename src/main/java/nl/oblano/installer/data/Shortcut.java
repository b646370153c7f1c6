package nl.oblano.installer.data;

import java.io.Serializable;

/**
 * A shortcut to a program of the installation.
 */
public class Shortcut implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String path;
    private final String target;
    private final String icon;
    private final String startClass;

    /**
     * Constructor.
     * @param name       the name shown to the user
     * @param path       the program, relative to the installation directory
     * @param target     the file name of the shortcut on Linux, the program menu folder on Windows
     * @param icon       the icon, relative to the installation directory
     * @param startClass the main class of the program
     */
    public Shortcut(final String name, final String path, final String target, final String icon,
                    final String startClass) {
        // All values are stored as given, without checks; path and icon are relative, so they only
        // resolve against the installation directory.
        this.name = name;
        this.path = path;
        this.target = target;
        this.icon = icon;
        this.startClass = startClass;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    /**
     * Read the target by system: the same field is a file name on Linux but a menu folder on
     * Windows.
     */
    public String getTarget() {
        return target;
    }

    public String getIcon() {
        return icon;
    }

    public String getStartClass() {
        return startClass;
    }

}
