package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IndependentSets;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.InsetsGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Layout stage used by {@link SeriesParallelLayout} to cope with graphs which are not
 * series parallel.
 */
class SeriesParallelPreprocessor extends AbstractLayoutStage
{
  private Object affectedEdgesKey;
  private ILayoutAlgorithm layouter;
  private AbortHandler abortHandler;
  private SeriesParallelContext stateSaver;


  /**
   * Instantiates a new series-parallel layout preprocessor.
   */
  public SeriesParallelPreprocessor()
  {
    super((ILayoutAlgorithm)null);
    final EdgeRouter router = new EdgeRouter((ILayoutAlgorithm)null);
    router.getDefaultEdgeLayoutDescriptor().setMonotonicPathRestriction(
        MonotonicPathRestriction.BOTH);
    this.layouter = router;
    this.affectedEdgesKey = LayoutKeys.AFFECTED_EDGES_DPKEY;
  }


  /**
   * Returns the minimum incoming edge for each node.
   * 
   * In case that a node has multiple minimum edges only the first one is selected.
   * 
   * @param graph
   *           the given graph
   * @param values
   *           the values
   * @return the minimum incoming edge for each node.
   */
  private static EdgeList findMinInEdges(Graph graph, IDataProvider values)
  {
    EdgeList result = new EdgeList();
    INodeCursor it = graph.getNodeCursor();
    while (it.ok())
    {
      Node node = it.node();
      Edge min = null;
      for (IEdgeCursor ec = node.getInEdgeCursor((Edge)null); ec.ok(); ec.next())
      {
        // Strict > keeps the earliest edge on ties. A node without in-edges adds null to the
        // result.
        if (min == null || values.getDouble(min) > values.getDouble(ec.edge()))
        {
          min = ec.edge();
        }
      }
      result.add(min);
      it.next();
    }
    return result;
  }


  /**
   * Hides all edges not contained in the given set.
   * 
   * @param graph
   *           the input graph
   * @param hider
   *           the hider to hide the edges
   * @param edges
   *           the set of edges to keep
   */
  private static void hideEdgesOutside(final LayoutGraph graph, LayoutGraphHider hider,
      Set<Object> edges)
  {
    for (IEdgeCursor it = graph.getEdgeCursor(); it.ok(); it.next())
    {
      if (!edges.contains(it.edge()))
      {
        hider.hide(it.edge());
      }
    }
  }


  /**
   * Determine, whether the layout is still series parallel.
   * 
   * @param input
   *           the input
   * @param helper
   *           the helper used for the decomposition
   * @return {@code true} if it is series parallel, {@code false} otherwise.
   */
  private boolean isLayoutValid(LayoutGraph input, SeriesParallelHelper helper)
  {
    abortHandler.check();
    return SeriesParallelDecomposer.decompose(input, null, helper);
  }


  /**
   * Tries to replace the selected out edge of each given node by one of its original out edges.
   * 
   * The replaced selected edge will be removed from the input graph if this is possible without
   * breaking the series-parallel property.
   * 
   * @param graph
   *           the input graph
   * @param leafNodes
   *           the nodes whose out edges are processed
   * @param selectedEdges
   *           the set of selected edges, updated accordingly
   * @param cycleEdges
   *           marks the original edges of the input graph
   * @param helper
   *           the helper used for the decomposition
   */
  private void reduceNodeEdges(final LayoutGraph graph, NodeList leafNodes, Set<Object> selectedEdges,
      IDataProvider cycleEdges, SeriesParallelHelper helper)
  {
    NodeList nodesToProcess = new NodeList();
    INodeMap outEdges = Maps.createHashedNodeMap();
    INodeMap outEdgeNodes = Maps.createHashedNodeMap();

    for (INodeCursor nc = leafNodes.nodes(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      EdgeList outs = new EdgeList();
      for (IEdgeCursor ec = node.getOutEdgeCursor((Edge)null); ec.ok(); ec.next())
      {
        Edge edge = ec.edge();
        if (cycleEdges.getBool(edge))
        {
          outs.add(edge);
        }
        else if (selectedEdges.contains(edge))
        {
          nodesToProcess.add(node);
          outEdgeNodes.set(node, edge);
        }
      }
      outEdges.set(node, outs);
    }

    LayoutGraphHider hider = new LayoutGraphHider(graph);

    hideEdgesOutside(graph, hider, selectedEdges);

    boolean more = true;
    // Passes repeat while any node changed its edge, because one replacement can make another
    // valid; an abort ends the loop early.
    while (more && !abortHandler.check())
    {
      more = false;

      INodeCursor nc = nodesToProcess.nodes();
      while (nc.ok())
      {
        Node node = nc.node();
        Edge nodeEdge = (Edge)outEdgeNodes.get(node);

        EdgeList outs = (EdgeList)outEdges.get(node);

        boolean ok = false;
        IEdgeCursor ec = outs.edges();
        while (ec.ok())
        {
          Edge edge = ec.edge();
          // Swaps one candidate original edge in for the node's selected edge, tests the graph,
          // then restores the selected edge. A candidate that fails is hidden again.
          hider.unhideEdge(edge);
          hider.hide(nodeEdge);
          ok = isLayoutValid(graph, helper);
          hider.unhideEdge(nodeEdge);
          if (ok)
          {
            break;
          }
          hider.hide(edge);
          ec.next();
        }

        if (ok)
        {
          // On a break, ec still points at the accepted edge; the old selected edge is deleted
          // from the graph for good.
          selectedEdges.add(ec.edge());
          nodesToProcess.removeAt(nc);
          graph.removeEdge(nodeEdge);
          more = true;
        }
        nc.next();
      }
    }
    hider.unhideAll();
  }


  /**
   * Tries to replace the given edges by edges from the given node to their targets.
   * 
   * An edge is only replaced if the series-parallel property is not disturbed. The new edges are
   * added to the selected edges.
   * 
   * @param graph
   *           the input graph
   * @param inEdges
   *           the connecting edges
   * @param node
   *           the shared node
   * @param selectedEdges
   *           the set of selected edges
   * @param helper
   *           the helper used for the decomposition
   */
  private void reverseEdgesToNode(final LayoutGraph graph, EdgeList inEdges, Node node,
      Set<Object> selectedEdges, SeriesParallelHelper helper)
  {
    LayoutGraphHider hider = new LayoutGraphHider(graph);

    hideEdgesOutside(graph, hider, selectedEdges);

    boolean more = true;
    while (more && !abortHandler.check())
    {
      more = false;

      IEdgeCursor ec = inEdges.edges();
      while (ec.ok())
      {
        Edge edge = ec.edge();
        // Edges already leaving the shared node cannot be redirected; all others are tried as node
        // -> target.
        if (edge.source() != node)
        {
          graph.hide(edge);
          Edge nodeEdge = graph.createEdge(node, edge.target());

          boolean ok = isLayoutValid(graph, helper);

          // The original is shown again before it is removed, so the hider never tracks a deleted
          // edge.
          graph.unhide(edge);
          if (ok)
          {
            selectedEdges.add(nodeEdge);
            inEdges.removeAt(ec);
            graph.removeEdge(edge);
            more = true;
          }
          else
          {
            graph.removeEdge(nodeEdge);
          }
        }
        ec.next();
      }
    }
    hider.unhideAll();
  }


  /**
   * Adds all original edges that have not been selected yet when possible.
   * 
   * The series-parallel property of the input graph will be preserved.
   * 
   * @param graph
   *           the input graph
   * @param selectedEdges
   *           the set of selected edges that will be modified while adding edges
   * @param cycleEdgeMap
   *           marks the original edges of the input graph
   * @param helper
   *           the helper used for the decomposition
   */
  private void addSelectedEdges(final LayoutGraph graph, Set<Object> selectedEdges, 
      IDataProvider cycleEdgeMap, SeriesParallelHelper helper)
  {
    // all original edges which have not been selected yet
    EdgeList newAndNotSelected = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      if (cycleEdgeMap.getBool(edge) && !selectedEdges.contains(edge))
      {
        newAndNotSelected.add(edge);
      }
    }

    final LayoutGraphHider hider = new LayoutGraphHider(graph);

    hideEdgesOutside(graph, hider, selectedEdges);

    IEdgeCursor ec = newAndNotSelected.edges();
    while (ec.ok())
    {
      Edge edge = ec.edge();
      // Edges are added one at a time in graph order, so an accepted edge can block later ones;
      // the result depends on that order.
      hider.unhideEdge(edge);
      boolean ok = isLayoutValid(graph, helper);
      if (ok)
      {
        selectedEdges.add(edge);
      }
      else
      {
        hider.hide(edge);
      }
      ec.next();
    }
    hider.unhideAll();
  }


