/*
 * Tests Text lookups with the US locale and the installer resources: a known key is formatted with
 * its argument, and an unknown key comes back as it is.
 */
package nl.oblano.text;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import nl.oblano.installer.InstallerConstants;

class TextTest {

    @Test
    void getFormatsTheArgumentsAndGivesTheKeyForAMissingText() {
        Text.setLocale(Locale.US);
        Text.addResources(InstallerConstants.TEXT_RESOURCES);

        assertEquals("File not found: " + new File("a.txt"), Text.get("Msg|FileNotFound", new File("a.txt")));
        // The unknown key is returned unformatted: the quotes and {0} stay, and the argument is
        // not put in.
        assertEquals("No text for 'this' {0}", Text.get("No text for 'this' {0}", "x"));
    }

}
