/*
 * Lets the user choose an installation directory and checks it before the installer moves on. The
 * read-only text field holds the path, set by setRoot from the default root or from the file
 * chooser. isAllowedToContinue runs the path checks, then the running-module check, and only when
 * both pass stores the path under "Home Directory" in the installer's shared configuration, where
 * later panels read it.
 */
package nl.oblano.installer.runtime;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.TextPanel;
import nl.oblano.installer.data.InstallMap;
import nl.oblano.installer.data.PackageModule;
import nl.oblano.installer.data.PreInstallCheck;
import nl.oblano.installer.util.InstallerSystem;
import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.text.TextHolders;
import nl.oblano.util.Environment;

/**
 * Panel that contains the widgets necessary to select an installation directory.
 */
public final class DirectoryPanel extends ActionPanel {

  private final JTextField directoryField;
  private ProgressDialog progressDialog;

  private final Installer installer;

  private final Map<String, Object> configuration;
  private final InstallMap map;

  public DirectoryPanel(final Installer installer) {
    this.installer = installer;
    this.configuration = this.installer.getConfiguration();
    // "Install Map" must already be in the configuration, because setRoot uses the map at the end
    // of this constructor.
    this.map = (InstallMap) this.configuration.get("Install Map");

    // Not editable, so the path changes only through setRoot.
    this.directoryField = new JTextField("", 30);
    directoryField.setEditable(false);

    final JButton changeButton = new JButton(Text.get("Button|Change"));
    changeButton.addActionListener(new ButtonHandler());

    this.setLayout(new MigLayout("insets 0, gapx 15!, gapy 20!"));
    this.add(new TextPanel(TextHolders.get("Msg|DirectoryPanel")), "spanx 2, wrap");
    this.add(directoryField);
    this.add(changeButton);

    setRoot(InstallerSystem.getDefaultRoot());
  }

  /**
   * Appends the package's base directory unless the root already ends with it: with base directory
   * Foo, /opt becomes /opt/Foo while /opt/Foo stays /opt/Foo.
   */
  private void setRoot(final File root) {
    if(root.getName().equals(this.map.getBaseDirectory())) {
      this.directoryField.setText(root.getPath());
    } else {
      this.directoryField.setText(new File(root, this.map.getBaseDirectory()).getPath());
    }
  }

  @Override
  public boolean isAllowedToContinue() {
    // The quick path checks run before the slower process scan, and the home directory is recorded
    // only after both succeed.
    final File home = new File(this.directoryField.getText());
    if (!isAllowedToInstall(home)) {
      return false;
    }
    if (!isSafeToInstall()) {
      return false;
    }
    this.configuration.put("Home Directory", home);
    return true;
  }

  private boolean isAllowedToInstall(final File home) {
    if (!Environment.isWindows() && home.getPath().contains(" ")) {
      this.installer.showError(Text.get("Msg|SpaceNotAllowed"));
      return false;
    }
    if (home.isFile()) {
      this.installer.showError(Text.get("Msg|CannotInstall|ConflictingFile", home));
      return false;
    }
    // An existing directory is accepted only if every entry's name is known to the pre-install
    // check; any other entry is listed, one per line, in the error. Without a check any existing
    // directory is accepted.
    if (home.isDirectory()) {
      final PreInstallCheck check = this.map.getPreInstallCheck();
      if (check == null) {
        return true;
      }
      final List<File> foreignFiles = new ArrayList<>();
      for (final File file: FileTool.listFiles(home)) {
        if (!check.containsName(file.getName())) {
          foreignFiles.add(file);
        }
      }
      if (!foreignFiles.isEmpty()) {
        String text = "";
        for (final File file : foreignFiles) {
          text = text + "\n" + file.getPath();
        }
        this.installer.showError(Text.get("Msg|CannotInstall|UnexpectedContent", text));
        return false;
      }
    } else {
      // Find the nearest existing parent and check that it is writable
      File parent = home;
      // parent becomes null only when no ancestor exists; the writability probe is then skipped
      // and the path is accepted.
      while (parent != null && !parent.isDirectory()) {
        parent = parent.getParentFile();
      }
      try {
        if (parent != null) {
          // Creating and then deleting a temporary directory in the nearest existing ancestor
          // shows it is writable without leaving anything behind.
          final Path tmpDir = Files.createTempDirectory(parent.toPath(), "ATM");
          Files.delete(tmpDir);
        }
      } catch (final Exception exc) {
        // A failure caused by denied access gets an extra note appended to the message.
        String text = Text.get("Msg|CannotInstall|DirectoryProblem", parent);
        if (FileTool.isCausedByAccessDenied(exc)) {
          text += " (" + Text.get("Msg|AccessDenied") + ")";
        }
        this.installer.showMessage(text);
        return false;
      }
    }
    return true;
  }

  public boolean isSafeToInstall() {
    if (this.map.getPreInstallCheck() == null) {
      return true;
    }
    // Created on the first call and reused on later ones.
    if (this.progressDialog == null) {
      this.progressDialog = new ProgressDialog(this.installer, Text.get("Progress|CheckingModules"));
    }
    final CheckWorker worker = new CheckWorker(this.map, this.progressDialog);
    // Started before the dialog is shown, because setVisible does not return until the worker's
    // done() hides the dialog.
    worker.execute();

    this.progressDialog.setVisible(true); // Blocks until the worker hides the dialog

    try {
      // The worker has finished by the time the dialog is hidden, so this returns at once; the
      // titles of running modules are joined one per line into the error.
      final List<PackageModule> modules = worker.get();
      if (modules.isEmpty()) {
        return true;
      } else {
        String text = "";
        for (final PackageModule module : modules) {
          text += module.getTitle() + "\n";
        }
        this.installer.showError(Text.get("Msg|CannotInstall|ModuleIsRunning", text));
        return false;
      }
    } catch (final Exception exc) {
      return true;
    }
  }

  private class ButtonHandler implements ActionListener {

    private JFileChooser fileChooser;

    @Override
    public void actionPerformed(final ActionEvent event) {
      // Built on the first click and kept, so its settings last across clicks.
      if (this.fileChooser == null) {
        this.fileChooser = new JFileChooser();
        this.fileChooser.setDialogTitle(Text.get("Title|SelectDirectory"));
        this.fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
      }

      // Opens in the default root when it exists; a chosen directory goes through setRoot, so the
      // base directory name is appended to it.
      File file = InstallerSystem.getDefaultRoot();
      if (file.isDirectory()) {
        this.fileChooser.setCurrentDirectory(file);
      }
      final int result = this.fileChooser.showDialog(DirectoryPanel.this.installer, Text.get("Button|Select"));
      if (result == JFileChooser.APPROVE_OPTION && this.fileChooser.getSelectedFile() != null) {
        DirectoryPanel.this.setRoot(this.fileChooser.getSelectedFile());
      }
    }

  }

}
