/*
 * Runs the installation on a SwingWorker background thread and reports progress to a
 * ProgressListener. doInBackground takes the install map and home directory from the Installer
 * configuration and runs a fixed sequence of steps: prepare home, extract the package, set
 * permissions, special actions and DPI flag, registry file, shortcuts, uninstaller. One list of
 * installed files is passed through every step, and each step adds to it or removes from it. The
 * final list is serialized into the uninstaller data. Progress messages travel through publish and
 * process to the listener on the event thread, and done reports success or failure there.
 */
package nl.oblano.installer.runtime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;

import nl.oblano.installer.data.CopyAction;
import nl.oblano.installer.data.DirectoryAction;
import nl.oblano.installer.data.FileAction;
import nl.oblano.installer.data.InstallMap;
import nl.oblano.installer.data.Shortcut;
import nl.oblano.installer.util.InstallerException;
import nl.oblano.installer.util.InstallerSystem;
import nl.oblano.installer.util.InstallerTool;
import nl.oblano.io.FileTool;
import nl.oblano.io.ZipFileReader;
import nl.oblano.io.ZipFileUpdater;
import nl.oblano.text.Text;
import nl.oblano.util.ApplicationException;
import nl.oblano.util.Environment;
import nl.oblano.util.ProductEnvironment;
import nl.oblano.util.ProgressListener;

/**
 * Performs the actual installing of the software.
 */
public final class InstallWorker extends SwingWorker<Object, InstallWorker.ProgressInfo> {

    /**
     * Supplies the configuration read in doInBackground and the logError calls used by the steps
     * whose failures do not stop the installation.
     */
    private final Installer installer;
    /**
     * Receives start from install, progress from process, and ready or failed from done; process
     * and done run on the Swing event thread.
     */
    private final ProgressListener progressListener;

    public InstallWorker(final Installer installer, final ProgressListener progressListener) {
        super();
        this.installer = installer;
        this.progressListener = progressListener;
    }

    public void install() {
        // The range is 0 to 6, the counts doInBackground publishes in order; the sub-step
        // messages publish 0 again with their own text.
        progressListener.start(0, 6);
        // Schedules doInBackground on a worker thread, so install returns at once; start must
        // already have been called so that the listener knows the range before the first progress
        // arrives.
        execute();
    }

    @Override
    protected Object doInBackground() throws InstallerException {

        // Both values come from the deserialized configuration map, so the casts depend on what
        // the installer builder stored under these exact keys.
        final InstallMap installMap = (InstallMap)installer.getConfiguration().get("Install Map");
        final File home = (File)installer.getConfiguration().get("Home Directory");
        final List<File> installedFiles = new ArrayList<>();

        publish(0, Text.get("Msg|PreparingInstallation") + "...");
        // Only prepareHome, installPackage and handleUninstaller throw; an exception from them
        // ends doInBackground and reaches done as an ExecutionException. The other steps log or
        // ignore their errors and let the installation continue.
        prepareHome(home, installedFiles);

        publish(1, Text.get("Msg|Installing", installMap.getPackageName()) + "...");
        installPackage(home, installMap, installedFiles);

        publish(2, null);
        // Permissions are set before the special actions so that the per-file modes from copy
        // actions are applied afterwards and win over these defaults.
        handleFilePermissions(installedFiles);

        publish(3, null);
        handleSpecialActions(home, installMap, installedFiles);
        handleDpi(home, installedFiles);

        publish(4, null);
        handleAdministration(home, installMap, installedFiles);

        publish(5, null);
        handleShortcuts(home, installMap, installedFiles);

        publish(6, null);
        // The uninstaller runs last because it serializes installedFiles, so every earlier
        // addition and removal must already have happened.
        handleUninstaller(home, installMap, installedFiles);

        return null;
    }

    @Override
    protected void process(final List<ProgressInfo> infoList) {
        for( ProgressInfo info: infoList ) {
            progressListener.progress(info.getCount(), info.getText());
        }
    }

    @Override
    protected void done() {
        try {
            get();
            progressListener.ready();
        }
        catch( ExecutionException exc ) {
            installer.logError(exc.getCause());
            progressListener.failed(getInstallerException(exc.getCause()));
        }
        catch( InterruptedException ignored ) {
        }
    }

    /**
     * Wraps count and text in a ProgressInfo and then sleeps the background thread 300 ms, so the
     * seven main steps alone take at least 7 × 300 = 2100 ms, plus 300 ms for each sub-step
     * message.
     */
    private void publish(final int count, final String text) {
        publish(new ProgressInfo(count, text));
        try {
            Thread.sleep(300);
        }
        catch( InterruptedException ignored ) {
        }
    }

    private static boolean isHighDpi(final File home) {
        String scale = System.getenv("GDK_SCALE");
        if( scale != null && scale.equals("2") ) {
            return true;
        }
        return false;
    }

