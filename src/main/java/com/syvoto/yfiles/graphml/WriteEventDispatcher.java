/*
 * Keeps a listener chain for each of sixteen write events, with add and remove methods from
 * IWriteEvents and one raise method per event. The events come as a writing and written pair for
 * the document, the GraphML root, graphs, nodes, edges, ports, keys and data. registerHandlers
 * subscribes this dispatcher to another IWriteEvents source with one forwarding delegate per
 * event, each tagged with a static MethodId. createHandler routes by that id to the matching raise
 * method, so the source's events reach this dispatcher's own listeners. shouldShare and canHandle
 * test values for the SingletonSerialization marker.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;

class WriteEventDispatcher implements IWriteEvents {
  /**
   * Each field holds the delegate chain for one event and starts null; every add or remove
   * replaces it with the value returned by AbstractDelegate.combine or remove, and the raise
   * methods treat null as having no listeners.
   */
  private IEventHandler.Delegate<WriteEventArgs> documentWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> documentWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> nodeWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> nodeWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> edgeWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> edgeWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> portWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> portWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> graphWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> graphWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> graphMLWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> graphMLWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> dataWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> dataWrittenHandlers;
  private IEventHandler.Delegate<WriteEventArgs> keyWritingHandlers;
  private IEventHandler.Delegate<WriteEventArgs> keyWrittenHandlers;

  /**
   * These ids are the routing keys of createHandler, which compares them with ==, so a forwarding
   * delegate routes only if it was built with one of these exact static instances; an id that
   * matches none of them fails when the event fires, not when the delegate is created.
   */
  static final MethodId writtenDataId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenData(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingDataId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingData(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)com.syvoto.yfiles.graphml.WriteEventArgs");
  static final MethodId writtenDocumentId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenDocument(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingDocumentId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingDocument(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writtenEdgeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenEdge(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingEdgeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingEdge(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writtenGraphMLId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenGraphML(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingGraphMLId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingGraphML(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writtenGraphId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenGraph(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingGraphId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingGraph(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writtenKeyId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenKey(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingKeyId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingKey(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writtenNodeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenNode(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingNodeId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingNode(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writtenPortId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWrittenPort(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");
  static final MethodId writingPortId = MethodId.create("com.syvoto.yfiles.graphml.WriteEvents#OnWritingPort(java.lang.Object,com.syvoto.yfiles.graphml.WriteEventArgs)yWorks.GraphML.WriteEventArgs");

  @Override
  public final void addDocumentWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    // Wraps the handler in a fresh delegate and stores back the chain that combine returns,
    // because that returned value is the chain the raise method will use from now on.
    documentWrittenHandlers = AbstractDelegate.combine(documentWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeDocumentWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    // A new wrapper is built for the handler, so whether the earlier registration is found depends
    // on how AbstractDelegate.remove compares delegates, not on identity with the wrapper added
    // before.
    documentWrittenHandlers = AbstractDelegate.remove(documentWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void addDocumentWritingListener(final IEventHandler<WriteEventArgs> handler) {
    documentWritingHandlers = AbstractDelegate.combine(documentWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeDocumentWritingListener(final IEventHandler<WriteEventArgs> handler) {
    documentWritingHandlers = AbstractDelegate.remove(documentWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  /**
   * Calls the listener chain with the same sender and args it was given; with none registered the
   * event is dropped without error.
   */
  public final void raiseDocumentWriting(Object sender, WriteEventArgs args) {
    if (documentWritingHandlers != null) {
      documentWritingHandlers.onEvent(sender, args);
    }
  }

  /**
   * Listeners run only when the field is non-null, so a written event with no subscribers has no
   * effect; the same null check guards every raise method in this class.
   */
  public final void raiseDocumentWritten(Object sender, WriteEventArgs args) {
    if (documentWrittenHandlers != null) {
      documentWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addNodeWritingListener(final IEventHandler<WriteEventArgs> handler) {
    nodeWritingHandlers = AbstractDelegate.combine(nodeWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeNodeWritingListener(final IEventHandler<WriteEventArgs> handler) {
    nodeWritingHandlers = AbstractDelegate.remove(nodeWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  /**
   * Also reached from createHandler when a source this dispatcher was registered with raises its
   * node-writing event, so listeners here receive that source's sender and args unchanged.
   */
  public final void raiseNodeWriting(Object sender, WriteEventArgs args) {
    if (nodeWritingHandlers != null) {
      nodeWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addNodeWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    nodeWrittenHandlers = AbstractDelegate.combine(nodeWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeNodeWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    nodeWrittenHandlers = AbstractDelegate.remove(nodeWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseNodeWritten(Object sender, WriteEventArgs args) {
    if (nodeWrittenHandlers != null) {
      nodeWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addEdgeWritingListener(final IEventHandler<WriteEventArgs> handler) {
    edgeWritingHandlers = AbstractDelegate.combine(edgeWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeEdgeWritingListener(final IEventHandler<WriteEventArgs> handler) {
    edgeWritingHandlers = AbstractDelegate.remove(edgeWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  /**
   * Writing and written chains are separate fields, so a listener added for edges being written
   * does not hear edge-written events.
   */
  public final void raiseEdgeWriting(Object sender, WriteEventArgs args) {
    if (edgeWritingHandlers != null) {
      edgeWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addEdgeWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    // Adding the same handler twice passes two separate wrappers to combine; whether it then runs
    // twice per event is decided by AbstractDelegate.
    edgeWrittenHandlers = AbstractDelegate.combine(edgeWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeEdgeWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    edgeWrittenHandlers = AbstractDelegate.remove(edgeWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseEdgeWritten(Object sender, WriteEventArgs args) {
    if (edgeWrittenHandlers != null) {
      edgeWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addPortWritingListener(final IEventHandler<WriteEventArgs> handler) {
    portWritingHandlers = AbstractDelegate.combine(portWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removePortWritingListener(final IEventHandler<WriteEventArgs> handler) {
    portWritingHandlers = AbstractDelegate.remove(portWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raisePortWriting(Object sender, WriteEventArgs args) {
    if (portWritingHandlers != null) {
      portWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addPortWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    portWrittenHandlers = AbstractDelegate.combine(portWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removePortWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    portWrittenHandlers = AbstractDelegate.remove(portWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  /**
   * Port listeners get the sender passed by whoever calls this method, which is the source's
   * sender when the call comes through a forwarding delegate, not this dispatcher.
   */
  public final void raisePortWritten(Object sender, WriteEventArgs args) {
    if (portWrittenHandlers != null) {
      portWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addGraphWritingListener(final IEventHandler<WriteEventArgs> handler) {
    graphWritingHandlers = AbstractDelegate.combine(graphWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeGraphWritingListener(final IEventHandler<WriteEventArgs> handler) {
    graphWritingHandlers = AbstractDelegate.remove(graphWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseGraphWriting(Object sender, WriteEventArgs args) {
    if (graphWritingHandlers != null) {
      graphWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addGraphWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    graphWrittenHandlers = AbstractDelegate.combine(graphWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeGraphWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    graphWrittenHandlers = AbstractDelegate.remove(graphWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  /**
   * The raise methods add no exception handling of their own around the chain they call.
   */
  public final void raiseGraphWritten(Object sender, WriteEventArgs args) {
    if (graphWrittenHandlers != null) {
      graphWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addGraphMLWritingListener(final IEventHandler<WriteEventArgs> handler) {
    graphMLWritingHandlers = AbstractDelegate.combine(graphMLWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeGraphMLWritingListener(final IEventHandler<WriteEventArgs> handler) {
    graphMLWritingHandlers = AbstractDelegate.remove(graphMLWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  /**
   * A non-null chain in this field is also what canHandle checks, so adding the first
   * GraphML-writing listener changes canHandle's answer for values whose type carries the marker.
   */
  public final void raiseGraphMLWriting(Object sender, WriteEventArgs args) {
    if (graphMLWritingHandlers != null) {
      graphMLWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addGraphMLWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    graphMLWrittenHandlers = AbstractDelegate.combine(graphMLWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeGraphMLWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    graphMLWrittenHandlers = AbstractDelegate.remove(graphMLWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseGraphMLWritten(Object sender, WriteEventArgs args) {
    if (graphMLWrittenHandlers != null) {
      graphMLWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addDataWritingListener(final IEventHandler<WriteEventArgs> handler) {
    dataWritingHandlers = AbstractDelegate.combine(dataWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeDataWritingListener(final IEventHandler<WriteEventArgs> handler) {
    dataWritingHandlers = AbstractDelegate.remove(dataWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseDataWriting(Object sender, WriteEventArgs args) {
    if (dataWritingHandlers != null) {
      dataWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addDataWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    dataWrittenHandlers = AbstractDelegate.combine(dataWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeDataWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    dataWrittenHandlers = AbstractDelegate.remove(dataWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseDataWritten(Object sender, WriteEventArgs args) {
    if (dataWrittenHandlers != null) {
      dataWrittenHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addKeyWritingListener(final IEventHandler<WriteEventArgs> handler) {
    // Key listeners, like all the others, are kept per dispatcher instance; only the method ids
    // are static.
    keyWritingHandlers = AbstractDelegate.combine(keyWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeKeyWritingListener(final IEventHandler<WriteEventArgs> handler) {
    keyWritingHandlers = AbstractDelegate.remove(keyWritingHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseKeyWriting(Object sender, WriteEventArgs args) {
    if (keyWritingHandlers != null) {
      keyWritingHandlers.onEvent(sender, args);
    }
  }

  @Override
  public final void addKeyWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    keyWrittenHandlers = AbstractDelegate.combine(keyWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  @Override
  public final void removeKeyWrittenListener(final IEventHandler<WriteEventArgs> handler) {
    keyWrittenHandlers = AbstractDelegate.remove(keyWrittenHandlers, IEventHandler.Delegate.create(handler));
  }

  public final void raiseKeyWritten(Object sender, WriteEventArgs args) {
    if (keyWrittenHandlers != null) {
      keyWrittenHandlers.onEvent(sender, args);
    }
  }

  /**
   * Whether the value is shared as a singleton: its type is marked for
   * {@link SingletonSerialization}, so it is written by reference to its single instance.
   */
  public final boolean shouldShare(Object value) {
    // Tests the runtime class of the value, not its declared type; null gives false, and a
    // subclass counts only if it carries the annotation itself or inherits it through @Inherited
    // on the annotation type. The annotation must also be retained at run time for this check to
    // see it.
    return value != null && value.getClass().isAnnotationPresent(SingletonSerialization.class);
  }

  /**
   * Whether the listeners of this dispatcher write the item themselves: a shared singleton while
   * GraphML-writing listeners are registered.
   */
  public final boolean canHandle(Object item) {
    // The listener check comes first and short-circuits, so with no GraphML-writing listeners the
    // item is never inspected; for example an annotated value gives false until a GraphML-writing
    // listener is added here, then true.
    return graphMLWritingHandlers != null && shouldShare(item);
  }

  /**
   * Adds sixteen forwarding delegates to events, one per event, each bound to this dispatcher and
   * the id of the same event; when events raises, say, its node-written event, the delegate calls
   * this.raiseNodeWritten with that sender and args. events must not be this dispatcher, since
   * each forwarding delegate would then call again the raise method that invoked it, without end.
   */
  public final void registerHandlers(IWriteEvents events) {
    events.addDataWrittenListener(createHandler(this, writtenDataId));
    events.addDataWritingListener(createHandler(this, writingDataId));
    events.addDocumentWrittenListener(createHandler(this, writtenDocumentId));
    events.addDocumentWritingListener(createHandler(this, writingDocumentId));
    events.addEdgeWrittenListener(createHandler(this, writtenEdgeId));
    events.addEdgeWritingListener(createHandler(this, writingEdgeId));
    events.addGraphMLWrittenListener(createHandler(this, writtenGraphMLId));
    events.addGraphMLWritingListener(createHandler(this, writingGraphMLId));
    events.addGraphWrittenListener(createHandler(this, writtenGraphId));
    events.addGraphWritingListener(createHandler(this, writingGraphId));
    events.addKeyWrittenListener(createHandler(this, writtenKeyId));
    events.addKeyWritingListener(createHandler(this, writingKeyId));
    events.addNodeWrittenListener(createHandler(this, writtenNodeId));
    events.addNodeWritingListener(createHandler(this, writingNodeId));
    events.addPortWrittenListener(createHandler(this, writtenPortId));
    events.addPortWritingListener(createHandler(this, writingPortId));

  }

  // Wraps the dispatcher's raise method that matches the given method id into a delegate.
  static IEventHandler.Delegate<WriteEventArgs> createHandler(WriteEventDispatcher dispatcher, final MethodId method) {
    // The delegate carries the dispatcher and id as well as the anonymous handler; the handler
    // captures both, so the id picks the target raise method only when the event fires.
    return new IEventHandler.Delegate<WriteEventArgs>(dispatcher, method, new IEventHandler<WriteEventArgs>() {
      @Override
      public void onEvent(Object sender, WriteEventArgs args) {
        // Each branch returns right after its raise call, so at most one raise method runs per
        // event; for example writtenNodeId fails the checks for the two port ids and writingNodeId
        // and is matched by the fourth check, which calls raiseNodeWritten.
        if (method == writingPortId) {
          dispatcher.raisePortWriting(sender, args);
          return;
        }
        if (method == writtenPortId) {
          dispatcher.raisePortWritten(sender, args);
          return;
        }
        if (method == writingNodeId) {
          dispatcher.raiseNodeWriting(sender, args);
          return;
        }
        if (method == writtenNodeId) {
          dispatcher.raiseNodeWritten(sender, args);
          return;
        }
        if (method == writingKeyId) {
          dispatcher.raiseKeyWriting(sender, args);
          return;
        }
        if (method == writtenKeyId) {
          dispatcher.raiseKeyWritten(sender, args);
          return;
        }
        if (method == writingGraphId) {
          dispatcher.raiseGraphWriting(sender, args);
          return;
        }
        if (method == writtenGraphId) {
          dispatcher.raiseGraphWritten(sender, args);
          return;
        }
        // Forwarding a GraphML-writing event calls this dispatcher's chain, but registering with a
        // source does not by itself make canHandle true; only listeners added to this dispatcher
        // do.
        if (method == writingGraphMLId) {
          dispatcher.raiseGraphMLWriting(sender, args);
          return;
        }
        if (method == writtenGraphMLId) {
          dispatcher.raiseGraphMLWritten(sender, args);
          return;
        }
        if (method == writingEdgeId) {
          dispatcher.raiseEdgeWriting(sender, args);
          return;
        }
        if (method == writtenEdgeId) {
          dispatcher.raiseEdgeWritten(sender, args);
          return;
        }
        if (method == writingDocumentId) {
          dispatcher.raiseDocumentWriting(sender, args);
          return;
        }
        if (method == writtenDocumentId) {
          dispatcher.raiseDocumentWritten(sender, args);
          return;
        }
        // The data ids are tested last, after fourteen reference comparisons have failed.
        if (method == writingDataId) {
          dispatcher.raiseDataWriting(sender, args);
          return;
        }
        // An event subscribed with the data-written id is forwarded to the data-written listeners.
        if (method == writtenDataId) {
          dispatcher.raiseDataWritten(sender, args);
          return;
        }
        // Reached only with an id other than the sixteen above; the exception comes from onEvent
        // while the source is raising its event, so it surfaces inside the source's raise call
        // rather than in createHandler.
        throw new IllegalArgumentException();
      }
    });
  }

}
