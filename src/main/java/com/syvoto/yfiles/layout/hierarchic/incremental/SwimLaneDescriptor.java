/*
 * Holds the settings of one swim lane and the layout results for it, and orders lanes by their
 * client objects. Callers set the client object, an optional comparator, the insets, the minimum
 * width, the tightness and the index-fixed flag. The package-private setters write the computed
 * position, width and index, and the public getters read them back after layout. compareTo
 * delegates either to the comparator or to the client object's own Comparable ordering, so the
 * constructors and setters enforce that a client object which is not Comparable always has a
 * comparator.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Comparators;

import java.util.Comparator;

/**
 * Descriptor for lanes in swim lane layouts.
 * The {@link SwimLaneDescriptor#getClientObject() client object} determines the order of the lanes.
 * It is compared with the {@link #getComparator() comparator} or, if no comparator is set, it must implement
 * {@link java.lang.Comparable}.
 * 
 * A non-negative minimum lane width, left and right insets and a lane tightness can be specified as well.
 * The computed position, width and index of the lane are stored in the descriptor.
 * 
 * @see com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter#SWIMLANE_DESCRIPTOR_DPKEY
 */
public class SwimLaneDescriptor implements Comparable, Comparators.IPartialOrder {

  /**
   * Never null when set through a constructor; it is the value compareTo orders by.
   */
  private Object clientObject;
  /**
   * When null, compareTo casts the client object to Comparable instead.
   */
  private Comparator comparator;
  private double minimumLaneWidth;
  private double leftLaneInset;
  private double rightLaneInset;
  private double computedLaneWidth;
  /**
   * Starts at -1 until a lane index is assigned; the swim lane stage treats a negative value as
   * meaning no lane was produced.
   */
  private int computedLaneIndex = -1;
  private double computedLanePosition;
  /**
   * Kept within [0, 1] by setLaneTightness; defaults to 0.
   */
  private double laneTightness;
  /**
   * Defaults to true, so the lane keeps its order index unless a caller clears the flag.
   */
  private boolean indexFixed = true;

  /**
   * Creates a new instance with the given client object.
   * 
   * @param clientObject the given client object
   * @throws NullPointerException if the given client object is 
   * <code>null</code>
   */
  public SwimLaneDescriptor(Comparable clientObject) {
    // Rejected here so that compareTo never dereferences a null client object.
    if (clientObject == null) {
      throw new NullPointerException();
    }

    this.clientObject = clientObject;
    // A null comparator selects the client object's natural ordering in compareTo.
    this.comparator = null;
  }

  /**
   * Creates a new instance with the given client object and comparator.
   * 
   * @param clientObject the given client object
   * @param comparator the given comparator
   * @throws NullPointerException if the given client object is <code>null</code>, or if it is not
   * Comparable and the given comparator is <code>null</code>
   */
  public SwimLaneDescriptor(Object clientObject, Comparator comparator) {
    if (clientObject == null) {
      throw new NullPointerException();
    }

    // A client object that cannot be ordered by itself needs a comparator, otherwise compareTo
    // would fail on the Comparable cast; this case also throws NullPointerException, not
    // IllegalArgumentException.
    if (!(clientObject instanceof Comparable) && comparator == null) {
      throw new NullPointerException();
    }

    this.clientObject = clientObject;
    // May be null here only when the client object is Comparable.
    this.comparator = comparator;
  }

  /**
   * Gets the flag indicating whether or not the lane index should remain the same in the lane order.
   * If this flag is true the respective lane keeps it's order index in the lane order.
   * If the flag is false the lane might be assigned a different index.
   * The default value is <code>true</code>.
   * @return The indexFixed flag
   */
  public boolean isIndexFixed() {
    return indexFixed;
  }

  /**
   * Sets the flag indicating whether or not the lane index should remain the same in the lane order.
   * If this flag is true the respective lane keeps it's order index in the lane order.
   * If the flag is false the lane might be assigned a different index.
   * The default value is <code>true</code>.
   * @param indexFixed the new indexFixed value
   */
  public void setIndexFixed(boolean indexFixed) {
    this.indexFixed = indexFixed;
  }

  /**
   * Gets the client object of this instance.
   * 
   * @return the client object of this instance
   */
  public Object getClientObject() {
    return clientObject;
  }

  /**
   * Sets the client object of this instance.
   * 
   * @param clientObject the new client object
   * @throws IllegalArgumentException if no comparator is 
   * {@link com.syvoto.yfiles.layout.hierarchic.incremental.SwimLaneDescriptor#getComparator() set} and the given
   * client object is not Comparable. 
   */
  public void setClientObject(Object clientObject) {
    // The check uses the comparator already stored, so switching to a client object that is not
    // Comparable requires calling setComparator first.
    if (getComparator() == null && !(clientObject instanceof Comparable)) {
      throw new IllegalArgumentException("Object must be Comparable if no comparator is set!");
    }
    this.clientObject = clientObject;
  }

  /**
   * Gets the value for the tightness of the lane.
   * The value lies in the range from 0 (least tight) to 1 (tightest), the
   * default value is 0, i.e. the lane is least tight.
   * @return a value indicating the tightness of the lane.
   */
  public double getLaneTightness() {
    return laneTightness;
  }

