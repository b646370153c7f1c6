/*
 * Finds which modules of the pre-install check appear to be running, by scanning the process list
 * off the event thread. DirectoryPanel starts it, shows the progress dialog and reads the result
 * with get() once done() has hidden that dialog.
 */
package nl.oblano.installer.runtime;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingWorker;

import nl.oblano.installer.data.InstallMap;
import nl.oblano.installer.data.PackageModule;
import nl.oblano.util.Environment;
import nl.oblano.util.SystemCommand;

/**
 * The class lists the running PackageModules during installation.
 *
 */
public final class CheckWorker extends SwingWorker<List<PackageModule>, Object> {

  private final InstallMap map;
  private final ProgressDialog progressDialog;

  CheckWorker(final InstallMap map, final ProgressDialog progressDialog) {
    this.map = map;
    this.progressDialog = progressDialog;
  }

  /**
   * Runs on a worker thread and needs a non-null pre-install check, which holds because
   * DirectoryPanel creates a worker only in that case.
   */
  @Override
  protected List<PackageModule> doInBackground() {
    if (Environment.isWindows()) {
      return runningOnWindows(this.map.getPreInstallCheck().getModules());
    } else {
      return runningOnLinux(this.map.getPreInstallCheck().getModules());
    }
  }

  /**
   * Runs on the event thread after doInBackground returns or throws, so the dialog is hidden in
   * either case.
   */
  @Override
  protected void done() {
    this.progressDialog.setVisible(false);
  }

  private List<PackageModule> runningOnWindows(final List<PackageModule> modules) {
    final List<PackageModule> packages = new ArrayList<>();
    final SystemCommand tasklistCommand = new SystemCommand("tasklist", "/V");
    try {
      tasklistCommand.execute();
      // A module is added once per matching line, so two matching processes list it twice; an
      // exception from the command ends the scan and returns the matches found so far.
      for (final String line: tasklistCommand.getOutputs()) {
        if (line.contains("javaw.exe")) {
          for (final PackageModule module: modules) {
            if (line.contains(module.getTitle())) {
              packages.add(module);
            }
          }
        }
      }
    } catch (final Exception ignored) {}
    return packages;
  }

  private List<PackageModule> runningOnLinux(final List<PackageModule> modules) {
    final List<PackageModule> packages = new ArrayList<>();
    final SystemCommand psCommand = new SystemCommand("ps", "-ef");
    try {
      psCommand.execute();
      for (final String line: psCommand.getOutputs()) {
        if (line.contains("java")) {
          for (final PackageModule module: modules) {
            // For example, a module named Foo matches a line containing FooMain.
            if (line.contains(module.getName() + "Main")) {
              packages.add(module);
            }
          }
        }
      }
    } catch (final Exception ignored) {}
    return packages;
  }

}
