/*
 * Holds the per-item settings for a recursive group layout: nine item mappings keyed by nodes or
 * edges, plus one abort handler. Each getter creates an empty mapping on first use and stores it,
 * so a caller can fill the returned mapping in place. A setter replaces the stored mapping
 * outright. apply() hands every field to addItemMapping under its data provider key, and the abort
 * handler to addConstant. Mappings must therefore be filled or set before apply() runs. A mapping
 * that was never fetched or set reaches those calls as null.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;

import java.util.Collection;

/**
 * Layout data for the class {@link RecursiveGroupLayout}.
 * 
 */
public class RecursiveGroupLayoutData extends LayoutData
{

	/**
	 * Like the other mapping fields, this stays null until its getter or setter is called, and
	 * apply() reads the field directly rather than through the getter.
	 */
	private ItemMapping<INode, ILayoutAlgorithm> groupNodeLayouts;
	private ItemMapping<INode, NodeHalo> nodeHalos;
	private ItemMapping<IEdge, Object> sourceSplitIds;
	private ItemMapping<IEdge, Object> targetSplitIds;
	private ItemMapping<IEdge, PortConstraint> sourcePortConstraints;
	private ItemMapping<IEdge, PortConstraint> targetPortConstraints;
	private ItemMapping<IEdge, Collection<PortCandidate>> sourcePortCandidates;
	private ItemMapping<IEdge, Collection<PortCandidate>> targetPortCandidates;
	private ItemMapping<INode, PortCandidateSet> nodePortCandidateSets;
	private AbortHandler abortHandler;

	/**
	 * Returns an item mapping that contains the {@link ILayoutAlgorithm} for all
	 * group nodes in the recursive input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setGroupNodeLayouts(ItemMapping)
	 */
	public final ItemMapping<INode, ILayoutAlgorithm> getGroupNodeLayouts()
	{
		// Lazy creation: the first call stores a new empty mapping, and later calls return that
		// same instance, so entries added to it are kept.
		if (this.groupNodeLayouts != null) {
			return this.groupNodeLayouts;
		}
		// The assignment expression both caches the new mapping and returns it, so the field and
		// the returned value are always the same object.
		return this.groupNodeLayouts = new ItemMapping<INode, ILayoutAlgorithm>();
	}

	/**
	 * Sets the layout algorithms for all group nodes.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getGroupNodeLayouts()
	 */
	public final void setGroupNodeLayouts(ItemMapping<INode, ILayoutAlgorithm> groupNodeLayouts)
	{
		// Passing null is accepted, and the next getGroupNodeLayouts() call then replaces it with
		// a fresh empty mapping.
		this.groupNodeLayouts = groupNodeLayouts;
	}

	/**
	 * Returns an item mapping that contains a configured {@link NodeHalo} for each group node in the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setNodeHalos(ItemMapping)
	 */
	public final ItemMapping<INode, NodeHalo> getNodeHalos()
	{
		// Same lazy pattern as for the layouts: the halo mapping exists only after this getter or
		// setNodeHalos has run.
		if (this.nodeHalos != null) {
			return this.nodeHalos;
		}
		return this.nodeHalos = new ItemMapping<INode, NodeHalo>();
	}

	/**
	 * Specifies the halos for group nodes.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getNodeHalos()
	 */
	public final void setNodeHalos(ItemMapping<INode, NodeHalo> nodeHalos)
	{
		// Replaces any mapping returned earlier by getNodeHalos(), so entries added to that older
		// instance no longer reach apply().
		this.nodeHalos = nodeHalos;
	}

	/**
	 * Returns an item mapping that contains one source split id for each edge of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setSourceSplitIds(ItemMapping)
	 */
	public final ItemMapping<IEdge, Object> getSourceSplitIds()
	{
		if (this.sourceSplitIds != null) {
			return this.sourceSplitIds;
		}
		// Split ids are stored as plain Object values, so any key type the layout compares can be
		// used.
		return this.sourceSplitIds = new ItemMapping<IEdge, Object>();
	}

	/**
	 * Specifies the source split ids of the edges.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getSourceSplitIds()
	 */
	public final void setSourceSplitIds(ItemMapping<IEdge, Object> sourceSplitIds)
	{
		// A null value here is replaced by an empty mapping on the next getSourceSplitIds() call.
		this.sourceSplitIds = sourceSplitIds;
	}

	/**
	 * Returns an item mapping that contains one target split id for each edge of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setTargetSplitIds(ItemMapping)
	 */
	public final ItemMapping<IEdge, Object> getTargetSplitIds()
	{
		if (this.targetSplitIds != null) {
			return this.targetSplitIds;
		}
		// Created separately from the source split ids, so an edge can carry different ids at its
		// two ends.
		return this.targetSplitIds = new ItemMapping<IEdge, Object>();
	}

	/**
	 * Specifies the target split ids of the edges.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getTargetSplitIds()
	 */
	public final void setTargetSplitIds(ItemMapping<IEdge, Object> targetSplitIds)
	{
		this.targetSplitIds = targetSplitIds;
	}

	/**
	 * Returns an item mapping that contains one source {@link PortConstraint} for each edge of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setSourcePortConstraints(ItemMapping)
	 */
	public final ItemMapping<IEdge, PortConstraint> getSourcePortConstraints()
	{
		if (this.sourcePortConstraints != null) {
			return this.sourcePortConstraints;
		}
		// Source and target constraints live in separate mappings and go under separate keys in
		// apply().
		return this.sourcePortConstraints = new ItemMapping<IEdge, PortConstraint>();
	}

