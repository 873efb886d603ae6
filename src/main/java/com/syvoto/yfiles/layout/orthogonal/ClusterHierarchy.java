/*
 * Keeps one ClusterNodeData per cluster-tree node, created through createNodeData when initialize
 * fills the node map, and uses these objects to hide and show edges cluster by cluster.
 * createRepresentativeEdges replaces each edge whose end nodes are not siblings with an edge
 * between their sibling ancestors. It hides the original edge and records it in originalEdgeMap,
 * and removeRepresentativeEdges undoes both steps. addEdgesToClusters throws on any edge whose
 * ends have different parents, so representatives must exist before it runs. hideClusters and
 * unhideClusters walk the tree with a TreeAction that handles every non-leaf node. dispose
 * releases both maps.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;

/**
 * Provides methods to collapse and expand cluster nodes in the compound modules.
 * Also provides means to collapse edges to representative edges.
 *
 */
class ClusterHierarchy implements NodeDataFactory, NodeDataProvider
{
  protected Graph graph;
  protected ClusterTree tree;
  protected TreeNodeMap map;

  /**
   * Edges created by createRepresentativeEdges and owned by this object; removeRepresentativeEdges
   * deletes them from the graph.
   */
  private EdgeList representativeEdges;
  /**
   * Maps each representative edge to the hidden graph edge it replaces; it is read by
   * removeRepresentativeEdges and getOriginalEdge.
   */
  private IEdgeMap originalEdgeMap;
  
  /**
   * Creates the datastructure that allows to hide and unhide clusters.
   * @param graph
   * @param tree
   */
  public ClusterHierarchy(Graph graph, ClusterTree tree)
  {
    this.graph = graph;
    this.tree = tree;
    
    // This node map holds the cluster data objects; initialize fills it and passes this object as
    // the factory.
    map = this.tree.createNodeMap();
    representativeEdges = new EdgeList();
    originalEdgeMap = this.graph.createEdgeMap();
    initialize();
  }

  public void initialize() {
    // Passes this object as the factory, so every data object comes from createNodeData.
    map.fillData(this);
  }
  
  /**
   * Releases the tree node map and the graph edge map; representative edges stay in the graph
   * unless removeRepresentativeEdges was called first.
   */
  public void dispose() {
    tree.disposeNodeMap(map);
    graph.disposeEdgeMap(originalEdgeMap);
  }

  /**
   * Creates the data object of a cluster node.
   */
  @Override
  public Object createNodeData() {
    return new ClusterNodeData();
  }
  
  @Override
  public TreeNode getNodeData()
  {
    // Returns the root of the node map, not the data of a single node.
    return map.getRoot();
  }

  // === The Methods for the Cluster Hierarchy ===
  
