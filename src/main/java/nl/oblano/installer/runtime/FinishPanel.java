/*
 * Shown once the installation is complete; on Linux, when the install map has a program for the
 * current OS group, it offers a check box to start that program. Ticking the box stores the
 * program under "Launch" in the installer's shared configuration, and unticking sets that entry to
 * null.
 */
package nl.oblano.installer.runtime;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import net.miginfocom.swing.MigLayout;

import nl.oblano.application.gui.components.TextPanel;
import nl.oblano.installer.data.InstallMap;
import nl.oblano.installer.data.Program;
import nl.oblano.text.Text;
import nl.oblano.text.TextHolders;
import nl.oblano.util.Environment;

/**
 * Panel shown at the end of the installation.
 */
public final class FinishPanel extends ActionPanel implements ActionListener {

  private JCheckBox launchBox;

  private final Installer installer;
  private final Program program;

  public FinishPanel(final Installer installer) {
    this.installer = installer;
    final InstallMap map = (InstallMap) this.installer.getConfiguration().get("Install Map");
    // Off Linux no program is looked up, so only the completion text is shown.
    if (Environment.isLinux()) {
      this.program = map.getProgram(Environment.getOsGroup());
    } else {
      this.program = null;
    }
    final TextPanel textPanel = new TextPanel(TextHolders.get("Msg|InstallationCompleted"));
    if (this.program != null) {
      this.launchBox = new JCheckBox(Text.get("Field|StartProgram", this.program.getName()));
      this.launchBox.addActionListener(this);
      this.setLayout(new MigLayout("insets 0, gapy 50!, flowy"));
      this.add(textPanel);
      this.add(this.launchBox);
    } else {
      this.setLayout(new BorderLayout());
      this.add(textPanel, BorderLayout.CENTER);
    }
  }

  @Override
  public void actionPerformed(final ActionEvent event) {
    // Only reached when the check box exists, because this listener is registered only when a
    // program was found.
    if (this.launchBox.isSelected()) {
      this.installer.getConfiguration().put("Launch", this.program);
    } else {
      this.installer.getConfiguration().put("Launch", null);
    }
  }

}