	/**
	 * Specifies a constraint for the source endpoints of the edges.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getSourcePortConstraints()
	 */
	public final void setSourcePortConstraints(ItemMapping<IEdge, PortConstraint> sourcePortConstraints)
	{
		this.sourcePortConstraints = sourcePortConstraints;
	}

	/**
	 * Returns an item mapping that contains one target {@link PortConstraint} for each edge of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setTargetPortConstraints(ItemMapping)
	 */
	public final ItemMapping<IEdge, PortConstraint> getTargetPortConstraints()
	{
		if (this.targetPortConstraints != null) {
			return this.targetPortConstraints;
		}
		// Created on first request, matching the other getters.
		return this.targetPortConstraints = new ItemMapping<IEdge, PortConstraint>();
	}

	/**
	 * Specifies a constraint for the target endpoints of the edges.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getTargetPortConstraints()
	 */
	public final void setTargetPortConstraints(ItemMapping<IEdge, PortConstraint> targetPortConstraints)
	{
		this.targetPortConstraints = targetPortConstraints;
	}

	/**
	 * Returns an item mapping that contains one collection of source port candidates for each edge
	 * of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setSourcePortCandidates(ItemMapping)
	 */
	public final ItemMapping<IEdge, Collection<PortCandidate>> getSourcePortCandidates()
	{
		if (this.sourcePortCandidates != null) {
			return this.sourcePortCandidates;
		}
		// Each edge maps to a whole collection of candidates, not to one candidate.
		return this.sourcePortCandidates = new ItemMapping<IEdge, Collection<PortCandidate>>();
	}

	/**
	 * Specifies a collection of port candidates for the source endpoints of edges.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getSourcePortCandidates()
	 */
	public final void setSourcePortCandidates(ItemMapping<IEdge, Collection<PortCandidate>> sourcePortCandidates)
	{
		this.sourcePortCandidates = sourcePortCandidates;
	}

	/**
	 * Returns an item mapping that contains one collection of target port candidates for each edge
	 * of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setTargetPortCandidates(ItemMapping)
	 */
	public final ItemMapping<IEdge, Collection<PortCandidate>> getTargetPortCandidates()
	{
		if (this.targetPortCandidates != null) {
			return this.targetPortCandidates;
		}
		// Built independently of the source candidates, so filling one side leaves the other
		// empty.
		return this.targetPortCandidates = new ItemMapping<IEdge, Collection<PortCandidate>>();
	}

	/**
	 * Specifies a collection of port candidates for the target endpoints of edges.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getTargetPortCandidates()
	 */
	public final void setTargetPortCandidates(ItemMapping<IEdge, Collection<PortCandidate>> targetPortCandidates)
	{
		this.targetPortCandidates = targetPortCandidates;
	}

	/**
	 * Returns an item mapping that contains one {@link PortCandidateSet} for each node of the input graph.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#setNodePortCandidateSets(ItemMapping)
	 */
	public final ItemMapping<INode, PortCandidateSet> getNodePortCandidateSets()
	{
		if (this.nodePortCandidateSets != null) {
			return this.nodePortCandidateSets;
		}
		// Keyed by node rather than edge, unlike the two port candidate mappings above.
		return this.nodePortCandidateSets = new ItemMapping<INode, PortCandidateSet>();
	}

	/**
	 * Specifies a candidate set for the edge placements on the border of a node.
	 * @see com.syvoto.yfiles.layout.RecursiveGroupLayoutData#getNodePortCandidateSets()
	 */
	public final void setNodePortCandidateSets(ItemMapping<INode, PortCandidateSet> nodePortCandidateSets)
	{
		this.nodePortCandidateSets = nodePortCandidateSets;
	}

	/**
	 * Returns the abort handler, creating one if none is set.
	 */
	public final AbortHandler getAbortHandler()
	{
		// Returns the stored handler once it exists; otherwise it creates one, so the handler
		// passed on by apply() is the same object the caller holds.
		if (this.abortHandler != null) {
			return this.abortHandler;
		}
		return this.abortHandler = new AbortHandler();
	}

	/**
	 * A null handler reaches apply() as null unless getAbortHandler() is called again first.
	 */
	public final void setAbortHandler(AbortHandler abortHandler)
	{
		this.abortHandler = abortHandler;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm, CopiedLayoutGraph graph)
	{
		// Each call pairs one field with its data provider key. Reordering the calls changes only
		// the order in which keys are registered, not which value goes with which key.
		addItemMapping(adapter, algorithm, RecursiveGroupLayout.GROUP_NODE_LAYOUT_DPKEY, this.groupNodeLayouts);
		addItemMapping(adapter, algorithm, NodeHalo.NODE_HALO_DPKEY, this.nodeHalos);
		addItemMapping(adapter, algorithm, RecursiveGroupLayout.SOURCE_SPLIT_ID_DPKEY, this.sourceSplitIds);
		addItemMapping(adapter, algorithm, RecursiveGroupLayout.TARGET_SPLIT_ID_DPKEY, this.targetSplitIds);
		addItemMapping(adapter, algorithm, PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, this.sourcePortConstraints);
		addItemMapping(adapter, algorithm, PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, this.targetPortConstraints);
		addItemMapping(adapter, algorithm, PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY, this.sourcePortCandidates);
		addItemMapping(adapter, algorithm, PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY, this.targetPortCandidates);
		addItemMapping(adapter, algorithm, PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY, this.nodePortCandidateSets);
		// The abort handler is registered as one constant value rather than as a per-item mapping,
		// and only the adapter is passed here.
		addConstant(adapter, AbortHandler.ABORT_HANDLER_DPKEY, this.abortHandler);
	}


}
