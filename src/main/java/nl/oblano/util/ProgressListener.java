package nl.oblano.util;

/**
 * Listener that is told of the progress of a task.
 */
public interface ProgressListener {

    /**
     * The task starts; equal values mean that the amount of work is unknown.
     * @param minimum the first value
     * @param maximum the last value
     */
    void start(final int minimum, final int maximum);

    /**
     * The task has reached a value.
     * @param value the value
     * @param data  additional information, or null
     */
    void progress(final int value, final Object data);

    /**
     * A part of the task is done.
     * @param value the value
     * @param data  additional information, or null
     */
    void done(final int value, final Object data);

    /**
     * The task is finished.
     */
    void ready();

    /**
     * The task has failed.
     * @param cause the cause
     */
    void failed(final Throwable cause);

}
