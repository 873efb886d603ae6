/*
 * Tests when DefaultSelectionModel raises selected and deselected events. Listeners registered in
 * the constructor log each event into a shared list. One test sends repeated and no-op calls; the
 * other checks that a domain collection bounds the selection, both when the domain is set and when
 * an item leaves it.
 */
package com.syvoto.yfiles.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultSelectionModelTest {
  private final List<String> events = new ArrayList<String>();
  /**
   * Each test gets its own selection, with both listeners already attached by the constructor.
   */
  private final DefaultSelectionModel<String> selection = new DefaultSelectionModel<String>();

  DefaultSelectionModelTest() {
    selection.addItemSelectedListener(new ItemEventHandler<String>() {
      @Override
      public void handle(Object sender, ItemEventArgs<String> args) {
        events.add("selected " + args.getItem());
      }
    });
    selection.addItemDeselectedListener(new ItemEventHandler<String>() {
      @Override
      public void handle(Object sender, ItemEventArgs<String> args) {
        events.add("deselected " + args.getItem());
      }
    });
  }

  @Test
  void eventsFireOnlyWhenTheStateChanges() {
    selection.setSelected("a", true);
    // Selecting a again, and deselecting the never-selected b next, change nothing and log
    // nothing.
    selection.setSelected("a", true);
    selection.setSelected("b", false);
    selection.setSelected("b", true);
    // clear deselects a and b in the order they were selected.
    selection.clear();
    assertEquals(List.of("selected a", "selected b", "deselected a", "deselected b"), events);
    assertEquals(0, selection.getCount());
  }

  @Test
  void theDomainBoundsTheSelection() {
    selection.setSelected("a", true);
    selection.setSelected("b", true);
    DefaultCollectionModel<String> domain = new DefaultCollectionModel<String>();
    domain.addAll(List.of("a", "c"));
    // b is not in the domain, so setting the domain deselects it.
    selection.setDomain(domain);
    assertFalse(selection.isSelected("b"));

    selection.setSelected("c", true);
    // Removing c from the domain deselects c, while a, still in the domain, stays selected.
    domain.remove("c");
    assertFalse(selection.isSelected("c"));
    assertTrue(selection.isSelected("a"));
    assertEquals(List.of("selected a", "selected b", "deselected b", "selected c", "deselected c"), events);
  }
}
