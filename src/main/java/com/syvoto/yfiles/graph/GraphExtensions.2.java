package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.FreeLabelModel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graph.styles.INodeStyle;
import com.syvoto.yfiles.graph.styles.IPortStyle;
import com.syvoto.yfiles.utils.ArrayListHelper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.GraphControl;
import com.syvoto.yfiles.view.IGraphSelection;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.INodeSizeConstraintProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Function;

/**
 * Contains extension methods for {@link IGraph} and its items.
 */
@Deprecated
@Internal
public final class GraphExtensions {
  private GraphExtensions() {
  }

  /**
   * Removes all items of this graph.
   */
  public static void clear( IGraph graph ) {
    // Group nodes are removed bottom-up, so every child is gone before its parent; removing a
    // parent first could take its children with it or leave them reparented mid-iteration.
    if ( GroupedGraphExtensions.getGroupingSupport(graph).hasGroupNodes() ) {
      Iterable<INode> descendantsBottomUp = GroupedGraphExtensions.getGroupingSupport(graph).getDescendantsBottomUp(null);
      for ( INode node : descendantsBottomUp )
      {
        // Removing one item can remove others as a side effect (children, adjacent edges, ports,
        // labels), so each item is checked before removal to avoid removing an item that is
        // already gone.
        if ( graph.contains(node) )
        {
          graph.remove(node);
        }
      }
    } else {
      // The node collection is copied first because removing nodes while iterating the live
      // collection would modify it during enumeration.
      for ( INode node : ArrayListHelper.createArrayList(graph.getNodes()) )
      {
        if ( graph.contains(node) )
        {
          graph.remove(node);
        }
      }
    }
    // Edges, ports and labels that survive node removal (for example those owned by edges or left
    // over by unusual owners) are cleared here; each list is snapshotted because removal mutates
    // the live collection.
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
    for ( ILabel label : ArrayListHelper.createArrayList(graph.getLabels()) )
    {
      if ( graph.contains(label) )
      {
        graph.remove(label);
      }
    }
  }

  /**
   * Returns the given bounds constrained by the node's {@link INodeSizeConstraintProvider}.
   */
  @Deprecated
  @Internal
  public static RectD calculateConstrainedBounds( INode node, RectD bounds, boolean enforceMinimum ) {
    // fall back to the node's current layout if no bounds are given
    if(bounds.isEmpty()){
      // An empty input rectangle means "no request"; the node's current layout is used as the
      // base, so the constraints are applied to where the node is now.
      bounds = RectangleExtensions.toRectD(node.getLayout());
    }

    INodeSizeConstraintProvider constraints = LookupExtensions.lookup(INodeSizeConstraintProvider.class, node);
    if ( constraints == null )
    {
      return bounds;
    }
    // adheres to the constraints, but also doesn't place the changedNode's center elsewhere
    RectD res = bounds;

    // An empty maximum size means "no upper bound" and skips the shrink step.
    SizeD currentNodeSizeConstraints = constraints.getMaximumSize(node);
    // try to constrain the size of the result to make sure, all node size constraints are satisfied.
    if ( !currentNodeSizeConstraints.isEmpty() ) {
      if ( res.width>currentNodeSizeConstraints.width || res.height>currentNodeSizeConstraints.height ) {
        // Shrinking keeps the center fixed and clamps each dimension separately; for example a
        // 200x50 request with a 100x100 maximum becomes 100x50 around the same center.
        res = RectD.fromCenter(res.getCenter(), SizeD.min(res.getSize(), currentNodeSizeConstraints));
      }
    }

    // now satisfy the requested minimum enclosed area.
    RectD minEnclosedArea = constraints.getMinimumEnclosedArea(node);
    if ( !RectangleExtensions.isEmpty(minEnclosedArea) )
    {
      // The union with the minimum enclosed area may grow the rectangle past the maximum size
      // again, because the enclosed area takes precedence over the maximum.
      res = RectD.add(res, minEnclosedArea);
    }

    // make sure, the (user-provided) size adheres to the minimum size
    currentNodeSizeConstraints = constraints.getMinimumSize(node);
    // With enforceMinimum set, the result is exactly the minimum size around the current center,
    // ignoring the requested size and the enclosed-area union, but only when both minimum
    // dimensions are positive; otherwise the result so far is returned without a minimum check.
    if ( enforceMinimum ) {
      if ( currentNodeSizeConstraints.width>0.0 && currentNodeSizeConstraints.height>0.0) {
        // use exactly the minimum size, keeping the center
        return RectD.fromCenter(res.getCenter(), new SizeD(currentNodeSizeConstraints.width, currentNodeSizeConstraints.height));
      }
      return res;
    }
    if ( !currentNodeSizeConstraints.isEmpty() ) {
      if ( res.width<currentNodeSizeConstraints.width || res.height<currentNodeSizeConstraints.height ) {
        // Growing keeps the center fixed and raises each dimension separately to at least the
        // minimum; for example 20x80 with a 50x50 minimum becomes 50x80.
        res = RectD.fromCenter(res.getCenter(), SizeD.max(res.getSize(), currentNodeSizeConstraints));
      }
    }
    return res;
  }

  /**
   * Gets the graph associated with this instance.
   * This is usually the input mode's graph.
   */
  public static IGraph getGraph( IInputModeContext context ) {
    if ( context == null )
    {
      return null;
    }
    // Lookup order is: the context itself, then the canvas control's lookup, then the
    // GraphControl's own graph; the first non-null result wins, so a context-level graph overrides
    // the control's graph.
    IGraph graph = LookupExtensions.lookup(IGraph.class, context);
    if ( graph != null )
    {
      return graph;
    }
    CanvasControl control = context.getCanvasControl();
    if ( control != null ) {
      graph = LookupExtensions.lookup(IGraph.class, control);
      if ( graph != null )
      {
        return graph;
      }
      if( control instanceof GraphControl) {
        return ((GraphControl)control).getGraph();
      }
    }
    return null;
  }

  /**
   * Invalidates all displays of this input mode's canvas control
   * if the input mode currently is installed on a canvas control.
   */
  public static void invalidateDisplays( IInputModeContext context ) {
    if ( context == null )
    {
      return;
    }
    IGraph graph = getGraph(context);
    if ( graph != null )
    {
      // When a graph is found, invalidation goes through the graph so that every control showing
      // it is refreshed, not only this context's control.
      graph.invalidateDisplays();
    } else {
      CanvasControl control = context.getCanvasControl();
      if ( control != null )
      {
        control.invalidate();
      }
    }
  }

