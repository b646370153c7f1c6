/*
 * Configures Swing's global UIManager defaults and refreshes existing component trees, all through
 * static methods. initialize sets fixed tooltip, mnemonic, text field and table defaults, then
 * ends by calling updateSwingText with the locale read from SharedSettings. updateSwingText either
 * writes fixed Dutch labels or copies each key's value for the locale from the look and feel
 * defaults. updateComponentTreeUI resets the default component locale, gives input components the
 * current UIManager fonts through a recursive search, and only then lets SwingUtilities reinstall
 * the UI; EPanel calls it from addNotify when its own updateUI ran before it had a parent.
 */
package nl.oblano.application.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import nl.oblano.application.data.SharedSettings;

/**
 * Manages the settings of the gui components.
 */

public final class ComponentManager {

    /**
     * Keys that updateSwingText copies from the look and feel defaults for any language other than
     * Dutch; there are 35, while the Dutch branch writes only 21 of them.
     */
    private static final String[] SWING_TEXT_KEYS = {
            "FileChooser.lookInLabelText",
            "FileChooser.saveInLabelText",
            "FileChooser.fileNameLabelText",
            "FileChooser.folderNameLabelText",
            "FileChooser.filesOfTypeLabelText",
            "FileChooser.openButtonText",
            "FileChooser.cancelButtonText",
            "FileChooser.saveButtonText",
            "FileChooser.upFolderToolTipText",
            "FileChooser.newFolderToolTipText",
            "FileChooser.listViewButtonToolTipText",
            "FileChooser.detailsViewButtonToolTipText",
            "FileChooser.acceptAllFileFilterText",
            "ColorChooser.swatchesNameText",
            "ColorChooser.swatchesRecentText",
            "ColorChooser.previewText",
            "ColorChooser.sampleText",
            "ColorChooser.hsvHueText",
            "ColorChooser.hsvSaturationText",
            "ColorChooser.hsvValueText",
            "ColorChooser.hsvTransparencyText",
            "ColorChooser.hslHueText",
            "ColorChooser.hslSaturationText",
            "ColorChooser.hslLightnessText",
            "ColorChooser.hslTransparencyText",
            "ColorChooser.rgbBlueText",
            "ColorChooser.rgbGreenText",
            "ColorChooser.rgbRedText",
            "ColorChooser.rgbAlphaText",
            "ColorChooser.rgbHexCodeText",
            "ColorChooser.cmykCyanText",
            "ColorChooser.cmykMagentaText",
            "ColorChooser.cmykYellowText",
            "ColorChooser.cmykBlackText",
            "ColorChooser.cmykAlphaText"};

    /**
     * Every key here gets the value 0 in initialize, stored as a boxed Integer.
     */
    private static final String[] MNEMONIC_KEYS = {
            "FileChooser.openButtonMnemonic",
            "FileChooser.cancelButtonMnemonic",
            "FileChooser.saveButtonMnemonic",
            "FileChooser.lookInLabelMnemonic",
            "FileChooser.saveInLabelMnemonic",
            "FileChooser.fileNameLabelMnemonic",
            "FileChooser.folderNameLabelMnemonic",
            "FileChooser.filesOfTypeLabelMnemonic",
            "ColorChooser.swatchesMnemonic",
            "ColorChooser.hsbMnemonic",
            "ColorChooser.hsvMnemonic",
            "ColorChooser.hslMnemonic",
            "ColorChooser.cmykMnemonic",
            "ColorChooser.rgbMnemonic",
            "ColorChooser.resetMnemonic",
            "ColorChooser.rgbBlueMnemonic",
            "ColorChooser.rgbGreenMnemonic",
            "ColorChooser.rgbRedMnemonic",
            "ColorChooser.rgbHexCodeMnemonic"};

    /**
     * Only static members are used, so no instance is ever created.
     */
    private ComponentManager() {
        // Prevent instantiation
    }

    /**
     * Initializes the SwingKeys.
     */

