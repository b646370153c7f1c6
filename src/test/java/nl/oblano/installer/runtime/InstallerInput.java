package nl.oblano.installer.runtime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.jar.Attributes;

import nl.oblano.installer.util.JarFileWriter;
import nl.oblano.io.FileTool;

/**
 * Writes the input of the Installer, as the stand-in for the installer builder makes it, into a
 * folder of the test class path.
 */
public final class InstallerInput {

    private InstallerInput() {}

    /**
     * Makes an uninstaller jar from the compiled classes, as the build makes it.
     */
    public static File writeUninstallerJar(final File jarFile) throws IOException {
        // The folder or jar that holds the compiled Installer class.
        final File classes = FileTool.getEnclosingFile(Installer.class);
        final JarFileWriter writer = new JarFileWriter(jarFile);
        final Attributes attributes = new Attributes();
        attributes.put(Attributes.Name.MAIN_CLASS, "nl.oblano.installer.runtime.uninstall.Uninstaller");
        writer.setManifestMainAttributes(attributes);
        writer.add(classes, "nl");
        writer.add(classes, "net");
        writer.close();
        return jarFile;
    }

    /**
     * Runs the stand-in for the installer builder, which writes Install.info, Sample.jar and
     * Uninstaller.jar into the folder.
     */
    public static void write(final File folder) throws IOException, InterruptedException {
        final File jar = writeUninstallerJar(File.createTempFile("Uninstaller", ".jar"));
        final File output = File.createTempFile("SampleInstallerBuilder", ".txt");
        // The builder is a source file run by the java launcher of this same runtime, with the
        // test class path so it finds the project classes.
        final Process process = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "stubs/builder/SampleInstallerBuilder.java", folder.getPath(), jar.getPath())
                .redirectErrorStream(true).redirectOutput(output).start();
        if (process.waitFor() != 0) {
            throw new IOException("The installer builder failed: " + Files.readString(output.toPath()));
        }
        output.delete();
        jar.delete();
    }

}
