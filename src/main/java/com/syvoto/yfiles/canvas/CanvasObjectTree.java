/*
 * Maintains a z-ordered tree of canvas objects: groups that hold ordered children, leaves that
 * build JavaFX nodes through their descriptor's visual creator, and a fixed root created with each
 * tree. Create, remove and reorder calls go through the tree or the nodes themselves. They update
 * the owning group's child list and its lazily kept index cache, and they mirror the change into
 * that group's JavaFX Group node. The tree then fires added, moved, removing, removed or
 * invalidated events to listeners chained through delegates. Within a group a higher index means
 * further in front, so queries about position first refresh the cached indexes they need.
 */
package com.syvoto.yfiles.canvas;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;

import java.util.ArrayList;
import java.util.Iterator;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.transform.Transform;

/**
 * The tree owns the root group and the five listener chains; every node keeps a back-reference to
 * it and calls back into raiseMoved, invalidate and removeObject.
 */
class CanvasObjectTree implements ICanvasObjectTreeEventSource {
  public final void addCanvasObjectAddedListener(CanvasObjectAddedEventHandler value) {
    // Each registration wraps the handler in a new delegate and combines it with the existing
    // chain; the field stays null until a first listener is added, and the raise methods check for
    // that null.
    addedHandler = AbstractDelegate.combine(addedHandler, CanvasObjectAddedEventHandler.Delegate.create(value));
  }
  private com.syvoto.yfiles.canvas.CanvasObjectAddedEventHandler.Delegate addedHandler;
  public final void removeCanvasObjectAddedListener(CanvasObjectAddedEventHandler value) {
    addedHandler = AbstractDelegate.remove(addedHandler, CanvasObjectAddedEventHandler.Delegate.create(value));
  }
  
  public final void addCanvasObjectMovedListener(CanvasObjectMovedEventHandler value) {
    movedHandler = AbstractDelegate.combine(movedHandler, CanvasObjectMovedEventHandler.Delegate.create(value));
  }
  private com.syvoto.yfiles.canvas.CanvasObjectMovedEventHandler.Delegate movedHandler;
  public final void removeCanvasObjectMovedListener(CanvasObjectMovedEventHandler value) {
    movedHandler = AbstractDelegate.remove(movedHandler, CanvasObjectMovedEventHandler.Delegate.create(value));
  }
  
  public final void addCanvasObjectRemovedListener(CanvasObjectRemovedEventHandler value) {
    removedHandler = AbstractDelegate.combine(removedHandler, CanvasObjectRemovedEventHandler.Delegate.create(value));
  }
  private com.syvoto.yfiles.canvas.CanvasObjectRemovedEventHandler.Delegate removedHandler;
  public final void removeCanvasObjectRemovedListener(CanvasObjectRemovedEventHandler value) {
    removedHandler = AbstractDelegate.remove(removedHandler, CanvasObjectRemovedEventHandler.Delegate.create(value));
  }
  
  public final void addCanvasObjectRemovingListener(CanvasObjectRemovedEventHandler value) {
    removingHandler = AbstractDelegate.combine(removingHandler, CanvasObjectRemovedEventHandler.Delegate.create(value));
  }
  /**
   * Removing listeners share the removed-handler type but are fired before the item is detached,
   * while it still sits in its old group.
   */
  private com.syvoto.yfiles.canvas.CanvasObjectRemovedEventHandler.Delegate removingHandler;
  public final void removeCanvasObjectRemovingListener(CanvasObjectRemovedEventHandler value) {
    removingHandler = AbstractDelegate.remove(removingHandler, CanvasObjectRemovedEventHandler.Delegate.create(value));
  }
  
  public final void addCanvasObjectInvalidatedListener(CanvasObjectInvalidatedHandler value) {
    invalidatedHandler = AbstractDelegate.combine(invalidatedHandler, CanvasObjectInvalidatedHandler.Delegate.create(value));
  }
  private com.syvoto.yfiles.canvas.CanvasObjectInvalidatedHandler.Delegate invalidatedHandler;
  public final void removeCanvasObjectInvalidatedListener(CanvasObjectInvalidatedHandler value) {
    invalidatedHandler = AbstractDelegate.remove(invalidatedHandler, CanvasObjectInvalidatedHandler.Delegate.create(value));
  }
  
  /**
   * Implemented by GroupVisual, the pane that holds a group's child nodes.
   */
  public interface IVisualGroup {
    void remove(Node node);
  }
  
  
  /**
   * Each call builds a new enumerator over the root group's direct children.
   */
  public final Enumerator<ICanvasObject> getRootItems() {
    return enumerateItems(getRoot());
  }
  public final Enumerator<ICanvasObject> enumerateItems(ICanvasObjectGroup group) {
    return new ItemEnumerator(group);
  }
  public final Enumerator<ICanvasObject> getAllRootItems() {
    return enumerateAllItems(getRoot());
  }
  public final Enumerator<ICanvasObject> enumerateAllItems(ICanvasObjectGroup group) {
    return new AllItemsEnumerator(group);
  }
  
  public CanvasObjectTree() {
    // The root is built with this tree as its owner, so the ownership checks in createGroup and
    // createObject accept it as a parent.
    rootGroup = new CanvasObjectRoot(this);
  }
  
