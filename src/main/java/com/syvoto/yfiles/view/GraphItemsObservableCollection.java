/*
 * Presents every item of one IGraph (nodes, edges, ports, labels and bends) as a single read-only
 * observable collection of IModelItem. The constructor subscribes ten graph listeners, one added
 * and one removed listener per item kind. Each listener is built by a static factory that pairs
 * this collection with its own MethodId. When the graph fires, the handler forwards to
 * raiseItemAdded or raiseItemRemoved, which re-publish the item to this collection's listeners
 * with the collection as sender. Size and containment are read live from the graph, and dispose
 * unsubscribes and clears the graph reference.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.BendEventArgs;
import com.syvoto.yfiles.graph.EdgeEventArgs;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LabelEventArgs;
import com.syvoto.yfiles.graph.NodeEventArgs;
import com.syvoto.yfiles.graph.PortEventArgs;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.ICollection;
import com.syvoto.yfiles.utils.IDisposable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;

/**
 * A view on the graph items as an <code>IObservableCollection</code>.
 */
class GraphItemsObservableCollection implements IObservableCollection<IModelItem>, IDisposable, ICollection<IModelItem> {
  /**
   * The graph whose items are displayed.
   */
  private IGraph graph;


  /**
   * Subscribes to the graph at once, so graph must not be null. The ten subscriptions stay on the
   * graph until dispose removes them.
   */
  public GraphItemsObservableCollection(IGraph graph) {
    this.graph = graph;

    // Nodes and edges report additions through created events, while labels, bends and ports use
    // added events. The factory for each kind forwards only when it receives that kind's MethodId.
    this.graph.addNodeCreatedListener(createNodeAddedDelegate(this, nodeAddedMethodId));
    this.graph.addNodeRemovedListener(createNodeRemovedDelegate(this, nodeRemovedMethodId));

    this.graph.addEdgeCreatedListener(createEdgeAddedDelegate(this, edgeAddedMethodId));
    this.graph.addEdgeRemovedListener(createEdgeRemovedDelegate(this, edgeRemovedMethodId));

    this.graph.addLabelAddedListener(createLabelAddedDelegate(this, labelAddedMethodId));
    this.graph.addLabelRemovedListener(createLabelRemovedDelegate(this, labelRemovedMethodId));

    this.graph.addBendAddedListener(createBendAddedDelegate(this, bendAddedMethodId));
    this.graph.addBendRemovedListener(createBendRemovedDelegate(this, bendRemovedMethodId));

    this.graph.addPortAddedListener(createPortAddedDelegate(this, portAddedMethodId));
    this.graph.addPortRemovedListener(createPortRemovedDelegate(this, portRemovedMethodId));
  }

  /**
   * Notifies the collections subscribers that an item has been removed.
   * @param ia The eventargs of the item.
   */
  private <T extends IModelItem> void raiseItemRemoved(Object sender, ItemEventArgs<T> ia) {
    // With no subscribers the delegate is null and the event is dropped. The item is wrapped in a
    // fresh ItemEventArgs typed to IModelItem, with this collection as sender, so the incoming
    // sender is never passed on. Any extra data carried by NodeEventArgs and its relatives is
    // lost; only the item itself reaches subscribers.
    if (itemRemovedDelegate != null) {
      itemRemovedDelegate.onEvent(this, new ItemEventArgs<>(ia.getItem()));
    }
  }

  /**
   * Notifies the collections subscribers that a new item has been added.
   * @param ia The eventargs of the item.
   */
  private <T extends IModelItem> void raiseItemAdded(Object sender, ItemEventArgs<T> ia) {
    // Same null check and rewrapping as raiseItemRemoved: subscribers see this collection as
    // sender and receive only the item.
    if (itemAddedDelegate != null) {
      itemAddedDelegate.onEvent(this, new ItemEventArgs<IModelItem>(ia.getItem()));
    }
  }


  @Override
  public final IEnumerator<IModelItem> enumerator() {
    // The collection stores no items of its own, so enumeration reads the graph's items through
    // GraphExtensions.getItems at the moment of the call.
    return CollectionExtensions.getEnumerator(GraphExtensions.getItems(graph));
  }

  @Override
  public final boolean add(IModelItem item) {
    // Writes are rejected because the graph alone defines membership. Items enter and leave only
    // through graph edits, which then arrive here as events; this matches isReadOnly returning
    // true.
    throw new IllegalStateException("This method is not supported.");
  }

  @Override
  public final void clear() {
    throw new IllegalStateException("This method is not supported.");
  }

  public final boolean containsItem(IModelItem item) {
    // Answered entirely by graph.contains; there is no membership set kept here that could drift
    // from the graph.
    return graph.contains(item);
  }

