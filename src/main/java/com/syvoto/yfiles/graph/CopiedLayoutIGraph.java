package com.syvoto.yfiles.graph;

import com.syvoto.util.Bridge;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.IGraphLayout;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A layout graph that decouples the layout from the original graph.
 * <p>
 * After all layout changes have been computed, use {@link #commitLayoutToOriginalGraph()} to transfer the computed layout back to the
 * original graph.
 * </p>
 */
public class CopiedLayoutIGraph extends CopiedLayoutGraph
{
  /**
   * The adapter both supplies the copied structure and receives the committed layout, so it is
   * kept to reach the adapted graph after construction.
   */
  private final LayoutGraphAdapter adapter;

  /**
   * Initializes a new instance of the {@link CopiedLayoutIGraph} class.
   * @param graph the original graph that the layout graph should be decoupled from.
   */
  public CopiedLayoutIGraph(IGraph graph) {
    this(new LayoutGraphAdapter(graph));
  }

  /**
   * Initializes a new instance of the {@link CopiedLayoutIGraph} class.
   * @param adapter a layout graph adapter.
   */
  public CopiedLayoutIGraph(LayoutGraphAdapter adapter) {
    // The same adapter is passed as both the graph and the layout source for the copy.
    super(adapter, adapter);
    this.adapter = adapter;
  }

  /**
   * Applies the passed layouter to the graph.
   * <p>
   * This is a shortcut to creating a {@link CopiedLayoutIGraph},
   * applying the layout and transferring the results back to the original graph object.
   * If the original graph supports undo, the layout is performed as a single
   * undoable unit.
   * </p>
   * @param graph The graph to perform layout calculations for.
   * @param layouter The layout algorithm to apply.
   */
  public static final void applyLayout(IGraph graph, ILayouter layouter) {
    CopiedLayoutIGraph layoutGraph = new CopiedLayoutIGraph(graph);
    // The layout runs on the copy only; the original graph is untouched until the commit below.
    layouter.doLayout(layoutGraph);
    IUndoSupport undoSupport = graph.lookup(IUndoSupport.class);
    boolean success = false;
    ICompoundEdit edit = null;
    if (undoSupport != null) {
      // The edit is opened only after layout computation, so just the transfer of results is
      // recorded as one undoable unit.
      edit = undoSupport.beginEdit("Layout", "Layout");
    }
    try {
      layoutGraph.commitLayoutToOriginalGraph();
      success = true;
    } finally {
      // If the commit throws, the partial edit is cancelled and the exception propagates; end is
      // never reached in that case.
      if (!success && edit != null) {
        edit.cancel();
      }
    }
    if (edit != null) {
      edit.end();
    }
  }

  /**
   * Brings the structure of this copy in line with the original graph, which may have changed
   * while the layout was calculated: copies of nodes and edges that the original graph no longer
   * holds are removed, so that the commit leaves the graph's current items alone.
   */
  public void syncStructure() {
    IGraph graph = adapter.getAdaptedGraph();
    Set<Node> current = new HashSet<Node>();
    for (INode node : graph.getNodes()) {
      Node copy = getCopiedNode(node);
      if (copy != null) {
        current.add(copy);
      }
    }
    List<Node> removedNodes = new ArrayList<Node>();
    for (INodeCursor nc = getNodeCursor(); nc.ok(); nc.next()) {
      if (!current.contains(nc.node())) {
        removedNodes.add(nc.node());
      }
    }
    for (Node node : removedNodes) {
      removeNode(node);
    }
    List<Edge> removedEdges = new ArrayList<Edge>();
    for (IEdgeCursor ec = getEdgeCursor(); ec.ok(); ec.next()) {
      Object original = getOriginalEdge(ec.edge());
      if (original instanceof IEdge && !graph.contains((IEdge) original)) {
        removedEdges.add(ec.edge());
      }
    }
    for (Edge edge : removedEdges) {
      removeEdge(edge);
    }
  }

  @Override
  public void commitLayoutToOriginalGraph() {
    // For grouped graphs, automatic group bound adjustment is switched off during the commit so
    // the computed group bounds are not overwritten while children move.
    IGroupedGraph groupedGraph = adapter.getAdaptedGraph().lookup(IGroupedGraph.class);
    if (groupedGraph != null) {
      boolean oldEnabled = groupedGraph.isAutoAdjustingGroupNodeBoundsEnabled();
      groupedGraph.setAutoAdjustingGroupNodeBoundsEnabled(false);
      try {
        super.commitLayoutToOriginalGraph();
      } finally {
        // The previous setting is restored even if the commit fails.
        groupedGraph.setAutoAdjustingGroupNodeBoundsEnabled(oldEnabled);
      }
    } else {
      super.commitLayoutToOriginalGraph();
      // Without a grouped graph, group nodes from a plain hierarchy get their bounds set
      // explicitly after the general commit.
      IHierarchy hierarchy = adapter.getAdaptedGraph().lookup(IHierarchy.class);
      if (hierarchy != null) {
        IGraphLayout layout = getLayoutForOriginalGraph();
        // Bottom-up order sets descendants before their ancestors, so an ancestor's bounds are
        // applied last.
        Iterator iterator = Bridge.wrapIterable(HierarchyExtensions.getDescendantsBottomUp(hierarchy, hierarchy.getRoot())).iterator();
        while (iterator.hasNext()) {
          INode item = (INode) iterator.next();
          INodeLayout layout2 = layout.getNodeLayout(item);
          adapter.getAdaptedGraph().setBounds(item, new RectD(layout2.getX(), layout2.getY(), layout2.getWidth(), layout2.getHeight()));
        }
      }
    }
  }

  /**
   * Returns the model that is used to describe the selection state of the original model items used.
   */
  public final ISelectionModel<com.syvoto.yfiles.model.IModelItem> getSelectionModel() {
    return adapter.getSelectionModel();
  }

  /**
   * Sets the model that is used to describe the selection state of the original model items used.
   * @param value The value.
   */
  public final void setSelectionModel(ISelectionModel<com.syvoto.yfiles.model.IModelItem> value) {
    this.adapter.setSelectionModel(value);
  }
}
