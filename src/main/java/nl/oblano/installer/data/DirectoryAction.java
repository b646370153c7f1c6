package nl.oblano.installer.data;

import nl.oblano.util.Environment.OsGroup;

/**
 * The actions of a {@link FileAction}, on a directory: the conversion applies to every file
 * inside it, and a directory for another operating system is removed with its contents.
 */
public class DirectoryAction extends FileAction {

    private static final long serialVersionUID = 1L;

    /**
     * Same fields as FileAction; only the type tells a directory apart from a single file.
     */
    public DirectoryAction(final String name, final String permissions, final boolean convert, final OsGroup osGroup) {
        super(name, permissions, convert, osGroup);
    }

}
