package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.utils.Bridge;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.ObjectReference;
import com.syvoto.yfiles.view.CanvasControl;
import com.syvoto.yfiles.view.IGraphSelection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Predicate;

/**
 * Picks graph items at a location in a priority order of item types; the hit tester is created
 * lazily on first access.
 */
class HitItemPicker extends ItemPickerBase {
  private IHitTester<IModelItem> hitTester;

  public HitItemPicker() {
  }

  public HitItemPicker(IGraph graph) {
    super(graph);
  }

  public HitItemPicker(IGraphSelection selection, IGraph graph) {
    super(selection, graph);
  }

  /**
   * Lazily creates the default hit tester so that a subclass override of createHitTester takes
   * effect; setting null makes the next call create a fresh one.
   */
  public final IHitTester<IModelItem> getHitTester() {
    if (hitTester == null) {
      hitTester = createHitTester();
    }
    return hitTester;
  }

  public final void setHitTester(IHitTester<IModelItem> value) {
    hitTester = value;
  }

  /**
   * Tries to find a suitable item at the specified location for selecting, editing etc.
   * @param canvasPoint The location to search for items.
   * @param types An array of allowed item types.
   * @param filter An optional predicate to filter items.
   * @param context An optional context.
   * @return An object of one of the specified types or {@code null}.
   */
  public IModelItem pickItem(PointD canvasPoint, GraphItemTypes[] types, Predicate<IModelItem> filter, IInputModeContext context) {
    // the types are checked in the given order, the hits of each type in the order of the hit tester
    IEnumerator times = CollectionExtensions.getEnumerator(this.getHitTester().enumerateHits(context, canvasPoint));

    // A single wrapped context is shared by all acceptsHit calls of this pick.
    ContextWrapper wctx = createHitContext();
    // Types are tried in array order and the hits are rewound for each type, so an earlier type
    // wins even if a later type's item comes first among the hits. An empty types array always
    // yields null.
    for (GraphItemTypes type : types) {
      times.reset();
      while (times.moveNext()) {
        // The reference lets acceptsHit replace a node by its hit port or an edge by its hit bend,
        // so the filter and the result see the replaced item.
        ObjectReference<IModelItem> hit = new ObjectReference<>((IModelItem) times.current());
        if (acceptsHit(hit.value, type, canvasPoint, hit, wctx)) {
          if (filter == null || filter.test(hit.value)) {
            return hit.value;
          }
        }
      }
    }


    return null;
  }

  final ContextWrapper createHitContext() {
    return new ContextWrapper(this.createInputModeContext());
  }

  /**
   * Enumerates all suitable items at the specified location for selecting, editing etc.
   * @param canvasPoint The location to search for items.
   * @param types An array of allowed item types.
   * @param filter An optional predicate to filter items.
   * @param context An optional context.
   * @return An enumerable of model items.
   */
  public IEnumerable<IModelItem> enumerateItems(PointD canvasPoint, GraphItemTypes[] types, Predicate<IModelItem> filter, IInputModeContext context) {
    // Nothing is hit tested here; each enumeration queries the hit tester anew, so it reflects the
    // graph at the time of iteration.
    return new HitEnumerable(this, canvasPoint, types, filter, context);
  }

  /**
   * Checks whether the item matches a certain pick criterion.
   * A hit port of a node or a hit bend of an edge is stored in the pick result instead of the item.
   */
  private static boolean acceptsHit(IModelItem item, GraphItemTypes type, PointD queryLocation, ObjectReference<IModelItem> pickResult, IInputModeContext context) {
    // A type containing every flag accepts any hit item unchanged, without port or bend
    // replacement.
    if (GraphItemTypes.ALL.equals(type.and(GraphItemTypes.ALL))) {
      return true;
    }

    if (item instanceof INode) {
      // Port replacement needs a context; with a null context a node is only accepted as a node.
      if (GraphItemTypes.PORT.equals(type.and(GraphItemTypes.PORT)) && context != null) {
        IPortSelectionTester service = ((INode) item).lookup(IPortSelectionTester.class);
        if (service != null) {
          IPort port = service.getHitPort(context, queryLocation);
          if (port != null) {
            pickResult.value = port;
            return true;
          }
        }
      }
      // A node whose ports are not hit still counts if NODE is requested.
      return GraphItemTypes.NODE.equals(type.and(GraphItemTypes.NODE));
    } else if (item instanceof IEdge) {
      if (GraphItemTypes.BEND.equals(type.and(GraphItemTypes.BEND)) && context != null) {
        IBendSelectionTester service = ((IEdge) item).lookup(IBendSelectionTester.class);
        if (service != null) {
          IBend bend = service.getHitBend(context, queryLocation);
          if (bend != null) {
            pickResult.value = bend;
            return true;
          }
        }
      }
      return GraphItemTypes.EDGE.equals(type.and(GraphItemTypes.EDGE));
    } else if (item instanceof ILabel) {
      ILabel label = (ILabel) item;
      // Labels owned by anything other than a node or edge are never accepted.
      if (label.getOwner() instanceof INode) {
        return GraphItemTypes.NODE_LABEL.equals(type.and(GraphItemTypes.NODE_LABEL));
      } else if (label.getOwner() instanceof IEdge) {
        return GraphItemTypes.EDGE_LABEL.equals(type.and(GraphItemTypes.EDGE_LABEL));
      } else {
        return false;
      }
    } else if (item instanceof IPort) {
      return GraphItemTypes.PORT.equals(type.and(GraphItemTypes.PORT));
    } else if (item instanceof IBend) {
      return GraphItemTypes.BEND.equals(type.and(GraphItemTypes.BEND));
    }
    return false;
  }

