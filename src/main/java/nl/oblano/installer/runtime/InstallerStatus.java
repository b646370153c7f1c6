package nl.oblano.installer.runtime;

/**
 * The states of an installation or uninstallation.
 */
public enum InstallerStatus {

    /**
     * The values are exit codes, not ordinals; the declaration order does not follow them.
     */
    PREPARING(3),
    BUSY(4),
    FINISHED(0),
    ABORTED(1),
    CANCELLED(2);

    private final int value;

    InstallerStatus(final int value) {
        this.value = value;
    }

    /**
     * Returns the exit code for this state: 0 for FINISHED only.
     */
    public int getValue() {
        return value;
    }

}
