/*
 * Wraps another tree node placer: after the wrapped placer arranges a subtree, a group node is
 * sized and placed to enclose a list of member nodes. computeBounds first extends that list with
 * included direct successors. It then takes each member's position relative to the subtree root
 * through getRelativeLocation. It grows a box by node halos and, when the label flags are set, by
 * node and edge label boxes, then adds insets, the minimum group size and the group's own halo.
 * placeSubtree adds that box to the subtree shape and stores the group node's size and location.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.HashSet;
import java.util.Set;

class GroupNodePlacer implements INodePlacer {
	private INodePlacer placer;
	private YInsets insets;
	private Node groupNode;
	/**
	 * Member nodes to enclose; each computeBounds call may append new successors to this list, so
	 * it grows across calls.
	 */
	private NodeList nodes;
	private INodeMap shapes;
	/**
	 * Receives the subtree root as the value for the group node after placement; for members no
	 * longer in a graph, gives the node their stored location is relative to.
	 */
	private INodeMap representatives;
	/**
	 * May be null; then parent edges are first in-edges, edge-label offsets are the origin, and no
	 * member has its own bounds.
	 */
	private final ChildOffsetProvider helper;
	/**
	 * Read by isIncluded for every out-edge target of a member, so it must be set whenever members
	 * have outgoing edges.
	 */
	private HashSet excludedNodes;
	private INodePlacer innerPlacer;
	private boolean nodeLabels;
	private boolean edgeLabels;

	public GroupNodePlacer(INodePlacer placer, Node groupNode, NodeList nodes,
						   INodeMap shapes, INodeMap representatives, YInsets insets,
						   HashSet excludedNodes) {
		this(placer, groupNode, nodes, shapes, representatives, insets, false, false, null, excludedNodes);
	}

	public GroupNodePlacer(INodePlacer placer, Node groupNode, NodeList nodes,
						   INodeMap shapes, INodeMap representatives, YInsets insets,
						   boolean nodeLabels, boolean edgeLabels,
						   ChildOffsetProvider helper, HashSet excludedNodes) {
		this.placer = placer;
		this.groupNode = groupNode;
		this.shapes = shapes;
		this.nodes = nodes;
		this.representatives = representatives;
		this.helper = helper;
		this.excludedNodes = excludedNodes;

		// Nested group placers all report the same innermost non-group placer, because each
		// wrapper copies its inner placer's result.
		if (placer instanceof GroupNodePlacer) {
			innerPlacer = ((GroupNodePlacer)placer).getInnerPlacer();
		} else {
			innerPlacer = placer;
		}
		// Null insets become zero insets so computeBounds can read all four sides without checks.
		this.insets = insets == null ? YInsets.fromTLBR(0, 0, 0, 0) : insets;
		this.nodeLabels = nodeLabels;
		this.edgeLabels = edgeLabels;
	}

	public INodePlacer getInnerPlacer() {
		return innerPlacer;
	}

	@Override
	public void determineChildConnectors(Node node, IDataMap connectorMap) {
		placer.determineChildConnectors(node, connectorMap);
	}

	@Override
	public TreeLayout.SubtreeShape placeSubtree(IDataProvider connectorMap, IDataProvider childSubgraphsMap,
											    LayoutGraph graph, Node node, ParentConnectorDirection parentConnectorDirection) {
		// Placement runs first because the bounds are computed from the positions and shapes this
		// call produces.
		TreeLayout.SubtreeShape shape = placer
				.placeSubtree(connectorMap, childSubgraphsMap, graph, node, parentConnectorDirection);
		YRectangle r = computeBounds(graph, node, shape);
		shape.addBoundsToShape(r.getX(), r.getY(), r.getWidth(), r.getHeight());
		representatives.set(groupNode, node);
		graph.setSize(groupNode, r.width, r.height);
		// The location is taken relative to the shape origin; with origin (10, 20) and a box at
		// (5, 5), the group node is set to (-5, -15).
		graph.setLocation(groupNode, r.x - shape.getOriginX(), r.y - shape.getOriginY());
		return shape;
	}

	private YRectangle computeBounds(LayoutGraph graph, Node root,
								   TreeLayout.SubtreeShape rootShape) {
		IDataProvider nodeLabelsLayoutDp = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
		IDataProvider edgeLabelsLayoutDp = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
		// The extremes start inverted so the first contributing point replaces them.
		double minX = Double.MAX_VALUE;
		double maxX = -Double.MAX_VALUE;
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;
		// Runs before the loop, so successors it appends to the list are measured in this same
		// pass.
		Set closed = closeOverNodes();
		for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
			Node n = nc.node();
			if (n != groupNode) {
				YPoint location;
				// A node outside any graph is positioned from its representative: the
				// representative's relative location plus the node's own stored location.
				if (n.getGraph() == null) {
					location = YPoint.add(getRelativeLocation((Node) representatives.get(n), root, graph, rootShape, shapes), graph.getLocation(n));
				} else {
					location = getRelativeLocation(n, root, graph, rootShape, shapes);
				}
				// Without helper bounds, the box grows by the node, its halo and, if enabled, its
				// labels; otherwise the helper supplies the whole rectangle.
				if (helper == null || !helper.hasOwnBounds(n)) {
					NodeHalo halo = NodeHalo.getHalo(graph, n);
					minX = Math.min(minX, location.getX() - halo.left);
					maxX = Math.max(maxX, location.getX() + graph.getWidth(n) + halo.right);
					minY = Math.min(minY, location.getY() - halo.top);
					maxY = Math.max(maxY, location.getY() + graph.getHeight(n) + halo.bottom);
					if (getNodeLabels() && nodeLabelsLayoutDp != null) {
						LabelLayoutData[] labels = (LabelLayoutData[]) nodeLabelsLayoutDp.get(n);
						if (labels != null) {
							for (int i = 0; i < labels.length; i++) {
								LabelLayoutData label = labels[i];
								// Labels with zero width or height add nothing.
								if (label.getBounds().getWidth() > 0 && label.getBounds().getHeight() > 0) {
									YRectangle bounds = label.getBounds().getBoundingBox();
									INodeLayout nodeLayout = graph.getNodeLayout(n);
									// Node label boxes are relative to the node center; a node at
									// (100, 50) sized 40x20 has center (120, 60), so a label box
									// at x = -10 gives a minX candidate of 110.
									double x = location.getX() + nodeLayout.getWidth() * 0.5;
									double y = location.getY() + nodeLayout.getHeight() * 0.5;
									minX = Math.min(minX, bounds.getX() + x);
									maxX = Math.max(maxX, bounds.getX() + x + bounds.getWidth());
									minY = Math.min(minY, bounds.getY() + y);
									maxY = Math.max(maxY, bounds.getY() + y + bounds.getHeight());
								}
							}
						}
					}
					if (getEdgeLabels() && edgeLabelsLayoutDp != null) {
						for (IEdgeCursor ec = n.getOutEdgeCursor((Edge)null); ec.ok(); ec.next()) {
							Edge e = ec.edge();
							// Only edges into the member set count; their labels are placed
							// relative to the target's location plus the helper offset.
							if (closed.contains(e.target())) {
								LabelLayoutData[] labels = (LabelLayoutData[]) edgeLabelsLayoutDp.get(e);
								if (labels != null) {
									for (int i = 0; i < labels.length; i++) {
										LabelLayoutData label = labels[i];
										if (label.getBounds().getWidth() > 0 && label.getBounds().getHeight() > 0) {
											YRectangle bounds = label.getBounds().getBoundingBox();
											YPoint p = getRelativeLocation(e.target(), root, graph, rootShape, shapes);
											YPoint offset = helper == null ? YPoint.ORIGIN : helper.getOffset(e.target());
											double x = p.getX() + offset.getX();
											double y = p.getY() + offset.getY();
											minX = Math.min(minX, bounds.getX() + x);
											maxX = Math.max(maxX, bounds.getX() + x + bounds.getWidth());
											minY = Math.min(minY, bounds.getY() + y);
											maxY = Math.max(maxY, bounds.getY() + y + bounds.getHeight());
										}
									}
								}
							}
						}
					}
				} else {
					YRectangle bounds = helper.getBounds(graph, n, root, rootShape, getNodeLabels(), getEdgeLabels(), closed, shapes);
					minX = Math.min(minX, bounds.getX());
					maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
					minY = Math.min(minY, bounds.getY());
					maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
				}
			}
		}

		NodeHalo halo = NodeHalo.getHalo(graph, groupNode);
		// Insets widen the box on each side; with minX 0, maxX 100 and left and right insets of 5,
		// x becomes -5 and width 110.
		double x = minX - insets.left;
		double y = minY - insets.top;
		double width = (maxX - minX) + insets.left + insets.right;
		double height = (maxY - minY) + insets.top + insets.bottom;

		//apply minimum size if specified
		IDataProvider minNodeSizeProvider = graph.getDataProvider(GroupingKeys.MINIMUM_NODE_SIZE_DPKEY);
		if (minNodeSizeProvider != null) {
			YDimension minSize = (YDimension) minNodeSizeProvider.get(groupNode);
			if (minSize != null) {
				double minWidth = minSize.width;
				double minHeight = minSize.height;
				double cX = x;
				double cY = y;
				double cWidth = width;
				double cHeight = height;
				// Growth to the minimum is centered; width 110 against a minimum of 150 moves x
				// left by 20.
				if (cWidth < minWidth) {
					cX -= 0.5 * (minWidth - cWidth);
					cWidth = minWidth;
				}
				if (cHeight < minHeight) {
					cY -= 0.5 * (minHeight - cHeight);
					cHeight = minHeight;
				}
				if (cWidth != width || cHeight != height) {
					x = cX;
					y = cY;
					width = cWidth;
					height = cHeight;
				}
			}
		}

		// The group halo is added after the minimum-size step, so the minimum applies to the box
		// without the halo.
		x = x - halo.left;
		y = y - halo.top;
		width = width + (halo.left + halo.right);
		height = height + (halo.top + halo.bottom);

		return new YRectangle(x, y, width, height);
	}

	/**
	 * Uses this placer's helper for parent edges.
	 */
	YPoint getRelativeLocation(Node node, Node parent, LayoutGraph graph, TreeLayout.SubtreeShape parentShape, IDataProvider shapes) {
		return getRelativeLocation(node, parent, graph, parentShape, shapes, helper);
	}

	private static Edge getParentEdge(Node n, ChildOffsetProvider helper) {
		return helper == null ? n.firstInEdge() : helper.getParentEdge(n);
	}

	static final YPoint getRelativeLocation(Node node, Node rootOfShapes, LayoutGraph graph,
									   TreeLayout.SubtreeShape rootOfShapesShape,
									   IDataProvider shapesDp, ChildOffsetProvider helper) {
		// The root sits at its shape's origin; every other node's position builds on the shapes
		// between it and the root.
		if (node == rootOfShapes) {
			return new YPoint(rootOfShapesShape.getOriginX(), rootOfShapesShape.getOriginY());
		} else {
			double x = 0;
			double y = 0;

			// Walks from the node's parent up to rootOfShapes, adding the offset of each ancestor
			// subtree shape. The node's own shape is not used. A chain of parent edges must reach
			// rootOfShapes.
			Node subRoot = node;
			for (Node current = getParentEdge(subRoot, helper).source(); current != rootOfShapes;
				 current = getParentEdge(current, helper).source()) {
				subRoot = current;
				Node parent = getParentEdge(subRoot, helper).source();
				TreeLayout.SubtreeShape shape = getShape(subRoot, shapesDp);
				// A subtree hanging directly under the root adds its origin minus its movement.
				// Deeper subtrees add only their movement.
				if (parent == rootOfShapes) {
					x += shape.getOriginX() - shape.movedX;
					y += shape.getOriginY() - shape.movedY;
				} else {
					x += shape.movedX;
					y += shape.movedY;
				}
			}

			// The summed ancestor offsets are added to the node's stored layout position.
			INodeLayout nodeLayout = graph.getNodeLayout(node);
			return new YPoint(nodeLayout.getX() + x, nodeLayout.getY() + y);
		}
	}

	private static TreeLayout.SubtreeShape getShape(Node root, IDataProvider shapesDp) {
		return (TreeLayout.SubtreeShape) shapesDp.get(root);
	}

	// adds the non-excluded direct successors of the current nodes to the node list and returns all of them as a set
	private HashSet closeOverNodes() {
		HashSet hashSet = new HashSet(nodes);
		if (!nodes.isEmpty()) {
			// The snapshot keeps the loop from reaching appended nodes, so only one level of
			// successors is added per call.
			Node[] array = nodes.toNodeArray();
			for (int i = 0; i < array.length; i++) {
				for (IEdgeCursor ec = array[i].getOutEdgeCursor((Edge)null); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Node target = e.target();
					if (isIncluded(target) && !hashSet.contains(target)) {
						nodes.add(target);
						hashSet.add(target);
					}
				}
			}
		}
		return hashSet;
	}

	private boolean isIncluded(Node node) {
		return !excludedNodes.contains(node);
	}

	@Override
	public IProcessor createProcessor(TreeLayout layout, LayoutGraph graph, Node node) {
		// Processor creation is passed unchanged to the wrapped placer.
		return placer.createProcessor(layout, graph, node);
	}

	public boolean getNodeLabels() {
		return nodeLabels;
	}

	/**
	 * Read on every placeSubtree call, so it must be set before placement to have effect.
	 */
	public void setNodeLabels(boolean nodeLabels) {
		this.nodeLabels = nodeLabels;
	}

	public boolean getEdgeLabels() {
		return edgeLabels;
	}

	/**
	 * Controls whether labels of edges between members widen the group bounds on the next
	 * placement.
	 */
	public void setEdgeLabels(boolean edgeLabels) {
		this.edgeLabels = edgeLabels;
	}
}
