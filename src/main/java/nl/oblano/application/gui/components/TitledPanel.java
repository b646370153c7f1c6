package nl.oblano.application.gui.components;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import nl.oblano.text.TextHolder;

/**
 * JPanel with title.
 */

public class TitledPanel extends EPanel {

    /**
     * Inner padding between the etched title border and the panel content.
     */
    private static final EmptyBorder EMPTY_BORDER = new EmptyBorder( 5, 5, 5, 5 );
    /**
     * Extra width beyond the title's minimum so the title text is not cut off at the border edges.
     */
    private static final int EDGE_SPACE = 25;

    private TextHolder title;
    private TitledBorder outside = new TitledBorder( BorderFactory.createEtchedBorder(), null );

    /**
     * Creates a JPanel with a BorderLayout.
     */

    public TitledPanel() {
        this( null, new BorderLayout() );
    }

    /**
     * Creates a JPanel
     *
     * @param layout the layout manager for this panel.
     */

    public TitledPanel( final LayoutManager layout ) {
        this( null, layout );
    }

    /**
     * Creates a named panel with a BorderLayout.
     *
     * @param title the title of the panel.
     */

    public TitledPanel( final TextHolder title ) {
        this( title, new BorderLayout() );
    }

    /**
     * Creates a JPanel.
     *
     * @param title  the title of the panel.
     * @param layout the layout manager for this panel.
     */

    public TitledPanel( final TextHolder title, final LayoutManager layout ) {
        super( layout );
        // The super call is used directly because the overridden setBorder would discard the
        // titled border.
        super.setBorder( new CompoundBorder( outside, EMPTY_BORDER ) );
        setTitle( title );
    }

    @Override
    public void updateUI() {
        // outside is null during the JPanel constructor's call to updateUI and after another
        // border was set.
        if( outside != null && title != null ) {
            outside.setTitle( title.toString() );
        }
        super.updateUI();
    }

    /**
     * Returns the titled border of this panel.
     *
     * @return the titled border of this panel.
     */

    protected TitledBorder getTitledBorder() {
        return outside;
    }

    /**
     * Returns the title of this TitledPanel.
     *
     * @return the title of this TitledPanel.
     */

    public String getTitle() {
        if( outside != null ) {
            return outside.getTitle();
        }
        return null;
    }

    /**
     * Sets the title of this TitledPanel.
     *
     * @param title the title of this TitledPanel.
     */

    public void setTitle( final TextHolder title ) {
        this.title = title;
        // Once another border replaced the titled border, only the holder is stored.
        if( outside != null ) {
            if( title == null ) {
                outside.setTitle( null );
            } else {
                outside.setTitle( title.toString() );
            }
            repaint();
        }
    }

    @Override
    public void setBorder( final Border border ) {
        // The titled border is no longer used once another border is set
        outside = null;
        super.setBorder( border );
    }

    @Override
    public Dimension getPreferredSize() {
        if( outside == null || outside.getTitle() == null ) {
            return super.getPreferredSize();
        } else {
            Dimension size = super.getPreferredSize();
            Dimension titleSize = outside.getMinimumSize( this );
            // Only the width is widened so the title fits; the height stays as computed by the
            // layout.
            return new Dimension( Math.max( size.width, titleSize.width + EDGE_SPACE ), size.height );
        }
    }

}
