package nl.oblano.util;

/**
 * Exception thrown when an operation of the application fails.
 */
public class ApplicationException extends Exception {

    /**
     * The only constructor, so every instance is built with both a message and a cause.
     */
    public ApplicationException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
