/*
 * Precomputes, for each layer node, a minimum horizontal distance to its right neighbour. A
 * distance is recorded only when both nodes are bend-like and the chains of bend nodes they lie on
 * leave the same source node or reach the same target node. The value is the x-gap between those
 * chains' ports at the shared node. initialize builds the per-node map, getMinDistance reads it,
 * and dispose drops it, so getMinDistance only works between initialize and dispose.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

class BendDistanceCalculator implements IDrawingDistanceCalculator {

	public double minSpacing;
	
	/**
	 * Distance to the right neighbour per node, indexed by node index; null before initialize and
	 * after dispose.
	 */
	private INodeMap minDistances;
	
  /**
   * Create a new instance
   */
	public BendDistanceCalculator() {
    super();
  }

  
  /**
   * Sets the minimum spacing value.
   */
  public void setMinSpacing(double spacing) {
    minSpacing = spacing;
  }
  

  /**
   * Initializes the calculator and computes the distances between neighboring bend-like nodes.
   */
  @Override
  public void initialize(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider) {
    // Backed by a plain array indexed by node index, so nodes that are in no layer keep 0 while
    // every layer node is first set to -1 below.
    this.minDistances = Maps.createIndexNodeMap(new double[graph.nodeCount()]);
    computeBendDistances(graph, layers, layoutDataProvider, this.minDistances);
  }

  
  /**
   * Disposes the calculator and frees the distance map.
   */
  @Override
  public void dispose(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider) {
    this.minDistances = null;
  }
  
  
  /**
   * Computes for each node the horizontal distance to its right neighbor if both nodes are bend-like
   * and their bend sequences start or end at the same node.
   * First, each edge of a bend sequence is mapped to the first and to the last edge of that sequence.
   * Then, for each pair of neighboring nodes in a layer, the distance between the ports
   * at the common source or target node is recorded.
   */
	private final void computeBendDistances(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider, INodeMap minDistances) {
	  boolean stop = HierarchicLayouter.stopFlag;
		// Per edge index, the first edge (Lefts) and the last edge (Rights) of the bend chain the
		// edge belongs to; each edge starts as its own chain end, so edges not touching bend nodes
		// map to themselves.
		final Edge[] bendSequenceLefts = new Edge[graph.edgeCount()];
		final Edge[] bendSequenceRights = new Edge[graph.edgeCount()];
		for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
			bendSequenceLefts[ec.edge().index()] = ec.edge();
			bendSequenceRights[ec.edge().index()] = ec.edge();
			if (stop) break;
		}
		
		// first, map each edge of a bend sequence to the first and to the last edge of that sequence
		for (int l = 0; l < layers.size(); l++) {
			for (ListCell cur = layers.getLayer(l).getList().firstCell(); cur != null; cur = cur.succ()) {
				Node node = (Node) cur.getInfo();
				// -1 marks that no distance was found; getMinDistance returns it unchanged for
				// such nodes.
				minDistances.setDouble(node, -1.0);
				// Chains are walked only from non-bend nodes, one walk from each end. The walks
				// follow the first in- or out-edge of each bend node, so they require every bend
				// node to have at least one of each.
				if (layoutDataProvider.getNodeData(node).getType().value() != NodeDataType.BEND.value()) {
					Edge leftOut, leftIn;
					// walk back through the bend sequences that end at node
					for (leftIn = node.firstInEdge(); leftIn != null; leftIn = leftIn.nextInEdge()) {
						Node sourceNode = leftIn.source();
						// Example for chain a->b1->b2->c walked from c: leftIn is b2->c; b2 is a
						// bend, so its in-edge b1->b2 records b2->c as last edge; b1's in-edge
						// a->b1 records it too; a is no bend, so the walk ends.
						while (layoutDataProvider.getNodeData(sourceNode).getType().value() == NodeDataType.BEND.value()) {
							Edge firstIn = sourceNode.firstInEdge();
							bendSequenceRights[firstIn.index()] = leftIn;
							sourceNode = firstIn.source();
							if (stop)
							  break;
						}
					}
				
					// walk forward through the bend sequences that start at node
					for (leftOut = node.firstOutEdge(); leftOut != null; leftOut = leftOut.nextOutEdge()) {
						Node targetNode = leftOut.target();
						while (layoutDataProvider.getNodeData(targetNode).getType().value() == NodeDataType.BEND.value()) {
							Edge firstOut = targetNode.firstOutEdge();
							// Mirror of the backward walk: every later edge of a chain leaving
							// node records the chain's first edge leftOut.
							bendSequenceLefts[firstOut.index()] = leftOut;
							targetNode = firstOut.target();
							if (stop) break;
						}
					}
				}
				if (stop) {
					break;
				}
			}
		}
	
		// now, walk through each layer and determine the distance between each pair of
		// neighboring bend-like nodes whose bend sequences share the source or the target
		for (int il = 0; il < layers.size(); il++) {
			// Pairs are neighbours in layer order; node always holds the left element of the
			// current pair.
			ListCell cur = layers.getLayer(il).getList().firstCell();
			if (cur != null) {
				Node node = (Node) cur.getInfo();
				INodeData curNodeData = layoutDataProvider.getNodeData(node);

				for (ListCell nextCell = cur.succ(); nextCell != null; nextCell = nextCell.succ()) {
					Node next = (Node) nextCell.getInfo();
					INodeData nextNodeData = layoutDataProvider.getNodeData(next);
					// Only pairs where both nodes have one of the types accepted by areBendLike
					// are measured; all other pairs keep -1.
					boolean bendPair = areBendLike(nextNodeData, curNodeData);

					if (bendPair) {
						boolean sourceTargetDistanceFound = false;
						// The shared source is tested only when both nodes have exactly one
						// in-edge, so each maps to a single chain.
						if (next.inDegree() == 1 && node.inDegree() == 1) {
							Edge nodeInEdge = node.firstInEdge();
							Edge nextInEdge = next.firstInEdge();

							// the first edges of both bend sequences
							Edge currentInEdge = bendSequenceLefts[nodeInEdge.index()];
							Edge nextSourceInEdge = bendSequenceLefts[nextInEdge.index()];
							// Example: two chains leaving the same node s with source ports at
							// relative x -10 and 15 give node the distance 25.
							if (currentInEdge.source() == nextSourceInEdge.source()) {
								minDistances.setDouble(
									node,
									Math.abs(graph.getSourcePointRel(currentInEdge).x - graph.getSourcePointRel(nextSourceInEdge).x)
								);
								sourceTargetDistanceFound = true;
							}
						}

						// Same test on the target side, using the last edges of both chains and
						// the x of their target ports.
						if (next.outDegree() == 1 && node.outDegree() == 1) {
							Edge nodeOutEdge = node.firstOutEdge();
							Edge nextOutEdge = next.firstOutEdge();

							// the last edges of both bend sequences
							Edge currentOutEdge = bendSequenceRights[nodeOutEdge.index()];
							Edge nextTargetOutEdge = bendSequenceRights[nextOutEdge.index()];
							if (currentOutEdge.target() == nextTargetOutEdge.target()) {
								double distance = Math.abs(graph.getTargetPointRel(currentOutEdge).x - graph.getTargetPointRel(nextTargetOutEdge).x);
								if (sourceTargetDistanceFound) {
									// we already found a distance between next and node
									double previousDistance = minDistances.getDouble(node);
									// check whether we have to adapt it
									distance = Math.max(distance, previousDistance);
									if (distance > previousDistance) {
										minDistances.setDouble(node, distance);
									}
									if (stop) minDistances.setDouble(node, distance);
								} else {
									minDistances.setDouble(node, distance);
								}
							}
						}
					}
					// Slides the window so the right node becomes the left node of the next pair.
					node = next;
		        curNodeData = nextNodeData;
					if (stop) break;
				}
			}
		}
	}


  /**
   * True only when both nodes are bends, side proxies, same-layer side proxies or backloop
   * proxies; both type lists are equal, so the argument order does not matter.
   */
  private final boolean areBendLike(INodeData nextNodeData, INodeData curNodeData) {
			switch (nextNodeData.getType()) {
				case BEND :	case SIDE_PROXY :
				case SAME_LAYER_SIDE_PROXY : case TARGET_BACKLOOP_PROXY :
				case SOURCE_BACKLOOP_PROXY :
					switch (curNodeData.getType()) {
						case BEND : case SIDE_PROXY :
						case SAME_LAYER_SIDE_PROXY : case TARGET_BACKLOOP_PROXY : 
						case SOURCE_BACKLOOP_PROXY :
							return true;
						default :
							return false;
					}
				default :
					return false;
			}
  }
  
  
  /**
   * Returns the distance stored for the first node, or 0 if either node is null.
   */
  @Override
  public double getMinDistance(LayoutGraph graph, ILayer layer, ILayoutDataProvider layoutDataProvider, Node first, Node second) {
    // Only the left node's value is read; second matters just for the null check.
    return (first == null || second == null ? 0.0 : this.minDistances.getDouble(first));
  }

}
