/*
 * Creates dummy edges as separate edges through the callback, deciding for each end whether to
 * pass the folded graph's representative of the original edge's port. Both reuse flags default to
 * false, so by default null is passed for both ports.
 */
package com.syvoto.yfiles.graph;

/**
 * Dummy edge converter that adds dummy edges as separate edges, optionally reusing the
 * ports of the original edge.
 */
public class DefaultDummyEdgeConverter extends AbstractDummyEdgeConverter {
    private boolean masterPortsReusing;

    public final boolean isMasterPortsReusingEnabled() {
        return this.masterPortsReusing;
    }

    public final void setMasterPortsReusingEnabled(boolean value) {
        this.masterPortsReusing = value;
    }

    private boolean dummyNodePortsReusing;

    public final boolean isDummyNodePortsReusingEnabled() {
        return this.dummyNodePortsReusing;
    }

    public final void setDummyNodePortsReusingEnabled(boolean value) {
        this.dummyNodePortsReusing = value;
    }

    public IEdge addDummyEdge(IAddDummyEdgeCallback dummyEdgeCallback, IFoldedGraph foldedGraph, IEdge originalEdge, INode startNode, boolean startAtSource, INode endNode, boolean endAtTarget) {
        // decide about reusing ports
        boolean sourcePortReuseNeeded = (startAtSource && this.dummyNodePortsReusing) || (!startAtSource && this.masterPortsReusing);
        boolean targetPortReuseNeeded = (endAtTarget && this.dummyNodePortsReusing) || (!endAtTarget && this.masterPortsReusing);
        // add the dummy edge with reused ports
        return dummyEdgeCallback.addAsSeparateEdge(sourcePortReuseNeeded ? foldedGraph.getRepresentative((com.syvoto.yfiles.model.IModelItem) originalEdge.getSourcePort()) : null, targetPortReuseNeeded ? foldedGraph.getRepresentative((com.syvoto.yfiles.model.IModelItem) originalEdge.getTargetPort()) : null);
    }
}
