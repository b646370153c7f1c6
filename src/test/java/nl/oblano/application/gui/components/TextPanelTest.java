package nl.oblano.application.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.junit.jupiter.api.Test;

import nl.oblano.text.SimpleTextHolder;

class TextPanelTest {

    @Test
    void showsALabelPerLineWithTheAlignmentAndFontOfThePanel() {
        final TextPanel panel = new TextPanel(new SimpleTextHolder("one\ntwo"));
        assertEquals(List.of("one", "two"), labels(panel).stream().map(JLabel::getText).toList());

        final Font font = new Font(Font.SERIF, Font.BOLD, 21);
        panel.setHorizontalAlignment(SwingConstants.CENTER);
        panel.setFont(font);
        panel.setText("a\nb\nc");

        assertEquals(List.of("a", "b", "c"), labels(panel).stream().map(JLabel::getText).toList());
        for ( JLabel label : labels(panel) ) {
            assertEquals(SwingConstants.CENTER, label.getHorizontalAlignment());
            assertEquals(font, label.getFont());
        }
    }

    private static List<JLabel> labels(final TextPanel panel) {
        final Component[] components = panel.getComponents();
        return Arrays.stream(components).map(JLabel.class::cast).toList();
    }

}
