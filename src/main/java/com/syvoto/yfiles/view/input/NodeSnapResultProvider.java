package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.MutablePoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.PointExtensions;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LookupExtensions;

import java.util.Iterator;

/**
 * Default implementation for an {@link INodeSnapResultProvider} that collects snap results for an {@link INode} from
 * the snap lines of the context and from the grid.
 * @see GraphSnapContext
 */
public class NodeSnapResultProvider implements INodeSnapResultProvider {
  /**
   * Singleton instance of {@link NodeSnapResultProvider}.
   */
  public static final INodeSnapResultProvider INSTANCE = new NodeSnapResultProvider();

  /**
   * Snap-line results are collected first, then grid results; both go into the same arguments. A
   * grid type of NONE skips the grid step.
   */
  @Override
  public void collectSnapResults(
    GraphSnapContext context,
    CollectSnapResultsEventArgs args,
    RectD newBounds,
    INode draggedElement
  ) {
    if (context.isSnappingNodesToSnapLinesEnabled()) {
      collectSnapLineSnapResults(context, args, newBounds, draggedElement);
    }
    if (!GridSnapTypes.NONE.equals(context.getGridSnapType())) {
      collectGridSnapResults(context, args, newBounds, draggedElement);
    }
  }

  /**
   * Collects snap results for all fixed node snap lines and additional snap lines within the snap distance.
   * @param context The context
   * @param args The arguments
   * @param layout The new layout of the node
   * @param draggedNode The node being snapped
   */
  protected void collectSnapLineSnapResults(
    GraphSnapContext context,
    CollectSnapResultsEventArgs args,
    RectD layout,
    INode draggedNode
  ) {
    // When MultiplexingInputMode.stopAfterFirst is set, each of the four queries below evaluates
    // only its first line.
    boolean stopAfterFirst = MultiplexingInputMode.stopAfterFirst;
    // The query area is the layout grown by the snap distance, so lines just outside the node are
    // found too; a snap distance of 5 grows a 100 by 50 layout to 110 by 60.
    RectD extendedBounds = layout.getEnlarged(context.getSnapDistance());
    for (Iterator it = context.getFixedNodeSnapLines(
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.HORIZONTAL,
      extendedBounds
    ).iterator(); it.hasNext();) {
      // Query results are cast to OrthogonalSnapLine; any other kind raises a ClassCastException.
      OrthogonalSnapLine snapLine = (OrthogonalSnapLine) it.next();
      collectSnapResults(args, snapLine, layout, draggedNode);
      if (stopAfterFirst) {
        break;
      }
    }
    for (Iterator it = context.getFixedNodeSnapLines(
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.VERTICAL,
      extendedBounds
    ).iterator(); it.hasNext();) {
      OrthogonalSnapLine snapLine = (OrthogonalSnapLine) it.next();
      collectSnapResults(args, snapLine, layout, draggedNode);
      if (stopAfterFirst) {
        break;
      }
    }
    // Additional lines follow the fixed node lines, in the same horizontal-then-vertical order.
    for (Iterator it = context.getAdditionalSnapLines(
      SnapLineOrientation.HORIZONTAL,
      SnapLineSnapTypes.HORIZONTAL,
      extendedBounds
    ).iterator(); it.hasNext();) {
      OrthogonalSnapLine snapLine = (OrthogonalSnapLine) it.next();
      collectSnapResults(args, snapLine, layout, draggedNode);
      if (stopAfterFirst) {
        break;
      }
    }
    for (Iterator it = context.getAdditionalSnapLines(
      SnapLineOrientation.VERTICAL,
      SnapLineSnapTypes.VERTICAL,
      extendedBounds
    ).iterator(); it.hasNext();) {
      OrthogonalSnapLine snapLine = (OrthogonalSnapLine) it.next();
      collectSnapResults(args, snapLine, layout, draggedNode);
      if (stopAfterFirst) {
        break;
      }
    }
  }

  /**
   * Determine the snapping results based on the distance between the snap line and the <code>layout</code>. Collects
   * all relevant relations to snapping results.
   * @param args The arguments
   * @param snapLine The snap line
   * @param layout The current node layout
   * @param draggedNode The node being snapped
   */
  protected void collectSnapResults(
    CollectSnapResultsEventArgs args,
    OrthogonalSnapLine snapLine,
    RectD layout,
    INode draggedNode
  ) {
    // Per-line hook; the default defers to the shared static routine, which accepts any model item
    // as the dragged element.
    collectSnapResultsFromLine(args, snapLine, layout, draggedNode);
  }