    /**
     * An existing home is cleaned up and listed once as a whole. A new home has every directory
     * created along its path registered instead, so the uninstaller can remove those directories
     * as well.
     */
    private static void prepareHome(final File home, final List<File> installedFiles) throws InstallerException {
        if( home.isDirectory() ) {
            try {
                FileTool.cleanUpDirectory(home);
                installedFiles.add(home);   // Only add home if it already existed
            }
            catch( ApplicationException exc ) {
                throw new InstallerException(exc.getMessage(), exc);
            }
        }
        else {
            installedFiles.addAll(InstallerTool.createDirectories(home));
        }
    }

    private void installPackage(
            final File home, final InstallMap installMap, final List<File> installedFiles) throws InstallerException {

        // Manifest file that is removed again after extraction
        final File manifestFile = new File(home, "META-INF/MANIFEST.MF");

        try {
            // Read the data from the package in jar format and extract the files into the home directory
            final InputStream stream = getClass().getResourceAsStream("/" + installMap.getPackageName() + ".jar");
            final ZipFileReader reader = new ZipFileReader(stream);
            reader.extract(home);

            // Remove the manifest file and its directory, register all other extracted files
            for( File file: reader.getExtractedFiles() ) {
                // Paths are compared without case. The manifest is deleted, and deleting its
                // parent succeeds only if META-INF is then empty. Neither of these is registered;
                // every other extracted entry is.
                if( file.getPath().equalsIgnoreCase(manifestFile.getPath()) ) {
                    file.delete();
                    file.getParentFile().delete();
                }
                else if( !file.getPath().equalsIgnoreCase(manifestFile.getParentFile().getPath()) ) {
                    // If not the containing directory of the META-INF files
                    installedFiles.add(file);
                }
            }
        }
        catch( Exception exc ) {
            String text = Text.get("Msg|ExtractProblem", installMap.getPackageName());
            if( FileTool.isCausedByAccessDenied(exc) ) {
                text += " (" + Text.get("Msg|AccessDenied") + ")";
            }
            throw new InstallerException(text, exc);
        }

    }

    /**
     * Runs only on Linux and Mac. Each file becomes readable and writable for the owner. The
     * owner's execute bit is set for directories, so they can be entered, and cleared for plain
     * files until a copy action gives a mode.
     */
    private void handleFilePermissions(final List<File> files) {
        if( Environment.isLinux() || Environment.isMac() ) {
            publish(0, Text.get("Msg|SettingPermissions") + "...");
            for( File file: files ) {
                file.setReadable(true);
                file.setWritable(true, true);
                file.setExecutable(file.isDirectory());
            }
        }
    }

    private void handleSpecialActions(final File home,
                                      final InstallMap installMap, final List<File> installedFiles) {

        // Process copy actions
        for( CopyAction copyAction: installMap.getCopyActions() ) {
            // A destination of "." means the home directory itself, which is neither created nor
            // given the action's mode. Any other destination is created under home with all
            // missing parents, and the mode is applied to it.
            File path = home;
            if( !copyAction.getDestination().equals(".") ) {
                path = new File(home, copyAction.getDestination());
                path.mkdirs();
                String mode = copyAction.getPermissions();
                if( mode != null && mode.length() > 0 ) {
                    InstallerTool.setLinuxFilePermissions(path, mode);
                }
            }
            for( FileAction fileAction: copyAction.getFileActions() ) {
                performFileAction(fileAction, path, installedFiles);
            }
            for( DirectoryAction directoryAction: copyAction.getDirectoryActions() ) {
                performDirectoryAction(directoryAction, path, installedFiles);
            }
        }

        // Process temporarily stored actions related to Mac OS
        File macDirectory = new File(home, "mac");
        if( Environment.isMac() ) {
            File defaultHome = new File(InstallerSystem.getDefaultRoot(), installMap.getBaseDirectory());
            if( home.equals(defaultHome) ) {
                // Activate applets and copy folders to /Applications folder if home directory is default
                for( File file: FileTool.listFiles(macDirectory) ) {
                    File applet = new File(file, "Contents/MacOS/applet");
                    if( applet.exists() ) {
                        // The applet inside each bundle becomes executable for all users, not only
                        // the owner, because the false argument turns off owner-only.
                        applet.setExecutable(true, false);
                    }
                    File target = new File("/Applications", file.getName());
                    try {
                        if( target.exists() ) {
                            // An existing bundle of the same name in /Applications is replaced. If
                            // removing it fails, renameTo below also fails and the bundle stays
                            // where it is, not registered as installed.
                            FileTool.removeDirectory(target);
                        }
                    }
                    catch( Exception ignored ) {
                    }
                    // renameTo moves the bundle. On success the moved tree is registered under its
                    // /Applications path, and the stale entries under home are dropped by the
                    // existence check at the end of this method.
                    if( file.renameTo(target) ) {
                        installedFiles.addAll(FileTool.getFilesAndDirectories(target));
                    }
                }
            }
        }

        // Remove Mac related directory with files
        List<File> list = FileTool.getFilesAndDirectories(macDirectory);
        try {
            FileTool.removeDirectory(macDirectory);
        }
        catch( Exception ignored ) {
        }
        // Remove files/directories from installed files list when moved to /Applications
        for( File file: list ) {
            if( !file.exists() ) {
                installedFiles.remove(file);
            }
        }
    }