  private final CanvasObjectRoot rootGroup;
  public final ICanvasObjectGroup getRoot() {
    return rootGroup;
  }
  
  /**
   * Casts to the internal base class; a leaf's node stays null until updateVisual builds one,
   * while a group always returns its GroupVisual pane.
   */
  public final Node getVisual(ICanvasObject item) {
    return ((CanvasObjectBase)item).visual;
  }
  
  private void raiseAdded(ICanvasObject item) {
    if (addedHandler != null) {
      addedHandler.onCanvasObjectAdded(this, item);
    }
  }
  
  private void raiseMoved(ICanvasObject item, ICanvasObjectGroup oldGroup, ICanvasObject oldPredecessor) {
    if (movedHandler != null) {
      movedHandler.onCanvasObjectMoved(this, item, oldGroup, oldPredecessor);
    }
  }
  
  /**
   * Compares the z-order of two CanvasObjects.
   * @param o1 comparable object 1.
   * @param o2 comparable object 2.
   * @return 0 if both are the same, a negative value if o1 is in front of o2 and a positive value if o1 is behind o2
   */
  public final int compare(ICanvasObject o1, ICanvasObject o2) {
    // Both arguments must be nodes created by this class, otherwise the casts throw
    // ClassCastException before the ownership checks are reached.
    CanvasObjectBase item1 = (CanvasObjectBase)o1;
    CanvasObjectBase item2 = (CanvasObjectBase)o2;
    if (item1.tree != this) {
      throw new IllegalArgumentException("o1 not a part of this tree!");
    }
    if (item2.tree != this) {
      throw new IllegalArgumentException("o2 not a part of this tree!");
    }
    
    if (item1 == item2) {
      return 0;
    }
    
    // Within one group the higher index is in front, so item2.index - item1.index is negative when
    // item1 is in front; for example indexes 3 and 1 give -2.
    if (item1.group == item2.group) {
      item1.group.ensureIndexes();
      return item2.index - item1.index;
    }
    
    // Collect the chains of groups from both CanvasObjects up to the root.
    ArrayList<ICanvasObject> list1 = new ArrayList<ICanvasObject>();
    list1.add(item1);
    while (item1.getGroup() != rootGroup) {
      list1.add(item1.getGroup());
      item1 = (CanvasObjectBase)item1.getGroup();
      if (item1 == o2) { // o2 is an ancestor of o1
        return -1;
      }
    }
    ArrayList<ICanvasObject> list2 = new ArrayList<ICanvasObject>();
    list2.add(item2);
    while (item2.getGroup() != rootGroup) {
      list2.add(item2.getGroup());
      item2 = (CanvasObjectBase)item2.getGroup();
      if (item2 == o1) { // o1 is an ancestor of o2
        return 1;
      }
    }
    
    // Walk both chains from the root down to the first level where the two paths split.
    // The order of the groups at that level decides.
    int i = 1;
    while (list1.get(list1.size() - i) == list2.get(list2.size() - i))
      ++i;
    item1 = (CanvasObjectBase)list1.get(list1.size() - i);
    item2 = (CanvasObjectBase)list2.get(list2.size() - i);
    
    // The two items found at the split point have the same parent, so refreshing that group's
    // indexes is enough to compare them.
    item1.group.ensureIndexes();
    return item2.index - item1.index;
  }
  
  private void raiseRemoved(ICanvasObject item, ICanvasObjectGroup oldGroup) {
    if (removedHandler != null) {
      removedHandler.onCanvasObjectRemoved(this, item, oldGroup);
    }
  }
  private void raiseRemoving(ICanvasObject item, ICanvasObjectGroup oldGroup) {
    if (removingHandler != null) {
      removingHandler.onCanvasObjectRemoved(this, item, oldGroup);
    }
  }
  
  /**
   * Forwards to the node's own updateVisual; with visualRequired false a leaf drops its node
   * instead of building one.
   */
  public final void updateVisual(IRenderContext context, ICanvasObject root, boolean visualRequired) {
    ((CanvasObjectBase)root).updateVisual(context, visualRequired);
  }
  
  /**
   * The group passed in must be one created by this class, because the cast needs the concrete
   * group type.
   */
  public final void flushPending(ICanvasObjectGroup group) {
    ((CanvasObjectGroup)group).flushPending();
  }
  
  /**
   * Only fires the event; callers that need the dirty flag set go through the node's invalidate,
   * which sets it and then calls this method.
   */
  public final void invalidate(ICanvasObject item) {
    raiseInvalidated(item);
  }
  protected void raiseInvalidated(ICanvasObject item) {
    if (invalidatedHandler != null) {
      invalidatedHandler.onCanvasObjectInvalidated(this, item);
    }
  }
  
  /**
   * Creates a new group as the last child of the given parent, or of the root if the parent is null.
   */
  public final ICanvasObjectGroup createGroup(Object userObject, ICanvasObjectGroup parent, IGroupAction groupAction, Transform transform) {
    // A null parent stands for the root, so top-level groups need no explicit parent.
    if (parent == null) {
      parent = rootGroup;
    }
    CanvasObjectGroup cnp = (CanvasObjectGroup)parent;
    // A group owned by another tree is rejected before anything changes, so no event fires in that
    // case.
    if (cnp.tree != this) {
      throw new IllegalStateException("Group not part of this CanvasObjectTree!");
    }
    // The new group is appended as the last, frontmost child, and listeners are notified only
    // after it is attached.
    CanvasObjectGroup n = newGroupNode(userObject, groupAction, transform);
    cnp.addChild(n);
    raiseAdded(n);
    return n;
  }
  
