package nl.oblano.installer.data;

import java.io.Serializable;

import nl.oblano.util.Environment;
import nl.oblano.util.Environment.OsGroup;

/**
 * An action on a file of the installation: permissions, line-ending conversion, or removal when the
 * file is meant for another operating system.
 */
public class FileAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String permissions;
    private final boolean convert;
    private final OsGroup osGroup;

    /**
     * Constructor.
     * @param name        the name of the file
     * @param permissions the permissions as octal digits, or null
     * @param convert     true when the line endings of the text are converted to those of the system
     * @param osGroup     the group of operating systems the file is meant for, or null for all
     */
    public FileAction(final String name, final String permissions, final boolean convert, final OsGroup osGroup) {
        // Stored as given, without checks; permissions may be null, and a null osGroup means all
        // systems.
        this.name = name;
        this.permissions = permissions;
        this.convert = convert;
        this.osGroup = osGroup;
    }

    public String getName() {
        return name;
    }

    public String getPermissions() {
        return permissions;
    }

    public boolean isConvert() {
        return convert;
    }

    /**
     * Tests whether the file is meant for the running operating system.
     */
    public boolean belongsOnOperatingSystem() {
        // A null group matches every system. Otherwise the group must equal the running one, so a
        // file for MAC does not belong on a UNIX system.
        return osGroup == null || osGroup == Environment.getOsGroup();
    }

}