  /**
   * Sets the value for the tightness of the lane.
   * The value lies in the range from 0 (least tight) to 1 (tightest).
   *
   * @param laneTightness a value indicating the tightness of the lane (from range 0 to 1).
   * @throws IllegalArgumentException iff the value is not from the range from 0 to 1.
   */
  public void setLaneTightness(double laneTightness) {
    // Both bounds are inclusive: 0 and 1 are accepted, while -0.1 or 1.5 throw.
    if (laneTightness < 0 || laneTightness > 1) {
      throw new IllegalArgumentException();
    }
    this.laneTightness = laneTightness;
  }

  /**
   * Gets the comparator of this instance.
   * 
   * @return the comparator of this instance
   */
  public Comparator getComparator() {
    return comparator;
  }

  /**
   * Sets the comparator of this instance, and thus it controls the 
   * order of the lanes. If it is not specified, then the client objects 
   * of the descriptors must be of a Comparable type.
   * 
   * @param comparator the given comparator
   * @throws NullPointerException if the given comparator is 
   * <code>null</code>
   */
  public void setComparator(Comparator comparator) {
    // Null is refused, so once a comparator is set no shown method can clear it, and the
    // Comparable requirement of setClientObject no longer applies.
    if (comparator == null) {
      throw new NullPointerException();
    }
    this.comparator = comparator;
  }

  /**
   * Gets the minimum width that this lane should have.
   * 
   * @return the minimum width that this lane should have
   */
  public double getMinimumLaneWidth() {
    return minimumLaneWidth;
  }

  /**
   * Sets the minimum width that this lane should have.
   * 
   * @param minimumLaneWidth the given minimum width
   * @throws IllegalArgumentException if the given width is negative
   */
  public void setMinimumLaneWidth(double minimumLaneWidth) {
    // Zero is accepted and is the default.
    if (minimumLaneWidth < 0) {
      throw new IllegalArgumentException();
    }
    this.minimumLaneWidth = minimumLaneWidth;
  }

  /**
   * Gets the left inset of this lane.
   * 
   * @return the left lane inset
   */
  public double getLeftLaneInset() {
    return leftLaneInset;
  }

  /**
   * Sets the left inset of this lane.
   * 
   * @param leftLaneInset the given inset width
   * @throws IllegalArgumentException if the given width is negative
   */
  public void setLeftLaneInset(double leftLaneInset) {
    // Zero is allowed; the swim lane stage later adds its spacing and reserved widths on top of
    // these insets.
    if (leftLaneInset < 0) {
      throw new IllegalArgumentException();
    }
    this.leftLaneInset = leftLaneInset;
  }

  /**
   * Gets the right inset of this lane.
   * 
   * @return the right lane inset
   */
  public double getRightLaneInset() {
    return rightLaneInset;
  }

  /**
   * Sets the right inset of this lane.
   * 
   * @param rightLaneInset the given inset width
   * @throws IllegalArgumentException if the given width is negative
   */
  public void setRightLaneInset(double rightLaneInset) {
    if (rightLaneInset < 0) {
      throw new IllegalArgumentException();
    }
    this.rightLaneInset = rightLaneInset;
  }

  /**
   * Sets the internally computed position of this lane.
   * 
   * @param computedLanePosition the new position of this lane
   */
  void setComputedLanePosition(double computedLanePosition) {
    // Package-private and unchecked; the value is the lane's left coordinate, read back by the
    // swim lane stage after layout.
    this.computedLanePosition = computedLanePosition;
  }

  /**
   * Gets the internally computed position of this lane.
   * 
   * @return the position of this lane
   */
  public double getComputedLanePosition() {
    return computedLanePosition;
  }

  /**
   * Sets the internally computed width of this lane.
   * 
   * @param computedLaneWidth the width of this lane
   */
  void setComputedLaneWidth(double computedLaneWidth) {
    // Package-private and unchecked; the stage subtracts its extra insets from this width to size
    // a group node.
    this.computedLaneWidth = computedLaneWidth;
  }

  /**
   * Gets the internally computed width of this lane.
   * 
   * @return the width of this lane
   */
  public double getComputedLaneWidth() {
    return computedLaneWidth;
  }

  /**
   * Sets the internally computed index of this lane.
   * 
   * @param computedLaneIndex the new index of this lane
   */
  void setComputedLaneIndex(int computedLaneIndex) {
    // Package-private; any value of 0 or more marks the lane as having been placed.
    this.computedLaneIndex = computedLaneIndex;
  }

  /**
   * Gets the internally computed index of this lane.
   * 
   * @return the index of this lane
   */
  public int getComputedLaneIndex() {
    return computedLaneIndex;
  }

  /**
   * Implements the {@link java.lang.Comparable} interface.
   * This method calls the {@link #getComparator() comparator} or (if the 
   * comparator is <code>null</code>) casts the client objects to 
   * {@link java.lang.Comparable} and compares them.
   */
  public int compareTo(Object other) {
    // The argument must be another SwimLaneDescriptor, otherwise a ClassCastException is thrown.
    SwimLaneDescriptor descriptor = (SwimLaneDescriptor) other;
    // Only this descriptor's comparator is consulted and the other descriptor's comparator is
    // ignored, so descriptors with different comparators can order differently depending on which
    // side is the receiver.
    Comparator comparator = getComparator();
    if (comparator == null) {
      // The other client object is passed to this object's Comparable.compareTo, so both client
      // objects must be mutually comparable.
      return ((Comparable) getClientObject()).compareTo(descriptor.getClientObject());
    } else {
      return comparator.compare(getClientObject(), descriptor.getClientObject());
    }
  }
}
