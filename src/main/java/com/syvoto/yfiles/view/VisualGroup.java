/*
 * JavaFX group used as a container visual; it requests a new layout whenever its child list
 * changes. It also offers a null-tolerant view of its children. That view keeps every entry, null
 * placeholders included, in its own list and mirrors only the non-null ones into the real children
 * in the same relative order, translating indices by subtracting the nulls in front. The add and
 * remove methods route through this view, so they accept null.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.Internal;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import javafx.scene.Group;
import javafx.scene.Node;

/**
 * A group node visual.
 * Instances of this type may be added to the visual tree in the 
 * {@link com.syvoto.yfiles.view.IVisualCreator#createVisual} 
 * and {@link com.syvoto.yfiles.view.IVisualCreator#updateVisual} implementations 
 * of the visual creator of a custom style.
 */
public class VisualGroup extends Group {

  /**
   * Notifies the render context of each current child's removal and always returns null; the
   * children themselves stay in the group.
   */
  @Deprecated
  @Internal
  public final Node disposeChildren(IRenderContext context, Node oldVisual, boolean expectNull) {
    if ( this.getChildren().size() > 0) {
      for (Node child : getChildren()) {
        RenderContextExtensions.childVisualRemoved(context, child);
      }
    }
    return null;
  }

  /**
   * List that mirrors the non-null entries into the children of the owner and counts the null entries.
   */
  private static final class NullableChildList extends AbstractList<Node> implements ICollection<Node> {
    private final VisualGroup owner;
    /**
     * Number of null entries in items, kept in step by every mutator; zero lets nullsBefore skip
     * its scan.
     */
    private int nullCount = 0;
    /**
     * All entries including nulls. The owner's children hold the same non-null entries in the same
     * order, as long as they are changed only through this list.
     */
    private ArrayList<Node> items;

    public NullableChildList( VisualGroup owner ) {
      this.owner = owner;
      items = new ArrayList<>();
    }

    @Override
    public IEnumerator<Node> enumerator() {
      return CollectionExtensions.getEnumerator(items);
    }

    @Override
    public boolean add( Node child ) {
      if (child != null) {
        owner.getChildren().add(child);
      } else {
        ++nullCount;
      }
      // Null entries are recorded only in items, never in the JavaFX children.
      return items.add(child);
    }

    @Override
    public void clear() {
      owner.getChildren().clear();
      items.clear();
      nullCount = 0;
    }

    @Override
    public boolean contains( Object child ) {
      // A null query is answered from the counter without scanning items.
      if (child == null && nullCount > 0) {
        return true;
      } else {
        return items.contains(child);
      }
    }

    @Override
    public boolean remove( Object child ) {
      // Removes the first equal entry from items; the group then removes the same object from its
      // children.
      if (items.remove(child)) {
        if (child != null) {
          owner.getChildren().remove(child);
        } else {
          --nullCount;
        }
        return true;
      }
      return false;
    }

    @Override
    public int size() {
      return items.size();
    }

    @Override
    public int indexOf( Object child ) {
      return items.indexOf(child);
    }

    @Override
    public void add( int index, Node child ) {
      if (child != null) {
        // Example: items [A, null, B], adding C at index 2. One null precedes it, so C goes to
        // group index 1, giving children [A, C, B].
        owner.getChildren().add(index - nullsBefore(index), child);
      } else {
        ++nullCount;
      }
      items.add(index, child);
    }

    @Override
    public Node remove( int index ) {
      // The group index is computed before items changes, because nullsBefore reads items.
      Node old = get(index);
      if (old != null) {
        owner.getChildren().remove(index - nullsBefore(index));
      } else {
        --nullCount;
      }
      return items.remove(index);
    }


    @Override
    public Node get( int index ) {
      return items.get(index);
    }

    @Override
    public Node set( int index, Node child ) {
      Node old = items.get(index);
      if (old != child) {
        // Null replacing a node removes that node and counts a null. A node replacing a node is
        // set at the mapped index. A node replacing null is inserted there, with one null fewer.
        // Identical entries change nothing.
        if (child == null) {
          owner.getChildren().remove(old);
          ++nullCount;
        } else if (old != null) {
          owner.getChildren().set(index - nullsBefore(index), child);
        } else {
          owner.getChildren().add(index - nullsBefore(index), child);
          --nullCount;
        }
        // items is updated last because the index mapping above relies on its old contents.
        items.set(index, child);
      }
      return old;
    }

    /**
     * Counts the null entries before the given index.
     */
    private int nullsBefore( int index ) {
      // The scan is linear in index when nulls exist. It excludes the entry at index itself, which
      // is what insertion and replacement need.
      if (nullCount == 0) {
        return 0;
      }
      int count = 0;
      for (int i = 0; i < index; ++i) {
        if (items.get(i) == null) {
          count++;
        }
      }
      return count;
    }

    @Override
    public Stream<Node> stream() {
      // Delegates to the stream implementations of ICollection rather than those inherited through
      // the list hierarchy.
      return ICollection.super.stream();
    }

    @Override
    public Stream<Node> parallelStream() {
      return ICollection.super.parallelStream();
    }
  }

  public VisualGroup() {
    // Each change event's first sub-change is inspected via next(), and a layout is requested if
    // anything was added, removed or updated.
    getChildren().addListener((javafx.collections.ListChangeListener<Node>) change -> {
      if(change.next() && (change.wasAdded() || change.wasRemoved() || change.wasUpdated())){
        requestLayout();
      }
    });
  }

  public final void add( Node visual ) {
    getNullableChildren().add(visual);
  }

  public final void remove( Node visual ) {
    getNullableChildren().remove(visual);
  }


  public VisualGroup( Node... visuals ) {
    getChildren().addListener((javafx.collections.ListChangeListener<Node>) change -> {
      if(change.next() && (change.wasAdded() || change.wasRemoved() || change.wasUpdated())){
        requestLayout();
      }
    });
    // Adding through the nullable view lets the varargs contain null.
    getNullableChildren().addAll(Arrays.asList(visuals));
  }

  /**
   * Method that allows to insert a child node at the given index.
   * @param index  the index of the child where <code>visual</code> should be added.
   * @param visual the child that should be added
   */
  public final void add( int index, Node visual ) {
    // An index at or past the end appends instead of inserting.
    if (index < getNullableChildren().size()) {
      getNullableChildren().add(index, visual);
    } else {
      add(visual);
    }
  }


  private NullableChildList nullableChildren;

  /**
   * Returns a view of the child list that supports <code>null</code> values.
   * Changes to the returned list are applied to the children of this group;
   * <code>null</code> entries are kept in the returned list only.
   * @return the list of children
   */
  public List<Node> getNullableChildren() {
    // Created on first use and reused afterwards.
    if (nullableChildren == null) {
      nullableChildren = new NullableChildList(this);
    }
    return nullableChildren;
  }

}
