/*
 * Checks DefaultHierarchy notifications: a move away from a parent whose children are observed, a
 * change of leaf status, and that the root has no parent.
 */
package com.syvoto.yfiles.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.syvoto.util.INotifyCollectionChanged;
import com.syvoto.util.NotifyCollectionChangedAction;

import org.junit.jupiter.api.Test;

class DefaultHierarchyTest {
  @Test
  void movingAChildAwayFromAnObservedParentRaisesOneMovedEvent() {
    DefaultHierarchy<String> hierarchy = new DefaultHierarchy<>("root");
    hierarchy.addChild("root", "a");
    hierarchy.addChild("root", "b");
    hierarchy.addChild("a", "x");
    ((INotifyCollectionChanged) hierarchy.getObservableChildren("a")).addCollectionChangedListener((source, args) -> { });
    int[] moved = {0};
    hierarchy.addItemMovedListener((source, args) -> moved[0]++);

    hierarchy.setParent("x", "b");
    assertEquals(1, moved[0]);
  }

  @Test
  void changingTheLeafStatusSendsOneReplaceToTheObservedParent() {
    DefaultHierarchy<String> hierarchy = new DefaultHierarchy<>("root");
    hierarchy.addChild("root", "a");
    int[] replaced = {0};
    ((INotifyCollectionChanged) hierarchy.getObservableChildren("root")).addCollectionChangedListener((source, args) -> {
      if (args.getAction() == NotifyCollectionChangedAction.REPLACE) {
        replaced[0]++;
      }
    });

    hierarchy.setLeaf("a", !hierarchy.isLeaf("a"));
    assertEquals(1, replaced[0]);
  }

  @Test
  void theRootHasNoParent() {
    DefaultHierarchy<String> hierarchy = new DefaultHierarchy<>("root");
    hierarchy.addChild("root", "a");
    // The parent of a is root, whose own parent is null.
    assertNull(hierarchy.getParent(hierarchy.getParent("a")));
  }
}
