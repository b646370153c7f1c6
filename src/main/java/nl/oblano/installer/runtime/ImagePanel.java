package nl.oblano.installer.runtime;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * Panel to display the product header image.
 */
public class ImagePanel extends JPanel {

    /**
     * Nominal 650 by 100 size of the header; its aspect ratio is used for scaling.
     */
    private static final Dimension DIMENSION = new Dimension(650,100);

    private Image image;

    /**
     * Constructor.
     */
    public ImagePanel() {
        super();
        this.setBorder(null);
        // Reads the image without a disk cache file.
        ImageIO.setUseCache(false);

        try {
            final URL url = this.getClass().getResource("/ProductHeader.png");
            if(url != null) {
                this.image = ImageIO.read(url);
            }
        } catch(final Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Scale the image to the width of this panel.
     */
    @Override
    public void paintComponent(final Graphics g) {
        // The background is painted first for a panel taller than the scaled image.
        super.paintComponent(g);
        if(this.image != null) {
            final double width = this.getWidth();
            // The height follows the width at the 650:100 ratio; a 325 pixel wide panel draws the
            // image 50 pixels high.
            final double height = width / DIMENSION.getWidth() * DIMENSION.getHeight();
            g.drawImage(this.image, 0, 0, (int)width, (int)height, null);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        return DIMENSION;
    }

}
