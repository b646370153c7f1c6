package nl.oblano.installer.data;

import java.io.Serializable;

/**
 * A program that can be started after installing.
 */
public class Program implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String path;

    /**
     * Constructor.
     * @param name the name shown to the user
     * @param path the program, relative to the installation directory
     */
    public Program(final String name, final String path) {
        // Stored as given, without checks; the path only has meaning relative to the installation
        // directory.
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

}
