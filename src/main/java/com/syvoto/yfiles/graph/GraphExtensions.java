package com.syvoto.yfiles.graph;

import com.syvoto.util.ArrayListHelper;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.input.IInputModeContext;
import com.syvoto.yfiles.support.ICompoundEdit;
import com.syvoto.yfiles.support.IUndoSupport;
import com.syvoto.yfiles.system.RectangleExtensions;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;

import java.util.ArrayList;

/**
 * Contains extension methods for {@link IGraph} and its items, as the older generation of the
 * library (canvas, drawing, input) calls them. The newer generation's extensions stand in
 * GraphExtensions.2.java, out of the build: they pass the newer styles where this graph holds the
 * drawing styles.
 */
public final class GraphExtensions {
  private GraphExtensions() {
  }

  /**
   * Removes all items of this graph.
   */
  public static void clear( IGraph graph ) {
    // Removing a node removes its edges, ports and labels, so each item is checked before removal.
    for ( INode node : ArrayListHelper.createArrayList(graph.getNodes()) )
    {
      if ( graph.contains(node) )
      {
        graph.remove(node);
      }
    }
    for ( IEdge edge : ArrayListHelper.createArrayList(graph.getEdges()) )
    {
      if ( graph.contains(edge) )
      {
        graph.remove(edge);
      }
    }
    for ( IPort port : ArrayListHelper.createArrayList(graph.getPorts()) )
    {
      if ( graph.contains(port) )
      {
        graph.remove(port);
      }
    }
    ArrayList<ILabel> labels = ArrayListHelper.createArrayList(graph.getNodeLabels());
    labels.addAll(ArrayListHelper.createArrayList(graph.getEdgeLabels()));
    for ( ILabel label : labels )
    {
      if ( graph.contains(label) )
      {
        graph.remove(label);
      }
    }
  }

  /**
   * Returns the given bounds constrained by the node's {@link INodeSizeConstraintProvider}, without
   * enforcing the minimum size.
   */
  public static RectD calculateConstrainedBounds( INode node, RectD bounds ) {
    return calculateConstrainedBounds(node, bounds, false);
  }

  /**
   * Returns the given bounds constrained by the node's {@link INodeSizeConstraintProvider}: at most
   * its maximum size, enclosing its minimum enclosed area, at least its minimum size (exactly that
   * size if <code>enforceMinimum</code> is set), each keeping the center.
   */
  public static RectD calculateConstrainedBounds( INode node, RectD bounds, boolean enforceMinimum ) {
    if ( bounds.isEmpty() )
    {
      bounds = RectangleExtensions.toRectD(node.getLayout());
    }
    INodeSizeConstraintProvider constraints = node.lookup(INodeSizeConstraintProvider.class);
    if ( constraints == null )
    {
      return bounds;
    }
    RectD res = bounds;
    SizeD maximum = constraints.getMaximumSize(node);
    if ( !maximum.isEmpty() && ( res.width > maximum.width || res.height > maximum.height ) )
    {
      res = RectD.fromCenter(res.getCenter(), SizeD.min(res.getSize(), maximum));
    }
    RectD minEnclosedArea = constraints.getMinimumEnclosedArea(node);
    if ( !RectangleExtensions.isEmpty(minEnclosedArea) )
    {
      res = RectD.add(res, minEnclosedArea);
    }
    SizeD minimum = constraints.getMinimumSize(node);
    if ( enforceMinimum )
    {
      if ( minimum.width > 0.0 && minimum.height > 0.0 )
      {
        return RectD.fromCenter(res.getCenter(), minimum);
      }
      return res;
    }
    if ( !minimum.isEmpty() && ( res.width < minimum.width || res.height < minimum.height ) )
    {
      res = RectD.fromCenter(res.getCenter(), SizeD.max(res.getSize(), minimum));
    }
    return res;
  }

  /**
   * Gets the graph of a context of the input modes of a canvas control: the graph the context
   * provides, else the one the canvas control provides, else the graph of the graph control.
   */
  public static IGraph getGraph( com.syvoto.yfiles.view.input.IInputModeContext context ) {
    return context != null ? context.lookup(IGraph.class) : null;
  }