  /**
   * Gets the graph selection associated with the input mode context.
   * @return {@link com.syvoto.yfiles.view.IGraphSelection} or <code>null</code> if the current association is not present.
   */
  @Deprecated
  @Internal
  public static IGraphSelection getGraphSelection( IInputModeContext context ) {
    if ( context == null )
    {
      return null;
    }
    // Same lookup order as getGraph: context, then control lookup, then the GraphControl's own
    // selection.
    IGraphSelection graphSelection = LookupExtensions.lookup(IGraphSelection.class, context);
    if ( graphSelection != null )
    {
      return graphSelection;
    }
    CanvasControl control = context.getCanvasControl();
    if ( control != null ) {
      graphSelection = LookupExtensions.lookup(IGraphSelection.class, control);
      if ( graphSelection != null )
      {
        return graphSelection;
      }
      if( control instanceof GraphControl) {
        return ((GraphControl)control).getSelection();
      }
    }
    return null;
  }

  /**
   * Gets the source node to which this edge is connected.
   * @return Returns the source node, or <code>null</code> if the source port is not owned by a node.
   */
  public static INode getSourceNode( IEdge edge ) {
    IPortOwner sourcePortOwner = edge.getSourcePort().getOwner();
    return sourcePortOwner instanceof INode ? (INode)sourcePortOwner : null;
  }

  /**
   * Gets the target node to which this edge is connected.
   * @return Returns the target node, or <code>null</code> if the target port is not owned by a node.
   */
  public static INode getTargetNode( IEdge edge ) {
    IPortOwner targetPortOwner = edge.getTargetPort().getOwner();
    return targetPortOwner instanceof INode ? (INode)targetPortOwner : null;
  }

  /**
   * Determines whether this edge is a self-loop, i.e., both ports are owned by the same port owner or both source and target port are identical. 
   */
  public static boolean isSelfloop( IEdge edge ) {
    // Compares owners, not ports, so an edge between two different ports of the same node counts
    // as a self-loop, as does an edge whose owners are both null.
    return edge.getSourcePort().getOwner() == edge.getTargetPort().getOwner();
  }

  /**
   * Reverses the given edge.
   * That is, the source port becomes the target port and vice versa.
   * Bends are reversed as well, i.e. their index is reversed.
   */
  public static void reverse( IGraph graph, IEdge edge ) {
    if ( edge == null )
    {
      throw ExceptionHelper.createArgumentNullException("edge");
    }
    if ( !graph.contains(edge) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Edge is not in the graph.", "edge");
    }
    // A folding view must reverse the edge through the folding manager so that the master graph
    // and the folded state stay consistent; reversing the bends directly would only change this
    // view.
    IFoldingView folding = getFoldingView(graph);
    if ( folding != null )
    {
      FoldingManager.reverseEdge(folding, edge);
    } else {
      reverseBends(graph, edge);
    }
  }

  /**
   * Precondition: the edge is contained in graph, which clearBends checks and throws otherwise.
   */
  static void reverseBends( IGraph graph, IEdge edge ) {
    // make a copy because adding/removing bends accesses the complete bend list of the edge
    IBend[] template = new IBend[ edge.getBends().size() ];
    {
      int i = 0;
      for ( IBend bend : edge.getBends() )
      {
        // Each bend is snapshotted as a detached SimpleBend with its location and tag, because the
        // real bends are removed below and their state would otherwise be lost.
        template[i] = new SimpleBend(edge, PointExtensions.toPointD(bend.getLocation()));
        template[i].setTag(bend.getTag());
        i++;
      }
    }
    // reverse the edge
    if ( edge.getSourcePort() != edge.getTargetPort() ) // only perform the reversal, iff the ports do differ
    {
      // Swapping identical ports would be a no-op, so the call is skipped for an edge whose source
      // and target port are the same.
      graph.setEdgePorts(edge, edge.getTargetPort(), edge.getSourcePort());
    }

    // no need to reverse one bend
    if ( template.length > 1 ) {
      // change it by simply removing all bends...
      clearBends(graph, edge);

      // ...and readding them in reverse fashion
      for ( int i = template.length - 1; i >= 0; i-- )
      {
        IBend bend = template[i];
        // Walking the snapshot from last to first and always appending at the end yields the
        // reversed order; for bends A,B,C the new list is C,B,A.
        graph.addBend(edge, PointExtensions.toPointD(bend.getLocation()), edge.getBends().size()).setTag(bend.getTag());
      }
    }
  }

