package com.syvoto.yfiles.algorithms;

/**
 * The distances of the four sides of a rectangle from the corresponding sides of an inner
 * rectangle.
 */
public class YInsets {
  public final double top;
  public final double left;
  public final double bottom;
  public final double right;

  private YInsets(final double top, final double left, final double bottom, final double right) {
    this.top = top;
    this.left = left;
    this.bottom = bottom;
    this.right = right;
  }

  /**
   * Creates insets from the top, left, bottom and right distance, in this order.
   */
  public static YInsets fromTLBR(final double top, final double left, final double bottom, final double right) {
    return new YInsets(top, left, bottom, right);
  }

  @Override
  public boolean equals(final Object o) {
    if (o == this) {
      return true;
    }
    if (!(o instanceof YInsets)) {
      return false;
    }
    final YInsets i = (YInsets) o;
    return i.top == top && i.left == left && i.bottom == bottom && i.right == right;
  }

  @Override
  public int hashCode() {
    long bits = Double.doubleToLongBits(top + 0.0d);
    bits = bits * 31 + Double.doubleToLongBits(left + 0.0d);
    bits = bits * 31 + Double.doubleToLongBits(bottom + 0.0d);
    bits = bits * 31 + Double.doubleToLongBits(right + 0.0d);
    return (int) (bits ^ (bits >>> 32));
  }

  @Override
  public String toString() {
    return "YInsets[top=" + top + ",left=" + left + ",bottom=" + bottom + ",right=" + right + "]";
  }
}
