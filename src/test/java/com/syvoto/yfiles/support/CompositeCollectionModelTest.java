/*
 * Tests that CompositeCollectionModel presents two collection models as one. It forwards an add
 * event from the second model, and reports size, iteration order and contains over both.
 */
package com.syvoto.yfiles.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.model.DefaultCollectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.model.ItemEventHandler;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CompositeCollectionModelTest {
  @Test
  void presentsBothModelsAndForwardsTheirEvents() {
    DefaultCollectionModel<Object> first = new DefaultCollectionModel<Object>();
    DefaultCollectionModel<Object> second = new DefaultCollectionModel<Object>();
    // "a" is added before the composite and its listener exist, so it appears in the contents but
    // not in the added list.
    first.add("a");
    CompositeCollectionModel<Object> composite = new CompositeCollectionModel<Object>(first, second);
    final List<Object> added = new ArrayList<Object>();
    composite.addItemAddedListener(new ItemEventHandler<Object>() {
      @Override
      public void handle(Object sender, ItemEventArgs<Object> args) {
        added.add(args.getItem());
      }
    });
    // Adding to the second model is expected to reach the composite's listener.
    second.add("b");
    assertEquals(List.of("b"), added);
    assertEquals(2, composite.size());
    List<Object> items = new ArrayList<Object>();
    for (Object item : composite) {
      items.add(item);
    }
    // Iteration lists the first model's items before the second's.
    assertEquals(List.of("a", "b"), items);
    assertTrue(composite.contains("b"));
  }
}
