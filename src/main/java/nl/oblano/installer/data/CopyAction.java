package nl.oblano.installer.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Actions on the files and directories of one destination directory in the installation.
 */
public class CopyAction implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String destination;
    private final String permissions;
    /**
     * Both lists start empty and keep the order of adding. The getters hand out these lists
     * themselves, so changes made through them show here.
     */
    private final List<FileAction> fileActions = new ArrayList<>();
    private final List<DirectoryAction> directoryActions = new ArrayList<>();

    /**
     * Constructor.
     * @param destination the directory relative to the installation directory; "." is that directory
     * @param permissions the permissions of the destination as octal digits, or null
     */
    public CopyAction(final String destination, final String permissions) {
        // Stored as given, without checks; permissions may be null.
        this.destination = destination;
        this.permissions = permissions;
    }

    public String getDestination() {
        return destination;
    }

    public String getPermissions() {
        return permissions;
    }

    public List<FileAction> getFileActions() {
        return fileActions;
    }

    /**
     * Duplicates are kept, in the order of adding.
     */
    public void addFileAction(final FileAction fileAction) {
        fileActions.add(fileAction);
    }

    public List<DirectoryAction> getDirectoryActions() {
        return directoryActions;
    }

    public void addDirectoryAction(final DirectoryAction directoryAction) {
        directoryActions.add(directoryAction);
    }

}
