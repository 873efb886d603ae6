/*
 * Snap result produced from a SnapLine: it records the line, the moved item, the snapped
 * coordinates and a delta, and applies that delta on one axis only. snap adds the delta to y for a
 * horizontal line and to x otherwise, writing the result into the given SnapState. isSnapped later
 * checks that state against the same sum. getVisualCreator supplies a lazily created creator bound
 * to this result for drawing.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.FlagsEnum;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.Dependencies;

/**
 * This class represents the result of a snap lines snapping operation.
 */
public class SnapLineSnapResult extends SnapResult {
  private ISnapLineSnapResultVisualCreator visualCreator;
  private SnapLine snapLine;
  /**
   * The only constructor replaces this default instance with a clone of its argument.
   */
  private PointD snappedCoordinates = new PointD();
  private Object movedObject;
  private double delta;

  /**
   * Initializes a new instance of the <code>SnapLineSnapResult</code> class.
   * @param weight The weight to determine the priority among the snap result. See {@link #getWeight()} for more information.
   * @param delta The delta that is added to the moved location by this snap result. See {@link #getDelta()} for more information.
   * @param tag The tag that can be used to identify this snap result.
   * @param snapLine The snap lines that produced this snap result.
   * @param snappedCoordinates The snapped coordinates.
   * @param movedObject The item that is moved and snapped by this operation.
   */
  public SnapLineSnapResult(double weight, double delta, Object tag, SnapLine snapLine, PointD snappedCoordinates, Object movedObject) {
    // setWeight and setTag are inherited. The other setters are private to this class, except
    // setDelta, which subclasses can also call.
    this.setWeight(weight);
    this.setDelta(delta);
    this.setTag(tag);
    this.setSnapLine(snapLine);
    this.setSnappedCoordinates(snappedCoordinates.clone());
    this.setMovedObject(movedObject);
  }

  /**
   * Gets the snap line that produced this snap result.
   */
  public final SnapLine getSnapLine() {
    return snapLine;
  }

  private void setSnapLine(SnapLine value) {
    snapLine = value;
  }

  /**
   * Gets the target coordinates that have been snapped to.
   */
  public final PointD getSnappedCoordinates() {
    return snappedCoordinates;
  }

  private void setSnappedCoordinates(PointD value) {
    snappedCoordinates = value;
  }

  /**
   * Gets the item that is moved and snapped by this operation.
   */
  public final Object getMovedObject() {
    return movedObject;
  }

  private void setMovedObject(Object value) {
    movedObject = value;
  }

  /**
   * Gets the delta that is added to the moved location by this snap result.
   */
  public final double getDelta() {
    return delta;
  }

  /**
   * Sets the delta.
   */
  protected final void setDelta(double value) {
    delta = value;
  }

  /**
   * Gets the visual creator for this snap result, creating it lazily on first use.
   */
  @Override
  public IVisualCreator getVisualCreator() {
    if (visualCreator == null) {
      // The creator comes from the factory held by Dependencies, and only on the first call; later
      // calls reuse the same creator.
      visualCreator = Dependencies.getInstance().getSnapLineSnapResultVisualCreatorFactory().createSnapLineSnapResultVisualCreator();
    }
    // Binds the creator to this result on every call, not only when it is created.
    visualCreator.setResult(this);
    return visualCreator;
  }

  /**
   * Snaps the given coordinates using this instance.
   */
  @Override
  public void snap(PointD coordinates, SnapState state) {
    // A result without a snap line leaves the state untouched, which matches isSnapped returning
    // false in the same case.
    if (getSnapLine() == null) {
      return;
    }
    if (SnapLineOrientation.HORIZONTAL.equals(getSnapLine().getOrientation())) {
      // Example: coordinates (10, 40) with delta 5 on a horizontal line pass 45 to snapY, and x is
      // not touched.
      state.snapY(coordinates.y + getDelta());
    } else {
      // Any orientation other than HORIZONTAL, including null, snaps x. SNAPPED_X is OR-ed into
      // the existing snap type, so flags already set stay set.
      state.snapX(coordinates.x + getDelta());
      state.setSnapType(FlagsEnum.or(state.getSnapType(), SnapTypes.SNAPPED_X));
    }
  }

  /**
   * Determines if the given coordinates and state are snapped to by this snap result.
   */
  @Override
  public boolean isSnapped(PointD coordinates, SnapState state) {
    if (getSnapLine() == null) {
      return false;
    }
    if (SnapLineOrientation.HORIZONTAL.equals(getSnapLine().getOrientation())) {
      // Needs both the axis flag and an exact double match. With coordinates y 40 and delta 5, a
      // state at y 45 with SNAPPED_Y set counts as snapped, while y 45.0001 does not.
      return state.getSnapType().and(SnapTypes.SNAPPED_Y).value() != 0 && state.getLocation().y == coordinates.y + getDelta();
    } else {
      return state.getSnapType().and(SnapTypes.SNAPPED_X).value() != 0 && state.getLocation().x ==coordinates.x + getDelta();
    }
  }

}
