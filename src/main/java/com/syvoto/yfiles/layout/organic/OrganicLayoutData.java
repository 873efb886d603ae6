/*
 * Collects per-item and per-graph settings for OrganicLayout (affected nodes, preferred edge
 * lengths, minimum node distances, group node modes, halos, edge directedness, an abort handler
 * and partition grid data) and registers them with the layout graph adapter when the layout runs.
 * Each getter creates and caches an empty holder on first access, so callers can fill it in place.
 * The setters replace the holder, including with null. When apply is called, it hands each stored
 * field to the matching registration helper under its data provider key.
 */
package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutGraphAdapter;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PartitionGridData;

/**
 * This class describes dependent parameters for the <code>OrganicLayout</code>.
 * In addition to the parameters that are part of the layout specification,
 * other dependent parameters like abort flag and preferred edge lengths parameter
 * can be specified using instances of this class.
 */
public class OrganicLayoutData extends LayoutData {
    /**
     * Every holder field starts as null and gets a value only when its getter is first called or
     * its setter is used.
     */
    private ItemCollection<INode> affectedNodes;
    private ItemMapping<IEdge,Double> preferredEdgeLengths;
    private ItemMapping<INode,Double> minimumNodeDistances;
    private ItemMapping<INode,GroupNodeMode> groupNodeModes;
    private ItemMapping<INode,NodeHalo> nodeHalos;

    /**
     * A single handler for the whole layout run, not a per-item mapping; apply registers it as a
     * constant.
     */
    private AbortHandler abortHandler;
    /**
     * Applied only when present; see the null check in apply.
     */
    private PartitionGridData partitionGridData;
    private ItemMapping<IEdge,Double> edgeDirectedness;


    /**
     * Creates a new instance.
     */
    public OrganicLayoutData(){
    }

    /**
     * Gets data provider that specifies which nodes should be affected (moved) by the layout.
     */
    public final ItemCollection<INode> getAffectedNodes() {
        // The first call stores a new empty collection, so later calls return the same instance
        // and edits made through it are kept for apply.
        return affectedNodes != null ? affectedNodes : (affectedNodes = new ItemCollection<INode>());
    }

    /**
     * Sets data provider that specifies which nodes should be affected (moved) by the layout.
     */
    public final void setAffectedNodes(ItemCollection<INode> value) {
        // Setting null makes the next getter call create a fresh empty collection.
        this.affectedNodes = value;
    }

    /**
     * Gets data provider that maps each edge to a preferred length of that edge.
     */
    public final ItemMapping<IEdge,Double> getPreferredEdgeLengths() {
        // Same lazy pattern as the affected nodes: an empty mapping is created once and then
        // reused.
        return preferredEdgeLengths != null ? preferredEdgeLengths : (preferredEdgeLengths = new ItemMapping<IEdge,Double>());
    }

    /**
     * Sets data provider that maps each edge to a preferred length of that edge.
     */
    public final void setPreferredEdgeLengths(ItemMapping<IEdge,Double> value) {
        this.preferredEdgeLengths = value;
    }

    /**
     * Gets data provider that maps each node to a minimum distance for this node.
     */
    public final ItemMapping<INode,Double> getMinimumNodeDistances() {
        // Lazily created; apply registers it under ShuffleLayout's minimum distance key rather
        // than an OrganicLayout key.
        return minimumNodeDistances != null ? minimumNodeDistances : (minimumNodeDistances = new ItemMapping<INode,Double>());
    }

    /**
     * Sets data provider that maps each node to a minimum distance for this node.
     */
    public final void setMinimumNodeDistances(ItemMapping<INode,Double> value) {
        this.minimumNodeDistances = value;
    }

    /**
     * Gets data provider that specifies a {@link GroupNodeMode} for group nodes of the graph.
     */
    public final ItemMapping<INode, GroupNodeMode> getGroupNodeModes() {
        // Lazily created and reused like the other mappings.
        return groupNodeModes != null ? groupNodeModes : (groupNodeModes = new ItemMapping<INode, GroupNodeMode>());
    }

    /**
     * Sets data provider that specifies a {@link GroupNodeMode} for group nodes of the graph.
     */
    public final void setGroupNodeModes(ItemMapping<INode, GroupNodeMode> value) {
        this.groupNodeModes = value;
    }

