package nl.oblano.event;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class to register listeners that needs to be notified of state changes.
 */
public class EventProducer {

  private static final Logger logger = LoggerFactory.getLogger(EventProducer.class);

  /**
   * Kept in order of first registration; a copy-on-write list lets listeners add or remove
   * listeners while a notification loop is iterating.
   */
  private final CopyOnWriteArrayList<EventListener> listeners;
  /**
   * Maps each listener to the event types it tracks; a null or empty list means the listener
   * receives every event type.
   */
  private final Map<EventListener, List<Class<? extends EventObject>>> listenerMap;
  /**
   * Cache from event class to its interested listeners; every change to the registrations clears
   * it so it is rebuilt on the next notification.
   */
  private final Map<Class<? extends EventObject>, List<EventListener>> eventMap;

  /**
   * Constructor.
   */
  public EventProducer() {
    this.listenerMap = new HashMap<>();
    this.eventMap = new HashMap<>();
    this.listeners = new CopyOnWriteArrayList<>();
  }

  /**
   * Adds an event listener.
   *
   * @param listener the event listener
   */
  public void addEventListener(final EventListener listener) {
    this.addEventListener(listener, null);
  }

  /**
   * Adds an event listener.
   *
   * @param listener   the listener
   * @param eventTypes list of event types that must be tracked by the listener
   */
  public void addEventListener(final EventListener listener,
                               final List<Class<? extends EventObject>> eventTypes) {
    if (listener == null) {
      throw new IllegalArgumentException("EventListener is null");
    }
    // A listener added twice stays in the list once, but its event types are replaced by the
    // latest call.
    this.listeners.addIfAbsent(listener);
    this.listenerMap.put(listener, eventTypes);
    // Cached per-class results may no longer match the new registration, so they are all dropped.
    this.eventMap.clear();
  }

  /**
   * Removes a event listener.
   *
   * @param listener the listener to be removed
   */
  public void removeEventListener(final EventListener listener) {
    this.listeners.remove(listener);
    this.listenerMap.remove(listener);
    this.eventMap.clear();
  }

  /**
   * Removes all event listeners.
   */
  public void removeEventListeners() {
    this.listeners.clear();
    this.listenerMap.clear();
    this.eventMap.clear();
  }

  /**
   * Returns a list with all registered listeners.
   */
  public List<EventListener> getEventListeners() {
    // The live list is returned, so later registrations are visible to the caller and changes made
    // through it bypass the type map and the cache.
    return this.listeners;
  }

  /**
   * Returns a list with all interested listeners. It may be either
   * all listeners or a subset of the listeners that track the specific event.
   * @param event  the event that needs to be handled
   */
  public List<EventListener> getEventListeners(final EventObject event) {
    // The cache key is the event class only, while requiresNotification also filters on the event
    // source; so only a list built for a source that is no listener is cached, and a cached list
    // is used only when the source is not in it.
    List<EventListener> list = this.eventMap.get(event.getClass());
    if (list != null && !list.contains(event.getSource())) {
      return list;
    }
    list = new ArrayList<>();
    for (final EventListener listener: this.listeners) {
      final List<Class<? extends EventObject>> types = this.listenerMap.get(listener);
      if (requiresNotification(listener, types, event)) {
        list.add(listener);
      }
    }
    if (!this.listeners.contains(event.getSource())) {
      this.eventMap.put(event.getClass(), list);
    }
    return list;
  }

  /**
   * Tests if the listener must be notified.
   * @param listener       the listener
   * @param eventTypes     list with types of events the listener is tracking
   * @param event          the event to be distributed to the listener
   * @return true if the listener must be notified
   */
  protected static boolean requiresNotification(final EventListener listener,
                                                final List<Class<? extends EventObject>> eventTypes,
                                                final EventObject event) {
    // A listener that is itself the source of the event is never told about it.
    if (listener == event.getSource()) {
      return false;
    }
    if (eventTypes == null || eventTypes.isEmpty()) {
      return true;
    }
    for (final Class<?> eventType: eventTypes) {
      // isInstance matches subclasses too, so tracking StateEvent covers every concrete state
      // event.
      if (eventType.isInstance(event)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Tests if the event producer contains an event listener.
   *
   * @param listener the listener to be tested
   * @return true if the listener is present
   */
  public boolean containsEventListener(final EventListener listener) {
    return this.listeners.contains(listener);
  }

  /**
   * Returns the size of the event listener list.
   */
  public int getEventListenersSize() {
    return this.listeners.size();
  }

  /**
   * Notifies the listeners about a state change.
   * @param event  the state event
   */
  public void notifyListeners(final EventObject event) {
    // Listeners are notified in registration order.
    for (final EventListener listener: this.getEventListeners(event)) {
      try {
        listener.update(event);
      } catch (final Throwable exc) {
        logger.error("Failed to notify listener: " + listener, exc);
      }
    }
  }

}