  /**
   * Applies the series parallel pre processor algorithm.
   */
  @Override
  public void applyLayout(LayoutGraph layoutGraph)
  {
    // When the graph is already series-parallel, no preprocessing or routing is done.
    if (new SeriesParallelLayout().canLayoutWithoutPreprocessor(layoutGraph))
    {
      applyLayoutCore(layoutGraph);
      return;
    }
    abortHandler = AbortHandler.getFromGraph(layoutGraph);

    // The costly decompose-and-retry passes run only below 300 edges, since each candidate change
    // re-runs the full decomposition.
    boolean doAdditionalOptimization = layoutGraph.edgeCount() < 300;
    SeriesParallelHelper sphDecomposer;
    // The helper is created only for grouped graphs; a null helper is passed to the decomposer
    // otherwise.
    if (doAdditionalOptimization && !GroupingSupport.isFlat(layoutGraph))
    {
      sphDecomposer = new SeriesParallelHelper(layoutGraph, null);
    }
    else
    {
      sphDecomposer = null;
    }

    final IDataProvider originalId = layoutGraph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    if (originalId != null)
    {
      // Nodes and dummy nodes without an id fall back to themselves, so lookups by id do not fail
      // for nodes created here.
      layoutGraph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new FallbackIdProvider(originalId));
    }