  /**
   * Determine the snapping results based on the distance between the snap line and the <code>layout</code>. Collects
   * all relevant relations to snapping results.
   * @param args The arguments
   * @param snapLine The snap line
   * @param layout The current node layout
   * @param draggedNode The node being snapped
   */
  static final void collectSnapResultsFromLine(
    CollectSnapResultsEventArgs args,
    OrthogonalSnapLine snapLine,
    RectD layout,
    IModelItem draggedNode
  ) {
    // Each result scores (snap distance - |offset|) * weight: snap distance 5, offset 2 and weight
    // 0.9 give 2.7, while a center line at the same offset gives 3.0. The offset stays signed so
    // the result keeps the direction of the move. The strict comparison means a line exactly at
    // the snap distance adds nothing.
    boolean stopAfterFirst = MultiplexingInputMode.stopAfterFirst;
    double currentDistance = args.getSnapDistance();
    double minX = layout.x;
    double minY = layout.y;
    double maxX = layout.getMaxX();
    double maxY = layout.getMaxY();
    PointD snapLineCoordinate = snapLine.getCoordinates();
    double snapLineMin = snapLine.coordinates();
    double snapLineMax = snapLine.resourceKey();
    // when stopAfterFirst is set, the cases continue in the order center, top, right, bottom, left
    switch (snapLine.getSnapType().value()) {
      case 16: // center
        if (snapLine.getOrientation() == SnapLineOrientation.VERTICAL) {
          // A vertical center line is used only when minY lies below snapLineMin and maxY above
          // snapLineMax. Its offset is measured from the horizontal middle: minX 0, maxX 100 and a
          // line at x 52 give +2.
          if (!(minY < snapLineMin) || !(maxY > snapLineMax)) {
            return;
          }
          double snapDistanceY = snapLineCoordinate.x - (minX + maxX) * .5d;
          double absSnapDistance = Math.abs(snapDistanceY);
          if (absSnapDistance < currentDistance) {
            double distance = (currentDistance - absSnapDistance) * snapLine.getWeight();
            PointD coordinate = new PointD(snapLine.getCoordinates().x, (minY + maxY) / 2);
            args.addSnapResult(new SnapLineResult(
              distance,
              snapDistanceY,
              snapLine.getTag(),
              snapLine,
              coordinate,
              draggedNode
            ));
          }
          // Without stopAfterFirst a vertical center line stops here; only a horizontal center
          // line reaches the next block.
          if (!stopAfterFirst) {
            return;
          }
        }
        if (!(minX < snapLineMin) || !(maxX > snapLineMax)) {
          return;
        }
        {
          // A horizontal center line compares its y with the vertical middle of the layout.
          double snapDistanceX = snapLineCoordinate.y - (minY + maxY) * .5d;
          double absSnapDistance = Math.abs(snapDistanceX);
          if (absSnapDistance < currentDistance) {
            double distance = (currentDistance - absSnapDistance) * snapLine.getWeight();
            args.addSnapResult(new SnapLineResult(
              distance,
              snapDistanceX,
              snapLine.getTag(),
              snapLine,
              new PointD((minX + maxX) / 2, snapLine.getCoordinates().y),
              draggedNode
            ));
          }
        }
        if (!stopAfterFirst) {
          return;
        }
      case 1: // top
        if (!(minX < snapLineMin) || !(maxX > snapLineMax)) {
          return;
        }
        {
          // A top line measures from minY; a positive offset moves the node down.
          double snapDistance = snapLineCoordinate.y - minY;
          double absSnapDistance = Math.abs(snapDistance);
          if (absSnapDistance < currentDistance) {
            double distance = (currentDistance - absSnapDistance) * snapLine.getWeight();
            args.addSnapResult(new SnapLineResult(
              distance,
              snapDistance,
              snapLine.getTag(),
              snapLine,
              new PointD((minX + maxX) / 2, snapLine.getCoordinates().y),
              draggedNode
            ));
          }
        }
        if (!stopAfterFirst) {
          return;
        }
      case 8: // right
        if (!(minY < snapLineMin) || !(maxY > snapLineMax)) {
          return;
        }
        {
          // Right lines measure from maxX, bottom lines from maxY and left lines from minX.
          double snapDistance = snapLineCoordinate.x - maxX;
          double absSnapDistance = Math.abs(snapDistance);
          if (absSnapDistance < currentDistance) {
            double distance = (currentDistance - absSnapDistance) * snapLine.getWeight();
            args.addSnapResult(new SnapLineResult(
              distance,
              snapDistance,
              snapLine.getTag(),
              snapLine,
              new PointD(snapLine.getCoordinates().x, (minY + maxY) / 2),
              draggedNode
            ));
          }
        }
        if (!stopAfterFirst) {
          return;
        }
      case 2: // bottom
        if (!(minX < snapLineMin) || !(maxX > snapLineMax)) {
          return;
        }
        {
          double snapDistance = snapLineCoordinate.y - maxY;
          double absSnapDistance = Math.abs(snapDistance);
          if (absSnapDistance < currentDistance) {
            double distance = (currentDistance - absSnapDistance) * snapLine.getWeight();
            args.addSnapResult(new SnapLineResult(
              distance,
              snapDistance,
              snapLine.getTag(),
              snapLine,
              new PointD((minX + maxX) / 2, snapLine.getCoordinates().y),
              draggedNode
            ));
          }
        }
        if (!stopAfterFirst) {
          return;
        }
      case 4: // left
        if (minY < snapLineMin && maxY > snapLineMax) {
          double snapDistance = snapLineCoordinate.x - minX;
          double absSnapDistance = Math.abs(snapDistance);
          if (absSnapDistance < currentDistance) {
            double distance = (currentDistance - absSnapDistance) * snapLine.getWeight();
            args.addSnapResult(new SnapLineResult(
              distance,
              snapDistance,
              snapLine.getTag(),
              snapLine,
              new PointD(snapLine.getCoordinates().x, (minY + maxY) / 2),
              draggedNode
            ));
          }
        }
        return;
      // Any other snap type value, such as a combination of flags, adds no result.
      default:
        return;
    }
  }

