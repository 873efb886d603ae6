/*
 * Gives graph input modes one place to reach the managed graph and four lazily built hit testers
 * that check a world location against every node or edge, or only the unselected ones. Each getter
 * caches what its protected create method returns, and each tester keeps only a reference to this
 * controller. On every test a tester reads the current graph and selection model from the
 * controller, so replacing either later also changes the results of testers already handed out. A
 * test walks the items in graph order, asks each item's style renderer for a hit testable and
 * stops at the first hit.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.drawing.IEdgeStyle;
import com.syvoto.yfiles.drawing.IHitTestable;
import com.syvoto.yfiles.drawing.INodeStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.InputModeController;

/**
 * An {@link InputModeController} specialized for use in conjunction with a {@link com.syvoto.yfiles.graph.IGraph}.
 */
public class GraphInputModeController extends InputModeController<IModelItem> {
  /**
   * Caches for the four getters, null until the matching getter is first called.
   */
  private IHitTestable unselectedEdgesHitTestable;
  private IHitTestable nodesHitTestable;
  private IHitTestable edgesHitTestable;
  private IHitTestable unselectedNodesHitTestable;
  /**
   * Assigned by the constructor or by setGraph, and read through getGraph by every hit tester on
   * each test.
   */
  private IGraph graph;

  /**
   * Gets the managed graph.
   */
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Sets the managed graph.
   * 
   * The value must not be <code>null</code>.
   */
  public final void setGraph(IGraph value) {
    // The check runs before any assignment, so a rejected call leaves both the graph and the
    // inherited collection model unchanged.
    if (value == null) throw ExceptionHelper.<IllegalArgumentException>createIllegalArgumentException("value cannot be null!", "value");
    this.graph = value;
    // Keeps the inherited collection model in step with the new graph, so both always refer to the
    // same graph.
    setCollectionModel(this.graph.getCollectionModel());
  }

  /**
   * Returns an IHitTestable that will return <code>true</code> if the parameter coordinate is over a part of an
   * unselected edge.
   * 
   * The instance is created lazily.
   */
  public final IHitTestable getUnselectedEdgesHitTestable() {
    // If an overriding create method returns null, nothing is cached and the factory runs again on
    // the next call.
    if (unselectedEdgesHitTestable == null) {
      unselectedEdgesHitTestable = createUnselectedEdgesHitTestable();
    }
    return unselectedEdgesHitTestable;
  }

  /**
   * Creates an {@link IHitTestable} that will return <code>true</code> if the parameter coordinate is over a
   * part of an unselected edge.
   */
  protected IHitTestable createUnselectedEdgesHitTestable() {
    // A subclass can override this to supply another tester; the getter caches whatever is
    // returned.
    return new UnselectedEdgesHitTester(this);
  }

  /**
   * Holds the controller rather than a graph or selection model, so each test sees the values
   * current at call time.
   */
  private static class UnselectedEdgesHitTester implements IHitTestable {
    private final GraphInputModeController owner;
    public UnselectedEdgesHitTester(GraphInputModeController owner)
    {
      this.owner = owner;
    }
    @Override
    public final boolean isHit(PointD location, ICanvasContext context) {
      boolean n;
      // Fetched once per call; all edges in this pass are checked against the same model.
      ISelectionModel<IModelItem> model = owner.getSelectionModel();
      // Linear scan that returns at the first hit, so the result is false for an empty graph or
      // when every edge is selected.
      for (IEdge edge : owner.getGraph().getEdges()) {
        n = model.isSelected(edge);
        if (!n) {
          IEdgeStyle edgeStyle = edge.getStyle();
          // The renderer may return null for an edge, which then can never count as hit.
          IHitTestable hitTestable = edgeStyle.getRenderer().getHitTestable(edge, edgeStyle);
          // Each edge's tester gets its own copy of the query point.
          if (hitTestable != null && hitTestable.isHit(location.clone(), context)) {
            return true;
          }
        }
      }
      return false;
    }
    
  }

  /**
   * Returns an IHitTestable that will return <code>true</code> if the parameter coordinate is over a part of a
   * node.
   * 
   * The instance is created lazily.
   */
  public final IHitTestable getNodesHitTestable() {
    if (nodesHitTestable == null) {
      nodesHitTestable = createNodesHitTestable();
    }
    return nodesHitTestable;
  }

  /**
   * Creates an {@link IHitTestable} that will return <code>true</code> if the parameter coordinate is over a
   * part of a node.
   */
  protected IHitTestable createNodesHitTestable() {
    return new NodesHitTester(this);
  }

