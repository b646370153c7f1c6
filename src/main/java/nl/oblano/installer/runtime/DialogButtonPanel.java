package nl.oblano.installer.runtime;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

/**
 * Standard panel with buttons at the bottom of a dialog.
 */
public class DialogButtonPanel extends JPanel {

  /**
   * Constructor.
   * @param buttons  the buttons displayed in this panel
   */
  public DialogButtonPanel(final AbstractButton... buttons) {

    this.setBorder(new EmptyBorder(15, 0, 0, 0));

    // "sg" puts all buttons in one size group so they get equal widths, spaced 15 pixels apart.
    final JPanel buttonPanel = new JPanel(new MigLayout("insets 0, nogrid, gapx 15!"));
    for (final AbstractButton button: buttons) {
      buttonPanel.add(button, "sg");
    }

    this.setLayout(new MigLayout("insets 0, nogrid, gapx 15!", "[grow][grow]"));
    // Docking east keeps the buttons on the right edge of the dialog.
    this.add(buttonPanel, "dock east");
  }

}