    public static void initialize() {

        // These three tooltip keys get an empty string instead of the look and feel text, and
        // updateSwingText never touches them later.
        UIManager.put( "FileChooser.openButtonToolTipText", "" );
        UIManager.put( "FileChooser.cancelButtonToolTipText", "" );
        UIManager.put( "FileChooser.saveButtonToolTipText", "" );

        // Keys not listed here keep whatever mnemonic the look and feel supplies.
        for( String key : MNEMONIC_KEYS ) {
            UIManager.put( key, 0 );
        }

        // The setting is read only here, so a later change in SharedSettings has no effect until
        // initialize runs again.
        UIManager.put( "TextField.selectAllOnFocus", SharedSettings.getInstance().isSelectAllOnFocusEnabled() );

        // Copies the label background as it stands when initialize runs; a later look and feel
        // change does not update this copy.
        UIManager.put( "Table.background", UIManager.getColor( "Label.background" ) );
        UIManager.put( "Table.selectionBackground", new Color( 218, 228, 240 ) );

        // Runs last, so locale texts are set after the fixed defaults above.
        updateSwingText( SharedSettings.getInstance().getLocale() );
    }

    /**
     * Updates the texts of the standard Swing components to the given locale.
     * For Dutch, the texts are set by this method.
     * For other locales, the texts are taken from the Look And Feel defaults for that locale.
     *
     * @param locale The locale of the application.
     */

    @SuppressWarnings( {"LocalizableElement", "SwitchStatementWithoutDefaultBranch"} )
    public static void updateSwingText( final Locale locale ) {

        // Compares only the language, so every Dutch-language locale takes this branch whatever
        // its country; a null locale throws here.
        if( locale.getLanguage().equals( "nl" ) ) {

            // Only 21 keys are written, so the 14 HSV, HSL, CMYK and hex code keys keep their
            // earlier values; switching from German to Dutch, for example, leaves the HSV labels
            // in German.
            UIManager.put( "FileChooser.lookInLabelText", "Kijk in:" );
            UIManager.put( "FileChooser.saveInLabelText", "Opslaan in:" );
            UIManager.put( "FileChooser.fileNameLabelText", "Bestandsnaam:" );
            UIManager.put( "FileChooser.folderNameLabelText", "Map:" );
            UIManager.put( "FileChooser.filesOfTypeLabelText", "Bestanden van type:" );
            UIManager.put( "FileChooser.openButtonText", "Openen" );
            UIManager.put( "FileChooser.cancelButtonText", "Annuleren" );
            UIManager.put( "FileChooser.saveButtonText", "Opslaan" );
            UIManager.put( "FileChooser.upFolderToolTipText", "Bovenliggende map" );
            UIManager.put( "FileChooser.newFolderToolTipText", "Nieuwe map maken" );
            UIManager.put( "FileChooser.listViewButtonToolTipText", "Lijst" );
            UIManager.put( "FileChooser.detailsViewButtonToolTipText", "Details" );
            UIManager.put( "FileChooser.acceptAllFileFilterText", "Alle bestanden" );
            UIManager.put( "ColorChooser.swatchesNameText", "Kleurstalen" );
            UIManager.put( "ColorChooser.swatchesRecentText", "Recent:" );
            UIManager.put( "ColorChooser.previewText", "Voorvertoning" );
            UIManager.put( "ColorChooser.sampleText", "Voorbeeld Tekst Voorbeeld Tekst" );
            UIManager.put( "ColorChooser.rgbBlueText", "Blauw" );
            UIManager.put( "ColorChooser.rgbGreenText", "Groen" );
            UIManager.put( "ColorChooser.rgbRedText", "Rood" );
            UIManager.put( "ColorChooser.rgbAlphaText", "Alfa" );

        } else {

            // Update text labels
            for( String key : SWING_TEXT_KEYS ) {
                // Looks up each key in the look and feel defaults for the given locale; when no
                // value exists the result is null, and putting null removes the key from the
                // UIManager defaults.
                UIManager.put(
                        key,
                        UIManager.getLookAndFeelDefaults().get( key, locale ) );
            }

            // Update other texts
            switch( locale.getLanguage() ) {
                // This runs after the loop, so the fixed German text replaces the value the loop
                // just copied for this key.
                case "de":
                    UIManager.put( "ColorChooser.swatchesNameText", "Farbfelder" );
                    break;
            }

        }

    }

