package nl.oblano.installer.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import nl.oblano.util.Environment.OsGroup;

/**
 * Describes a package to install: what it is, where it goes and what is done after unpacking.
 */
public class InstallMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String packageName;
    private final String version;
    private final String javaVersion;
    private final String copyright;
    private final String baseDirectory;
    /**
     * The only field that can change after construction; null until setPreInstallCheck is called.
     */
    private PreInstallCheck preInstallCheck;
    private final List<CopyAction> copyActions = new ArrayList<>();
    /**
     * A group without entries has no key at all in these maps.
     */
    private final Map<OsGroup, List<Shortcut>> shortcuts = new EnumMap<>(OsGroup.class);
    private final Map<OsGroup, Program> programs = new EnumMap<>(OsGroup.class);

    /**
     * Constructor.
     * @param packageName   the name of the package, which is also the name of its JAR file
     * @param version       the version of the package
     * @param javaVersion   the Java version the package needs
     * @param copyright     the copyright line
     * @param baseDirectory the name of the installation directory
     */
    public InstallMap(final String packageName, final String version, final String javaVersion,
                      final String copyright, final String baseDirectory) {
        // Stored as given, without checks.
        this.packageName = packageName;
        this.version = version;
        this.javaVersion = javaVersion;
        this.copyright = copyright;
        this.baseDirectory = baseDirectory;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersion() {
        return version;
    }

    public String getJavaVersion() {
        return javaVersion;
    }

    public String getCopyright() {
        return copyright;
    }

    public String getBaseDirectory() {
        return baseDirectory;
    }

    /**
     * Returns the check before installing, or null when there is none.
     */
    public PreInstallCheck getPreInstallCheck() {
        return preInstallCheck;
    }

    public void setPreInstallCheck(final PreInstallCheck preInstallCheck) {
        this.preInstallCheck = preInstallCheck;
    }

    /**
     * Live list: changes made through it show in this map.
     */
    public List<CopyAction> getCopyActions() {
        return copyActions;
    }

    public void addCopyAction(final CopyAction copyAction) {
        copyActions.add(copyAction);
    }

    /**
     * Returns the shortcuts for a group of operating systems; an empty list when it has none.
     */
    public List<Shortcut> getShortcuts(final OsGroup osGroup) {
        // The default list is new on each call and is not stored, so adding to it does not
        // register a shortcut; use addShortcut for that.
        return shortcuts.getOrDefault(osGroup, new ArrayList<>());
    }

    public void addShortcut(final OsGroup osGroup, final Shortcut shortcut) {
        // Creates the list of a group on first use, so getShortcuts afterwards returns the stored
        // list that holds this shortcut.
        shortcuts.computeIfAbsent(osGroup, group -> new ArrayList<>()).add(shortcut);
    }

    /**
     * Returns the program to start after installing, or null when there is none.
     */
    public Program getProgram(final OsGroup osGroup) {
        return programs.get(osGroup);
    }

    public void setProgram(final OsGroup osGroup, final Program program) {
        // Replaces any earlier program of the group, so each group has at most one program.
        programs.put(osGroup, program);
    }

}
