package nl.oblano.installer.runtime;

import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Class that displays a dialog that allows to make a choice.
 *
 */
public class QuestionDialog extends MessageDialog {

    /**
     * Creates a new <tt>QuestionDialog</tt> with a single <em>Close</em> button,
     * which serves as the default button.
     * @param owner the parent <tt>Frame</tt> for the dialog.
     * @param title the title of the dialog.
     * @param message the message to display in the dialog.
     * @param closeText the text on the close button.
     */
    public QuestionDialog(final Frame owner, final String title, final String message, final String closeText) {
        // The single close option is also the default, so Enter closes the dialog.
        super(owner, title, message, new String[]{closeText}, closeText, getIcon());
    }

    /**
     * Creates a new <tt>QuestionDialog</tt> with multiple options and a selected default option.
     * @param owner the parent <tt>Frame</tt> for the dialog.
     * @param title the title of the dialog.
     * @param message the message to display in the dialog.
     * @param options the options to display.
     * @param defaultOption the option that is selected.
     */
    public QuestionDialog(final Frame owner, final String title, final String message, final String[] options, final String defaultOption) {
        super(owner, title, message, options, defaultOption, getIcon());
    }

    /**
     * Uses the look and feel's standard question icon; it can be null if the look and feel defines
     * none.
     */
    private static Icon getIcon() {
        return UIManager.getIcon("OptionPane.questionIcon");
    }

}
