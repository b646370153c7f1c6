package nl.oblano.application.util;

import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;

/**
 * This class contains some static methods to place windows.
 */

public final class WindowPlacer {

    /** Value of golden mean */
    private static final double GOLDEN_RATIO = 1.618;
    /**
     * Golden-mean placement that leaves less than this gap at the top of the bounds falls back to
     * vertical centring.
     */
    private static final int MINIMUM_TOP_MARGIN = 20;
    /**
     * Matched by suffix, so any package containing a class with this name counts as native
     * Wayland.
     */
    private static final String NATIVE_WAYLAND_TOOLKIT = "WLToolkit";
    private static final String X11_TOOLKIT = "sun.awt.X11.XToolkit";

    private WindowPlacer() {
        // Prevent instantiation
    }

    /**
     * Checks whether the current desktop session is a Wayland session.
     *
     * @return {@code true} when a Wayland session is detected.
     */

    public static boolean isWaylandSession() {
        try {
            // Either variable is enough; the session type is compared without case.
            return "wayland".equalsIgnoreCase( System.getenv( "XDG_SESSION_TYPE" ) ) ||
                    System.getenv( "WAYLAND_DISPLAY" ) != null;
        } catch( final SecurityException exc ) {
            // Fall back to using mouse location when the environment cannot be read.
            return false;
        }
    }

    /**
     * Checks whether the Java toolkit is an X11 toolkit.
     *
     * @return {@code true} when the current desktop session is X11.
     */

    public static boolean isX11() {
        return X11_TOOLKIT.equals( Toolkit.getDefaultToolkit().getClass().getName() );
    }

    /**
     * Checks whether the Java toolkit is the native Wayland toolkit.
     *
     * @return {@code true} when the Java toolkit name is {@code WLToolkit}.
     */

    public static boolean isNativeWayland() {
        return Toolkit.getDefaultToolkit().getClass().getName().endsWith( NATIVE_WAYLAND_TOOLKIT );
    }

    /**
     * Checks whether the desktop backend allows the application to move its own windows.
     *
     * @return {@code true} when window positioning support code is allowed to call {@code setLocation()}.
     */

    public static boolean canPositionWindows() {
        // Under native Wayland the compositor places windows, so callers must not call
        // setLocation.
        return !isNativeWayland();
    }

    /**
     * Returns the default screen.
     *
     * @return default screen.
     */

    public static GraphicsConfiguration getDefaultScreen() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    /**
     * Returns the active screen.
     * The active screen is the screen with the mouse pointer on it.
     *
     * @return active screen.
     */

    public static GraphicsConfiguration getActiveScreen() {

        // On Wayland the pointer location does not reliably show the active screen, so the default
        // screen is used.
        if( !isWaylandSession() ) {

            try {

                final PointerInfo info = MouseInfo.getPointerInfo();
                // getPointerInfo may return null, for example when no pointer device is available.
                if( info != null && info.getDevice() != null ) {
                    return info.getDevice().getDefaultConfiguration();
                }

            } catch( final HeadlessException | SecurityException exc ) {
                // No access to mouse pointer location, fall back to the default screen below.
            }

        }

        return getDefaultScreen();

    }

    /**
     * Returns the screen on which the greatest part of the bounds is shown.
     *
     * @param bounds boundaries.
     *
     * @return screen.
     */

    public static GraphicsConfiguration getScreen( final Rectangle bounds ) {

        GraphicsConfiguration selected = null;
        // Starts at zero, so a screen is chosen only with a positive overlap; bounds on no screen
        // give null.
        long bestOverlap = 0;

        for( final GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices() ) {
            final GraphicsConfiguration configuration = device.getDefaultConfiguration();
            final Rectangle intersection = configuration.getBounds().intersection( bounds );
            if( !intersection.isEmpty() ) {
                // Area as a long, so a large width times height does not overflow int.
                final long overlap = (long)intersection.width * (long)intersection.height;
                // Strictly greater, so on equal overlap the first screen in device order wins.
                if( overlap > bestOverlap ) {
                    bestOverlap = overlap;
                    selected = configuration;
                }
            }
        }

        return selected;
    }

    /**
     * Returns the screen on which the greatest part of the window is shown.
     * If the window is not visible, the active screen is returned.
     *
     * @param window the window.
     *
     * @return screen.
     */

    public static GraphicsConfiguration getScreen( final Window window ) {

        if( window == null || !window.isShowing() ) {
            return getActiveScreen();
        }

        final GraphicsConfiguration screen = getScreen( window.getBounds() );
        if( screen != null ) {
            return screen;
        }

        // Fallback when the visible window overlaps no screen, for example when fully off-screen.
        return window.getGraphicsConfiguration();

    }

    /**
     * Returns the usable bounds of a screen.
     *
     * @param screen the desktop screen.
     *
     * @return the usable bounds.
     */

    public static Rectangle getUsableBounds( final GraphicsConfiguration screen ) {

        final Rectangle bounds = screen.getBounds();
        final Insets insets = Toolkit.getDefaultToolkit().getScreenInsets( screen );

        return new Rectangle(
                bounds.x + insets.left,
                bounds.y + insets.top,
                bounds.width - insets.left - insets.right,
                bounds.height - insets.top - insets.bottom );

    }

    /**
     * Returns the usable bounds of a window's screen.
     *
     * @param window the window.
     *
     * @return the usable bounds.
     */

