/*
 * Shows the target folder and the progress of the installation run. displayInstallInfo copies the
 * "Home Directory" entry stored by the directory panel into the folder label, and the
 * ProgressListener returned by getProgressListener updates the progress label and bar. The panel
 * lets the installer continue only once the installer status is finished or aborted.
 */
package nl.oblano.installer.runtime;

import java.awt.Dimension;
import java.io.File;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

import nl.oblano.installer.data.InstallMap;
import nl.oblano.text.Text;
import nl.oblano.util.ProgressListener;

/**
 * Panel that indicates that the install process is about to be started.
 */
public final class ExecutePanel extends ActionPanel {

  private final JLabel folderLabel;

  private final Installer installer;
  private final ProgressHandler progressHandler;

  public ExecutePanel(final Installer installer) {
    this.installer = installer;
    final InstallMap map = (InstallMap) this.installer.getConfiguration().get("Install Map");

    this.folderLabel = new JLabel("-");
    final JLabel progressLabel = new JLabel();
    final JProgressBar progressBar = new JProgressBar();
    progressBar.setStringPainted(true);
    progressBar.setPreferredSize(new Dimension(300, progressBar.getPreferredSize().height));
    // Stays hidden until start() is called.
    progressBar.setVisible(false);

    this.setLayout(new MigLayout("insets 0, gapy 10!, flowy"));
    this.add(new JLabel(Text.get("Msg|ExecuteInstall", map.getPackageName())));
    this.add(folderLabel);
    this.add(new JLabel(Text.get("Msg|PressInstallButton")));
    this.add(progressLabel, "gaptop 20");
    this.add(progressBar);

    this.progressHandler = new ProgressHandler(progressLabel, progressBar);
  }

  @Override
  public boolean isAllowedToContinue() {
    // Keeps the user on this panel until the run has ended, successfully or not.
    return installer.getStatus() == InstallerStatus.FINISHED ||
        installer.getStatus() == InstallerStatus.ABORTED;
  }

  public void displayInstallInfo() {
    // Requires the "Home Directory" entry to be set; without it getPath throws a
    // NullPointerException.
    final File home = (File) this.installer.getConfiguration().get("Home Directory");
    this.folderLabel.setText(home.getPath());
    this.folderLabel.revalidate();
    this.folderLabel.repaint();
  }

  public ProgressListener getProgressListener() {
    return this.progressHandler;
  }

  private static class ProgressHandler implements ProgressListener {

    private final JLabel progressLabel;
    private final JProgressBar progressBar;

    ProgressHandler(final JLabel progressLabel, final JProgressBar progressBar) {
      this.progressLabel = progressLabel;
      this.progressBar = progressBar;
    }

    @Override
    public void start(final int minimum, final int maximum) {
      // Equal bounds mean the amount of work is unknown: start(0, 0) gives an indeterminate bar
      // without a percentage string, while start(0, 10) shows a bar from 0 to 10 with one.
      boolean indeterminate = minimum == maximum;
      this.progressBar.setIndeterminate(indeterminate);
      this.progressBar.setStringPainted(!indeterminate);
      this.progressBar.setMinimum(minimum);
      this.progressBar.setMaximum(maximum);
      this.progressBar.setValue(minimum);
      this.progressBar.setVisible(true);
      this.progressLabel.setVisible(true);
    }

    @Override
    public void progress(final int count, final Object object) {
      // A count of zero or less leaves the bar where it is, so a call can update only the label
      // text.
      if (count > 0) {
        this.progressBar.setValue(count);
      }
      if (object != null) {
        this.progressLabel.setText(object.toString());
        this.progressLabel.revalidate();
        this.progressLabel.repaint();
      }
    }

    @Override
    public void done(final int count, final Object object) {

    }

    @Override
    public void ready() {
      // Fills the bar to its maximum whatever the last count was.
      this.progressBar.setValue(this.progressBar.getMaximum());
      this.progressLabel.setText(" ");
      this.progressLabel.revalidate();
      this.progressLabel.repaint();
    }

    @Override
    public void failed(final Throwable cause) {

    }

  }

}
