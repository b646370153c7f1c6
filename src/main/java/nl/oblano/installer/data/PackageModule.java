package nl.oblano.installer.data;

import java.io.Serializable;

/**
 * A program of the package that can be running.
 */
public class PackageModule implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String title;

    /**
     * Constructor.
     * @param name  the name, which followed by "Main" names the main class of the module
     * @param title the title shown to the user
     */
    public PackageModule(final String name, final String title) {
        // Stored as given; by the rule above, a name "Setup" gives the main class name
        // "SetupMain".
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

}
