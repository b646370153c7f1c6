package nl.oblano.installer.util;

/**
 * Exception thrown when installing or uninstalling fails; its message is meant for the user.
 */
public class InstallerException extends Exception {

    /**
     * Carries user-facing text as its message; there is no separate detail text.
     */
    public InstallerException(final String message) {
        super(message);
    }

    public InstallerException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
