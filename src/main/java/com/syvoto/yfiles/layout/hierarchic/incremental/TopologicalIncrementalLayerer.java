/*
 * Assigns layers to incremental nodes by building a separate layering graph and running a rank
 * assignment over it. Each existing layer becomes one chain node, and each incremental node in the
 * component of the layered nodes becomes its own node. Edges between those nodes get large weights
 * and are routed through dummy nodes. The resulting ranks first open empty layers between existing
 * ones and then place the incremental nodes. Every other connected component is layered by the
 * separate layerer on its own and merged into the same ILayers instance.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.WeightedLayerer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Incremental layering that inserts the incremental nodes of the component
 * holding the already layered nodes into the existing layering, using a
 * rank assignment that keeps the given layer order.
 * <br>
 * All other connected components are layered separately and merged into
 * the result.
 */
public class TopologicalIncrementalLayerer implements ILayerer {
  /**
   * Default strategies; the setters below reject null, so both fields are never null.
   */
  private ILayerer separateComponentsLayerer = new OldLayererWrapper(new WeightedLayerer());
  private ILayeredComponentsMerger layeredComponentsMerger = new DefaultLayeredComponentsMerger();


  /**
   * Overrides the two strategies from optional map entries; an absent entry or one of another type
   * leaves the current value unchanged.
   */
  void applySettings(Map data) {
    Object temp;
    temp = data.get("IncrementalLayerer.separateComponentsLayerer");
    if (temp instanceof ILayerer)
      setSeparateComponentsLayerer((ILayerer) temp);

    temp = data.get("IncrementalLayerer.layeredComponentsMerger");
    if (temp instanceof ILayeredComponentsMerger)
      setLayeredComponentsMerger((ILayeredComponentsMerger) temp);
  }

