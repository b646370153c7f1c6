/*
 * Tests LocaleTool: splitting "language_country_variant" strings into a Locale, and choosing the
 * program locale from the default locale.
 */
package nl.oblano.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Locale;

import org.junit.jupiter.api.Test;

class LocaleToolTest {

    @Test
    void createLocaleTakesOneToThreeParts() {
        assertEquals(Locale.of("nl"), LocaleTool.createLocale("nl"));
        assertEquals(Locale.of("nl", "BE"), LocaleTool.createLocale("nl_BE"));
        assertEquals(Locale.of("no", "NO", "NY"), LocaleTool.createLocale("no_NO_NY"));
        // Four parts are more than a locale takes, so the result is null.
        assertNull(LocaleTool.createLocale("a_b_c_d"));
    }

    @Test
    void theDefaultProgramLocaleFollowsTheLanguageOrFallsBackToEnglish() {
        // The default locale is shared by the whole JVM, so it is saved and put back for the other
        // tests.
        final Locale saved = Locale.getDefault();
        try {
            Locale.setDefault(Locale.of("nl", "BE"));
            // The language decides here: nl_BE gives Dutch even though its country is BE.
            assertEquals(LocaleTool.getDutch(), LocaleTool.getDefaultProgramLocale());
            Locale.setDefault(Locale.of("fr", "FR"));
            // French is not matched, so the program falls back to English.
            assertEquals(LocaleTool.getEnglish(), LocaleTool.getDefaultProgramLocale());
        } finally {
            Locale.setDefault(saved);
        }
    }

}