  /**
   * Returns the index of a bend in the list of bends of its owner.
   */
  public static int getIndex( IBend bend ) {
    IEdge owner = bend.getOwner();
    // Returns -1 when the bend has no owner, the owner has no bends, or the bend is not in the
    // owner's list.
    if ( owner != null && owner.getBends().size() > 0 )
    {
      // check the last bend first
      if ( owner.getBends().getItem(owner.getBends().size() - 1) == bend )
      {
        return owner.getBends().size() - 1;
      }
      else {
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
    }
    return -1;
  }

  /**
   * Returns the index of a label in the list of labels of its owner.
   */
  public static int getIndex( ILabel label ) {
    ILabelOwner owner = label.getOwner();
    // Returns -1 when the label has no owner, the owner has no labels, or the label is not in the
    // owner's list.
    if ( owner != null && owner.getLabels().size() > 0 )
    {
      // check the last label first
      if ( owner.getLabels().getItem(owner.getLabels().size() - 1) == label )
      {
        return owner.getLabels().size() - 1;
      }
      else {
        int idx = 0;
        for ( ILabel sublabel : owner.getLabels() )
        {
          if ( sublabel == label )
          {
            return idx;
          }
          idx++;
        }
      }
    }
    return -1;
  }

  /**
   * Adds bends to the given <code>edge</code>.
   * @param graph The graph.
   * @param edge The edge to add the bend to.
   * @param locations A list of locations.
   */
  public static void addBends( IGraph graph, IEdge edge, Iterable<PointD> locations ) {
    if ( !graph.contains(edge) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Edge is not in this graph.", "edge");
    }
    if ( locations == null )
    {
      throw ExceptionHelper.createArgumentNullException("locations");
    }
    else {
      for ( PointD location : locations )
      {
        // Each location is appended after the current last bend, so the bends keep the iteration
        // order of locations.
        graph.addBend(edge, location, edge.getBends().size());
      }
    }
  }

  /**
   * Creates an undo unit that describes the modification of the given items in the action and invokes the {@link IUndoSupport}'s beginEdit. If no {@link IUndoSupport} is installed in this graph, an empty compound edit object is returned.
   * @param graph The graph.
   * @param undoName The name of the undo description, (possibly localized) and suitable for display to the user.
   * @param redoName The name of the redo description, (possibly localized) and suitable for display to the user.
   * @param items The items that will have an changed state.
   * @return An undoable edit object that captures the item's current state and will capture the modified state when the edit is committed. If no {@link IUndoSupport} is installed in this graph, an empty compound edit object is returned.
   */
  public static <T> ICompoundEdit beginEdit( IGraph graph, final String undoName, final String redoName, final Iterable<T> items ) {
    // The cast to the provider type picks the five-argument overload; a null provider is passed
    // through to the undo support.
    return beginEdit(graph, undoName, redoName, items, (IMementoSupportProvider<T>) null);
  }

  public static <T> ICompoundEdit beginEdit(IGraph graph, final String undoName, final String redoName, final Iterable<T> items, IMementoSupportProvider<T> mementoSupportProvider) {
    if ( undoName == null )
    {
      throw ExceptionHelper.createArgumentNullException("undoName");
    }
    if ( redoName == null )
    {
      throw ExceptionHelper.createArgumentNullException("redoName");
    }
    if ( items == null )
    {
      throw ExceptionHelper.createArgumentNullException("items");
    }
    IUndoSupport undoSupport = LookupExtensions.lookup(IUndoSupport.class, graph);
    if ( undoSupport != null )
    {
      // Without an IUndoSupport a fresh no-op edit is returned, so callers can always commit or
      // cancel without null checks.
      return undoSupport.beginEdit(undoName, redoName, items, mementoSupportProvider);
    }
    else {
      return new EmptyCompoundEdit();
    }
  }

  /**
   * Creates an empty compound undo unit and invokes the {@link IUndoSupport}'s beginEdit. If no {@link IUndoSupport} is installed in this graph, an empty compound edit object is returned.
   * @param graph The graph.
   * @param undoName The name of the undo description, (possibly localized) and suitable for display to the user.
   * @param redoName The name of the redo description, (possibly localized) and suitable for display to the user.
   * @return An undoable edit object that captures the item's current state and will capture the modified state when the edit is committed. If no {@link IUndoSupport} is installed in this graph, an empty compound edit object is returned.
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
    IUndoSupport undoSupport = LookupExtensions.lookup(IUndoSupport.class, graph);
    if ( undoSupport != null )
    {
      return undoSupport.beginEdit(undoName, redoName);
    }
    else {
      return new EmptyCompoundEdit();
    }
  }

  /**
   * Creates an undo unit and adds it to the undo engine that wraps the given undo and redo actions.
   * @param graph The graph.
   * @param undoName The name of the undo description, (possibly localized) and suitable for display to the user
   * @param redoName The name of the redo description, (possibly localized) and suitable for display to the user
   * @param undo The callback that is invoked when an undo is performed.
   * @param redo The callback that is invoked when a redo is performed.
   */
  public static void addUndoUnit( IGraph graph, String undoName, String redoName, Runnable undo, Runnable redo ) {
    if ( undoName == null )
    {
      throw ExceptionHelper.createArgumentNullException("undoName");
    }
    if ( redoName == null )
    {
      throw ExceptionHelper.createArgumentNullException("redoName");
    }
    if ( undo == null )
    {
      throw ExceptionHelper.createArgumentNullException("undo");
    }
    if ( redo == null )
    {
      throw ExceptionHelper.createArgumentNullException("redo");
    }
    IUndoSupport undoSupport = LookupExtensions.lookup(IUndoSupport.class, graph);
    if ( undoSupport != null )
    {
      // Without an IUndoSupport the undo and redo callbacks are silently dropped; no exception is
      // raised.
      undoSupport.addUnit(new RunnableUndoUnit(undoName, redoName, undo, redo));
    }
  }

  /**
   * Sets the <code>node</code>'s center to the specified location.
   * @param graph The graph.
   * @param node The node.
   * @param newLocation The new center location for <code>node</code>.
   */
  public static void setNodeCenter( IGraph graph, INode node, PointD newLocation ) {
    if ( !graph.contains(node) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Node is not in graph.", "node");
    }
    IRectangle layout = node.getLayout();
    // The size is kept and only the position changes; for a 60x40 node centered at (100,50) the
    // new layout is (70,30,60,40).
    graph.setNodeLayout(node, new RectD(newLocation.x - layout.getWidth() * 0.5, newLocation.y - layout.getHeight() * 0.5, layout.getWidth(), layout.getHeight()));
  }

  /**
   * Adjusts the preferred size related to the given <code>label</code>.
   * @param graph The graph.
   * @param label The label to process.
   */
  public static void adjustLabelPreferredSize( IGraph graph, ILabel label ) {
    if ( !graph.contains(label) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Label is not in this graph.", "label");
    }
    ILabelStyle style = label.getStyle();

    SizeD labelSize = style.getRenderer().getPreferredSize(label, style);
    SizeD labelPreferredSize = label.getPreferredSize();
    // The preferred size is set only when it actually differs, which avoids a redundant graph
    // change such as an extra undo entry or event.
    if ( labelSize.width != labelPreferredSize.width || labelSize.height != labelPreferredSize.height )
    {
      graph.setLabelPreferredSize(label, labelSize);
    }
  }

  /**
   * Calculates the preferred size that the given label text would have, when used to create a label {@link com.syvoto.yfiles.graph.ILabel}s for the given owner.
   * The label data will be interpreted by the given <code>style</code>. If the given <code>style</code>
   *  is null, the label's default style will be used.
   */
  public static SizeD calculateLabelPreferredSize( IGraph graph, ILabelOwner owner, String labelText, ILabelModelParameter labelModelParameter, ILabelStyle style ) {
    return calculateLabelPreferredSize(graph, owner, labelText, labelModelParameter, style, null);
  }

  /**
   * Calculates the preferred size that the given label text would have, when used
   * to create a label for the given owner. Note that the graph default
   * style is used to measure the label content. If you want to measure a label with a custom style use
   * {@link #calculateLabelPreferredSize(IGraph, ILabelOwner, String, ILabelModelParameter, ILabelStyle)}.
   */
  public static SizeD calculateLabelPreferredSize( IGraph graph, ILabelOwner owner, String labelText, ILabelModelParameter labelModelParameter ) {
    return calculateLabelPreferredSize(graph, owner, labelText, labelModelParameter, null, null);
  }

  /**
   * Calculates the preferred size that the given label text would have, when used to create a label {@link com.syvoto.yfiles.graph.ILabel}s for the given owner.
   * Note that the graph default label style
   * is used to measure the label content. If you want to measure a label with a custom style use
   * {@link #calculateLabelPreferredSize(IGraph, ILabelOwner, String, ILabelModelParameter, ILabelStyle)}.
   */
  public static SizeD calculateLabelPreferredSize( IGraph graph, ILabelOwner owner, String labelText ) {
    return calculateLabelPreferredSize(graph, owner, labelText, null, null, null);
  }

  /**
   * Calculates the preferred size that the given label text would have, when used
   * to create a label {@link com.syvoto.yfiles.graph.ILabel} for the given owner. The label data will be interpreted
   * by the given <code>style</code>. If the given <code>style</code> is null, the label
   * default style will be used.
   */
  public static SizeD calculateLabelPreferredSize( IGraph graph, ILabelOwner owner, String labelText, ILabelModelParameter labelModelParameter, ILabelStyle style, Object tag ) {
    boolean noModelParameter = labelModelParameter == null;
    boolean noStyle = style == null;
    // Defaults are looked up only when needed; the group-node, node or edge defaults are chosen by
    // owner type.
    if ( noModelParameter || noStyle ) {
      ILabelDefaults defaults = getLabelDefaults(graph, owner);
      if ( noModelParameter )
      {
        labelModelParameter = defaults.getLayoutParameter();
      }
      if ( noStyle )
      {
        style = defaults.getStyle();
      }
    }
    // create a dummy label to estimate preferred size
    SimpleLabel label = new SimpleLabel(owner, labelText, labelModelParameter);
    label.setTag(tag);
    label.setStyle(style);
    // The temporary label gets a placeholder preferred size of 10x10 before measuring; the
    // returned size comes from the renderer, not from this value.
    label.setPreferredSize(new SizeD(10, 10));

    return style.getRenderer().getPreferredSize(label, style);
  }

  /**
   * Returns the neighboring nodes of this node.
   */
  public static <T extends IPortOwner> IEnumerable<T> neighbors( Class<T> t, final IGraph graph, T node ) {
    // Neighbors are computed lazily from the adjacent edges, so changes to the graph before
    // enumeration are reflected.
    return new NeighborEnumerable<T>(t, node, graph.edgesAt(node, AdjacencyTypes.ALL));
  }

  /**
   * Lazy neighbor sequence; a node connected by several edges appears once per edge, and a
   * self-loop contributes nothing.
   */
  private static final class NeighborEnumerable<T extends IPortOwner> implements IEnumerable<T> {
    private final Class<T> itemType;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    public NeighborEnumerable( Class<T> t, T owner, IListEnumerable<IEdge> edges ) {
      this.itemType = t;
      this.owner = owner;
      this.edges = edges;
    }


    @Override
    public IEnumerator<T> enumerator() {
      return new NeighborEnumerator<T>(itemType, owner, com.syvoto.yfiles.utils.CollectionExtensions.getEnumerator(edges));
    }

    private static final class NeighborEnumerator<T extends IPortOwner> implements IEnumerator<T>, Iterator<T> {
      private final Class<T> itemType;
      private final IPortOwner owner;
      private final IEnumerator<IEdge> edgeEnumerator;
      private T current;
      private boolean peeked;
      private boolean peekResult;

      public NeighborEnumerator( Class<T> t, IPortOwner owner, IEnumerator<IEdge> e ) {
        this.itemType = t;
        this.owner = owner;
        this.edgeEnumerator = e;
      }

      @Override
      public void dispose() {
        // Resets current to the type's default, so current() throws after dispose.
        current = (T) DefaultValue.of(itemType);
        edgeEnumerator.dispose();
      }

      @Override
      public boolean moveNext() {
        while ( edgeEnumerator.moveNext() ) {
          IEdge edge = edgeEnumerator.current();
          // Each edge yields at most one neighbor, the first end that is not the owner and is of
          // the requested type; ends owned by the owner are skipped, so self-loops are excluded.
          if ( edge.getSourcePort().getOwner() != owner && itemType.isInstance(edge.getSourcePort().getOwner()) ) {
            current = (T)edge.getSourcePort().getOwner();
            return true;
          }
          if ( edge.getTargetPort().getOwner() != owner && itemType.isInstance(edge.getTargetPort().getOwner()) ) {
            current = (T)edge.getTargetPort().getOwner();
            return true;
          }
        }
        return false;
      }

      @Override
      public void reset() {
        edgeEnumerator.reset();
      }

      @Override
      public T current() {
        // Before the first moveNext or after dispose, current holds the type default and reading
        // it is an error.
        if ( Objects.equals(current, DefaultValue.of(itemType)) )
        {
          throw new IllegalStateException();
        }
        else {
          return current;
        }
      }


      public final Object currentAsObject() {
        return current();
      }

      @Override
      public T next() {
        // hasNext and next share a one-step lookahead: hasNext advances once and caches the
        // result, and next consumes it, so calling hasNext repeatedly does not skip elements.
        if ( !peeked ) {
          peeked = true;
          peekResult = moveNext();
        }

        if ( peekResult ) {
          peeked = false;
          return current();
        } else {
          throw new NoSuchElementException();
        }
      }

      @Override
      public boolean hasNext() {
        if ( !peeked ) {
          peeked = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Returns a collection containing all successors of the given node, that is, all nodes connected to it by
   * an outgoing connection.
   */
  public static <T extends IPortOwner> IEnumerable<T> successors( Class<T> t, final IGraph graph, T node ) {
    return new SuccessorEnumerable<T>(t, node, outEdgesAt(graph, node));
  }

  /**
   * Lazy successor sequence over the outgoing edges; each edge to another owner yields its target
   * once, so parallel edges produce duplicates.
   */
  private static final class SuccessorEnumerable<T extends IPortOwner> implements IEnumerable<T> {
    private final Class<T> itemType;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    public SuccessorEnumerable( Class<T> t, T owner, IListEnumerable<IEdge> edges ) {
      this.itemType = t;
      this.owner = owner;
      this.edges = edges;
    }


    @Override
    public IEnumerator<T> enumerator() {
      return new SuccessorEnumerator<T>(itemType, owner, CollectionExtensions.getEnumerator(edges));
    }

    private static final class SuccessorEnumerator<T extends IPortOwner> implements IEnumerator<T>, Iterator<T> {
      private final Class<T> itemType;
      private final IPortOwner owner;
      private final IEnumerator<IEdge> edgeEnumerator;
      private T current;
      private boolean peeked;
      private boolean peekResult;

      public SuccessorEnumerator( Class<T> t, IPortOwner owner, IEnumerator<IEdge> e ) {
        this.itemType = t;
        this.owner = owner;
        this.edgeEnumerator = e;
      }

      @Override
      public void dispose() {
        current = (T) DefaultValue.of(itemType);
        edgeEnumerator.dispose();
      }

      @Override
      public boolean moveNext() {
        while ( edgeEnumerator.moveNext() ) {
          IEdge edge = edgeEnumerator.current();
          // Self-loops are skipped because their target is the owner itself.
          if ( edge.getTargetPort().getOwner() != owner ) {
            if ( itemType.isInstance(edge.getTargetPort().getOwner())) {
              current = (T)edge.getTargetPort().getOwner();
              return true;
            }
          }

        }
        return false;
      }

      @Override
      public void reset() {
        edgeEnumerator.reset();
      }

      @Override
      public T current() {
        if ( Objects.equals(current, DefaultValue.of(itemType)) )
        {
          throw new IllegalStateException();
        }
        else {
          return current;
        }
      }


      public final Object currentAsObject() {
        return current();
      }

      @Override
      public T next() {
        if ( !peeked ) {
          peeked = true;
          peekResult = moveNext();
        }

        if ( peekResult ) {
          peeked = false;
          return current();
        } else {
          throw new NoSuchElementException();
        }
      }

      @Override
      public boolean hasNext() {
        if ( !peeked ) {
          peeked = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Returns a collection containing all predecessors of the given node, that is, all nodes connected to it by
   * an incoming connection.
   */
  public static <T extends IPortOwner> IEnumerable<T> predecessors( Class<T> t, final IGraph graph, T node ) {
    return new PredecessorEnumerable<T>(t, node, inEdgesAt(graph, node));
  }

  /**
   * Lazy predecessor sequence over the incoming edges; it mirrors the successor sequence with the
   * source end.
   */
  private static final class PredecessorEnumerable<T extends IPortOwner> implements IEnumerable<T> {
    private final Class<T> itemType;
    private final T owner;
    private final IListEnumerable<IEdge> edges;

    public PredecessorEnumerable( Class<T> t, T owner, IListEnumerable<IEdge> edges ) {
      this.itemType = t;
      this.owner = owner;
      this.edges = edges;
    }


    @Override
    public IEnumerator<T> enumerator() {
      return new PredecessorEnumerator<T>(itemType, owner, CollectionExtensions.getEnumerator(edges));
    }

    private static final class PredecessorEnumerator<T extends IPortOwner> implements IEnumerator<T>, Iterator<T> {
      private final Class<T> itemType;
      private final IPortOwner owner;
      private final IEnumerator<IEdge> edgeEnumerator;
      private T current;
      private boolean peeked;
      private boolean peekResult;

      public PredecessorEnumerator( Class<T> t, IPortOwner owner, IEnumerator<IEdge> e ) {
        this.itemType = t;
        this.owner = owner;
        this.edgeEnumerator = e;
      }

      @Override
      public void dispose() {
        current = (T) DefaultValue.of(itemType);
        edgeEnumerator.dispose();
      }

      @Override
      public boolean moveNext() {
        while ( edgeEnumerator.moveNext() ) {
          IEdge edge = edgeEnumerator.current();
          // Self-loops are skipped because their source is the owner itself.
          if ( edge.getSourcePort().getOwner() != owner ) {
            if ( itemType.isInstance(edge.getSourcePort().getOwner())) {
              current = (T)edge.getSourcePort().getOwner();
              return true;
            }
          }

        }
        return false;
      }

      @Override
      public void reset() {
        edgeEnumerator.reset();
      }

      @Override
      public T current() {
        if ( Objects.equals(current, DefaultValue.of(itemType)) )
        {
          throw new IllegalStateException();
        }
        else {
          return current;
        }
      }


      public final Object currentAsObject() {
        return current();
      }

      @Override
      public T next() {
        if ( !peeked ) {
          peeked = true;
          peekResult = moveNext();
        }

        if ( peekResult ) {
          peeked = false;
          return current();
        } else {
          throw new NoSuchElementException();
        }
      }

      @Override
      public boolean hasNext() {
        if ( !peeked ) {
          peeked = true;
          peekResult = moveNext();
        }
        return peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }
  }

  /**
   * Returns opposite end of a given edge with respect to the given node. This only
   * considers the nodes of the ports, so if the edge has a specific source and target port,
   * those are ignored.
   *
   * @throws IllegalArgumentException The edge is not connected to the given owner.
   */
  public static IPortOwner opposite( IEdge edge, IPortOwner owner ) {
    // For a self-loop the owner matches the source first, so the owner itself is returned.
    if ( edge.getSourcePort().getOwner() == owner ) {
      return edge.getTargetPort().getOwner();
    } else if ( edge.getTargetPort().getOwner() == owner ) {
      return edge.getSourcePort().getOwner();
    } else {
      throw ExceptionHelper.createIllegalArgumentException("The edge is not connected to the port owner.", "owner");
    }
  }

  /**
   * Returns opposite end of a given edge with respect to the given port.
   *
   * @throws IllegalArgumentException The edge is not connected to the given port.
   */
  public static IPort opposite( IEdge edge, IPort port ) {
    if ( edge.getSourcePort() == port ) {
      return edge.getTargetPort();
    } else if ( edge.getTargetPort() == port ) {
      return edge.getSourcePort();
    } else {
      throw ExceptionHelper.createIllegalArgumentException("The edge is not connected to the port.", "port");
    }
  }

  /**
   * Returns the physical port location in world coordinates.
   */
  public static PointD getLocation( IPort port ) {
    IPortLocationModelParameter parameter = port.getLocationParameter();
    // The location is computed from the parameter's model on each call; the result is a snapshot
    // and does not follow later moves.
    return parameter.getModel().getLocation(port, parameter);
  }

  /**
   * Returns a point that reflects the current location of the given port.
   */
  public static IPoint getDynamicLocation( IPort port ) {
    // Unlike getLocation, the returned point re-reads the port's location on each access.
    return new DynamicPortPoint(port);
  }

  /**
   * Returns the layout of the label in world coordinates.
   */
  public static IOrientedRectangle getLayout( ILabel label ) {
    ILabelModelParameter parameter = label.getLayoutParameter();
    return parameter.getModel().getGeometry(label, parameter);
  }

  /**
   * For a node this will return the number of edges.
   * @throws IllegalArgumentException The node is not contained in this view.
   */
  public static int degree( IGraph graph, IPortOwner owner ) {
    if ( !graph.contains(owner) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    // An owner without ports cannot have adjacent edges, so 0 is returned without asking the
    // graph.
    if ( owner.getPorts().size() == 0 )
    {
      return 0;
    }
    return graph.edgesAt(owner, AdjacencyTypes.ALL).size();
  }

  /**
   * For a node this will return the number of incoming edges.
   *
   * @throws IllegalArgumentException The port owner is not contained in this view.
   */
  public static int inDegree( IGraph graph, IPortOwner owner ) {
    if ( !graph.contains(owner) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if ( owner.getPorts().size() == 0 )
    {
      return 0;
    }
    return graph.edgesAt(owner, AdjacencyTypes.INCOMING).size();
  }

  /**
   * For a node this will return the number of outgoing edges.
   * @throws IllegalArgumentException The port owner is not contained in this view.
   */
  public static int outDegree( IGraph graph, IPortOwner owner ) {
    if ( !graph.contains(owner) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Port owner is not in this graph.", "owner");
    }
    if ( owner.getPorts().size() == 0 )
    {
      return 0;
    }
    return     graph.edgesAt(owner, AdjacencyTypes.OUTGOING).size();
  }

  /**
   * For a port this will return the number of edges.
   * @return What this returns is undefined, if the port is not in this graph.
   */
  public static int degree( IGraph graph, IPort port ) {
    return graph.edgesAt(port, AdjacencyTypes.ALL).size();
  }

  /**
   * For a port this will return the number of incoming edges.
   * @return What this returns is undefined, if the port is not in this graph.
   */
  public static int inDegree( IGraph graph, IPort port ) {
    return     graph.edgesAt(port, AdjacencyTypes.INCOMING).size();
  }

  /**
   * For a port this will return the number of outgoing edges.
   * @return What this returns is undefined, if the port is not in this graph.
   */
  public static int outDegree( IGraph graph, IPort port ) {
    return graph.edgesAt(port, AdjacencyTypes.OUTGOING).size();
  }

  /**
   * Removes all intermediate bend points (control points) of the given <code>edge</code>.
   * @param graph the graph the edge is contained in.
   * @param edge The edge to remove bends of.
   */
  public static void clearBends( IGraph graph, IEdge edge ) {
    if ( edge == null )
    {
      throw ExceptionHelper.createArgumentNullException("edge");
    }
    if ( !graph.contains(edge) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Edge is not in this graph.", "edge");
    }
    // The bends are copied and removed from last to first, so removing one never shifts the
    // positions of those still to be removed.
    if ( edge.getBends().size() > 0 ) {
      ArrayList<IBend> bends = ArrayListHelper.createArrayList(edge.getBends());
      for ( int i = bends.size() - 1; i >= 0; i-- )
      {
        graph.remove(bends.get(i));
      }
    }
  }

  /**
   * Sets the physical port location in world coordinates by using an appropriate {@link IPortLocationModelParameter}
   * with the correct model.
   */
  public static void setPortLocation( IGraph graph, IPort port, PointD location ) {
    // A new parameter is created with the port's current model at the target location; the graph
    // is updated only if the model returned a different parameter instance.
    IPortLocationModelParameter parameter = port.getLocationParameter().getModel().createParameter(port.getOwner(), location);
    if ( parameter != port.getLocationParameter() )
    {
      graph.setPortLocationParameter(port, parameter);
    }
  }

  /**
   * Adds a port at the specified world coordinates.
   *
   * @param style  The style for the port, if <code>null</code>, the style is retrieved from the associated
   *               defaults.
   */
  public static IPort addPort( IGraph graph, IPortOwner owner, PointD location, IPortStyle style ) {
    return addPort(graph, owner, location, style, null);
  }

  /**
   * Adds a port at the specified world coordinates.
   */
  public static IPort addPort( IGraph graph, IPortOwner owner, PointD location ) {
    return addPort(graph, owner, location, null, null);
  }

  /**
   * Adds a port at the specified world coordinates.
   *
   * @param style  The style for the port, if <code>null</code>, the style is retrieved from the associated defaults.
   * @param tag    The tag for the new port or <code>null</code>.
   */
  public static IPort addPort( IGraph graph, IPortOwner owner, PointD location, IPortStyle style, Object tag ) {
    return graph.addPort(owner, createDefaultPortLocationParameter(graph, owner, location), style, tag);
  }

  /**
   * Gets the first edge found in the graph that connects two given port carriers.
   */
  public static IEdge getEdge( IGraph graph, IPortOwner source, IPortOwner target ) {
    if ( source == null )
    {
      // The exception names "from" and "to", not the parameter names source and target.
      throw ExceptionHelper.createArgumentNullException("from");
    }
    if ( target == null )
    {
      throw ExceptionHelper.createArgumentNullException("to");
    }
    if ( !graph.contains(source) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Source is not in this graph.", "from");
    }
    if ( !graph.contains(target) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Target is not in this graph.", "to");
    }
    IListEnumerable<IEdge> targetEdges = outEdgesAt(graph, source);
    if ( targetEdges.size() != 0 ) {
      // for many outgoing edges, search the incoming edges of the target instead if that list is shorter
      if ( targetEdges.size() > 3 ) {
        IListEnumerable<IEdge> incoming = inEdgesAt(graph, target);
        if ( incoming.size() < targetEdges.size() ) {
          // use the incoming edges if there are any, return immediately otherwise
          if ( incoming.size() == 0 )
          {
            // The target has no incoming edges at all, so no connecting edge can exist.
            return null;
          }
          else {
            for ( IEdge edge : incoming ) {
              if ( edge.getSourcePort().getOwner() == source ) {
                return edge;
              }
            }
            return null;
          }
        }
      }
      for ( IEdge edge : targetEdges ) {
        if ( edge.getTargetPort().getOwner() == target ) {
          return edge;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Gets the first edge found in the graph that connects two given ports.
   */
  public static IEdge getEdge( IGraph graph, IPort sourcePort, IPort targetPort ) {
    if ( sourcePort == null )
    {
      throw ExceptionHelper.createArgumentNullException("sourcePort");
    }
    if ( targetPort == null )
    {
      throw ExceptionHelper.createArgumentNullException("targetPort");
    }
    if ( !graph.contains(sourcePort) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Source port is not in this graph.", "sourcePort");
    }
    if ( !graph.contains(targetPort) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Target port is not in this graph.", "targetPort");
    }
    IListEnumerable<IEdge> targetEdges = outEdgesAt(graph, sourcePort);
    if ( targetEdges.size() != 0 ) {
      // for many outgoing edges, search the incoming edges of the target port instead if that list is shorter
      if ( targetEdges.size() > 3 ) {
        IListEnumerable<IEdge> incoming = inEdgesAt(graph, targetPort);
        if ( incoming.size() < targetEdges.size() ) {
          // use the incoming edges if there are any, return immediately otherwise
          if ( incoming.size() == 0 )
          {
            return null;
          }
          else {
            for ( IEdge edge : incoming ) {
              if ( edge.getSourcePort() == sourcePort ) {
                return edge;
              }
            }
            return null;
          }
        }
      }
      for ( IEdge edge : targetEdges ) {
        if ( edge.getTargetPort() == targetPort ) {
          return edge;
        }
      }
      return null;
    }
    return null;
  }

  /**
   * Sets the physical port location relative to the center of the node by using an appropriate {@link IPortLocationModelParameter}
   * with the correct node model.
   * @see #setPortLocation(IGraph, IPort, PointD) 
   */
  public static void setRelativePortLocation( IGraph graph, IPort port, PointD relativeLocation ) {
    if ( !graph.contains(port) )
    {
      throw ExceptionHelper.createIllegalArgumentException("Port is not in this graph.", "port");
    }
    // Relative positions are defined only for node-owned ports; ports on edges or other owners are
    // rejected.
    INode node = port.getOwner() instanceof INode ? (INode)port.getOwner() : null;
    if ( node != null ) {
      // The offset is added to the node's current center; for a center at (100,50) and an offset
      // of (10,-20) the port goes to (110,30).
      setPortLocation(graph, port, PointD.add(RectangleExtensions.getCenter(node.getLayout()), (PointD)relativeLocation));
    }
    else {
      throw ExceptionHelper.createIllegalArgumentException("Port is not owned by a node.", "port");
    }
  }

  /**
   * Gets the edges connected to the port or port owner that have an incoming connection. 
   */
  public static IListEnumerable<IEdge> inEdgesAt( IGraph graph, IPortOwner portOwner ) {
    return graph.edgesAt(portOwner, AdjacencyTypes.INCOMING);
  }

  /**
   * Gets the edges connected to the port or port owner that have an outgoing connection. 
   */
  public static IListEnumerable<IEdge> outEdgesAt( IGraph graph, IPortOwner portOwner ) {
    return graph.edgesAt(portOwner, AdjacencyTypes.OUTGOING);
  }

  /**
   * Gets the edges connected to the port or port owner that have an incoming connection. 
   */
  public static IListEnumerable<IEdge> inEdgesAt( IGraph graph, IPort port ) {
    return graph.edgesAt(port, AdjacencyTypes.INCOMING);
  }

  /**
   * Gets the edges connected to the port or port owner that have an outgoing connection. 
   */
  public static IListEnumerable<IEdge> outEdgesAt( IGraph graph, IPort port ) {
    return graph.edgesAt(port, AdjacencyTypes.OUTGOING);
  }

  /**
   * Returns the style instance for a new edge as provided by the graph's edge defaults.
   */
  @Deprecated
  @Internal
  public static IEdgeStyle createDefaultEdgeStyle( IGraph graph ) {
    // return a new instance (if needed)
    return graph.getEdgeDefaults().getStyleInstance();
  }

  /**
   * Adds a port at the specified world coordinates relative to the center of the owner.
   */
  public static IPort addRelativePort( IGraph graph, INode owner, PointD locationRelativeToCenter ) {
    // Unlike addPort without a style, the style is taken from the defaults here and not left null.
    return addPort(graph, owner, PointD.add(RectangleExtensions.getCenter(owner.getLayout()), (PointD)locationRelativeToCenter), createDefaultPortStyle(graph, owner), null);
  }

  /**
   * Creates a node whose center is located at the given world coordinates.
   */
  public static INode createNode( IGraph graph, PointD location, INodeStyle style ) {
    return createNode(graph, location, style, null);
  }

  /**
   * Creates a node whose center is located at the given world coordinates.
   * This overload passes no style or tag.
   */
  public static INode createNode( IGraph graph, PointD location ) {
    return createNode(graph, location, null, null);
  }

  /**
   * Creates a node whose center is located at the given world coordinates
   * and sets the given <code>tag</code> as the tag property of the node.
   */
  public static INode createNode( IGraph graph, PointD location, INodeStyle style, Object tag ) {
    SizeD size = graph.getNodeDefaults().getSize();
    // The default node size is used and centered on location; for a 30x30 default at (100,100) the
    // layout is (85,85,30,30).
    return graph.createNode(new RectD(location.x - size.width * 0.5, location.y - size.height * 0.5, size.width, size.height), style, tag);
  }

  /**
   * Returns the style instance for a new node as provided by the graph's node defaults.
   */
  @Deprecated
  @Internal
  public static INodeStyle createDefaultNodeStyle( IGraph graph ) {
    // return a new instance (if needed)
    return graph.getNodeDefaults().getStyleInstance();
  }

  /**
   * Returns the default port location model parameter instance for the given owner,
   * as provided by the respective {@link IPortDefaults}.
   */
  public static IPortLocationModelParameter createDefaultPortLocationParameter( IGraph graph, IPortOwner owner ) {
    return createDefaultPortLocationParameter(graph, owner, null);
  }

  /**
   * Returns a port location model parameter for the given owner.
   * If <code>location</code> is <code>null</code>, the default parameter instance of the respective {@link IPortDefaults}
   * is returned; otherwise a parameter of the default model is created that places
   * the port at the given <code>location</code>.
   */
  public static IPortLocationModelParameter createDefaultPortLocationParameter( IGraph graph, IPortOwner owner, PointD location ) {
    if ( location == null ) {
      // A null location means "use the default parameter", not "place at the origin".
      return getPortDefaults(graph, owner).getLocationParameterInstance(owner);
    }
    else {
      // return a new instance (if needed)
      return getPortDefaults(graph, owner).getLocationParameter().getModel().createParameter(owner, location);
    }
  }

  /**
   * Returns a new instance of the default parameter for a label belonging to the given
   * <code>owner</code>.
   */
  public static ILabelModelParameter createDefaultLabelLayoutParameter( IGraph graph, ILabelOwner owner ) {
    return getLabelDefaults(graph, owner).getLayoutParameterInstance(owner);
  }

  /**
   * Gets the label defaults for the respective <code>owner</code>.
   */
  public static ILabelDefaults getLabelDefaults( IGraph graph, ILabelOwner owner ) {
    if ( owner instanceof INode ) {
      // node label or group node label
      if ( graph.isGroupNode((INode)owner) )
      {
        return graph.getGroupNodeDefaults().getLabelDefaults();
      }
      return graph.getNodeDefaults().getLabelDefaults();
    }
    else if ( owner instanceof IEdge ) {
      return graph.getEdgeDefaults().getLabelDefaults();
    }
    // unknown
    else {
      // default
      LabelDefaults defaults = new LabelDefaults();
      defaults.setLayoutParameter(FreeLabelModel.INSTANCE.createDefaultParameter());
      return defaults;
    }
  }

  /**
   * Gets the port defaults for the respective port owner.
   */
  public static IPortDefaults getPortDefaults( IGraph graph, IPortOwner owner ) {
    if ( owner instanceof INode ) {
      // node represents a group
      if ( graph.isGroupNode((INode)owner) ) {
        return graph.getGroupNodeDefaults().getPortDefaults();
      }
      return graph.getNodeDefaults().getPortDefaults();
    }
    else if ( owner instanceof IEdge ) {
      return graph.getEdgeDefaults().getPortDefaults();
    }
    // unknown
    else {
      // default
      return new PortDefaults();
    }
  }

  /**
   * Returns the style instance for a new port of the given port owner as provided by the respective {@link IPortDefaults}.
   */
  @Deprecated
  @Internal
  public static IPortStyle createDefaultPortStyle( IGraph graph, IPortOwner owner ) {
    return getPortDefaults(graph, owner).getStyleInstance(owner);
  }

  /**
   * Returns the style instance for a new label of the given owner as provided by the respective {@link ILabelDefaults}.
   * Depending on the type of owner a specific type of default will be used (i.e. node labels use the node defaults).
   */
  @Deprecated
  @Internal
  public static ILabelStyle createDefaultLabelStyle( IGraph graph, ILabelOwner owner ) {
    return getLabelDefaults(graph, owner).getStyleInstance(owner);
  }


  /**
   * Gets the folding view of this graph, or <code>null</code> if the graph does not provide one.
   */
  public static IFoldingView getFoldingView( IGraph graph ) {
    return LookupExtensions.lookup(IFoldingView.class, graph);
  }

  /**
   * Gets the undo engine of this graph, or <code>null</code> if the graph does not provide one.
   */
  public static UndoEngine getUndoEngine( IGraph graph ) {
    return LookupExtensions.lookup(UndoEngine.class, graph);
  }

  /**
   * Checks whether this graph has an undo engine currently installed.
   */
  public static boolean isUndoEngineEnabled( IGraph graph ) {
    return getUndoEngine(graph) != null;
  }

  /**
   * Enables or disables the undo engine, if this graph is able to provide one.
   * If the graph cannot provide an undo engine, an exception is thrown.
   */
  public static void setUndoEngineEnabled( IGraph graph, boolean enabled ) {
    // Undo can be toggled only when the graph provides a DefaultGraph through its lookup; any
    // other graph is rejected with an exception.
    DefaultGraph defaultGraph = LookupExtensions.lookup(DefaultGraph.class, graph);
    if ( defaultGraph != null ) {
      defaultGraph.setUndoEngineEnabled(enabled);
    }
    else {
      throw ExceptionHelper.createIllegalArgumentException("Provided graph can't provide undo support", "graph");
    }
  }

  /**
   * Returns all bends in this graph.
   */
  public static IListEnumerable<IBend> getBends( IGraph graph ) {
    // The bends are produced by flattening every edge's bend list in edge order.
    return IterableExtensions.selectMany(graph.getEdges(), new Function<IEdge, Iterable<IBend>>() {
      @Override
      public Iterable<IBend> apply( IEdge edge ) {
        return edge.getBends();
      }
    });
  }

  /**
   * Returns all labels of all edges in this graph.
   */
  public static IListEnumerable<ILabel> getEdgeLabels( IGraph graph ) {
    return IterableExtensions.selectMany(graph.getEdges(), new Function<IEdge, Iterable<ILabel>>() {
      @Override
      public Iterable<ILabel> apply( IEdge edge ) {
        return edge.getLabels();
      }
    });
  }

  /**
   * Returns all labels of all nodes in this graph.
   */
  public static IListEnumerable<ILabel> getNodeLabels( IGraph graph ) {
    return IterableExtensions.selectMany(graph.getNodes(), new Function<INode, Iterable<ILabel>>() {
      @Override
      public Iterable<ILabel> apply( INode node ) {
        return node.getLabels();
      }
    });
  }

  /**
   * Enumerates all items in this graph.
   */
  @Deprecated
  @Internal
  public static IEnumerable<IModelItem> getItems( IGraph graph ) {
    // Items are listed in the order nodes, edges, ports, labels, then bends.
    return IEnumerable.<IModelItem>concat(
        IEnumerable.<IModelItem>concat(
            IEnumerable.<IModelItem>concat(graph.getNodes(), graph.getEdges()),
            IEnumerable.<IModelItem>concat(graph.getPorts(),graph.getLabels())),
        getBends(graph));
  }

  /**
   * Undo unit that runs the given callbacks; no state is captured, so the callbacks must restore
   * and reapply the change themselves.
   */
  private static final class RunnableUndoUnit extends AbstractUndoUnit {
    private final Runnable undoAction;
    private final Runnable redoAction;

    public RunnableUndoUnit( String undoName, String redoName, Runnable undoAction, Runnable redoAction ) {
      super(undoName, redoName);
      this.undoAction = undoAction;
      this.redoAction = redoAction;
    }

    @Override
    public void undo() {
      this.undoAction.run();
    }

    @Override
    public void redo() {
      this.redoAction.run();
    }
  }

  /**
   * No-op edit returned when no undo support exists, so commit, cancel and dispose can always be
   * called safely.
   */
  static final class EmptyCompoundEdit implements ICompoundEdit {
    public static final EmptyCompoundEdit INSTANCE = new EmptyCompoundEdit();

    @Override
    public void dispose() { }

    @Override
    public void cancel() { }

    @Override
    public void commit() { }
  }
}
