package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.graphml.GraphML;
import com.syvoto.yfiles.utils.IStruct;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.utils.StringExtensions;

/**
 * Immutable insets with double values for the four sides of a rectangle.
 */
@GraphML(name = "InsetsD", valueSerializer = InsetsDValueSerializer.class)
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public final class InsetsD implements IStruct {
  /**
   * Insets that are <code>0</code> on all sides.
   */
  @GraphML(name = "Empty")
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final InsetsD EMPTY = new InsetsD(0);

  /**
   * The inset of the left side.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double left;

  /**
   * The inset of the top side.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double top;

  /**
   * The inset of the right side.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double right;

  /**
   * The inset of the bottom side.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public final double bottom;

  /**
   * Creates insets that are <code>0</code> on all sides.
   */
  public InsetsD() {
    this(0, 0, 0, 0);
  }

  /**
   * Creates insets with the same value on all sides.
   * @param inset the value for all sides
   */
  public InsetsD(double inset) {
    this(inset, inset, inset, inset);
  }

  /**
   * Creates insets with the given values.
   * @param left the inset of the left side
   * @param top the inset of the top side
   * @param right the inset of the right side
   * @param bottom the inset of the bottom side
   */
  public InsetsD(double left, double top, double right, double bottom) {
    this.left = left;
    this.top = top;
    this.right = right;
    this.bottom = bottom;
  }

  /**
   * Creates insets from the values of the left, top, right and bottom side, in this order.
   * @param left the inset of the left side
   * @param top the inset of the top side
   * @param right the inset of the right side
   * @param bottom the inset of the bottom side
   * @return the insets
   */
  public static InsetsD fromLTRB(double left, double top, double right, double bottom) {
    return new InsetsD(left, top, right, bottom);
  }

  /**
   * Gets the insets that are <code>0</code> on all sides.
   * @return {@link #EMPTY}
   */
  public static InsetsD getEmpty() {
    return EMPTY;
  }

  /**
   * Checks whether two insets have the same values.
   * @param i1 the first insets
   * @param i2 the second insets
   * @return <code>true</code> if all four values are equal
   */
  public static boolean equals(InsetsD i1, InsetsD i2) {
    return i1.left == i2.left && i1.top == i2.top && i1.right == i2.right && i1.bottom == i2.bottom;
  }

  /**
   * Checks whether two insets differ in any value.
   * @param i1 the first insets
   * @param i2 the second insets
   * @return <code>true</code> if the insets are not equal
   */
  @Deprecated
  @Internal
  public static boolean notEquals(InsetsD i1, InsetsD i2) {
    return !equals(i1, i2);
  }

  /**
   * Gets the inset of the left side.
   * @return the left inset
   */
  public final double getLeft() {
    return left;
  }

  /**
   * Gets the inset of the top side.
   * @return the top inset
   */
  public final double getTop() {
    return top;
  }

  /**
   * Gets the inset of the right side.
   * @return the right inset
   */
  public final double getRight() {
    return right;
  }

  /**
   * Gets the inset of the bottom side.
   * @return the bottom inset
   */
  public final double getBottom() {
    return bottom;
  }

  /**
   * Gets the sum of the left and right inset.
   * @return the horizontal insets
   */
  public final double getHorizontalInsets() {
    return left + right;
  }

  /**
   * Gets the sum of the top and bottom inset.
   * @return the vertical insets
   */
  public final double getVerticalInsets() {
    return top + bottom;
  }

  /**
   * Gets whether all four insets are <code>0</code>.
   * @return <code>true</code> if no side has an inset
   */
  public final boolean isEmpty() {
    return left == 0 && top == 0 && right == 0 && bottom == 0;
  }

  /**
   * Creates insets that have on each side the larger value of this and the other insets.
   * @param other the other insets
   * @return the union of both insets
   */
  public final InsetsD createUnion(InsetsD other) {
    return new InsetsD(Math.max(left, other.left), Math.max(top, other.top), Math.max(right, other.right),
        Math.max(bottom, other.bottom));
  }

  /**
   * Creates insets that are larger by the given insets on each side.
   * @param other the insets to add
   * @return the sum of both insets
   */
  public final InsetsD getEnlarged(InsetsD other) {
    return new InsetsD(left + other.left, top + other.top, right + other.right, bottom + other.bottom);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || obj.getClass() != InsetsD.class) {
      return false;
    }
    return equals(this, (InsetsD) obj);
  }

  @Override
  public int hashCode() {
    return MutableRectangle.hashOf(left, top, right, bottom);
  }

  /**
   * Returns this instance; it is immutable.
   * @return this instance
   */
  @Override
  public InsetsD clone() {
    return this;
  }

  @Override
  public String toString() {
    return StringExtensions.format("InsetsD [Left: {0}, Top: {1}, Right: {2}, Bottom: {3}]", left, top, right, bottom);
  }
}