  public final void copyItemsTo(IModelItem[] itemsarr, int arrayIndex) {
    // Rejected like the writes, even though copying would only read.
    throw new IllegalStateException("This method is not supported.");
  }

  public final boolean removeItem(IModelItem item) {
    throw new IllegalStateException("This method is not supported.");
  }

  @Override
  public final int size() {
    // Nodes, edges, ports and labels are sized collections, but bends are counted by enumerating
    // them, so each call costs time proportional to the number of bends. For example, 3 nodes, 2
    // edges, 4 ports, 1 label and 5 bends give 3 + 2 + 4 + 1 + 5 = 15.
    return graph.getNodes().size() + graph.getEdges().size() + graph.getPorts().size() + graph.getLabels().size()
            + IterableExtensions.count(GraphExtensions.getBends(graph));
  }

  public final boolean isReadOnly() {
    // Always true, consistent with add, clear, copyItemsTo and removeItem all throwing
    // IllegalStateException.
    return true;
  }

  /**
   * Multicast delegate holding every item-added subscriber; null means there are none, which the
   * raise methods check before invoking. Registration replaces the field with the result of
   * AbstractDelegate.combine.
   */
  private IEventHandler.Delegate<ItemEventArgs<IModelItem>> itemAddedDelegate;

  @Override
  public final void addItemAddedListener(IEventHandler<ItemEventArgs<IModelItem>> handler) {
    itemAddedDelegate = AbstractDelegate.combine(itemAddedDelegate,
            IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeItemAddedListener(IEventHandler<ItemEventArgs<IModelItem>> handler) {
    // The handler is wrapped in a new delegate before removal, so the earlier registration is
    // found only if AbstractDelegate.remove matches delegates created from the same handler.
    itemAddedDelegate = AbstractDelegate.remove(itemAddedDelegate,
        IEventHandler.Delegate.create(handler));
  }

  private IEventHandler.Delegate<ItemEventArgs<IModelItem>> itemRemovedDelegate;

  @Override
  public final void addItemRemovedListener(IEventHandler<ItemEventArgs<IModelItem>> handler) {
    itemRemovedDelegate = AbstractDelegate.combine(
        itemRemovedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeItemRemovedListener(IEventHandler<ItemEventArgs<IModelItem>> handler) {
    itemRemovedDelegate = AbstractDelegate.remove(
        itemRemovedDelegate, IEventHandler.Delegate.create(handler));
  }

  private IEventHandler.Delegate<ItemEventArgs<IModelItem>> itemChangedDelegate;

  @Override
  public final void addItemChangedListener(IEventHandler<ItemEventArgs<IModelItem>> handler) {
    itemChangedDelegate = AbstractDelegate.combine(
        itemChangedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeItemChangedListener(IEventHandler<ItemEventArgs<IModelItem>> handler) {
    itemChangedDelegate = AbstractDelegate.remove(
        itemChangedDelegate, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void dispose() {
    // The null check makes a second dispose do nothing. The delegates registered in the
    // constructor are not kept. Each remove call instead builds a new delegate from the same
    // collection and MethodId pair, so unsubscribing depends on the graph matching delegates by
    // that pair.
    if (graph != null) {
      graph.removeNodeCreatedListener(createNodeAddedDelegate(this, nodeAddedMethodId));
      graph.removeNodeRemovedListener(createNodeRemovedDelegate(this, nodeRemovedMethodId));

      graph.removeEdgeCreatedListener(createEdgeAddedDelegate(this, edgeAddedMethodId));
      graph.removeEdgeRemovedListener(createEdgeRemovedDelegate(this, edgeRemovedMethodId));

      graph.removeLabelAddedListener(createLabelAddedDelegate(this, labelAddedMethodId));
      graph.removeLabelRemovedListener(createLabelRemovedDelegate(this, labelRemovedMethodId));

      graph.removeBendAddedListener(createBendAddedDelegate(this, bendAddedMethodId));
      graph.removeBendRemovedListener(createBendRemovedDelegate(this, bendRemovedMethodId));

      graph.removePortAddedListener(createPortAddedDelegate(this, portAddedMethodId));
      graph.removePortRemovedListener(createPortRemovedDelegate(this, portRemovedMethodId));

      // After this, enumerator, size and containsItem would dereference null, so the collection
      // must not be queried once disposed.
      graph = null;
    }
  }


  /**
   * One MethodId per item kind and direction, used both to tag the delegates and as the expected
   * value inside each handler. The comparison is by reference, so a delegate built with any other
   * MethodId instance throws IllegalArgumentException when the graph invokes it.
   */
  static final MethodId nodeAddedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.INode>");
  static final MethodId nodeRemovedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.NodeEventArgs");
  static final MethodId edgeAddedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IEdge>");
  static final MethodId edgeRemovedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.EdgeEventArgs");
  static final MethodId labelAddedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.ILabel>");
  static final MethodId labelRemovedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.LabelEventArgs");
  static final MethodId bendAddedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IBend>");
  static final MethodId bendRemovedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.BendEventArgs");
  static final MethodId portAddedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemAdded(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<yWorks.Graph.IPort>");
  static final MethodId portRemovedMethodId = MethodId.create(
      "com.syvoto.yfiles.view.GraphItemsObservableCollection#OnItemRemoved(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Graph.PortEventArgs");

  /**
   * Wraps the forwarding handler in a delegate tagged with the collection and methodId; the same
   * tag lets dispose build a matching delegate for removal. The nine factories below repeat this
   * pattern, differing only in event-argument type, expected MethodId and raise method.
   */
  static IEventHandler.Delegate<ItemEventArgs<INode>> createNodeAddedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<ItemEventArgs<INode>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<INode> evt) {
        try {
          // Only the matching MethodId forwards and returns; any other value falls through to the
          // exception below.
          if (methodId == nodeAddedMethodId) {
            collection.raiseItemAdded(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        // Reached only when the delegate was built with a MethodId other than the node-added one.
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<NodeEventArgs> createNodeRemovedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<NodeEventArgs>() {
      @Override
      public void onEvent(Object sender, NodeEventArgs evt) {
        try {
          if (methodId == nodeRemovedMethodId) {
            // NodeEventArgs is accepted by raiseItemRemoved, so it is an ItemEventArgs of an
            // IModelItem subtype and its item can be republished directly.
            collection.raiseItemRemoved(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<ItemEventArgs<IEdge>> createEdgeAddedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<ItemEventArgs<IEdge>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IEdge> evt) {
        try {
          if (methodId == edgeAddedMethodId) {
            // Edges follow the node pattern: created events for additions and EdgeEventArgs for
            // removals.
            collection.raiseItemAdded(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<EdgeEventArgs> createEdgeRemovedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<EdgeEventArgs>() {
      @Override
      public void onEvent(Object sender, EdgeEventArgs evt) {
        try {
          if (methodId == edgeRemovedMethodId) {
            collection.raiseItemRemoved(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<ItemEventArgs<ILabel>> createLabelAddedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<ItemEventArgs<ILabel>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<ILabel> evt) {
        try {
          if (methodId == labelAddedMethodId) {
            // Labels, bends and ports report additions through added events but are forwarded
            // exactly like created nodes.
            collection.raiseItemAdded(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<LabelEventArgs> createLabelRemovedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<LabelEventArgs>() {
      @Override
      public void onEvent(Object sender, LabelEventArgs evt) {
        try {
          if (methodId == labelRemovedMethodId) {
            collection.raiseItemRemoved(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<ItemEventArgs<IBend>> createBendAddedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<ItemEventArgs<IBend>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IBend> evt) {
        try {
          if (methodId == bendAddedMethodId) {
            collection.raiseItemAdded(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<BendEventArgs> createBendRemovedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<BendEventArgs>() {
      @Override
      public void onEvent(Object sender, BendEventArgs evt) {
        try {
          if (methodId == bendRemovedMethodId) {
            collection.raiseItemRemoved(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<ItemEventArgs<IPort>> createPortAddedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<ItemEventArgs<IPort>>() {
      @Override
      public void onEvent(Object sender, ItemEventArgs<IPort> evt) {
        try {
          if (methodId == portAddedMethodId) {
            collection.raiseItemAdded(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  static IEventHandler.Delegate<PortEventArgs> createPortRemovedDelegate(
      final GraphItemsObservableCollection collection,
      final MethodId methodId) {
    return new IEventHandler.Delegate<>(collection, methodId, new IEventHandler<PortEventArgs>() {
      @Override
      public void onEvent(Object sender, PortEventArgs evt) {
        try {
          if (methodId == portRemovedMethodId) {
            // Port removals, like the other removed kinds, reach the collection's listeners only
            // through raiseItemRemoved.
            collection.raiseItemRemoved(sender, evt);

            return;
          }
        } catch (IllegalArgumentException ae) {
          throw ae;
        }
        throw new IllegalArgumentException();
      }
    });
  }

  /**
   * Bridges the untyped contains of the collection interface to containsItem. Anything that is not
   * an IModelItem, including null, is reported absent without asking the graph.
   */
  @Override
  public boolean contains(Object o) {
    if (o instanceof IModelItem) {
      if (containsItem((IModelItem) o)) {
        return true;
      }
      return false;
    }
    return false;
  }
}
