/*
 * Checks that the panel turns each line of its text into one JLabel child and that the labels get
 * the panel's alignment and font. It also checks that labels made while the panel shows on screen
 * are laid out. The labels helper reads the panel's children directly, so every child must be a
 * JLabel.
 */
package nl.oblano.application.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.junit.jupiter.api.Test;

import nl.oblano.text.SimpleTextHolder;

class TextPanelTest {

    @Test
    void showsALabelPerLineWithTheAlignmentAndFontOfThePanel() {
        final TextPanel panel = new TextPanel(new SimpleTextHolder("one\ntwo"));
        // The holder's text is split on the newline, giving one label per line in order.
        assertEquals(List.of("one", "two"), labels(panel).stream().map(JLabel::getText).toList());

        final Font font = new Font(Font.SERIF, Font.BOLD, 21);
        panel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.setFont(font);
        // The alignment and font are set before the new text, so the three new labels must take
        // them from the panel rather than from earlier labels.
        panel.setText("a\nb\nc");

        assertEquals(List.of("a", "b", "c"), labels(panel).stream().map(JLabel::getText).toList());
        for ( JLabel label : labels(panel) ) {
            assertEquals(SwingConstants.CENTER, label.getHorizontalAlignment());
            assertEquals(font, label.getFont());
        }
    }

    @Test
    void laysOutTheNewLabelsOfAPanelOnScreen() throws Exception {
        // As in the Installer, labels and panels have one font.
        final Font font = new FontUIResource(Font.DIALOG, Font.PLAIN, 16);
        // A FontUIResource counts as a look-and-feel font, so components that take their default
        // font from these keys use it.
        UIManager.put("Label.font", font);
        UIManager.put("Panel.font", font);
        final TextPanel panel = new TextPanel(new SimpleTextHolder("one"));
        final JFrame frame = new JFrame();
        try {
            SwingUtilities.invokeAndWait(() -> {
                frame.add(panel);
                frame.pack();
                frame.setVisible(true);
            });
            // The text changes after the frame is packed and visible, so the new labels have no
            // size until the panel lays itself out again.
            SwingUtilities.invokeAndWait(() -> panel.setText("a\nb\nc"));
            SwingUtilities.invokeAndWait(() -> {
                for ( JLabel label : labels(panel) ) {
                    // This runs in a later event-thread task, so a height of zero means the new
                    // labels were never laid out.
                    assertTrue(label.getHeight() > 0);
                }
            });
        } finally {
            SwingUtilities.invokeAndWait(frame::dispose);
            // Putting null removes these keys, so later tests get the look-and-feel fonts back.
            UIManager.put("Label.font", null);
            UIManager.put("Panel.font", null);
        }
    }

    private static List<JLabel> labels(final TextPanel panel) {
        final Component[] components = panel.getComponents();
        // The cast throws ClassCastException if the panel holds any child that is not a JLabel.
        return Arrays.stream(components).map(JLabel.class::cast).toList();
    }

}
