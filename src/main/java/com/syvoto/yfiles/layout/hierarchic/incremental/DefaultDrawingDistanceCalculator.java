/*
 * Computes the minimum spacing between two neighbouring elements of a layer by combining four
 * helper calculators. initialize copies this object's node and edge distances into the type-based
 * and bend helpers and then initializes all four; dispose releases them in the same order. A call
 * to getMinDistance goes through these steps: a fixed edge distance for group-edge proxies that
 * have no neighbour, a zero shortcut for different swim lanes, a bend-based or type-based base
 * value, label and swim lane adjustments, an optional edge-labeling floor, and extra room for
 * octilinear side and backloop segments. Settings changed after initialize reach the helpers only
 * at the next initialize.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

/** <b>IDrawingDistanceCalculator</b> implementation with default drawing distance settings. */
public class DefaultDrawingDistanceCalculator implements IDrawingDistanceCalculator {
    /**
     * Turns a minimum octilinear segment length into its extent along the layer at 45 degrees,
     * e.g. 30 / SQRT2 ≈ 21.21.
     */
    private static final double SQRT2 = Math.sqrt( 2 );
    private double node2NodeDistance = 30;
    private double node2EdgeDistance = 15;
    private double edge2EdgeDistance = 20;
    /**
     * On by default, so the bend helper is consulted first.
     */
    private boolean adaptiveMinimalEdgeDistanceEnabled = true;
    private TypeBasedDrawingDistanceCalculator typeBasedDistanceCalculator;
    private BendDistanceCalculator proxyDistanceCalculator;
    private DefaultDrawingDistanceCalculator2 labelDistanceCalculator;
    private SwimLaneDistanceCalculator swimLaneDistanceCalculator;
    /**
     * Off by default, so the swim lane shortcut in getMinDistance is skipped unless enabled.
     */
    private boolean swimLaneDistanceOptimizationEnabled;

    /** Creates a new instance of <b>DefaultDrawingDistanceCalculator</b> with default distance settings. */
    public DefaultDrawingDistanceCalculator() {
        // The helpers are created once per instance and reused across every initialize and dispose
        // cycle.
        typeBasedDistanceCalculator = new TypeBasedDrawingDistanceCalculator();
        proxyDistanceCalculator = new BendDistanceCalculator();
        labelDistanceCalculator = new DefaultDrawingDistanceCalculator2();
        swimLaneDistanceCalculator = new SwimLaneDistanceCalculator();
    }

    public void initialize( LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider ) {
        // Copies the current values into the helper, so later setter calls do not reach it until
        // initialize runs again.
        typeBasedDistanceCalculator.setEdge2EdgeDistance( getEdge2EdgeDistance() );
        typeBasedDistanceCalculator.setNode2NodeDistance( getNode2NodeDistance() );
        typeBasedDistanceCalculator.setNode2EdgeDistance( getNode2EdgeDistance() );
        typeBasedDistanceCalculator.initialize( graph, layers, layoutDataProvider );
        // Uses the larger of the two settings, e.g. 20 and 15 give the bend helper a spacing of
        // 20.
        proxyDistanceCalculator.setMinSpacing( Math.max( getEdge2EdgeDistance(), getNode2EdgeDistance() ) );
        proxyDistanceCalculator.initialize( graph, layers, layoutDataProvider );
        labelDistanceCalculator.initialize( graph, layers, layoutDataProvider );
        swimLaneDistanceCalculator.initialize( graph, layers, layoutDataProvider );
    }

    /**
     * Each helper is disposed with the same arguments that initialized it.
     */
    public void dispose( LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider ) {
        typeBasedDistanceCalculator.dispose( graph, layers, layoutDataProvider );
        proxyDistanceCalculator.dispose( graph, layers, layoutDataProvider );
        labelDistanceCalculator.dispose( graph, layers, layoutDataProvider );
        swimLaneDistanceCalculator.dispose( graph, layers, layoutDataProvider );
    }

    /** Returns whether or not the calculator makes use of edge specific minimal distance settings. */
    public boolean isAdaptiveMinimalEdgeDistanceEnabled() {
        return adaptiveMinimalEdgeDistanceEnabled;
    }

    /** Sets whether or not the calculator makes use of edge specific minimal distance settings. */
    public void setAdaptiveMinimalEdgeDistanceEnabled( boolean adaptiveMinimalEdgeDistanceEnabled ) {
        this.adaptiveMinimalEdgeDistanceEnabled = adaptiveMinimalEdgeDistanceEnabled;
    }