  public final ICanvasObject createObject(Object userObject, ICanvasObjectDescriptor descriptor, ICanvasObjectGroup parent) {
    if (parent == null) {
      parent = rootGroup;
    }
    CanvasObjectGroup cnp = (CanvasObjectGroup)parent;
    if (cnp.tree != this) {
      throw new IllegalStateException("Group not part of this CanvasComponent!");
    }
    CanvasObjectBase n = newLeaf(userObject, descriptor);
    cnp.addChild(n);
    raiseAdded(n);
    return n;
  }
  public final ICanvasObject createObject(Object userObject, ICanvasObjectDescriptor descriptor) {
    return createObject(userObject, descriptor, rootGroup);
  }
  
  /**
   * The root's group field is null, so this check also rejects removing the root and removing an
   * item a second time.
   */
  public final void removeObject(ICanvasObject item) {
    CanvasObjectBase o = (CanvasObjectBase)item;
    if (o.tree != this || o.group == null) {
      throw new IllegalStateException("ICanvasObject not part of this CanvasObjectTree!");
    }
    // The parent is captured first because getGroup returns null once the item is detached, and
    // both events report it.
    ICanvasObjectGroup parent = item.getGroup();
    raiseRemoving(o, parent);
    o.removeFromGroup();
    raiseRemoved(o, parent);
  }
  
  private CanvasObjectBase newLeaf(Object userObject, ICanvasObjectDescriptor descriptor) {
    return new CanvasObjectLeaf(userObject, descriptor, this);
  }
  
  private CanvasObjectGroup newGroupNode(Object userObject, IGroupAction groupAction, Transform transform) {
    // Groups are created without a descriptor; only an optional transform is applied to their
    // pane.
    CanvasObjectGroup ret = new CanvasObjectGroup(userObject, null, this, groupAction);
    if (transform != null) {
      ret.setTransform(transform);
    }
    return ret;
  }
  
  /**
   * Shared state and ordering logic for leaves and groups; the fields are public so the owning
   * group and its pane can update them directly.
   */
  private static abstract class CanvasObjectBase implements ICanvasObject {
    protected CanvasObjectBase(Object userObject, ICanvasObjectDescriptor descriptor, CanvasObjectTree tree) {
      this.userObject = userObject;
      this.tree = tree;
      this.descriptor = descriptor;
      // Index -1 means the position is not yet known, and dirty starts true so the first render
      // builds a visual.
      index = -1;
      dirty = true;
    }
    
    public CanvasObjectTree tree;
    /**
     * Null while detached, and always null for the root.
     */
    public CanvasObjectGroup group;
    /**
     * Trustworthy only when it lies within the parent's lastValidIndex; callers that need it call
     * ensureIndexes or updateIndexUpTo first.
     */
    public int index;
    public Object userObject;
    public ICanvasObjectDescriptor descriptor;
    public boolean visible = true;
    public Node visual;
    /**
     * True while visual is currently a child of the parent's pane.
     */
    public boolean attached;
    public boolean dirty;
    public final boolean isDirty() {
      
      return dirty;
    }
    public final void setDirty(boolean value) {
      dirty = value;
    }
    
    public abstract void updateVisual(IRenderContext context, boolean visualRequired);
    
    /**
     * Marks the node for re-rendering and lets the tree notify its invalidated listeners.
     */
    public void invalidate() {
      dirty = true;
      tree.invalidate(this);
    }
  
    @Override
    public ICanvasObjectDescriptor getDescriptor() {
      return descriptor;
    }
    @Override
    public void setDescriptor(ICanvasObjectDescriptor value) {
      // A new descriptor only sets dirty; unlike invalidate, it fires no invalidated event.
      if (value == null) {
        throw new NullPointerException();
      }
      if (descriptor == value) {
        return;
      }
      descriptor = value;
      dirty = true;
    }
    
    public final int getIndex() {
      // Refreshes every cached index in the parent before answering; a detached item reports -1.
      if (group != null) {
        group.ensureIndexes();
        return index;
      } else {
        return -1;
      }
    }
  
    @Override
    public ICanvasObject getNext() {
      ICanvasObject ret = null;
      if (group != null) {
        // nextSibling refreshes the parent's index cache up to this item, so the neighbour lookup
        // uses a correct position.
        ret = group.nextSibling(this);
      }
      return ret;
    }
  
    @Override
    public ICanvasObject getPrevious() {
      ICanvasObject ret = null;
      if (group != null) {
        ret = group.previousSibling(this);
      }
      return ret;
    }
    
    @Override
    public Object getUserObject() {
      return userObject;
    }
    @Override
    public void setUserObject(Object value) {
      // Compared by reference, so assigning an equal but distinct object still marks the node
      // dirty.
      if (userObject != value) {
        userObject = value;
        dirty = true;
      }
    }
    
