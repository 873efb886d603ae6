/*
 * Replaces grouped edges of a layered graph with chains of dummy edges that run through inserted
 * group nodes, and later rebuilds the original edges from the laid-out dummies.
 * insertEdgeGroupNodes walks each pair of neighbouring layers and inserts a source-group layer and
 * a target-group layer between them. It links group nodes that share a key across layers, hides
 * the original edges, and fills the group lists and the node-to-group maps. restoreEdgePaths reads
 * that state: it unhides each edge, stitches its bends together from the dummy layouts through
 * getUpperConnector and getLowerConnector, and deletes the group nodes. routeGroupEdges can then
 * straighten the bends of grouped edges with octilinear or polyline group routing, and clear drops
 * the shared state.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.WrappedObjectDataProvider;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Class that handles the edge grouping mechanism, including insertion and removal of group nodes and
 * edges and subsequent edge reconstruction.
 */
class EdgeGroupRouter {

    /**
     * Points count as aligned when their offset on the cross axis is below this value and smaller
     * than the offset on the main axis; for example, dx 0.5 with dy 10 is nearly vertical, but dx
     * 0.6 is not.
     */
    private static final double ALIGN_TOLERANCE = 0.51;
    /**
     * straightenEdgePath divides the edge's segment length by this value to get the leg length of
     * its diagonal corner cuts.
     */
    private static final double SQRT_TWO = Math.sqrt(2);

    /**
     * Source groups in the order their nodes were created; restoreEdgePaths rebuilds the upper
     * part of each grouped edge from them and then removes their nodes.
     */
    private YList upperGroups;
    /**
     * Target groups in creation order, used in the same way for the lower part of each grouped
     * edge.
     */
    private YList lowerGroups;
    /**
     * Maps each source group node to its group, so the path walk can step from a node to the
     * connector that carries a given edge; a node missing here ends the upper walk.
     */
    private Map<Object, Object> upperConnectors;
    /**
     * Maps each target group node to its group for the lower walk, which also stops when a
     * connector leaves a node found in the upper map.
     */
    private Map<Object, Object> lowerConnectors;
    /**
     * Resolves a computed lane index to its descriptor when a lane is chosen for a group node; it
     * is read only while grouping support is active.
     */
    private SwimlaneIndex swimlanes;

    public EdgeGroupRouter() {
    }

    SwimlaneIndex getSwimlanes() {
        return swimlanes;
    }

    void setSwimlanes(SwimlaneIndex swimlanes) {
        this.swimlanes = swimlanes;
    }

