/*
 * A Swing frame that drives the installer. It deserializes the configuration from the Install.info
 * resource, shows the package screen, collects error texts, and exits the process through
 * terminate. On Windows, main first tries to restart itself as administrator with a marker
 * argument, and continues in the current process only when that argument is present or the restart
 * fails. Fonts, locale and text resources are set before the frame is built because the
 * constructor already uses Text. The configuration, status and logError are shared with the
 * screens and with InstallWorker.
 */
package nl.oblano.installer.runtime;

import java.awt.Font;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.URL;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import nl.oblano.application.util.WindowPlacer;
import nl.oblano.installer.InstallerConstants;
import nl.oblano.installer.data.Program;
import nl.oblano.installer.util.InstallerException;
import nl.oblano.installer.util.InstallerSystem;
import nl.oblano.installer.util.InstallerTool;
import nl.oblano.installer.util.Logger;
import nl.oblano.io.FileTool;
import nl.oblano.text.Text;
import nl.oblano.util.Environment;
import nl.oblano.util.LocaleTool;

/**
 * Starts the installation program.
 */
public final class Installer extends JFrame {

    /**
     * The marker argument passed to the elevated process, so that process skips delegation instead
     * of restarting itself again.
     */
    private static final String GO_FOR_IT = "goforit";

    private static final File TMP_DIRECTORY = InstallerSystem.getTemporaryDirectory();

    private static final Logger logger = InstallerSystem.createLogger("Installer.log");

    private final Map<String, Object> configuration;

    /**
     * Collects every logged error; terminate shows the buffer in one dialog if it is not empty.
     */
    private final StringBuilder logBuffer = new StringBuilder();

    private InstallerStatus status;

    public Installer() throws InstallerException {
        super();
        // Happens first because the title and PackageScreen rely on the configuration. A failure
        // here ends the constructor, and main then exits with status 1.
        configuration = readConfiguration();
        URL url = getClass().getResource("/ProductIcon.png");
        setIconImage(Toolkit.getDefaultToolkit().getImage(url));
        setTitle(Text.get("Title|Installer"));
        add(new PackageScreen(this));
        // Closing the window does nothing by itself; WindowHandler decides whether to ask for
        // confirmation and call terminate.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowHandler());
        pack();
        setResizable(false);
    }

    @Override
    public void setVisible(final boolean b) {
        if( b ) {
            // Positions the frame inside the usable bounds of the active screen only when it is
            // being shown, not when it is hidden.
            WindowPlacer.placeWithin(this, WindowPlacer.getUsableBounds(WindowPlacer.getActiveScreen()));
        }
        super.setVisible(b);
    }

    public Map<String, Object> getConfiguration() {
        return configuration;
    }

    public InstallerStatus getStatus() {
        return status;
    }

    public void setStatus(final InstallerStatus status) {
        this.status = status;
    }

    public void showMessage(final String message) {
        MessageDialog dialog = new MessageDialog(this, getTitle(), message, Text.get("Button|Ok"));
        dialog.setVisible(true);
    }

    public void showError(final String message) {
        ErrorDialog dialog = new ErrorDialog(this, getTitle(), message, Text.get("Button|Ok"));
        dialog.setVisible(true);
    }

    public int showQuestion(final String message, final String[] options, final String defaultOption) {
        QuestionDialog dialog = new QuestionDialog(this, getTitle(), message, options, defaultOption);
        dialog.setVisible(true);
        return dialog.getResult();
    }

    public void logError(final Throwable exception) {
        logBuffer.append(getText(exception)).append("\n");
        logger.logMessage(exception);
    }

    public void logError(final String message) {
        logBuffer.append(message).append("\n");
        logger.logMessage(message);
    }

    /**
     * The aborted message is shown before the error log. The program is launched only when the
     * status is FINISHED, and the process exits with 0 whatever the status.
     */
    public void terminate() {
        if( getStatus() == InstallerStatus.ABORTED ) {
            showError(Text.get("Msg|Aborted"));
        }
        if( logBuffer.length() > 0 ) {
            showError(logBuffer.toString());
        }
        logger.logMessage("Installer finished with status: " + getStatus());
        setVisible(false);
        if( getStatus() == InstallerStatus.FINISHED ) {
            launchProgram();
        }
        System.exit(0);
    }