    @Override
    public ICanvasObjectGroup getGroup() {
      return group;
    }
    @Override
    public void setGroup(ICanvasObjectGroup value) {
      if (value == null) {
        throw ExceptionHelper.createIllegalArgumentException("value", "Cannot move to null group");
      }
      if (value == group) {
        return;
      }
      // Detached items have a null group, so setGroup cannot re-insert an item once it has been
      // removed.
      if (group == null) {
        throw new UnsupportedOperationException(
          "Removed CanvasObjects cannot be moved to another group");
      }
      ICanvasObjectGroup oldGroup = getGroup();
      CanvasObjectGroup newGroup = (CanvasObjectGroup)value;
      
      // check for cycles
      {
        // Walks up from the target group to the root, whose getGroup returns null. If this node
        // appears on the way, the move would make it its own ancestor. Example: moving group A
        // into its child B visits B, then A, and throws.
        ICanvasObject obj = newGroup;
        do {
          if (obj == this) {
            throw new UnsupportedOperationException("Cannot make this item a child of itself!");
          }
          obj = obj.getGroup();
        }
        while (obj != null);
      }
      
      // The predecessor has to be read before detaching, because the moved event reports where the
      // item was; the item is then placed as the backmost child of its new group.
      ICanvasObject oldPredecessor = getPrevious();
      removeFromGroup();
      newGroup.insertFirst(this);
      tree.raiseMoved(this, oldGroup, oldPredecessor);
    }
    
    
    @Override
    public boolean isVisible() {
      return visible;
    }
    @Override
    public void setVisible(boolean value) {
      // The visual itself only changes on the next updateVisual; invalidation is raised only while
      // the item belongs to a group.
      if (visible != value) {
        visible = value;
        if (group != null) {
          invalidate();
        }
      }
    }
    
    public void removeFromGroup() {
      if (group == null) {
        throw new IllegalStateException("Child not currently inserted");
      }
      group.removeChild(this);
    }
    
  
    @Override
    public ICanvasObject before(ICanvasObject item) {
      // insertBefore gives this item the sibling's old index and shifts the sibling up by one, so
      // "before" places the item directly behind the given sibling in z-order.
      if (item == this) {
        throw new IllegalStateException("Cannot insert before self!");
      }
      if (item == null) {
        throw new NullPointerException();
      }
      CanvasObjectBase citem = (CanvasObjectBase)item;
      // The root is the only node with a null group, so this check refuses positioning relative to
      // the root.
      if (citem.group == null) {
        throw new IllegalStateException("Cannot insert before root group.");
      }
      ICanvasObjectGroup oldGroup = getGroup();
      ICanvasObject oldPredecessor = getPrevious();
      // Detaching first also handles the case where both items are in the same group, because
      // insertBefore refreshes indexes up to the sibling after the removal.
      removeFromGroup();
      citem.group.insertBefore(this, citem);
      tree.raiseMoved(this, oldGroup, oldPredecessor);
      return this;
    }
    
  
    @Override
    public ICanvasObject after(ICanvasObject item) {
      if (item == this) {
        throw new IllegalStateException("Cannot insert after self!");
      }
      if (item == null) {
        throw new NullPointerException();
      }
      CanvasObjectBase citem = (CanvasObjectBase)item;
      if (citem.group == null) {
        throw new IllegalStateException("Cannot insert after root group.");
      }
      ICanvasObjectGroup oldGroup = getGroup();
      ICanvasObject oldPredecessor = getPrevious();
      removeFromGroup();
      // The item takes the slot at the sibling's index + 1, which puts it directly in front of the
      // sibling.
      citem.group.insertAfter(this, citem);
      tree.raiseMoved(this, oldGroup, oldPredecessor);
      return this;
    }
  
    @Override
    public ICanvasObject lower() {
      if (group == null) {
        throw new IllegalStateException("Child not currently inserted");
      }
      // Lowering and raising stay inside the current group; the predecessor is read before the
      // swap so listeners learn the old position.
      ICanvasObject oldPredecessor = getPrevious();
      group.moveDown(this);
      tree.raiseMoved(this, group, oldPredecessor);
      return this;
    }
  
    @Override
    public ICanvasObject raise() {
      if (group == null) {
        throw new IllegalStateException("Child not currently inserted");
      }
      ICanvasObject oldPredecessor = getPrevious();
      group.moveUp(this);
      tree.raiseMoved(this, group, oldPredecessor);
      return this;
    }
  
    @Override
    public ICanvasObject toBack() {
      if (group == null) {
        throw new IllegalStateException("Child not currently inserted");
      }
      // An item without a predecessor is already at index 0, so nothing moves and no event is
      // fired.
      ICanvasObject oldPredecessor = getPrevious();
      if (oldPredecessor != null) {
        group.moveToBack(this);
        tree.raiseMoved(this, group, oldPredecessor);
      }
      return this;
    }
  
    @Override
    public ICanvasObject toFront() {
      if (group == null) {
        throw new IllegalStateException("Child not currently inserted");
      }
      ICanvasObject oldPredecessor = getPrevious();
      // Only an item that has a next sibling can move forward, so the frontmost item stays put and
      // fires no event.
      if (getNext() != null) {
        group.moveToFront(this);
        tree.raiseMoved(this, group, oldPredecessor);
      }
      return this;
    }
  