    private void performFileAction(final FileAction fileAction, final File path, final List<File> installedFiles) {
        // Only the last name component of the action's name is used. For example, "bin/run.sh"
        // with path home/tools gives home/tools/run.sh.
        File file = new File(path, new File(fileAction.getName()).getName());
        try {
            // A file for another operating system is deleted and is unregistered only if the
            // delete succeeds. An InstallerException from conversion or permissions is logged, so
            // the remaining actions still run.
            if( !fileAction.belongsOnOperatingSystem() ) {
                if( file.delete() ) {
                    installedFiles.remove(file);
                }
                return;
            }
            if( fileAction.isConvert() ) {
                InstallerTool.convertFileFormat(file);
            }
            String mode = fileAction.getPermissions();
            if( mode != null && mode.length() > 0 ) {
                InstallerTool.setLinuxFilePermissions(file, mode);
            }
        }
        catch( InstallerException exc ) {
            installer.logError(exc);
        }
    }

    private void performDirectoryAction(final DirectoryAction directoryAction,
                                        final File path, final List<File> installedFiles) {
        // Uses the last name component as performFileAction does. A directory for another
        // operating system is unregistered only when it is gone completely; a partial removal
        // leaves installedFiles unchanged.
        File directory = new File(path, new File(directoryAction.getName()).getName());
        try {
            if( !directoryAction.belongsOnOperatingSystem() ) {
                try {
                    List<File> list = FileTool.getFilesAndDirectories(directory);
                    FileTool.removeDirectory(directory);
                    if( !directory.exists() ) {
                        installedFiles.removeAll(list);
                    }
                }
                catch( Exception ignored ) {
                }
                return;
            }
            if( directoryAction.isConvert() ) {
                // Conversion applies to the files FileTool.getFiles returns for the directory, and
                // the directory's mode is set after that.
                for( File file: FileTool.getFiles(directory) ) {
                    InstallerTool.convertFileFormat(file);
                }
            }
            String mode = directoryAction.getPermissions();
            if( mode != null && mode.length() > 0 ) {
                InstallerTool.setLinuxFilePermissions(directory, mode);
            }
        }
        catch( InstallerException exc ) {
            installer.logError(exc);
        }
    }

    /**
     * Creates a new options directory in the home directory and creates a flag file that indicates whether the user
     * machine has a high or normal DPI setting.
     * <p>This is only done on Linux.</p>
     *
     * @param home           the home directory
     * @param installedFiles list of installed files
     */
    private void handleDpi(final File home, final List<File> installedFiles) {

        if( !Environment.isLinux() ) {
            return;
        }

        String scale = System.getenv("GDK_SCALE");
        // GDK_SCALE counts as high DPI only when it is exactly "2"; unset, "1" or "3" all give
        // Normal-DPI.
        final boolean highDpi = scale != null && scale.equals("2");

        final File options = new File(home, "options");
        // mkdir succeeds only when options did not exist yet. If it already exists, no flag is
        // written and nothing is registered.
        if( options.mkdir() ) {
            installedFiles.add(options);
            InstallerTool.setLinuxFilePermissions(options, "777");

            final File normal = new File(options, "Normal-DPI");
            final File high = new File(options, "High-DPI");

            final File dpi;
            if( highDpi ) {
                dpi = high;
            }
            else {
                dpi = normal;
            }

            try {

                // Only one flag file is written, but both names are registered below, so the
                // uninstaller's list covers whichever one exists. If the write fails, the stack
                // trace is printed and neither name is registered.
                Files.writeString(dpi.toPath(), "DPI");
                InstallerTool.setLinuxFilePermissions(dpi, "666");

                installedFiles.add(normal);
                installedFiles.add(high);

            }
            catch( Exception exc ) {
                exc.printStackTrace();
            }
        }
    }

    private void handleAdministration(final File home, final InstallMap installMap, final List<File> installedFiles) {
        // The registry file holds the program's base directory name. If writing it fails, the
        // error is logged and the installation goes on.
        File file = ProductEnvironment.getRegistryFile(home);
        try {
            // Create file with name of base directory of program
            Files.writeString(file.toPath(), installMap.getBaseDirectory());
            installedFiles.add(file);
        }
        catch( Exception exc ) {
            installer.logError(new InstallerException(Text.get("Msg|FailedToCreateRegistry", file), exc));
        }
    }

