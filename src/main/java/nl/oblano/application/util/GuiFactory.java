package nl.oblano.application.util;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.Scrollable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;

import nl.oblano.application.gui.components.ScrollablePanel;

/**
 * Class with state-less helper methods for creating gui objects.
 *
 */
public final class GuiFactory {

    /**
     * Borders are created once and shared, so the create methods below return the same instance on
     * every call; callers must not treat them as owned.
     */
    private static final Border RAISED_BORDER = new RaisedBorder();
    private static final Border RAISED_TABLE_BORDER = new RaisedTableBorder();
    private static final Border PANEL_BORDER = new EmptyBorder(5, 7, 5, 7);
    /**
     * The etched line is drawn outside the empty padding, giving 5 px top and bottom and 7 px left
     * and right inside the etch.
     */
    private static final Border ETCHED_PANEL_BORDER = new CompoundBorder(new EtchedBorder(), PANEL_BORDER);

    private GuiFactory() {
        // noop
    }

    /**
     * Creates a new scroll pane.
     *
     * @param component The content component.
     *
     * @return The scroll pane.
     */
    public static JScrollPane createScrollPane(final Component component) {
        // Both scroll bars appear only when the content exceeds the viewport.
        return createScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    /**
     * Creates a new scroll pane.
     *
     * @param component The content component.
     * @param dimension The preferred size.
     *
     * @return The scroll pane.
     */
    public static JScrollPane createScrollPane(final Component component,
                                               final Dimension dimension) {

        final JScrollPane pane = createScrollPane(component, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                  ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        // The preferred size goes on the scroll pane, not on the content, so the content may grow
        // beyond it and scroll.
        pane.setPreferredSize(dimension);
        return pane;
    }

    /**
     * Creates a new scroll pane.
     *
     * @param component         The content component.
     * @param verticalPolicy    The vertical scroll bar policy.
     * @param horizontalPolicy  The horizontal scroll bar policy.
     *
     * @return The scroll pane.
     */
    public static JScrollPane createScrollPane(final Component component,
                                               final int verticalPolicy,
                                               final int horizontalPolicy) {

        Component contentComponent = component;

        // When the component does not implement the Scrollable interface
        // it needs to be placed in a panel that does
        if (!(contentComponent instanceof Scrollable) && !(contentComponent instanceof Box)) {
            // The panel gets the same policies as the scroll pane, so it can decide whether to
            // track the viewport width or height.
            final ScrollablePanel panel = new ScrollablePanel(verticalPolicy, horizontalPolicy);
            panel.add(contentComponent);
            contentComponent = panel;
        }

        // From here on contentComponent may be the wrapping panel, so the type checks below see
        // the panel rather than the original component.
        final JScrollPane scrollPane = new JScrollPane(contentComponent, verticalPolicy, horizontalPolicy);

        // Don't change the border of components that already have one,
        // like JTable, JTextArea and JList
        if (!(contentComponent instanceof JTable) && !(contentComponent instanceof JList)
                && !(contentComponent instanceof JTextArea) && !(contentComponent instanceof Box)) {
            // Only wrapped or plain scrollable content loses the default scroll pane border.
            scrollPane.setBorder(BorderFactory.createEmptyBorder());
        }

        return scrollPane;
    }

    /**
     * Creates a raised border
     *
     * @return The raised border.
     */
    public static Border createRaisedBorder() {
        return RAISED_BORDER;
    }

    /**
     * Creates a raised border for a table.
     *
     * @return The raised table border.
     */
    public static Border createRaisedTableBorder() {
        return RAISED_TABLE_BORDER;
    }

    /**
     * Creates a default border for a panel.
     *
     * @return The border
     */
    public static Border createPanelBorder() {
        return PANEL_BORDER;
    }

    /**
     * Creates an etched default border for a panel.
     *
     * @return The border
     */
    public static Border createEtchedPanelBorder() {
        return ETCHED_PANEL_BORDER;
    }

}
