package nl.oblano.application.gui.components;

import java.awt.BorderLayout;
import java.awt.LayoutManager;

import javax.swing.JPanel;

import nl.oblano.application.util.ComponentManager;
import nl.oblano.text.DefaultTextHolder;
import nl.oblano.text.TextHolder;

/**
 * JPanel with support for tooltips from text holders.
 */

public class EPanel extends JPanel {

    private TextHolder toolTipTextHolder;
    private boolean updateUI;

    /**
     * Creates a JPanel with a BorderLayout.
     */

    public EPanel() {
        // Panels created without an explicit layout get a BorderLayout, matching the plain JPanel
        // convention used by subclasses.
        this( new BorderLayout() );
    }

    /**
     * Creates a JPanel.
     *
     * @param layout the layout manager for this panel.
     */

    public EPanel( final LayoutManager layout ) {
        super( layout );
    }

    /**
     * Calls the super method and refreshes the tooltip text.
     * When this panel has no parent container yet, the component tree is updated later,
     * when the panel has been added to a container.
     */

    @Override
    public void updateUI() {
        // The tooltip is re-read from the holder after the UI update, so a holder whose text
        // depends on the current locale shows the new text.
        super.updateUI();
        if( toolTipTextHolder != null ) {
            super.setToolTipText( toolTipTextHolder.toString() );
        }
        // JPanel calls updateUI from its own constructor, before this panel has a parent; the flag
        // defers a full tree update until addNotify runs.
        updateUI = getParent() == null;
    }

    /**
     * Adds notification to be informed when adding this panel to a container.
     */

    @Override
    public void addNotify() {
        super.addNotify();
        if( updateUI ) {
            // The flag is cleared after the tree update, so later re-parenting does not repeat it
            // unless updateUI ran again while detached.
            ComponentManager.updateComponentTreeUI( this );
            updateUI = false;
        }
    }

    /**
     * Sets the tooltip for this panel.
     *
     * @param tip the tooltip text.
     */

    @Override
    public void setToolTipText( final String tip ) {
        if( tip == null ) {
            setToolTipTextHolder( null );
        } else {
            setToolTipTextHolder( new DefaultTextHolder( tip ) );
        }
    }

    /**
     * Returns the identity string of this object.
     */

    @Override
    public String toString() {
        // Identity hash instead of the JPanel default, which would list bounds, layout and other
        // state.
        return this.getClass().getSimpleName() + "@" + System.identityHashCode( this );
    }

    public TextHolder getToolTipTextHolder() {
        return toolTipTextHolder;
    }

    public void setToolTipTextHolder( final TextHolder textHolder ) {
        // The holder is kept so updateUI can refresh the tooltip text; a null holder also clears
        // the Swing tooltip.
        this.toolTipTextHolder = textHolder;
        if( textHolder == null ) {
            super.setToolTipText( null );
        } else {
            super.setToolTipText( textHolder.toString() );
        }
    }

}