  /**
   * Assigns layers to the nodes of the given graph, taking into account a
   * predetermined layering of a subset of the nodes.
   *
   * @param graph    the graph whose nodes are layered.
   * @param layers   ILayers instance where the layers are assigned to.
   * @param ldp      the layout data provider passed on to the separate layering and merging.
   */
  @Override
  public void assignLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp) {
    // retrieve (node) incremental hints from the data provider
    IDataProvider incremental = graph.getDataProvider(HierarchicLayouter.INCREMENTAL_NODES_DPKEY);
    // Without this provider the method returns at once, so neither the incremental nodes nor any
    // unlayered component gets a layer.
    if (incremental == null) {
      // nothing to lay out
      return;
    }

    // collect incremental nodes
    List incrementalNodes = new ArrayList(64);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if (incremental.getBool(node)) {
        incrementalNodes.add(node);
      }
    }

    // Assign partition ids (connected components) to all nodes of the given graph
    Graph gp = new Graph();
    INodeMap components = graph.createNodeMap();
    // One slot per connected component, each starting with its own id; slots of components that
    // hold layered nodes are later set to partId.
    int[] connectedComponents = new int[GraphConnectivity.connectedComponents(graph, components)];

    for (int c = 0; c < connectedComponents.length; ++c) {
      connectedComponents[c] = c;
    }

    // Indexed by original node index; holds each node's counterpart in gp, which is a layer node
    // for already layered nodes or a private copy for incremental ones, and stays null otherwise.
    Node[] id2Node = new Node[graph.nodeCount()];

    // The layering graph
    IEdgeMap weights = gp.createEdgeMap();
    IEdgeMap minLengths = gp.createEdgeMap();
    INodeMap y = gp.createNodeMap();
    INodeMap isDummy = gp.createNodeMap();


    // pretend all predecessor edges to a layer node are gathered into one
    Node[] layerNodes = new Node[layers.size()];

    int n = 0;
    // With 3 layers and 2 incremental nodes this is 3 + 2 + 1 = 6, raised to 7 by the next step.
    int dummyEdgeWeightFactor = layers.size() + incrementalNodes.size() + 1;
    {
      dummyEdgeWeightFactor += 1;
    }

    // the partition id of the core component
    int partId = layers.size() > 0 ? components.getInt(layers.getLayer(0).getList().firstNode()) : -1;

    // factor that makes the weights of the edges to incremental nodes large
    int nextPartId = dummyEdgeWeightFactor;
    for (int i = 0; i < layerNodes.length; i++) {
      Node last = layerNodes[i] = gp.createNode();
      int weight = 0;
      // Every node in the layer maps to the same chain node, and the layer's weight sums their
      // in-degrees.
      for (ListCell cell = layers.getLayer(i).getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        weight += node.inDegree();
        id2Node[node.index()] = last;
        // mark the node's component as part of the core component
        connectedComponents[components.getInt(node)] = partId;
      }
      if (i > 0) {
        // Hook up successive layer nodes
        Edge e = gp.createEdge(layerNodes[i - 1], last);
        minLengths.setInt(e, 1);
        weights.setInt(e, weight);
        // Keeps nextPartId at least as large as every chain edge weight, so scaled incremental
        // edges outweigh any chain edge.
        nextPartId = Math.max(nextPartId, weight);
      }
    }
    
    // assign correct partition id of the core component's nodes
    for (INodeCursor c = graph.getNodeCursor(); c.ok(); c.next()) {
      Node v = c.node();
      // partId is -1 when no layers exist; then the layer loop marks no slot and this loop
      // relabels nothing.
      if (connectedComponents[components.getInt(v)] == partId) {
        components.setInt(v, partId);
      }
    }


    // Hook up the nodes that should be placed incrementally to the core structure
    // These edges enforce the final placements defined by the "y" node map
    List additionalPredecessors = new ArrayList(32 + incrementalNodes.size());

    // now assign layers to incremental nodes
    for (Iterator it = incrementalNodes.iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      int id = components.getInt(node);
      if (id != partId) {
        continue;
      }
      // put a copy of node into the weighted layout graph as well
      Node gNode = gp.createNode();
      // Registered before the edges are scanned, so an edge to an incremental node processed later
      // is skipped here and added when that node's own edges are scanned.
      id2Node[node.index()] = gNode;

      // count the edges that are not self loops and connect the copy
      // to the nodes that already have a counterpart in the layering graph
      int inEdges = 0;
      {
        // add edges
        for (Edge e = node.firstInEdge(); e != null; e = e.nextInEdge()) {
          if (e.isSelfLoop()) {
            continue;
          }

          inEdges++;
          // only edges from nodes already in the layering graph are added
          Node opposite = id2Node[e.source().index()];
          if (opposite == null) {
            continue;
          }

          // Parallel edges to the same counterpart reuse one gp edge and raise its weight by one
          // instead of creating another edge.
          Edge oppositeEdge = opposite.getEdgeTo(gNode);
          if (oppositeEdge == null) {
            oppositeEdge = gp.createEdge(opposite, gNode);
            additionalPredecessors.add(oppositeEdge);
            weights.setInt(oppositeEdge, 1);
          } else {
            weights.setInt(oppositeEdge, weights.getInt(oppositeEdge) + 1);
          }
        }
      }
      {
        // add edges
        for (Edge e = node.firstOutEdge(); e != null; e = e.nextOutEdge()) {
          if (e.isSelfLoop()) {
            continue;
          }
          inEdges++;
          // only edges to nodes already in the layering graph are added
          Node opposite = id2Node[e.target().index()];
          if (opposite == null) {
            continue;
          }

          Edge oppositeEdge = gNode.getEdgeTo(opposite);
          if (oppositeEdge == null) {
            oppositeEdge = gp.createEdge(gNode, opposite);
            additionalPredecessors.add(oppositeEdge);
            weights.setInt(oppositeEdge, 1);
          } else {
            weights.setInt(oppositeEdge, weights.getInt(oppositeEdge) + 1);
          }
        }
      }
    }

    // Two edges from the same layer node give weight 2; with nextPartId 10 the dummy edge gets 20
    // and the original edge gets 7 * 20 = 140.
    for (int i = 0; i < additionalPredecessors.size(); i++) {
      Edge e = (Edge) additionalPredecessors.get(i);
      // make edge weights large relative to all existing edges
      int weight = weights.getInt(e) * nextPartId;

      // Introduce a dummy node
      Node d = gp.createNode();
      isDummy.setBool(d, true);
      // hook up node and dummy
      Edge dummyEdge = gp.createEdge(d, e.target());
      minLengths.setInt(dummyEdge, 1);
      weights.setInt(dummyEdge, weight);
      // fix the edge weight of the original edge
      weights.setInt(e, dummyEdgeWeightFactor * weight);
      // redirect additionalPredecessor to the dummy
      gp.changeEdge(e, d, e.source());
    }

    // run the simplex algorithm
    RankAssignments.simplex(gp, y, weights, minLengths);

    // determine the minimum layer of the non-dummy nodes
    int minLayer = Integer.MAX_VALUE;
    // Ranks are shifted by minLayer so the lowest non-dummy node lands on index 0; dummies are
    // ignored because they may rank below every real node.
    for (INodeCursor c = gp.getNodeCursor(); c.ok(); c.next()) {
      Node v = c.node();
      if (!isDummy.getBool(v)) {
        minLayer = Math.min(minLayer, y.getInt(v));
      }
    }

    // adapt the ILayers instance accordingly
    // ensure that there are enough layers available
    int off = 0;
    // Inserts empty layers so that existing layer i ends up at its normalized rank: ranks 0, 2, 3
    // insert one layer at index 1, giving old layer 0, new layer, old layers 1 and 2.
    for (int i = 0; i < layerNodes.length; i++) {
      // check number of additional layers required to extend current total layer number
      int delta = y.getInt(layerNodes[i]) - minLayer;
      for (; delta > off; ++off) {
        layers.insert(LayerType.NORMAL, off);
      }
      ++off;
    }

    // insert nodes into the ILayers instance accordingly
    for (Iterator it = incrementalNodes.iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      if (components.getInt(node) != partId) {
        continue;
      }

      Node dummy = id2Node[node.index()];
      // Falls back to layer 0 and creates that layer if the layering is still empty.
      if (dummy == null) {
        // no counterpart in the layering graph
        if (layers.size() == 0) {
          layers.insert(LayerType.NORMAL, 0);
        }
        layers.getLayer(0).add(node);
        continue;
      }
      int dummyIndex = y.getInt(dummy) - minLayer;

      // Appends empty layers at the end when an incremental node ranks past the last existing
      // layer.
      while (dummyIndex >= layers.size()) {
        layers.insert(LayerType.NORMAL, layers.size());
      }
      layers.getLayer(dummyIndex).add(node);
    }

    // layer the remaining components separately and merge them
    GraphPartitionManager gpm = new GraphPartitionManager(graph, components);
    // Entries equal to partId belong to the core and are skipped; any other id is shown alone,
    // layered into a fresh instance and merged into layers.
    for (int i = 0; i < connectedComponents.length; ++i) {
      int id = connectedComponents[i];
      if (id != partId) {
        gpm.displayPartition(id);
        // assign layers to the partition
        ILayers separate = layers.createInstance();
        separateComponentsLayerer.assignLayers(graph, separate, ldp);
        layeredComponentsMerger.merge(graph, ldp, separate, layers);
      }
    }

    // restore partitioning to normal state
    gpm.unhideAll();

    // remove the temporary node map
    graph.disposeNodeMap(components);
  }

  
  public ILayerer getSeparateComponentsLayerer() {
    return separateComponentsLayerer;
  }

  public void setSeparateComponentsLayerer(ILayerer separateComponentsLayerer) {
    if (separateComponentsLayerer == null) {
      throw new NullPointerException();
    }
    this.separateComponentsLayerer = separateComponentsLayerer;
  }

  public ILayeredComponentsMerger getLayeredComponentsMerger() {
    return layeredComponentsMerger;
  }

  public void setLayeredComponentsMerger(ILayeredComponentsMerger layeredComponentsMerger) {
    if (layeredComponentsMerger == null) {
      throw new NullPointerException();
    }
    this.layeredComponentsMerger = layeredComponentsMerger;
  }
}
