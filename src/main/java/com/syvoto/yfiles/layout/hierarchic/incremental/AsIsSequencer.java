package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.Arrays;
import java.util.Comparator;

/**
 * <code>ISequencer</code> implementation which derives the in-layer sequence from the current layout.
 * Dummy nodes (bends, group proxies, back-loop proxies, same-layer center nodes and group borders) are
 * placed on the existing edge paths or group bounds at the coordinate of their layer; afterwards the nodes
 * of each layer are sorted by their center x coordinate.
 */
public class AsIsSequencer implements ISequencer {

  // the current layout grouping support
  private GroupingSupport groupingSupport;

  /**
   * Sequences the node layers according to the current node coordinates.
   * @see com.syvoto.yfiles.layout.hierarchic.incremental.ISequencer#sequenceNodeLayers(com.syvoto.yfiles.layout.LayoutGraph, com.syvoto.yfiles.layout.hierarchic.incremental.ILayers, ILayoutDataProvider, com.syvoto.yfiles.layout.hierarchic.incremental.IItemFactory)
   */
  @Override
  public void sequenceNodeLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider dataProvider, IItemFactory itemFactory) {
    groupingSupport = (GroupingSupport)graph.getDataProvider(HierarchicLayouter.GROUPING_SUPPORT_DPKEY).get(graph);

    final int layersCount = layers.size();
    final double[] minLayerPositions = new double[layersCount];
    final double[] maxLayerPositions = new double[layersCount];
    // The sentinels mark layers that hold no NORMAL node. The passes below test for exactly these
    // values, so the fill values must not change.
    Arrays.fill(minLayerPositions, Double.MAX_VALUE);
    Arrays.fill(maxLayerPositions, -Double.MAX_VALUE);
    
    for (int i = 0; i < layersCount; i++) {
      ILayer layer = layers.getLayer(i);
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        // Only normal nodes carry real coordinates. Dummy nodes are placed later from these bounds
        // and must not widen them.
        if (dataProvider.getNodeData(node).getType().value() == NodeDataType.NORMAL.value()) {
          final double nodeHeight = graph.getHeight(node);
          final double nodeY = graph.getY(node);
          final double nodeMaxY = nodeY + nodeHeight;
          
          if (maxLayerPositions[i] < nodeMaxY) {
            maxLayerPositions[i] = nodeMaxY;
          }
          if (minLayerPositions[i] > nodeY) {
            minLayerPositions[i] = nodeY;
          }
        }
      }
    }
    
    // layers without normal nodes have no lower bound yet: derive it from the previous layer
    for (int i = 0; i < layersCount; i++) {
      if (minLayerPositions[i] == Double.MAX_VALUE) {
        if (i < 1) {
          // The first layer has no predecessor, so its lower bound is taken 1 below its own upper
          // bound. If that layer is also empty, the value stays near -Double.MAX_VALUE.
          minLayerPositions[i] = maxLayerPositions[i] - 1d;
        } else if (maxLayerPositions[i - 1] != -Double.MAX_VALUE) {
          minLayerPositions[i] = maxLayerPositions[i - 1] + 1d;
        } else {
          minLayerPositions[i] = minLayerPositions[i - 1] + 1d;
        }
      }
    }
    
    // layers without normal nodes have no upper bound yet: derive it from the next layer
    for (int i = layersCount - 1; i >= 0; i--) {
      if (maxLayerPositions[i] == -Double.MAX_VALUE) {
        if (i < layersCount - 1) {
          // The upper bound is taken from the next layer's lower bound. That bound is always set
          // by the previous pass, so this pass has to run after it.
          maxLayerPositions[i] = minLayerPositions[i+1];
        } else {
          maxLayerPositions[i] = minLayerPositions[i] + 1d;
        }
      }
    }
    double[] layerPositions = new double[layersCount];
    
    // determine the layer coordinates, group node layers are placed between their neighbor layers
    for (int i = 0; i < layersCount; i++) {
      ILayer layer = layers.getLayer(i);
      int layerType = layer.getType().value();
      int groupNodeLayerType = LayerType.SOURCE_GROUP_NODES.value();
      if (layerType == groupNodeLayerType) {
        // source group node layer? check for target group node layer and insert it directly
        if (layers.getLayer(i + 1).getType().value() == LayerType.TARGET_GROUP_NODES.value()) {
          layerPositions[i] = (0.25d * ((3d * maxLayerPositions[i - 1]) + minLayerPositions[i + 2]));
        } else {
          layerPositions[i] = (0.5d * (maxLayerPositions[i - 1] + minLayerPositions[i + 1]));
        }
      }else if (layer.getType().value() == LayerType.TARGET_GROUP_NODES.value()) {
        // target group node layer? check for a preceding source group node layer
        if (layers.getLayer(i - 1).getType().value() == LayerType.SOURCE_GROUP_NODES.value()) {
          // Mirror of the source group layer case: the target layer takes the three-quarter point
          // of the gap between layers i-2 and i+1, so both group layers stay in order between the
          // same neighbours.
          layerPositions[i] = (0.25d * ((maxLayerPositions[i - 2]) + 3d * minLayerPositions[i + 1]));
        } else {
          layerPositions[i] = (0.5d * (maxLayerPositions[i - 1] + minLayerPositions[i + 1]));
        }
      } else {
        // Ordinary layers sit at the middle of their own y span. Layers without normal nodes get a
        // 1-unit span from the two fill passes above.
        layerPositions[i] = 0.5d * (minLayerPositions[i] + maxLayerPositions[i]);
      }
    }
    
    // The neighbour layers chosen here bound the y range searched on the old edge paths. Group
    // layers skip their partner group layer, just as in the position pass above.
    for (int i = 0; i < layersCount; i++) {
      ILayer layer = layers.getLayer(i);
      int sourcePositionLayerIndex;
      int targetPositionLayerIndex;
      if (layer.getType().value() == LayerType.SOURCE_GROUP_NODES.value()) {
        sourcePositionLayerIndex = i - 1;
        if (layers.getLayer(i + 1).getType().value() == LayerType.TARGET_GROUP_NODES.value()) {
          targetPositionLayerIndex = i + 2;
        } else {
          targetPositionLayerIndex = i + 1;
        }
      } else if (layer.getType().value() == LayerType.TARGET_GROUP_NODES.value()) {
        targetPositionLayerIndex = i + 1;
        if (layers.getLayer(i - 1).getType().value() == LayerType.SOURCE_GROUP_NODES.value()) {
          sourcePositionLayerIndex = i - 2;
        } else {
          sourcePositionLayerIndex = i - 1;
        }
      } else {
        sourcePositionLayerIndex = i - 1;
        targetPositionLayerIndex = i + 1;
      }
      double layerY = layerPositions[i];
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        
        INodeData nodeData = dataProvider.getNodeData(node);
        // The return value is discarded; this call has no effect on placement.
        graph.getCenterX(node);
        
        int nodeTypeOrdinal = nodeData.getType().value();
        if (nodeTypeOrdinal == NodeDataType.NORMAL.value()) {
          // 'normal' nodes are simply left in place (already laid out)
        } else if (nodeTypeOrdinal == NodeDataType.SOURCE_GROUP_NODE.value()) {
          // source group proxy node: average the x of all in-edge paths at the layer coordinate
          double newX = 0;
          for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
            Edge originalEdge = dataProvider.getEdgeData(e).getAssociatedEdge();
            IEdgeData associatedEdgeData = dataProvider.getEdgeData(originalEdge);
            if (associatedEdgeData != null && associatedEdgeData.getAssociatedEdge() != null) {
              originalEdge = associatedEdgeData.getAssociatedEdge();
            }
            YList oePathPoints = graph.getPathList(originalEdge);
            newX += pathXAtY(oePathPoints, ((YPoint)oePathPoints.first()).y, minLayerPositions[targetPositionLayerIndex], layerY);
          }
          // This divides by the in-degree, so a proxy with no in-edges would give NaN. Every path
          // is read from its first point down to the next real layer.
          newX /= node.inDegree();
          graph.setCenter(node, newX, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.TARGET_GROUP_NODE.value()) {
          // target group proxy node: same as above but with out-edges
          double newX = 0;
          for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
            Edge originalEdge = dataProvider.getEdgeData(e).getAssociatedEdge();
            IEdgeData associatedEdgeData = dataProvider.getEdgeData(originalEdge);
            if (associatedEdgeData != null && associatedEdgeData.getAssociatedEdge() != null) {
              originalEdge = associatedEdgeData.getAssociatedEdge();
            }
            YList oePathPoints = graph.getPathList(originalEdge);
            newX += pathXAtY(oePathPoints, maxLayerPositions[sourcePositionLayerIndex], ((YPoint)oePathPoints.last()).y, layerY);
          }
          // This divides by the out-degree. A node with no out-edges gives NaN.
          newX /= node.outDegree();
          graph.setCenter(node, newX, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.SOURCE_BACKLOOP_PROXY.value()) {
          // interpolate x on the path of the associated edge, searching from its end
          Edge reEdge = nodeData.getAssociatedEdge();
          IEdgeData eUserData = dataProvider.getEdgeData(reEdge);
          Edge originalEdge = reEdge;
          if (eUserData.getAssociatedEdge() != null) {
            originalEdge = eUserData.getAssociatedEdge();
          }
          YList oePathPoints = graph.getPointList(originalEdge);
          // The point list holds only the bends. Adding the source and target points gives a
          // complete polyline to interpolate on.
          oePathPoints.addFirst(graph.getSourcePointAbs(((Edge) nodeData.getFirstSameLayerEdgeCell().getInfo())));
          oePathPoints.addLast(graph.getTargetPointAbs(originalEdge));

          YPoint p1 = (YPoint)oePathPoints.last();
          YPoint p0 = (YPoint)oePathPoints.first();
          // The scan walks backwards for the last point that lies above both the start and the
          // layer. It then interpolates on the segment leaving that point. If none is found, p0/p1
          // stay at the path ends.
          for (ListCell cell2 = oePathPoints.lastCell().pred(); cell2 != null; cell2  = cell2.pred()) {
            YPoint info0 = (YPoint)cell2.getInfo();
            if (info0.y < p0.y && info0.y < layerY) {
              p0 = info0;
              p1 = (YPoint)cell2.succ().getInfo();
              break;
            }
          }
          // A horizontal chosen segment (p1.y == p0.y) divides by zero here. That gives an
          // infinite or NaN x.
          double xPosOnEdge = p0.x + (p1.x - p0.x) * ((layerY - p0.y) / (p1.y - p0.y));
          graph.setCenter(node, xPosOnEdge, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.TARGET_BACKLOOP_PROXY.value()) {
          // interpolate x on the path of the associated edge, searching from its start
          Edge reEdge = nodeData.getAssociatedEdge();
          IEdgeData eUserData = dataProvider.getEdgeData(reEdge);
          Edge originalEdge = reEdge;
          if (eUserData.getAssociatedEdge() != null) {
            originalEdge = eUserData.getAssociatedEdge();
          }
          YList oePathPoints = graph.getPointList(originalEdge);
          oePathPoints.addLast(graph.getTargetPointAbs(
              ((Edge) nodeData.getFirstSameLayerEdgeCell().getInfo())));
          oePathPoints.addFirst(graph.getSourcePointAbs(originalEdge));

          YPoint p1 = (YPoint)oePathPoints.last();
          YPoint p0 = (YPoint)oePathPoints.first();
          // The scan walks forwards for the first point that lies below both the end and the
          // layer, and uses the segment entering it.
          for (ListCell cell2 = oePathPoints.firstCell().succ(); cell2 != null; cell2  = cell2.succ()) {
            YPoint info0 = (YPoint)cell2.getInfo();
            if (info0.y > p1.y && info0.y > layerY) {
              p0 = (YPoint)cell2.pred().getInfo();
              p1 = info0;
              break;
            }
          }
          double xPosOnEdge = p0.x + (p1.x - p0.x) * ((layerY - p0.y) / (p1.y - p0.y));
          graph.setCenter(node, xPosOnEdge, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.SAME_LAYER_CENTER_NODE.value()) {
          // place the dummy node on the path segment that crosses the middle y of the edge;
          // for a horizontal segment place it halfway between the path end x's
          Edge regularEdge = nodeData.getAssociatedEdge();
          IEdgeData eUserData = dataProvider.getEdgeData(regularEdge);
          PortConstraint spc = eUserData.getSpc();
          PortConstraint tpc = eUserData.getTpc();
          // A north source port or a south target port means the edge leaves upward. The search
          // below then looks for segments with falling y instead of rising y.
          boolean isNorthish = 	(spc != null && (spc.isAtNorth())
              || (tpc != null && (tpc.isAtSouth())));
          Edge firstEdge = ((Edge) nodeData.getFirstSameLayerEdgeCell().getInfo());
          Edge secondEdge = ((Edge) nodeData.getFirstSameLayerEdgeCell().succ().getInfo());
          YList dummyPointList = graph.getPointList(regularEdge);
          // Edge direction decides which same-layer edge gives the path start and which gives the
          // end, so the path runs from the regular edge's source side.
          if (firstEdge.opposite(node) == regularEdge.source()) {
            // edges are directed like the center node / proxy chain
            dummyPointList.addFirst(graph.getSourcePointAbs(firstEdge));
            dummyPointList.addLast(graph.getTargetPointAbs(secondEdge));
          } else {
            // edges are directed opposite to the center node / proxy chain
            dummyPointList.addFirst(graph.getSourcePointAbs(secondEdge));
            dummyPointList.addLast(graph.getTargetPointAbs(firstEdge));
          }

          YPoint p0 = (YPoint)dummyPointList.first();
          YPoint p1 = (YPoint)dummyPointList.last();
          
          // middle y between the path end points
          double middleYPos = (p0.y + p1.y) * 0.5;
          
          // find a segment running in the expected direction that crosses the middle y
          for (ListCell pathCell1 = dummyPointList.firstCell().succ(); pathCell1 != null; pathCell1 = pathCell1.succ()) {
            YPoint pp0 = (YPoint)pathCell1.pred().getInfo();
            YPoint pp1 = (YPoint)pathCell1.getInfo();
            if (isNorthish == (pp1.y < pp0.y)) {
              p0 = pp1.y < pp0.y ? pp1 : pp0;
              p1 = pp1.y > pp0.y ? pp1 : pp0;
              // The loop keeps the first matching segment that crosses the middle y. If none
              // crosses, p0/p1 keep the last matching segment, or the path ends.
              if (p0.y < middleYPos && p1.y>= middleYPos) {
                break;
              }
            }
          }
          
          double xPosOnEdge;
          if (p1.y - p0.y != 0) {
            xPosOnEdge = p0.x + (p1.x - p0.x) * ((layerY - p0.y) / (p1.y - p0.y));
          } else {
            // A zero-height segment has no single x at the layer y, so the midpoint of the path
            // ends is used.
            xPosOnEdge = (((YPoint)dummyPointList.first()).x + ((YPoint)dummyPointList.last()).x) * 0.5;
          }
          graph.setCenter(node, xPosOnEdge, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.BEND.value()) {
          // use old edge paths to determine x coordinate on the given layer coordinate on the path of the current edge
          Edge regularEdge = nodeData.getAssociatedEdge();
          IEdgeData eUserData = dataProvider.getEdgeData(regularEdge);
          INodeData srcNodeData = dataProvider.getNodeData(regularEdge.source());
          INodeData tgtNodeData = dataProvider.getNodeData(regularEdge.target());
          
          // find original edge associated with this dummy node -
          // it may be associated with a source group proxy!
          YPoint srcP = null;
          YPoint tgtP = null;
          
          // The names are swapped on purpose: tgtNode holds the source and srcNode holds the
          // target. The backtracking loops below stop at these nodes.
          Node tgtNode = regularEdge.source();
          Node srcNode = regularEdge.target(); // needed to find out if this bend comes from an edge involving group elements
          if (eUserData.getType().value() ==
              EdgeDataType.GROUP_NODE_INTERCONNECTOR.value()
              ) {
            Edge interconnector = eUserData.getAssociatedEdge();
            if (interconnector == null) {
              // With no direct association, the interconnector is looked up by matching source and
              // target group ids. The in-edges of the source are checked first, then the out-edges
              // of the target. The data of each edge is fetched only after the null check.
              Edge groupInEdge = regularEdge.source().firstInEdge();
              while (groupInEdge != null) {
                interconnector = dataProvider.getEdgeData(groupInEdge).getAssociatedEdge();
                IEdgeData interconnectorData = dataProvider.getEdgeData(interconnector);
                if (srcNodeData.getGroupId().equals(interconnectorData.getSourceGroup()) &&
                    tgtNodeData.getGroupId().equals(interconnectorData.getTargetGroup()) 
                    ) {
                  break;
                }
                // else loop to next edge
                groupInEdge = groupInEdge.nextInEdge();
              }
              if (groupInEdge == null) { // nothing found among the in-edges -> search the out-edges of the target
                Edge groupOutEdge = regularEdge.target().firstOutEdge();
                while (groupOutEdge != null) {
                  interconnector = dataProvider.getEdgeData(groupOutEdge).getAssociatedEdge();
                  IEdgeData outInterconnectorData = dataProvider.getEdgeData(interconnector);
                  if (srcNodeData.getGroupId().equals(outInterconnectorData.getSourceGroup()) &&
                      tgtNodeData.getGroupId().equals(outInterconnectorData.getTargetGroup()) 
                      ) {
                    break;
                  }
                  // else loop to next edge
                  groupOutEdge = groupOutEdge.nextOutEdge();
                }
              }
            }
            tgtNode = regularEdge.source();
            srcNode = regularEdge.target();
            regularEdge = interconnector;
            // For interconnectors both end points come from the resolved edge, so no dummy chain
            // is walked.
            srcP = graph.getSourcePointAbs(regularEdge);
            tgtP = graph.getTargetPointAbs(regularEdge);
          } else {
            if (srcNodeData.getType().value() == NodeDataType.SOURCE_GROUP_NODE.value() || 
                srcNodeData.getType().value() == NodeDataType.TARGET_GROUP_NODE.value()) {
              tgtNode = regularEdge.source();
              // An end at a group proxy is replaced by the edge that proxy stands for. That end
              // point is fixed now, and only the other end is found by walking the chain.
              regularEdge = dataProvider.getEdgeData(regularEdge).getAssociatedEdge();
              srcNode = regularEdge.target();
              srcP = graph.getSourcePointAbs(regularEdge);
            }
            if (tgtNodeData.getType().value() == NodeDataType.SOURCE_GROUP_NODE.value() || 
                tgtNodeData.getType().value() == NodeDataType.TARGET_GROUP_NODE.value()) {
              srcNode = regularEdge.target();
              regularEdge = dataProvider.getEdgeData(regularEdge).getAssociatedEdge();
              tgtNode = regularEdge.source();
              tgtP = graph.getTargetPointAbs(regularEdge);
            }
          }
          
          YList oePathPoints = graph.getPointList(regularEdge);
          
          // source end already known?
          Edge backtrackEdge = null;
          if (srcP != null) {
            oePathPoints.addFirst(srcP);
          } else {
            // follow the in-edges of the dummy chain back to the source node
            backtrackEdge = node.firstInEdge();
            // This walks the dummy chain through first in-edges until it reaches the chain's
            // start. Each dummy is expected to have a single in-edge. Reaching null leaves the
            // path without a source point.
            while (backtrackEdge != null && backtrackEdge.source() != tgtNode) {
              backtrackEdge = backtrackEdge.source().firstInEdge();
            }
            if (backtrackEdge != null) {
              oePathPoints.addFirst(graph.getSourcePointAbs(backtrackEdge));
            }
          }

          // target end already known?
          if (tgtP != null) {
            oePathPoints.addLast(tgtP);
          } else {
            // follow the out-edges of the dummy chain forward to the target node
            backtrackEdge = node.firstOutEdge();
            while (backtrackEdge != null && backtrackEdge.target() != srcNode) {
              backtrackEdge = backtrackEdge.target().firstOutEdge();
            }
            if (backtrackEdge != null) {
              oePathPoints.addLast(graph.getTargetPointAbs(backtrackEdge));
            }
          }
          
          // The path is limited to this layer's own y span, so only the segment near the layer
          // decides x.
          double newX = pathXAtY(oePathPoints, minLayerPositions[i],
              maxLayerPositions[i], layerY);
          graph.setCenter(node, newX, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.GROUP_BEGIN.value()) {
          GroupInfo groupNodeInfo = groupingSupport.getGroupInfo(nodeData.getGroupNode());
          // Group borders sit on the left and right edges of the stored group bounds, so sorting
          // by center x keeps group content between them.
          graph.setCenter(node, groupNodeInfo.bounds.x, layerY);
        } else if (nodeTypeOrdinal == NodeDataType.GROUP_END.value()) {
          GroupInfo groupNodeInfo = groupingSupport.getGroupInfo(nodeData.getGroupNode());
          graph.setCenter(node, groupNodeInfo.bounds.x + groupNodeInfo.bounds.width, layerY);
        }
      }
    }

    // sort the nodes of each layer by their center x coordinate
    GivenSequenceSequencer gss = new GivenSequenceSequencer();
    gss.setSequenceComparator(new CenterXComparator(graph)); 
    gss.sequenceNodeLayers(graph, layers, dataProvider, itemFactory);
    
    // This runs after sorting, so group layers are laid out on the final sequence.
    groupingSupport.layoutGroupLayers(layers);
  }

  /**
   * Determines the x coordinate on a XY-path at the given y coordinate.
   * @param path the path points
   * @param minYPosition the lower y bound of the path part to consider
   * @param maxYPosition the upper y bound of the path part to consider
   * @param yPosition the y coordinate to determine the x coordinate for
   * @return the x coordinate on the path
   */
  private static final double pathXAtY(final YList path, final double minYPosition, final double maxYPosition, final double yPosition) {
    // With two or fewer points there is one segment: plain interpolation, or the midpoint if it is
    // horizontal. For (0,0)-(10,20) at y=5, x is 2.5.
    if (path.size() < 3) {
      YPoint firstPathPoint = (YPoint)path.first();
      YPoint lastPathPoint = (YPoint)path.last();
      if (lastPathPoint.y != firstPathPoint.y) {
        return firstPathPoint.x + (lastPathPoint.x - firstPathPoint.x) * ((yPosition - firstPathPoint.y) / (lastPathPoint.y - firstPathPoint.y));
      }
      return (firstPathPoint.x + lastPathPoint.x) * 0.5;
    }
    
    // find first path point to consider below min y:
    ListCell srcPathCell = path.firstCell(); // general purpose, used over several loops
    srcPathCell = srcPathCell.succ();
    // Inner points above minYPosition are skipped. The loop never moves past the last cell.
    while ((srcPathCell.succ() != null) && ((YPoint)srcPathCell.getInfo()).y < minYPosition) {
      srcPathCell = srcPathCell.succ();
    }
    
    // search from 'below' first point above max
    ListCell tgtPathCell = path.lastCell().pred();
    while ((tgtPathCell.pred() != null) && ((YPoint)tgtPathCell.getInfo()).y > maxYPosition) {
      tgtPathCell = tgtPathCell.pred();
    }
    // When both searches stop on the same cell, only one point lies in range, and its x is
    // returned directly.
    if (tgtPathCell != srcPathCell) {
      // next point under current position? 
      srcPathCell = srcPathCell.pred();
      // This finds the first point at or below yPosition, then interpolates on the segment that
      // ends there.
      while ((srcPathCell.succ() != null) && ((YPoint)srcPathCell.getInfo()).y < yPosition) {
        srcPathCell = srcPathCell.succ();
      }
      if (srcPathCell.pred() == null) {
        return ((YPoint)srcPathCell.getInfo()).x;
      }
      YPoint p1 = (YPoint)srcPathCell.pred().getInfo();
      YPoint p11 = (YPoint)srcPathCell.getInfo();
      if (p11.y != p1.y) {
        return p1.x + (p11.x - p1.x) * ((yPosition - p1.y) / (p11.y - p1.y));
      }
      return (p1.x + p11.x) * 0.5;
    }
    // else return x on edge segment:
    return ((YPoint)srcPathCell.getInfo()).x;
  }
  
  
  private static final class CenterXComparator implements Comparator {
    private final LayoutGraph graph;
    public CenterXComparator(final LayoutGraph graph) {
      super();
      this.graph = graph;
    }
    
    @Override
    public final int compare(final Object lhs, final Object rhs) {
      // Nodes are ordered only by center x. Ties count as equal, and their order is left to the
      // sorter.
      return Comparators.compare(graph.getCenterX((Node)lhs), graph.getCenterX((Node)rhs)); 
    }
  }
}
