package nl.oblano.text;

/**
 * Holds the key of a text; the text is looked up in the current locale each time it is asked.
 */
public class DefaultTextHolder implements TextHolder {

    private final String key;
    private final Object[] arguments;

    public DefaultTextHolder(final String key) {
        this(key, new Object[0]);
    }

    public DefaultTextHolder(final String key, final Object[] arguments) {
        this.key = key;
        this.arguments = arguments;
    }

    @Override
    public String toString() {
        // Looked up on every call, so a locale change shows the next time; the key itself comes
        // back when no bundle holds it.
        return Text.get(key, arguments);
    }

}
