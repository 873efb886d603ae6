/*
 * Copies layout graphs one node and one edge at a time for GraphCopier. When a node's or edge's
 * own graph is a LayoutGraph, it creates the counterpart in the target graph, transfers the
 * geometry and then the label layouts; otherwise it creates a bare element. Label layouts are
 * copied only when the target is a DefaultLayoutGraph, which createGraph always returns. The
 * nested HierarchicGraphCopyFactory also carries the grouping node-ID, parent-ID and group-flag
 * data across. It keeps the source providers and target maps in fields, so each copy run must go
 * through preCopyData, the per-node copies, then postCopyData, in that order.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphCopier;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.utils.Internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation detail.
 */
@Deprecated
@Internal
public class LayoutGraphCopyFactory implements GraphCopier.ICopyFactory
  {public Node copyNode(Graph graph, Node node)
    {
      // The check is on the source node's own graph, not the target parameter; when it is a
      // LayoutGraph the target is cast as well, so a non-layout target throws ClassCastException.
      Graph gg = node.getGraph();
      if (gg instanceof LayoutGraph) {
        LayoutGraph og = (LayoutGraph) gg;
        INodeLayout oldLayout = og.getLayout(node);

        Node newNode = graph.createNode();
        LayoutGraph lg = (LayoutGraph) graph;
        INodeLayout il = lg.getLayout(newNode);
        // Size is set before location and both come straight from the old layout, so a 30x20 node
        // at (100, 50) is copied as 30x20 at (100, 50).
        il.setSize(oldLayout.getWidth(), oldLayout.getHeight());
        il.setLocation(oldLayout.getX(), oldLayout.getY());

        copyLabels(og, node, lg, newNode);
        return newNode;
      } else {
        return graph.createNode();
      }
    }

    /**
     * Replaces node2's label layouts with fresh copies of node's, keeping their order; a target of
     * any other LayoutGraph type keeps its labels untouched.
     */
    protected void copyLabels(LayoutGraph graph, Node node, LayoutGraph graph2, Node node2)
    {
      if (graph2 instanceof DefaultLayoutGraph) {
        INodeLabelLayout[] nll = graph.getLabelLayout(node);
        DefaultLayoutGraph dlg = (DefaultLayoutGraph) graph2;
        INodeLabelLayout[] nll2 = new INodeLabelLayout[nll.length];
        for (int i = 0; i < nll.length; i++)
        {
          nll2[i] = copyNodeLabelLayout(nll[i]);
        }
        dlg.setLabelLayout(node2, nll2);
      }
    }

    /**
     * Builds a new DefaultNodeLabelLayout holding the label model, model parameter and oriented
     * box that the source's getters return.
     */
    protected INodeLabelLayout copyNodeLabelLayout(INodeLabelLayout inll)
    {
      DefaultNodeLabelLayout nll = new DefaultNodeLabelLayout();
      nll.setLabelModel(inll.getLabelModel());
      nll.setModelParameter(inll.getModelParameter());
      nll.setOrientedBox(inll.getOrientedBox());
      return nll;
    }


    public Edge copyEdge(Graph graph, Node sourceCopy, Node targetCopy, Edge edge)
    {
      Graph g = edge.getGraph();
      if (g instanceof LayoutGraph) {
        // As in copyNode, the target must be a LayoutGraph whenever the source edge's graph is
        // one.
        LayoutGraph lg = (LayoutGraph) graph;
        Edge newEdge = lg.createEdge(sourceCopy, targetCopy);
        IEdgeLayout ll = lg.getLayout(newEdge);
        LayoutGraph og = (LayoutGraph) g;
        IEdgeLayout ol = og.getLayout(edge);
        // End points are set first, then bends are appended in index order so the copied path
        // keeps its sequence; an edge with pointCount 0 gets only its end points.
        ll.setSourcePoint(ol.getSourcePoint());
        ll.setTargetPoint(ol.getTargetPoint());
        for (int i = 0; i < ol.pointCount(); i++)
        {
          YPoint bendPoint = ol.getPoint(i);
          ll.addPoint(bendPoint.getX(), bendPoint.getY());
        }
        copyLabels(og, edge, lg, newEdge);
        return newEdge;
      } else {
        return graph.createEdge(sourceCopy, targetCopy);
      }
    }

    /**
     * Because this is a DefaultLayoutGraph, both copyLabels methods take their copying branch for
     * graphs created here.
     */
    public Graph createGraph()
    {
      return new DefaultLayoutGraph();
    }

    protected void copyLabels(LayoutGraph graph, Edge edge, LayoutGraph graph2, Edge edge2)
    {
      if (graph2 instanceof DefaultLayoutGraph) {
        IEdgeLabelLayout[] ell = graph.getLabelLayout(edge);
        DefaultLayoutGraph dlg = (DefaultLayoutGraph) graph2;
        IEdgeLabelLayout[] ell2 = new IEdgeLabelLayout[ell.length];
        for (int i = 0; i < ell.length; i++)
        {
          ell2[i] = copyEdgeLabelLayout(ell[i]);
        }
        dlg.setLabelLayout(edge2, ell2);
      }
    }

    /**
     * Works like copyNodeLabelLayout and also carries over the preferred placement descriptor of
     * edge labels.
     */
    protected IEdgeLabelLayout copyEdgeLabelLayout(IEdgeLabelLayout inll)
    {
      DefaultEdgeLabelLayout nll = new DefaultEdgeLabelLayout();
      nll.setLabelModel(inll.getLabelModel());
      nll.setModelParameter(inll.getModelParameter());
      nll.setPreferredPlacementDescriptor(inll.getPreferredPlacementDescriptor());
      nll.setOrientedBox(inll.getOrientedBox());
      return nll;
    }

    /**
     * Both graph-level hooks do nothing here; subclasses may override them.
     */
    public void preCopyGraphData(Graph graph, Graph graph2)
    {
    }

    public void postCopyGraphData(Graph graph, Graph graph2, Map<Object, Object> nodeMap, Map<Object, Object> EdgeMap)
    {
    }

  /**
   * Implementation detail.
   */
  public static class HierarchicGraphCopyFactory extends GraphCopier.GraphDataCopyFactory
    {
      /**
       * Read from the source graph in preCopyData and cleared again at the end of postCopyData.
       */
      private IDataProvider dpGroup;
      private IDataProvider dpID;
      private IDataProvider dpInC;
      /**
       * Target-side maps; they are non-null only during a run and only when all three source
       * providers exist.
       */
      private IDataMap dmGroup;
      private IDataMap dmID;
      private IDataMap dmInC;

      /**
       * Creates a new instance of <code>HierarchicGraphCopyFactory</code> which
       * creates copies of <code>LayoutGraph</code> instances.
       */
      public HierarchicGraphCopyFactory()
      {
        this(new LayoutGraphCopyFactory());
      }

      /**
       * Creates a new instance of <code>HierarchicGraphCopyFactory</code> using
       * a given <code>ICopyFactory</code>.
       */
      public HierarchicGraphCopyFactory(GraphCopier.ICopyFactory factory)
      {
        super(factory);
      }

      protected void preCopyData(Graph graph, Graph graph2)
      {
        super.preCopyData(graph, graph2);
        dpGroup = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
        dpID = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
        dpInC = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
        // If any of the three providers is missing, the target maps stay null and copyData and
        // postCopyData skip the grouping data entirely.
        if (dpGroup != null && dpID != null && dpInC != null) {
          // Existing target providers are reused and must be IDataMap instances; missing ones are
          // created as node maps and registered under the same keys.
          dmGroup = (IDataMap) graph2.getDataProvider(GroupingKeys.GROUP_DPKEY);
          dmID = (IDataMap) graph2.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
          dmInC = (IDataMap) graph2.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
          if (dmGroup == null) {
            dmGroup = graph2.createNodeMap();
            graph2.addDataProvider(GroupingKeys.GROUP_DPKEY, dmGroup);
          }
          if (dmID == null) {
            dmID = graph2.createNodeMap();
            graph2.addDataProvider(GroupingKeys.NODE_ID_DPKEY, dmID);
          }
          if (dmInC == null) {
            dmInC = graph2.createNodeMap();
            graph2.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, dmInC);
          }
        }
      }

      protected void postCopyData(Graph graph, Graph graph2, Map nodeMap, Map EdgeMap)
      {
        super.postCopyData(graph, graph2, nodeMap, EdgeMap);

        // dmID is non-null only when preCopyData found all three source providers, so dpID and
        // dpInC are set here as well.
        if (dmID != null) {
          // Indexes source nodes by their ID; if two nodes share an ID, the later one in cursor
          // order wins.
          final Map map = new HashMap();
          for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
          {
            Node n = nc.node();
            map.put(dpID.get(n), n);
          }

          // Rewrites each copy's parent ID in terms of the new IDs: if source child B names "a" as
          // parent and A has ID "a", then B's copy gets A's copy's dmID value, which by default is
          // A's copy itself. A node whose parent ID matches no node, or whose parent was not
          // copied, gets no parent ID.
          for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
          {
            Node n = nc.node();
            Node cpy = (Node) nodeMap.get(n);
            Node mam = (Node) map.get(dpInC.get(n));
            Node mpy = (Node) nodeMap.get(mam);
            if (cpy != null && mpy != null) {
              dmInC.set(cpy, dmID.get(mpy));
            }
          }
        }

        // Clearing the fields drops references to both graphs' data, so the next run has to start
        // with preCopyData again.
        dmInC = null;
        dmID = null;
        dmGroup = null;
        dpInC = null;
        dpID = null;
        dpGroup = null;
      }

      protected void copyData(Node node, Node node2)
      {
        super.copyData(node, node2);
        // The copy gets a new ID from createNodeId rather than the source ID, while the group flag
        // is copied unchanged.
        if (dpID != null && dmID != null) {
          Object nodeId = dpID.get(node);
          dmID.set(node2, createNodeId(nodeId, node2));
          dmGroup.setBool(node2, dpGroup.getBool(node));
        }
      }

      /**
       * By default the copy node itself serves as its ID; overriding this changes the parent IDs
       * postCopyData writes, since it reads them back from dmID.
       */
      protected Object createNodeId(Object nodeId, Node copy)
      {
        return copy;
      }
    }
  }
