package nl.oblano.installer.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import nl.oblano.util.Environment.OsGroup;
import nl.oblano.util.PackageEnvironment;

class InstallerEnvironmentTest {

    @Test
    void givesTheLaunchTemplatesPerOsGroup() {
        final File config = PackageEnvironment.getConfigDirectory("Installer");

        assertEquals(new File(config, "InstallerLaunch.xml.template"),
                     InstallerEnvironment.getInstallerLaunchTemplateFile(OsGroup.WINDOWS));
        assertEquals(new File(config, "UninstallerLaunch.xml.template"),
                     InstallerEnvironment.getUninstallerLaunchTemplateFile(OsGroup.WINDOWS));
        for ( OsGroup group: new OsGroup[] {OsGroup.UNIX, OsGroup.MAC} ) {
            assertEquals(InstallerEnvironment.getInstallerLaunchTemplateFile(group),
                         InstallerEnvironment.getUninstallerLaunchTemplateFile(group));
        }
        assertEquals(new File(config, "LinuxBase64.template"), InstallerEnvironment.getInstallerLaunchTemplateFile(OsGroup.UNIX));
        assertEquals(new File(config, "MacBase64.template"), InstallerEnvironment.getInstallerLaunchTemplateFile(OsGroup.MAC));
    }

}