  /**
   * Creates the default hit tester instance.
   */
  protected IHitTester<IModelItem> createHitTester() {
    return new DefaultHitTester(this, GraphItemTypes.ALL);
  }

  /**
   * Wraps a context so that lookups fall back to the parent input mode and the canvas context, and
   * zoom and hit radius have defaults when there is no canvas control.
   */
  static final class ContextWrapper implements IInputModeContext {
    private final IInputModeContext wrapped;

    public ContextWrapper(IInputModeContext context) {
      this.wrapped = context;
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      // the wrapped context is returned for the context type itself
      if (type == IInputModeContext.class) {
        return (TLookup) this.wrapped;
      }

      // try the delegate context first
      TLookup result = this.wrapped.lookup(type);
      if (result != null) {
        return result;
      }

      // the input mode is the wrapped context's parent input mode
      if (type == IInputMode.class) {
        return (TLookup) this.wrapped.getParentInputMode();
      }
      // otherwise fall back to the canvas context
      return this.wrapped.getCanvasControl() != null ? this.wrapped.getCanvasControl().getCanvasContext().lookup(type) : null;
    }

    @Override
    public final double getZoom() {
      // Without a canvas control, zoom defaults to 1 and the hit test radius to 3.
      return this.wrapped.getCanvasControl() != null ? this.wrapped.getCanvasControl().getCanvasContext().getZoom() : 1d;
    }

    @Override
    public final double getHitTestRadius() {
      return this.wrapped.getCanvasControl() != null ? this.wrapped.getCanvasControl().getCanvasContext().getHitTestRadius() : 3d;
    }

    @Override
    public final CanvasControl getCanvasControl() {
      return this.wrapped.getCanvasControl();
    }

    @Override
    public final IInputMode getParentInputMode() {
      return this.wrapped.getParentInputMode();
    }
  }

  /**
   * Hit tester that enumerates the graph items at a location that match the given {@link GraphItemTypes}.
   */
  private static class DefaultHitTester implements IHitTester<IModelItem> {
    /**
     * The {@link HitItemPicker} that created this instance.
     */
    private final HitItemPicker owner;

    private final GraphItemTypes types;

    /**
     * Creates a new hit tester instance for the given hit item picker.
     * @param owner The hit item picker that creates the hit tester.
     */
    public DefaultHitTester(HitItemPicker owner, GraphItemTypes types) {
      super();
      this.owner = owner;
      this.types = types;
    }

    /**
     * Returns the hits of the {@link IHitTester} in the context's lookup if there is one,
     * otherwise all items of the graph that are hit at the location according to the {@link GraphItemTypes}.
     * @param canvasPoint The location to find items at.
     * @param context An optional context.
     * @return All items at the given point.
     */
    @Override
    public final IEnumerable<IModelItem> enumerateHits(IInputModeContext context, PointD canvasPoint) {
      // A hit tester found in the context's lookup takes precedence over walking the graph.
      IHitTester hitTester = LookupExtensions.lookup(IHitTester.class, context);
      if (hitTester != null) {
        return hitTester.enumerateHits(context, canvasPoint);
      }
      // The hit context is built from the owner, not from the passed context.
      return collectHits(canvasPoint, this.owner.createHitContext());
    }

