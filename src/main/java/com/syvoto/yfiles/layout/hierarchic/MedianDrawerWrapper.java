/*
 * Wraps another drawer and, while it runs, adds zero-size dummy nodes so that every node with an
 * even number, at least two, of outgoing or incoming edges gets an odd count with one edge in the
 * middle. assignCoordinates stores the layer map, preprocess inserts each dummy into the
 * neighbouring layer between the two middle neighbours, the delegate lays out the enlarged graph,
 * and postprocess removes the dummies again. cellMap and insertedDummies live only for one
 * assignCoordinates call and are shared by preprocess and postprocess. The parameter setters only
 * forward to the delegate.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Tuple;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Drawer wrapper which builds median nodes and edges to assert vertical parts
 * of almost every edge even if there are an even number of incoming or
 * outgoing edges in the original graph.
 * Median nodes are dummy nodes of size zero that are connected to the node
 * with the even degree and removed again after the layout.
 */
public class MedianDrawerWrapper implements IDrawer {

  /**
   * This is the wrapped drawer algorithm.
   */
  IDrawer delegate;
  /**
   * Store new median nodes in NodeList with associated layer.
   */
  private NodeList insertedDummies;
  /**
   * Maps every node to its cell in its layer list for quick insertion and removal of median nodes.
   */
  private INodeMap cellMap;
  /**
   * The map containing the integer layer id of every node.
   */
  private INodeMap layerIds;
  /**
   * The dummy node map, which is also passed on to the delegate drawer.
   */
  protected INodeMap dummy;


  /**
   * Create a new MedianDrawerWrapper and set the currently used drawer
   * as its delegate.
   * @param delegate the delegate drawer
   */
  public MedianDrawerWrapper (IDrawer delegate) {
    this.delegate = delegate;
  }

  /**
   * Insert median nodes, let the delegate drawer assign the coordinates and
   * remove the median nodes again.
   * @param graph The layered graph
   * @param levels A list of the nodes in each layer
   * @param ids The node data provider mapping from the nodes to integer layer ids
   */
  @Override
  public void assignCoordinates(LayoutGraph graph, NodeList[] levels, IDataProvider ids) {
    // The map must be writable, because preprocess records the layer of each dummy in it.
    if ( !(ids instanceof INodeMap) ) {
      throw new IllegalStateException("Expected NodeMap layerID!");
    }
    layerIds = (INodeMap)ids;
    cellMap = graph.createNodeMap();
    insertedDummies = new NodeList(); //list of the inserted median nodes

    //preprocess
    preprocess(graph, levels, layerIds);
    //run the normal algorithm
    delegate.assignCoordinates(graph, levels, layerIds);
    //postprocess
    postprocess(graph, levels, layerIds);

    // Throws if the field no longer refers to the map passed in.
    if (layerIds != ids) {
      throw new IllegalStateException("Expected NodeMap layerID!");
    }

    // cellMap is disposed only after postprocess, which needs it to find the dummies' cells; the
    // per-call state, including the stored dummy map, is then cleared.
    graph.disposeNodeMap(cellMap);
    cellMap = null;
    insertedDummies = null;
    dummy = null;
  }

  /**
   * Store the dummy node map and delegate it to the wrapped drawer.
   */
  @Override
  public void setDummyMap(INodeMap dummy) {
    this.dummy = dummy;
    delegate.setDummyMap(dummy);
  }

  /**
   * Delegate the minimal edge distance parameter to the wrapped drawer.
   */
  @Override
  public void setMinimalEdgeDistance(double minimalEdgeDistance) {
    delegate.setMinimalEdgeDistance(minimalEdgeDistance);
  }

  /**
   * Delegate the minimal layer distance parameter to the wrapped drawer.
   */
  @Override
  public void setMinimalLayerDistance(double minimalLayerDistance) {
    delegate.setMinimalLayerDistance(minimalLayerDistance);
  }

  /**
   * Delegate the minimal multi-edge distance parameter to the wrapped drawer.
   */
  @Override
  public void setMinimalMultiEdgeDistance(double minimalMultiEdgeDistance) {
    delegate.setMinimalMultiEdgeDistance(minimalMultiEdgeDistance);
  }

