/*
 * Records sequence constraints as a separate graph. Every distinct id object gets one node, each
 * before or after constraint becomes an edge from the earlier to the later node, and head or tail
 * placement becomes a boolean in a node map. The id-to-node map and the flag map are published on
 * the constraint graph, and the constraint graph is registered on the layout graph under the
 * memento key, so later stages can read all of it through data providers. dispose removes those
 * registrations and empties the constraint graph.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashMap;

/**
 * Implementation of the {@link ISequenceConstraintFactory} interface.
 */
class SequenceConstraints extends SequenceConstraintKeys implements ISequenceConstraintFactory {

  /**
   * Not final because dispose sets it to null, so a second dispose skips the layout-graph step.
   */
  private Graph graph;
  private final Graph constraintGraph;
  private final HashMap nodesByReference;
  private final INodeMap headFlags;
 
  /**
   * Initializes a new instance of the SequenceConstraints class
   */
  public SequenceConstraints(Graph graph) {
    this.graph = graph;
    this.constraintGraph = new Graph();
    this.nodesByReference = new HashMap();
    this.headFlags = constraintGraph.createNodeMap();
    this.constraintGraph.addDataProvider(id2NodeDpKey, DataProviders.createConstantDataProvider(this.nodesByReference));
    this.constraintGraph.addDataProvider(headTailDpKey, this.headFlags);

    // A null graph is allowed; the constraints are then reachable only through getMemento.
    if (graph != null) {
      graph.addDataProvider(SequenceConstraintKeys2.MEMENTO_DP_KEY, DataProviders.createConstantDataProvider(constraintGraph));
    }
  }
  
  
  /**
   * The implementation returns the constraintGraph that knows about all
   * associated constraints.
   */
  @Override
  public Object getMemento() {
    return this.constraintGraph;
  }
  

  /**
   * Disposes or removes all constraints handled by this object.
   */
  @Override
  public void dispose() {
    if (graph != null) {
      graph.removeDataProvider(SequenceConstraintKeys2.MEMENTO_DP_KEY);
      graph = null;
    }
    // The flag provider is removed before its map is disposed, so nothing reads the freed map
    // through the constraint graph.
    this.constraintGraph.removeDataProvider(headTailDpKey);
    this.constraintGraph.removeDataProvider(id2NodeDpKey);
    this.nodesByReference.clear();
    this.constraintGraph.clear();
    this.constraintGraph.disposeNodeMap(this.headFlags);
  }


  @Override
  public void addPlaceNodeBeforeConstraint(Object referenceNodeId, Object beforeNodeId) {
    if (referenceNodeId == null) {
      throw new IllegalArgumentException("reference == null");
    }
    if (beforeNodeId == null) {
      throw new IllegalArgumentException("before == null");
    }
    // The edge runs from the earlier to the later node: before(r, b) yields edge b->r.
    constraintGraph.createEdge(getNodeFor(beforeNodeId), getNodeFor(referenceNodeId));
  }


  @Override
  public void addPlaceNodeAfterConstraint(Object referenceNodeId, Object afterNodeId) {
    if (referenceNodeId == null) {
      throw new IllegalArgumentException("reference == null");
    }
    if (afterNodeId == null) {
      throw new IllegalArgumentException("after == null");
    }
    // after(r, a) yields edge r->a, the same direction convention as for before constraints.
    constraintGraph.createEdge(getNodeFor(referenceNodeId), getNodeFor(afterNodeId));
  }


  @Override
  public void addPlaceNodeAtHeadConstraint(Object placingNodeId) {
    if (placingNodeId == null) {
      throw new IllegalArgumentException("null");
    }
    // true marks head and false marks tail; a later call for the same id overwrites the earlier
    // flag.
    setHeadFlag(getNodeFor(placingNodeId), true);
  }


  @Override
  public void addPlaceNodeAtTailConstraint(Object placingNodeId) {
    if (placingNodeId == null) {
      throw new IllegalArgumentException("null");
    }
    setHeadFlag(getNodeFor(placingNodeId), false);
  }


  private final Node getNodeFor(Object placingNodeId) {
    // Ids are matched by equals and hashCode, so equal ids share one node, which is created the
    // first time an id is seen.
    Node node = (Node)nodesByReference.get(placingNodeId);
    if (node == null) {
      node = constraintGraph.createNode();
      nodesByReference.put(placingNodeId, node);
    }
    return node;
  }
  
  
  private final void setHeadFlag(Node node, boolean value) {
    this.headFlags.setBool(node, value);
  }
        
  
}
