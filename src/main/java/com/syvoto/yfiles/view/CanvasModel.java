/*
 * Keeps a scene graph of canvas objects as a tree of doubly linked sibling lists under one root
 * group, and compares where two objects fall in the drawing order. A group tracks its first and
 * last child, and each object tracks its group and its neighbours. Every structural change goes
 * through insertBefore and unlink, which both call invalidate and so reach the owning canvas. An
 * object must be unlinked before it is inserted again, so toBack, toFront, above and below each
 * unlink first. Drawing order is a pre-order walk: a group comes first, then its children from
 * first to last.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEnumerable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * The scene graph of a canvas: a tree of canvas objects under a root group, and the visual group
 * in world coordinates that the renderer fills. Every change of the tree invalidates the canvas.
 */
class CanvasModel {
  private final CanvasControl canvas;
  private final CanvasObjectGroup rootGroup;
  /**
   * Stays null until setWorldGroup is called, so getWorldGroup returns null before that.
   */
  private VisualGroup worldGroup;

  public CanvasModel(CanvasControl canvas) {
    this.canvas = canvas;
    // The root group has no group of its own, and addChild and addGroup pass this model down, so
    // every object in the tree reports changes here.
    this.rootGroup = new CanvasObjectGroup(this);
  }

  /**
   * Gets the visual group whose transform maps world coordinates to the view.
   */
  public final VisualGroup getWorldGroup() {
    return worldGroup;
  }

  public final void setWorldGroup(VisualGroup value) {
    this.worldGroup = value;
  }

  public final ICanvasObjectGroup getRootGroup() {
    return rootGroup;
  }

  /**
   * Gets all direct and indirect children of the group, in the order in which they are drawn.
   */
  public final IEnumerable<ICanvasObject> getCanvasObjects(ICanvasObjectGroup group) {
    List<ICanvasObject> result = new ArrayList<ICanvasObject>();
    // Pre-order walk that leaves out the group passed in. For root [A, G[B, C], D] the result is
    // A, G, B, C, D.
    collect(group, result);
    return IEnumerable.create(result);
  }

  private static void collect(ICanvasObjectGroup group, List<ICanvasObject> result) {
    for (ICanvasObject child : group) {
      result.add(child);
      if (child instanceof ICanvasObjectGroup) {
        collect((ICanvasObjectGroup) child, result);
      }
    }
  }

  /**
   * Compares the order in which two canvas objects are drawn: negative if the first is drawn
   * before the second, positive if after, 0 for the same object. A group is drawn before its
   * children.
   */
  public final int compareRenderOrder(ICanvasObject object1, ICanvasObject object2) {
    if (object1 == object2) {
      return 0;
    }
    List<ICanvasObject> path1 = pathOf(object1);
    List<ICanvasObject> path2 = pathOf(object2);
    int common = 0;
    // Counts the shared prefix of the two root-to-object paths. For B inside G under root, and D
    // under root, the paths share only the root, so common is 1.
    while (common < path1.size() && common < path2.size() && path1.get(common) == path2.get(common)) {
      common++;
    }
    if (common == path1.size()) {
      // object1 is an ancestor of object2
      return -1;
    }
    // object2 is an ancestor of object1, so object1 is drawn later.
    if (common == path2.size()) {
      return 1;
    }
    // When common is greater than 0, both entries are children of path1.get(common - 1), so their
    // positions in that group decide. In the example, G (index 1) is compared with D (index 2), so
    // B comes before D.
    return Integer.compare(indexInGroup(path1.get(common)), indexInGroup(path2.get(common)));
  }

  private static List<ICanvasObject> pathOf(ICanvasObject object) {
    List<ICanvasObject> path = new ArrayList<ICanvasObject>();
    for (ICanvasObject current = object; current != null; current = current.getGroup()) {
      // Inserting at the front puts the root first and the object itself last.
      path.add(0, current);
    }
    return path;
  }

  private static int indexInGroup(ICanvasObject object) {
    int index = 0;
    // Counts predecessors by walking back, so the cost grows with the object's position in its
    // group.
    for (ICanvasObject previous = object.getPrevious(); previous != null; previous = previous.getPrevious()) {
      index++;
    }
    return index;
  }

  final void invalidate() {
    canvas.invalidate();
  }

  /**
   * A canvas object: an entry in the doubly linked list of its group.
   */
  static class CanvasObject implements ICanvasObject {
    final CanvasModel model;
    private final ICanvasObjectDescriptor descriptor;
    private Object userObject;
    /**
     * group, next and previous are written only by CanvasObjectGroup.insertBefore and unlink, and
     * they are null while the object is detached.
     */
    CanvasObjectGroup group;
    CanvasObject next;
    CanvasObject previous;
    private boolean visible = true;
    /**
     * Starts true so that the first render updates the object. setUserObject sets it again, and
     * the renderer clears it through setDirty(false).
     */
    private boolean dirty = true;

    CanvasObject(CanvasModel model, Object userObject, ICanvasObjectDescriptor descriptor) {
      this.model = model;
      this.userObject = userObject;
      this.descriptor = descriptor;
    }

    @Override
    public ICanvasObjectDescriptor getDescriptor() {
      return descriptor;
    }

    @Override
    public Object getUserObject() {
      return userObject;
    }

    @Override
    public void setUserObject(Object value) {
      // Compares by identity, so passing the same object again neither marks it dirty nor
      // invalidates.
      if (userObject != value) {
        userObject = value;
        dirty = true;
        model.invalidate();
      }
    }

    @Override
    public ICanvasObjectGroup getGroup() {
      return group;
    }

    @Override
    public boolean isVisible() {
      return visible;
    }

