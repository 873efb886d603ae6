package com.syvoto.yfiles.canvas;

import java.util.AbstractList;
import java.util.List;

import javafx.scene.Group;
import javafx.scene.Node;

/**
 * A group of visuals whose child list may hold empty slots.
 * <p>
 * {@link #getNullableChildren()} views the children as a list in which <code>null</code> is a
 * valid element: a <code>null</code> is kept as an empty placeholder node, so the positions of the
 * other children stay the same when a creator yields no visual.
 * </p>
 */
public class CanvasContainer extends Group {
  private final List<Node> nullableChildren = new NullableChildren();

  public CanvasContainer() {
    // The container takes no part in the layout of its parent.
    setAutoSizeChildren(false);
  }

  /**
   * Appends a child; <code>null</code> adds an empty slot.
   * @param node the child or <code>null</code>
   */
  public void add(Node node) {
    nullableChildren.add(node);
  }

  /**
   * Removes a child.
   * @param node the child
   */
  public void remove(Node node) {
    getChildren().remove(node);
  }

  /**
   * Returns the children as a live list that holds <code>null</code> for empty slots.
   * @return the children
   */
  public final List<Node> getNullableChildren() {
    return nullableChildren;
  }

  private static final class Placeholder extends Group {
  }

  private static Node wrap(Node node) {
    return node != null ? node : new Placeholder();
  }

  private static Node unwrap(Node node) {
    return node instanceof Placeholder ? null : node;
  }

  private final class NullableChildren extends AbstractList<Node> {
    @Override
    public Node get(int index) {
      return unwrap(getChildren().get(index));
    }

    @Override
    public int size() {
      return getChildren().size();
    }

    @Override
    public Node set(int index, Node element) {
      return unwrap(getChildren().set(index, wrap(element)));
    }

    @Override
    public void add(int index, Node element) {
      getChildren().add(index, wrap(element));
    }

    @Override
    public Node remove(int index) {
      return unwrap(getChildren().remove(index));
    }
  }
}
