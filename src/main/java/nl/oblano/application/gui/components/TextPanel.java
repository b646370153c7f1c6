package nl.oblano.application.gui.components;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

import nl.oblano.text.SimpleTextHolder;
import nl.oblano.text.TextHolder;
import nl.oblano.util.StringTool;

/**
 * Panel that contains one or more labels to show some text.
 * This class is useful for example to create a multi-line label.
 */

public class TextPanel extends EPanel implements SwingConstants {

    /**
     * Shown for a null holder: one empty label keeps the panel's layout and height as for a single
     * line.
     */
    private static final String[] EMPTY = {""};
    private TextHolder textHolder;
    private int horizontalAlignment = LEADING;
    private Font textFont;

    /**
     * Constructor.
     */

    public TextPanel() {
        this( null );
    }

    /**
     * Constructor.
     *
     * @param textHolder the text holder for this text panel.
     */

    public TextPanel( final TextHolder textHolder ) {
        setTextHolder( textHolder );
    }

    /**
     * Returns the text from the text holder of this text panel.
     *
     * @return the text.
     */

    public String getText() {
        if( textHolder != null ) {
            return textHolder.toString();
        } else {
            return null;
        }
    }

    /**
     * Sets the text for this text panel.
     * By default, this text is wrapped in a SimpleTextHolder.
     *
     * @param text the text.
     */

    public void setText( final String text ) {
        if( text == null ) {
            setTextHolder( null );
        } else {
            setTextHolder( new SimpleTextHolder( text ) );
        }
    }

    /**
     * Returns the text holder for this text panel.
     *
     * @return the text holder.
     */

    public TextHolder getTextHolder() {
        return textHolder;
    }

    /**
     * Sets the text for this text panel.
     *
     * @param textHolder the text holder.
     */

    public void setTextHolder( final TextHolder textHolder ) {
        this.textHolder = textHolder;
        if( textHolder == null ) {
            displayText( EMPTY );
        } else {
            // Each newline-separated token becomes its own label, for example "a\nb" gives two
            // rows.
            displayText( StringTool.getTokens( textHolder.toString(), '\n' ) );
        }
    }

    @Override
    public void updateUI() {
        // Labels are rebuilt before the super call, so the tree update that follows also reaches
        // the fresh labels.
        if( textHolder != null ) {
            displayText( StringTool.getTokens( textHolder.toString(), '\n' ) );
        }
        super.updateUI();
    }

    @Override
    public void setFont( final Font font ) {
        // Remembered so that labels created later by displayText get the same font.
        textFont = font;
        super.setFont( font );
        for( Component component : getComponents() ) {
            if( component instanceof JLabel ) {
                component.setFont( font );
            }
        }
    }

    /**
     * Returns the horizontal alignment of this text panel.
     *
     * @return the horizontal alignment of this text panel.
     */

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    /**
     * Sets the horizontal alignment of this text panel.
     *
     * @param alignment the horizontal alignment.
     */

    public void setHorizontalAlignment( final int alignment ) {
        horizontalAlignment = alignment;
        for( Component component : getComponents() ) {
            if( component instanceof JLabel ) {
                ( (JLabel)component ).setHorizontalAlignment( alignment );
            }
        }
    }

    /**
     * Every call replaces all labels; an array with zero entries leaves the panel empty, with the
     * previous layout.
     */
    private void displayText( final String[] text ) {
        removeAll();
        if( text.length > 0 ) {
            // A column count of zero lets the row count alone decide the grid, giving one label
            // per row.
            setLayout( new GridLayout( text.length, 0 ) );
            for( String line : text ) {
                add( new JLabel( line, horizontalAlignment ) );
            }
            if( textFont != null ) {
                // Runs after the labels are added so setFont can reach them.
                setFont( textFont );
            }
        }
        // A panel on screen lays out the new labels again.
        revalidate();
        repaint();
    }

}
