package nl.oblano.application.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import nl.oblano.application.ActionManager;
import nl.oblano.application.Application;
import nl.oblano.application.gui.components.ToolbarButton;
import nl.oblano.application.gui.dialogs.EDialog;
import nl.oblano.application.gui.table.ETable;

/**
 * Helper utility class with general static gui methods.
 *
 */

public final class GuiTool {

    /**
     * Resolved once from the toolkit, so the shortcut modifier follows the platform's menu
     * shortcut key.
     */
    private static final int DEFAULT_MODIFIER_DOWN;
    /**
     * Extended modifier masks, so they can be combined with DEFAULT_MODIFIER_DOWN.
     */
    private static final int ALT_DOWN = InputEvent.ALT_DOWN_MASK;
    private static final int SHIFT_DOWN = InputEvent.SHIFT_DOWN_MASK;

    /**
     * All three input map conditions are visited by both the collecting and the rebinding code.
     */
    private static final int[] CONDITIONS = {
            JComponent.WHEN_IN_FOCUSED_WINDOW, JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT};

    static {
        DEFAULT_MODIFIER_DOWN = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    private GuiTool() {
        // noop
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultCutKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_X, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultCopyKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_C, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultPasteKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_V, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultFindKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultFindNextKeyStroke() {
        // F3 without modifiers; the previous variant adds Shift.
        return KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultFindPreviousKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F3, SHIFT_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultUndoKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Z, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultRedoKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Y, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultSaveKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultOpenKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_O, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultCloseKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultQuitKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_Q, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultSelectAllKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_A, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultClearKeyStroke() {
        // Combined with the menu shortcut modifier, so plain Delete stays free for ordinary
        // editing.
        return KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultNewKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_N, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultInsertSpecialKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_I, DEFAULT_MODIFIER_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultSaveAllKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, DEFAULT_MODIFIER_DOWN | SHIFT_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultSaveAsKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_S, DEFAULT_MODIFIER_DOWN | ALT_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultCloseAllKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_W, DEFAULT_MODIFIER_DOWN | SHIFT_DOWN);
    }

    /**
     * Returns the default key stroke.
     *
     * @return The key stroke.
     */
    public static KeyStroke getDefaultHelpKeyStroke() {
        return KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0);
    }

    /**
     * Returns a user friendly text representation of the key stroke.
     *
     * @param keyStroke The key stroke.
     *
     * @return The input text.
     */
    public static String getUserKeyStrokeText(final KeyStroke keyStroke) {
        if (keyStroke == null) {
            // A null key stroke gives null, not an empty string.
            return null;
        }
        final String modifierText = InputEvent.getModifiersExText(keyStroke.getModifiers());
        final String keyText = KeyEvent.getKeyText(keyStroke.getKeyCode());
        // Without modifiers only the key name is shown, for example "F1"; otherwise the modifiers
        // come first, as in "Ctrl+Shift S".
        if (modifierText.length() > 0) {
            return modifierText + " " + keyText;
        }
        return keyText;
    }

    /**
     * Collects all the key strokes of the registered actions onto a set.
     *
     * @param container The container.
     *
     * @return The set with key strokes.
     */
    public static Set<KeyStroke> collectKeyStrokes(final Container container) {
        final Set<KeyStroke> result = new HashSet<>();
        // Only the children are inspected; the input maps of the container passed in are not
        // included.
        for (final Component component : container.getComponents()) {
            if (component instanceof JComponent) {
                final JComponent jComponent = (JComponent)component;
                for (final int condition : CONDITIONS) {
                    final InputMap inputMap = jComponent.getInputMap(condition);
                    // allKeys() also returns keys from parent input maps, so inherited bindings
                    // are collected too.
                    if (inputMap != null && inputMap.allKeys() != null) {
                        result.addAll(Arrays.asList(inputMap.allKeys()));
                    }
                }
            }
            // JComponent is itself a Container, so every Swing child is searched recursively after
            // its own maps are read.
            if (component instanceof Container) {
                result.addAll(collectKeyStrokes((Container)component));
            }
        }
        return result;
    }

    /**
     * Replaces the key stroke of a specific action for all the registered key bindings.
     *
     * @param application The application.
     * @param actionName  The action name.
     * @param keyStroke   The key stroke.
     */
    public static void updateKeyBindings(final Application application,
                                         final String actionName,
                                         final KeyStroke keyStroke) {

        // Registered key bindings in the application window
        updateKeyBindings(application.getRootPane(), actionName, keyStroke);
        // Refreshes the window so menus and buttons show the new accelerator text.
        SwingUtilities.updateComponentTreeUI(application);

        // Registered key bindings on the open dialog windows
        for (final Window window : application.getOwnedWindows()) {
            // Only owned windows of type EDialog are updated; other owned windows keep their old
            // bindings.
            if (window instanceof EDialog) {
                updateKeyBindings(((EDialog)window).getRootPane(), actionName, keyStroke);
                SwingUtilities.updateComponentTreeUI(window);
            }
        }
    }

    /**
     * Replaces the key stroke of a specific action for all the registered key bindings.
     *
     * @param component  The top-level component.
     * @param actionName The action name.
     * @param keyStroke  The key stroke.
     */
    private static void updateKeyBindings(final JComponent component,
                                          final String actionName,
                                          final KeyStroke keyStroke) {

        // Input maps are only rewritten on components whose action map holds the action directly.
        if (component.getActionMap() != null && component.getActionMap().get(actionName) != null) {
            for (final int condition : CONDITIONS) {
                final InputMap inputMap = component.getInputMap(condition);
                // keys() returns only the bindings of this map, not of its parents, so inherited
                // bindings are left unchanged.
                if (inputMap != null && inputMap.keys() != null) {
                    for (final KeyStroke ks : inputMap.keys()) {
                        final Object value = inputMap.get(ks);
                        // Matching is by the string form of the bound value, so a binding whose
                        // value is not the name string still matches when its toString equals the
                        // name.
                        if (value.toString().equals(actionName)) {
                            inputMap.remove(ks);
                            inputMap.put(keyStroke, actionName);
                            // Only the first matching binding per condition is replaced; removing
                            // while iterating is allowed here because the loop stops at once.
                            break;
                        }
                    }
                }
            }
        }
        // The search stops at a toolbar button and does not descend into its children.
        if (component instanceof ToolbarButton) {
            final Action action = ((AbstractButton)component).getAction();
            if (action != null) {
                final Object command = action.getValue(Action.ACTION_COMMAND_KEY);
                if (actionName.equals(command)) {
                    // The accelerator lives on the shared Action, so every control using that
                    // action sees the new key stroke.
                    action.putValue(Action.ACCELERATOR_KEY, keyStroke);
                    component.updateUI();
                }
            }
        } else {
            for (final Component c : component.getComponents()) {
                if (c instanceof JComponent) {
                    updateKeyBindings((JComponent)c, actionName, keyStroke);
                }
            }
        }
    }

    /**
     * Returns true when the mouse event indicates a double click with the left mouse button.
     *
     * @param event The mouse event.
     *
     * @return True if the mouse event is a double click with the left mouse button.
     */
    public static boolean isDoubleClickWithLeftMouseButton(final MouseEvent event) {
        // Checked on release so the second click is complete.
        return event.getID() == MouseEvent.MOUSE_RELEASED && event.getClickCount() == 2 && event.getButton() == MouseEvent.BUTTON1;
    }

    /**
     * Handles the selection of one or more records of a record table.
     *
     * @param table The record table.
     * @param event The mouse event.
     */
    public static void handleRecordSelection(final ETable<?> table,
                                             final MouseEvent event) {

        // If the mouse has clicked on a point that was not selected,
        // then reset the selection
        if (event.isPopupTrigger() && table.isEnabled()) {
            // A point outside all rows gives -1, and the selection is then left as it is.
            final int row = table.rowAtPoint(event.getPoint());
            if (row == -1) {
                return;
            }
            boolean selected = false;
            for (final int i : table.getSelectedRows()) {
                if (i == row) {
                    selected = true;
                    break;
                }
            }
            // Right-clicking inside an existing multi-row selection keeps it, so the popup acts on
            // all selected rows.
            if (!selected) {
                table.getSelectionModel().setSelectionInterval(row, row); // Selects the clicked row
            }
        }
    }


    /**
     * Passes the call to all subcomponents implementing the SettingsHolder interface and asks them to store their
     * settings.
     *
     * @param parent The parent component.
     */
    public static void storeSettings(final Component parent) {
        // The parent itself is asked before its children, and the whole tree below it is visited.
        if (parent instanceof SettingsHolder) {
            ((SettingsHolder)parent).storeSettings();
        }
        if (parent instanceof Container) {
            for (final Component c : ((Container)parent).getComponents()) {
                storeSettings(c);
            }
        }
    }

    /**
     * Returns the action of the button which has generated the action event, or the action from the ActionManager
     * which has generated the action event.
     *
     * @param event The action event.
     *
     * @return The action of the button or the action from the ActionManager which executed the ActionEvent.
     */
    public static Action getAction(final ActionEvent event) {
        if (event.getSource() instanceof AbstractButton) {
            // May return null when the button was not configured with an Action.
            return ((AbstractButton)event.getSource()).getAction();
        } else if (event.getSource() instanceof ActionManager) {
            // The action command serves as the lookup key in the ActionManager.
            return ((ActionManager)event.getSource()).getAction(event.getActionCommand());
        }
        // Events from any other source give null.
        return null;
    }

}
