package nl.oblano.installer.runtime;

import nl.oblano.application.gui.components.TextPanel;
import nl.oblano.installer.data.InstallMap;
import nl.oblano.text.DefaultTextHolder;

public final class WelcomePanel extends ActionPanel {

    private static final String COPYRIGHT = "\u00a9";

    public WelcomePanel(final Installer installer) {

        final InstallMap map = (InstallMap) installer.getConfiguration().get("Install Map");

        final Object[] info = {
                map.getPackageName(),
                map.getVersion(),
                map.getJavaVersion(),
                COPYRIGHT + " " + map.getCopyright() };

        add(new TextPanel(new DefaultTextHolder("Text|PackageInfo", info)));

    }

    @Override
    public boolean isAllowedToContinue() {
        // Nothing on this panel needs checking, so Next always proceeds.
        return true;
    }

}