    /**
     * Loops over all elements in the current graph and returns all positive hits for the given
     * {@link GraphItemTypes}.
     * @param canvasPoint The location to find items at.
     * @param context An optional context.
     */
    private IEnumerable<IModelItem> collectHits(PointD canvasPoint, IInputModeContext context) {
      // The order of insertion into this list is the order in which pickItem and HitEnumerator see
      // hits: nodes, edges with their bends, node labels, edge labels, ports, then bends.
      List<IModelItem> hits = new ArrayList<IModelItem>();
      IGraph itemsSource = this.owner.getGraph();
      GraphItemTypes typesToCheck = this.types;
      if (GraphItemTypes.NODE.equals(typesToCheck.and(GraphItemTypes.NODE))) {
        // Add nodes bottom up if possible
        IEnumerable<INode> nodes;
        // With group nodes, the descendants are listed bottom up; otherwise the graph's own node
        // order is used.
        if (GroupedGraphExtensions.getGroupingSupport(itemsSource).hasGroupNodes()) {
          nodes = GroupedGraphExtensions.getGroupingSupport(itemsSource).getDescendantsBottomUp(null);
        } else {
          nodes = itemsSource.getNodes();
        }
        this.addHits(canvasPoint, nodes, hits);
      }
      if (GraphItemTypes.EDGE.equals(typesToCheck.and(GraphItemTypes.EDGE))) {
        // Edges and their bends are only collected when getSelection() is non-null, the same condition
        // addHits checks.
        if (this.owner.getSelection() != null) {
          // The radius is read from the passed context, while addHits tests with a fresh hit
          // context.
          double radius = context.getHitTestRadius();
          // Add edges individually so that the bends of an edge directly follow the edge.
          IEdge edge;
          IHitTestable hitTestable;
          for (Iterator edgeIterator = itemsSource.getEdges().iterator(); edgeIterator.hasNext(); ) {
            edge = (IEdge) edgeIterator.next();
            hitTestable = edge.lookup(IHitTestable.class);
            if (hitTestable != null && hitTestable.isHit(context, canvasPoint)) {
              hits.add(edge);
            }
            // A bend can be added more than once: by the bend tester, by the radius test here, and
            // again in the separate bend pass below.
            if (GraphItemTypes.BEND.equals(typesToCheck.and(GraphItemTypes.BEND))) {
              IBendSelectionTester tester = edge.lookup(IBendSelectionTester.class);
              if (tester != null) {
                IBend bend = tester.getHitBend(context, canvasPoint);
                if (bend != null) {
                  hits.add(bend);
                }
              }
              for (Iterator bendIterator = edge.getBends().iterator(); bendIterator.hasNext(); ) {
                IBend bend = (IBend) bendIterator.next();
                // A bend counts as hit when the point lies within the hit test radius of its
                // location.
                if (canvasPoint.hits(PointExtensions.toPointD(bend.getLocation()), radius)) {
                  hits.add(bend);
                }
              }
            }
          }
        }
      }
      if (GraphItemTypes.NODE_LABEL.equals(typesToCheck.and(GraphItemTypes.NODE_LABEL))) {
        this.addHits(canvasPoint, GraphExtensions.getNodeLabels(itemsSource), hits);
      }
      if (GraphItemTypes.EDGE_LABEL.equals(typesToCheck.and(GraphItemTypes.EDGE_LABEL))) {
        this.addHits(canvasPoint, GraphExtensions.getEdgeLabels(itemsSource), hits);
      }
      if (GraphItemTypes.PORT.equals(typesToCheck.and(GraphItemTypes.PORT))) {
        this.addHits(canvasPoint, itemsSource.getPorts(), hits);
      }

      if (GraphItemTypes.BEND.equals(typesToCheck.and(GraphItemTypes.BEND))) {
        // Add bends
        double radius = context.getHitTestRadius();
        for (Iterator edgeIterator = itemsSource.getEdges().iterator(); edgeIterator.hasNext(); ) {
          IEdge edge2 = (IEdge) edgeIterator.next();
          this.addHits(canvasPoint, edge2.getBends(), hits);
          for (Iterator bendIterator = edge2.getBends().iterator(); bendIterator.hasNext(); ) {
            IBend bend = (IBend) bendIterator.next();
            if (canvasPoint.hits(PointExtensions.toPointD(bend.getLocation()), radius)) {
              hits.add(bend);
            }
          }
        }
      }

      return Bridge.wrapIterable(hits);
    }

    /**
     * Adds the items of the given source whose {@link IHitTestable} is hit at the given location to the given hits.
     * @param canvasPoint The location to find items at.
     * @param source The items source to add hits for.
     * @param hits The hits to which elements should be added.
     */
    private <T extends IModelItem> void addHits(PointD canvasPoint, Iterable<T> source, Collection<IModelItem> hits) {
      // With getSelection() returning null, no items are added at all.
      if (this.owner.getSelection() == null) {
        return;
      }
      IHitTestable hitTestable;
      IInputModeContext context = this.owner.createHitContext();
      for (Iterator itemIterator = source.iterator(); itemIterator.hasNext(); ) {
        IModelItem item = (IModelItem) itemIterator.next();
        hitTestable = item.lookup(IHitTestable.class);
        if (hitTestable != null) {
          if (hitTestable.isHit(context, canvasPoint)) {
            hits.add(item);
          }
        }
      }
    }
  }

