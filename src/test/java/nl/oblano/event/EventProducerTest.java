/*
 * Tests the event producer's delivery rules. Listeners get events in the order they were added. A
 * listener added with a list of event classes gets only those. The source of an event is skipped.
 * A removed listener gets nothing more. An exception thrown by one listener does not stop delivery
 * to the others. Each Recorder writes its name and the event's simple class name into one shared
 * log, so the order of that log shows the order of delivery.
 */
package nl.oblano.event;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.junit.jupiter.api.Test;

class EventProducerTest {

  private final List<String> log = new ArrayList<>();
  private final EventProducer producer = new EventProducer();

  @Test
  void listenersGetTheEventsTheyTrackInOrder() {
    producer.addEventListener(new Recorder("all"));
    // This recorder tracks only FirstEvent, so it must miss the SecondEvent below.
    producer.addEventListener(new Recorder("first"), List.of(FirstEvent.class));

    producer.notifyListeners(new FirstEvent(this));
    producer.notifyListeners(new SecondEvent(this));

    // Within one event, listeners are called in the order they were added.
    assertEquals(List.of("all:FirstEvent", "first:FirstEvent", "all:SecondEvent"), log);
  }

  @Test
  void theSourceIsNeverToldOfItsOwnEvent() {
    final Recorder one = new Recorder("one");
    final Recorder two = new Recorder("two");
    producer.addEventListener(one);
    producer.addEventListener(two);

    producer.notifyListeners(new FirstEvent(one));
    producer.notifyListeners(new FirstEvent(two));
    producer.notifyListeners(new FirstEvent(this));

    // The event from one reaches only two, and the event from two reaches only one. The event from
    // the test itself reaches both, in the order they were added.
    assertEquals(List.of("two:FirstEvent", "one:FirstEvent", "one:FirstEvent", "two:FirstEvent"), log);
  }

  @Test
  void aRemovedListenerGetsNoMoreEvents() {
    final Recorder one = new Recorder("one");
    producer.addEventListener(one);
    producer.addEventListener(new Recorder("two"));
    producer.notifyListeners(new FirstEvent(this));

    producer.removeEventListener(one);
    producer.notifyListeners(new FirstEvent(this));

    // After removal only two logs the second event.
    assertEquals(List.of("one:FirstEvent", "two:FirstEvent", "two:FirstEvent"), log);
  }

  @Test
  void aListenerThatThrowsDoesNotStopTheOthers() {
    producer.addEventListener(event -> {
      throw new IllegalStateException("listener fails on purpose");
    });
    producer.addEventListener(new Recorder("after"));

    producer.notifyListeners(new FirstEvent(this));

    // The throwing listener comes first, so this log entry shows that delivery went on after the
    // exception and that notifyListeners did not pass it on.
    assertEquals(List.of("after:FirstEvent"), log);
  }

  // ------

  private class Recorder implements EventListener {

    private final String name;

    Recorder(final String name) {
      this.name = name;
    }

    @Override
    public void update(final EventObject event) {
      log.add(name + ":" + event.getClass().getSimpleName());
    }

  }

  /**
   * Two distinct event classes let the tests check filtering by class; both take the source that
   * the producer compares against its listeners.
   */
  private static class FirstEvent extends StateEvent {

    FirstEvent(final Object source) {
      super(source);
    }

  }

  private static class SecondEvent extends StateEvent {

    SecondEvent(final Object source) {
      super(source);
    }

  }

}
