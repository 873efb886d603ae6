package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.AdjacencyTypes;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.AbstractDelegate;
import com.syvoto.yfiles.utils.IEventHandler;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps orthogonal edges orthogonal while a gesture changes them.
 * <p>
 * An edge is edited orthogonally when each of its segments runs horizontally or vertically. A
 * drag tells the context about its phases ({@link #initializeDrag(IInputModeContext)},
 * {@link #dragInitialized()}, {@link #dragFinished()} or {@link #cancelDrag()}) and about the
 * edges whose bends or ends it moves; when the drag finishes, bends that the move left on a
 * straight line between their neighbours are removed.
 * </p>
 */
public class OrthogonalEdgeEditingContext {
  /**
   * Hands the editing context on to the handles of a drag whose context hides the editing context
   * itself, so that they move their items in step with it.
   */
  public static final class Mediator {
    private final OrthogonalEdgeEditingContext editingContext;

    public Mediator(OrthogonalEdgeEditingContext editingContext) {
      this.editingContext = editingContext;
    }
  }

  private boolean enabled = true;
  private boolean initializing;
  private boolean initialized;
  private IInputModeContext currentInputModeContext;
  private final Set<IEdge> editedEdges = new LinkedHashSet<IEdge>();
  private final Set<IEdge> lockedSourceEnds = new LinkedHashSet<IEdge>();
  private final Set<IEdge> lockedTargetEnds = new LinkedHashSet<IEdge>();
  private IEventHandler.Delegate<InputModeEventArgs> initializedListeners;

  /**
   * Whether edges are edited orthogonally; <code>true</code> by default.
   */
  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(boolean value) {
    enabled = value;
  }

  /**
   * Whether a drag has started and its parts are still registering.
   */
  public final boolean isInitializing() {
    return initializing;
  }

  /**
   * Whether a drag has been initialized and is running.
   */
  public final boolean isInitialized() {
    return initialized;
  }

  /**
   * Starts a drag in the given context.
   */
  public void initializeDrag(IInputModeContext context) {
    reset();
    currentInputModeContext = context;
    initializing = true;
  }

  /**
   * Ends the initialization of the current drag.
   */
  public void dragInitialized() {
    initializing = false;
    initialized = true;
    if (initializedListeners != null) {
      initializedListeners.onEvent(this, new InputModeEventArgs(currentInputModeContext));
    }
  }

  /**
   * Adds a listener that is told when the initialization of a drag ends, after all its parts have
   * registered.
   */
  public final void addInitializedListener(IEventHandler<InputModeEventArgs> listener) {
    initializedListeners = AbstractDelegate.combine(initializedListeners, IEventHandler.Delegate.create(listener));
  }

  public final void removeInitializedListener(IEventHandler<InputModeEventArgs> listener) {
    initializedListeners = AbstractDelegate.remove(initializedListeners, IEventHandler.Delegate.create(listener));
  }

  /**
   * Ends the current drag: bends of the edited edges that now lie on a straight horizontal or
   * vertical line between their neighbours are removed.
   */
  public void dragFinished() {
    IGraph graph = currentInputModeContext != null ? currentInputModeContext.lookup(IGraph.class) : null;
    if (graph != null) {
      ArrayList<IBend> bends = new ArrayList<IBend>();
      for (IEdge edge : editedEdges) {
        if (graph.contains(edge) && isOrthogonallyEditedEdge(currentInputModeContext, edge)) {
          collectRedundantBends(edge, bends);
        }
      }
      new OrthogonalEdgeEditingContext$1(this, bends, graph).run();
    }
    reset();
  }

  /**
   * Ends the current drag without a result.
   */
  public void cancelDrag() {
    reset();
  }

  private void reset() {
    initializing = false;
    initialized = false;
    currentInputModeContext = null;
    editedEdges.clear();
    lockedSourceEnds.clear();
    lockedTargetEnds.clear();
  }

  /**
   * Registers a bend that the current gesture moves; its edge is cleaned up when the drag finishes.
   */
  public void addExplicitlyMovedBend(BendMovementInfo info) {
    Object item = info.getMovedItem();
    if (item instanceof IBend) {
      editedEdges.add(((IBend) item).getOwner());
    }
  }

  /**
   * Creates the movement of a bend that the gesture moves along with other items: its x follows
   * the horizontal anchor, its y the vertical anchor (a <code>null</code> anchor keeps that
   * coordinate). The bend's edge is cleaned up when the drag finishes.
   */
  public BendMovementInfo createImplicitlyMovedBendInfo(IBend bend, MovementInfo horizontalAnchor, MovementInfo verticalAnchor) {
    BendMovementInfo info = new BendMovementInfo(bend, MoveTypes.FIXED);
    info.setHorizontalAnchor(horizontalAnchor);
    info.setVerticalAnchor(verticalAnchor);
    editedEdges.add(bend.getOwner());
    return info;
  }

  /**
   * Registers a port that the current gesture moves: its edges are cleaned up when the drag
   * finishes.
   */
  public void addMovedPort(PortMovementInfo info) {
    Object item = info.getMovedItem();
    IGraph graph = currentInputModeContext != null ? currentInputModeContext.lookup(IGraph.class) : null;
    if (item instanceof IPort && graph != null) {
      for (IEdge edge : graph.edgesAt((IPort) item, AdjacencyTypes.ALL)) {
        editedEdges.add(edge);
      }
    }
  }

  /**
   * Registers a node whose ports the current gesture moves, for example by resizing it: the edges
   * at the node are cleaned up when the drag finishes.
   */
  public void addTransformedPortOwner(INode node) {
    IGraph graph = currentInputModeContext != null ? currentInputModeContext.lookup(IGraph.class) : null;
    if (graph != null) {
      for (IEdge edge : graph.edgesAt(node, AdjacencyTypes.ALL)) {
        editedEdges.add(edge);
      }
    }
  }

  /**
   * Prepares an edge whose ends or bends are moved outside a drag of this context: the given
   * movements (the source port first, then the bends, then the target port; <code>null</code>
   * where nothing moves) are what will move. Returns the action that puts the moved bends back
   * to where they were.
   */
  public Runnable contextLessPrepareOrthogonalEdge(IInputModeContext context, IEdge edge, MovementInfo[] movements) {
    editedEdges.add(edge);
    final IGraph graph = context != null ? context.lookup(IGraph.class) : null;
    final ArrayList<BendMovementInfo> bends = new ArrayList<BendMovementInfo>();
    for (MovementInfo movement : movements) {
      if (movement instanceof BendMovementInfo) {
        bends.add((BendMovementInfo) movement);
      }
    }
    return new Runnable() {
      public void run() {
        if (graph == null) {
          return;
        }
        for (BendMovementInfo bend : bends) {
          IBend item = (IBend) bend.getMovedItem();
          if (graph.contains(item)) {
            graph.setLocation(item, bend.getOriginalLocation());
          }
        }
      }
    };
  }

  /**
   * Registers an edge end that the current gesture moves: the end itself is moved, so the segment
   * at it is not kept in place by moving the end implicitly.
   */
  public void addMovedEdgeEnd(EdgeEndMovementInfo info, boolean sourceEnd) {
    Object item = info.getMovedItem();
    if (item instanceof IEdge) {
      IEdge edge = (IEdge) item;
      editedEdges.add(edge);
      (sourceEnd ? lockedSourceEnds : lockedTargetEnds).add(edge);
    }
  }

  /**
   * Whether the end of the edge at its source (or target) port may be moved along with its
   * segment to keep the edge orthogonal; it may unless the gesture moves that end itself.
   */
  public boolean shouldMoveEndImplicitly(IEdge edge, boolean sourceEnd) {
    return !(sourceEnd ? lockedSourceEnds : lockedTargetEnds).contains(edge);
  }

  /**
   * Whether orthogonal editing is enabled and each segment of the edge runs horizontally or
   * vertically.
   */
  public boolean isOrthogonallyEditedEdge(IInputModeContext context, IEdge edge) {
    if (!enabled) {
      return false;
    }
    int segments = edge.getBends().size() + 1;
    for (int i = 0; i < segments; i++) {
      if (getSegmentOrientation(edge, i) == SegmentOrientation.NON_ORTHOGONAL) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns the orientation of the segment with the given index: segment 0 starts at the source
   * port, segment i ends at bend i. A segment without length counts as non-orthogonal.
   */
  public SegmentOrientation getSegmentOrientation(IEdge edge, int segmentIndex) {
    int count = edge.getBends().size();
    if (segmentIndex < 0 || segmentIndex > count) {
      return SegmentOrientation.NON_ORTHOGONAL;
    }
    return orientation(getPoint(edge, segmentIndex), getPoint(edge, segmentIndex + 1));
  }

  private static SegmentOrientation orientation(PointD p1, PointD p2) {
    boolean sameX = Math.abs(p1.x - p2.x) < 1e-6;
    boolean sameY = Math.abs(p1.y - p2.y) < 1e-6;
    if (sameX == sameY) {
      return SegmentOrientation.NON_ORTHOGONAL;
    }
    return sameY ? SegmentOrientation.HORIZONTAL : SegmentOrientation.VERTICAL;
  }

  /**
   * Gets control point i of the edge: 0 is the source port, the bends follow, the target port is
   * last.
   */
  private static PointD getPoint(IEdge edge, int index) {
    int count = edge.getBends().size();
    if (index == 0) {
      return new PointD(edge.getSourcePort().getLocation().getX(), edge.getSourcePort().getLocation().getY());
    }
    if (index > count) {
      return new PointD(edge.getTargetPort().getLocation().getX(), edge.getTargetPort().getLocation().getY());
    }
    IBend bend = edge.getBends().getItem(index - 1);
    return new PointD(bend.getLocation().getX(), bend.getLocation().getY());
  }

  /**
   * Adds the bends of the edge whose two segments run in the same direction.
   */
  private static void collectRedundantBends(IEdge edge, ArrayList<IBend> bends) {
    int count = edge.getBends().size();
    for (int i = 1; i <= count; i++) {
      SegmentOrientation before = orientation(getPoint(edge, i - 1), getPoint(edge, i));
      SegmentOrientation after = orientation(getPoint(edge, i), getPoint(edge, i + 1));
      if (before != SegmentOrientation.NON_ORTHOGONAL && before == after) {
        bends.add(edge.getBends().getItem(i - 1));
      }
    }
  }
}
