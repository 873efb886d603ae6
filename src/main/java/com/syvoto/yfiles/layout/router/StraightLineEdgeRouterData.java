/*
 * Gathers the input a straight-line edge router reads from the graph: which edges and nodes are
 * affected and which port constraints apply at edge sources and targets. Each getter creates its
 * collection or mapping on first use and caches it, so callers fill the returned object in place,
 * while setters replace it. apply then registers all four under their data provider keys for the
 * given algorithm, so configuration must be finished before apply runs.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.DpKeyItemCollection;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;

public class StraightLineEdgeRouterData extends LayoutData {
  /**
   * Null until a getter or setter supplies a value.
   */
  private DpKeyItemCollection<IEdge> affectedEdges;
  private DpKeyItemCollection<INode> affectedNodes;
  private ItemMapping<IEdge,PortConstraint> sourcePortConstraints;
  private ItemMapping<IEdge,PortConstraint> targetPortConstraints;

  /**
   * Returns the currently affected edges.
   */
  public final DpKeyItemCollection<IEdge> getAffectedEdges() {
    // A collection tagged with the affected-edges key is built on every call but kept only when no
    // value is stored yet. A collection given through setAffectedEdges is returned unchanged,
    // without its key being set here.
    DpKeyItemCollection<IEdge> result = new DpKeyItemCollection<IEdge>();
    result.setDpKey(LayoutKeys.AFFECTED_EDGES_DPKEY);
    if( affectedEdges != null ) {
      result = affectedEdges;
    } else {
      affectedEdges = result;
    }
    return  result;
  }

  /**
   * Sets the affected edges.
   */
  public final void setAffectedEdges( DpKeyItemCollection<IEdge> value ) {
    // Passing null makes the next getter call create a fresh collection.
    affectedEdges = value;
  }

  /**
   * Returns the currently affected nodes.
   */
  public final DpKeyItemCollection<INode> getAffectedNodes() {
    // Same lazy pattern as getAffectedEdges, tagged with the affected-nodes key instead.
    DpKeyItemCollection<INode> result = new DpKeyItemCollection<INode>();
    result.setDpKey(LayoutKeys.AFFECTED_NODES_DPKEY);
    if( affectedNodes != null ) {
      result = affectedNodes;
    } else {
      affectedNodes = result;
    }
    return  result;
  }

  /**
   * Sets the affected nodes.
   */
  public final void setAffectedNodes( DpKeyItemCollection<INode> value ) {
    affectedNodes = value;
  }

  /**
   * Returns the mapping of edges to source port constraint for
   * the affected edges.
   */
  public final ItemMapping<IEdge,PortConstraint> getSourcePortConstraints() {
    ItemMapping<IEdge, PortConstraint> result;
    if( sourcePortConstraints != null ) {
      result = sourcePortConstraints;
    } else {
      // Created once and stored, so repeated calls return the same mapping and entries added to it
      // reach apply.
      result = new ItemMapping<IEdge, PortConstraint>();
      sourcePortConstraints = result;
    }
    return  result;
  }

  /**
   * Sets the mapping of edges to source port constraint for
   * the affected edges.
   */
  public final void setSourcePortConstraints( ItemMapping<IEdge,PortConstraint> value ) {
    sourcePortConstraints = value;
  }

  /**
   * Returns the mapping of edges to target port constraint for
   * the affected edges.
   */
  public final ItemMapping<IEdge,PortConstraint> getTargetPortConstraints() {
    ItemMapping<IEdge, PortConstraint> result;
    if( targetPortConstraints != null ) {
      result = targetPortConstraints;
    } else {
      // Mirrors getSourcePortConstraints for the target end of each edge.
      result = new ItemMapping<IEdge, PortConstraint>();
      targetPortConstraints = result;
    }
    return  result;
  }

  /**
   * Sets the mapping of edges to target port constraint for
   * the affected edges.
   */
  public final void setTargetPortConstraints( ItemMapping<IEdge,PortConstraint> value ) {
    targetPortConstraints = value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void apply( LayoutGraphAdapter adapter, ILayoutAlgorithm layoutAlgorithm, CopiedLayoutGraph graph ) {
    // Passes the fields as they stand, so any item never touched through a getter or setter is
    // handed on as null.
    addDpKeyItemCollection( adapter, layoutAlgorithm, LayoutKeys.AFFECTED_EDGES_DPKEY, affectedEdges );
    addDpKeyItemCollection( adapter, layoutAlgorithm, LayoutKeys.AFFECTED_NODES_DPKEY, affectedNodes );
    addItemMapping( adapter, layoutAlgorithm, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, sourcePortConstraints );
    addItemMapping( adapter, layoutAlgorithm, PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetPortConstraints );
  }
}