  /**
   * Enumerable of the items that the {@link HitItemPicker} finds at a location.
   */
  static final class HitEnumerable implements IEnumerable<IModelItem> {
    private final HitItemPicker picker;
    private final PointD location;
    private final GraphItemTypes[] types;
    private final Predicate<IModelItem> filter;
    private final IInputModeContext context;

    public HitEnumerable(HitItemPicker picker, PointD location, GraphItemTypes[] types, Predicate<IModelItem> filter, IInputModeContext context) {
      this.picker = picker;
      this.location = location;
      this.types = types;
      this.filter = filter;
      this.context = context;
    }

    /**
     * Enumerates all suitable items at the location.
     */
    @Override
    public final IEnumerator<IModelItem> enumerator() {
      IEnumerator times = CollectionExtensions.getEnumerator(this.picker.getHitTester().enumerateHits(this.context, this.location));
      return new HitEnumerator(times, this.location, this.types, this.filter, this.context);
    }

    /**
     * Lazily walks the hits once per type, in the same order as pickItem; also serves as a Java
     * iterator via one step of look-ahead.
     */
    static class HitEnumerator implements IEnumerator<IModelItem>, Iterator<IModelItem> {
      private final IEnumerator<IModelItem> sourceEnumerator;
      private final PointD location;
      private final Predicate<IModelItem> filter;
      private IModelItem current;
      private final IEnumerator typesEnumerator;
      /**
       * NONE marks that there is no type left to check.
       */
      private GraphItemTypes currentType = GraphItemTypes.NONE;
      private final IInputModeContext context;
      private boolean peeked;
      private boolean peekResult;

      public HitEnumerator(IEnumerator<IModelItem> times, PointD canvasPoint, GraphItemTypes[] types, Predicate<IModelItem> filter, IInputModeContext context) {
        this.sourceEnumerator = times;
        this.location = canvasPoint;
        this.filter = filter;
        this.typesEnumerator = CollectionExtensions.getEnumerator(Bridge.wrapIterable(types));

        // With an empty types array the enumerator starts at NONE and yields nothing.
        if (this.typesEnumerator.moveNext()) {
          this.currentType = (GraphItemTypes) this.typesEnumerator.current();
        } else {
          this.currentType = GraphItemTypes.NONE;
        }

        this.context = context;
      }

      @Override
      public final void dispose() {
        this.sourceEnumerator.dispose();
      }

      @Override
      public final boolean moveNext() {
        // When currentType is NONE, no hits are tested and only the type advance below can
        // proceed.
        if (!GraphItemTypes.NONE.equals(this.currentType)) {
          while (this.sourceEnumerator.moveNext()) {
            ObjectReference<IModelItem> hit = new ObjectReference<>(this.sourceEnumerator.current());
            if (HitItemPicker.acceptsHit(hit.value, this.currentType, this.location, hit, this.context)) {
              if (this.filter == null || this.filter.test(hit.value)) {
                this.current = hit.value;
                return true;
              }
            }
          }
        }
        // continue with the next type from the start of the hits
        if (this.typesEnumerator.moveNext()) {
          this.sourceEnumerator.reset();
          this.currentType = (GraphItemTypes) this.typesEnumerator.current();
          // Recursion depth grows by one per type without an accepted hit; it stops when the types
          // are used up.
          return moveNext();
        }

        return false;
      }

      @Override
      public final void reset() {
        this.sourceEnumerator.reset();
        this.typesEnumerator.reset();
        // Reset must re-prime the first type, as the constructor does, or the next moveNext would
        // skip it.
        if (this.typesEnumerator.moveNext()) {
          this.currentType = (GraphItemTypes) this.typesEnumerator.current();
        } else {
          this.currentType = GraphItemTypes.NONE;
        }
      }

      @Override
      public final IModelItem current() {
        return this.current;
      }

      public final Object currentValue() {
        return this.current;
      }

      @Override
      public IModelItem next() {
        // hasNext may already have advanced; peeked keeps next from advancing twice.
        if (!this.peeked) {
          this.peeked = true;
          this.peekResult = this.moveNext();
        }
        if (!this.peekResult) {
          throw new NoSuchElementException();
        }
        // Clearing peeked makes the following hasNext or next advance again.
        this.peeked = false;
        return this.current();
      }

      @Override
      public boolean hasNext() {
        if (!this.peeked) {
          this.peeked = true;
          this.peekResult = this.moveNext();
        }
        return this.peekResult;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }

  }
}