    /**
     * Inserts group nodes into the Graph and Layering that form the end-points of grouped edges.
     */
    public void insertEdgeGroupNodes(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp, IItemFactory dm, IEdgeMap layoutLabelData, WrappedObjectDataProvider labelPreferredPlacementDataProvider, HierarchicLayoutCore.IncrementalHintMap incrementalHints) {
        // Grouping support comes from a graph-level data provider; without it, or without a
        // swimlane index, group nodes are given no lane.
        IDataProvider groupStatusDP = graph.getDataProvider(HierarchicLayoutCore.GROUPING_SUPPORT_DP_KEY);
        GroupingSupport groupingSupport = groupStatusDP != null ? (GroupingSupport) groupStatusDP.get(graph) : null;
        boolean groupedSwimlanes = groupingSupport != null && groupingSupport.isActive() && swimlanes != null;
        EdgeRouteFilter edgeRouteFilter = EdgeRouteFilter.fromGraph(graph);
        // In subset mode, edges that the filter excludes are never grouped and stay visible as
        // they are.
        boolean routeSubset = edgeRouteFilter != null && edgeRouteFilter.isSubsetMode();
        upperConnectors = new HashMap<Object, Object>();
        // The maps are new on each run, so a connector from an earlier run can never be found
        // here.
        lowerConnectors = new HashMap<Object, Object>();

        // Save up all edges that should be hidden from the graph
        List<Edge> hiddenEdges = new ArrayList<Edge>(255);
        // Disambiguator for above to avoid duplicates, as we have to hide the source and target edges
        Collection<Edge> alreadyHiddenEdges = new HashSet<Edge>();

        // list of added edge group items for source groups and target groups
        upperGroups = new YList();
        // Both group lists are rebuilt on each run and stay filled until clear is called.
        lowerGroups = new YList();
        // maps the group key to the last source group that still has edges waiting for a target group
        Map<Object, EdgeGroup> upperPendingEdgeGroups = new HashMap<Object, EdgeGroup>();
        // maps the group key to the last target group, in order to chain multiple instances of the same group
        Map<Object, EdgeGroup> lowerPendingEdgeGroups = new HashMap<Object, EdgeGroup>();

        // edge groups of the current layer
        Map<Object, EdgeGroup> edgeGroups = new HashMap<Object, EdgeGroup>();
        // Keeps groups in order of first appearance, since hash map order is not stable; groups
        // are then processed from the last one to the first.
        List<EdgeGroup> edgeGroupsList = new ArrayList<EdgeGroup>(255);

        Node node;
        INodeData nodeData;
        Edge e;

        ILayer layer;
        ILayer dest;

        // labels placed at the source end, at the target end and in between
        List<LabelLayoutData> sourceLabels = new ArrayList<LabelLayoutData>();
        List<LabelLayoutData> targetLabels = new ArrayList<LabelLayoutData>();
        // These label buffers are reused for every group and edge and are cleared before each use.
        List<LabelLayoutData> labels = new ArrayList<LabelLayoutData>();

        // for each layer
        for (int layerIndex = 0; layerIndex < layers.size() - 1; layerIndex++) {
            // layers.size() is read again on each round because group layers are inserted during
            // the round. Example: for layers A, B, C at index 0, a source layer S and a target
            // layer T make A, S, T, B, C; layerIndex ends at 2, and the loop increment moves to B,
            // so an inserted layer is never scanned as a source layer.
            layer = layers.getLayer(layerIndex);
            // dest is taken before any insertion, so it stays the original next layer even after
            // group layers are placed in front of it.
            dest = layers.getLayer(layerIndex + 1);

            // clear out the info on the edge groups
            edgeGroups.clear();
            edgeGroupsList.clear();
            ILayer groupLayer = null;
            // Edges are gathered node by node, so the edges of one source node end up next to each
            // other in a group; the shared dummy edges below rely on this.
            for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
                node = (Node) cell.getInfo();
                for (e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
                    // only target nodes on further down layers require a group
                    if (ldp.getNodeData(e.target()).getLayer() <= layer.getIndex()) {
                        // Same-layer edges and edges that lead to an earlier layer get no source
                        // group.
                        continue;
                    }
                    // ignore when subset should be laid out and the edge is not part of the subset
                    if (routeSubset && edgeRouteFilter.isExcluded(e)) {
                        continue;
                    }

                    // find out which group the edge belongs to
                    Object groupKey = ldp.getEdgeData(e).getSourceGroup();
                    // A null key leaves the edge out of the source phase.
                    if (groupKey != null) {
                        EdgeGroup group = edgeGroups.get(groupKey);
                        if ((null == group)) {
                            group = new EdgeGroup(groupKey);
                            edgeGroups.put(groupKey, group);
                            edgeGroupsList.add(group);
                        }
                        group.edges.add(e);
                    }
                }
            }
            int groupIndex;
            // if there are edge groups on this layer, insert a new group node layer
            if (edgeGroups.size() > 0) {
                groupIndex = edgeGroupsList.size() - 1;
                //add new layer
                groupLayer = layers.insert(LayerType.SOURCE_GROUP_NODES, layerIndex + 1);
                // All groups found for this layer share one new SOURCE_GROUP_NODES layer placed
                // right after it; layerIndex now points at that new layer.
                layerIndex++;
            } else {
                // no groups found
                groupIndex = -1;
            }

            // iterate over the source groups and create a node for each
            while (groupIndex >= 0) {
                EdgeGroup group = edgeGroupsList.get(groupIndex);
                // True only when a hint map exists and every edge of the group has a sequential
                // incremental hint; then the group's new dummies and connectors also get the
                // sequential hint.
                boolean sequentialOut = isSequentialIncremental(group, incrementalHints);
                upperGroups.add(group);
                Node groupNode = dm.createEdgeGroupNode(groupLayer, group.group);
                group.groupNode = groupNode;
                // Registers the node so the upper walk in restoreEdgePaths can find the group from
                // it.
                upperConnectors.put(groupNode, group);

                // connect to the previous group of the same key that still has pending edges
                EdgeGroup ref = upperPendingEdgeGroups.get(group.group);
                // ref is an earlier source group with the same key that still holds edges waiting
                // for their target group. One connector chains the new node below ref, so edges
                // that share a key run through one column of group nodes.
                if (ref != null) {
                    // ref is kept in the pending map only while it has waiting edges, and the
                    // first of those edges is passed to the factory as the edge this connector
                    // stands for.
                    Edge firstPending = ref.pendingEdges.isEmpty() ? null : (Edge) ref.pendingEdges.iterator().next();
                    Edge connector = dm.createGroupNodeConnectorEdge(ref.groupNode, groupNode, firstPending);
                    // The connector becomes as thick as the thickest edge entering ref's node.
                    for (IEdgeCursor ec = ref.groupNode.getInEdgeCursor(null); ec.ok(); ec.next()) {
                        propagateThickness(connector, ec.edge(), ldp, dm);
                    }
                    if (sequentialOut) {
                        incrementalHints.setHint(connector, HierarchicLayoutCore.IncrementalHint.SEQUENTIAL_HINT);
                    }
                    // The same connector is this group's parentConnector and ref's downward
                    // connector; getLowerConnector and getUpperConnector each read one of the two.
                    group.parentConnector = connector;
                    ref.connector = connector;
                    group.parentGroup = ref;
                    ref.childGroup = group;

                    // take over the pending edges of the previous group
                    for (Object pendingEdge : ref.pendingEdges) {
                        // The set keeps an edge from being pending twice if it is taken over here
                        // and also met among this group's own edges.
                        if (group.edgeSet.add(pendingEdge)) {
                            group.pendingEdges.add(pendingEdge);
                        }
                    }
                    // ref retires: its pending collections are dropped, and its map entry is
                    // replaced below because the new group now holds those waiting edges.
                    ref.pendingEdges.clear();
                    ref.pendingEdges = null;
                    ref.edgeSet.clear();
                    ref.edgeSet = null;
                }

                // Lowest and highest lanes among the group's source nodes and among the targets of
                // its edges; they decide the group node's lane after the loop.
                SwimlaneDescriptor minGroupSwimLane = null;
                SwimlaneDescriptor maxGroupSwimlane = null;
                SwimlaneDescriptor minTargetSwimlane = null;
                SwimlaneDescriptor maxTargetSwimlane = null;
                // One dummy edge is made per distinct source node, and consecutive edges from the
                // same source share it.
                Edge dummyEdge = null;
                sourceLabels.clear();
                for (ListCell groupCell = group.edges.firstCell(); groupCell != null; groupCell = groupCell.succ()) {
                    e = (Edge) groupCell.getInfo();
                    boolean isReversed = ldp.getEdgeData(e).isReversed();
                    labels.clear();
                    node = e.source();

                    if (dummyEdge == null || node != dummyEdge.source()) {
                        // add labels of last dummy edge before we create a new one
                        if (sourceLabels.size() > 0 && dummyEdge != null) {
                            // The source-end labels collected for the previous dummy are attached
                            // before a new dummy starts, so each dummy gets only the labels of its
                            // own edges.
                            layoutLabelData.set(dummyEdge, sourceLabels.toArray(new LabelLayoutData[sourceLabels.size()]));
                            sourceLabels.clear();
                        }

                        // The dummy runs from the original source node into the group node.
                        dummyEdge = dm.createDummyEdge(node, groupNode, e, true, false);
                        propagateThickness(dummyEdge, e, ldp, dm);
                        if (sequentialOut) {
                            incrementalHints.setHint(dummyEdge, HierarchicLayoutCore.IncrementalHint.SEQUENTIAL_HINT);
                        }

                        // Only the node that opens a new dummy is counted, because later edges
                        // from the same source have the same lane.
                        if (groupedSwimlanes) {
                            nodeData = ldp.getNodeData(node);
                            if (nodeData != null) {
                                SwimlaneDescriptor desc = nodeData.getSwimLaneDescriptor();
                                if (desc != null) {
                                    int index = desc.getComputedLaneIndex();
                                    if (minGroupSwimLane == null || minGroupSwimLane.getComputedLaneIndex() > index) {
                                        minGroupSwimLane = desc;
                                    }
                                    if (maxGroupSwimlane == null || maxGroupSwimlane.getComputedLaneIndex() < index) {
                                        maxGroupSwimlane = desc;
                                    }
                                }
                            }
                        }
                    } else {
                        // A shared dummy takes the largest thickness of all the edges it carries,
                        // since propagateThickness only ever raises it.
                        propagateThickness(dummyEdge, e, ldp, dm);
                    }

                    // distribute the edge labels to the dummy edges
                    if (layoutLabelData != null) {
                        // Labels are read from the placement provider and written to
                        // layoutLabelData on the new dummy edges.
                        LabelLayoutData[] edgeLabels = (LabelLayoutData[])labelPreferredPlacementDataProvider.get(e);
                        if (edgeLabels != null && edgeLabels.length > 0) {
                            for (int i = edgeLabels.length - 1; i >= 0; i--) {
                                PreferredPlacementDescriptor desc = edgeLabels[i]
                                        .getPreferredPlacementDescriptor();
                                // Source-end labels go on the dummy that leaves the source node. A
                                // reversed edge runs against the layering, so its target-end
                                // labels are the ones at the upper end. All other labels go to the
                                // connector toward the target.
                                if((!isReversed && (desc.isAtSource() || desc.isAtSourcePort())) ||
                                    (isReversed && (desc.isAtTarget() || desc.isAtTargetPort()))) {

                                    sourceLabels.add(edgeLabels[i]);
                                }
                                else {
                                    labels.add(edgeLabels[i]);
                                }
                            }
                        }
                    }

                    // edges without target group are connected directly to their target,
                    // the others wait for their target group
                    if (ldp.getEdgeData(e).getTargetGroup() == null) {
                        // Without a target group, a connector runs from the group node straight to
                        // the original target; it is recorded for this edge so the upper walk can
                        // reach the target.
                        Edge connector = dm.createDummyEdge(groupNode,
                                e.target(), e, false, true);
                        propagateThickness(connector, e, ldp, dm);

                        group.dummyEdges.put(e, connector);

                        if (incrementalHints != null) {
                            // The connector takes over the original edge's own hint, which may be
                            // null.
                            incrementalHints.setHint(connector, (HierarchicLayoutCore.IncrementalHint)incrementalHints.get(e));
                        }

                        if (labels.size() > 0) {
                            layoutLabelData.set(connector, labels.toArray(new LabelLayoutData[labels.size()]));
                        }
                    } else if (group.edgeSet.add(e)) {
                        // With a target group, the edge waits, and its link to the target group is
                        // made in the target phase of this round or a later one.
                        group.pendingEdges.add(e);
                    }

                    if (groupedSwimlanes) {
                        nodeData = ldp.getNodeData(e.target());
                        if (nodeData != null) {
                            SwimlaneDescriptor desc = nodeData.getSwimLaneDescriptor();
                            if (desc != null) {
                                int index = desc.getComputedLaneIndex();
                                if (minTargetSwimlane == null || minTargetSwimlane.getComputedLaneIndex() > index) {
                                    minTargetSwimlane = desc;
                                }
                                if (maxTargetSwimlane == null || maxTargetSwimlane.getComputedLaneIndex() < index) {
                                    maxTargetSwimlane = desc;
                                }
                            }
                        }
                    }
                    // An edge that is in both a source and a target group is queued for hiding
                    // only once.
                    if (alreadyHiddenEdges.add(e)) {
                        hiddenEdges.add(e);
                    }
                }

                // add labels of the last dummy edge
                if (sourceLabels.size() > 0 && dummyEdge != null) {
                    layoutLabelData.set(dummyEdge, sourceLabels.toArray(new LabelLayoutData[sourceLabels.size()]));
                    sourceLabels.clear();
                }

                // Only groups with waiting edges stay reachable by key, so a later group with the
                // same key is chained below this one.
                if (!group.pendingEdges.isEmpty()) {
                    upperPendingEdgeGroups.put(group.group, group);
                }

                // The lane is the midpoint of the target lanes, clamped into the range of source
                // lanes. Example: targets in lanes 1 to 5 give 3, and sources in lanes 4 to 6
                // clamp it to 4. With no target lanes the lowest source lane is used; with
                // neither, index stays -1 and no lane is set.
                if (groupedSwimlanes) {
                    int index = -1;
                    if (minTargetSwimlane != null) {
                        index = (minTargetSwimlane.getComputedLaneIndex() + maxTargetSwimlane
                                .getComputedLaneIndex()) / 2;
                        if (minGroupSwimLane != null) {
                            if (index < minGroupSwimLane.getComputedLaneIndex()) {
                                index = minGroupSwimLane.getComputedLaneIndex();
                            }
                            if (index > maxGroupSwimlane.getComputedLaneIndex()) {
                                index = maxGroupSwimlane.getComputedLaneIndex();
                            }
                        }
                    } else if (minGroupSwimLane != null) {
                        index = minGroupSwimLane.getComputedLaneIndex();
                    }

                    if (index > -1) {
                        // If no descriptor exists for the index, the group node keeps no lane.
                        SwimlaneDescriptor desc = swimlanes.getDescriptor(index);
                        if (desc != null) {
                            ((HierarchicLayoutCore.NodeDataImpl) ldp.getNodeData(groupNode)).setSwimLaneDescriptor(
                                    desc);
                        }
                    }
                }
                groupIndex--;
            }

            // insert edge target group layer
            edgeGroups.clear();
            edgeGroupsList.clear();
            groupLayer = null;
            // The target phase mirrors the source phase on the in-edges of dest's nodes.
            for (ListCell cell = dest.getList().firstCell(); cell != null; cell = cell.succ()) {
                node = (Node) cell.getInfo();
                for (e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
                    // only source nodes on upper layers require a group
                    if (ldp.getNodeData(e.source()).getLayer() >= dest.getIndex()) {
                        // Only edges coming from an earlier layer need a target group.
                        continue;
                    }

                    // ignore when subset should be laid out and the edge is not part of the subset
                    if (routeSubset && edgeRouteFilter.isExcluded(e)) {
                        continue;
                    }

                    // find out which group the edge belongs to
                    Object groupKey = ldp.getEdgeData(e).getTargetGroup();
                    if (groupKey != null) {
                        EdgeGroup group = edgeGroups.get(groupKey);
                        if ((null == group)) {
                            group = new EdgeGroup(groupKey);
                            edgeGroups.put(groupKey, group);
                            edgeGroupsList.add(group);
                        }
                        group.edges.add(e);
                    }
                }
            }
            // if there are edge groups on this layer, insert a new group node layer
            if (edgeGroups.size() > 0) {
                // The new layer goes in at layerIndex + 1, after the source group layer if one was
                // inserted, so the order becomes layer, source groups, target groups, dest.
                groupIndex = edgeGroupsList.size() - 1;
                //add new layer
                groupLayer = layers.insert(LayerType.TARGET_GROUP_NODES, layerIndex + 1);
                layerIndex++;
            } else {
                // no groups found
                groupIndex = -1;
            }

            // iterate over the target groups and create a node for each
            while (groupIndex >= 0) {
                EdgeGroup group = edgeGroupsList.get(groupIndex);
                boolean sequentialOut = isSequentialIncremental(group, incrementalHints);
                lowerGroups.add(group);
                Node groupNode = dm.createEdgeGroupNode(groupLayer, group.group);
                group.groupNode = groupNode;
                lowerConnectors.put(groupNode, group);

                // find reference to group with similar name to connect them
                EdgeGroup ref = lowerPendingEdgeGroups.get(group.group);
                // Target groups with the same key are chained parent to child in layer order.
                // Unlike the source side, no connector is made here; it is created only when an
                // edge has to climb past this link.
                if (ref != null) {
                    ref.childGroup = group; //correct structure of references
                    group.parentGroup = ref;
                }
                // The entry is always replaced, so the map holds the lowest target group seen so
                // far for each key.
                lowerPendingEdgeGroups.put(group.group, group);

                SwimlaneDescriptor minGroupSwimLane = null;
                SwimlaneDescriptor maxGroupSwimlane = null;
                SwimlaneDescriptor minTargetSwimlane = null;
                SwimlaneDescriptor maxTargetSwimlane = null;
                Edge dummyEdge = null;
                targetLabels.clear();
                for (ListCell groupCell = group.edges.firstCell(); groupCell != null; groupCell = groupCell.succ()) {
                    labels.clear();
                    // sourceLabels is cleared for each edge here, because in this phase source-end
                    // labels go to that edge's own connector from its source.
                    sourceLabels.clear();
                    e = (Edge) groupCell.getInfo();
                    boolean isReversed = ldp.getEdgeData(e).isReversed();

                    node = e.target();
                    // One dummy edge is made per distinct target node, running from the group node
                    // down to it.
                    if (dummyEdge == null || node != dummyEdge.target()) {
                        // add labels of last dummy edge before we create a new one
                        if (targetLabels.size() > 0 && dummyEdge != null) {
                            layoutLabelData.set(dummyEdge, targetLabels.toArray(new LabelLayoutData[targetLabels.size()]));
                            targetLabels.clear();
                        }

                        dummyEdge = dm.createDummyEdge(groupNode, node, e, false, true);
                        propagateThickness(dummyEdge, e, ldp, dm);
                        if (sequentialOut) {
                            incrementalHints.setHint(dummyEdge, HierarchicLayoutCore.IncrementalHint.SEQUENTIAL_HINT);
                        }

                        if (groupedSwimlanes) {
                            nodeData = ldp.getNodeData(node);
                            if (nodeData != null) {
                                SwimlaneDescriptor desc = nodeData.getSwimLaneDescriptor();
                                if (desc != null) {
                                    int index = desc.getComputedLaneIndex();
                                    if (minTargetSwimlane == null || minTargetSwimlane.getComputedLaneIndex() > index) {
                                        minTargetSwimlane = desc;
                                    }
                                    if (maxTargetSwimlane == null || maxTargetSwimlane.getComputedLaneIndex() < index) {
                                        maxTargetSwimlane = desc;
                                    }
                                }
                            }
                        }
                    } else {
                        propagateThickness(dummyEdge, e, ldp, dm);
                    }

                    // distribute the edge labels to the dummy edges
                    if (layoutLabelData != null) {
                        LabelLayoutData[] edgeLabels = (LabelLayoutData[])labelPreferredPlacementDataProvider.get(e);
                        if (edgeLabels != null && edgeLabels.length > 0) {
                            for (int i = edgeLabels.length - 1; i >= 0; i--) {
                                PreferredPlacementDescriptor desc = edgeLabels[i]
                                                                        .getPreferredPlacementDescriptor();
                                // Labels are split three ways: target-end labels go to the dummy
                                // into the target, source-end labels go to the connector from the
                                // source, and the rest go to the connector from the source or from
                                // the source group. For reversed edges the two ends swap.
                                if((!isReversed && (desc.isAtTarget() || desc.isAtTargetPort())) ||
                                    (isReversed && (desc.isAtSource() || desc.isAtSourcePort()))) {

                                    targetLabels.add(edgeLabels[i]);
                                }
                                else if((!isReversed && (desc.isAtSource() || desc.isAtSourcePort()))
                                    || (isReversed && (desc.isAtTarget() || desc.isAtTargetPort()))) {

                                    sourceLabels.add(edgeLabels[i]);
                                }
                                else {
                                    labels.add(edgeLabels[i]);
                                }
                            }
                        }
                    }

                    // create edge to the grouping node -- either from the source node
                    // or from the source group the edge belongs to
                    Object originKey = ldp.getEdgeData(e).getSourceGroup();
                    // exitGroup starts at this group and may climb its chain of parents below.
                    EdgeGroup exitGroup = group;
                    // Without a source group, a connector from the original source into this group
                    // node carries the edge, with the source-end labels first and the middle
                    // labels after them.
                    if (originKey == null) {
                        Edge connector = dm.createDummyEdge(e.source(),
                                exitGroup.groupNode, e, true, false);

                        // Takes the thickness of the one original edge this connector carries.
                        propagateThickness(connector, e, ldp, dm);

                        if (incrementalHints != null) {
                            incrementalHints.setHint(connector, (HierarchicLayoutCore.IncrementalHint)incrementalHints.get(e));
                        }

                        exitGroup.dummyEdges.put(e, connector);

                        if (labels.size() > 0) {
                            if (sourceLabels.size() > 0) {
                                sourceLabels.addAll(labels);
                                layoutLabelData.set(connector, sourceLabels.toArray(new LabelLayoutData[sourceLabels.size()]));
                            } else {
                                layoutLabelData.set(connector, labels.toArray(new LabelLayoutData[labels.size()]));
                            }
                        } else if (sourceLabels.size() > 0) {
                            layoutLabelData.set(connector, sourceLabels.toArray(new LabelLayoutData[sourceLabels.size()]));
                        }
                    } else {
                        // find the source group this edge belongs to
                        EdgeGroup entry = upperPendingEdgeGroups.get(originKey);
                        // entry is the source group that currently holds e as waiting, and
                        // groupIdx is the layer of entry's node.
                        int groupIdx = ldp.getNodeData(entry.groupNode).getLayer();
                        // The climb continues while the parent lies below entry's layer, so the
                        // edge joins the chain at the topmost same-key target group that is still
                        // below its source group.
                        while (exitGroup.parentGroup != null) {
                            // we know our parent has been defined already
                            // since it is nearer layer
                            if (ldp.getNodeData(exitGroup.parentGroup.groupNode).getLayer() <= groupIdx) { //found!
                                break;
                            }

                            // A missing link is created at this point; its thickness comes from
                            // the child node's out-edges, and it gets the sequential hint when the
                            // current group is sequential.
                            if (exitGroup.parentConnector == null) {
                                // if no connector needed, add one
                                exitGroup.parentConnector = exitGroup.parentGroup.connector = dm
                                        .createGroupNodeConnectorEdge(exitGroup.parentGroup.groupNode, exitGroup.groupNode,
                                                e);
                                for (IEdgeCursor ec = exitGroup.groupNode.getOutEdgeCursor(null); ec.ok(); ec.next()) {
                                    Edge connEdge = ec.edge();
                                    propagateThickness(exitGroup.parentConnector, connEdge, ldp, dm);
                                }
                                if (sequentialOut) {
                                    incrementalHints.setHint(exitGroup.parentConnector, HierarchicLayoutCore.IncrementalHint.SEQUENTIAL_HINT);
                                }
                            }
                            exitGroup = exitGroup.parentGroup; //step to next parent
                        }

                        //add a connector between the edge entry and new exit
                        Edge connector = entry.groupNode.getEdgeTo(exitGroup.groupNode);
                        if (connector == null) {
                            connector = dm.createGroupNodeConnectorEdge(entry.groupNode,
                                    exitGroup.groupNode, e);
                            for (IEdgeCursor ec = entry.groupNode.getInEdgeCursor(null); ec.ok(); ec.next()) {
                                propagateThickness(connector, ec.edge(), ldp, dm);
                            }
                            if (sequentialOut) {
                                incrementalHints.setHint(connector, HierarchicLayoutCore.IncrementalHint.SEQUENTIAL_HINT);
                            }

                            if (labels.size() > 0) {
                                layoutLabelData.set(connector, labels.toArray(new LabelLayoutData[labels.size()]));
                            }
                        } else if (labels.size() > 0) {
                            //move labels
                            LabelLayoutData[] edgeLabels = (LabelLayoutData[])layoutLabelData.get(connector);
                            // The connector's existing labels are appended after this edge's
                            // labels, in reverse order.
                            if (edgeLabels != null) {
                                for (int i = edgeLabels.length - 1; i >= 0; i--) {
                                    labels.add(edgeLabels[i]);
                                }
                            }
                            layoutLabelData.set(connector, labels.toArray(new LabelLayoutData[labels.size()]));
                        }
                        // The connector is recorded in both groups, so the upper walk from entry
                        // and the lower walk from exit both find it for this edge.
                        entry.dummyEdges.put(e, connector);
                        exitGroup.dummyEdges.put(e, connector);
                        entry.pendingEdges.remove(e);
                        entry.edgeSet.remove(e);
                        // Once entry has no waiting edges, its key is removed, so a later source
                        // group with that key starts a new chain instead of joining entry's.
                        if (entry.pendingEdges.isEmpty()) {
                            upperPendingEdgeGroups.remove(originKey);
                        }
                    }
                    // For target groups, the "group" bounds hold the lanes of the edges' source
                    // nodes.
                    if (groupedSwimlanes) {
                        nodeData = ldp.getNodeData(e.source());
                        if (nodeData != null) {
                            SwimlaneDescriptor desc = nodeData.getSwimLaneDescriptor();
                            if (desc != null) {
                                int index = desc.getComputedLaneIndex();
                                if (minGroupSwimLane == null || minGroupSwimLane.getComputedLaneIndex() > index) {
                                    minGroupSwimLane = desc;
                                }
                                if (maxGroupSwimlane == null || maxGroupSwimlane.getComputedLaneIndex() < index) {
                                    maxGroupSwimlane = desc;
                                }
                            }
                        }
                    }
                    if (alreadyHiddenEdges.add(e)) {
                        hiddenEdges.add(e);
                    }
                }

                // add labels of the last dummy edge
                if (targetLabels.size() > 0 && dummyEdge != null) {
                    layoutLabelData.set(dummyEdge, targetLabels.toArray(new LabelLayoutData[targetLabels.size()]));
                    targetLabels.clear();
                }

                // Mirror of the source-side choice: the midpoint of the source lanes, clamped into
                // the range of target lanes, and otherwise the lowest target lane.
                if (groupedSwimlanes) {
                    int index = -1;
                    if (minGroupSwimLane != null) {
                        index = (minGroupSwimLane.getComputedLaneIndex() + maxGroupSwimlane
                                .getComputedLaneIndex()) / 2;
                        if (minTargetSwimlane != null) {
                            if (index < minTargetSwimlane.getComputedLaneIndex()) {
                                index = minTargetSwimlane.getComputedLaneIndex();
                            }
                            if (index > maxTargetSwimlane.getComputedLaneIndex()) {
                                index = maxTargetSwimlane.getComputedLaneIndex();
                            }
                        }
                    } else if (minTargetSwimlane != null) {
                        index = minTargetSwimlane.getComputedLaneIndex();
                    }

                    if (index > -1) {
                        SwimlaneDescriptor desc = swimlanes.getDescriptor(index);
                        if (desc != null) {
                            ((HierarchicLayoutCore.NodeDataImpl) ldp.getNodeData(groupNode)).setSwimLaneDescriptor(
                                    desc);
                        }
                    }
                }
                groupIndex--;
            }

        }

