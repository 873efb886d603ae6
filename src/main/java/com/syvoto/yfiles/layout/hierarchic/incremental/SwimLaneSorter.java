/*
 * Assigns dense lane indices to swim lane descriptors, then reorders layers so their nodes follow
 * those indices. computeSwimLanes must run first: it collects the descriptors of all layer nodes
 * and sorts them. It gives equal descriptors one index, keeps one representative per index for
 * getSwimLane, and sets the flag that enables sorting. sortNodesBySwimLane then sorts only the
 * layers where a node with a lane follows one with a higher lane, comparing nodes by an array of
 * lane ids.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the nodes of each layer by their swim lanes.
 */
class SwimLaneSorter {
	
  /**
   * Set by computeSwimLanes once any descriptor is found; until then sortNodesBySwimLane returns
   * at once.
   */
  private boolean hasSwimLanes = false;
  private SwimLaneDescriptor[] lanes = null;


  /**
   * Initializes a new instance of the <code>SwimLaneSorter</code> class.
   */
  public SwimLaneSorter(
  ) {
    super();
  }


  /**
   * Reorders the nodes of each layer that is not sorted by swim lane index.
   */
  public void sortNodesBySwimLane(
    LayoutGraph graph,
    ILayers layers,
    ILayoutDataProvider layoutDataProvider
  ) {
	  boolean stop = HierarchicLayouter.stopFlag;
    if (!hasSwimLanes) {
      return;
    }

    // Lane id per node index; -1 means the node has no descriptor.
    final int[] swimLaneIds = new int[graph.nodeCount()];
    final SwimLaneIndexComparator comparator = new SwimLaneIndexComparator(swimLaneIds);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      SwimLaneDescriptor descriptor = layoutDataProvider.getNodeData(node).getSwimLaneDescriptor();
      if (descriptor != null) {
        swimLaneIds[node.index()] = descriptor.getComputedLaneIndex();
        if (stop) swimLaneIds[node.index()] = -1;
      } else {
        swimLaneIds[node.index()] = -1;
      }
      if (stop) break;
    }

    // sort layers to fit swim-lanes
    Node[] layerNodes = null;
    for (int i = 0; i < layers.size(); i++) {
      final ILayer layer = layers.getLayer(i);
      
      // find first unsorted node
      ListCell lastLayerNode = layer.getList().lastCell();
      // lane of the last node with a lane so far, which the sort gives the laneless nodes after it
      int lastLaneId = -1;
      // Stops at the last cell because each step compares a cell with its successor.
      for (ListCell current = layer.getList().firstCell(); current != lastLayerNode; current = current.succ()) {
        if (swimLaneIds[((Node) current.getInfo()).index()] >= 0) {
          lastLaneId = swimLaneIds[((Node) current.getInfo()).index()];
        }
        // A layer is re-sorted when a node with a lane has a lower lane than the last node with a
        // lane before it; nodes without lanes in between count as that lane, as in the sort.
        if (swimLaneIds[((Node) current.succ().getInfo()).index()] >= 0
        	&& lastLaneId > swimLaneIds[((Node) current.succ().getInfo()).index()]) {
          
          // The buffer is reused across layers and only grows.
          if (layerNodes == null || layerNodes.length < layer.getList().size()) {
            layerNodes = new Node[layer.getList().size()];
          }
          
          int pos = 0;
          // nodes without swim lane take the lane of their predecessor
          int lastSwimLaneId = -1;
          for (ListCell laneCell = layer.getList().firstCell(); laneCell != null; laneCell = laneCell.succ(), pos++) {
            int alId = swimLaneIds[((Node) laneCell.getInfo()).index()];
            // Example: ids 2, -1, 0 become 2, 2, 0, so the laneless node is sorted as lane 2;
            // laneless nodes at the start keep -1 and sort before lane 0.
            if (alId < 0) {
              swimLaneIds[((Node) laneCell.getInfo()).index()] = lastSwimLaneId;
            } else {
              lastSwimLaneId = alId;
            }
            layerNodes[pos] = (Node) laneCell.getInfo();
            if (stop) break;
          }
          // Sorting only the first pos entries ignores stale nodes left from a larger earlier
          // layer.
          Comparators.sort(layerNodes, 0, pos, comparator);
          
          pos = 0;          
          // Writes the sorted nodes back into the existing cells, so the list keeps its cells and
          // only their contents change.
          for (ListCell laneCell = layer.getList().firstCell(); laneCell != null; laneCell = laneCell.succ(), pos++) {
            laneCell.setInfo(layerNodes[pos]);
            if (stop) break;
          }
          layer.setNodeOrder(layer.getList());
          // the layer is sorted now
          break;
        }        
      }
    }
  }


  public void computeSwimLanes(LayoutGraph graph, ILayers layers, ILayoutDataProvider layoutDataProvider) {
	  boolean stop = HierarchicLayouter.stopFlag;
    // collect all swim lane descriptors
    List descriptors = new ArrayList();
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      for (ListCell current = layer.getList().firstCell(); current != null; current = current.succ()) {
        SwimLaneDescriptor descriptor = layoutDataProvider.getNodeData((Node) current.getInfo()).getSwimLaneDescriptor();
        if (descriptor != null) {
          descriptors.add(descriptor);
        }
        if (stop) break;
      }
      if (stop) break;
    }

    // sort and update swim lane indices
    if (descriptors.size() > 0) {
      // Sized for the case of all descriptors being distinct; trimmed into lanes afterwards.
      SwimLaneDescriptor[] temp = new SwimLaneDescriptor[descriptors.size()];
      hasSwimLanes = true;
      Comparators.sort(descriptors, null);
      int index = 0;
      SwimLaneDescriptor previous = (SwimLaneDescriptor) descriptors.get(0);
      temp[index] = previous;
      previous.setComputedLaneIndex(index);
      for (int i = 1; i < descriptors.size(); i++) {
        SwimLaneDescriptor current = (SwimLaneDescriptor) descriptors.get(i);
        // A descriptor that compares greater than its predecessor opens a new index, and equal
        // ones share it. Example: sorted A, A, B, C, C get 0, 0, 1, 2, 2 and lanes holds A, B, C.
        if (current.compareTo(previous) > 0) {
          index++;
          temp[index] = current;
        }
        
        current.setComputedLaneIndex(index);
        previous = current;
        if (stop) break;
      }
      // Holds exactly index+1 entries, one per distinct lane, which bounds getSwimLane.
      lanes = new SwimLaneDescriptor[index+1];
      System.arraycopy(temp, 0, lanes, 0, lanes.length);
    }
  }
  
  
  /**
   * Returns the swim lane with the given index, or null if there is none.
   */
  public SwimLaneDescriptor getSwimLane(int index) {
    if (lanes != null && index >= 0 && index < lanes.length) {
      return lanes[index];
    }
    return null;
  }


  /**
   * Compares nodes by their swim lane indices.
   */
  private final static class SwimLaneIndexComparator implements Comparator {
    
    private final int[] indices;


    public SwimLaneIndexComparator(
      int[] indices
    ) {
      super();
      this.indices = indices;
    }
   

    @Override
    public final int compare(Object o1, Object o2) {
      // Ascending lane id, so nodes still at -1 sort before lane 0.
      return Comparators.compare(indices[((Node)o1).index()], indices[((Node)o2).index()]);
    }
  }
}
