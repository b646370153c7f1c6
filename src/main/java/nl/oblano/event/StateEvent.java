package nl.oblano.event;

import java.util.EventObject;

/**
 * State events are sent from the event producer to the listeners.
 */
public abstract class StateEvent extends EventObject {

  /**
   * Constructor.
   *
   * @param source the event producer
   */
  public StateEvent(final Object source) {
    // The source is what EventProducer compares against each listener to avoid echoing an event
    // back to its sender.
    super(source);
  }

}
