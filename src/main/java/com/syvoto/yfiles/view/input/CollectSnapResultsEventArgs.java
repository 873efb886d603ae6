/*
 * Carries a snap query to listeners: the original and proposed locations, the snap distance, and a
 * caller-owned collection that receives candidate results. The delta between the two locations is
 * computed once in the constructor, and addSnapResult drops empty entries before writing to the
 * collection.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;

import java.util.Collection;

/**
 * Event arguments class used for collecting {@link com.syvoto.yfiles.view.input.SnapResult}s.
 */
public class CollectSnapResultsEventArgs extends InputModeEventArgs {
  private final PointD originalLocation;
  private final PointD newLocation;
  private final Collection<SnapResult> snapResults;
  /**
   * BendSnapResultProvider uses this both as half the side of its snap line search square and as
   * the strict limit on how far away a matching line may lie.
   */
  private final double snapDistance;
  /**
   * Set once to newLocation minus originalLocation: moving from (10,20) to (15,18) gives (5,-2).
   */
  private final PointD delta;

  /**
   * Creates a new instance using the given location and distance arguments.
   * @param context The originating {@link com.syvoto.yfiles.view.input.IInputModeContext}.
   * @param originalLocation The original location to snap.
   * @param newLocation The location to snap.
   * @param snapDistance The distance for potential snap results.
   * @param snapResults A collection to which the {@link com.syvoto.yfiles.view.input.SnapResult}s will be added.
   */
  public CollectSnapResultsEventArgs(IInputModeContext context, PointD originalLocation, PointD newLocation, double snapDistance, Collection<SnapResult> snapResults) {
    super(context);
    this.originalLocation = originalLocation;
    this.newLocation = newLocation;
    this.snapResults = snapResults;
    this.snapDistance = snapDistance;
    this.delta = PointD.subtract(newLocation, originalLocation);
  }

  /**
   * Returns the original, unsnapped location.
   * @return the original location before the potential snapping of the location
   */
  public final PointD getOriginalLocation() {
    return originalLocation;
  }

  /**
   * Returns the new location that should be snapped.
   * @return the new location that should be snapped
   */
  public final PointD getNewLocation() {
    return newLocation;
  }

  /**
   * Gets the delta between the {@link com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs#getOriginalLocation() original location} and the
   * {@link com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs#getNewLocation() new location}.
   * @return the delta between the {@link com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs#getOriginalLocation() original location} and the
   * {@link com.syvoto.yfiles.view.input.CollectSnapResultsEventArgs#getNewLocation() new location}
   */
  public final PointD getDelta() {
    return delta;
  }

  /**
   * Registers the specified snap result with this context.
   * {@code null} and the {@link com.syvoto.yfiles.view.input.SnapResult#getNullResult() null result} are ignored.
   * @param result the result to add
   */
  public void addSnapResult(SnapResult result)
  {
    // The null result is compared by identity, so only that exact shared instance is dropped, and
    // any other result is stored as given.
    if (result != null && result != SnapResult.getNullResult()) {
      snapResults.add(result);
    }
  }

  /**
   * Gets the distance for a possible snapping.
   * @return The snap distance.
   */
  public final double getSnapDistance() {
    return snapDistance;
  }

}
