/*
 * Drives the installer's wizard: a fixed sequence of welcome, license, directory, execute and
 * finish panels, shown one at a time in the centre, with an image panel above and navigation
 * buttons below. currentPanel indexes that sequence. Next asks the current panel whether it may
 * continue, then skips panels that don't want to be displayed; Previous walks back the same way.
 * Every switch resets which buttons are enabled for the shown panel. Install starts an
 * InstallWorker whose progress reaches the execute panel through ProgressHandler, which also sets
 * the installer's status and moves on when the work is ready.
 */
package nl.oblano.installer.runtime;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import nl.oblano.text.Text;
import nl.oblano.util.ProgressListener;

/**
 * Class that presents the main window of the installer.
 *
 */

public final class PackageScreen extends JPanel {

    private final JPanel actionPanel;
    private final ButtonPanel buttonPanel;

    private final WelcomePanel welcomePanel;
    private final ExecutePanel executePanel;
    private final FinishPanel finishPanel;

    /**
     * The order here is the navigation order, and currentPanel indexes into it.
     */
    private final ActionPanel[] actionPanels;

    private final Installer installer;

    /**
     * Starts at 0, the welcome panel that the constructor shows.
     */
    private int currentPanel = 0;

    public PackageScreen(final Installer installer) {

        this.installer = installer;

        welcomePanel = new WelcomePanel(installer);
        LicensePanel licensePanel = new LicensePanel(installer);
        DirectoryPanel directoryPanel = new DirectoryPanel(installer);
        executePanel = new ExecutePanel(installer);
        finishPanel = new FinishPanel(installer);

        // Create array of panels
        actionPanels = new ActionPanel[] {
                welcomePanel, licensePanel, directoryPanel, executePanel, finishPanel};

        // Determine dimensions
        final Dimension dimension = licensePanel.getPreferredSize();
        // The extra 10 and 20 match the EmptyBorder below (5 + 5 horizontally, 10 + 10
        // vertically), so the license panel's preferred size fits inside the border.
        dimension.setSize(dimension.width + 10, dimension.height + 20);

        actionPanel = new JPanel();
        actionPanel.setBorder(new EmptyBorder(10, 5, 10, 5));
        actionPanel.setPreferredSize(dimension);

        buttonPanel = new ButtonPanel();

        setBorder(null);
        setLayout(new BorderLayout());
        add(new ImagePanel(), BorderLayout.NORTH);
        add(actionPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);

        // Shown directly rather than through showNextScreen, so currentPanel stays 0.
        showPanel(welcomePanel);

    }

    private void showPanel(final ActionPanel actionPanel) {

        showActionPanel(actionPanel);

        if ( actionPanel instanceof ExecutePanel ) {
            // The install information is refreshed every time the execute panel is entered, not
            // only the first time.
            executePanel.displayInstallInfo();
        }

    }

    private void showActionPanel(final ActionPanel actionPanel) {

        // The content is swapped, then revalidate and repaint are called so Swing lays out and
        // draws the new panel.
        this.actionPanel.removeAll();
        this.actionPanel.add(actionPanel);
        this.actionPanel.revalidate();
        this.actionPanel.repaint();

        // Previous is off on the first and last panels. Next is off from the execute panel onward,
        // because leaving it forward happens through the progress handler. Install is on only on
        // the execute panel.
        buttonPanel.previousButton.setEnabled(actionPanel != welcomePanel && actionPanel!= finishPanel);
        buttonPanel.nextButton.setEnabled(actionPanel != executePanel && actionPanel != finishPanel);
        buttonPanel.installButton.setEnabled(actionPanel == executePanel);
        buttonPanel.cancelButton.setEnabled(true);

        if ( actionPanel == finishPanel ) {
            // On the finish panel the cancel button is relabelled Close.
            buttonPanel.cancelButton.setText(Text.get("Button|Close"));
        }

    }

    private void showNextScreen() {

        if ( !actionPanels[currentPanel].isAllowedToContinue() ) {
            return;
        }

        // The pre-increment moves past the current panel first. For example, from index 1 with the
        // directory panel not to be displayed, index 2 is skipped and the execute panel at index 3
        // is shown.
        while ( ++currentPanel < actionPanels.length ) {
            if ( actionPanels[currentPanel].isToBeDisplayed() ) {
                showPanel(actionPanels[currentPanel]);
                return;
            }
        }

    }

