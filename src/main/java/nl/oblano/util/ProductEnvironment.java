package nl.oblano.util;

import java.io.File;

/**
 * Locations of the product.
 */
public final class ProductEnvironment {

    private static final String REGISTRY_FILE = "registry";

    private ProductEnvironment() {}

    /**
     * Returns the product home: the working directory the program was started in.
     */
    public static File getHome() {
        // Follows the working directory, so starting the program elsewhere gives another home.
        return new File(System.getProperty("user.dir"));
    }

    /**
     * Returns the file in an installed home that holds the name of its base directory.
     * @param home the home directory of an installation
     */
    public static File getRegistryFile(final File home) {
        // Only builds the path; the file does not have to exist.
        return new File(home, REGISTRY_FILE);
    }

}
