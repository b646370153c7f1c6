package nl.oblano.text;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Gives the texts of the program in the current locale.
 */
public final class Text {

    /**
     * Copy-on-write, so get can iterate while another thread adds a bundle; the order of adding is
     * the search order.
     */
    private static final CopyOnWriteArrayList<String> RESOURCES = new CopyOnWriteArrayList<>();
    /**
     * Volatile, so a locale set on one thread is seen by lookups on other threads.
     */
    private static volatile Locale locale = Locale.getDefault();

    private Text() {}

    public static void setLocale(final Locale locale) {
        Text.locale = locale;
    }

    /**
     * Adds resource bundles with texts, each once; the bundles are read in the current locale.
     * @param baseNames the base names of the resource bundles
     */
    public static void addResources(final String... baseNames) {
        for (final String baseName: baseNames) {
            RESOURCES.addIfAbsent(baseName);
        }
    }

    /**
     * Returns the text for a key, with the arguments filled in by {@link MessageFormat}.
     * @param key       the key of the text
     * @param arguments the arguments
     * @return the text, or the key itself when no resource holds a text for it
     */
    public static String get(final String key, final Object... arguments) {
        for (final String baseName: RESOURCES) {
            try {
                final ResourceBundle bundle = ResourceBundle.getBundle(baseName, locale);
                // The first bundle that holds the key wins.
                if (bundle.containsKey(key)) {
                    // MessageFormat treats single quotes as escapes, so a literal apostrophe is
                    // written twice in a bundle.
                    return new MessageFormat(bundle.getString(key), locale).format(arguments);
                }
            } catch (final MissingResourceException ignored) {
                // A bundle that cannot be found holds no texts.
            }
        }
        return key;
    }

}
