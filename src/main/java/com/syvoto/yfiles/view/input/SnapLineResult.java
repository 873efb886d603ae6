package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.ResourceKey;
import com.syvoto.yfiles.view.VoidVisualCreator;

import javafx.scene.Node;

/**
 * A {@link SnapResult} that snaps an item to a {@link SnapLine}. The item is moved by a delta across
 * an {@link OrthogonalSnapLine}: vertically onto a horizontal line, horizontally onto a vertical
 * one; onto any other line it is moved to the snapped location. Its visual is the snap indicator
 * that the line's resource key asks for.
 */
public class SnapLineResult extends SnapResult {
  private final double delta;
  private final SnapLine snapLine;
  private final PointD location;
  private final Object item;

  private SnapLineVisualCreator visualCreator;

  /**
   * Creates a result for the given snap line.
   * @param weight the weight of the result
   * @param delta the distance the item moves across the line to reach it
   * @param tag a tag that categorizes the result
   * @param snapLine the line the item snaps to
   * @param location the location the item snaps to; a copy is kept
   * @param item the item that snaps
   */
  public SnapLineResult(double weight, double delta, Object tag, SnapLine snapLine, PointD location, Object item) {
    setWeight(weight);
    setTag(tag);
    this.delta = delta;
    this.snapLine = snapLine;
    this.location = location.clone();
    this.item = item;
  }

  /**
   * Creates a result for the given snap line from the item's move in both directions: the part
   * across the line is kept, y for a horizontal line, x for any other.
   */
  public SnapLineResult(double weight, PointD delta, Object tag, SnapLine snapLine, PointD location, Object item) {
    this(weight, snapLine instanceof OrthogonalSnapLine
        && ((OrthogonalSnapLine) snapLine).getOrientation() == SnapLineOrientation.HORIZONTAL ? delta.y : delta.x,
        tag, snapLine, location, item);
  }

  /**
   * Gets the line the item snaps to.
   */
  public final SnapLine getSnapLine() {
    return snapLine;
  }

  /**
   * Gets the location the item snaps to.
   */
  public final PointD getLocation() {
    return location;
  }

  /**
   * Gets the line the item snaps to; the same as {@link #getSnapLine()}.
   */
  public final SnapLine getLine() {
    return snapLine;
  }

  /**
   * Gets the location the item snaps to; the same as {@link #getLocation()}.
   */
  public final PointD getTargetPoint() {
    return location;
  }

  /**
   * Gets the location the item snaps to; the same as {@link #getLocation()}.
   */
  public final PointD getSnappedLocation() {
    return location;
  }

  /**
   * Gets the item that snaps.
   */
  public final Object getItem() {
    return item;
  }

  /**
   * Gets the distance the item moves across the line to reach it.
   */
  public final double getDelta() {
    return delta;
  }

  @Override
  public void snap(PointD location, SnapState snapState) {
    if (snapLine instanceof OrthogonalSnapLine) {
      // A horizontal line fixes y, a vertical one fixes x. Example: (10, 40) with delta 5 on a
      // horizontal line snaps y to 45 and leaves x free.
      if (((OrthogonalSnapLine) snapLine).getOrientation() == SnapLineOrientation.HORIZONTAL) {
        snapState.snapY(location.y + delta);
      } else {
        snapState.snapX(location.x + delta);
      }
    } else if (snapLine != null) {
      snapState.snapTo(this.location);
    }
  }

  @Override
  public boolean isSnapped(PointD location, SnapState snapState) {
    if (snapLine instanceof OrthogonalSnapLine) {
      if (((OrthogonalSnapLine) snapLine).getOrientation() == SnapLineOrientation.HORIZONTAL) {
        return !SnapTypes.NOT_SNAPPED.equals(snapState.getSnapType().and(SnapTypes.SNAPPED_Y))
            && snapState.getLocation().y == location.y + delta;
      }
      return !SnapTypes.NOT_SNAPPED.equals(snapState.getSnapType().and(SnapTypes.SNAPPED_X))
          && snapState.getLocation().x == location.x + delta;
    } else if (snapLine != null) {
      return PointD.equals(snapState.getLocation(), this.location);
    }
    return false;
  }

  @Override
  public IVisualCreator getVisualCreator(IRenderContext context) {
    if (snapLine == null) {
      return VoidVisualCreator.INSTANCE;
    }
    if (visualCreator == null) {
      visualCreator = new SnapLineVisualCreator(this);
    }
    return visualCreator;
  }

  /**
   * Creates the snap indicator for the resource key of a snap line, or returns <code>null</code> if
   * no indicator shows lines of that key.
   */
  static SnapIndicatorBase createIndicator(ResourceKey key) {
    if (key == SnapLine.SNAP_LINE_FIXED_LINE_KEY || key == SnapLine.GRID_LINE_FIXED_LINE_KEY
        || key == SnapLine.SNAP_LINE_VARIABLE_LINE_KEY || key == SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY
        || key == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY) {
      return new SingleLineSnapResultVisual();
    }
    if (key == SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY) {
      return new FixedDistanceSnapResultVisual();
    }
    if (key == SnapLine.SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY || key == SnapLine.SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY
        || key == SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY || key == SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY) {
      return new InBetweenSnapResultVisual();
    }
    if (key == SnapLine.SNAP_LINE_EDGE_SEGMENT_KEY) {
      return new EdgeSegmentSnapResultVisual();
    }
    return null;
  }

  /**
   * Shows a result with the snap indicator for its line's resource key. An indicator of the right
   * kind is updated in place; any other visual is replaced.
   */
  private static final class SnapLineVisualCreator implements IVisualCreator {
    private final SnapLineResult result;

    SnapLineVisualCreator(SnapLineResult result) {
      this.result = result;
    }

    @Override
    public Node createVisual(IRenderContext context) {
      SnapIndicatorBase indicator = createIndicator(result.getSnapLine().getResourceKey());
      if (indicator == null) {
        return null;
      }
      indicator.updateValues(context, result);
      return indicator;
    }

    @Override
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      SnapIndicatorBase indicator = createIndicator(result.getSnapLine().getResourceKey());
      if (indicator != null && oldVisual != null && oldVisual.getClass() == indicator.getClass()) {
        ((SnapIndicatorBase) oldVisual).updateValues(context, result);
        return oldVisual;
      }
      return createVisual(context);
    }
  }
}
