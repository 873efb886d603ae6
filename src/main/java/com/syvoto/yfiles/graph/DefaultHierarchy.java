package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.ArrayListHelper;
import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.EmptyEnumerable;
import com.syvoto.util.Enumerable;
import com.syvoto.util.Enumerator;
import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.INotifyCollectionChanged;
import com.syvoto.util.NotifyCollectionChangeListener;
import com.syvoto.util.NotifyCollectionChangedAction;
import com.syvoto.util.NotifyCollectionChangedEventArgs;
import com.syvoto.util.PropertyChangeEvent;
import com.syvoto.util.PropertyChangeListener;
import com.syvoto.util.PropertyChangeReporter;
import com.syvoto.yfiles.model.DictionaryMapper;
import com.syvoto.yfiles.model.IMapper;
import com.syvoto.yfiles.support.GenericListCell;
import com.syvoto.yfiles.support.GenericYList;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Each item in the hierarchy must be unique. However, the same item can be
 * added to different DefaultHierarchy instances.
 *
 */
public class DefaultHierarchy<T> implements IHierarchy<T>, IObservableHierarchy<T>, Enumerable<T>
{
    /**
     * Every item in this hierarchy, the root included, has exactly one HierarchyNode; only the
     * root node has a null parent.
     */
    private HierarchyNode<T> rootNode;
    /**
     * Maps each bound item to its HierarchyNode; a non-null entry is what makes an item count as
     * contained.
     */
    private IMapper<T, Object> nodeMapper;
    private HierarchyItemEventHandler.Delegate<T> itemAddedDelegate;
    private HierarchyItemEventHandler.Delegate<T> itemRemovedDelegate;
    private HierarchyItemEventHandler.Delegate<T> itemMovedDelegate;
    private HierarchyItemEventHandler.Delegate<T> itemChangedDelegate;

    public DefaultHierarchy(T root)
    {
        this(root, new DictionaryMapper());
    }

    public DefaultHierarchy(T root, IMapper<T,Object> mapper)
    {
        if (mapper == null)
        {
            throw ExceptionHelper.createIllegalArgumentException("mapper cannot be null!", "mapper");
        }
        this.nodeMapper = mapper;

        HierarchyNode<T> rootNode = new HierarchyNode<>(root);
        // The root's child list carries this hierarchy as its user object, and every node created
        // or re-parented below it copies that user object from its parent's list.
        rootNode.children.setUserObject(this);
        // The root starts as a non-leaf, so it reports as a container even before it has any
        // children.
        rootNode.setLeaf2(false);
        this.rootNode = rootNode;
        bindNode(root, rootNode);
    }


    protected void onItemAdded(T item, T parentItem)
    {
        if(itemAddedDelegate != null) {
            itemAddedDelegate.handle(this,HierarchyEventArgs.createItemAdded(item,parentItem));
        }
    }

    protected void onItemRemoved(T item, T parentItem)
    {
        if(itemRemovedDelegate != null) {
            itemRemovedDelegate.handle(this,HierarchyEventArgs.createItemRemoved(item,parentItem));
        }
    }

    protected void onItemMoved(T item, T oldParentItem, T newParentItem)
    {
        if(itemMovedDelegate != null) {
            itemMovedDelegate.handle(this,HierarchyEventArgs.createItemMoved(item,oldParentItem,newParentItem));
        }
    }

    protected void onItemChanged(T item, T parentItem)
    {
        if(itemChangedDelegate != null) {
            itemChangedDelegate.handle(this,HierarchyEventArgs.createItemChanged(item,parentItem));
        }
    }

    /**
     * Returns the root of this hierarchy.
     * @return the root of this hierarchy.
     */
    @Override
    public final T getRoot()
    {
        return rootNode.getItem();
    }

