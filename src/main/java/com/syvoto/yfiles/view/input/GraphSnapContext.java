package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Snaps the items of a graph that a drag moves to the items that stay in place.
 * <p>
 * While the drag initializes, the handlers of the moved items register them
 * ({@link #addBendToBeMoved}, {@link #addItemToBeReshaped}) and add listeners for
 * {@link CollectSnapResultsEventArgs}. When the drag is initialized the context collects the snap
 * lines of all nodes, ports and edges through their {@link ISnapLineProvider}s; the snap result
 * providers of the moved items then query these lines on each move.
 * </p>
 */
public class GraphSnapContext extends SnapContext {
  private double gridSnapDistance = 10;
  private double snapLineExtension = 40;
  private double nodeToNodeDistance = 10;
  private double nodeToEdgeDistance = 10;
  private double edgeToEdgeDistance = 10;
  private GridSnapTypes gridSnapType = GridSnapTypes.NONE;
  private boolean snappingNodesToSnapLinesEnabled = true;
  private boolean snappingBendsToSnapLinesEnabled = true;
  private boolean snappingSegmentsToSnapLinesEnabled = true;
  private IGridConstraintProvider<INode> nodeGridConstraintProvider;
  private IGridConstraintProvider<IPort> portGridConstraintProvider;
  private IGridConstraintProvider<IBend> bendGridConstraintProvider;
  private int gridSnapSuppressionCount;

  private final Set<IModelItem> reshapedItems = new HashSet<>();
  private final Map<IBend, BendMovementInfo> movedBends = new HashMap<>();
  private final Map<IEdge, IListEnumerable<MovementInfo>> edgeMovementInfos = new HashMap<>();
  private final List<OrthogonalSnapLine> fixedNodeSnapLines = new ArrayList<>();
  private final List<OrthogonalSnapLine> fixedSegmentSnapLines = new ArrayList<>();
  private final List<OrthogonalSnapLine> fixedPortSnapLines = new ArrayList<>();
  private final List<OrthogonalSnapLine> additionalSnapLines = new ArrayList<>();

  public GraphSnapContext() {
  }

  /**
   * Gets the largest distance over which the grid pulls moved items, 10 by default.
   */
  public final double getGridSnapDistance() {
    return gridSnapDistance;
  }

  /**
   * Gets how far snap lines reach beyond the items they belong to, 40 by default.
   */
  public final double getSnapLineExtension() {
    return snapLineExtension;
  }

  /**
   * Gets the distance that nodes keep from each other when they snap, 10 by default.
   */
  public final double getNodeToNodeDistance() {
    return nodeToNodeDistance;
  }

  /**
   * Gets the distance that nodes keep from edge segments when they snap, 10 by default.
   */
  public final double getNodeToEdgeDistance() {
    return nodeToEdgeDistance;
  }

  /**
   * Gets the distance that edge segments keep from each other when they snap, 10 by default.
   */
  public final double getEdgeToEdgeDistance() {
    return edgeToEdgeDistance;
  }

  /**
   * Gets which parts of the grid moved items snap to; {@link GridSnapTypes#NONE} by default.
   */
  public final GridSnapTypes getGridSnapType() {
    return gridSnapType;
  }

  /**
   * Gets whether moved nodes snap to the snap lines of the other items; <code>true</code> by default.
   */
  public final boolean isSnappingNodesToSnapLinesEnabled() {
    return snappingNodesToSnapLinesEnabled;
  }

  /**
   * Gets whether moved bends snap to the snap lines of the other items; <code>true</code> by default.
   */
  public final boolean isSnappingBendsToSnapLinesEnabled() {
    return snappingBendsToSnapLinesEnabled;
  }

  /**
   * Gets whether moved edge segments snap to the snap lines of the other items; <code>true</code> by
   * default.
   */
  public final boolean isSnappingSegmentsToSnapLinesEnabled() {
    return snappingSegmentsToSnapLinesEnabled;
  }

  /**
   * Gets the grid for nodes; when <code>null</code> the grid is looked up from the input mode context.
   */
  public final IGridConstraintProvider<INode> getNodeGridConstraintProvider() {
    return nodeGridConstraintProvider;
  }

  /**
   * Gets the grid for ports; when <code>null</code> the grid is looked up from the input mode context.
   */
  public final IGridConstraintProvider<IPort> getPortGridConstraintProvider() {
    return portGridConstraintProvider;
  }

  /**
   * Gets the grid for bends; when <code>null</code> the grid is looked up from the input mode context.
   */
  public final IGridConstraintProvider<IBend> getBendGridConstraintProvider() {
    return bendGridConstraintProvider;
  }

  /**
   * Gets how often snapping to the grid is suppressed at the moment; the grid is only used while
   * this is zero.
   */
  public final int getGridSnapSuppressionCount() {
    return gridSnapSuppressionCount;
  }

  /**
   * Gets the flags that keep moved items from snapping to the grid; the same as
   * {@link #getGridSnapSuppressionCount()}.
   */
  public final int getSnappingFlags() {
    return gridSnapSuppressionCount;
  }

  /**
   * Registers a bend that the drag moves.
   */
  public final void addBendToBeMoved(BendMovementInfo info) {
    movedBends.put((IBend) info.getMovedItem(), info);
  }

  /**
   * Registers the movement of a bend that the drag moves, given as a movement of any kind; only
   * the movement of a bend is taken.
   */
  public final void addBendToBeMoved(MovementInfo info) {
    if (info instanceof BendMovementInfo) {
      addBendToBeMoved((BendMovementInfo) info);
    }
  }

  /**
   * Registers an item that the drag reshapes; its snap lines are not collected.
   */
  public final void addItemToBeReshaped(IModelItem item) {
    reshapedItems.add(item);
  }

  /**
   * Returns the movement of the points of an edge in path order: source end, bends, target end.
   * A bend registered with {@link #addBendToBeMoved} moves as registered; all other points stay in
   * place.
   */
  public IListEnumerable<MovementInfo> getMovementInfos(IEdge edge) {
    IListEnumerable<MovementInfo> infos = edgeMovementInfos.get(edge);
    if (infos == null) {
      List<MovementInfo> list = new ArrayList<>();
      list.add(new FixedMovementInfo(edge.getSourcePort().getLocation(), edge.getSourcePort()));
      for (IBend bend : edge.getBends()) {
        BendMovementInfo moved = movedBends.get(bend);
        list.add(moved != null ? moved : new FixedMovementInfo(bend.getLocation(), bend));
      }
      list.add(new FixedMovementInfo(edge.getTargetPort().getLocation(), edge.getTargetPort()));
      infos = new ListEnumerable<>(list);
      edgeMovementInfos.put(edge, infos);
    }
    return infos;
  }

  /**
   * Whether the segment between the two points yields snap lines: it must have a length.
   */
  public boolean isSnapLineSegment(PointD start, PointD end) {
    return !PointD.equals(start, end);
  }

  /**
   * Returns the node snap lines with the given orientation, whose snap type shares a flag with
   * <code>snapType</code> and which run through <code>bounds</code>.
   */
  public Iterable<OrthogonalSnapLine> getFixedNodeSnapLines(SnapLineOrientation orientation, SnapLineSnapTypes snapType, RectD bounds) {
    return findSnapLines(fixedNodeSnapLines, orientation, snapType, bounds);
  }

  /**
   * Returns the segment snap lines with the given orientation and snap type that run through
   * <code>bounds</code>.
   */
  public Iterable<OrthogonalSnapLine> getFixedSegmentSnapLines(SnapLineOrientation orientation, SnapLineSnapTypes snapType, RectD bounds) {
    return findSnapLines(fixedSegmentSnapLines, orientation, snapType, bounds);
  }

  /**
   * Returns the port snap lines with the given orientation and snap type that run through
   * <code>bounds</code>.
   */
  public Iterable<OrthogonalSnapLine> getFixedPortSnapLines(SnapLineOrientation orientation, SnapLineSnapTypes snapType, RectD bounds) {
    return findSnapLines(fixedPortSnapLines, orientation, snapType, bounds);
  }

  /**
   * Returns the additional snap lines with the given orientation and snap type that run through
   * <code>bounds</code>.
   */
  public Iterable<OrthogonalSnapLine> getAdditionalSnapLines(SnapLineOrientation orientation, SnapLineSnapTypes snapType, RectD bounds) {
    return findSnapLines(additionalSnapLines, orientation, snapType, bounds);
  }

  private static List<OrthogonalSnapLine> findSnapLines(List<OrthogonalSnapLine> lines, SnapLineOrientation orientation, SnapLineSnapTypes snapType, RectD bounds) {
    List<OrthogonalSnapLine> result = new ArrayList<>();
    for (OrthogonalSnapLine line : lines) {
      if (line.getOrientation() != orientation || SnapLineSnapTypes.NONE.equals(line.getSnapType().and(snapType))) {
        continue;
      }
      PointD coordinates = line.getCoordinates();
      // a horizontal line runs through the bounds when its y lies inside them and its x span
      // overlaps them; a vertical one likewise with the axes swapped
      if (orientation == SnapLineOrientation.HORIZONTAL) {
        if (coordinates.y >= bounds.getY() && coordinates.y <= bounds.getMaxY() && line.getMinimum() <= bounds.getMaxX() && line.getMaximum() >= bounds.getX()) {
          result.add(line);
        }
      } else {
        if (coordinates.x >= bounds.getX() && coordinates.x <= bounds.getMaxX() && line.getMinimum() <= bounds.getMaxY() && line.getMaximum() >= bounds.getY()) {
          result.add(line);
        }
      }
    }
    return result;
  }

  @Override
  public void initializeDrag(IInputModeContext context, PointD location) {
    cleanUp();
    super.initializeDrag(context, location);
  }

  @Override
  public void dragInitialized() {
    super.dragInitialized();
    collectSnapLines();
  }

  /**
   * Asks every node, port and edge that is not reshaped for its snap lines through its
   * {@link ISnapLineProvider}; nodes without one give the lines of {@link NodeSnapLineProvider}.
   */
  protected void collectSnapLines() {
    IInputModeContext context = getInputModeContext();
    IGraph graph = context != null ? context.lookup(IGraph.class) : null;
    if (graph == null) {
      return;
    }
    CollectGraphSnapLinesEventArgs args = new CollectGraphSnapLinesEventArgs(context, fixedNodeSnapLines, fixedSegmentSnapLines, fixedPortSnapLines);
    for (INode node : graph.getNodes()) {
      if (reshapedItems.contains(node)) {
        continue;
      }
      ISnapLineProvider provider = node.lookup(ISnapLineProvider.class);
      (provider != null ? provider : NodeSnapLineProvider.INSTANCE).addSnapLines(this, args, node);
    }
    for (IPort port : graph.getPorts()) {
      addSnapLines(args, port);
    }
    for (IEdge edge : graph.getEdges()) {
      addSnapLines(args, edge);
    }
  }

  private void addSnapLines(CollectGraphSnapLinesEventArgs args, IModelItem item) {
    ISnapLineProvider provider = item.lookup(ISnapLineProvider.class);
    if (provider != null && !reshapedItems.contains(item)) {
      provider.addSnapLines(this, args, item);
    }
  }

  @Override
  protected void cleanUp() {
    super.cleanUp();
    reshapedItems.clear();
    movedBends.clear();
    edgeMovementInfos.clear();
    fixedNodeSnapLines.clear();
    fixedSegmentSnapLines.clear();
    fixedPortSnapLines.clear();
  }

  /**
   * The movement of a point that stays in place: a bend that is not registered as moved, or a port
   * at an end of an edge.
   */
  private static final class FixedMovementInfo extends MovementInfo {
    private final IPoint location;

    FixedMovementInfo(IPoint location, Object item) {
      super(new PointD(location.getX(), location.getY()), MoveTypes.FIXED, item);
      this.location = location;
    }

    @Override
    public IPoint getCurrentLocation() {
      return location;
    }
  }
}
