package nl.oblano.text;

/**
 * Creates text holders.
 */
public final class TextHolders {

    private TextHolders() {}

    /**
     * Returns a holder for the text with the given key.
     * @param key the key of the text
     */
    public static TextHolder get(final String key) {
        // A new holder on each call; its text follows the current locale.
        return new DefaultTextHolder(key);
    }

}
