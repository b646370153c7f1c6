/*
 * Supplies the fixed locales the program uses, picks the program locale that matches the system
 * default's language, and builds locales from underscore-separated codes.
 */
package nl.oblano.util;

import java.util.Locale;

/**
 * Tools for handling locales.
 */
public final class LocaleTool {

    private static final Locale DUTCH = createLocale("nl");
    private static final Locale NORWEGIAN = createLocale("no");
    private static final Locale SPANISH = createLocale("es");
    /**
     * Must stay below DUTCH, because static fields are set in order and getDutch() would still
     * return null here otherwise.
     */
    private static final Locale[] PROGRAM_LOCALES = {getEnglish(), getDutch(), getGerman()};

    private LocaleTool() {

    }


    /**
     * Hands out the shared array itself, so a caller writing into it changes the list for every
     * later call.
     */
    public static Locale[] getProgramLocales() {
        return PROGRAM_LOCALES;
    }


    /**
     * Compares language only, so a default of de_AT yields German; an unmatched language falls
     * back to US English.
     */
    public static Locale getDefaultProgramLocale() {
        Locale locale = Locale.getDefault();
        for (final Locale programLocale: PROGRAM_LOCALES) {
            if (locale.getLanguage().equals(programLocale.getLanguage())) {
                return programLocale;
            }
        }
        return getEnglish();
    }


    /**
     * "pt_BR" gives language pt with country BR; four or more parts give null.
     */
    public static Locale createLocale(final String language) {
        String splitLanguage[] = language.split("_");
        if (splitLanguage.length == 1) {
            return Locale.of(splitLanguage[0]);
        } else if (splitLanguage.length == 2) {
            return Locale.of(splitLanguage[0], splitLanguage[1]);
        } else if (splitLanguage.length == 3) {
            return Locale.of(splitLanguage[0], splitLanguage[1], splitLanguage[2]);
        } else {
            return null;
        }
    }


    public static Locale getDutch() {
        return DUTCH;
    }


    public static Locale getEnglish() {
        return Locale.US;
    }


    public static Locale getGerman() {
        return Locale.GERMAN;
    }


    public static Locale getFrench() {
        return Locale.FRENCH;
    }


    public static Locale getNorwegian() {
        return NORWEGIAN;
    }


    public static Locale getSpanish() {
        return SPANISH;
    }

}