    @Override
    public void remove() {
      if (group == null) {
        throw new IllegalStateException("Item not part of a tree at the moment.");
      }
      // Going through the tree makes sure the removing and removed events fire around the
      // detachment.
      tree.removeObject(this);
    }
  }
  
  /**
   * The root group created with each CanvasObjectTree instance; it cannot be moved.
   */
  private static class CanvasObjectRoot extends CanvasObjectGroup {
    /**
     * The root has no user object, descriptor or group action; it inherits child management from
     * the group class and overrides the moving operations to throw.
     */
    public CanvasObjectRoot(CanvasObjectTree tree) {
      super(null, null, tree, null);
    }
    
  
    @Override
    public ICanvasObject after(ICanvasObject item) {
      throw new IllegalStateException("The root cannot be moved!");
    }
  
    @Override
    public ICanvasObject before(ICanvasObject item) {
      throw new IllegalStateException("The root cannot be moved!");
    }
    
  
    @Override
    public ICanvasObjectGroup getGroup() {
      return null;
    }
    @Override
    public void setGroup(ICanvasObjectGroup value) {
      throw new IllegalStateException("The root cannot be moved!");
    }
    
  
    @Override
    public ICanvasObject lower() {
      throw new IllegalStateException("The root cannot be moved!");
    }
  
    @Override
    public ICanvasObject toBack() {
      throw new IllegalStateException("The root cannot be moved!");
    }
  
    @Override
    public ICanvasObject toFront() {
      throw new IllegalStateException("The root cannot be moved!");
    }
    
  
    @Override
    public ICanvasObject getNext() {
      return null;
    }
    
  
    @Override
    public ICanvasObject getPrevious() {
      return null;
    }
    
  
    @Override
    public ICanvasObject raise() {
      throw new IllegalStateException("The root cannot be moved!");
    }
    
  
    /**
     * Iterates the root's direct children through the same enumerator as an ordinary group.
     */
    @Override
    public Iterator<ICanvasObject> iterator() {
      return Bridge.wrapEnumerator(enumerator_2());
    }
  }
  
  private static class CanvasObjectLeaf extends CanvasObjectBase {
    /**
     * The creator that produced the current visual; the existing node is updated in place only
     * when the descriptor hands back this same creator again.
     */
    private IVisualCreator appliedCreator;
  
    public CanvasObjectLeaf(Object userObject, ICanvasObjectDescriptor descriptor, CanvasObjectTree tree) {
      super(userObject, descriptor, tree);
      visual = null;
    }
    
    @Override
    public void updateVisual(IRenderContext context, boolean visualRequired) {
      Node oldVisual = visual;
      // When no visual is needed the node and creator are dropped but dirty is left as it was, so
      // the item stays marked for a later render.
      if (!visualRequired) {
        appliedCreator = null;
        visual = null;
        // visual is now null, so the parent is refreshed only if an old node existed, which
        // detaches that node from the pane.
        if (visual != oldVisual && group != null) {
          group.refreshVisual(this, oldVisual);
        }
        return;
      }
      // dirty is cleared before the early exits, so a hidden, detached or descriptor-less leaf
      // also counts as rendered.
      dirty = false;
      if (!visible || group == null || descriptor == null) {
        appliedCreator = null;
        visual = null;
        if (visual != oldVisual && group != null) {
          group.refreshVisual(this, oldVisual);
        }
        return;
      }
      
      IVisualCreator creator = descriptor.getVisualCreator(userObject);
      if (creator != null) {
        // A new node is created when the creator changed or nothing was built yet; otherwise
        // updateVisual may return the same node or a replacement.
        if (appliedCreator != creator || oldVisual == null) {
          visual = creator.createVisual(context);
        } else {
          visual = creator.updateVisual(context, oldVisual);
        }
        appliedCreator = creator;
        // The parent pane is touched only when the node identity changed; a node updated in place
        // keeps its slot.
        if (visual != oldVisual && group != null) {
          group.refreshVisual(this, oldVisual);
        }
      } else {
        appliedCreator = null;
        visual = null;
        if (visual != oldVisual && group != null) {
          group.refreshVisual(this, oldVisual);
        }
      }
    }
    
