/*
 * Checks that a panel given a title grows wider than the same panel without one, so the title
 * fits.
 */
package nl.oblano.application.gui.components;

import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JLabel;

import org.junit.jupiter.api.Test;

import nl.oblano.text.SimpleTextHolder;

class TitledPanelTest {

    @Test
    void showsTheTitleAndWidensToFitIt() {
        final String title = "A title that is much wider than the content of the panel";
        final TitledPanel plain = new TitledPanel();
        plain.add(new JLabel("x"));
        final TitledPanel titled = new TitledPanel(new SimpleTextHolder(title));
        titled.add(new JLabel("x"));

        assertTrue(titled.getPreferredSize().width > plain.getPreferredSize().width);
        // A titled border's minimum width covers its title, so the panel must be at least that
        // wide plus 25.
        assertTrue(titled.getPreferredSize().width
                           >= titled.getTitledBorder().getMinimumSize(titled).width + 25);
    }

}