    @Override
    public void setVisible(boolean value) {
      if (visible != value) {
        visible = value;
        model.invalidate();
      }
    }

    @Override
    public boolean isDirty() {
      return dirty;
    }

    @Override
    public void setDirty(boolean value) {
      // Only a change to true invalidates, so a renderer that clears the flag does not schedule
      // another repaint.
      dirty = value;
      if (value) {
        model.invalidate();
      }
    }

    @Override
    public ICanvasObject getNext() {
      return next;
    }

    @Override
    public ICanvasObject getPrevious() {
      return previous;
    }

    @Override
    public ICanvasObject toBack() {
      CanvasObjectGroup owner = group;
      // The check for first matters: unlinking the current first would change owner.first before
      // it is used as the successor.
      if (owner != null && owner.first != this) {
        owner.unlink(this);
        owner.insertBefore(this, owner.first);
      }
      return this;
    }

    @Override
    public ICanvasObject toFront() {
      CanvasObjectGroup owner = group;
      if (owner != null && owner.last != this) {
        owner.unlink(this);
        owner.insertBefore(this, null);
      }
      return this;
    }

    @Override
    public ICanvasObject above(ICanvasObject reference) {
      CanvasObject sibling = (CanvasObject) reference;
      // A reference without a group leaves this object where it is. Otherwise this object may move
      // into the reference's group.
      if (sibling != this && sibling.group != null) {
        if (group != null) {
          group.unlink(this);
        }
        // sibling.next is read after this object is unlinked, so it is still correct when this
        // object was that next. The object lands directly after the sibling and is drawn over it.
        sibling.group.insertBefore(this, sibling.next);
      }
      return this;
    }

    @Override
    public ICanvasObject below(ICanvasObject reference) {
      CanvasObject sibling = (CanvasObject) reference;
      if (sibling != this && sibling.group != null) {
        if (group != null) {
          group.unlink(this);
        }
        // Inserting directly before the sibling means this object is drawn first and the sibling
        // covers it.
        sibling.group.insertBefore(this, sibling);
      }
      return this;
    }

    @Override
    public void remove() {
      // Removing a detached object does nothing. A removed group keeps its own children linked to
      // it.
      if (group != null) {
        group.unlink(this);
      }
    }
  }

  /**
   * A canvas object that holds other canvas objects.
   */
  static final class CanvasObjectGroup extends CanvasObject implements ICanvasObjectGroup {
    CanvasObject first;
    CanvasObject last;

    CanvasObjectGroup(CanvasModel model) {
      // Groups carry no user object and use the shared descriptor below.
      super(model, null, GROUP_DESCRIPTOR);
    }

    /**
     * A group draws and covers nothing itself: its children are drawn, measured and hit one by one.
     */
    private static final ICanvasObjectDescriptor GROUP_DESCRIPTOR = new ICanvasObjectDescriptor() {
      @Override
      public IVisualCreator getVisualCreator(Object item) {
        return VoidVisualCreator.INSTANCE;
      }

      @Override
      public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
        return false;
      }

      @Override
      public IBoundsProvider getBoundsProvider(Object item) {
        return IBoundsProvider.EMPTY;
      }

      @Override
      public IVisibilityTestable getVisibilityTestable(Object item) {
        return IVisibilityTestable.ALWAYS;
      }

      @Override
      public com.syvoto.yfiles.view.input.IHitTestable getHitTestable(Object item) {
        return com.syvoto.yfiles.view.input.IHitTestable.NEVER;
      }
    };

    @Override
    public ICanvasObject getFirst() {
      return first;
    }

    @Override
    public ICanvasObject getLast() {
      return last;
    }

    @Override
    public ICanvasObject addChild(Object userObject, ICanvasObjectDescriptor descriptor) {
      CanvasObject child = new CanvasObject(model, userObject, descriptor);
      // A null successor appends, so a new child is drawn on top of its siblings.
      insertBefore(child, null);
      return child;
    }

    @Override
    public ICanvasObjectGroup addGroup() {
      CanvasObjectGroup child = new CanvasObjectGroup(model);
      insertBefore(child, null);
      return child;
    }

    /**
     * Links the object into this group before the given child, or at the end for <code>null</code>.
     */
    void insertBefore(CanvasObject object, CanvasObject successor) {
      object.group = this;
      object.next = successor;
      // When appending, the predecessor is the current last. In an empty group it is null, so the
      // object becomes both first and last.
      object.previous = successor != null ? successor.previous : last;
      if (object.previous != null) {
        object.previous.next = object;
      } else {
        first = object;
      }
      if (successor != null) {
        successor.previous = object;
      } else {
        last = object;
      }
      model.invalidate();
    }

    void unlink(CanvasObject object) {
      if (object.previous != null) {
        object.previous.next = object.next;
      } else {
        first = object.next;
      }
      if (object.next != null) {
        object.next.previous = object.previous;
      } else {
        last = object.previous;
      }
      // Clearing the links makes a detached object report no group. This also ends any iterator
      // positioned on it.
      object.group = null;
      object.next = null;
      object.previous = null;
      model.invalidate();
    }

    @Override
    public Iterator<ICanvasObject> iterator() {
      return new Iterator<ICanvasObject>() {
        // The successor is fetched inside next(). Removing the element just returned is harmless,
        // but unlinking the element after it ends the walk at that element.
        private CanvasObject current = first;

        @Override
        public boolean hasNext() {
          return current != null;
        }

        @Override
        public ICanvasObject next() {
          if (current == null) {
            throw new NoSuchElementException();
          }
          CanvasObject result = current;
          current = current.next;
          return result;
        }
      };
    }
  }
}
