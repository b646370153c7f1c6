package nl.oblano.event;

import java.util.EventObject;

/**
 * Interface that must be implemented by all event listeners.
 */
public interface EventListener {

  /**
   * Is called if a state of an event producer is changed.
   *
   * @param event the state event
   */
  void update(final EventObject event);

}
