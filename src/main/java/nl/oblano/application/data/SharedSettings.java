package nl.oblano.application.data;

import java.util.Locale;

import nl.oblano.util.LocaleTool;

/**
 * The settings that all parts of the application share.
 */
public final class SharedSettings {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final SharedSettings INSTANCE = new SharedSettings();

    private final boolean selectAllOnFocusEnabled = true;
    /**
     * Read once, when this instance is built; the value never changes afterwards.
     */
    private final Locale locale = LocaleTool.getDefaultProgramLocale();

    private SharedSettings() {}

    public static SharedSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Returns true when a text field selects its whole text as it gains the focus.
     */
    public boolean isSelectAllOnFocusEnabled() {
        return selectAllOnFocusEnabled;
    }

    public Locale getLocale() {
        return locale;
    }

}
