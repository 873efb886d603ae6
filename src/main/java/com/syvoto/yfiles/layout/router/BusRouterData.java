/*
 * Collects per-edge and per-node settings for a bus routing run and hands them to the layout graph
 * under the keys the router reads. Each getter creates an empty holder on first access and keeps
 * it, so callers can fill it in place; setters replace the holder as a whole. When the layout
 * runs, apply registers each holder with the adapter under its data provider key. These holders
 * cover edge descriptors naming which edges share a bus, plus the port constraints and candidates
 * for each edge end and each node. The abort handler is registered as a single value for the whole
 * graph.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.DpKeyItemCollection;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;

import java.util.Collection;

public class BusRouterData extends LayoutData
{
  private DpKeyItemCollection<IEdge> affectedEdges;
  private ItemMapping<IEdge, BusDescriptor> edgeDescriptors;
  private ItemMapping<IEdge, PortConstraint> sourcePortConstraints;
  private ItemMapping<IEdge, PortConstraint> targetPortConstraints;
  /**
   * Source and target candidates are kept in separate mappings, so the two ends of one edge can be
   * given different candidate collections.
   */
  private ItemMapping<IEdge, Collection<PortCandidate>> sourcePortCandidates;
  private ItemMapping<IEdge, Collection<PortCandidate>> targetPortCandidates;
  /**
   * Keyed by node rather than by edge, so one candidate set is given per node.
   */
  private ItemMapping<INode, PortCandidateSet> nodePortCandidateSets;
  private AbortHandler abortHandler;

  public final DpKeyItemCollection<IEdge> getAffectedEdges()
  {
    // A new collection bound to the default affected-edges key is built on every call, but it is
    // stored and returned only when no collection is held yet; otherwise the held one is returned
    // and the new one is dropped.
    DpKeyItemCollection coll = new DpKeyItemCollection();
    coll.setDpKey(BusRouter.DEFAULT_AFFECTED_EDGES_DPKEY);
    return this.affectedEdges != null ? this.affectedEdges : (this.affectedEdges = coll);
  }

  public final void setAffectedEdges(DpKeyItemCollection<IEdge> value)
  {
    this.affectedEdges = value;
  }

  public final ItemMapping<IEdge, BusDescriptor> getEdgeDescriptors()
  {
    return this.edgeDescriptors != null ? this.edgeDescriptors : (this.edgeDescriptors = new ItemMapping());
  }

  public final void setEdgeDescriptors(ItemMapping<IEdge, BusDescriptor> value)
  {
    this.edgeDescriptors = value;
  }

  public final ItemMapping<IEdge, PortConstraint> getSourcePortConstraints()
  {
    return this.sourcePortConstraints != null ? this.sourcePortConstraints : (this.sourcePortConstraints = new ItemMapping());
  }

  public final void setSourcePortConstraints(ItemMapping<IEdge, PortConstraint> value)
  {
    this.sourcePortConstraints = value;
  }

  public final ItemMapping<IEdge, PortConstraint> getTargetPortConstraints()
  {
    return this.targetPortConstraints != null ? this.targetPortConstraints : (this.targetPortConstraints = new ItemMapping());
  }

  public final void setTargetPortConstraints(ItemMapping<IEdge, PortConstraint> value)
  {
    this.targetPortConstraints = value;
  }

  public final ItemMapping<IEdge, Collection<PortCandidate>> getSourcePortCandidates()
  {
    return this.sourcePortCandidates != null ? this.sourcePortCandidates : (this.sourcePortCandidates = new ItemMapping());
  }

  public final void setSourcePortCandidates(ItemMapping<IEdge, Collection<PortCandidate>> value)
  {
    this.sourcePortCandidates = value;
  }

  public final ItemMapping<IEdge, Collection<PortCandidate>> getTargetPortCandidates()
  {
    return this.targetPortCandidates != null ? this.targetPortCandidates : (this.targetPortCandidates = new ItemMapping());
  }

  public final void setTargetPortCandidates(ItemMapping<IEdge, Collection<PortCandidate>> value)
  {
    this.targetPortCandidates = value;
  }

  public final ItemMapping<INode, PortCandidateSet> getNodePortCandidateSets()
  {
    return this.nodePortCandidateSets != null ? this.nodePortCandidateSets : (this.nodePortCandidateSets = new ItemMapping());
  }

  public final void setNodePortCandidateSets(ItemMapping<INode, PortCandidateSet> value)
  {
    this.nodePortCandidateSets = value;
  }

  public final AbortHandler getAbortHandler()
  {
    // A fresh handler is created on first access and kept, so later calls and apply see the same
    // instance.
    return this.abortHandler != null ? this.abortHandler : (this.abortHandler = new AbortHandler());
  }

  public final void setAbortHandler(AbortHandler value)
  {
    this.abortHandler = value;
  }

  public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, CopiedLayoutGraph clonedGraph)
  {
    // Reads the fields directly instead of calling the getters, so apply itself never creates
    // empty holders for settings that were never touched.
    addDpKeyItemCollection(adapter, layout, BusRouter.DEFAULT_AFFECTED_EDGES_DPKEY, this.affectedEdges);
    addItemMapping(adapter, layout, BusRouter.EDGE_DESCRIPTOR_DPKEY, this.edgeDescriptors);
    addItemMapping(adapter, layout, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, this.sourcePortConstraints);
    addItemMapping(adapter, layout, PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, this.targetPortConstraints);
    addItemMapping(adapter, layout, PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY, this.sourcePortCandidates);
    addItemMapping(adapter, layout, PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY, this.targetPortCandidates);
    addItemMapping(adapter, layout, PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY, this.nodePortCandidateSets);
    // Uses addConstant rather than a per-item mapping, so one handler value is registered for the
    // whole graph.
    addConstant(adapter, AbortHandler.ABORT_HANDLER_DPKEY, this.abortHandler);
  }
}
