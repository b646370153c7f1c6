package nl.oblano.installer.runtime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import nl.oblano.text.Text;

/**
 * Shows the screen to display the program license and to accept it.
 */
public final class LicensePanel extends ActionPanel {

    private JCheckBox agreeBox;
    private final Installer installer;
    private final String licenseText;

    public LicensePanel(final Installer installer) {
        super();

        this.installer = installer;

        Map<String, Object> configuration = installer.getConfiguration();
        licenseText = (String)configuration.get("License");
        // Returning early leaves agreeBox null. That is safe only because isAllowedToContinue
        // checks isToBeDisplayed first.
        if( !isToBeDisplayed() ) {
            // PackageScreen sizes the content area of every panel by this one, so without a
            // license it keeps the size of the text area, gap, check box and border below.
            int boxHeight = new JCheckBox(Text.get("Field|AcceptLicense")).getPreferredSize().height;
            setPreferredSize(new Dimension(600 + 20, 250 + 10 + boxHeight + 20));
            return;
        }

        JTextArea textArea = new JTextArea();
        textArea.setLineWrap(true);
        textArea.setWrapStyleWord(true);
        textArea.setEditable(false);
        textArea.setText(licenseText);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(600, 250));

        agreeBox = new JCheckBox(Text.get("Field|AcceptLicense"));

        setBorder(new EmptyBorder(0, 10, 20, 10));
        setLayout(new BorderLayout(0, 10));
        add(scrollPane, BorderLayout.CENTER);
        add(agreeBox, BorderLayout.SOUTH);
    }

    @Override
    public boolean isToBeDisplayed() {
        if( licenseText == null || licenseText.length() == 0 ) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isAllowedToContinue() {
        // Continuing is blocked only while a license is shown and has not been accepted.
        if( isToBeDisplayed() && !agreeBox.isSelected() ) {
            installer.showMessage(Text.get("Msg|AcceptLicense"));
            return false;
        }
        return true;
    }

}