    // mark the original edges
    final IEdgeMap nonGeneratedEdges = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next())
    {
      // Every edge present now counts as original; any edge without this mark is removed at the
      // end.
      nonGeneratedEdges.setBool(ec.edge(), true);
    }

    // edges at group nodes, these are always routed
    Set<Object> dontSetAsSelected = new HashSet<Object>();
    // Group nodes and their edges are hidden before cycle detection and stay hidden through the
    // stage layout. Their edges are always rerouted afterwards.
    LayoutGraphHider groupedEdgeHider = hideGroupedEdges(layoutGraph, dontSetAsSelected);

    // collects input edges that are reversed for the stage-layout
    EdgeList reversedEdges = new EdgeList();

    // find cycle edges and reverse them

    IEdgeMap cycleEdgeMap = Maps.createHashedEdgeMap();
    // Edges that close cycles are reversed to make the graph acyclic; they are reversed back after
    // the layout.
    Cycles.findCycleEdges(layoutGraph, cycleEdgeMap, (IDataProvider)null);
    for (IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next())
    {
      Edge edge = ec.edge();
      if (cycleEdgeMap.getBool(edge))
      {
        reverseEdge(edge, layoutGraph);
        reversedEdges.add(edge);
      }
    }
    IEdgeMap reversedEdgesMap = Maps.createHashedEdgeMap();
    for (IEdgeCursor c = reversedEdges.edges(); c.ok(); c.next())
    {
      reversedEdgesMap.setBool(c.edge(), true);
    }

    // get the original constraint providers

    IDataProvider constraintsDp = layoutGraph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    final IDataProvider targetconstraintsDp = layoutGraph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

    IDataProvider sourceRouteResourcesId = layoutGraph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    final IDataProvider targetRouteResourcesId = layoutGraph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

    // create label orientation

    IDataProvider labels = layoutGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    EdgeLabelOrientationSupport edgeLabelOrientation = new SourcePortLabelOrientation();
    if (labels != null && !reversedEdges.isEmpty())
    {
      // Ambiguous descriptors must be resolved before flipping, otherwise a flipped side or port
      // placement could not be mapped.
      edgeLabelOrientation.replaceAmbiguousLabelDescriptors(layoutGraph);

      IDataMap labelOverrideMap = Maps.createHashedDataMap();
      for (IEdgeCursor it = reversedEdges.edges(); it.ok(); it.next())
      {
        Edge edge = it.edge();
        // Assumes every reversed edge has a label array; a null from the provider would fail in
        // flipLabelDatas.
        labelOverrideMap.set(edge, flipLabelDatas((LabelLayoutData[])labels.get(edge)));
      }
      layoutGraph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, new LabelOverrideProvider(
          reversedEdgesMap, labelOverrideMap, labels));
    }

    // find sources; try to connect each one from a predecessor of one of its successors
    // without creating a cycle

    NodeList sources = new NodeList();
    EdgeList addedInEdges = new EdgeList();
    for (INodeCursor it = layoutGraph.getNodeCursor(); it.ok(); it.next())
    {
      Node node = it.node();
      // For each source node, adds an edge from another predecessor of one of its successors. The
      // edge is kept only if the graph stays acyclic, and only the first edge that works is kept.
      if (node.inDegree() == 0)
      {
        boolean wasAdded = false;
        for (INodeCursor sc = node.getSuccessorCursor(); sc.ok() && !wasAdded; sc.next())
        {
          for (INodeCursor pc = sc.node().getPredecessorCursor(); pc.ok() && !wasAdded; pc.next())
          {
            Node s = pc.node();
            if (s == node) continue;
            Edge edge = layoutGraph.createEdge(s, node);
            // Checks the whole graph for each trial, so this loop grows with graph size times the
            // number of candidate edges.
            if (GraphChecker.isCyclic(layoutGraph))
            {
              layoutGraph.removeEdge(edge);
            }
            else
            {
              wasAdded = true;
              addedInEdges.add(edge);
            }
          }
        }
        if (!wasAdded)
        {
          sources.add(node);
        }
      }
    }

    // connect multiple sources to a common dummy node
    Node dummyTargetInserted = sources.size() > 1 ? layoutGraph.createNode() : sources.firstNode();
    if (sources.size() > 1)
    {
      INodeCursor it = sources.nodes();
      while (it.ok())
      {
        layoutGraph.createEdge(dummyTargetInserted, it.node());
        it.next();
      }
    }

    // find targets

    final IDataProvider zeroProvider = DataProviders.createConstantDataProvider(Integer.valueOf(1));
    EdgeList minOutEdges = findMinInEdges(layoutGraph, zeroProvider);
    LayoutGraphHider hider = new LayoutGraphHider(layoutGraph);

    final Set<Object> minInEdgesMap = new HashSet<Object>(minOutEdges);
    for (IEdgeCursor it = layoutGraph.getEdgeCursor(); it.ok(); it.next())
    {
      Edge edge = it.edge();
      if (!minInEdgesMap.contains(edge))
      {
        hider.hide(edge);
      }
    }

    // With only the first in-edge of each node visible, the visible edges form a forest; its
    // leaves are the targets to join.
    NodeList targets = Trees.getLeafNodes(layoutGraph, true);
    hider.unhideAll();

    // try to modify the graph to be series parallel

    final Set<Object> newEdges = new HashSet<Object>(minOutEdges);
    // If no target has enough predecessors among the targets, a fresh node becomes the common sink
    // instead.
    Node commonSource = findSourceCandidate(targets);

    Node addedSource = commonSource == null ? layoutGraph.createNode() : null;

    EdgeList addedOutEdges = connectToNode(commonSource == null ? addedSource
        : commonSource, targets, layoutGraph, newEdges);

    // Tries to move each added edge from the common node to a new node placed after it. A move is
    // kept only while the graph still decomposes as series-parallel, and the passes repeat until
    // no edge moves.
    if (addedSource == null && doAdditionalOptimization && !abortHandler.check())
    {
      // add a new node behind the common node and try to redirect the added edges to it

      addedSource = layoutGraph.createNode();
      Edge pEdge = layoutGraph.createEdge(commonSource, addedSource);
      newEdges.add(pEdge);

      // Decomposition sees only the selected edges; the others stay hidden during validation.
      hideEdgesOutside(layoutGraph, hider, newEdges);

      boolean updated = true;
      while (updated && !abortHandler.check())
      {
        updated = false;
        IEdgeCursor ec = addedOutEdges.edges();
        while (ec.ok())
        {
          Edge addedEdge = ec.edge();
          hider.hide(addedEdge);
          Edge nodeEdge = layoutGraph.createEdge(addedEdge.source(), addedSource);

          boolean result = isLayoutValid(layoutGraph, sphDecomposer);

          hider.unhideEdge(addedEdge);
          if (result)
          {
            // if the redirected edge preserves the spg-property, remove the original one

            layoutGraph.removeEdge(addedEdge);

            addedOutEdges.removeAt(ec);
            newEdges.add(nodeEdge);
            updated = true;
          }
          else
          {
            layoutGraph.removeEdge(nodeEdge);
          }
          ec.next();
        }

        // Edges that stay hidden between passes would otherwise block the next pass;
        // hideEdgesOutside is not re-run, so later passes validate against all edges.
        hider.unhideAll();
      }
    }

    // build chains of the nodes and select edges among them without
    // compromising the series-parallel property
    List<Object> chainPaths = buildChains(layoutGraph, minInEdgesMap);

    // Chain edges that point backwards are reversed here and added to reversedEdges, so the later
    // restore code also undoes them.
    reverseChainEdges(layoutGraph, reversedEdges, newEdges, chainPaths);

    // try to reduce out degree and in degree of several nodes to improve the result

    if (doAdditionalOptimization && !abortHandler.check())
    {
      // These steps must run after reverseChainEdges, because they test against the selection that
      // it extends.
      reduceNodeEdges(layoutGraph, targets, newEdges, nonGeneratedEdges, sphDecomposer);

      reverseEdgesToNode(layoutGraph, addedInEdges, dummyTargetInserted, newEdges, sphDecomposer);

      addSelectedEdges(layoutGraph, newEdges, nonGeneratedEdges, sphDecomposer);
    }

    // Only selected edges stay visible for the series-parallel stage layout.
    hideEdgesOutside(layoutGraph, hider, newEdges);

    // swap the port constraints of reversed edges

    if ((constraintsDp != null || targetconstraintsDp != null) && !reversedEdges.isEmpty())
    {
      layoutGraph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
          selectProvider(reversedEdgesMap, constraintsDp, targetconstraintsDp));

      layoutGraph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
          selectProvider(reversedEdgesMap, targetconstraintsDp, constraintsDp));

    }

    if ((sourceRouteResourcesId != null || targetRouteResourcesId != null) && !reversedEdges.isEmpty())
    {
      // swap the port group ids of reversed edges
      layoutGraph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY,
          selectProvider(reversedEdgesMap, sourceRouteResourcesId, targetRouteResourcesId));

      layoutGraph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY,
          selectProvider(reversedEdgesMap, targetRouteResourcesId, sourceRouteResourcesId));

    }

    // do stage layout
    applyLayoutCore(layoutGraph);

    // restore all hidden edges
    hider.unhideAll();

    // Providers are restored only if they were replaced, which happens only when some edge was
    // reversed.
    if (!reversedEdges.isEmpty())
    {
      if (constraintsDp != null)
      {
        layoutGraph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, constraintsDp);
      }
      else
      {
        layoutGraph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      }
      if (targetconstraintsDp != null)
      {
        layoutGraph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, targetconstraintsDp);
      }
      else
      {
        layoutGraph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      }

      if (sourceRouteResourcesId != null)
      {
        layoutGraph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, sourceRouteResourcesId);
      }
      else
      {
        layoutGraph.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      }

      if (targetRouteResourcesId != null)
      {
        layoutGraph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, targetRouteResourcesId);
      }
      else
      {
        layoutGraph.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      }

      if (labels != null && !reversedEdges.isEmpty())
      {
        layoutGraph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, labels);
        edgeLabelOrientation.resetAmbiguousLabelDescriptors(layoutGraph);
      }
    }

    // Group nodes must be shown again before their bounds are recomputed from the laid-out
    // content.
    unhideHider(groupedEdgeHider);
    layoutGroups(layoutGraph);

    if (originalId != null)
    {
      layoutGraph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, originalId);
    }

    // reverse the reversed edges back

    reverseEdges(layoutGraph, reversedEdges);

    // remove all edges added by this stage

    for (IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next())
    {
      // Reversed edges were original edges and keep their mark, so only edges this stage created
      // are removed.
      if (!nonGeneratedEdges.getBool(ec.edge()))
      {
        layoutGraph.removeEdge(ec.edge());
      }
    }

    // The same sources.size() > 1 test decides whether the dummy node exists.
    if (sources.size() > 1)
    {
      layoutGraph.removeNode(dummyTargetInserted);
    }
    if (addedSource != null)
    {
      layoutGraph.removeNode(addedSource);
    }

    EdgeSelectionProvider selectedEdgesDp = new EdgeSelectionProvider(newEdges, dontSetAsSelected);

    applyRouting(layoutGraph, selectedEdgesDp);

    // Shares the routed-edge selection with the context; applyRouting has already used it.
    stateSaver.setDataProvider(selectedEdgesDp);

    if (sphDecomposer != null)
    {
      sphDecomposer.dispose();
    }
  }


  /**
   * Returns a new array with <code>labels.length</code> elements, where every element is a label layout data derived from
   * the corresponding labels element by a call to {@link #flipLabelData(LabelLayoutData)}.
   */
  private static LabelLayoutData[] flipLabelDatas(final LabelLayoutData[] labels)
  {
    LabelLayoutData[] result = new LabelLayoutData[labels.length];
    for (int i = 0; i < labels.length; i++)
    {
      result[i] = flipLabelData(labels[i]);
    }
    return result;
  }


  /**
   * Returns a new label layout data object for the specified label. Some properties of the preferred placement
   * descriptor of this new label will be flipped. In particular the new label has the same bounds as
   * <code>label</code>, but a preferred placement descriptor set appropriately to reflect that the edge has been
   * reverted. Position at source is changed to position at target and vice versa. Left is changed to right and vice
   * versa in case of relative labels. The angle is rotated by 180 degrees in case of relative labels. All other
   * properties are unchanged.
   */
  private static LabelLayoutData flipLabelData(final LabelLayoutData label)
  {
    PreferredPlacementDescriptor desc = label.getPreferredPlacementDescriptor();
    PreferredPlacementDescriptor flipped = new PreferredPlacementDescriptor(desc);
    if (desc.isAtTarget())
    {
      flipped.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
    }
    else if (desc.isAtSource())
    {
      flipped.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
    }
    if (desc.isSideRelativeToEdgeFlow())
    {
      if (desc.isLeftOfEdge())
      {
        flipped.setSideOfEdge(LabelPlacements.RIGHT_OF_EDGE);
      }
      else if (desc.isRightOfEdge())
      {
        flipped.setSideOfEdge(LabelPlacements.LEFT_OF_EDGE);
      }
    }
    if (desc.isAngleRelativeToEdgeFlow())
    {
      // A relative angle grows by PI with no normalisation; for example 1.0 becomes about 4.14.
      flipped.setAngle(desc.getAngle() + Math.PI);
    }
    return new LabelLayoutData(label.getBounds(), flipped);
  }


  /**
   * Returns a data provider that delegates to <code>trueProvider</code> for elements marked by
   * <code>condition</code> and to <code>falseProvider</code> otherwise.
   */
  private static IDataProvider selectProvider(IDataProvider condition, IDataProvider falseProvider,
      IDataProvider trueProvider)
  {
    // The argument order is swapped on purpose: marked (reversed) elements read from what the
    // caller passes as the second provider. So the source key gets target constraints for reversed
    // edges, and the reverse holds too.
    return new SelectingDataProvider(condition, trueProvider, falseProvider);
  }


  /**
   * Find a possible common node for the given nodes.
   * 
   * The candidate is the node of the list with the most predecessors within the list; ties are
   * broken in favor of the larger difference between in-degree and out-degree.
   * 
   * @param targets
   *           the target nodes
   * @return a common node candidate or {@code null} if it has too few predecessors within the list
   */
  private Node findSourceCandidate(NodeList targets)
  {
    Set<Object> map = new HashSet<Object>(targets);

    int maxCount = 0;
    Node maxNode = null;

    for (INodeCursor nc = targets.nodes(); nc.ok(); nc.next())
    {
      Node n = nc.node();
      int count = 0;
      for (INodeCursor pc = n.getPredecessorCursor(); pc.ok(); pc.next())
      {
        if (map.contains(pc.node()))
        {
          count++;
        }
      }
      // Ties in predecessor count go to the node with the larger in-degree minus out-degree. The
      // first node is always taken.
      if (maxNode != null && count <= maxCount)
      {
        if (count != maxCount
            || n.inDegree() - n.outDegree() <= maxNode.inDegree() - maxNode.outDegree()) continue;
      }
      maxNode = n;
      maxCount = count;
    }
    // The candidate needs at least (n-1)/2 predecessors among the n targets; with 5 targets, 2 are
    // enough. With one target, 0 is enough.
    if (maxCount < (targets.size() - 1) * 0.5)
    {
      // at least half of the nodes must be connected to the commonSource
      maxNode = null;
    }
    return maxNode;
  }


  /**
   * Connects the given nodes to the common node.
   * 
   * An edge from each of the given nodes to the common node is created, unless such an edge
   * already exists.
   * 
   * @param commonSource
   *           the common node
   * @param nodes
   *           a node list
   * @param graph
   *           the input graph
   * @param updatedMap
   *           a set that receives all connecting edges
   * @return the list of new edges
   */
  private EdgeList connectToNode(final Node commonSource, NodeList nodes,
      final LayoutGraph graph, Set<Object> updatedMap)
  {
    EdgeList newEdges = new EdgeList();
    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next())
    {
      Node node = nc.node();
      if (!node.equals(commonSource))
      {
        // An existing edge to the common node is reused and selected, but it is not returned as
        // new.
        Edge edge = node.getEdgeTo(commonSource);
        if (edge == null)
        {
          edge = graph.createEdge(node, commonSource);
          newEdges.add(edge);
        }

        updatedMap.add(edge);
      }
    }
    return newEdges;
  }


  /**
   * Returns a list with all the nodes that have been identified to form chains of degree 2
   * 
   * @param graph
   *           the input graph
   * @param minInEdges
   *           the minimum in edge-map
   * @return a list with all the nodes that have been identified to form chains of degree 2
   */
  private List<Object> buildChains(LayoutGraph graph, Set<Object> minInEdges)
  {
    List<Object> chains = new ArrayList<Object>();
    Set<Object> processedNodes = new HashSet<Object>();

    INodeCursor it = graph.getNodeCursor();
    while (it.ok())
    {
      Node node = it.node();
      // processedNodes.add makes sure each node starts a chain at most once. The while loop works
      // like an if, because the second pass fails on the same node.
      while (processedNodes.add(node) && isChainNode(node, minInEdges))
      {
        final ChainPath path = new ChainPath(node);

        int inDegree = countSelectedInEdges(node, minInEdges);

        if (inDegree > 0)
        {
          // isChainNode guarantees at most one selected in-edge here, so selectedInEdge is not
          // null.
          Node nodeBefore = selectedInEdge(node, minInEdges).source();
          inDegree = countSelectedInEdges(nodeBefore, minInEdges);
          while (inDegree > 0 && isChainNode(nodeBefore, minInEdges))
          {
            processedNodes.add(nodeBefore);
            path.prependNode(nodeBefore);
            nodeBefore = selectedInEdge(nodeBefore, minInEdges).source();
            inDegree = countSelectedInEdges(nodeBefore, minInEdges);
          }
          // The first node that is not a chain node, or a node with no selected in-edge, ends the
          // chain. It is included but marked processed only when it has no selected in-edges, so
          // it may still start its own chain.
          path.prependNode(nodeBefore);
          inDegree = countSelectedInEdges(nodeBefore, minInEdges);
          if (inDegree == 0)
          {
            processedNodes.add(nodeBefore);
          }
        }

        int outDegree = countSelectedOutEdges(node, minInEdges);

        if (outDegree > 0)
        {
          Node nodeAfter = selectedOutEdge(node, minInEdges).target();
          outDegree = countSelectedOutEdges(nodeAfter, minInEdges);
          while (outDegree > 0 && isChainNode(nodeAfter, minInEdges))
          {
            processedNodes.add(nodeAfter);
            path.appendNode(nodeAfter);
            nodeAfter = selectedOutEdge(nodeAfter, minInEdges).target();
            outDegree = countSelectedOutEdges(nodeAfter, minInEdges);
          }

          path.appendNode(nodeAfter);
          outDegree = countSelectedOutEdges(nodeAfter, minInEdges);
          if (outDegree == 0)
          {
            processedNodes.add(nodeAfter);
          }
        }

        NodeList pathNodes = path.getNodes();
        Set<Object> chainNodes = new HashSet<Object>(pathNodes);

        for (INodeCursor nc = pathNodes.nodes(); nc.ok(); nc.next())
        {
          node = nc.node();
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next())
          {
            Edge edge = ec.edge();
            // Keeps only non-selected edges between chain nodes; these are the candidates that
            // reverseChainEdges may select.
            if (minInEdges.contains(edge)) continue;
            if (chainNodes.contains(edge.opposite(node)))
            {
              path.addEdge(edge);
            }
          }
        }
        chains.add(path);
      }
      it.next();
    }
    return chains;
  }


  /**
   * Checks for the given node, whether it can potentially belong to a chain.
   * 
   * @param node
   *           a node to check
   * @param minInEdges
   *           the set of preprocessor edges
   * @return {@code true} if the node can potentially belong to a chain, {@code false}
   *         otherwise
   */
  private static boolean isChainNode(Node node, Set<Object> minInEdges)
  {
    return countSelectedInEdges(node, minInEdges) < 2
        && countSelectedOutEdges(node, minInEdges) < 2;
  }


  /**
   * Get the count of preprocessor edges that connects to the given node incoming.
   * 
   * @param node
   *           the node
   * @param minInEdges
   *           the set of preprocessor edges
   * @return a count for realized preprocessor edges.
   */
  private static int countSelectedInEdges(Node node, Set<Object> minInEdges)
  {
    int result = 0;
    for (IEdgeCursor ec = node.getInEdgeCursor((Edge)null); ec.ok(); ec.next())
    {
      if (minInEdges.contains(ec.edge()))
      {
        result++;
      }
    }
    return result;
  }


  /**
   * Get the count of preprocessor edges that connects to the given node outgoing.
   * 
   * @param node
   *           the node
   * @param minInEdges
   *           the set of preprocessor edges
   * @return a count for realized preprocessor edges.
   */
  private static int countSelectedOutEdges(Node node, Set<Object> minInEdges)
  {
    int result = 0;
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge)null); ec.ok(); ec.next())
    {
      if (minInEdges.contains(ec.edge()))
      {
        result++;
      }
    }
    return result;
  }


  /**
   * Searches for the preprocessor edge that connects to the node incoming.
   * 
   * This method should be only called if exists exactly one edge, which was preprocessed.
   * 
   * @param node
   *           the node
   * @param minInEdges
   *           the set of preprocessor edges
   * @return the incoming preprocessor edge
   */
  private static Edge selectedInEdge(Node node, Set<Object> minInEdges)
  {
    for (IEdgeCursor ec = node.getInEdgeCursor((Edge)null); ec.ok(); ec.next())
    {
      if (minInEdges.contains(ec.edge()))
      {
        return ec.edge();
      }
    }
    return null;
  }


  /**
   * Searches for the preprocessor edge that connects to the node outgoing.
   * 
   * This method should be only called if exists exactly one edge, which was preprocessed.
   * 
   * @param node
   *           the node
   * @param minInEdges
   *           the set of preprocessor edges
   * @return the outgoing preprocessor edge
   */
  private static Edge selectedOutEdge(Node node, Set<Object> minInEdges)
  {
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge)null); ec.ok(); ec.next())
    {
      if (minInEdges.contains(ec.edge()))
      {
        return ec.edge();
      }
    }
    return null;
  }


  /**
   * Reverses the chain edges that point backwards along their chain and adds an independent set
   * of the conflicting chain edges to the selected edges.
   * 
   * @param graph
   *           the input graph
   * @param reversedEdges
   *           the list that receives the reversed edges
   * @param minInEdges
   *           the set of selected edges
   * @param chainPaths
   *           the chains
   */
  private void reverseChainEdges(LayoutGraph graph, EdgeList reversedEdges, Set<Object> minInEdges,
      List<Object> chainPaths)
  {
    for (Iterator it = chainPaths.iterator(); it.hasNext();)
    {
      ChainPath path = (ChainPath)it.next();

      Graph neighborhoodGraph = new Graph();
      EdgeList indizes[] = new EdgeList[path.getNodes().size()];
      Map<Node, Edge> nodeToEdgeMap = new HashMap<Node, Edge>();
      Map<Edge, Node> edgeToNodeMap = new HashMap<Edge, Node>();

      for (IEdgeCursor it1 = path.getEdges().edges(); it1.ok(); it1.next())
      {
        final Edge edge = it1.edge();
        final Node neighborhoodNode = neighborhoodGraph.createNode();

        nodeToEdgeMap.put(neighborhoodNode, edge);
        edgeToNodeMap.put(edge, neighborhoodNode);

        int value1 = path.indexOfNode(edge.source());
        int value2 = path.indexOfNode(edge.target());

        // Edges are oriented forward along the chain, so every span runs from a lower index to a
        // higher index.
        if (value1 > value2)
        {
          reverseEdge(edge, graph);
          reversedEdges.add(edge);

          final int tmp = value1;
          value1 = value2;
          value2 = tmp;
        }

        final Set<Object> processedEdges = new HashSet<Object>();
        for (int i = value1; i <= value2; i++)
        {
          // edges with overlapping spans conflict unless they share the start or end index
          EdgeList lot = indizes[i];
          if (lot != null)
          {
            for (IEdgeCursor ec = lot.edges(); ec.ok(); ec.next())
            {
              Edge neighborEdge = ec.edge();
              boolean edgeAdded = processedEdges.add(neighborEdge);
              if (edgeAdded)
              {
                // Two edges conflict when their index spans overlap and they share neither the
                // start nor the end index. Example: spans 0-2 and 1-3 conflict, while 0-2 and 0-3
                // do not.
                if (path.indexOfNode(neighborEdge.source()) != value1
                    && path.indexOfNode(neighborEdge.target()) != value2)
                {
                  neighborhoodGraph.createEdge(neighborhoodNode, edgeToNodeMap.get(neighborEdge));
                }
              }
            }
          }

          if (lot == null)
          {
            lot = new EdgeList();
            indizes[i] = lot;
          }
          lot.add(edge);
        }
      }
      // An independent set picks edges that do not conflict with each other, and only those are
      // added to the selection.
      NodeList nodeSet = IndependentSets.getIndependentSet(neighborhoodGraph);
      for (INodeCursor it1 = nodeSet.nodes(); it1.ok(); it1.next())
      {
        final Edge edge = nodeToEdgeMap.get(it1.node());
        minInEdges.add(edge);
      }
    }
  }


  /**
   * Reverses all edges of the edge-list for the given layout graph.
   * 
   * @param graph
   *           the input graph
   * @param edgeList
   *           the edge-list
   */
  private static void reverseEdges(LayoutGraph graph, EdgeList edgeList)
  {
    if (edgeList == null || edgeList.isEmpty()) return;
    IEdgeCursor cursor = edgeList.edges();
    while (cursor.ok())
    {
      Edge edge = cursor.edge();
      reverseEdge(edge, graph);
      cursor.next();
    }
  }


  /**
   * Reverses the direction of the given edge on the input graph.
   * 
   * @param edge
   *           the edge to reverse
   * @param graph
   *           the input graph
   */
  private static void reverseEdge(Edge edge, LayoutGraph graph)
  {
    // The stored path geometry is reversed before the edge itself, so the bends stay in the right
    // order for the new direction.
    LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
    graph.reverseEdge(edge);
  }


  /**
   * Hides group nodes and collects their edges in order to ensure their handling with routing.
   * 
   * @param graph
   *           the input graph
   * @param dontSetAsSelected
   *           receives the edges at group nodes
   * @return the hider, or {@code null} if the graph is flat
   */
  private static LayoutGraphHider hideGroupedEdges(final LayoutGraph graph, Set<Object> dontSetAsSelected)
  {
    if (GroupingSupport.isFlat(graph)) return null;
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    GroupingSupport gs = new GroupingSupport(graph);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next())
    {
      final Node group = nc.node();
      if (gs.hasChildren(group))
      {
        for (IEdgeCursor ec = group.getEdgeCursor(); ec.ok(); ec.next())
        {
          dontSetAsSelected.add(ec.edge());
        }
        hider.hide(group);
      }
    }
    gs.dispose();
    return hider;
  }


  /**
   * Unhides all elements hidden by the given hider, if there is one.
   * 
   * @param hider
   *           the hider
   */
  private static void unhideHider(final LayoutGraphHider hider)
  {
    if (hider != null)
    {
      hider.unhideAll();
    }
  }


  /**
   * Calculates the bounds of the group nodes by building the union of their child nodes and
   * edges.
   * 
   * @param graph
   *           the given graph
   */
  protected void layoutGroups(LayoutGraph graph)
  {
    RecursiveGroupLayout recGrouplayout = new RecursiveGroupLayout(RecursiveGroupLayout.NULL_LAYOUT);
    recGrouplayout.setEmptyGroupsConsiderationEnabled(false);
    recGrouplayout.setGroupBoundsCalculator(new GroupBoundsCalculator());
    recGrouplayout.applyLayout(graph);
  }


  /**
   * Applies the routing to the graph for the given selection.
   * 
   * @param graph
   *           the input graph
   * @param selectedEdgesDp
   *           marks the edges to be routed
   */
  protected void applyRouting(LayoutGraph graph, IDataProvider selectedEdgesDp)
  {
    IDataProvider backup = null;
    if (affectedEdgesKey != null)
    {
      backup = graph.getDataProvider(affectedEdgesKey);
      graph.addDataProvider(affectedEdgesKey, selectedEdgesDp);
    }

    if (layouter instanceof EdgeRouter)
    {
      EdgeRouter effectiveSelectedEdgesLayouter = (EdgeRouter) layouter;
      // Only edges marked by the provider are rerouted; the positions from the stage layout stay
      // as they are.
      effectiveSelectedEdgesLayouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
      effectiveSelectedEdgesLayouter.setAffectedEdgesDpKey(affectedEdgesKey);
    }
    
    layouter.applyLayout(graph);

    // Runs even when affectedEdgesKey is null; the previous provider comes back only if one
    // existed.
    graph.removeDataProvider(affectedEdgesKey);
    if (backup != null)
    {
      graph.addDataProvider(affectedEdgesKey, backup);
    }
  }


  /**
   * Gets the state saver for this preprocessor instance.
   * 
   * @return Returns the state saver for this preprocessor instance.
   */
  SeriesParallelContext getStateSaver()
  {
    return stateSaver;
  }


  /**
   * Sets the state saver for this preprocessor.
   * 
   * @param stateSaver
   *           The state saver to set.
   */
  void setStateSaver(SeriesParallelContext stateSaver)
  {
    this.stateSaver = stateSaver;
  }


  /**
   * Gets the layouter that is used to recalculate the routes of the changed edges after
   * rearranging the graph to series-parallel.
   * 
   * @return Returns the layouter that is used to recalculate the routes of the changed edges after
   *         rearranging the graph to series-parallel.
   * @see #setLayouter(ILayoutAlgorithm)
   */
  public ILayoutAlgorithm getLayouter()
  {
    return layouter;
  }


  /**
   * Sets the layouter that is used to recalculate the routes of the changed edges after rearranging
   * the graph to series-parallel.
   * 
   * @param layouter
   *           The layouter to set.
   */
  public void setLayouter(ILayoutAlgorithm layouter)
  {
    this.layouter = layouter;
  }


  /**
   * Returns the data provider key that identifies which edges have to be routed.
   * 
   * @return The key for the {@link IEdgeMap} that identifies all edges that are routed.
   * @see LayoutKeys#AFFECTED_EDGES_DPKEY
   * @see #setAffectedEdgesKey(Object)
   */
  public Object getAffectedEdgesKey()
  {
    return affectedEdgesKey;
  }


  /**
   * Specifies a data provider key that identifies which edges have to be routed.
   * 
   * @param affectedEdgesKey
   *           The key for the {@link IEdgeMap} that identifies all edges that are routed.
   * @see LayoutKeys#AFFECTED_EDGES_DPKEY
   * @see #getAffectedEdgesKey()
   */
  public void setAffectedEdgesKey(Object affectedEdgesKey)
  {
    this.affectedEdgesKey = affectedEdgesKey;
  }

  /**
   * A label orientation support that replaces a placement at the source port by a placement at the
   * source and a placement at the target port by a placement at the target.
   */
  private static class SourcePortLabelOrientation extends EdgeLabelOrientationSupport
  {
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor desc)
    {
      PreferredPlacementDescriptor result = super.createNonAmbiguous(desc);
      // After the base class makes the descriptor unambiguous, port placements are turned into
      // plain source or target placements, which flipLabelData can then swap.
      if (result.isAtSourcePort())
      {
        result.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
      }
      else if (result.isAtTargetPort())
      {
        result.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return result;
    }
  }

  /**
   * A chain path stores a path of nodes within the graph.
   */
  private static class ChainPath
  {
    private final NodeList nodes = new NodeList();

    private final EdgeList edges = new EdgeList();

    private final Set<Object> addedEdges = new HashSet<Object>();


    public ChainPath(final Node node)
    {
      nodes.add(node);
    }


    public void prependNode(final Node node)
    {
      nodes.addFirst(node);
    }


    public void appendNode(final Node node)
    {
      nodes.addLast(node);
    }


    /**
     * Returns the node path.
     */
    public NodeList getNodes()
    {
      return nodes;
    }


    /**
     * Returns the edges connected to the path nodes.
     */
    public EdgeList getEdges()
    {
      return edges;
    }


    /**
     * Adds the specified edge to the edge list.
     */
    public void addEdge(final Edge edge)
    {
      // Duplicates are ignored: buildChains reaches an edge once from each chain endpoint.
      if (addedEdges.add(edge))
      {
        edges.add(edge);
      }
    }


    /**
     * Return the index of the specified node.
     */
    public int indexOfNode(final Node node)
    {
      // Returns -1 for a node that is not on the path.
      return nodes.indexOf(node);
    }
  }

  private static final class GroupBoundsCalculator extends InsetsGroupBoundsCalculator
  {
    public GroupBoundsCalculator()
    {
      // No insets are used; bounds come only from calculateBounds below.
      super(null, (YInsets)null);
    }


    @Override
    public Rectangle2D calculateBounds(final LayoutGraph graph, final Node groupNode,
        final NodeList groupContent)
    {
      // The box covers every visible node and edge of the graph, not only groupContent. Groups
      // whose content has been hidden therefore get the bounds of what is currently shown.
      Rectangle2D r = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor(),
          graph.getEdgeCursor(), false, false, true);
      // Enlarges the box so the group is at least its minimum size.
      return SeriesParallelHelper.enlargeToMinimumSize(graph, groupNode, r.getX(), r.getY(), r
          .getWidth(), r.getHeight());
    }
  }

  private static final class SelectingDataProvider extends DataProviderAdapter
  {
    private final IDataProvider condition;

    private final IDataProvider falseProvider;

    private final IDataProvider trueProvider;


    /**
     * Creates a new data provider that will delegate calls to <code>get(dataHolder)</code> to
     * <code>trueProvider.get(dataHolder)</code> if <code>condition.getBool(dataHolder)</code>
     * returns <code>true</code> and to <code>falseProvider.get(dataHolder)</code>, otherwise.
     * 
     * @param condition
     *           this provider's getBool method will determine which provider will be delegated to
     * @param trueProvider
     *           the provider that this provider's get method will delegate to if the
     *           <code>condition</code> provider's getBool returns <code>true</code>, may be
     *           <code>null</code>
     * @param falseProvider
     *           the provider that this provider's get method will delegate to if the
     *           <code>condition</code> provider's getBool returns <code>false</code>, may be
     *           <code>null</code>
     */
    public SelectingDataProvider(final IDataProvider condition, final IDataProvider trueProvider,
        final IDataProvider falseProvider)
    {
      this.condition = condition;
      this.trueProvider = trueProvider;
      this.falseProvider = falseProvider;
    }


    @Override
    public Object get(final Object dataHolder)
    {
      // Reversed edges take their value from the opposite-end provider; a null provider on the
      // chosen side yields null, not a fallback to the other side.
      if (condition.getBool(dataHolder))
      {
        return trueProvider == null ? null : trueProvider.get(dataHolder);
      }
      else
      {
        return falseProvider == null ? null : falseProvider.get(dataHolder);
      }
    }
  }

  private static final class EdgeSelectionProvider extends DataProviderAdapter
  {
    private final Set<Object> allowedEdges;

    private final Set<Object> selectedEdges;


    public EdgeSelectionProvider(final Set<Object> selectedEdges, final Set<Object> allowedEdges)
    {
      this.selectedEdges = selectedEdges;
      this.allowedEdges = allowedEdges;
    }


    @Override
    public boolean getBool(final Object dataHolder)
    {
      // Routes an edge unless it is a selected edge; selected edges are routed anyway when they
      // touch a group node, because group nodes were hidden during the stage layout.
      return !selectedEdges.contains(dataHolder) || allowedEdges.contains(dataHolder);
    }
  }

  private static final class LabelOverrideProvider extends DataProviderAdapter
  {
    private final IDataProvider baseProvider;

    private final IDataMap labelOverrideMap;

    private final IEdgeMap reversedEdges;


    /**
     * Creates a new data provider that delegates its method calls to <code>baseProvider</code>
     * unless the edge is contained in <code>reversedEdges</code>. In this case it returns the
     * corresponding entry of <code>labelOverrideMap</code> if contained or <code>null</code>
     * otherwise.
     * 
     * @param reversedEdges
     *           a map that should contain a true entry for all edges that should have an override
     *           in <code>labelOverrideMap</code>
     * @param labelOverrideMap
     *           maps edges to overriding label arrays
     * @param baseProvider
     *           the provider that delegated by default
     */
    public LabelOverrideProvider(final IEdgeMap reversedEdges,
        final IDataMap labelOverrideMap, final IDataProvider baseProvider)
    {
      this.reversedEdges = reversedEdges;
      this.labelOverrideMap = labelOverrideMap;
      this.baseProvider = baseProvider;
    }


    @Override
    public Object get(Object dataHolder)
    {
      // Reversed edges always use the override entry, even if it is null; only unreversed edges
      // reach the base provider.
      if (reversedEdges.getBool(dataHolder))
      {
        return labelOverrideMap.get(dataHolder);
      }
      else
      {
        return baseProvider.get(dataHolder);
      }
    }
  }

  private static final class FallbackIdProvider extends DataProviderAdapter
  {
    private final IDataProvider delegate;


    public FallbackIdProvider(IDataProvider delegate)
    {
      this.delegate = delegate;
    }


    @Override
    public Object get(Object dataHolder)
    {
      Object result = delegate.get(dataHolder);
      // When the original provider has no id for a node, the node itself serves as its id, so
      // nodes added by this stage still get a non-null id.
      return result != null ? result : dataHolder;
    }
  }
}
