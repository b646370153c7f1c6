/*
 * STAND-IN for the installer builder, which is not part of this code. The real builder reads an
 * XML description of a product; this one writes the input of the Installer for a small sample
 * product, always the same, into one folder:
 *   Install.info   the serialized map with the InstallMap and the licence,
 *   Sample.jar     the sample product, made with JarFileWriter from the files in stubs/builder/sample,
 *   Uninstaller.jar a copy of the uninstaller jar of the build.
 * Run it from the project root, with the runtime jar on the class path:
 *   java -cp target/installer-runtime-1.0.jar stubs/builder/SampleInstallerBuilder.java <folder> <uninstaller jar>
 * and start the Installer with that folder on its class path.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.oblano.installer.data.CopyAction;
import nl.oblano.installer.data.DirectoryAction;
import nl.oblano.installer.data.FileAction;
import nl.oblano.installer.data.InstallMap;
import nl.oblano.installer.data.PackageModule;
import nl.oblano.installer.data.PreInstallCheck;
import nl.oblano.installer.data.Program;
import nl.oblano.installer.data.Shortcut;
import nl.oblano.installer.util.InstallerSystem;
import nl.oblano.installer.util.JarFileWriter;
import nl.oblano.io.FileTool;
import nl.oblano.util.Environment.OsGroup;

public final class SampleInstallerBuilder {

    private static final File SAMPLE_FILES = new File("stubs/builder/sample");

    private static final String LICENSE = "Sample licence\n\n"
            + "The sample product may be installed, used and removed for testing the installer. "
            + "It comes without any warranty.";

    public static void main(final String[] arguments) throws IOException {
        if (arguments.length != 2) {
            System.err.println("Usage: java -cp <runtime jar> stubs/builder/SampleInstallerBuilder.java <folder> <uninstaller jar>");
            System.exit(2);
        }
        final File folder = new File(arguments[0]);
        Files.createDirectories(folder.toPath());

        final InstallMap map = createInstallMap();
        final Map<String, Object> configuration = new HashMap<>();
        configuration.put("Install Map", map);
        configuration.put("License", LICENSE);
        try (ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(new File(folder, "Install.info")))) {
            output.writeObject(configuration);
        }

        final JarFileWriter writer = new JarFileWriter(new File(folder, map.getPackageName() + ".jar"));
        for (final File file: FileTool.listFiles(SAMPLE_FILES)) {
            writer.add(SAMPLE_FILES, file.getName());
        }
        writer.close();

        Files.copy(new File(arguments[1]).toPath(), new File(folder, InstallerSystem.getUninstallerJarName()).toPath(),
                   StandardCopyOption.REPLACE_EXISTING);
        System.out.println("Installer input written to " + folder);
    }

    private static InstallMap createInstallMap() {
        final InstallMap map = new InstallMap("Sample", "1.0", "21", "2026 Sample Company", "Sample");
        map.setPreInstallCheck(new PreInstallCheck(
                List.of("bin", "docs", "windows", "README.txt", "options", "registry", "desktop", "Uninstaller.sh"),
                List.of(new PackageModule("Sample", "Sample Program"))));

        final CopyAction home = new CopyAction(".", null);
        home.addFileAction(new FileAction("README.txt", null, true, null));
        home.addDirectoryAction(new DirectoryAction("docs", "755", true, null));
        home.addDirectoryAction(new DirectoryAction("windows", null, false, OsGroup.WINDOWS));
        map.addCopyAction(home);
        final CopyAction bin = new CopyAction("bin", "755");
        bin.addFileAction(new FileAction("sample.sh", "755", false, null));
        bin.addFileAction(new FileAction("sample.bat", null, true, OsGroup.WINDOWS));
        map.addCopyAction(bin);

        map.addShortcut(OsGroup.UNIX, new Shortcut("Sample", "bin/sample.sh", "sample.desktop", "bin/sample.png", "sample.SampleMain"));
        map.setProgram(OsGroup.UNIX, new Program("Sample", "bin/sample.sh"));
        return map;
    }

}