        // Hide the original edges from the graph
        for (int i = hiddenEdges.size() - 1; i >= 0; i--) {
            // Hiding waits until every round is done, because an edge with both kinds of group is
            // scanned again by a later round's target phase after its source phase.
            graph.hide(hiddenEdges.get(i));
        }
    }

    /**
     * Propagates thickness information from the original edge to its dummy.
     */
    private static void propagateThickness(Edge dummyEdge, Edge e, ILayoutDataProvider ldp, IItemFactory dm) {
        // Only raises the dummy's thickness, never lowers it; a dummy carrying edges of thickness
        // 2, 5 and 3 ends at 5.
        double eThickness = ldp.getEdgeData(e).getThickness();
        if (eThickness > ldp.getEdgeData(dummyEdge).getThickness()) {
            dm.setTemporaryEdgeThickness(dummyEdge, eThickness);
        }
    }

    /**
     * Checks whether octilinear or polyline routing is activated for the given edge.
     */
    private static boolean hasOctilinearRouting(ILayoutDataProvider ldp, Edge e) {
        // A missing provider, edge data or layout descriptor counts as no octilinear routing.
        if (ldp == null || ldp.getEdgeData(e) == null || ldp.getEdgeData(e).getEdgeLayoutDescriptor() == null) {
            return false;
        }
        // The group routing style is compared by value, and octilinear and polyline both count.
        byte type = (byte) ldp.getEdgeData(e).getEdgeLayoutDescriptor().getRoutingStyle().getEdgeGroupRoutingStyle().value();
        return type == (byte) EdgeRoutingStyle.OCTILINEAR.value()
               || type == (byte) EdgeRoutingStyle.POLYLINE.value();
    }

    /**
     * Returns the given minimum edge segment length for octilinear routing of the given edge.
     */
    private static double getMinOctilinearSegment(ILayoutDataProvider ldp, Edge e) {
        // Falls back to 0 when the provider, the edge data or the descriptor is missing.
        if (ldp == null || ldp.getEdgeData(e) == null || ldp.getEdgeData(e).getEdgeLayoutDescriptor() == null) {
            return 0;
        }
        return ldp.getEdgeData(e).getEdgeLayoutDescriptor().getMinimumOctilinearSegmentLength();
    }

    /**
     * Restores previously hidden edges and populates them with the correct edge paths.
     */
    public void restoreEdgePaths(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
        // reconstruct all path segments
        List pl = new ArrayList(50);
        // group is reused by every loop below.
        EdgeGroup group;
        // handle the upper groups
        for (ListCell groupCell = upperGroups.firstCell(); groupCell != null; groupCell = groupCell.succ()) {
            group = (EdgeGroup) groupCell.getInfo();
            for (ListCell cell = group.edges.firstCell(); cell != null; cell = cell.succ()) {
                // get the edge and move to a temporary
                Edge e = (Edge) cell.getInfo();
                // An edge that is still visible keeps its points and gets the new points added; a
                // hidden edge is unhidden and its bends are cleared first.
                boolean isContained = graph.contains(e);

                IEdgeLayout el;
                if (!isContained) {
                    graph.unhide(e);
                    el = graph.getEdgeLayout(e);
                    el.clearPoints();
                } else {
                    el = graph.getEdgeLayout(e);
                }

                // get the source connectors
                // iterate the node path, adding the coords to the list
                pl.clear();
                // Walks from the dummy that leaves the original source through getUpperConnector
                // until it reaches the original target or a node that is not a source group node.
                // Example: source → G1 → G2 → target passes the dummy, the chain connector G1→G2
                // and the per-edge connector from G2 to the target.
                for (Edge ce = group.groupNode.getEdgeFrom(e.source()); ce != null; ce = getUpperConnector(ce.target(), e)) {
                    IEdgeLayout el2 = graph.getEdgeLayout(ce);

                    // remove duplicates at grouping node locations
                    if (ce.source() == e.source()) {
                        // At the original source, the edge takes the dummy's source point instead
                        // of a bend.
                        el.setSourcePoint(el2.getSourcePoint());
                    } else {
                        // Each group node passed on the way adds a bend at the absolute port point
                        // of the connector.
                        pl.add(graph.getSourcePointAbs(ce));
                    }

                    // add all segments
                    for (int i = 0; i < el2.pointCount(); i++) {
                        pl.add(el2.getPoint(i));
                    }

                    // remove duplicates at grouping node locations
                    if (ce.target() == e.target()) {
                        // At the original target, the edge takes the connector's target point
                        // instead of a bend.
                        el.setTargetPoint(el2.getTargetPoint());
                    } else {
                        pl.add(graph.getTargetPointAbs(ce));
                    }
                }

                // add the list to the edge layout
                YPoint oldPoint = graph.getSourcePointAbs(e);

                // A point equal to the one before it is skipped, starting from the source point,
                // so a group node whose entry and exit points coincide gives a single bend.
                YPoint p;
                for (int i = 0; i < pl.size(); i++) {
                    p = (YPoint) pl.get(i);
                    if (!oldPoint.equals(p)) {
                        el.addPoint(p.x, p.y);
                    }
                    oldPoint = p;
                }

            }
        }

        Edge e;
        // handle the lower groups
        for (ListCell groupCell = lowerGroups.firstCell(); groupCell != null; groupCell = groupCell.succ()) {
            group = (EdgeGroup) groupCell.getInfo();
            for (ListCell cell = group.edges.firstCell(); cell != null; cell = cell.succ()) {
                // get the edge and move to a temporary
                e = (Edge) cell.getInfo();
                boolean isContained = graph.contains(e);

                IEdgeLayout el;
                if (!isContained) {
                    graph.unhide(e);
                    el = graph.getEdgeLayout(e);
                    el.clearPoints();
                } else {
                    el = graph.getEdgeLayout(e);
                }

                // get the target connectors
                // iterate the node path, adding the coords to the list
                pl.clear();
                // The lower walk starts at the dummy into the original target and climbs through
                // getLowerConnector, collecting points from target to source. It stops at the
                // original source, or at a connector that leaves a source group node because the
                // upper walk already added that connector.
                for (Edge ce = group.groupNode.getEdgeTo(e.target()); ce != null; ce = getLowerConnector(ce.source(), e)) {
                    IEdgeLayout el2 = graph.getEdgeLayout(ce);
                    // remove duplicates at grouping node locations
                    if (ce.target() == e.target()) {
                        el.setTargetPoint(el2.getTargetPoint());
                    } else {
                        pl.add(graph.getTargetPointAbs(ce));
                    }
                    // add all segments in reverse
                    for (int i = el2.pointCount() - 1; i >= 0; i--) {
                        // Bends are taken in reverse because this walk runs against the edge's
                        // direction.
                        pl.add(el2.getPoint(i));
                    }

                    // remove duplicates at grouping node locations
                    if (ce.source() == e.source()) {
                        el.setSourcePoint(el2.getSourcePoint());
                    } else {
                        pl.add(graph.getSourcePointAbs(ce));
                    }
                }

                // Deduplication starts at the last bend of the upper part, so the exit group
                // node's point, which both walks add, appears only once.
                YPoint oldPoint = el.pointCount() > 0 ? el.getPoint(el.pointCount() - 1) : graph
                        .getSourcePointAbs(e);

                YPoint p;
                // The list is read backwards to restore the source-to-target order.
                for (int i = pl.size() - 1; i >= 0; i--) {
                    p = (YPoint) pl.get(i);
                    if (!oldPoint.equals(p)) {
                        el.addPoint(p.x, p.y);
                    }
                    oldPoint = p;
                }

            }
        }

        Node node;
        // delete all nodes corresponding to edge groups
        for (ListCell groupCell = upperGroups.firstCell(); groupCell != null; groupCell = groupCell.succ()) {
            group = (EdgeGroup) groupCell.getInfo();
            node = group.groupNode;
            boolean isContained = graph.contains(node);

            // A node is removed only if it is still in the graph.
            if (isContained) {
                graph.removeNode(node);
            }
        }
        for (ListCell groupCell = lowerGroups.firstCell(); groupCell != null; groupCell = groupCell.succ()) {
            group = (EdgeGroup) groupCell.getInfo();
            node = group.groupNode;
            boolean isContained = graph.contains(node);

            if (isContained) {
                graph.removeNode(node);
            }
        }
    }

    private static boolean isAbove(YPoint p1, YPoint p2) {
        // True when the pair is nearly vertical and p1 has the larger y.
        return isNearlyVertical(p1, p2) && p1.y > p2.y;
    }

    private static boolean isBelow(YPoint p1, YPoint p2) {
        // True when the pair is nearly vertical and p1 has the smaller y, so the path moves toward
        // larger y.
        return isNearlyVertical(p1, p2) && p1.y < p2.y;
    }

    private static boolean isNearlyVertical(YPoint p1, YPoint p2) {
        double dx = Math.abs(p1.getX() - p2.getX());
        double dy = Math.abs(p1.getY() - p2.getY());
        // Example: (0,0) and (0.3,10) give true; (0,0) and (0.3,0.2) give false because dx is
        // larger than dy.
        return dx < dy && dx < ALIGN_TOLERANCE;
    }

    private static boolean isNearlyHorizontal(YPoint p1, YPoint p2) {
        double dx = Math.abs(p1.getX() - p2.getX());
        double dy = Math.abs(p1.getY() - p2.getY());
        // Example: (0,0) and (10,0.4) give true; (0,0) and (10,0.6) give false.
        return dx > dy && dy < ALIGN_TOLERANCE;
    }

    /**
     * Changes only the path of edges with a source or target group; self-loops and edges inside
     * one layer are skipped.
     */
    public void routeGroupEdges(LayoutGraph graph, ILayoutDataProvider ldp, NodeGridSnapper nodeGridSnapper) {
        // As last post processing step, we remove the superfluous path bend
        // points that are introduced by the group node placement.

        Edge e;

        for (IEdgeCursor iec = graph.getEdgeCursor(); iec.ok(); iec.next()) {
            e = iec.edge();

            IEdgeData ied = ldp.getEdgeData(e);
            // Every edge needs edge data here, and isSameLayer reads the layer data of both end
            // nodes.
            if ((e.isSelfLoop()) || (isSameLayer(e, ldp)) ||
                    (ied.getSourceGroup() == null && ied.getTargetGroup() == null)) {
                continue;
            }

            // only edges with octilinear or polyline group routing are straightened
            if (hasOctilinearRouting(ldp, e)) {
                // Only edges with octilinear or polyline group routing are straightened.
                straightenEdgePath(e, graph, ldp, nodeGridSnapper);
            }
        }
    }

    private static boolean isSameLayer(Edge e, ILayoutDataProvider ldp) {
        return (ldp.getNodeData(e.source()).getLayer() == ldp.getNodeData(e.target()).getLayer());
    }

    private static void addPointIfNew(YList list, YPoint point) {
        // Points are compared with equals, so the same point is never added twice in a row.
        if (list.isEmpty() || !list.last().equals(point)) {
            list.add(point);
        }
    }

    private static void addCoordinatesIfNew(YList list, double x, double y) {
        YPoint lastPoint = (YPoint)list.last();
        // Coordinates are compared exactly, with no tolerance.
        if (lastPoint == null || lastPoint.x != x || lastPoint.y != y) {
            list.add(new YPoint(x, y));
        }
    }

    private static void straightenEdgePath(Edge e, LayoutGraph graph, ILayoutDataProvider ldp, NodeGridSnapper nodeGridSnapper) {
        // The path holds the source point, the bends and the target point; with fewer than four
        // points there is at most one bend and nothing to straighten.
        YList path = graph.getPathList(e);
        if (path.size() < 4) {
            return;
        }

        YPoint[] pointArray = path.toArray(new YPoint[path.size()]);

        // gather basic information about the edge
        boolean edgeIsOctilinear = hasOctilinearRouting(ldp, e);
        // Example: a segment length of 20 gives 14.14, which a grid of 5 rounds up to 15.
        double minLength = HierarchicLayoutCore.getSegmentLength(ldp.getEdgeData(e)) / SQRT_TWO;
        minLength = nodeGridSnapper.ceilToGrid(minLength);

        // index points at p1 in the original array; the window p0..p3 moves one step per round,
        // and further when points are used up early.
        int index = 1;
        YPoint newP1 = null;
        // After a horizontal merge, newP1 keeps p1 in place for the next round instead of reading
        // it from the array.
        boolean isMergedPoint = false;

        YList points = new YList();

        // start with the first point
        YPoint lastP0 = pointArray[0];

        // optimize points based on the surrounding points p0, p1, p2 and p3 (which are part of the original path)
        while (index + 2 < pointArray.length) {
            // p0 is the last carried point and may be a new corner-cut point rather than one from
            // the original path.
            final YPoint p0 = lastP0;
            final YPoint p1 = isMergedPoint ? newP1 : pointArray[index];
            final YPoint p2 = pointArray[index + 1];
            final YPoint unmodifiedP3 = pointArray[index + 2];
            YPoint p3 = unmodifiedP3;

            isMergedPoint = false;
            boolean handled = false;

            // vertically nearly aligned points are always handled here
            final boolean anyVertical = isNearlyVertical(p0,p1) && isNearlyVertical(p1,p2);
            // For two nearly vertical steps, a run down is passed through and p0 is emitted. Down
            // then up emits p0 but keeps it as lastP0, which drops p1. Any other vertical pair
            // drops p1 without emitting anything.
            if (anyVertical) {
                if (isBelow(p0,p1) && isBelow(p1,p2)) {
                    addPointIfNew(points, p0);
                    lastP0 = p1;
                }
                else if (isBelow(p0,p1) && isAbove(p1,p2)) {
                    addPointIfNew(points, p0);
                }
                handled = true;
            }

            // find horizontally nearly aligned points, and merge them by keeping p1
            final boolean anyHorizontal = isNearlyHorizontal(p1,p2) && isNearlyHorizontal(p2,unmodifiedP3);

            // Two nearly horizontal steps merge by keeping p1 and dropping p2.
            if (!handled && anyHorizontal) {
                isMergedPoint = true;
                newP1 = p1;
                handled = true;
            }

            if (!handled && edgeIsOctilinear) {
                // try to remove superfluous bend points in octilinear edge routes

                if (isNearlyVertical(p0,p1) && isNearlyHorizontal(p1,p2)) {
                    // dy is the length of the vertical leg into p1 and dx the length of the
                    // horizontal leg out of it.
                    final double dy = Math.abs(p0.getY() - p1.getY());
                    final double dx = Math.abs(p1.getX() - p2.getX());
                    if (isBelow(p0, p1)) {
                        // special case: skip the point after p3 if p2, p3 and that point form a hook
                        if (index + 3 < pointArray.length) {
                            // A hook: the path goes up from p2 to p3 and back down to p4, so p3 is
                            // skipped and p4 takes its place.
                            YPoint p4 = pointArray[index + 3];
                            boolean isOverlapping = isAbove(p2, p3);
                            if (isOverlapping && isBelow(p3, p4)) {
                                p3 = p4;
                                ++index;
                            }
                        }
                        if (isBelow(p2, p3)) {
                            boolean mlSegmentInserted = false;

                            // A down, across, down step cuts both corners. Example: with minLength
                            // 10, p0 (0,0), p1 (0,50), p2 (40,50) produce (0,0), (0,40), (10,50),
                            // (30,50), and then (40,60) as the new p0.
                            if (dx >= 3 * minLength && dy >= 2 * minLength) {
                                addPointIfNew(points, p0);
                                addCoordinatesIfNew(points, p1.x, p1.y - minLength);
                                if (p1.x < p2.x) {
                                    addCoordinatesIfNew(points,p1.x + minLength, p1.y);
                                    addCoordinatesIfNew(points,p2.x - minLength, p2.y);
                                } else {
                                    addCoordinatesIfNew(points,p1.x - minLength, p1.y);
                                    addCoordinatesIfNew(points,p2.x + minLength, p2.y);
                                }
                                lastP0 = new YPoint(p2.x,p2.y + minLength);
                                addPointIfNew(points, lastP0);

                                mlSegmentInserted = true;
                            }
                            // not enough room for full segments, use shorter ones
                            if (!mlSegmentInserted) {
                                // When there is too little room, half the horizontal leg is used
                                // as the cut length.
                                final double dShortSegment = dx/2;
                                addPointIfNew(points, p0);
                                final double realY = Math.abs(p0.getY() - p1.getY());
                                // If half of dx is longer than the vertical leg, 0.8 times the leg
                                // is used; for example dx 10 and dy 4 give 3.2. Otherwise only the
                                // point above p1 is emitted, and the point below p2 becomes the
                                // new p0.
                                if (dShortSegment > realY) { // requested segment is longer
                                    final double dShortSegmentAdapted = realY * 0.8;
                                    addCoordinatesIfNew(points,p1.x, p1.y - dShortSegmentAdapted);
                                    if (p1.x < p2.x) {
                                        addCoordinatesIfNew(points,p1.x +dShortSegmentAdapted, p1.y);
                                        addCoordinatesIfNew(points,p2.x -dShortSegmentAdapted, p2.y);
                                    } else {
                                        addCoordinatesIfNew(points,p1.x -dShortSegmentAdapted, p1.y);
                                        addCoordinatesIfNew(points,p2.x +dShortSegmentAdapted, p2.y);
                                    }
                                    lastP0 = new YPoint(p2.x, p2.y +dShortSegmentAdapted);
                                    addPointIfNew(points, lastP0);
                                } else {
                                    addCoordinatesIfNew(points, p1.x, p1.y - dShortSegment);
                                    lastP0 = new YPoint(p2.x, p2.y + dShortSegment);
                                }
                            }
                            handled = true;
                            // Together with the increment at the end of the loop, this steps past
                            // p2, which the cut has already used.
                            index += 1; // the last two points have been used, so we advance by two
                        }
                    }

                    // An L shape cuts only the corner at p1: one point back toward p0 on the
                    // vertical leg, and one forward toward p2 on the horizontal leg as the new p0.
                    if (!handled && (dy >= 2 * minLength && dx >= 3 * minLength)) {
                        addPointIfNew(points, p0);
                        // add segments that form an L pattern
                        if (p0.getY() < p1.getY()) {
                            addCoordinatesIfNew(points, p1.x, p1.y - minLength);
                        } else {
                            addCoordinatesIfNew(points, p1.x, p1.y + minLength);
                        }
                        if (p1.x < p2.x) {
                            lastP0 = new YPoint(p1.x + minLength, p1.y);
                        } else {
                            lastP0 = new YPoint(p1.x - minLength, p1.y);
                        }
                        addPointIfNew(points, lastP0);
                        handled = true;
                    }
                } else if (isNearlyHorizontal(p0,p1) && isNearlyVertical(p1,p2)) {
                    final double dx = Math.abs(p0.getX() - p1.getX());
                    final double dy = Math.abs(p1.getY() - p2.getY());
                    // The mirror case, across then down, with the limits swapped and both strict:
                    // dx must exceed 2 times minLength and dy must exceed 3 times minLength.
                    if (dx > 2 * minLength && dy > 3 * minLength) {
                        addPointIfNew(points, p0);
                        if (p0.getX() < p1.getX()) {
                            addCoordinatesIfNew(points, p1.x - minLength, p1.y);
                        } else {
                            addCoordinatesIfNew(points, p1.x + minLength, p1.y);
                        }
                        if (p1.y < p2.y) {
                            lastP0 = new YPoint(p1.x, p1.y + minLength);
                        } else {
                            lastP0 = new YPoint(p1.x, p1.y - minLength);
                        }

                        addPointIfNew(points, lastP0);
                        handled = true;
                    }
                }
            }

            // With no rule applied, p0 is emitted and p1 becomes the next p0.
            if (!handled) {
                addPointIfNew(points, p0);
                lastP0 = p1;
            }

            // When the window would run past the end, the carried point, the next point and, if
            // one is left, the last point are flushed; index may have moved further this round, so
            // the last point is checked.
            if (index + 3 >= pointArray.length) {
                // add all remaining points
                addPointIfNew(points, lastP0);
                addPointIfNew(points, pointArray[index + 1]);
                if (index + 2 < pointArray.length) {
                    addPointIfNew(points, pointArray[index + 2]);
                }
            }
            ++index;
        }
        // The edge's path is replaced with the collected points.
        graph.setPath(e, points);
    }

    private Edge getUpperConnector(Node groupNode, Edge e) {
        // Reaching the original target ends the upper walk.
        if (groupNode == e.target()) {
            return null;
        }
        // A node that is not a source group node, such as a target group node, ends the upper
        // walk.
        EdgeGroup eg = (EdgeGroup) upperConnectors.get(groupNode);
        if (eg == null) {
            return null;
        }
        Edge ce = (Edge) eg.dummyEdges.get(e);
        if (ce == null) {
            // Without a connector specific to this edge, the walk follows the group's chain
            // connector to the next group with the same key.
            ce = eg.connector;
        }
        return ce;
    }

    private Edge getLowerConnector(Node groupNode, Edge e) {
        // Reaching the original source ends the lower walk.
        if (groupNode == e.source()) {
            return null;
        }
        EdgeGroup eg = (EdgeGroup) lowerConnectors.get(groupNode);
        if (eg == null) {
            return null;
        }
        Edge ce = (Edge) eg.dummyEdges.get(e);
        if (ce == null) {
            // Without a connector specific to this edge, the walk climbs to the parent target
            // group.
            ce = eg.parentConnector;
        }
        // A connector leaving a source group node was already added by the upper walk, so the
        // lower walk stops before it.
        if (ce != null && upperConnectors.containsKey(ce.source())) {
            return null;
        }
        return ce;
    }

    /**
     * Drops all shared state; restoreEdgePaths needs a new insertEdgeGroupNodes run after this.
     */
    public void clear(LayoutGraph graph) {
        this.upperConnectors = null;
        this.lowerConnectors = null;
        this.upperGroups = null;
        this.lowerGroups = null;
    }

    /**
     * A structure representing a detected group of edges.
     */
    static final class EdgeGroup {
        /**
         * The group key shared by all edges in the group.
         */
        public Object group;
        /**
         * Original edges in the order they were collected, so edges from one end node are next to
         * each other.
         */
        public YList edges;
        /**
         * Edges still waiting for their target group; the list is set to null when the group hands
         * them to a lower group with the same key.
         */
        public List<Object> pendingEdges;
        /**
         * Keeps pendingEdges free of duplicates and is set to null together with it.
         */
        public Set<Object> edgeSet;
        public Node groupNode;
        /**
         * Connector down to the next group with the same key in the chain.
         */
        public Edge connector;
        /**
         * Connector coming from the parent group; for target groups it is created only when an
         * edge has to climb past this link.
         */
        public Edge parentConnector;
        public EdgeGroup parentGroup;
        public EdgeGroup childGroup;
        /**
         * Maps an original edge to the dummy or connector that carries it at this group node, so
         * the walks prefer it over the chain connectors.
         */
        public Map<Object, Object> dummyEdges;

        public EdgeGroup(Object group) {
            edges = new YList();
            pendingEdges = new ArrayList<Object>();
            edgeSet = new HashSet<Object>();
            dummyEdges = new HashMap<Object, Object>();
            this.group = group;
        }
    }

    private static boolean isSequentialIncremental(EdgeGroup group, final HierarchicLayoutCore.IncrementalHintMap hintMap) {
        // Gives false without a hint map, or as soon as any edge lacks the sequential incremental
        // hint type.
        if (hintMap != null) {
            for (ICursor ic = group.edges.cursor(); ic.ok(); ic.next()) {
                Edge e = (Edge) ic.current();
                HierarchicLayoutCore.IncrementalHint hint = (HierarchicLayoutCore.IncrementalHint)hintMap.get(e);
                if (hint == null || (byte) hint.getType().value() != (byte) HintType.SEQUENCE_INCREMENTALLY.value()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
