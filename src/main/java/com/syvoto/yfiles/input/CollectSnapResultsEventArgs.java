package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.PointD;

import java.util.Collection;

/**
 * The arguments of the event a {@link GraphSnapContext} raises for each move of a drag: the
 * listeners add the {@link SnapResult}s that the moved items could snap to.
 */
public class CollectSnapResultsEventArgs extends InputModeEventArgs {
  private final PointD originalLocation;
  private final PointD newLocation;
  private final double snapDistance;
  private final Collection<SnapResult> snapResults;

  /**
   * Creates the arguments for a move from <code>originalLocation</code> to <code>newLocation</code>.
   * @param snapResults the collection that {@link #addSnapResult} fills
   */
  public CollectSnapResultsEventArgs(IInputModeContext context, PointD originalLocation, PointD newLocation, double snapDistance, Collection<SnapResult> snapResults) {
    super(context);
    this.originalLocation = originalLocation.clone();
    this.newLocation = newLocation.clone();
    this.snapDistance = snapDistance;
    this.snapResults = snapResults;
  }

  /**
   * The location of the drag as it is before snapping.
   */
  public final PointD getNewLocation() {
    return newLocation.clone();
  }

  /**
   * How far the drag has moved from its start: the new location minus the original one.
   */
  public final PointD getDelta() {
    return PointD.subtract(newLocation, originalLocation);
  }

  /**
   * The largest distance over which a snap line may pull the moved items.
   */
  public final double getSnapDistance() {
    return snapDistance;
  }

  /**
   * Adds a candidate; <code>null</code> and the {@link SnapResult#getNullResult() null result} are
   * ignored.
   */
  public void addSnapResult(SnapResult result) {
    if (result != null && result != SnapResult.getNullResult()) {
      snapResults.add(result);
    }
  }
}