  private static class NodesHitTester implements IHitTestable {
    private final GraphInputModeController owner;
    public NodesHitTester(GraphInputModeController owner)
    {
      this.owner = owner;
    }
    @Override
    public final boolean isHit(PointD location, ICanvasContext context) {
      // Same scan as the edge testers but with no selection filter, so selected nodes count too.
      for (INode node : owner.getGraph().getNodes()) {
        INodeStyle nodeStyle = node.getStyle();
        IHitTestable hitTestable = nodeStyle.getRenderer().getHitTestable(node, nodeStyle);

        if (hitTestable != null && hitTestable.isHit(location.clone(), context)) {
          return true;
        }
      }
      return false;
    }
    
  }

  /**
   * Returns an IHitTestable that will return <code>true</code> if the parameter coordinate is over a part of an
   * edge.
   * 
   * The instance is created lazily.
   */
  public final IHitTestable getEdgesHitTestable() {
    if (edgesHitTestable == null) {
      edgesHitTestable = createEdgesHitTestable();
    }
    return edgesHitTestable;
  }

  /**
   * Creates an {@link IHitTestable} that will return <code>true</code> if the parameter coordinate is over a
   * part of an edge.
   */
  protected IHitTestable createEdgesHitTestable() {
    return new EdgesHitTester(this);
  }

  private static class EdgesHitTester implements IHitTestable {
    private final GraphInputModeController owner;
    public EdgesHitTester(GraphInputModeController owner)
    {
      this.owner = owner;
    }
    @Override
    public final boolean isHit(PointD location, ICanvasContext context) {
      for (IEdge edge : owner.getGraph().getEdges()) {
        IEdgeStyle edgeStyle = edge.getStyle();
        IHitTestable hitTestable = edgeStyle.getRenderer().getHitTestable(edge, edgeStyle);

        if (hitTestable != null && hitTestable.isHit(location.clone(), context)) {
          return true;
        }
      }
      return false;
    }
    
  }

  /**
   * Creates a new instance using the given <code>graph</code>, <code>selectionModel</code> and
   * <code>context</code>.
   * @param graph The graph to manage.
   * @param selectionModel The selection model to use for this controller. It is an error to pass in
   * <code>null</code> here.
   * @param context The input mode context.
   */
  public GraphInputModeController(IGraph graph, ISelectionModel<IModelItem> selectionModel, IInputModeContext context) {
    // The super call must come first and dereferences graph, so a null graph fails here before the
    // selection model is checked, and setGraph's argument check is not used.
    super(IModelItem.class, graph.getCollectionModel(), context);
    if (selectionModel == null) throw ExceptionHelper.<IllegalArgumentException>createIllegalArgumentException("selectionModel cannot be null!", "selectionModel");
    this.graph = graph;
    // The unselected testers later read this model through getSelectionModel.
    setSelectionModel(selectionModel);
  }

  /**
   * Returns an IHitTestable that will return <code>true</code> if the parameter coordinate is over a part of an
   * unselected node.
   * 
   * The instance is created lazily.
   */
  public final IHitTestable getUnselectedNodesHitTestable() {
    if (unselectedNodesHitTestable == null) {
      unselectedNodesHitTestable = createUnselectedNodesHitTestable();
    }
    return unselectedNodesHitTestable;
  }

  /**
   * Creates an {@link IHitTestable} that will return <code>true</code> if the parameter coordinate is over a
   * part of an unselected node.
   */
  protected IHitTestable createUnselectedNodesHitTestable() {
    return new UnselectedNodesHitTester(this);
  }

  private static class UnselectedNodesHitTester implements IHitTestable {
    private final GraphInputModeController owner;
    public UnselectedNodesHitTester(GraphInputModeController owner)
    {
      this.owner = owner;
    }
    @Override
    public final boolean isHit(PointD location, ICanvasContext context) {
      boolean n;
      ISelectionModel<IModelItem> model = owner.getSelectionModel();
      // Mirrors the unselected edge scan: selected nodes are skipped, the first unselected node
      // whose tester reports a hit ends the loop with true.
      for (INode node : owner.getGraph().getNodes()) {
        n = model.isSelected(node);
        if (!n) {
          INodeStyle nodeStyle = node.getStyle();
          IHitTestable hitTestable = nodeStyle.getRenderer().getHitTestable(node, nodeStyle);
          if (hitTestable != null && hitTestable.isHit(location.clone(), context)) {
            return true;
          }
        }
      }
      return false;
    }
    
  }
}
