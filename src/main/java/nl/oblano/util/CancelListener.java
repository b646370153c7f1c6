package nl.oblano.util;

/**
 * Listener that is told when the user cancels a task.
 */
public interface CancelListener {

    /**
     * The task is cancelled.
     */
    void cancel();

}
