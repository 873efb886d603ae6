/*
 * Inserts a helper node between a node and each group of its out-edges with the same source group
 * id, so that each group is placed by newPlacer as one subtree, and removes the helpers after
 * layout. Subtree placement and child connectors are forwarded unchanged to originalPlacer.
 * createProcessor returns a GroupProcessor: preProcess rewires the edges through the helpers, and
 * postProcess moves them back to the node and prepends the helper's route. postProcess treats
 * every successor of the node as a helper, so it relies on preProcess having run first.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortConstraintKeys;

/**
 * Node placer that groups the outgoing edges of a node by their source group id. For each group a helper node
 * is inserted between the node and the children of the group and placed with a separate node placer. The helper
 * nodes are removed again after the layout.
 * @see DefaultPortAssignment
 */
public class GroupedNodePlacer implements INodePlacer {
	private final INodePlacer originalPlacer;
	private final INodePlacer newPlacer;
	
	/**
	 * Primes the node placer with the placers for the original tree nodes and the group nodes.
	 * @param originalPlacer The node placer to which the placement of the node itself is delegated.
	 * @param newPlacer The node placer assigned to the inserted group nodes.
	 */
	public GroupedNodePlacer(INodePlacer originalPlacer, INodePlacer newPlacer) {
		this.originalPlacer = originalPlacer;
		this.newPlacer = newPlacer;
	}

  @Override
  public void determineChildConnectors(Node node, IDataMap portCandidates) {
		originalPlacer.determineChildConnectors(node, portCandidates);
	}

  @Override
  public TreeLayout.SubtreeShape placeSubtree(IDataProvider portCandidates, IDataProvider argumentProvider, LayoutGraph graph,	Node node, ParentConnectorDirection parentEdgePortConstraint) {
		return originalPlacer.placeSubtree(portCandidates, argumentProvider, graph, node, parentEdgePortConstraint);
	}

	@Override
	public IProcessor createProcessor(TreeLayout tree, LayoutGraph graph, Node root)
	{
		return new GroupProcessor(tree, graph, root, this);
	}
	
	final INodePlacer getNewPlacer() {
		return newPlacer;
	}

	private static class GroupProcessor implements IProcessor {
		private final TreeLayout tree;
		private final LayoutGraph graph;
		private final Node node;
		private final GroupedNodePlacer placer;
		
		public GroupProcessor(TreeLayout tree, LayoutGraph graph, Node node, GroupedNodePlacer placer) {
			this.tree = tree;
			this.graph = graph;
			this.node = node;
			this.placer = placer;
		}
		
    @Override
    public void preProcess( IDataMap partnerNodes, IDataMap portCandidates, IDataMap parentEdgePortConstraints) {
			// exit early if the node is a leaf
			if (node.outDegree() <= 0) {
				return;
			}
			
			IDataProvider groupIds = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
			// The loop opens a new helper whenever the id changes, so it relies on edges with
			// equal ids being consecutive in this list.
			EdgeList outEdges = DefaultPortAssignment.getGroupedOutEdges(node, groupIds);			
			
			Object currentGroupID = null;
			Node groupNode = null;
			
			for (IEdgeCursor edges = outEdges.edges(); edges.ok(); edges.next()) {
			  Edge edge = edges.edge();

			  Object groupID = DefaultPortAssignment.getGroupId(edge, groupIds);
				
				// A null id always opens a new helper, so ungrouped edges each get their own; for
				// example ids A, A, null, B yield three helpers.
				if (groupID == null || !groupID.equals(currentGroupID)) {
					currentGroupID = groupID;
					// create a new group node
					groupNode = graph.createNode();
					Edge inEdge = graph.createEdge(node, groupNode);
					// The helper edge copies the source point and source port constraint of the
					// group's first edge, so the group leaves the parent where that edge did.
					graph.setSourcePointRel(inEdge, graph.getSourcePointRel(edge));
					
					tree.getSourcePortConstraintDataAcceptor().set(inEdge, PortConstraint.getSPC(graph, edge));
					
					// The helper is a 1x1 node, placed by newPlacer and given a port assignment
					// with mode NONE and ratio 0.5.
					graph.setSize(groupNode, new YDimension(1,1));
					partnerNodes.set(groupNode, placer.getNewPlacer());
					portCandidates.set(groupNode, new DefaultPortAssignment(PortAssignmentMode.NONE, 0.5));
				}
				
				// Moves the source to the helper, appending after its last out-edge to keep the
				// group's order; the target stays the same, and the edge keeps its position among
				// the target's in-edges.
				graph.changeEdge(edge, groupNode, groupNode.lastOutEdge(), GraphElementInsertion.AFTER,
                 	 edge.target(), edge.nextInEdge(), GraphElementInsertion.BEFORE);

				// reset the source point of the moved edge
				graph.setSourcePointAbs(edge, YPoint.ORIGIN);
			}
		}
    @Override
    public void postProcess() {
			Node parent = node;
			
			// Copied first because the loop removes the helper nodes it walks over.
			NodeList children = new NodeList(node.getSuccessorCursor());
			
      for (INodeCursor nodes = children.nodes(); nodes.ok(); nodes.next()) {
        Node current = nodes.node();
				
				// get relative source point for the current group node
				YPoint sourcePoint = graph.getSourcePointRel(current.firstInEdge());
				// The join route is the bends of the helper's incoming edge followed by the helper
				// center.
				YList joinPointList = graph.getPointList(current.firstInEdge());
				joinPointList.add(graph.getCenter(current));
				
				Edge outEdge = current.firstOutEdge();
				while(outEdge!=null) {
				  Edge edge = outEdge;
					// The next edge is read before changeEdge moves the current one out of this
					// out-edge list.
					outEdge = outEdge.nextOutEdge();

					// Moves the edge back to the original parent, appended after the parent's last
					// out-edge.
					graph.changeEdge(edge, parent, parent.lastOutEdge(), GraphElementInsertion.AFTER,
                   edge.target(), edge.nextInEdge(), GraphElementInsertion.BEFORE);
					// use the relative source point of the group node's incoming edge
					graph.setSourcePointRel(edge, sourcePoint);

					// prepend the bends of the group node's incoming edge and the group node center
					YList path = new YList(joinPointList);
					// The moved edge's route becomes the join route followed by its own bends.
					path.addAll(graph.getPointList(edge).cursor());
					graph.setPoints(edge, path);
				}
				
				// Removed only after all of its out-edges have been moved back to the parent.
				graph.removeNode(current);
			}
		}
	}
}
