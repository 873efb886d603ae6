/*
 * Holds the data for moving one end of an edge. The port location, move type and edge go to
 * MovementInfo, and the flag records whether the source or target end moves. A separately given
 * pointer location is what getCurrentLocation returns. The shorter constructor reads the start
 * location from the port at the chosen end.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.utils.Internal;

/**
 * A specialized {@link MovementInfo} that additionally stores the edge that is being moved and
 * whether the source, or the target of the edge is being moved.
 * @deprecated
 */
@Deprecated
@com.syvoto.yfiles.utils.Internal
public class EdgeEndMovementInfo extends MovementInfo {
  /**
   * True moves the source end; false moves the target end.
   */
  private final boolean sourceEnd;

  /**
   * Kept as the given object, so a mutable point passed in is seen with its later values.
   */
  private final IPoint currentLocation;

  /**
   * Creates a new info for the given edge, specified end, the move type and the location.
   * @param edge The edge that is being moved.
   * @param sourceEnd A flag determining whether the source end will be moved instead of the target end.
   * @param location The absolute point in the canvas coordinate system at which the port is now located.
   * @param moveType The move type that is currently used while performing this move.
   * @param currentLocation The current mouse location.
   */
  public EdgeEndMovementInfo(IEdge edge, boolean sourceEnd, PointD location, com.syvoto.yfiles.view.input.MoveTypes moveType, IPoint currentLocation) {
    // The location passed here is the port's position, distinct from the pointer location stored
    // below.
    super(location, moveType, edge);
    this.sourceEnd = sourceEnd;
    this.currentLocation = currentLocation;
  }

  /**
   * Creates a new info for the given edge, specified end, the move type and the current mouse location.
   * @param edge The edge that is being moved.
   * @param sourceEnd A flag determining whether the source end will be moved instead of the target end.
   * @param moveType The move type that is currently used while performing this move.
   * @param currentLocation The current mouse location.
   */
  public EdgeEndMovementInfo(IEdge edge, boolean sourceEnd, com.syvoto.yfiles.view.input.MoveTypes moveType, IPoint currentLocation) {
    // The flag picks which port's current location becomes the base location.
    this(edge, sourceEnd, GraphExtensions.getLocation(sourceEnd ? edge.getSourcePort() : edge.getTargetPort()), moveType, currentLocation);
  }

  /**
   * A flag determining whether the source end will be moved instead of the target end.
   */
  public final boolean isSourceEnd() {
    return sourceEnd;
  }

  /**
   * Returns the pointer location given at construction.
   */
  @Override
  public IPoint getCurrentLocation() {
    return currentLocation;
  }
}