  public static IGraph getGraph( IInputModeContext context ) {
    if ( context == null )
    {
      return null;
    }
    IGraph graph = context.lookup(IGraph.class);
    if ( graph != null )
    {
      return graph;
    }
    com.syvoto.yfiles.canvas.CanvasControl control = context.getCanvasControl();
    if ( control != null ) {
      graph = control.lookup(IGraph.class);
      if ( graph != null )
      {
        return graph;
      }
      if( control instanceof com.syvoto.yfiles.canvas.GraphControl) {
        return ((com.syvoto.yfiles.canvas.GraphControl)control).getGraph();
      }
    }
    return null;
  }

  /**
   * Gets the grouping of the nodes of the graph, or <code>null</code> if the graph holds none.
   */
  public static IGroupedGraph getGroupedGraph( IGraph graph ) {
    return graph == null ? null : graph.lookup(IGroupedGraph.class);
  }

  /**
   * Gets the folded view that the graph is, or <code>null</code> if it is not the view of a
   * folding manager.
   */
  public static IFoldedGraph getFoldedGraph( IGraph graph ) {
    return graph == null ? null : graph.lookup(IFoldedGraph.class);
  }

  /**
   * Gets all items of the graph: its nodes, edges, ports, bends and labels.
   */
  public static Iterable<com.syvoto.yfiles.graph.IModelItem> getItems( IGraph graph ) {
    return java.util.Collections.<com.syvoto.yfiles.graph.IModelItem>unmodifiableCollection(graph.getCollectionModel());
  }

  /**
   * Gets the bends of all edges of the graph.
   */
  public static Iterable<IBend> getBends( IGraph graph ) {
    return graph.getBends();
  }

  /**
   * Gets the labels of all nodes of the graph.
   */
  public static Iterable<ILabel> getNodeLabels( IGraph graph ) {
    return graph.getNodeLabels();
  }

  /**
   * Gets the labels of all edges of the graph.
   */
  public static Iterable<ILabel> getEdgeLabels( IGraph graph ) {
    return graph.getEdgeLabels();
  }

  /**
   * Gets the undo engine of this graph, or <code>null</code> if the graph does not provide one.
   */
  public static UndoEngine getUndoEngine( IGraph graph ) {
    return graph == null ? null : graph.lookup(UndoEngine.class);
  }

  /**
   * Gets the source node to which this edge is connected, or <code>null</code> if the source port
   * is not owned by a node.
   */
  public static INode getSourceNode( IEdge edge ) {
    IPortOwner sourcePortOwner = edge.getSourcePort().getOwner();
    return sourcePortOwner instanceof INode ? (INode)sourcePortOwner : null;
  }

  /**
   * Gets the target node to which this edge is connected, or <code>null</code> if the target port
   * is not owned by a node.
   */
  public static INode getTargetNode( IEdge edge ) {
    IPortOwner targetPortOwner = edge.getTargetPort().getOwner();
    return targetPortOwner instanceof INode ? (INode)targetPortOwner : null;
  }

  /**
   * Determines whether the port depends on the given owner: the port belongs to it, or it belongs
   * to an edge one of whose ports depends on it. Connecting an edge to a port that depends on the
   * edge itself would make a cycle of edges that end at each other.
   */
  public static boolean portDependsOnOwner( IPort port, IPortOwner owner ) {
    ArrayList<IEdge> visited = new ArrayList<IEdge>();
    ArrayList<IPort> pending = new ArrayList<IPort>();
    pending.add(port);
    while ( !pending.isEmpty() )
    {
      IPortOwner portOwner = pending.remove(pending.size() - 1).getOwner();
      if ( portOwner == owner )
      {
        return true;
      }
      if ( portOwner instanceof IEdge && !visited.contains(portOwner) )
      {
        IEdge edge = (IEdge)portOwner;
        visited.add(edge);
        pending.add(edge.getSourcePort());
        pending.add(edge.getTargetPort());
      }
    }
    return false;
  }