    public static Rectangle getUsableBounds( final Window window ) {
        return getUsableBounds( getScreen( window ) );
    }

    /**
     * Returns the point that maintains a golden mean relationship with the given bounds.
     *
     * @param bounds     bounds.
     * @param windowSize size of the window to be placed on these bounds.
     *
     * @return point.
     */

    public static Point getGoldenMeanPoint( final Rectangle bounds, final Dimension windowSize ) {

        final int x = bounds.x + ( bounds.width - windowSize.width ) / 2;

        // The window centre is set at 1/1.618 of the height from the bottom, about 38% from the
        // top. For height 1000, window 200: y = 1000 - 618 - 100 = 282.
        int y = (int) ( bounds.y + bounds.height - bounds.height / GOLDEN_RATIO - windowSize.height / 2 );
        if( y < bounds.y + MINIMUM_TOP_MARGIN ) {
            // Plain vertical centring used when the window is too tall for golden-mean placement.
            y = bounds.y + ( bounds.height - windowSize.height ) / 2;
        }

        return new Point( x, y );

    }

    /**
     * Returns a dimension that fits within the given bounds.
     *
     * @param size   Size to be fitted.
     * @param bounds Boundaries on screen.
     *
     * @return the dimension that fits within the given bounds.
     */

    public static Dimension fitWithin( final Dimension size, final Rectangle bounds ) {
        return new Dimension(
                Math.min( size.width, bounds.width ),
                Math.min( size.height, bounds.height ) );
    }

    /**
     * Returns the portion of the given rectangle that fits within the bounds.
     *
     * @param rectangle Rectangle to be fitted.
     * @param bounds    Boundaries on screen.
     *
     * @return the portion of the given rectangle that fits within the bounds.
     */

    public static Rectangle fitWithin( final Rectangle rectangle, final Rectangle bounds ) {

        final Rectangle result = new Rectangle( rectangle.getLocation(), fitWithin( rectangle.getSize(), bounds ) );
        // Clamps so the right edge stays inside; the outer max keeps the left edge inside if the
        // two conflict.
        result.x = Math.max( bounds.x, Math.min( result.x, bounds.x + bounds.width - result.width ) );
        result.y = Math.max( bounds.y, Math.min( result.y, bounds.y + bounds.height - result.height ) );

        return result;
    }

    /**
     * Places a window on a golden mean spot within the given bounds.
     * The window does not move outside the bounds.
     *
     * @param window the window to be placed on the parent
     * @param bounds the boundaries.
     */

    public static void placeWithin( final Window window, final Rectangle bounds ) {

        if( !canPositionWindows() ) {
            return;
        }

        final GraphicsConfiguration screen = getScreen( bounds );
        // Bounds on no screen fall back to the active screen, so usable bounds are never computed
        // from null.
        final GraphicsConfiguration effectiveScreen = screen != null ? screen : getActiveScreen();
        final Rectangle usableBounds = getUsableBounds( effectiveScreen );
        // The golden-mean point is relative to the given bounds, then clamped to the usable area
        // of their screen.
        final Rectangle targetBounds = new Rectangle( getGoldenMeanPoint( bounds, window.getSize() ), window.getSize() );
        window.setLocation( fitWithin( targetBounds, usableBounds ).getLocation() );

    }

    /**
     * Places the window on a golden mean spot on the parent window.
     * The window does not move outside the bounds of the screen.
     * When the parent is null, this methods places this window on the
     * golden mean on the active screen.
     *
     * @param window the window to be placed on the parent
     */

    public static void placeOnOwner( final Window window ) {

        final Window owner = window.getOwner();

        // A zero-size or hidden owner would give a meaningless golden-mean point, so the active
        // screen is used instead.
        if( owner != null && owner.isShowing() && owner.getWidth() > 0 && owner.getHeight() > 0 ) {
            placeWithin( window, owner.getBounds() );
        } else {
            placeWithin( window, getUsableBounds( getActiveScreen() ) );
        }

    }

    /**
     * Applies the saved (previous) bounds to a main window when possible; otherwise sets the default size
     * and places the window on the golden mean spot on the active screen.
     * The main window does not move outside the bounds of the screen.
     *
     * @param window            the main window
     * @param initialBounds     bounds to apply, can be {@code null}
     * @param standardDimension standard dimension of this window
     */

    public static void placeMainWindow(
            final Window window,
            final Rectangle initialBounds,
            final Dimension standardDimension ) {

        final GraphicsConfiguration configuration = initialBounds != null ? getScreen( initialBounds ) : null;
        // Saved bounds are applied only when they still overlap a screen; otherwise only their
        // size is reused below.
        if( configuration != null && canPositionWindows() ) {

            final Rectangle usableBounds = getUsableBounds( configuration );
            final Rectangle willBeShown = fitWithin( initialBounds, usableBounds );
            // setBounds moves the window too, so this branch also requires that positioning is
            // allowed.
            window.setBounds( willBeShown );

        } else {

            final Rectangle usableBounds = getUsableBounds( getActiveScreen() );

            // Saved size takes precedence over the standard dimension, in both cases shrunk to the
            // screen.
            window.setSize( fitWithin( initialBounds != null ? initialBounds.getSize() : standardDimension, usableBounds ) );

            placeWithin( window, usableBounds );

        }

    }

}
