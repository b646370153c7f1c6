package nl.oblano.installer.data;

import java.io.Serializable;
import java.util.List;

/**
 * What is checked before installing: the names an earlier installation may have left in the
 * installation directory, and the modules that must not be running.
 */
public class PreInstallCheck implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String> names;
    private final List<PackageModule> modules;

    public PreInstallCheck(final List<String> names, final List<PackageModule> modules) {
        // The lists are kept as passed in, not copied, so later changes to them show in this
        // check.
        this.names = names;
        this.modules = modules;
    }

    public List<PackageModule> getModules() {
        return modules;
    }

    /**
     * Tests whether an earlier installation may have left a file with this name.
     * @param name the file name
     */
    public boolean containsName(final String name) {
        // Exact match by String.equals, so case counts even on systems whose file names ignore it.
        return names.contains(name);
    }

}
