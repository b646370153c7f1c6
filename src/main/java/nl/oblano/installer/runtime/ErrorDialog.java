package nl.oblano.installer.runtime;

import java.awt.Frame;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * Dialog to display an error.
 */
public class ErrorDialog extends MessageDialog {

  /**
   * Constructor with a single option button.
   * @param owner   the parent frame
   * @param title   title of the message
   * @param message the message
   * @param option  the text of the option button
   */
  public ErrorDialog(final Frame owner, final String title, final String message, final String option) {
    // Wraps the single option into an array and makes it the default button.
    super(owner, title, message, new String[]{option}, option, getIcon());
  }

  /**
   * Constructor.
   * @param owner   the parent frame
   * @param title   title of the message
   * @param message the message
   * @param options names of the option buttons
   * @param defaultOption name of the option button to be set default
   */
  public ErrorDialog(final Frame owner,
                     final String title,
                     final String message,
                     final String[] options,
                     final String defaultOption) {
    super(owner, title, message, options, defaultOption, getIcon());
  }

  private static Icon getIcon() {
    // The look-and-feel's standard error icon, which may be null under some look-and-feels.
    return UIManager.getIcon("OptionPane.errorIcon");
  }

}
