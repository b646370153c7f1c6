/*
 * Resolves locations used when building installer packages. Three deliver directories and a tool
 * directory sit under the product home, while the DTD and the launch templates sit in the config
 * directory of the "Installer" package. The OS group picks the template: Windows has separate
 * installer and uninstaller XML templates, while Unix and Mac each use one script template for
 * both.
 */
package nl.oblano.installer.util;

import java.io.File;

import nl.oblano.util.Environment;
import nl.oblano.util.PackageEnvironment;
import nl.oblano.util.ProductEnvironment;

/**
 * Environment variables for the installer.
 */
public final class InstallerEnvironment extends PackageEnvironment {

    /**
     * Package name passed to getConfigDirectory for the DTD and every template file.
     */
    private static final String PACKAGE = "Installer";
    /**
     * The three deliver paths are relative to the product home and use forward slashes, which File
     * accepts on every platform.
     */
    private static final String DELIVER_TMP = "deliver/tmp";
    private static final String DELIVER_INSTALLER = "deliver/Installer";
    private static final String DELIVER_PACKAGE = "deliver/Package";

    private static final String INSTALLER_DTD = "Installer.dtd";
    private static final String INSTALLER_WINDOWS_TEMPLATE = "InstallerLaunch.xml.template";
    private static final String UNINSTALLER_WINDOWS_TEMPLATE = "UninstallerLaunch.xml.template";
    private static final String LINUX_SCRIPT_TEMPLATE = "LinuxBase64.template";
    private static final String MAC_SCRIPT_TEMPLATE = "MacBase64.template";

    private InstallerEnvironment() {}

    public static File getDeliverTemporaryDirectory() {
        return new File(ProductEnvironment.getHome(), DELIVER_TMP);
    }

    public static File getDeliverInputDirectory() {
        return new File(ProductEnvironment.getHome(), DELIVER_INSTALLER);
    }

    public static File getDeliverOutputDirectory() {
        return new File(ProductEnvironment.getHome(), DELIVER_PACKAGE);
    }

    public static File getLaunch4jDirectory() {
        return new File(ProductEnvironment.getHome(), "Launch4j");
    }

    public static File getInstallerDtd() {
        return new File(getConfigDirectory(PACKAGE), INSTALLER_DTD);
    }

    public static File getInstallerLaunchTemplateFile(final Environment.OsGroup osGroup) {
        // There is no default branch, so this switch expression compiles only while its cases
        // cover every OsGroup constant.
        return switch (osGroup) {
            case WINDOWS -> new File(getConfigDirectory(PACKAGE), INSTALLER_WINDOWS_TEMPLATE);
            case UNIX -> new File(getConfigDirectory(PACKAGE), LINUX_SCRIPT_TEMPLATE);
            case MAC -> new File(getConfigDirectory(PACKAGE), MAC_SCRIPT_TEMPLATE);
        };
    }

    /**
     * Differs from the installer template only on Windows; Unix and Mac return the same script
     * template files as above.
     */
    public static File getUninstallerLaunchTemplateFile(final Environment.OsGroup osGroup) {
        return switch (osGroup) {
            case WINDOWS -> new File(getConfigDirectory(PACKAGE), UNINSTALLER_WINDOWS_TEMPLATE);
            case UNIX -> new File(getConfigDirectory(PACKAGE), LINUX_SCRIPT_TEMPLATE);
            case MAC -> new File(getConfigDirectory(PACKAGE), MAC_SCRIPT_TEMPLATE);
        };
    }

}