    /**
     * Updates the components of a container by applying the new Look And Feel.
     * Before applying the Look And Feel, the fonts of the following components are
     * reset to the Look And Feel fonts:
     * - font of JComboBox;
     * - font of JEditorPane;
     * - font of JFormattedTextField;
     * - font of JList;
     * - font of JPasswordField;
     * - font of JSpinner;
     * - font of JTable;
     * - font of JTextArea;
     * - font of JTextField;
     * - font of JTextPane;
     *
     * @param container the container
     */

    public static void updateComponentTreeUI( final Container container ) {

        // Uses the JVM default locale, not the application locale, for components created after
        // this call.
        JComponent.setDefaultLocale( Locale.getDefault() );
        // Fonts are assigned before the UI is reinstalled, so a font set directly on one of these
        // components is replaced by the current UIManager font instead of being kept.
        updateInputComponentsFont( container );
        SwingUtilities.updateComponentTreeUI( container );

    }

    private static void updateInputComponentsFont( final Container container ) {

        // Each pass walks the whole tree again, so a tree is searched ten times, once per
        // component type.
        for( JComponent component : getComponents( container, JComboBox.class ) ) {
            component.setFont( UIManager.getFont( "ComboBox.font" ) );
        }

        for( JComponent component : getComponents( container, JEditorPane.class ) ) {
            component.setFont( UIManager.getFont( "EditorPane.font" ) );
        }

        for( JComponent component : getComponents( container, JFormattedTextField.class ) ) {
            component.setFont( UIManager.getFont( "FormattedTextField.font" ) );
        }

        for( JComponent component : getComponents( container, JList.class ) ) {
            component.setFont( UIManager.getFont( "List.font" ) );
        }

        for( JComponent component : getComponents( container, JPasswordField.class ) ) {
            component.setFont( UIManager.getFont( "PasswordField.font" ) );
        }

        for( JComponent component : getComponents( container, JSpinner.class ) ) {
            component.setFont( UIManager.getFont( "Spinner.font" ) );
        }

        for( JComponent component : getComponents( container, JTable.class ) ) {
            component.setFont( UIManager.getFont( "Table.font" ) );
        }

        for( JComponent component : getComponents( container, JTextArea.class ) ) {
            component.setFont( UIManager.getFont( "TextArea.font" ) );
        }

        for( JComponent component : getComponents( container, JTextField.class ) ) {
            component.setFont( UIManager.getFont( "TextField.font" ) );
        }

        // JTextPane also matches the JEditorPane pass above; because this pass runs later, text
        // panes end up with TextPane.font.
        for( JComponent component : getComponents( container, JTextPane.class ) ) {
            component.setFont( UIManager.getFont( "TextPane.font" ) );
        }

    }

    /**
     * The cast is unchecked but cannot fail, since each element passed type.isInstance before it
     * is added.
     */
    @SuppressWarnings( "unchecked" )
    private static <T extends JComponent> List<T> getComponents( final Container container, final Class<T> type ) {

        // Each recursive call builds its own list, and the caller merges it with addAll, giving
        // depth-first order.
        final List<T> list = new ArrayList<>();

        // Only the children are checked, never the container passed in, so a container that is
        // itself of the requested type is not returned.
        for( Component component : container.getComponents() ) {
            if( type.isInstance( component ) ) {
                list.add( (T)component );
            } else if( component instanceof Container ) {
                list.addAll( getComponents( (Container)component, type ) );
            }
        }

        // A container without children, or with no component of the type, gives an empty list,
        // never null.
        return list;
    }

}