    private void launchProgram() {
        Program program = (Program)configuration.get("Launch");
        if( program != null ) {
            File home = (File)configuration.get("Home Directory");
            try {
                // The program path from the configuration is resolved against the home directory,
                // so it must be relative to home.
                InstallerTool.runAsUser(new File(home, program.getPath()));
            }
            catch( Throwable throwable ) {
                throwable.printStackTrace();
                try {
                    if( Environment.isWindows() ) {
                        Thread.sleep(30000);  // Keep program going for a while on Windows
                    }
                }
                catch( InterruptedException ignored ) {
                }
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    private Map<String, Object> readConfiguration() throws InstallerException {
        try {
            // getResource returns null when the resource is missing, so openStream then throws a
            // NullPointerException; like a failed read or cast, it is reported as
            // ReadConfigurationError.
            InputStream in = getClass().getResource("/Install.info").openStream();
            ObjectInputStream input = new ObjectInputStream(in);
            Map<String, Object> configuration = (Map<String, Object>)input.readObject();
            input.close();
            return configuration;
        }
        catch( Exception exc ) {
            throw new InstallerException(Text.get("Msg|ReadConfigurationError"), exc);
        }
    }

    /**
     * Starts the installation program.
     *
     * @param arguments the command line arguments
     */
    @SuppressWarnings("AccessOfSystemProperties")
    public static void main(final String[] arguments) {

        // To prevent slf4j messages from  being displayed
        System.setProperty("slf4j.provider", "org.slf4j.simple.SimpleServiceProvider");
        System.setProperty("slf4j.internal.verbosity", "WARN");

        // Start logging
        logger.logStart();

        // Check if Installer should delegate to a run as administrator (Windows only)
        boolean delegate = Environment.isWindows() && (arguments.length == 0 || !arguments[0].equals(GO_FOR_IT));

        // Attempt to delegate (only on Windows)
        if( delegate ) {
            logger.logMessage("Attempting to delegate...");
            try {
                File programFile = FileTool.getEnclosingFile(Installer.class);
                logger.logMessage("Program file: " + programFile.getPath());
                InstallerTool.runAsAdministrator(programFile, GO_FOR_IT);
                logger.logMessage("Delegated to " + programFile);
                // Ends this process once the elevated copy is started. If starting it throws, the
                // failure is logged and installation continues here without elevation.
                System.exit(0);
            }
            catch( Throwable exc ) {
                logger.logMessage("Failed to delegate");
                logger.logMessage(exc);
            }
        }

        // Create the installer window
        logger.logMessage("Starting Installer...");
        try {
            // Must run before any component is created so the enlarged fonts in UIManager apply to
            // the whole window.
            adjustFonts();
            Text.setLocale(LocaleTool.getDefaultProgramLocale());
            Text.addResources(InstallerConstants.TEXT_RESOURCES);
            Installer installer = new Installer();
            installer.setVisible(true);
        }
        catch( Throwable exc ) {
            logger.logMessage("Fatal error in Installer");
            logger.logMessage(exc);
            try {
                // Keep running so that person installing can read the error message
                if( Environment.isWindows() ) {
                    Thread.sleep(10000);
                }
            }
            catch( InterruptedException ignored ) {
            }
            System.exit(1);
        }
    }

    private static void adjustFonts() {

        UIManager.getDefaults().put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        // Increase size of font of components
        final String[] standardKeys = {
                "Button.font",
                "CheckBox.font",
                "Label.font",
                "Panel.font",
                "ProgressBar.font"};
        final String[] dataKeys = {
                "TextArea.font",
                "TextField.font"};

        Font font;
        FontUIResource defaultFont;

        font = UIManager.getDefaults().getFont("Label.font");
        // Every standard key gets the label font enlarged by 4 points, so a 12-point label font
        // becomes 16. The text keys get the text field font enlarged in the same way.
        defaultFont = new FontUIResource(font.getName(), font.getStyle(), font.getSize() + 4);
        for( String key: standardKeys ) {
            UIManager.put(key, defaultFont);
        }

        font = UIManager.getDefaults().getFont("TextField.font");
        defaultFont = new FontUIResource(font.getName(), font.getStyle(), font.getSize() + 4);
        for( String key: dataKeys ) {
            UIManager.put(key, defaultFont);
        }

    }

    /**
     * Walks the cause chain and joins the formatted blocks with a "Caused by" separator, so an
     * exception with one cause gives two blocks.
     */
    private static String getText(final Throwable th) {
        Throwable throwable = th;
        String text = "";
        while( throwable != null ) {
            text += getFormattedText(throwable);
            throwable = throwable.getCause();
            if( throwable != null ) {
                text += "\nCaused by:\n\n";
            }
        }
        return text;
    }

    private static String getFormattedText(final Throwable throwable) {
        // Each block has the exception's toString, a blank line, then one line per stack frame.
        String text = throwable.toString() + "\n\n";
        for( StackTraceElement element: throwable.getStackTrace() ) {
            text += element.toString() + "\n";
        }
        return text;
    }

    private class WindowHandler extends WindowAdapter {

        @Override
        public void windowClosing(final WindowEvent e) {
            if( getStatus() == InstallerStatus.BUSY ) {
                // Yes is listed first, and only a result equal to JOptionPane.YES_OPTION, which is
                // 0, goes on to terminate. No is the default, and any other result keeps the
                // installer running. When the status is not BUSY, closing terminates at once.
                String[] options = {Text.get("Button|Yes"), Text.get("Button|No")};
                int n = showQuestion(Text.get("Msg|Quit"), options, options[1]);
                if( n != JOptionPane.YES_OPTION ) {
                    return;
                }
            }
            terminate();
        }

    }


}
