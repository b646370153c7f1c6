/*
 * Tests the helpers that fill Swing's UIManager table. A Dutch locale gets the program's own
 * texts, and any other locale gets the look and feel's texts. Initialising applies the shared
 * settings, and updating a component tree resets fonts only on input fields.
 */
package nl.oblano.application.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Font;
import java.util.Locale;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

import nl.oblano.application.data.SharedSettings;

class ComponentManagerTest {

    private static final String KEY = "FileChooser.openButtonText";

    @Test
    void updateSwingTextSetsDutchTextsAndTakesOthersFromTheLookAndFeel() {
        // A Belgian Dutch locale still gets the Dutch text, so the choice goes by language alone.
        ComponentManager.updateSwingText(Locale.of("nl", "BE"));
        assertEquals("Openen", UIManager.get(KEY));

        ComponentManager.updateSwingText(Locale.GERMAN);
        // For German the value must match the look and feel's own German default, which replaces
        // the Dutch value from the previous call.
        assertEquals(UIManager.getLookAndFeelDefaults().get(KEY, Locale.GERMAN), UIManager.get(KEY));
        assertEquals("Farbfelder", UIManager.get("ColorChooser.swatchesNameText"));
    }

    @Test
    void initializeAppliesTheSharedSettings() {
        // The key first gets the opposite of the setting, so the assertion can only pass if
        // initialize writes the value.
        UIManager.put("TextField.selectAllOnFocus", !SharedSettings.getInstance().isSelectAllOnFocusEnabled());
        // A value no look and feel provides, so the text must be replaced when the settings'
        // locale is applied.
        UIManager.put(KEY, "not set");
        ComponentManager.initialize();

        assertEquals(SharedSettings.getInstance().isSelectAllOnFocusEnabled(), UIManager.get("TextField.selectAllOnFocus"));
        assertEquals(UIManager.getLookAndFeelDefaults().get(KEY, SharedSettings.getInstance().getLocale()), UIManager.get(KEY));
    }

    @Test
    void updateComponentTreeUiResetsTheFontsOfInputComponentsOnly() {
        final Font font = new Font(Font.SERIF, Font.BOLD, 30);
        final JPanel panel = new JPanel();
        final JTextField field = new JTextField();
        final JLabel label = new JLabel();
        field.setFont(font);
        label.setFont(font);
        final JPanel inner = new JPanel();
        // The field sits one panel deeper than the label, so the update must go down through
        // nested containers.
        inner.add(field);
        panel.add(inner);
        panel.add(label);

        ComponentManager.updateComponentTreeUI(panel);

        assertEquals(UIManager.getFont("TextField.font"), field.getFont());
        // The label keeps its own font, while the field is reset to the look-and-feel font.
        assertEquals(font, label.getFont());
    }

}
