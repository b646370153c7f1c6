/*
 * Shows a message beside an optional icon, with a row of equally sized option buttons, and records
 * which button closed the dialog. Each button's handler stores its own index in the shared
 * selectedIndex and then hides the dialog. Showing the dialog resets that index. Read getResult
 * and getSelectedOption after the dialog is hidden again; they report -1 or null when it closed
 * without a button press.
 */
package nl.oblano.installer.runtime;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.TextPanel;
import nl.oblano.text.SimpleTextHolder;

/**
 * Class that represents a dialog for displaying a message.
 *
 */

public class MessageDialog extends BaseDialog {

    private static final int MINIMUM_WIDTH = 300;

    /**
     * Kept by reference; getSelectedOption indexes into it with the stored button index.
     */
    private final String[] options;

    /**
     * -1 means no button has been pressed since the dialog was last shown.
     */
    private int selectedIndex = -1;
    /**
     * Set while the message panel is built; stays null when no option equals the default option.
     */
    private JButton defaultButton;

    public MessageDialog(final Frame owner, final String title, final String message, final String option) {
        this(owner, title, message, new String[] {option}, option, null);
    }

    public MessageDialog(final Frame owner, final String title, final String message, final String option, final Icon icon) {
        this(owner, title, message, new String[] {option}, option, icon);
    }

    public MessageDialog(final Frame owner, final String title, final String message,
                         final String[] options, final String defaultOption) {

        this(owner, title, message, options, defaultOption, null);

    }

    public MessageDialog(final Frame owner, final String title, final String message,
                         final String[] options, final String defaultOption, final Icon icon) {

        super(owner, title);
        this.options = options;

        add(new MessagePanel(message, options, defaultOption, icon));

    }

    @Override
    public void setVisible(final boolean show) {

        if ( show ) {
            // Cleared on every show, so a reused dialog doesn't report the previous choice.
            selectedIndex = -1;
            if ( defaultButton != null ) {
                // Makes Enter activate the default option's button.
                getRootPane().setDefaultButton(defaultButton);
            }
        }

        super.setVisible(show);

    }

    /**
     * Returns the selected option.
     * @return the selected option or null if no option was selected.
     */
    public String getSelectedOption() {

        if ( selectedIndex == -1 ) {
            return null;
        }

        // For example, with options {"Yes", "No"} and the second button pressed, selectedIndex is
        // 1 and "No" is returned.
        return options[selectedIndex];

    }

    /**
     * Returns the result of this dialog.
     * @return the index of the selected option in the option list,
     * or -1 if no option was selected.
     */
    public int getResult() {

        return selectedIndex;

    }

    private class MessagePanel extends JPanel {

        MessagePanel(final String message, final String[] options, final String defaultOption, final Icon icon) {

            super();

            JLabel iconContainer;
            if ( icon == null ) {
                iconContainer = new JLabel();
            } else {
                iconContainer = new JLabel(icon);
            }

            // Each button gets a handler that carries its position, and that position becomes
            // selectedIndex when the button is pressed.
            final JButton[] buttons = new JButton[options.length];
            for (int i=0; i<options.length; ++i ) {
                buttons[i] = new JButton(options[i]);
                buttons[i].addActionListener(new ButtonHandler(i));
                // Compared with equals, so if several options equal the default, the last of them
                // becomes the default button.
                if ( options[i].equals(defaultOption) ) {
                    defaultButton = buttons[i];
                }
            }

            setLayout(new MigLayout("insets 20, gapx 15!, gapy 8!"));
            add(iconContainer);
            // The text takes the remaining width beside the icon, and the row wraps so the buttons
            // go on the next row.
            add(new TextPanel(new SimpleTextHolder(message)), "growx, wrap");
            add(createButtonPanel(buttons), "spanx, growx, align center");

        }

    }

    private static JPanel createButtonPanel(final AbstractButton... buttons) {

        // nogrid with one growing, centered column keeps the buttons together in the middle; "sg"
        // puts them in one size group so they share one size.
        final JPanel panel = new JPanel(new MigLayout("insets 15 0 0 0, nogrid, gapx 15!", "[grow, center]"));
        for (final AbstractButton button: buttons) {
            panel.add(button, "sg");
        }

        return panel;

    }

    private class ButtonHandler implements ActionListener {

        private final int buttonIndex;

        ButtonHandler(final int index) {
            buttonIndex = index;
        }

        @Override
        public void actionPerformed(final ActionEvent e) {
            // The index is stored before hiding, so it is in place when the caller reads the
            // result.
            selectedIndex = buttonIndex;
            setVisible(false);
        }

    }

}