    private void handleShortcuts(final File home, final InstallMap installMap, final List<File> installedFiles) {
        // Add shortcuts
        List<Shortcut> shortcuts = installMap.getShortcuts(Environment.getOsGroup());
        // With no shortcuts for this operating system group, no message is published. Errors from
        // creating shortcuts are ignored and their files are not registered.
        if( shortcuts.isEmpty() ) {
            return;
        }
        publish(0, Text.get("Msg|CreatingDesktopShortcut") + "...");
        try {
            installedFiles.addAll(InstallerSystem.addShortcuts(home, shortcuts));
        }
        catch( Exception ignored ) {
        }
    }

    private void handleUninstaller(final File home, final InstallMap installMap, final List<File> installedFiles)
            throws InstallerException {

        // Determine uninstaller file name and the file name of the data on how to uninstall
        File uninstallerFile = new File(home, InstallerSystem.getUninstallerName(Environment.getOsGroup()));
        File dataFile = new File(home, InstallerSystem.getUninstallerDataFileName());
        // The uninstaller is registered before the list is serialized so that it removes itself
        // too. Outside Windows the data file ends up inside the jar and is deleted, so it is
        // registered only on Windows.
        installedFiles.add(uninstallerFile);
        if( Environment.isWindows() ) {
            // The data file only remains in the home directory on Windows
            installedFiles.add(dataFile);
        }

        // Put data in a map and write it to the data file
        HashMap<String, Object> uninstallData = new HashMap<>();
        uninstallData.put("Install Map", installMap);
        uninstallData.put("Installed Files", installedFiles);
        // Stores the current time plus 2 × 60 × 1000 = 120000 ms, that is, two minutes later, in
        // milliseconds since the epoch.
        uninstallData.put("Time", System.currentTimeMillis() + 2 * 60 * 1000);
        try {

            // The data file must be complete and closed before the non-Windows branch adds it to
            // the jar.
            try( ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(dataFile)) ) {
                output.writeObject(uninstallData);
            }

            // Windows gets a ready-made uninstaller copied from a resource of the same name. Other
            // systems get a script built from the template text followed by the encoded jar.
            if( Environment.isWindows() ) {

                // Copy uninstaller to home directory
                InputStream source = getClass().getResourceAsStream("/" + uninstallerFile.getName());
                OutputStream destination = new FileOutputStream(uninstallerFile);
                FileTool.copy(source, destination);

            }

            else {

                // Copy uninstaller jar file to home directory
                File jarFile = new File(home, InstallerSystem.getUninstallerJarName());
                InputStream source = getClass().getResourceAsStream("/" + jarFile.getName());
                OutputStream destination = new FileOutputStream(jarFile);
                FileTool.copy(source, destination);

                // Copy uninstaller template file to home directory
                File templateFile = new File(home, InstallerSystem.getUninstallerTemplateName());
                source = getClass().getResourceAsStream("/" + templateFile.getName());
                destination = new FileOutputStream(templateFile);
                FileTool.copy(source, destination);

                // Add the data file to the uninstaller input jar file
                ZipFileUpdater updater = new ZipFileUpdater(jarFile);
                try {
                    // The data file is added by its name relative to its parent directory, so it
                    // sits at the root of the jar; the updater is closed even if adding fails.
                    updater.add(dataFile.getParentFile(), dataFile.getName());
                }
                finally {
                    updater.close();
                }

                // Encode jar and combine with template file
                final String text = InstallerTool.encodeToString(jarFile);
                final String template = Files.readString(templateFile.toPath());
                Files.writeString(uninstallerFile.toPath(), template + text);

                // Remove temporarily created files again
                jarFile.delete();
                dataFile.delete();
                templateFile.delete();

            }

        }
        catch( Exception exc ) {
            // Any failure here aborts the installation through done, unlike the earlier logged
            // steps.
            throw new InstallerException(Text.get("Msg|UninstallFileError"), exc);
        }

    }

    /**
     * An InstallerException keeps its own message; any other throwable is wrapped under the
     * generic unexpected-error text.
     */
    private static InstallerException getInstallerException(final Throwable cause) {
        if( cause instanceof InstallerException ) {
            return (InstallerException)cause;
        }
        else {
            return new InstallerException(Text.get("Msg|UnexpectedError"), cause);
        }
    }

    /**
     * Keeps installation progress information.
     */
    public static class ProgressInfo {

        /**
         * 0 to 6 for the main steps of doInBackground, or 0 for sub-step messages; main steps 2 to
         * 6 carry a null text.
         */
        final private int count;
        final private String text;

        ProgressInfo(final int count, final String text) {
            this.count = count;
            this.text = text;
        }

        public int getCount() {
            return count;
        }

        public String getText() {
            return text;
        }

    }

}
