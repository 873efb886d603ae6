/*
 * Covers multicast event delegates and observable collections. Combined handlers run in the order
 * added, and removal drops the last matching entry. A composite collection re-raises the item
 * events of its two typed sources until it is disposed. A removed listener is no longer called.
 */
package com.syvoto.yfiles.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.jupiter.api.Test;

class EventsTest {
  @Test
  void handlersRunInOrderAndRemovalTakesTheLastOccurrence() {
    List<String> calls = new ArrayList<>();
    IEventHandler<IEventArgs> a = (s, e) -> calls.add("a");
    IEventHandler<IEventArgs> b = (s, e) -> calls.add("b");
    IEventHandler.Delegate<IEventArgs> d = null;
    d = AbstractDelegate.combine(d, IEventHandler.Delegate.create(a));
    d = AbstractDelegate.combine(d, IEventHandler.Delegate.create(b));
    d = AbstractDelegate.combine(d, IEventHandler.Delegate.create(a));
    d.onEvent(this, IEventArgs.EMPTY);
    assertEquals(Arrays.asList("a", "b", "a"), calls);

    calls.clear();
    // A delegate newly created from a counts as equal to the earlier ones; the later of the two a
    // entries is removed, leaving a then b.
    d = AbstractDelegate.remove(d, IEventHandler.Delegate.create(a));
    d.onEvent(this, IEventArgs.EMPTY);
    assertEquals(Arrays.asList("a", "b"), calls);

    d = AbstractDelegate.remove(d, IEventHandler.Delegate.create(a));
    d = AbstractDelegate.remove(d, IEventHandler.Delegate.create(b));
    // Removing the last handler leaves null, not an empty delegate.
    assertNull(d);
  }

  @Test
  void compositeCollectionForwardsEventsUntilDisposed() {
    ObservableCollection<Integer> ints = new ObservableCollection<>(new HashSet<Integer>());
    ObservableCollection<Double> doubles = new ObservableCollection<>(new HashSet<Double>());
    CompositeObservableCollection<Number, Integer, Double> all =
        new CompositeObservableCollection<>(Integer.class, Double.class, ints, doubles);
    List<Number> added = new ArrayList<>();
    List<Number> removed = new ArrayList<>();
    all.addItemAddedListener((s, e) -> added.add(e.getItem()));
    all.addItemRemovedListener((s, e) -> removed.add(e.getItem()));

    ints.add(1);
    doubles.add(2.5);
    // The second add of 1 raises no further added event, in line with the backing HashSet, and the
    // composite size stays 2.
    ints.add(1);
    assertEquals(Arrays.asList(1, 2.5), added);
    assertEquals(2, all.size());
    assertEquals(true, all.contains(2.5));
    assertEquals(false, all.contains(2));

    // Clearing the composite empties both sources and reports each removed item, two in all.
    all.clear();
    assertEquals(2, removed.size());

    // After dispose the composite stops forwarding, so adding 3 to ints leaves added at two
    // entries.
    all.dispose();
    ints.add(3);
    assertEquals(2, added.size());
  }

  @Test
  void listenerRemovedFromObservableCollectionIsNotCalled() {
    ObservableCollection<String> c = new ObservableCollection<>(new HashSet<String>());
    List<String> seen = new ArrayList<>();
    IEventHandler<ItemEventArgs<String>> h = (s, e) -> seen.add(e.getItem());
    c.addItemAddedListener(h);
    c.add("x");
    c.removeItemAddedListener(h);
    c.add("y");
    assertEquals(Arrays.asList("x"), seen);
  }
}
