/*
 * Gives a fixed text through toString, with no lookup in any locale, wherever a TextHolder is
 * expected.
 */
package nl.oblano.text;

/**
 * Holds a plain text.
 */
public class SimpleTextHolder implements TextHolder {

    private final String text;

    public SimpleTextHolder(final String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // Returns the stored text unchanged, even when it is null.
        return text;
    }

}