  /**
   * Adds every edge to the cluster of its source node.
   */
  public void addEdgesToClusters() {
    final boolean isLoggingEnabled = PlanarInformation.loggingEnabled;
    
    // Refills the map before edges are assigned, so the edges are added to the cluster data set up
    // by this call.
    initialize();
    
    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      NodeRecord srcRec = tree.getNodeRecord(ec.edge().source());
      NodeRecord tgtRec = tree.getNodeRecord(ec.edge().target());

      try {
        // Both ends must share a parent cluster; edges created by createRepresentativeEdges meet
        // this by construction.
        if(srcRec.getParent() != tgtRec.getParent()) {
          throw new RuntimeException("Replace edges by their representatives!");
        }
      }
      catch (RuntimeException e) {
        throw e;
      }
      //add edges to cluster of its source node
      ClusterNodeData cd = (ClusterNodeData) map.get((NodeInfo) srcRec.getParent());
      cd.addEdge(edge);
      ec.next();
      if (isLoggingEnabled)
        return;
    }
  }
  
  /**
   * Hides all edges of the given node.
   * @param nr The tree representation of the node.
   */
  public void hideNodeEdges(NodeRecord nr) {
    ClusterNodeData cd = (ClusterNodeData) map.get(nr);
    cd.hideEdges(graph);
  }
  
  /**
   * Shows all edges of the given node.
   * @param nr The tree representation of the node.
   */
  public void showNodeEdges(NodeRecord nr) {
    ClusterNodeData cd = (ClusterNodeData) map.get(nr);
    cd.unhideEdges(graph);
  }

  /**
   * Hides edges for every non-leaf node, in the order that TreeTraversal visits them.
   */
  public void hideClusters()
  {
    TreeTraversal.traverse(new ClusterHider(this),this.map);
  }
  
  public void unhideClusters() {
    TreeTraversal.traverse(new ClusterUnhider(this),this.map);
  }

  /**
   * TreeAction that skips leaves and casts every other node to ClusterNodeData to hide its edges
   * in the owning hierarchy's graph.
   */
  public static class ClusterHider implements TreeAction
  {
    
    private final ClusterHierarchy hierarchy;

    @Override
    public void action(TreeNode tn)
    {
      if (tn.isLeaf()) return;
      ((ClusterNodeData) tn).hideEdges(hierarchy.graph);
    }
    ClusterHider(ClusterHierarchy clusterHierarchy)
    {
      hierarchy = clusterHierarchy;
    }
  }

  /**
   * Counterpart of ClusterHider; it unhides the edges of every non-leaf node.
   */
  public static class ClusterUnhider implements TreeAction
  {
    
    private final ClusterHierarchy hierarchy;

    @Override
    public void action(TreeNode tn)
    {
      if (tn.isLeaf()) return;
      ((ClusterNodeData) tn).unhideEdges(hierarchy.graph);    
    }
    
    ClusterUnhider(ClusterHierarchy hierarchy)
    {
      this.hierarchy = hierarchy;
    }
  }
  
  /**
   * Example: source s lies in cluster C1 and target t lies in cluster C2, and C1 and C2 are
   * children of the same parent; the edge s→t is hidden and replaced by a new edge between the
   * nodes of the pair returned for s and t. A representative always joins siblings, so it fails
   * the sibling test and is never replaced again.
   */
  public void createRepresentativeEdges() {
    final boolean isLoggingEnabled = PlanarInformation.loggingEnabled;
    
    Edge representative = null;
    NodeRecord srcRec = null;
    NodeRecord tgtRec = null;
    NodeRecord left = null;
    NodeRecord right = null;
    TreeNode[] pair;
    
    IEdgeCursor ec = graph.getEdgeCursor();
    while(ec.ok()) {
      Edge original = ec.edge();
      srcRec = tree.getNodeRecord(original.source());
      tgtRec = tree.getNodeRecord(original.target());
      
      if(!TreeAlgo.haveSameParent(srcRec, tgtRec)) {
        pair = TreeAlgo.findSiblingPair(srcRec, tgtRec);
        left = (NodeRecord) pair[0];
        right = (NodeRecord) pair[1];
        
        //create edge representative edge
        representative = graph.createEdge(left.getNode(),right.getNode());
        representativeEdges.add(representative);
        
        //mark original
        originalEdgeMap.set(representative, original);
        
        //hide the original edge
        graph.hide(original);
      }
  
      ec.next();
      
      if(isLoggingEnabled) return;
    }           
  }
  
  public void removeRepresentativeEdges() {
    final boolean isLoggingEnabled = PlanarInformation.loggingEnabled;
    
    IEdgeCursor ec = representativeEdges.edges();
    while(ec.ok()) {
      Edge edge = ec.edge();
      Edge original = (Edge) originalEdgeMap.get(edge);
      graph.unhide(original);
      graph.removeEdge(edge);
      
      ec.next();
      
      if(isLoggingEnabled) return;
    }
  }

  public EdgeList getRepresentativeEdges() {
    return representativeEdges;
  }
  
  public Edge getOriginalEdge(Edge representativeEdge) {
    return (Edge) originalEdgeMap.get(representativeEdge);
  }
}