    /**
     * Returns extra spacing for side, same-layer side and backloop proxies whose edge uses
     * octilinear routing. n1 counts only when it lies left of its associated node, and n2 only
     * when it lies right of its node. A backloop proxy adds twice the amount, so a minimum segment
     * length of 30 gives about 21.21 for a side proxy and 42.43 for a backloop proxy, and the
     * amounts for both nodes add up.
     */
    private final double computeOctilinearOffset( LayoutGraph graph, ILayer layer, ILayoutDataProvider layoutDataProvider, Node n1, Node n2 ) {
        double offset = 0;
        // A null node adds nothing on its side.
        if( n1 != null ) {
            INodeData n1Data = layoutDataProvider.getNodeData( n1 );
            byte type = ( byte ) n1Data.getType().value();
            boolean   isBackloopProxy = type == ( byte ) NodeDataType.SOURCE_BACKLOOP_PROXY.value() || type == ( byte ) NodeDataType.TARGET_BACKLOOP_PROXY.value();
            // Any other node type adds nothing.
            if( isBackloopProxy || type == ( byte ) NodeDataType.SAME_LAYER_SIDE_PROXY.value() || type == ( byte ) NodeDataType.SIDE_PROXY.value() ) {
                Node originalNode = n1Data.getAssociatedNode();
                EdgeLayoutDescriptor edd = layoutDataProvider.getEdgeData( n1Data.getAssociatedEdge() ).getEdgeLayoutDescriptor();
                // No offset is added without an edge layout descriptor, or when the proxy is not
                // left of its node's center.
                if( edd != null && graph.getCenterX( n1 ) < graph.getCenterX( originalNode ) ) {
                    RoutingStyle routingStyle = edd.getRoutingStyle();
                    // Each proxy type is checked against its own style: backloop style, same-layer
                    // style, or default edge style.
                    if ( (isBackloopProxy && (byte)routingStyle.getBackloopRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value())
                         || (type == ( byte ) NodeDataType.SAME_LAYER_SIDE_PROXY.value() &&
                             (byte)routingStyle.getSameLayerEdgeRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value())
                         || (type == ( byte ) NodeDataType.SIDE_PROXY.value() && (byte)routingStyle.getDefaultEdgeRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value()) ) {
                        // room for the 45 degree bend of the octilinear segment
                        double parallelOffset = edd.getMinOctilinearSegmentLength() / SQRT2;
                        offset += (isBackloopProxy ? 2 * parallelOffset : parallelOffset);
                    }
                }
            }
        }
        // Mirrors the n1 case, but this proxy must lie right of its associated node.
        if( n2 != null ) {
            INodeData p2TypeDp = layoutDataProvider.getNodeData( n2 );
            byte type = ( byte ) p2TypeDp.getType().value();
            boolean   isBackloopProxy = type == ( byte ) NodeDataType.SOURCE_BACKLOOP_PROXY.value() || type == ( byte ) NodeDataType.TARGET_BACKLOOP_PROXY.value();
            if( isBackloopProxy || type == ( byte ) NodeDataType.SAME_LAYER_SIDE_PROXY.value() || type == ( byte ) NodeDataType.SIDE_PROXY.value() ) {
                Node originalNode = p2TypeDp.getAssociatedNode();
                EdgeLayoutDescriptor edd = layoutDataProvider.getEdgeData( p2TypeDp.getAssociatedEdge() ).getEdgeLayoutDescriptor();
                if( edd != null && graph.getCenterX( n2 ) > graph.getCenterX( originalNode ) ) {
                    RoutingStyle routingStyle = edd.getRoutingStyle();
                    if ( (isBackloopProxy && (byte)routingStyle.getBackloopRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value())
                         || (type == ( byte ) NodeDataType.SAME_LAYER_SIDE_PROXY.value() &&
                             (byte)routingStyle.getSameLayerEdgeRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value())
                         || (type == ( byte ) NodeDataType.SIDE_PROXY.value() && (byte)routingStyle.getDefaultEdgeRoutingStyle().value() == ( byte ) EdgeRoutingStyle.OCTILINEAR.value()) ) {
                        // room for the 45 degree bend of the octilinear segment
                        double parallelOffset = edd.getMinOctilinearSegmentLength() / SQRT2;
                        offset += (isBackloopProxy ? 2 * parallelOffset : parallelOffset);
                    }
                }
            }
        }
        // Stays 0 when neither node qualifies.
        return offset;
    }

