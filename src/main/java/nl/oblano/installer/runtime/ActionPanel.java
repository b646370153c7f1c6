package nl.oblano.installer.runtime;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Base class for the panels in the installation dialog.
 */
public abstract class ActionPanel extends JPanel {

  ActionPanel() {
    // The 50 pixel top inset leaves room above the content of each step.
    this.setBorder(new EmptyBorder(50, 10, 0, 10));
    this.setLayout(new BorderLayout());
  }

  /**
   * The default implementation returns true.
   * @return true if the panel must be displayed as part of the installation process
   */
  public boolean isToBeDisplayed() {
    return true;
  }

  /**
   * The default implementation always returns true.
   * Subclasses may override this and let it return false if conditions are not met.
   * @return true if the installation may continue
   */
  public boolean isAllowedToContinue() {
    return true;
  }

}
