/*
 * Checks the window placement arithmetic. It tests the golden-mean point within a set of bounds
 * and its fallback to centring, and the shrinking and moving of sizes and rectangles into bounds.
 * On a real frame it checks that placement keeps the window on the usable part of the default
 * screen.
 */
package nl.oblano.application.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JFrame;

import org.junit.jupiter.api.Test;

class WindowPlacerTest {

    @Test
    void theGoldenMeanPointFallsBackToCentringForATallWindow() {
        final Rectangle bounds = new Rectangle(100, 50, 1000, 1000);

        // The centre of the window lies at 1000 / 1.618 = 618 above the bottom: 50 + 1000 - 618 - 100.
        assertEquals(new Point(500, 331), WindowPlacer.getGoldenMeanPoint(bounds, new Dimension(200, 200)));
        // For a height of 900 the golden-mean top would be 1050 - 618 - 450, about -18, which is
        // above the bounds' top of 50. The window is centred instead: y = 50 + (1000 - 900) / 2 =
        // 100 and x = 100 + (1000 - 200) / 2 = 500.
        assertEquals(new Point(500, 100), WindowPlacer.getGoldenMeanPoint(bounds, new Dimension(200, 900)));
    }

    @Test
    void fitWithinShrinksSizesAndMovesRectanglesInside() {
        final Rectangle bounds = new Rectangle(0, 0, 1000, 800);

        // Only the width that is too large is cut to the bounds' 1000; the height of 50 fits and
        // stays.
        assertEquals(new Dimension(1000, 50), WindowPlacer.fitWithin(new Dimension(1500, 50), bounds));
        // The size fits, so only the position moves: x to 1000 - 200 = 800 and y to 800 - 100 =
        // 700.
        assertEquals(new Rectangle(800, 700, 200, 100), WindowPlacer.fitWithin(new Rectangle(900, 750, 200, 100), bounds));
        // A rectangle larger than the bounds is cut to their size and moved to their corner.
        assertEquals(new Rectangle(0, 0, 1000, 800), WindowPlacer.fitWithin(new Rectangle(-50, -20, 1200, 900), bounds));
    }

    @Test
    void placeWithinKeepsTheWindowOnTheUsableScreen() {
        final Rectangle usable = WindowPlacer.getUsableBounds(WindowPlacer.getDefaultScreen());
        final JFrame frame = new JFrame();
        frame.setSize(300, 200);
        try {
            // The golden-mean point of these bounds lies partly past the right edge of the screen.
            WindowPlacer.placeWithin(frame, new Rectangle(usable.x + usable.width - 100, usable.y, 400, 400));

            assertTrue(usable.contains(frame.getBounds()));
            // The 300-wide frame ends up against the right edge of the usable area.
            assertEquals(usable.x + usable.width - 300, frame.getX());
        } finally {
            frame.dispose();
        }
    }

}
