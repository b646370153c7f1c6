package nl.oblano.util;

import java.io.File;

/**
 * Base class for the locations of a package of the product.
 */
public class PackageEnvironment {

    private static final String CONFIG = "config";

    protected PackageEnvironment() {}

    /**
     * Returns the directory with the configuration files of a package, in the product home.
     * @param packageName the name of the package
     */
    public static File getConfigDirectory(final String packageName) {
        // For package "app" this gives the path config/app under the product home; the directory
        // is not created here.
        return new File(new File(ProductEnvironment.getHome(), CONFIG), packageName);
    }

}