    /**
     * Gets data provider that maps each node to a specific <code>NodeHalo</code> object,
     * to be (temporarily) added to a node for the duration of the layout.
     */
    public final ItemMapping<INode,NodeHalo> getNodeHalos() {
        // Lazily created; apply registers it under NodeHalo's own key.
        return nodeHalos != null ? nodeHalos : (nodeHalos = new ItemMapping<INode,NodeHalo>());
    }

    /**
     * Sets data provider that maps each node to a specific <code>NodeHalo</code> object,
     * to be (temporarily) added to a node for the duration of the layout.
     */
    public final void setNodeHalos(ItemMapping<INode,NodeHalo> value) {
        this.nodeHalos = value;
    }

    /**
     * Gets interface for asynchronously aborting an <code>OrganicLayout</code>.
     */
    public final AbortHandler getAbortHandler() {
        // The first access creates a new AbortHandler and caches it, so code that reads it before
        // the layout runs shares the instance that apply registers.
        return abortHandler != null ? abortHandler : (abortHandler = new AbortHandler());
    }

    /**
     * Sets interface for asynchronously aborting an <code>OrganicLayout</code>.
     */
    public final void setAbortHandler(AbortHandler value) {
        this.abortHandler = value;
    }

    /**
     * Gets data for non-default partitioning grid usage.
     */
    public final PartitionGridData getPartitionGridData() {
        // Lazily created; because it is then non-null, reading it also causes apply to run its
        // partition grid logic.
        return partitionGridData != null ? partitionGridData : (partitionGridData = new PartitionGridData());
    }

    /**
     * Sets data for non-default partitioning grid usage.
     */
    public final void setPartitionGridData(PartitionGridData value) {
        this.partitionGridData = value;
    }

    /**
     * Gets data provider that defines the amount of directedness for each edge.
     */
    public final ItemMapping<IEdge,Double> getEdgeDirectedness() {
        // Lazily created and reused like the other mappings.
        return edgeDirectedness != null ? edgeDirectedness : (edgeDirectedness = new ItemMapping<IEdge,Double>());
    }

    /**
     * Sets data provider that defines the amount of directedness for each edge.
     */
    public final void setEdgeDirectedness(ItemMapping<IEdge,Double> value) {
        this.edgeDirectedness = value;
    }


    /**
     * {@inheritDoc}
     * This method assigns all data parameters to the corresponding parameter from the
     * layout's parameter list.
     */
    @Override
    public void apply(
            LayoutGraphAdapter layoutGraphAdapter, ILayoutAlgorithm layout, CopiedLayoutGraph layoutGraph) {
        // apply reads the fields directly rather than through the getters, so a property that was
        // never read or set reaches the helper as null.
        addCollection(layoutGraphAdapter, layout, OrganicLayout.AFFECTED_NODES_DPKEY, affectedNodes);
        addItemMapping(layoutGraphAdapter, layout, OrganicLayout.PREFERRED_EDGE_LENGTH_DPKEY, preferredEdgeLengths);
        // Minimum distances are published under ShuffleLayout's key, so they feed the shuffle step
        // rather than an OrganicLayout-specific key.
        addItemMapping(layoutGraphAdapter, layout, ShuffleLayout.MINIMUM_DISTANCE_DPKEY, minimumNodeDistances);
        addItemMapping(layoutGraphAdapter, layout, OrganicLayout.GROUP_NODE_MODE_DPKEY, groupNodeModes);
        addItemMapping(layoutGraphAdapter, layout, NodeHalo.NODE_HALO_DPKEY, nodeHalos);
        // Registered as one value for the whole graph; unlike the item mappings, this helper takes
        // no layout argument.
        addConstant(layoutGraphAdapter, AbortHandler.ABORT_HANDLER_DPKEY, abortHandler);
        addItemMapping(layoutGraphAdapter, layout, OrganicLayout.EDGE_DIRECTEDNESS_DPKEY, edgeDirectedness);
        // Partition grid data registers its own keys, and only when an instance exists.
        if (partitionGridData != null){
            partitionGridData.apply(layoutGraphAdapter, layout, layoutGraph);
        }
    }
}
