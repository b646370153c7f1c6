package nl.oblano.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the cancel listeners and tells them of a cancel.
 */
public final class CancelProducer {

    /**
     * Copy-on-write, so a listener can remove itself inside cancel without breaking the loop in
     * fireCancel.
     */
    private final List<CancelListener> listeners = new CopyOnWriteArrayList<>();

    public void addCancelListener(final CancelListener listener) {
        listeners.add(listener);
    }

    public void removeCancelListener(final CancelListener listener) {
        listeners.remove(listener);
    }

    public boolean hasCancelListener() {
        return !listeners.isEmpty();
    }

    /**
     * Tells every listener of the cancel.
     */
    public void fireCancel() {
        for (final CancelListener listener: listeners) {
            // Listeners added while this loop runs are not told of this cancel.
            listener.cancel();
        }
    }

}
