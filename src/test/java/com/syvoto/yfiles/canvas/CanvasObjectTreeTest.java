/*
 * Tests how CanvasObjectTree orders and draws its objects, and how CanvasContainer keeps null
 * slots in its children. userObjects flattens an enumerator, showing each group as "group" and any
 * other object as its user object, so painting order can be compared in full. The tests cover
 * depth-first enumeration, compare() across groups and depths, toFront and lower among siblings,
 * and that updating a group leaves its node in the root pane once.
 */
package com.syvoto.yfiles.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.util.Enumerator;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;

import org.junit.jupiter.api.Test;

class CanvasObjectTreeTest {
  private static List<Object> userObjects(Enumerator<ICanvasObject> enumerator) {
    List<Object> result = new ArrayList<Object>();
    while (enumerator.moveNext()) {
      ICanvasObject item = enumerator.current();
      result.add(item instanceof ICanvasObjectGroup ? "group" : item.getUserObject());
    }
    return result;
  }

  @Test
  void enumeratorsWalkThePaintingOrderDepthFirst() {
    CanvasObjectTree tree = new CanvasObjectTree();
    ICanvasObjectGroup back = tree.createGroup(null, null, null, null);
    ICanvasObjectGroup front = tree.createGroup(null, null, null, null);
    ICanvasObject a = tree.createObject("a", CanvasObjectDescriptor.INSTANCE, back);
    ICanvasObject b = tree.createObject("b", CanvasObjectDescriptor.INSTANCE, front);
    tree.createObject("c", CanvasObjectDescriptor.INSTANCE, back);

    // getAllRootItems lists each group before its children, depth first, while getRootItems omits
    // the groups. c follows a because it was created later in the same group.
    assertEquals(List.of("group", "a", "c", "group", "b"), userObjects(tree.getAllRootItems()));
    assertEquals(List.of("a", "c", "b"), userObjects(tree.getRootItems()));
    // An object of a later group lies in front of every object of an earlier group.
    assertTrue(tree.compare(b, a) < 0);

    // toFront moves a to the end of back, after c, but not past b, which belongs to the later
    // front group.
    a.toFront();
    assertEquals(List.of("c", "a", "b"), userObjects(tree.getRootItems()));
  }

  @Test
  void nullableChildrenKeepEmptySlots() {
    CanvasContainer container = new CanvasContainer();
    Node first = new Group();
    container.add(first);
    container.add(null);

    // Adding null keeps an empty slot, so the nullable view and getChildren both report two
    // entries.
    assertEquals(2, container.getNullableChildren().size());
    assertNull(container.getNullableChildren().get(1));
    assertEquals(2, container.getChildren().size());

    Node second = new Group();
    // Setting slot 1 fills it in place. Clearing slot 0 afterwards does not shift second down to
    // index 0.
    container.getNullableChildren().set(1, second);
    assertEquals(1, container.getNullableChildren().indexOf(second));
    container.getNullableChildren().set(0, null);
    assertNull(container.getNullableChildren().get(0));
    assertEquals(second, container.getNullableChildren().get(1));
  }

  @Test
  void compareHandlesObjectsAtDifferentDepths() {
    CanvasObjectTree tree = new CanvasObjectTree();
    ICanvasObject top = tree.createObject("top", CanvasObjectDescriptor.INSTANCE, null);
    ICanvasObjectGroup group = tree.createGroup(null, null, null, null);
    ICanvasObjectGroup inner = tree.createGroup(null, group, null, null);
    ICanvasObject nested = tree.createObject("nested", CanvasObjectDescriptor.INSTANCE, inner);
    ICanvasObject shallow = tree.createObject("shallow", CanvasObjectDescriptor.INSTANCE, group);

    // top was created under the root before group, so nested, two groups deep, compares as nearer
    // the front (negative), and swapping the arguments flips the sign.
    assertTrue(tree.compare(nested, top) < 0);
    assertTrue(tree.compare(top, nested) > 0);
    // shallow was created in group after inner, so it lies in front of nested even though nested
    // sits one level deeper.
    assertTrue(tree.compare(shallow, nested) < 0);
  }

  @Test
  void lowerMovesTheNodeBehindItsSibling() {
    CanvasObjectTree tree = new CanvasObjectTree();
    ICanvasObjectGroup back = tree.createGroup(null, null, null, null);
    ICanvasObjectGroup front = tree.createGroup(null, null, null, null);

    // Lowering front puts its visual before back's in the root pane's child list, which means it
    // is painted behind back.
    front.lower();
    Group pane = (Group) tree.getVisual(tree.getRoot());
    assertEquals(List.of(tree.getVisual(front), tree.getVisual(back)), pane.getChildren());
  }

  @Test
  void groupUpdateWithoutRequiredVisualKeepsItsNodeOnce() {
    CanvasObjectTree tree = new CanvasObjectTree();
    ICanvasObjectGroup group = tree.createGroup(null, null, null, null);

    // Calling updateVisual with false must not add the group's node a second time, so the root
    // pane holds it exactly once.
    tree.updateVisual(null, group, false);
    Group pane = (Group) tree.getVisual(tree.getRoot());
    assertEquals(List.of(tree.getVisual(group)), pane.getChildren());
  }
}
