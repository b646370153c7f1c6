package nl.oblano.installer.runtime;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.JDialog;

import nl.oblano.application.util.WindowPlacer;

/**
 * Class that contains common code for the installation dialogs.
 */
public abstract class BaseDialog extends JDialog {

  private static final int MINIMUM_WIDTH = 300;

  /**
   * Constructor.
   * @param owner  the owner of this dialog
   */
  public BaseDialog(final Window owner) {
    this(owner, null);
  }

  /**
   * Constructor.
   * @param owner  the owner of this dialog
   * @param title  the title of this dialog
   */
  public BaseDialog(final Window owner, final String title) {
    // DOCUMENT_MODAL blocks only the windows of the owner's hierarchy while the dialog is shown.
    super(owner, title, Dialog.ModalityType.DOCUMENT_MODAL);
  }

  /**
   * Centralizes the dialog before showing it on the screen.
   *
   * @param visible true to display the dialog, false to hide it
   */
  @Override
  public void setVisible(final boolean visible) {
    if (visible) {
      this.pack();
      final Dimension size = this.getSize();
      // pack gives the natural size; a narrow dialog is widened to 300 pixels so that titles and
      // buttons stay readable.
      if (size.width < MINIMUM_WIDTH) {
        size.width = MINIMUM_WIDTH;
        this.setSize(size);
      }
      // Placement runs after the size is final, because the position depends on the size.
      centralize();
    }
    // Hiding skips the resize and placement and only delegates.
    super.setVisible(visible);
  }

  private void centralize() {
    WindowPlacer.placeOnOwner(this);
  }

}