  /**
   * Returns the index of a bend in the list of bends of its owner, or -1.
   */
  public static int getIndex( IBend bend ) {
    IEdge owner = bend.getOwner();
    if ( owner != null )
    {
      int idx = 0;
      for ( IBend ibend : owner.getBends() )
      {
        if ( ibend == bend )
        {
          return idx;
        }
        idx++;
      }
    }
    return -1;
  }

  /**
   * Begins an edit of the graph that the graph's {@link IUndoSupport} records as one undoable unit
   * once it ends; an edit that records nothing if the graph has no undo support.
   */
  public static ICompoundEdit beginEdit( IGraph graph, String undoName, String redoName ) {
    if ( undoName == null )
    {
      throw ExceptionHelper.createArgumentNullException("undoName");
    }
    if ( redoName == null )
    {
      throw ExceptionHelper.createArgumentNullException("redoName");
    }
    IUndoSupport undoSupport = graph.lookup(IUndoSupport.class);
    if ( undoSupport != null )
    {
      return undoSupport.beginEdit(undoName, redoName);
    }
    return new ICompoundEdit() {
      public void end() {
      }

      public void cancel() {
      }

      public void dispose() {
      }
    };
  }

  /**
   * Begins an edit of the given items of the graph, recorded as one undoable unit once it ends;
   * an edit that records nothing if the graph has no undo support.
   */
  public static ICompoundEdit beginEdit( IGraph graph, String undoName, String redoName, Iterable<? extends com.syvoto.yfiles.model.IModelItem> items ) {
    IUndoSupport undoSupport = graph.lookup(IUndoSupport.class);
    if ( undoSupport != null )
    {
      return undoSupport.beginEdit(undoName, redoName, items);
    }
    return beginEdit(graph, undoName, redoName);
  }

  /**
   * Returns the port's location in world coordinates at this moment.
   */
  public static PointD getLocation( IPort port ) {
    IPoint location = port.getLocation();
    return new PointD(location.getX(), location.getY());
  }

  /**
   * Returns a point that follows the port's location.
   */
  public static IPoint getDynamicLocation( IPort port ) {
    return port.getLocation();
  }

  /**
   * Returns the layout of the label in world coordinates, as the model of its parameter places it.
   */
  public static IOrientedRectangle getLayout( ILabel label ) {
    ILabelModelParameter parameter = label.getLabelModelParameter();
    return parameter.getModel().getGeometry(parameter, label);
  }

  /**
   * Gets the edges that end at the port owner.
   */
  public static IListEnumerable<IEdge> inEdgesAt( IGraph graph, IPortOwner portOwner ) {
    return graph.edgesAt(portOwner, AdjacencyTypes.INCOMING);
  }

  /**
   * Gets the edges that start at the port owner.
   */
  public static IListEnumerable<IEdge> outEdgesAt( IGraph graph, IPortOwner portOwner ) {
    return graph.edgesAt(portOwner, AdjacencyTypes.OUTGOING);
  }

  /**
   * Gets the edges that end at the port.
   */
  public static IListEnumerable<IEdge> inEdgesAt( IGraph graph, IPort port ) {
    return graph.edgesAt(port, AdjacencyTypes.INCOMING);
  }

  /**
   * Gets the edges that start at the port.
   */
  public static IListEnumerable<IEdge> outEdgesAt( IGraph graph, IPort port ) {
    return graph.edgesAt(port, AdjacencyTypes.OUTGOING);
  }

  /**
   * Gets the location model parameter that the port defaults of the owner's kind give to a new
   * port of the owner.
   */
  public static IPortLocationModelParameter createLocationModelParameter( IGraph graph, IPortOwner owner ) {
    return getOwnerPortDefaults(graph, owner).getLocationModelParameter();
  }

  /**
   * Gets the style that the port defaults of the owner's kind give to a new port of the owner.
   */
  public static IPortStyle createPortStyle( IGraph graph, IPortOwner owner ) {
    return getOwnerPortDefaults(graph, owner).getStyleInstance();
  }

  private static IPortDefaults getOwnerPortDefaults( IGraph graph, IPortOwner owner ) {
    return owner instanceof IEdge ? graph.getEdgeDefaults().getPorts() : graph.getNodeDefaults().getPorts();
  }
}
