/*
 * Tests the events of DefaultCollectionModel. Listeners for added, removed and changed items write
 * "kind item" strings into one shared list. Each test then compares that list against the exact
 * order of events expected from its calls, including calls that change nothing and a clear over
 * array-backed and LinkedList-backed stores.
 */
package com.syvoto.yfiles.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultCollectionModelTest {
  /**
   * Log shared by every handler made here. JUnit creates a fresh test instance per test, so it
   * starts empty each time.
   */
  private final List<String> events = new ArrayList<String>();

  /**
   * Returns a handler that logs the given kind followed by the event's item.
   */
  private ItemEventHandler<String> record(final String kind) {
    return new ItemEventHandler<String>() {
      @Override
      public void handle(Object sender, ItemEventArgs<String> args) {
        events.add(kind + " " + args.getItem());
      }
    };
  }

  /**
   * Registers added, removed and changed handlers on the model and returns the same model, so it
   * can wrap a constructor call.
   */
  private DefaultCollectionModel<String> listen(DefaultCollectionModel<String> model) {
    model.addItemAddedListener(record("added"));
    model.addItemRemovedListener(record("removed"));
    model.addItemChangedListener(record("changed"));
    return model;
  }

  @Test
  void changesThroughTheModelRaiseTheirEvents() {
    DefaultCollectionModel<String> model = listen(new DefaultCollectionModel<String>());
    model.add("a");
    model.add("b");
    assertTrue(model.remove("a"));
    // Removing an absent item returns false and logs nothing, so no "removed x" appears.
    assertFalse(model.remove("x"));
    model.publishItemChanged("b");
    // x is not in the model, so publishing a change for it logs nothing.
    model.publishItemChanged("x");
    assertEquals(List.of("added a", "added b", "removed a", "changed b"), events);
  }

  @Test
  void clearReportsEachItemOnceForEveryKindOfStore() {
    DefaultCollectionModel<String> arrayModel = listen(new DefaultCollectionModel<String>());
    // "a" is added twice, and clear is expected to report both stored copies.
    arrayModel.addAll(List.of("a", "b", "a"));
    // Passing a LinkedList makes the model use it as its store.
    DefaultCollectionModel<String> linkedModel = listen(new DefaultCollectionModel<String>(new LinkedList<String>()));
    linkedModel.addAll(List.of("c", "d"));
    // Drops the add events so only the removals from clear are compared.
    events.clear();
    arrayModel.clear();
    linkedModel.clear();
    assertEquals(List.of("removed a", "removed b", "removed a", "removed c", "removed d"), events);
    assertTrue(arrayModel.isEmpty() && linkedModel.isEmpty());
  }

  @Test
  void aRemovedListenerIsNoLongerCalled() {
    DefaultCollectionModel<String> model = new DefaultCollectionModel<String>();
    ItemEventHandler<String> handler = record("added");
    model.addItemAddedListener(handler);
    model.removeItemAddedListener(handler);
    model.add("a");
    assertTrue(events.isEmpty());
  }
}
