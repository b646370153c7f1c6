/*
 * Checks that the panel's tool tip first shows plain text, then follows a text holder whose text
 * is read again when the UI updates, and that null afterwards clears it.
 */
package nl.oblano.application.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import nl.oblano.text.TextHolder;

class EPanelTest {

    private String text = "first";

    @Test
    void theToolTipFollowsItsHolder() {
        final EPanel panel = new EPanel();
        panel.setToolTipText("Plain text");
        assertEquals("Plain text", panel.getToolTipText());

        panel.setToolTipTextHolder(new TextHolder() {
            @Override
            public String toString() {
                return text;
            }
        });
        // The holder returns this field on each call, so the text can only become "second" if
        // updateUI asks the holder again.
        text = "second";
        panel.updateUI();
        assertEquals("second", panel.getToolTipText());

        panel.setToolTipText(null);
        assertNull(panel.getToolTipText());
    }

}
