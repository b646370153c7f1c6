package nl.oblano.text;

/**
 * Holds a text, which is given by {@link #toString()}.
 */
public interface TextHolder {

    /**
     * Returns the text.
     */
    @Override
    String toString();

}