    @Override
    public void removeFromGroup() {
      super.removeFromGroup();
      visual = null;
      appliedCreator = null;
      setDirty(true);
    }
  }
  /**
   * Holds children ordered back to front, plus an index cache in which entries 0..lastValidIndex
   * are correct; the pane behind visual mirrors the attached, visible children.
   */
  private static class CanvasObjectGroup
    extends CanvasObjectBase
    implements ICanvasObjectGroup,
               Enumerable<ICanvasObject> {
    /**
     * Set whenever the pane's children change and cleared by flushPending.
     */
    private boolean pendingUpdate;
    /**
     * A JavaFX Group whose children stay sorted by the index each node had when it was inserted.
     */
    private static class ChildPane extends Group {
      /**
       * Parallel to getChildren, in the same order, so one position in this list is the matching
       * position in the pane.
       */
      private ArrayList<IndexedNode> entries;
      private class IndexedNode {
        private int index;
        private Node node;
        private IndexedNode(int index, Node node) {
          this.index = index;
          this.node = node;
        }
        
        public int index() {
          return index;
        }
        
        public Node node() {
          return node;
        }
      }
      
      ChildPane() {
        // Unmanaged, and its children are not auto-sized, so parent layouts neither size nor move
        // it.
        setAutoSizeChildren(false);
        setManaged(false);
        entries = new ArrayList<IndexedNode>();
      }
      
      public final void addChildAt(int index, Node node) {
        // The new node goes after every entry whose recorded index is less than or equal to its
        // own. Example: recorded indexes [0, 2, 5] and index 3 give insertAt 2, between 2 and 5.
        // Recorded indexes are not updated later; reinsertVisual re-adds a node to refresh it.
        int insertAt = 0;
        for (IndexedNode e : entries) {
          if (e.index() > index) {
            break;
          }
          insertAt++;
        }
        entries.add(insertAt, new IndexedNode(index, node));
        getChildren().add(insertAt, node);
      }
      
      public final void remove(Node node) {
        // Matches entries by node identity and removes only the first match before removing the
        // node from the pane.
        for (Iterator<IndexedNode> iter = entries.iterator(); iter.hasNext(); ) {
          IndexedNode e = iter.next();
          if (e.node() == node) {
            iter.remove();
            break;
          }
        }
        getChildren().remove(node);
      }
    }
    
    private static class GroupVisual extends ChildPane implements IVisualGroup {
      private final CanvasObjectGroup owner;
      public GroupVisual(CanvasObjectGroup owner) {
        this.owner = owner;
      }
      
      public final void addVisual(CanvasObjectBase item) {
        // Only a visible, not yet attached item with a node is added, using item.index as the sort
        // key, so callers assign the index before calling this.
        if (item.visual != null && !item.attached && item.visible) {
          item.attached = true;
          super.addChildAt(item.index, item.visual);
          owner.pendingUpdate = true;
        }
      }
      
      public final void removeVisual(CanvasObjectBase item) {
        // attached is cleared even when there was no node to remove, so the item's state is
        // consistent afterwards.
        if (item.attached && item.visual != null) {
          super.remove(item.visual);
        }
        item.attached = false;
      }
      
      public final void refreshVisual(CanvasObjectBase item, Node oldVisual) {
        Node toRemove = null, toAdd = null;
        // When the node did not change, only its attachment is synced with visibility; otherwise
        // the old node is swapped for the new one.
        if (oldVisual == item.visual) {
          if (oldVisual == null) {
            return;
          }
          // Equal flags mean the state is already consistent: either visible and attached, or
          // hidden and detached.
          if (item.attached == item.visible) {
            return;
          }
          
          if (item.attached) {
            // remove
            super.remove(item.visual);
            item.attached = false;
            owner.pendingUpdate = true;
          }
          else {
            item.attached = true;
            super.addChildAt(item.index, item.visual);
            owner.pendingUpdate = true;
          }
          return;
        }
        
        if (item.attached) {
          // Removes the old node when there is one, otherwise the current one. Example: a leaf
          // whose creator returned a new node loses its old node here and gains the new one at
          // item.index below.
          toRemove = oldVisual != null ? oldVisual : item.visual;
          super.remove(toRemove);
        }
        if (item.visual != null && item.visible) {
          item.attached = true;
          super.addChildAt(item.index, item.visual);
          owner.pendingUpdate = true;
          toAdd = item.visual;
        }
        else {
          item.attached = false;
        }
        if (toRemove != null || toAdd != null) {
          owner.pendingUpdate = true;
        }
      }
      
      /**
       * Removing and re-adding re-sorts the node to the item's current index after a reorder.
       */
      public final void reinsertVisual(CanvasObjectBase item) {
        if (item.attached && item.visual != null) {
          owner.pendingUpdate = true;
          super.remove(item.visual);
          super.addChildAt(item.index, item.visual);
        }
      }
      
    }
    private final IGroupAction groupAction;
    
    public final IGroupAction getGroupAction() {
      return groupAction;
    }
    
    /**
     * Children ordered back to front; lastValidIndex is the highest position whose child's index
     * field is known to be correct, and -1 means none is.
     */
    public final ArrayList<CanvasObjectBase> children;
    public int lastValidIndex;
    public CanvasObjectGroup(Object userObject, ICanvasObjectDescriptor descriptor, CanvasObjectTree tree, IGroupAction groupAction) {
      super(userObject, descriptor, tree);
      this.groupAction = groupAction;
      children = new ArrayList<CanvasObjectBase>(32);
      lastValidIndex = -1;
      // Every group gets its pane at construction, so the casts of visual to GroupVisual elsewhere
      // in the class hold for groups.
      visual = new GroupVisual(this);
    }
    
    
    /**
     * Replaces any existing transforms on the pane with just the given one.
     */
    public final void setTransform(Transform transform) {
      ((GroupVisual)visual).getTransforms().clear();
      ((GroupVisual)visual).getTransforms().add(transform);
    }
    
    @Override
    public final int size() {
      return children.size();
    }
    @Override
    public ICanvasObject getItem(int index) {
      return children.get(index);
    }
    
    /**
     * Throws if a child in the cached range has a wrong index, is this group itself, or belongs to
     * another parent.
     */
    private void verifyIntegrity() {
      if (children.size() != 0) {
        for (int i = 0; i <= lastValidIndex; ++i) {
          if (children.get(i).index != i) {
            throw new IllegalStateException();
          }
          if (children.get(i) == this) {
            throw new IllegalStateException();
          }
          if (children.get(i).group != this) {
            throw new IllegalStateException();
          }
        }
      } else if (lastValidIndex > 0) {
        throw new IllegalArgumentException();
      }      
    }
    
    public final void addChild(CanvasObjectBase child) {
      // The child must be detached, so an item cannot sit in two groups at once.
      if (child.group != null) {
        throw new IllegalStateException("Child already part of group!");
      }
      ICanvasObjectGroup testParent = child.getGroup();
      while (testParent != null) {
        if (testParent == this) {
          throw new IllegalStateException("Cannot add child to itself!");
        }
        testParent = testParent.getGroup();
      }
      children.add(child);
      // The index is written directly only while the cache already covers the new slot; otherwise
      // it stays -1 until the next refresh fills it in.
      if (lastValidIndex >= children.size() - 1) {
        child.index = children.size() - 1;
        lastValidIndex = children.size() - 1;
      } else {
        child.index = -1;
      }
      // The parent link is set before addVisual, and the pane then sorts the node by the index
      // assigned above.
      child.group = this;
      addVisual(child);
    }
    
    /**
     * Updates the known indexes of the children up to lastIndex.
     */
    private void updateIndexes(int lastIndex) {
      // The requested end is clamped to the last child. Example: 5 children, lastValidIndex 1 and
      // lastIndex 10 give lastIndex 4, and indexes 2..4 are rewritten.
      lastIndex = Math.min(children.size() - 1, lastIndex);
      if (lastValidIndex < lastIndex && lastIndex >= 0) {
        for (int i = lastValidIndex + 1; i <= lastIndex; ++i) {
          children.get(i).index = i;
        }
        lastValidIndex = lastIndex;
      }
    }
    
    /**
     * Rewrites indexes from the first unknown position and stops at the item, so the cache grows
     * only as far as needed; an item already in the cached range costs nothing.
     */
    private void updateIndexUpTo(CanvasObjectBase item) {
      int size = children.size();
      if (lastValidIndex < size - 1) {
        for (int i = lastValidIndex + 1; i < size; ++i) {
          CanvasObjectBase citem = children.get(i);
          citem.index = i;
          if (citem == item) {
            lastValidIndex = i;
            return;
          }
        }
        lastValidIndex = size - 1;
      }
    }
    
    public final void ensureIndexes() {
      // Refreshes the cache so that every child's index is correct.
      if (lastValidIndex < children.size() - 1) {
        updateIndexes(children.size() - 1);
      }
    }
    
    public ICanvasObject getFirst() {
      return children.size() > 0 ? children.get(0) : null;
    }
    public ICanvasObject getLast() {
      int index = children.size();
      return index > 0 ? children.get(index - 1) : null;
    }
    
    public final void addVisual(CanvasObjectBase item) {
      ((GroupVisual)visual).addVisual(item);
    }
    public final void removeVisual(CanvasObjectBase item) {
      ((GroupVisual)visual).removeVisual(item);
    }
    
    @Override
    public void updateVisual(IRenderContext context, boolean visualRequired) {
      dirty = false;
      if (group != null) {
        // With visualRequired true the node is the same, so the parent only syncs attachment with
        // visibility. Passing null as the old node makes the parent remove this group's pane and
        // add it again at the current index.
        group.refreshVisual(this, visualRequired ? visual : null);
      }
    }
    public final void refreshVisual(CanvasObjectBase item, Node oldNode) {
      ((GroupVisual)visual).refreshVisual(item, oldNode);
    }
    
    public final CanvasObjectBase nextSibling(CanvasObjectBase item) {
      // The item's index must be current before its neighbour is looked up, hence the partial
      // refresh.
      updateIndexUpTo(item);
      return item.index < children.size() - 1 ? children.get(item.index + 1) : null;
    }
    
    public final CanvasObjectBase previousSibling(CanvasObjectBase item) {
      updateIndexUpTo(item);
      return item.index > 0 ? children.get(item.index - 1) : null;
    }
    
    public final void removeChild(CanvasObjectBase item) {
      // The item's index must be known before removal. Children after it shift down one slot, so
      // the cache is cut to index - 1. Example: removing slot 2 of 5 leaves lastValidIndex 1, and
      // the former children 3 and 4 keep stale indexes until the next refresh.
      if (lastValidIndex < children.size() - 1) {
        updateIndexUpTo(item);
      }
      int index = item.index;
      children.remove(index);
      lastValidIndex = index - 1;
      removeVisual(item);
      item.group = null;
    }
    
    /**
     * Inserts the specified child as first child (lowest).
     */
    public final void insertFirst(CanvasObjectBase child) {
      // Every existing child moves up one slot, so only slot 0 remains in the cache.
      children.add(0, child);
      child.index = 0;
      lastValidIndex = 0;
      child.group = this;
      addVisual(child);
    }
    
    /**
     * Appends the CanvasObjectBase to the tail (highest child) without updating the other indexes.
     */
    public final void appendChild(CanvasObjectBase child) {
      int index = children.size() + 1;
      children.add(child);
      child.index = index;
      if (lastValidIndex >= index - 1) {
        lastValidIndex = index;
      }
      child.group = this;
      addVisual(child);
    }
    
    /**
     * With no sibling the target is appended as the frontmost child.
     */
    public final void insertBefore(CanvasObjectBase target, CanvasObjectBase sibling) {
      if (sibling == null) {
        appendChild(target);
        return;
      }
      
      // The target takes the sibling's slot, and the sibling and everything after it move up one,
      // so the cache ends at the inserted slot.
      updateIndexUpTo(sibling);
      int index = sibling.index;
      children.add(index, target);
      target.index = index;
      lastValidIndex = index;
      target.group = this;
      addVisual(target);
    }
    
    public final void insertAfter(CanvasObjectBase target, CanvasObjectBase sibling) {
      if (sibling == null) {
        insertFirst(target);
        return;
      }
      // The sibling's index must be current, because the target goes into the slot just above it.
      updateIndexUpTo(sibling);
      
      int index = sibling.index + 1;
      children.add(index, target);
      target.index = index;
      lastValidIndex = index;
      target.group = this;
      addVisual(target);
    }
    
    public final void moveDown(CanvasObjectBase item) {
      // Swaps the item with its lower neighbour; at index 0 nothing changes. Both nodes are
      // re-sorted in the pane.
      updateIndexUpTo(item);
      int newIndex = item.index - 1;
      if (newIndex >= 0) {
        CanvasObjectBase sibling = children.get(newIndex);
        children.set(newIndex, item);
        item.index = newIndex;
        children.set(newIndex + 1, sibling);
        sibling.index = newIndex + 1;
        markChanged(item);
        markChanged(sibling);
      }
    }
    
    public final void moveUp(CanvasObjectBase item) {
      updateIndexUpTo(item);
      // Swaps the item with its higher neighbour, provided it is not already last.
      int newIndex = item.index + 1;
      if (newIndex < children.size()) {
        CanvasObjectBase sibling = children.get(newIndex);
        children.set(newIndex, item);
        item.index = newIndex;
        children.set(newIndex - 1, sibling);
        sibling.index = newIndex - 1;
        markChanged(item);
      }
    }
    
    /**
     * Flags the group as changed and re-sorts the item's node in the pane under its new index.
     */
    private void markChanged(CanvasObjectBase item) {
      pendingUpdate = true;
      ((GroupVisual)visual).reinsertVisual(item);
    }
    
    public final void moveToFront(CanvasObjectBase item) {
      // Each later child moves down one slot and the item goes last, so every index ends up
      // correct. Example: [a, b, c, d] moving b gives c at 1, d at 2 and b at 3.
      updateIndexUpTo(item);
      int startIndex = item.index;
      int max = children.size();
      for (int i = startIndex; i < max - 1; ++i) {
        CanvasObjectBase sibling = children.get(i + 1);
        children.set(i, sibling);
        sibling.index = i;
        markChanged(sibling);
      }
      children.set(max - 1, item);
      lastValidIndex = max - 1;
      item.index = lastValidIndex;
      markChanged(item);
    }
    
  
    public final void moveToBack(CanvasObjectBase item) {
      // With a complete cache the item's index can be trusted. Otherwise indexes are first
      // rewritten from the end down to the item, then the children below it move up one slot each.
      // Example: [a, b, c, d] moving c gives [c, a, b, d].
      if (lastValidIndex == children.size() - 1) {
        for (int i = item.index; i > 0; --i) {
          CanvasObjectBase sibling = children.get(i - 1);
          children.set(i, sibling);
          sibling.index = i;
          markChanged(sibling);
        }
        children.set(0, item);
        item.index = 0;
      } else {
        // update the indexes from the end down to the item
        for (int i = children.size() - 1; i >= 0; --i) {
          CanvasObjectBase child = children.get(i);
          if (child == item) {
            item.index = i;
            break;
          }
          child.index = i;
        }
        for (int i = item.index; i > 0; --i) {
          CanvasObjectBase sibling = children.get(i - 1);
          children.set(i, sibling);
          sibling.index = i;
          markChanged(sibling);
        }
        children.set(0, item);
        item.index = 0;
        // Every slot was written by the loops above, so the whole cache is valid again.
        lastValidIndex = children.size() - 1;
      }
      markChanged(item);
    }
    
  
    @Override
    @Obfuscation(stripAfterObfuscation=false, exclude=true)
    public final Enumerator<ICanvasObject> enumerator_2() {
      return new ChildEnumerator(this);
    }
    
    public final Enumerator childEnumerator() {
      return CollectionExtensions.getEnumerator(this);
    }
    
    /**
     * Resets the pending update flag; the children are visited but left unchanged.
     */
    public final void flushPending() {
      // Only a group flagged by an earlier pane change does this work, and the flag is cleared
      // before its children are visited.
      if (pendingUpdate) {
        pendingUpdate = false;
        int i = 0;
        for (int count = children.size(); i < count; ++i) {
          CanvasObjectBase item = children.get(i);
          if (item.attached && item.visual != null) {
          }
        }
      }
    }
    
  
    @Override
    public Iterator<ICanvasObject> iterator() {
      // Adapts the group's child enumerator to a java.util.Iterator so groups work in for-each
      // loops.
      return Bridge.wrapEnumerator(enumerator_2());
    }
  }
}
