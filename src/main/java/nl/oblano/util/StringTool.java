package nl.oblano.util;

import java.util.regex.Pattern;

/**
 * Tools for handling strings.
 */
public final class StringTool {

    private StringTool() {}

    /**
     * Splits a text at every occurrence of the separator; "a\nb" gives "a" and "b", and empty
     * tokens are kept.
     * @param text      the text
     * @param separator the separator
     * @return the tokens
     */
    public static String[] getTokens(final String text, final char separator) {
        // Quoting makes a separator such as . or | match literally; limit -1 keeps trailing empty
        // tokens, so "a," gives "a" and "".
        return text.split(Pattern.quote(String.valueOf(separator)), -1);
    }

}
