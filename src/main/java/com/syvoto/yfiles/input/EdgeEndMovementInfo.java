/*
 * Describes one planned move of a single edge end for snapping. It stores the edge, which end
 * moves, and a current-location point next to the start location and move type held by
 * MovementInfo. The second constructor takes the start location from the port itself.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.system.PointExtensions;

/**
 * Extends {@link MovementInfo } with the edge moved, the affected edge end, and the current
 * location of that edge end.
 */
public class EdgeEndMovementInfo extends MovementInfo
{
  /**
   * Creates a new instance.
   * @param originalLocation the original location before any move operation started
   * @param currentLocation the current location which is the endpoint of this movement
   * @param moveType the type this planned move belongs to
   * @param edge the edge moved by this move
   * @param sourceEnd whether this move is at the edge's source
   */
  public EdgeEndMovementInfo(IEdge edge, boolean sourceEnd, PointD originalLocation, MoveTypes moveType, IPoint currentLocation)
  {
    super(originalLocation, moveType);
    this.edge = edge;
    this.sourceEnd = sourceEnd;
    // The point is kept exactly as given. EdgeEndMoveHandle passes itself here, so this value
    // follows the drag as it runs.
    this.currentLocation = currentLocation;
  }

  /**
   * Creates a new instance.
   * @param edge the edge moved by this move
   * @param sourceEnd whether this move is at the edge's source
   * @param moveType the type this planned move belongs to
   * @param currentLocation the current location which is the endpoint of this movement
   */
  public EdgeEndMovementInfo(IEdge edge, boolean sourceEnd, MoveTypes moveType, IPoint currentLocation)
  {
    // The original location is read from the chosen port when the object is built. Later port
    // moves do not change it.
    this(edge, sourceEnd, PointExtensions.toPointD((sourceEnd ? edge.getSourcePort() : edge.getTargetPort()).getLocation()), moveType, currentLocation);
  }

  /**
   * Gets the edge which is moved by this move.
   */
  public final IEdge getEdge() {
    return edge;
  }

  private final IEdge edge;

  /**
   * Gets a value indicating whether this move is for the edge's source.
   */
  public final boolean isSourceEnd() {
    return sourceEnd;
  }

  private final boolean sourceEnd;

  /**
   * Gets the current location of the {@link #getEdge() edge} end which is moved by this move.
   * {@link MovementInfo#getOriginalLocation() Original location} is inherited as the location at the start of the
   * movement.
   */
  public IPoint getCurrentLocation() {
    return currentLocation;
  }

  private final IPoint currentLocation;
}