    private void showPreviousScreen() {

        // Going back walks down the same way; isAllowedToContinue is not consulted in this
        // direction.
        while ( --currentPanel >= 0 ) {
            if ( actionPanels[currentPanel].isToBeDisplayed() ) {
                showPanel(actionPanels[currentPanel]);
                return;
            }
        }

    }

    public void performInstallation() {

        // Next is already off on the execute panel; disabling the rest keeps the user from
        // navigating or cancelling while the installation runs.
        buttonPanel.previousButton.setEnabled(false);
        buttonPanel.installButton.setEnabled(false);
        buttonPanel.cancelButton.setEnabled(false);

        final ProgressListener handler =
                new ProgressHandler(installer, executePanel.getProgressListener());

        // The wrapping handler lets the worker's progress drive both the execute panel's display
        // and the installer status.
        new InstallWorker(installer, handler).install();

    }

    private class ButtonPanel extends JPanel implements ActionListener {

        final JButton previousButton;
        final JButton nextButton;
        final JButton installButton;
        final JButton cancelButton;

        public ButtonPanel() {

            previousButton = new JButton("< " + Text.get("Button|Previous"));
            previousButton.addActionListener(this);

            nextButton = new JButton(Text.get("Button|Next") + " >");
            nextButton.addActionListener(this);

            installButton = new JButton(Text.get("Button|Install"));
            installButton.addActionListener(this);

            cancelButton = new JButton(Text.get("Button|Cancel"));
            cancelButton.addActionListener(this);

            setBorder(new EmptyBorder(20, 20, 20, 20));
            setLayout(new MigLayout("insets 0, nogrid, gapx 20!", "[grow, center]"));

            add(previousButton, "sg");
            add(nextButton, "sg, gapafter 40");
            add(installButton, "sg");
            add(cancelButton, "sg");

        }

        @Override
        public void actionPerformed(final ActionEvent e) {

            // Once the installation has aborted, any button just terminates the installer.
            if ( installer.getStatus() == InstallerStatus.ABORTED ) {

                installer.terminate();

            } else if ( e.getSource() ==  previousButton) {

                showPreviousScreen();

            } else if ( e.getSource() == nextButton) {

                showNextScreen();

            } else if ( e.getSource() == installButton) {

                performInstallation();

            } else if ( e.getSource() == cancelButton) {

                // A cancel after success keeps FINISHED, so the Close button on the finish panel
                // doesn't mark a finished install as cancelled.
                if ( installer.getStatus() != InstallerStatus.FINISHED ) {
                    installer.setStatus(InstallerStatus.CANCELLED);
                }

                installer.terminate();

            }

        }

    }

    private class ProgressHandler implements ProgressListener {

        private final Installer installer;
        private final ProgressListener progressListener;

        ProgressHandler(final Installer installer, final ProgressListener progressListener) {
            this.installer = installer;
            this.progressListener = progressListener;
        }

        @Override
        public void start(final int minimum, final int maximum) {
            progressListener.start(minimum, maximum);
            // The status becomes BUSY only after the display has been started.
            installer.setStatus(InstallerStatus.BUSY);
        }

        @Override
        public void progress(final int index, final Object data) {
            progressListener.progress(index, data);
        }

        /**
         * Per-step completion isn't forwarded to the execute panel.
         */
        @Override
        public void done(final int index, final Object data) {
        }

        @Override
        public void ready() {
            progressListener.ready();
            // FINISHED is set before moving on; showNextScreen then advances from the execute
            // panel to the next displayable panel.
            installer.setStatus(InstallerStatus.FINISHED);
            showNextScreen();
        }

        @Override
        public void failed(final Throwable cause) {
            progressListener.failed(cause);
            // The failure message is shown and ABORTED is recorded before the installer
            // terminates.
            installer.showError(cause.getMessage());
            installer.setStatus(InstallerStatus.ABORTED);
            installer.terminate();
        }

    }

}