    public double getMinDistance( LayoutGraph graph, ILayer layer, ILayoutDataProvider layoutDataProvider, Node p1, Node p2 ) {
        // Node data is looked up only for non-null nodes, so the null checks below must come
        // before any use of p1Data or p2Data.
        INodeData p1Data = p1 == null ? null : layoutDataProvider.getNodeData( p1 );
        INodeData p2Data = p2 == null ? null : layoutDataProvider.getNodeData( p2 );
        // When one side is null and the other is a group-edge proxy, the edge-to-edge distance is
        // returned at once and no helper is consulted.
        if( p1 == null || p2 == null ) {
            if( p1 != null && ( ( byte ) p1Data.getType().value() == ( byte ) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value() ) ) {
                return getEdge2EdgeDistance();
            } else if( p2 != null && ( ( byte ) p2Data.getType().value() == ( byte ) NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value() ) ) {
                return getEdge2EdgeDistance();
            }
        }
        if( swimLaneDistanceOptimizationEnabled && p1 != null && p2 != null ) {
            INodeData n1Dp = p1Data;
            INodeData n2Dp = p2Data;
            SwimLaneDescriptor slDesc1 = n1Dp.getSwimLaneDescriptor();
            SwimLaneDescriptor slDesc2 = n2Dp.getSwimLaneDescriptor();
            // Nodes in different computed lanes get 0 without consulting any helper; if either
            // lane descriptor is null, the normal computation follows.
            if( slDesc1 != null && slDesc2 != null && slDesc1.getComputedLaneIndex() != slDesc2.getComputedLaneIndex() ) {
                return 0;
            }
        }
        // When adaptive distances are off, this starts at 0, which makes the type-based helper
        // supply the base value.
        double bendDistance = adaptiveMinimalEdgeDistanceEnabled ? proxyDistanceCalculator.getMinDistance( graph, layer, layoutDataProvider, p1, p2 ) : 0;
        // E.g. with an edge-to-edge distance of 20, a bend distance of 25 is reset to 0, and the
        // type-based helper decides instead.
        if( bendDistance > getEdge2EdgeDistance() ) {
            // ignore bend distances larger than the edge-to-edge distance
            bendDistance = 0;
        }
        // Double.MAX_VALUE or a non-positive value means no usable bend distance, so the
        // type-based result replaces it.
        if( bendDistance == Double.MAX_VALUE || bendDistance <= 0 ) {
            bendDistance = typeBasedDistanceCalculator.getMinDistance( graph, layer, layoutDataProvider, p1, p2 );
        }
        // Adds the label distance only when it is positive: 20 with a label value of 5 gives 25,
        // while -3 leaves 20.
        bendDistance = Math.max( bendDistance, bendDistance + labelDistanceCalculator.getMinDistance( graph, layer, layoutDataProvider, p1, p2 ) );
        // The swim lane value is a floor, not an addition: 25 against 10 stays 25, against 40
        // becomes 40.
        bendDistance = Math.max( bendDistance, swimLaneDistanceCalculator.getMinDistance( graph, layer, layoutDataProvider, p1, p2 ) );
        // Looked up on the graph at each call; when it is absent, this step is skipped.
        EdgeLabelingSupport support = EdgeLabelingSupport.get( graph );
        if( support != null ) {
            bendDistance = Math.max( bendDistance, support.getMinDistance( graph, layoutDataProvider, p1, p2 ) );
        }
        // add room for octilinear segments of side and backloop proxies
        bendDistance = Math.max( bendDistance, bendDistance + computeOctilinearOffset( graph, layer, layoutDataProvider, p1, p2 ) );
        // Example: bend value rejected, type-based 20, label 5 gives 25, and swim lane 10 leaves
        // it at 25; a left backloop proxy with a segment length of 30 then adds about 42.43, for
        // about 67.43.
        return bendDistance;
    }

    /**
     * A parameter for the graph drawing convention used during layout, namely the minimum
     * space between nodes.
     * Defaults to 30.
     */
    public double getNode2NodeDistance() {
        return node2NodeDistance;
    }

    /**
     * A parameter for the graph drawing convention used during layout, namely the minimum
     * space between nodes.
     * Defaults to 30.
     */
    public void setNode2NodeDistance( double node2NodeDistance ) {
        // No validation; the type-based helper sees the new value only at the next initialize.
        this.node2NodeDistance = node2NodeDistance;
    }

    /**
     * A parameter for the graph drawing convention used during layout, namely the minimum
     * space between nodes and orthogonal edge segments.
     * Defaults to 15.
     */
    public double getNode2EdgeDistance() {
        return node2EdgeDistance;
    }

    /**
     * A parameter for the graph drawing convention used during layout, namely the minimum
     * space between nodes and orthogonal edge segments.
     * Defaults to 15.
     */
    public void setNode2EdgeDistance( double distance ) {
        // Also feeds the bend helper's spacing, as the larger of this and the edge-to-edge
        // distance, at the next initialize.
        node2EdgeDistance = distance;
    }

    /**
     * A parameter for the graph drawing convention used during layout, namely the minimum
     * space between parallel orthogonal edge segments.
     * Defaults to 20.
     */
    public double getEdge2EdgeDistance() {
        return edge2EdgeDistance;
    }

    /**
     * A parameter for the graph drawing convention used during layout, namely the minimum
     * space between parallel orthogonal edge segments.
     * Defaults to 20.
     */
    public void setEdge2EdgeDistance( double edge2EdgeDistance ) {
        // Besides being copied at initialize, this is read directly by each getMinDistance call,
        // so the group-proxy result and the bend-distance cap change at once.
        this.edge2EdgeDistance = edge2EdgeDistance;
    }

    /** Returns whether or not the presence of swim lane information is leveraged during layout. */
    public boolean isSwimLaneDistanceOptimizationEnabled() {
        return swimLaneDistanceOptimizationEnabled;
    }

    /** Specifies whether or not the presence of swim lane information is leveraged during layout. */
    public void setSwimLaneDistanceOptimizationEnabled( boolean swimLaneDistanceOptimizationEnabled ) {
        // Read on every getMinDistance call, so a change applies immediately without a new
        // initialize.
        this.swimLaneDistanceOptimizationEnabled = swimLaneDistanceOptimizationEnabled;
    }
}
