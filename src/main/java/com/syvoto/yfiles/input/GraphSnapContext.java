package com.syvoto.yfiles.input;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventHandler;
import com.syvoto.yfiles.canvas.GridSnapType;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.Dependencies;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.system.PointExtensions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Snaps the items of a graph that a drag moves to the items that stay in place.
 * <p>
 * While the drag initializes, the position handlers of the moved items register them
 * ({@link #addNodeToBeMoved}, {@link #addEdgeEndToBeMoved}) and add listeners for
 * {@link CollectSnapResultsEventArgs}. When the drag is initialized the context collects the snap
 * lines of all items that stay in place. On each move it asks the listeners for snap results and
 * applies the best one for each axis to the location of the drag.
 * </p>
 */
public class GraphSnapContext extends SnapContext {
  private double snapDistance = 5;
  private double gridSnapDistance = 10;
  private double snapLineExtension = 40;
  private double nodeToEdgeDistance = 10;
  private double edgeToEdgeDistance = 10;
  private GridSnapType gridSnapType = GridSnapType.NONE;
  private boolean snappingNodesToSnapLinesEnabled = true;
  private IGridConstraintProvider<INode> nodeGridConstraintProvider;
  private IGridConstraintProvider<IPort> portGridConstraintProvider;

  private IInputModeContext inputModeContext;
  private PointD originalLocation;
  private boolean initializing;
  private boolean dragging;

  private final List<NodeMovementInfo> movedNodes = new ArrayList<NodeMovementInfo>();
  private final Set<INode> movedNodeSet = new LinkedHashSet<INode>();
  private final List<EdgeEndMovementInfo> movedEdgeEnds = new ArrayList<EdgeEndMovementInfo>();
  private final Map<IEdge, MovementInfo[]> edgeMovementInfos = new HashMap<IEdge, MovementInfo[]>();

  private final List<SnapLine> fixedNodeSnapLines = new ArrayList<SnapLine>();
  private final List<SnapLine> fixedSegmentSnapLines = new ArrayList<SnapLine>();
  private final List<SnapLine> fixedPortSnapLines = new ArrayList<SnapLine>();
  private final List<SnapLine> additionalSnapLines = new ArrayList<SnapLine>();

  private EventHandler.Delegate<CollectSnapResultsEventArgs> collectSnapResultsListeners;

  public GraphSnapContext() {
  }

  /**
   * The largest distance over which a snap line pulls moved items, 5 by default.
   */
  public final double getSnapDistance() {
    return snapDistance;
  }

  /**
   * The largest distance over which the grid pulls moved items, 10 by default.
   */
  public final double getGridSnapDistance() {
    return gridSnapDistance;
  }

  /**
   * How far snap lines reach beyond the items they belong to, 40 by default.
   */
  public final double getSnapLineExtension() {
    return snapLineExtension;
  }

  /**
   * The distance that nodes keep from edge segments when they snap to them, 10 by default.
   */
  public final double getNodeToEdgeDistance() {
    return nodeToEdgeDistance;
  }

  /**
   * The distance that edge segments keep from each other when they snap, 10 by default.
   */
  public final double getEdgeToEdgeDistance() {
    return edgeToEdgeDistance;
  }

  /**
   * Which parts of the grid moved items snap to; {@link GridSnapType#NONE} by default.
   */
  public final GridSnapType getGridSnapType() {
    return gridSnapType;
  }

  /**
   * Whether moved nodes snap to the snap lines of the other items; <code>true</code> by default.
   */
  public final boolean isSnappingNodesToSnapLinesEnabled() {
    return snappingNodesToSnapLinesEnabled;
  }

  /**
   * The grid for nodes; when <code>null</code> the grid is looked up from the input mode context.
   */
  public final IGridConstraintProvider<INode> getNodeGridConstraintProvider() {
    return nodeGridConstraintProvider;
  }

  /**
   * The grid for ports; when <code>null</code> the grid is looked up from the input mode context.
   */
  public final IGridConstraintProvider<IPort> getPortGridConstraintProvider() {
    return portGridConstraintProvider;
  }

  /**
   * Whether the drag is between {@link #initializeDrag} and {@link #dragInitialized()}, the phase in
   * which moved items register with this context.
   */
  public final boolean isInitializing() {
    return initializing;
  }

  /**
   * The number of nodes that the current drag moves.
   */
  public final int getMovedNodeCount() {
    return movedNodes.size();
  }

  /**
   * Registers a node that the drag moves; its snap lines are not collected.
   */
  public final void addNodeToBeMoved(NodeMovementInfo info) {
    movedNodes.add(info);
    movedNodeSet.add(info.getNode());
  }

  /**
   * Registers an edge end that the drag moves.
   */
  public final void addEdgeEndToBeMoved(EdgeEndMovementInfo info) {
    movedEdgeEnds.add(info);
    edgeMovementInfos.remove(info.getEdge());
  }

  public final void addCollectSnapResultsListener(EventHandler<CollectSnapResultsEventArgs> listener) {
    collectSnapResultsListeners = AbstractDelegate.combine(collectSnapResultsListeners, EventHandler.Delegate.create(listener));
  }

  public final void removeCollectSnapResultsListener(EventHandler<CollectSnapResultsEventArgs> listener) {
    collectSnapResultsListeners = AbstractDelegate.remove(collectSnapResultsListeners, EventHandler.Delegate.create(listener));
  }

  /**
   * Returns the movement of the points of an edge in path order: source end, bends, target end.
   * An end registered with {@link #addEdgeEndToBeMoved} or at a moved node moves; all other points
   * stay in place.
   */
  public MovementInfo[] getMovementInfos(IEdge edge) {
    MovementInfo[] infos = edgeMovementInfos.get(edge);
    if (infos == null) {
      infos = new MovementInfo[edge.getBends().size() + 2];
      infos[0] = createEndMovementInfo(edge, true);
      int i = 1;
      for (IBend bend : edge.getBends()) {
        infos[i++] = new PointMovementInfo(bend.getLocation(), MoveTypes.FIXED);
      }
      infos[i] = createEndMovementInfo(edge, false);
      edgeMovementInfos.put(edge, infos);
    }
    return infos;
  }

  private MovementInfo createEndMovementInfo(IEdge edge, boolean sourceEnd) {
    for (EdgeEndMovementInfo info : movedEdgeEnds) {
      if (info.getEdge() == edge && info.isSourceEnd() == sourceEnd) {
        return info;
      }
    }
    IPort port = sourceEnd ? edge.getSourcePort() : edge.getTargetPort();
    boolean moved = port.getOwner() instanceof INode && movedNodeSet.contains(port.getOwner());
    return new PointMovementInfo(port.getLocation(), moved ? MoveTypes.LINEAR_MOVE : MoveTypes.FIXED);
  }

  /**
   * Whether the segment between the two points yields snap lines: it must have a length.
   */
  public boolean acceptsSegment(PointD start, PointD end) {
    return !PointD.equals(start, end);
  }

  /**
   * Returns the node snap lines of the items that stay in place with the given orientation, whose
   * snap type shares a flag with <code>snapType</code> and which run through <code>bounds</code>.
   */
  public Iterable<SnapLine> getFixedNodeSnapLines(SnapLineOrientation orientation, SnapLineSnapType snapType, RectD bounds) {
    return findSnapLines(fixedNodeSnapLines, orientation, snapType, bounds);
  }

  /**
   * Returns the port snap lines with the given orientation and snap type that run through
   * <code>bounds</code>.
   */
  public Iterable<SnapLine> getFixedPortSnapLines(SnapLineOrientation orientation, SnapLineSnapType snapType, RectD bounds) {
    return findSnapLines(fixedPortSnapLines, orientation, snapType, bounds);
  }

  /**
   * Returns the additional snap lines with the given orientation and snap type that run through
   * <code>bounds</code>.
   */
  public Iterable<SnapLine> getAdditionalSnapLines(SnapLineOrientation orientation, SnapLineSnapType snapType, RectD bounds) {
    return findSnapLines(additionalSnapLines, orientation, snapType, bounds);
  }

  private static List<SnapLine> findSnapLines(List<SnapLine> lines, SnapLineOrientation orientation, SnapLineSnapType snapType, RectD bounds) {
    List<SnapLine> result = new ArrayList<SnapLine>();
    for (SnapLine line : lines) {
      if (!orientation.equals(line.getOrientation()) || (line.getSnapType().value() & snapType.value()) == 0) {
        continue;
      }
      PointD coordinates = line.getCoordinates();
      if (SnapLineOrientation.HORIZONTAL.equals(orientation)) {
        // a horizontal line runs through the bounds when its y lies inside them and its x span
        // overlaps them
        if (coordinates.y >= bounds.getY() && coordinates.y <= bounds.getMaxY() && line.getFrom() <= bounds.getMaxX() && line.getTo() >= bounds.getX()) {
          result.add(line);
        }
      } else {
        if (coordinates.x >= bounds.getX() && coordinates.x <= bounds.getMaxX() && line.getFrom() <= bounds.getMaxY() && line.getTo() >= bounds.getY()) {
          result.add(line);
        }
      }
    }
    return result;
  }

  @Override
  public void initializeDrag(IInputModeContext context, PointD location) {
    cleanUp();
    resetSnappingDisabled();
    inputModeContext = context;
    originalLocation = location.clone();
    initializing = true;
    dragging = true;
  }

  @Override
  public void dragInitialized() {
    initializing = false;
    collectSnapLines();
  }

  /**
   * Asks every item that stays in place for its snap lines: nodes give lines along their borders
   * and centres, their ports and the edges give theirs through their {@link ISnapLineProvider}.
   */
  protected void collectSnapLines() {
    IGraph graph = inputModeContext != null ? inputModeContext.lookup(IGraph.class) : null;
    if (graph == null) {
      return;
    }
    CollectGraphSnapLinesEventArgs args = new CollectGraphSnapLinesEventArgs(inputModeContext, fixedNodeSnapLines, fixedSegmentSnapLines, fixedPortSnapLines);
    for (INode node : graph.getNodes()) {
      if (movedNodeSet.contains(node)) {
        continue;
      }
      ISnapLineProvider nodeProvider = node.lookup(ISnapLineProvider.class);
      if (nodeProvider != null) {
        nodeProvider.addSnapLines(this, args, node);
      } else {
        addNodeSnapLines(args, node);
      }
      for (IPort port : node.getPorts()) {
        addSnapLines(args, port, Dependencies.getInstance().getPortSnapLineProviderInstance());
      }
    }
    for (IEdge edge : graph.getEdges()) {
      addSnapLines(args, edge, Dependencies.getInstance().getEdgeSnapLineProviderInstance());
    }
  }

  private void addSnapLines(CollectGraphSnapLinesEventArgs args, IModelItem item, ISnapLineProvider fallback) {
    ISnapLineProvider provider = item.lookup(ISnapLineProvider.class);
    if (provider == null) {
      provider = fallback;
    }
    if (provider != null) {
      provider.addSnapLines(this, args, item);
    }
  }

  private void addNodeSnapLines(CollectGraphSnapLinesEventArgs args, INode node) {
    IRectangle layout = node.getLayout();
    double x = layout.getX();
    double y = layout.getY();
    double maxX = x + layout.getWidth();
    double maxY = y + layout.getHeight();
    double fromX = x - snapLineExtension;
    double toX = maxX + snapLineExtension;
    double fromY = y - snapLineExtension;
    double toY = maxY + snapLineExtension;
    PointD center = new PointD((x + maxX) * 0.5, (y + maxY) * 0.5);
    // the top and bottom border lines: a moved node can align its top or its bottom with each
    for (double lineY : new double[] {y, maxY}) {
      PointD coordinates = new PointD(center.x, lineY);
      args.addFixedNodeSnapLine(new SnapLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.TOP, SnapLine.SNAP_LINE_FIXED_LINE_KEY, coordinates, fromX, toX, node, 1));
      args.addFixedNodeSnapLine(new SnapLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.BOTTOM, SnapLine.SNAP_LINE_FIXED_LINE_KEY, coordinates, fromX, toX, node, 1));
    }
    for (double lineX : new double[] {x, maxX}) {
      PointD coordinates = new PointD(lineX, center.y);
      args.addFixedNodeSnapLine(new SnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapType.LEFT, SnapLine.SNAP_LINE_FIXED_LINE_KEY, coordinates, fromY, toY, node, 1));
      args.addFixedNodeSnapLine(new SnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapType.RIGHT, SnapLine.SNAP_LINE_FIXED_LINE_KEY, coordinates, fromY, toY, node, 1));
    }
    args.addFixedNodeSnapLine(new SnapLine(SnapLineOrientation.HORIZONTAL, SnapLineSnapType.CENTER, SnapLine.SNAP_LINE_FIXED_LINE_KEY, center, fromX, toX, node, 1));
    args.addFixedNodeSnapLine(new SnapLine(SnapLineOrientation.VERTICAL, SnapLineSnapType.CENTER, SnapLine.SNAP_LINE_FIXED_LINE_KEY, center, fromY, toY, node, 1));
  }

  @Override
  public boolean isSnapping() {
    return dragging && isEnabled() && !isSnappingDisabled();
  }

  @Override
  public SnapState handleMove(PointD location) {
    SnapState state = new SnapState(location);
    getSnapResults().clear();
    if (!isSnapping() || collectSnapResultsListeners == null) {
      return state;
    }
    List<SnapResult> results = new ArrayList<SnapResult>();
    collectSnapResultsListeners.onEvent(this, new CollectSnapResultsEventArgs(inputModeContext, originalLocation, location, snapDistance, results));
    // the heaviest result of each axis wins
    Collections.sort(results);
    boolean snappedX = false;
    boolean snappedY = false;
    for (SnapResult result : results) {
      SnapState trial = new SnapState(location);
      result.snap(location, trial);
      int types = trial.getSnapType().value();
      boolean takesX = !snappedX && (types & SnapTypes.SNAPPED_X.value()) != 0;
      boolean takesY = !snappedY && (types & SnapTypes.SNAPPED_Y.value()) != 0;
      if (takesX) {
        state.snapX(trial.getLocation().x);
        snappedX = true;
      }
      if (takesY) {
        state.snapY(trial.getLocation().y);
        snappedY = true;
      }
      if (takesX || takesY) {
        getSnapResults().add(result);
      }
      if (snappedX && snappedY) {
        break;
      }
    }
    return state;
  }

  @Override
  public void dragged(PointD location, SnapState snapState) {
  }

  @Override
  public SnapState dragFinished(PointD location) {
    SnapState state = handleMove(location);
    getSnapResults().clear();
    cleanUp();
    return state;
  }

  @Override
  public void cancelDrag() {
    getSnapResults().clear();
    cleanUp();
  }

  private void cleanUp() {
    initializing = false;
    dragging = false;
    inputModeContext = null;
    movedNodes.clear();
    movedNodeSet.clear();
    movedEdgeEnds.clear();
    edgeMovementInfos.clear();
    fixedNodeSnapLines.clear();
    fixedSegmentSnapLines.clear();
    fixedPortSnapLines.clear();
  }

  /**
   * The movement of a point that is not registered as moved: a bend, or a port end of an edge.
   */
  private static final class PointMovementInfo extends MovementInfo {
    private final IPoint location;

    PointMovementInfo(IPoint location, MoveTypes moveType) {
      super(PointExtensions.toPointD(location), moveType);
      this.location = location;
    }

    @Override
    public IPoint getCurrentLocation() {
      return location;
    }
  }
}