  /**
   * Add the results for the grid to the context.
   * @param context The context
   * @param args The arguments
   * @param layout The layout of the node being changed
   * @param draggedNode The node being snapped
   */
  protected void collectGridSnapResults(
    GraphSnapContext context,
    CollectSnapResultsEventArgs args,
    RectD layout,
    INode draggedNode
  ) {
    // Grid snapping uses the center of the new layout, not its corner.
    addGridSnapResult(context, args, layout.getCenter(), draggedNode);
  }

  /**
   * Add the results for the grid to the context.
   * @param context The context
   * @param args The arguments
   * @param location The location of the node being changed
   * @param draggedNode The node being snapped
   */
  protected void addGridSnapResult(GraphSnapContext context, CollectSnapResultsEventArgs args, PointD location, INode draggedNode) {
    // Both axes round to the nearest grid position.
    addGridSnapResultCore(
      context,
      args,
      location,
      draggedNode,
      context.getGridSnapType(),
      SnapPolicy.TO_NEAREST,
      SnapPolicy.TO_NEAREST
    );
  }

  /**
   * Add the results for the grid to the context.
   * @param context The context
   * @param args The arguments
   * @param point The location of the node being changed
   * @param draggedNode The node being snapped
   * @param gridSnapType The grid snap type
   * @param byOneStrategy The first snap policy passed to the grid constraint provider
   * @param byTwoStrategy The second snap policy passed to the grid constraint provider
   */
  protected void addGridSnapResultCore(
    GraphSnapContext context,
    CollectSnapResultsEventArgs args,
    PointD point,
    INode draggedNode,
    GridSnapTypes gridSnapType,
    SnapPolicy byOneStrategy,
    SnapPolicy byTwoStrategy
  ) {
    boolean stopAfterFirst = MultiplexingInputMode.stopAfterFirst;
    // The point is copied because snapToGrid adjusts the passed point in place; the original is
    // still needed for the difference.
    MutablePoint adjustedPoint = new MutablePoint();
    PointExtensions.relocate(adjustedPoint, point);
    IGridConstraintProvider provider = context.getNodeGridConstraintProvider();
    // The context's node provider takes precedence; otherwise one is looked up from the context of
    // the arguments. If neither exists, no grid result is added.
    IGridConstraintProvider cp = provider != null ? provider : LookupExtensions.lookup(
      IGridConstraintProvider.class,
      args.getContext()
    );
    if (cp != null) {
      if (cp.snapToGrid(args.getContext(), draggedNode, adjustedPoint, byOneStrategy, byTwoStrategy)) {
        PointD diff = PointD.subtract(PointExtensions.toPointD(adjustedPoint), point);
        // An axis counts as snapped only if the grid moved it less than the grid snap distance. If
        // the provider moves (47, 83) to (40, 80) and the grid snap distance is 5, only y snaps,
        // and the new location shifts by -3 in y alone.
        boolean snappedX = Math.abs(diff.x) < context.getGridSnapDistance();
        boolean snappedY = Math.abs(diff.y) < context.getGridSnapDistance();
        PointD snappedLocation = new PointD(
          snappedX ? args.getNewLocation().x + diff.x : args.getNewLocation().x,
          snappedY ? args.getNewLocation().y + diff.y : args.getNewLocation().y
        );
        // When both axes snapped and the type holds grid points or lines, a single point result
        // with score 1000 is added. Without stopAfterFirst each call adds at most one grid result,
        // and this one comes first.
        if (snappedX && snappedY && (
          GridSnapTypes.GRID_POINTS.equals(gridSnapType.and(GridSnapTypes.GRID_POINTS)) || GridSnapTypes.LINES.equals(
            gridSnapType.and(GridSnapTypes.LINES)
          )
        )) {
          PointD snappedPosition = PointD.add(point, diff);
          GridConstraintPoint<IGridConstraintProvider> constraint = new GridConstraintPoint<>(cp, snappedPosition);
          args.addSnapResult(SnapResult.createPointSnapResult(
            snappedLocation,
            1000,
            draggedNode,
            constraint,
            SnapTypes.SNAPPED_XY
          ));
          if (!stopAfterFirst) {
            return;
          }
        }
        if (snappedX && GridSnapTypes.VERTICAL_LINES.equals(gridSnapType.and(GridSnapTypes.VERTICAL_LINES))) {
          // The line spans the node's current layout, with the top rounded down and the bottom
          // rounded up to multiples of the grid width from the origin: origin 0, width 20, y 35
          // and height 30 give 20 to 80.
          double y1 = Math.floor((draggedNode.getLayout().getY() - cp.getGridOrigin().y) / cp.getVerticalGridWidth()) * cp
              .getVerticalGridWidth() + cp.getGridOrigin().y;
          double y2 = Math.ceil(
            (draggedNode.getLayout().getY() + draggedNode.getLayout().getHeight() - cp.getGridOrigin().y) / cp
            .getVerticalGridWidth()
          ) * cp.getVerticalGridWidth() + cp.getGridOrigin().y;
          PointBasedSnapLine coordinate = new PointBasedSnapLine(
            snappedLocation,
            SnapLineOrientation.VERTICAL,
            SnapLineSnapTypes.CENTER,
            SnapLine.GRID_LINE_FIXED_LINE_KEY,
            new PointD(adjustedPoint.getX(), point.y),
            y1,
            y2,
            this,
            500
          );
          // Line results also score 1000; the line itself has weight 500 and the provider as its
          // tag.
          args.addSnapResult(new SnapLineResult(1000, diff, draggedNode, coordinate, snappedLocation, draggedNode));
          if (!stopAfterFirst) {
            return;
          }
        }
        // Mirrors the vertical case, using x and the horizontal grid width.
        if (snappedY && GridSnapTypes.HORIZONTAL_LINES.equals(gridSnapType.and(GridSnapTypes.HORIZONTAL_LINES))) {
          double x1 = Math.floor((draggedNode.getLayout().getX() - cp.getGridOrigin().x) / cp.getHorizontalGridWidth()) * cp
              .getHorizontalGridWidth() + cp.getGridOrigin().x;
          double x2 = Math.ceil(
            (draggedNode.getLayout().getX() + draggedNode.getLayout().getWidth() - cp.getGridOrigin().x) / cp
            .getHorizontalGridWidth()
          ) * cp.getHorizontalGridWidth() + cp.getGridOrigin().x;
          PointBasedSnapLine coordinate = new PointBasedSnapLine(
            snappedLocation,
            SnapLineOrientation.HORIZONTAL,
            SnapLineSnapTypes.CENTER,
            SnapLine.GRID_LINE_FIXED_LINE_KEY,
            new PointD(point.x, adjustedPoint.getY()),
            x1,
            x2,
            this,
            500
          );
          args.addSnapResult(new SnapLineResult(1000, diff, draggedNode, coordinate, snappedLocation, draggedNode));
        }
      }
    }
  }
}