    /**
     * Adds an item added event handler
     */
    @Override
    public final void addItemAddedListener(HierarchyItemEventHandler<T> handler)
    {
        itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Removes an item added event handler
     */
    @Override
    public final void removeItemAddedListener(HierarchyItemEventHandler<T> handler)
    {
        itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Adds an item removed event handler
     */
    @Override
    public final void addItemRemovedListener(HierarchyItemEventHandler<T> handler)
    {
        itemRemovedDelegate = AbstractDelegate.combine(itemRemovedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Removes an item removed event handler
     */
    @Override
    public final void removeItemRemovedListener(HierarchyItemEventHandler<T> handler)
    {
        itemRemovedDelegate = AbstractDelegate.remove(itemRemovedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Adds an item moved event handler
     */
    @Override
    public final void addItemMovedListener(HierarchyItemEventHandler<T> handler)
    {
        itemMovedDelegate = AbstractDelegate.combine(itemMovedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Removes an item moved event handler
     */
    @Override
    public final void removeItemMovedListener(HierarchyItemEventHandler<T> handler)
    {
        itemMovedDelegate = AbstractDelegate.remove(itemMovedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Adds an item changed event handler
     */
    @Override
    public final void addItemChangedListener(HierarchyItemEventHandler<T> handler)
    {
        itemChangedDelegate = AbstractDelegate.combine(itemChangedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Removes an item changed event handler
     */
    @Override
    public final void removeItemChangedListener(HierarchyItemEventHandler<T> handler)
    {
        itemChangedDelegate = AbstractDelegate.remove(itemChangedDelegate, HierarchyItemEventHandler.Delegate.create(handler));
    }

    /**
     * Fires an item changed event handler
     */
    @Override
    public final void publishItemChanged(T item)
    {
        // getNode throws for an unbound item, so no event is raised for items outside this
        // hierarchy.
        HierarchyNode<T> itemNode = getNode(item);
        HierarchyNode<T> parentNode = itemNode.getParent2();
        // Listeners on the parent's child list see the item replaced by itself at its own index,
        // so bound views can refresh that entry.
        if (parentNode.hasListeners()) {
            parentNode.notifyReplaced(item, item, itemNode.getIndex());
        }
        // Calling this for the root fails, because the root's parent node is null.
        onItemChanged(item, itemNode.getParent2().getItem());
    }

    /**
     * Determines whether an item is bound in this hierarchy.
     * @param item The item to search in the hierarchy.
     * @return True if the item is bound in this hierarchy, false otherwise.
     */
    @Override
    public final boolean contains(T item)
    {
        // A null mapper entry means the item is unbound; any bound item maps to its node.
        return nodeMapper.getItem(item) != null;
    }

    /**
     * Allows you to change the leaf status of a node.
     * By default, when a child is added to a previously childless node, that node
     * will automatically change from being a leaf node to being a non-leaf node.
     * Also, this allows to make the node a non-leaf node, even although it does not
     * have any children.
     *
     * @param item      The node to set the leaf status upon.
     * @param isLeaf    If true, the node will be made a leaf node. Otherwise, it will
     *                  become a non-leaf node.
     */
    @Override
    public void setLeaf(T item, boolean isLeaf)
    {
        HierarchyNode<T> node = getNode(item);
        boolean wasLeaf = node.isLeaf2();
        if(wasLeaf != isLeaf) {
            // An item that has children cannot be made a leaf, because isLeaf2 stays false while
            // children exist.
            if (node.getChildCount2() > 0 && isLeaf) {
                throw new IllegalStateException("Cannot set the type of the item leaf as long as it has children.");
            }

            node.setLeaf2(isLeaf);

            // isLeaf2 also depends on the child count, so the flag change is reported only if the
            // effective leaf state actually changed.
            if (node.isLeaf2() != wasLeaf) {
                HierarchyNode<T> parent = node.getParent2();
                if (parent.hasListeners()) {
                    // This notifies parent listeners directly; only the hierarchy item changed
                    // event is raised afterwards, so parent listeners receive one REPLACE event.
                    parent.notifyReplaced(item, item, node.getIndex());
                }
                onItemChanged(item, parent.getItem());
            }
        }
    }

    /**
     * Returns an iterable over the children of the given item.
     */
    @Override
    public final Iterable<T> getChildren(T parent)
    {
        // The node is looked up on each enumeration, so an item removed after this call makes
        // enumeration throw instead of yielding stale children.
        return new ChildItemsEnumerable<>(this, parent);
    }

    /**
     * Returns an iterable that also implements INotifyCollectionChanged and notifies its listeners
     * about changes to the children of the given parent item.
     */
    @Override
    public final Iterable<T> getObservableChildren(T parent)
    {
        return this.getNode(parent).getObservableChildren2();
    }

    private final HierarchyNode<T> getNode(T item)
    {
        // The mapper holds plain Objects, so this cast depends on only this class writing
        // HierarchyNode values into it.
        HierarchyNode<T> node = (HierarchyNode<T>)nodeMapper.getItem(item);
        if (node == null) {
            throw ExceptionHelper.createIllegalArgumentException("Item is not in this hierarchy.", "item");
        }
        return node;
    }

    /**
     * Adds a child under its parent in this hierarchy.
     *
     * @param parent The parent node to add the child under.
     * @param child  The child to add.
     */
    @Override
    public void addChild(T parent, T child)
    {
        // A child that is already bound anywhere in this hierarchy is rejected, which keeps every
        // item unique.
        if (nodeMapper.getItem(child) != null) {
            throw new IllegalStateException("Item is already bound in hierarchy.");
        }
        HierarchyNode<T> parentNode = getNode(parent);

        // When a node that until now has not had any children has a child added to it,
        // We mark it as no longer being a leaf.
        if(parentNode.isLeaf2()) {
            // The parent becomes a non-leaf before the child is attached, so the item changed
            // event fires while the parent still has no children.
            setLeaf(parent, false);
        }

        // addChild2 appends, so the new child is always the last child and its index is the child
        // count minus one.
        bindNode(child, parentNode.addChild2(child));

        // Hierarchy listeners are told before the parent's collection listeners, and both see the
        // child already bound.
        onItemAdded(child, parent);

        parentNode.notifyAdded(child, parentNode.getChildCount2() - 1);

    }

    /**
     * Removes an element from this hierarchy and from its parent.
     * May not be invoked for the hierarchy root node.
     *
     * <p>
     * All children of the node will be assigned the node's parent as their new
     * parent.
     * </p>
     *
     * @param item The item to remove.
     */
    @Override
    public void remove(T item)
    {
        // Every loop and branch guarded by this flag breaks or returns early only when the flag is
        // true; when it is false they run to completion.
        boolean dummy = Factories.alternativeFlow;

        // Removing the root fails further down, because its parent node is null.
        HierarchyNode<T> node = getNode(item);
        HierarchyNode<T> parentNode = node.getParent2();

        if (parentNode.hasListeners()) {
            int index = node.getIndex();

            // if we have children, all those children will be assigned the parent
            if (node.children != null && node.children.size() > 0) {
                // Orphaned children are appended after the parent's existing children in their
                // original order, so each ADD index is the parent's count at the moment of that
                // addition. For example, with 3 existing children the moved children get indices
                // 3, 4 and so on.
                int newIndex = parentNode.getChildCount2();
                // This iterates over a copy, because setParent2 removes each child from
                // node.children during the loop.
                for (HierarchyNode<T> child : ArrayListHelper.createArrayList(node.children)) {
                    child.setParent2(parentNode);
                    parentNode.notifyAdded(child.getItem(), newIndex++);
                    onItemMoved(child.getItem(), item, parentNode.getItem());
                    if(dummy) break;
                }
            }

            // The node's own listeners get a RESET, since its child list has just been emptied.
            if (node.hasListeners()) {
                node.notifyReset();
            }

            // The index was read before detaching, because after detaching getIndex returns -1.
            node.detach();

            // Children are moved before the item is unbound, so move events still see the removed
            // item as bound.
            unbindNode(item);

            parentNode.notifyRemoved(item, index);

            onItemRemoved(item, parentNode.getItem());
        }
        else {

            if (node.children != null && node.children.size() > 0) {
                for (HierarchyNode<T> child : ArrayListHelper.createArrayList(node.children)) {
                    child.setParent2(parentNode);
                    onItemMoved(child.getItem(), item, parentNode.getItem());
                    if(dummy) break;
                }
            }
            if (node.hasListeners()) {
                node.notifyReset();
            }
            node.detach();

            unbindNode(item);

            onItemRemoved(item, parentNode.getItem());
        }
    }

    private final void bindNode(T element, HierarchyNode<T> node)
    {
        nodeMapper.setItem(element, node);
    }

    private final void unbindNode(T element)
    {
        nodeMapper.removeValue(element);
    }
    

    /**
     * @see com.syvoto.yfiles.graph.IHierarchy#getParent(Object)
     */
    @Override
    public T getParent(T parent)
    {
        HierarchyNode<T> parentNode = this.getNode(parent).getParent2();
        return parentNode != null ? parentNode.getItem() : null;
    }

    /**
     * Returns the number of children this node has.
     */
    @Override
    public int getChildCount(T parent)
    {
        return this.getNode(parent).getChildCount2();
    }

    @Override
    public boolean isLeaf(T parent)
    {
        return this.getNode(parent).isLeaf2();
    }

    @Override
    public void setParent(T child, T parent)
    {
        // Every loop and branch guarded by this flag breaks or returns early only when the flag is
        // true; when it is false they run to completion.
        boolean dummy = Factories.alternativeFlow;
        HierarchyNode<T> childNode;
        // Next, move the child under the given parent
        // To avoid problems we have to be sure that the target was not originally
        // a child
        childNode = getNode(child);
        // This compares by reference: an equal item that is a different instance still goes
        // through the move.
        if (childNode.getParent2().getItem() == parent) {
            return;
        }
        // Get the new parent node.
        HierarchyNode<T> newParentNode = getNode(parent);

        // When a node that until now has not had any children has a child added to it,
        // We mark it as no longer being a leaf.
        if(newParentNode.isLeaf2()) {
            // The new parent is marked as a non-leaf before the cycle check, so a move rejected as
            // a cycle still leaves the target marked as a non-leaf.
            setLeaf(parent, false);
        }

        // Walk up the tree, starting from the new parent node.
        // If the latter is a descendant of the child, throw an exception,
        // since otherwise, we get into an infinitely recursive structure ...
        HierarchyNode<T> next = newParentNode;
        HierarchyNode<T> oldParentNode;

        // The walk goes from the new parent up to the root and fails if it reaches the child. This
        // also rejects making an item its own parent.
        do {
            oldParentNode = next;
            if(dummy) {
                break;
            }
            if (oldParentNode == childNode) {
                throw new IllegalStateException("Cannot make 'child' a descendant of itself!");
            }
            next = next.getParent2();
        }
        while (next != null);

        // oldParentNode is reused here; its value from the cycle walk was only scratch data.
        oldParentNode = childNode.getParent2();
        T oldParentElement = oldParentNode.getItem();

        // The four branches differ only in which side's collection events are raised. Each branch
        // runs setParent2 and onItemMoved exactly once, then returns.
        if (oldParentNode.hasListeners()) {
            if (newParentNode.hasListeners()) {
                // The old index must be read before re-parenting, because setParent2 removes the
                // child's cell from the old list.
                int oldIndex = childNode.getIndex();

                childNode.setParent2(newParentNode);

                oldParentNode.notifyRemoved(child, oldIndex);

                // setParent2 appends, so the moved child always lands last under its new parent.
                newParentNode.notifyAdded(child, newParentNode.getChildCount2() - 1);

                onItemMoved(child, oldParentElement, newParentNode.getItem());

                return;
            }
            else {
                int oldIndex = childNode.getIndex();

                childNode.setParent2(newParentNode);

                oldParentNode.notifyRemoved(child, oldIndex);

                onItemMoved(child, oldParentElement, newParentNode.getItem());

                return;
            }
        }

        if (newParentNode.hasListeners()) {
            childNode.setParent2(newParentNode);

            newParentNode.notifyAdded(child, newParentNode.getChildCount2() - 1);

            onItemMoved(child, oldParentElement, newParentNode.getItem());

            return;
        }

        childNode.setParent2(newParentNode);
        onItemMoved(child, oldParentElement, newParentNode.getItem());
    }

    /**
     * Looks up instances and features of the given type under the specified item.
     * @param type The type of the instance or feature.
     * @return An instance that matches the item and type, or null if no such instance is found.
     */
    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type)
    {
        // The hierarchy answers lookups only for types it implements itself; all other types give
        // null.
        return type.isInstance(this) ? (TLookup)this : null;
    }

    @Override
    public final Enumerator<T> enumerator_2()
    {
        // The loop always runs to completion while this flag is false.
        boolean dummy = Factories.alternativeFlow;

        ArrayList<T> enumList = new ArrayList<>();
        ArrayList<HierarchyNode<T>> parentsToProcess = new ArrayList<>();

        // The root is not included; enumeration covers only its descendants.
        if (rootNode.children != null) {
            CollectionExtensions.addAll(parentsToProcess, rootNode.children);
        }
        // This is a depth-first walk using a stack. Children are pushed in order and popped from
        // the end, so siblings come out in reverse. For example, with root children A and B, where
        // A has child C, the order is B, A, C.
        while (parentsToProcess.size() > 0) {
            HierarchyNode<T> lastParent = parentsToProcess.get(parentsToProcess.size() - 1);
            parentsToProcess.remove(parentsToProcess.size() - 1);
            enumList.add(lastParent.getItem());
            if (lastParent.children != null) {
                CollectionExtensions.addAll(parentsToProcess, lastParent.children);
            }
            if(dummy) {
                break;
            }
        }
        // The snapshot is taken eagerly, so later changes to the hierarchy do not affect an
        // enumerator that has already been created.
        return CollectionExtensions.getEnumerator(enumList);
    }

    public final Enumerator objectEnumerator()
    {
        return CollectionExtensions.getEnumerator((Iterable) this);
    }

    @Override
    public Iterator<T> iterator() {
        return Bridge.wrapEnumerator(enumerator_2());
    }

    private static class NodeItemEnumerator<T> implements Enumerator<T>, Iterator<T>
    {
        private final Enumerator<HierarchyNode<T>> sourceEnumerator;

        public NodeItemEnumerator(Enumerator<HierarchyNode<T>> sourceEnumerator)
        {
            this.sourceEnumerator = sourceEnumerator;
        }

        @Override
        public final T current()
        {
            return sourceEnumerator.current().getItem();
        }

        @Override
        public final void dispose()
        {
            sourceEnumerator.dispose();
        }

        @Override
        public final boolean moveNext()
        {
            return sourceEnumerator.moveNext();
        }

        @Override
        public final void reset()
        {
            sourceEnumerator.reset();
        }

        public final Object currentItem()
        {
            return sourceEnumerator.current().getItem();
        }

        /**
         * With these fields, hasNext advances the source only once; repeated hasNext calls without
         * next do not skip elements.
         */
        private boolean hasPeeked;
        private boolean peekedValue;

        @Override
        public T next()
        {
            if (!hasPeeked) {
                hasPeeked = true;
                peekedValue = moveNext();
            }
            if (peekedValue) {
                hasPeeked = false;
                return current();
            }
            throw new NoSuchElementException();
        }

        @Override
        public boolean hasNext()
        {
            if (!hasPeeked) {
                hasPeeked = true;
                peekedValue = moveNext();
            }
            return peekedValue;
        }

        @Override
        public void remove()
        {
            throw new UnsupportedOperationException();
        }
    }

    private static class HierarchyNode<T> implements INotifyCollectionChanged, PropertyChangeReporter, Enumerable<T>
    {
        private final T item;

        /**
         * A node's child list is never null in the shown code, but callers still check for null in
         * case it is cleared.
         */
        GenericYList<HierarchyNode<T>> children = new GenericYList<>();
        private GenericListCell<HierarchyNode<T>> childCell;
        private HierarchyNode<T> parent;
        private boolean leaf = true;

        private static final Enumerator emptyEnumerator = EmptyEnumerable.EmptyEnumerator.getInstance();
        private static <T1> Enumerator<HierarchyNode<T1>> getEmptyEnumerator() {
            return (Enumerator<HierarchyNode<T1>>)emptyEnumerator;
        }

        private static final PropertyChangeEvent countChangedEvent = new PropertyChangeEvent("Count");

        private NotifyCollectionChangeListener.Delegate collectionChangedDelegate;
        private PropertyChangeListener.Delegate propertyChangedDelegate;

        public HierarchyNode(final T item)
        {
            this.item = item;
        }

        final T getItem()
        {
            return item;
        }

        final boolean isLeaf2()
        {
            // A node is a leaf only if its flag is set and it has no children, so adding a child
            // always makes it a non-leaf.
            return leaf && (children == null || children.size() == 0);
        }

        final void setLeaf2(boolean value)
        {
            leaf = value;
        }

        final int getIndex()
        {
            // This is -1 for the root and for detached nodes.
            return parent != null ? parent.children.getIndex(childCell) : -1;
        }

        final HierarchyNode<T> addChild2(final T element)
        {
            HierarchyNode<T> newNode = new HierarchyNode<>(element);
            if(this.children == null) {
                this.children = new GenericYList<>();
                // This path would throw on the root, because the root has no parent.
                this.children.setUserObject(parent.children.getUserObject());
            }
            newNode.setParent2(this);
            return newNode;
        }

        final HierarchyNode<T> getParent2()
        {
            return parent;
        }

        final void setParent2(HierarchyNode<T> newParent)
        {
            // Assigning the same parent again does nothing, so the node keeps its position among
            // its siblings.
            if (parent != newParent) {
                HierarchyNode oldParent = parent;
                HierarchyNode newParentNode = newParent;
                if (oldParent != null) {
                    oldParent.children.removeCell(childCell);
                    childCell = null;
                    parent = null;
                    if(this.children != null) {
                        // A detached subtree loses its user object until it is attached again.
                        this.children.setUserObject(null);
                    }
                }
                if (newParentNode != null) {
                    // Re-parenting always appends to the end of the new parent's children.
                    childCell = newParentNode.children.addLast(this);
                    parent = newParentNode;
                    if(this.children != null) {
                        this.children.setUserObject(parent.children.getUserObject());
                    }
                }
            }
        }

        /**
         * Returns the number of child nodes.
         *
         * @return The number of child nodes.
         */
        final int getChildCount2()
        {
            return children != null ? children.size() : 0;
        }

        /**
         * Returns an enumerator over all child nodes.
         *
         * @return An enumerator over the child nodes.
         */
        final Enumerator<HierarchyNode<T>> getChildEnumerator()
        {
            return children != null && children.size() > 0 ? CollectionExtensions.getEnumerator(children) : getEmptyEnumerator();
        }

        final Iterable<T> getObservableChildren2()
        {
            if(this.children == null) {
                this.children = new GenericYList<>();
                this.children.setUserObject(parent.children.getUserObject());
            }
            // The node itself is the observable view, so listeners added through it are the ones
            // that hasListeners reports.
            return this;
        }

        final void detach()
        {
            setParent2((HierarchyNode<T>) null);
        }

        final void notifyAdded(T item, int index)
        {
            if (collectionChangedDelegate != null) {
                collectionChangedDelegate.onNotifyCollectionChanged(this,
                        new NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction.ADD, item, index));
            }
            if (propertyChangedDelegate != null) {
                propertyChangedDelegate.onEvent(this, countChangedEvent);
            }
        }

        final void notifyRemoved(T item, int index)
        {
            if (collectionChangedDelegate != null) {
                collectionChangedDelegate.onNotifyCollectionChanged(this,
                        new NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction.REMOVE, item, index));
            }
            if (propertyChangedDelegate != null) {
                propertyChangedDelegate.onEvent(this, countChangedEvent);
            }
        }

        final void notifyReplaced(T oldItem, T newItem, int index)
        {
            // No Count property change is raised here, because a replace does not change the
            // number of children.
            if (collectionChangedDelegate != null) {
                collectionChangedDelegate.onNotifyCollectionChanged(this,
                        new NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction.REPLACE, newItem, oldItem, index));
            }
        }

        final void notifyReset()
        {
            if (collectionChangedDelegate != null) {
                collectionChangedDelegate.onNotifyCollectionChanged(this,
                        new NotifyCollectionChangedEventArgs(NotifyCollectionChangedAction.RESET));
            }
            if (propertyChangedDelegate != null) {
                propertyChangedDelegate.onEvent(this, countChangedEvent);
            }
        }

        /**
         * Callers use this check to skip index calculation and event construction when nobody is
         * listening.
         */
        final boolean hasListeners()
        {
            return collectionChangedDelegate != null ||
                   propertyChangedDelegate  != null;
        }

        @Override
        public final void addCollectionChangedListener(NotifyCollectionChangeListener handler)
        {
            collectionChangedDelegate = AbstractDelegate.combine(collectionChangedDelegate, NotifyCollectionChangeListener.Delegate.create(handler));
        }

        @Override
        public final void removeCollectionChangedListener(NotifyCollectionChangeListener handler)
        {
            collectionChangedDelegate = AbstractDelegate.remove(collectionChangedDelegate, NotifyCollectionChangeListener.Delegate.create(handler));
        }

        @Override
        public final void addPropertyChangedListener(PropertyChangeListener handler)
        {
            propertyChangedDelegate = AbstractDelegate.combine(propertyChangedDelegate, PropertyChangeListener.Delegate.create(handler));
        }

        @Override
        public final void removePropertyChangedListener(PropertyChangeListener handler)
        {
            propertyChangedDelegate = AbstractDelegate.remove(propertyChangedDelegate, PropertyChangeListener.Delegate.create(handler));
        }

        @Override
        public final Enumerator<T> enumerator_2()
        {
            return new NodeItemEnumerator<>(getChildEnumerator());
        }

        public final Enumerator objectEnumerator3()
        {
            return new NodeItemEnumerator<>(getChildEnumerator());
        }

        @Override
        public Iterator<T> iterator() {
            return Bridge.wrapEnumerator(enumerator_2());
        }
    }


    private static class ChildItemsEnumerable<T> implements Enumerable<T>
    {
        private final DefaultHierarchy<T> hierarchy;
        private final T parentItem;

        public ChildItemsEnumerable(DefaultHierarchy<T> hierarchy, T parentItem)
        {
            this.hierarchy = hierarchy;
            this.parentItem = parentItem;
        }

        @Override
        public final Enumerator<T> enumerator_2()
        {
            return new NodeItemEnumerator<>(this.hierarchy.getNode(this.parentItem).getChildEnumerator());
        }

        public final Enumerator objectEnumerator2()
        {
            return CollectionExtensions.getEnumerator((Iterable) this);
        }

        @Override
        public Iterator<T> iterator() {
            return Bridge.wrapEnumerator(enumerator_2());
        }
    };


}