  /**
   * Delegate the minimal node distance parameter to the wrapped drawer.
   */
  @Override
  public void setMinimalNodeDistance(double minimalNodeDistance) {
    delegate.setMinimalNodeDistance(minimalNodeDistance);
  }

  /**
   * Introduce median nodes for every node with an even number of outgoing or
   * incoming edges, in the middle between the two middle neighbours.
   * @param graph The layered graph
   * @param levels A list of the nodes in each layer
   * @param layerIds The map containing an integer layer id for every node
   */
  protected void preprocess(LayoutGraph graph, NodeList[] levels, INodeMap layerIds) {
    //first of all: a map for accelerating access to the cell of every node
    int cur_level = 0;

    // Scratch buffer holding one node's edges at a time; a node's degree never exceeds the edge
    // count.
    Edge[] succAndPredArray = new Edge[graph.edgeCount()]; //for sorting succ and pred nodes by a comparator
    // In-layer position of each original node, indexed by node index; nodes created later lie
    // beyond its range.
    int[] posInLevels = new int[graph.nodeCount()]; //array of position of nodes in levels

    while (cur_level < levels.length) {
      int pos = 0;

      // Positions count from 0 in each layer, and cellMap gives constant-time access to the list
      // cell used for insertion and removal.
      for (ListCell Cell = levels[cur_level].firstCell(); Cell != null; Cell = Cell.succ(), pos++) {
        cellMap.set(Cell.getInfo(), Cell);
        posInLevels[((Node)Cell.getInfo()).index()] = pos;
      }
      cur_level ++;
    }

    // Both order edges by the in-layer position of their far end.
    final SourceIndexComparator sourceIndexComparator = new SourceIndexComparator(posInLevels);
    final TargetIndexComparator targetIndexComparator = new TargetIndexComparator(posInLevels);

    //look for nodes with even number of outgoing edges
    for (cur_level = 0; cur_level < levels.length-1; cur_level++) {

      NodeList cur_list = levels[cur_level+1]; //layer below for easier access
      Node cur_node;

      for (ListCell cell = levels[cur_level].firstCell(); cell != null; cell = cell.succ()) {
        cur_node = (Node)cell.getInfo();

        //if node basically needs median node
        if (cur_node.outDegree() > 1 && cur_node.outDegree() % 2 == 0) {
          // A dummy is added only for an even out-degree of at least two; its edge makes the
          // degree odd, so 4 out edges become 5.
          int curArraySize = 0;
          for (Edge temporaryEdge = cur_node.firstOutEdge(); temporaryEdge != null; temporaryEdge = temporaryEdge.nextOutEdge(), curArraySize++)
            succAndPredArray[curArraySize] = temporaryEdge;

          Comparators.sort(succAndPredArray, 0, curArraySize, targetIndexComparator );
          //find middle element in edges array
          int middle = cur_node.outDegree()/2 - 1;
          //the two middle edges
          Edge lowerSucc = succAndPredArray[middle];
          ListCell leftCell = (ListCell)cellMap.get(succAndPredArray[middle].target());
          ListCell rightCell = (ListCell)cellMap.get(succAndPredArray[middle+1].target());
          //if both middle edges end at the same node, nothing is to be done
          if (leftCell == rightCell) continue;

          //find the middle position between the two cells
          boolean left = true;
          // Steps the left cell right and the right cell left in turn until they meet, which needs
          // both cells in the same list with the left one not after the right one. With targets at
          // positions 2 and 6: left 3, right 5, left 4, right 4, so the dummy goes before the node
          // at position 4; for positions 2 and 3 it goes between them.
          while (leftCell != rightCell) {
            if (left) {
              left = false;
              leftCell = leftCell.succ();
            } else {
              left = true;
              rightCell = rightCell.pred();
            }
          }
          Node median = graph.createNode();
          // The dummy is stored with the list it went into, so postprocess can unlink it there.
          insertedDummies.add(Tuple.create(median, cur_list));
          cellMap.set(median, (cur_list).insertBefore(median, leftCell));
          layerIds.setInt(median, cur_level+1);
          // The new out edge is placed right after lowerSucc in cur_node's out-edge list.
          graph.createEdge(cur_node, lowerSucc, median, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
          graph.setSize(median, 0, 0);
        }
      }
    }


    // The incoming pass runs bottom-up and inserts into the layer above. Dummies from the outgoing
    // pass have in-degree one and out-degree zero, so they never qualify here or appear as
    // sources, and every posInLevels lookup stays on original nodes.
    for (cur_level = levels.length-1; cur_level >= 1; cur_level--) {

      NodeList cur_list = levels[cur_level-1]; //layer above for easier access

      //look for nodes with even number of incoming edges
      for (ListCell cell = levels[cur_level].firstCell(); cell != null; cell = cell.succ()) {
        Node cur_node = (Node)cell.getInfo();
        if (cur_node.inDegree() > 1 && cur_node.inDegree() % 2 == 0) {
          int curArraySize = 0;
          for (Edge temporaryEdge = cur_node.firstInEdge(); temporaryEdge != null; temporaryEdge = temporaryEdge.nextInEdge(), curArraySize++)
            succAndPredArray[curArraySize] = temporaryEdge;
          Comparators.sort(succAndPredArray, 0, curArraySize, sourceIndexComparator );
          //find middle element in edges array
          int middle = cur_node.inDegree()/2 - 1;
          //the two middle edges
          Edge lowerSucc = succAndPredArray[middle];
          ListCell leftCell = (ListCell)cellMap.get(succAndPredArray[middle].source());
          ListCell rightCell = (ListCell)cellMap.get(succAndPredArray[middle+1].source());
          //if both middle edges start at the same node, nothing is to be done
          if (leftCell == rightCell) continue;

          //find the middle position between the two cells
          boolean left = true;
          while (leftCell != rightCell) {
            if (left) {
              left = false;
              leftCell = leftCell.succ();
            } else {
              left = true;
              rightCell = rightCell.pred();
            }
          }
          Node median = graph.createNode();
          insertedDummies.add(Tuple.create(median, cur_list));
          cellMap.set(median, (cur_list).insertBefore(median, leftCell));
          // The dummy belongs to the layer above cur_node.
          layerIds.setInt(median, cur_level-1);
          // The new in edge is placed right after lowerSucc in cur_node's in-edge list.
          graph.createEdge(median, null, cur_node, lowerSucc, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
          graph.setSize(median, 0, 0);
        }
      }
    }
  }

  /**
   * Remove the median nodes after the layout computation.
   * @param graph The layered graph
   * @param levels A list of the nodes in each layer
   * @param layerIds The map containing an integer layer id for every node
   */
  protected void postprocess( LayoutGraph graph, NodeList[] levels, INodeMap layerIds) {
    // Each dummy's cell is unlinked from its layer list before the node itself is removed from the
    // graph.
    for ( ListCell nc = insertedDummies.firstCell(); nc != null; nc = nc.succ() ) {
      Tuple info = (Tuple)nc.getInfo();
      Node medianNode = (Node)info.o1;
      ((NodeList)info.o2).removeCell((ListCell)cellMap.get(medianNode));
      graph.removeNode(medianNode);
    }
  }

  /**
   * Replacing the delegate does not pass the stored dummy map or any distance setting to the new
   * one; they are forwarded only when set.
   */
  public IDrawer getDelegate() {
    return delegate;
  }

  public void setDelegate(IDrawer delegate) {
    this.delegate = delegate;
  }


  /**
   * Edges from the same source compare equal.
   */
  private static final class SourceIndexComparator implements Comparator {

    private final int[] indexMap;

    public SourceIndexComparator(int[] indexMap) {
      this.indexMap = indexMap;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int k0 = indexMap[((Edge)o0).source().index()];
      int k1 = indexMap[((Edge)o1).source().index()];
      return Comparators.compare(k0,k1);
    }
  }

  /**
   * Edges to the same target compare equal.
   */
  private static final class TargetIndexComparator implements Comparator {

    private final int[] indexMap;

    public TargetIndexComparator(int[] indexMap) {
      this.indexMap = indexMap;
    }

    @Override
    public final int compare(Object o0, Object o1) {
      int k0 = indexMap[((Edge)o0).target().index()];
      int k1 = indexMap[((Edge)o1).target().index()];
      return Comparators.compare(k0,k1);
    }
  }

}
