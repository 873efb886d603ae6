package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

public class YDimension implements Comparable {
  @Deprecated
  @Internal
  public final double width;
  @Deprecated
  @Internal
  public final double height;

  /**
   * Creates a new instance of {@link YDimension} with the given width and height.
   * @param width  the width of the {@link YDimension}.
   * @param height the height of the {@link YDimension}.
   */
  public YDimension(double width, double height) {
    this.width = width;
    this.height = height;
  }

  /**
   * Gets the width of this {@link YDimension}.
   * @return the width of this {@link YDimension}.
   */
  public final double getWidth() {
    return width;
  }

  /**
   * Gets the height of this {@link YDimension}.
   * @return the height of this {@link YDimension}.
   */
  public final double getHeight() {
    return height;
  }

   /**
    * Returns <code>true</code> if the argument is a YDimension instance and contains an
    * equivalent <code>double</code> width and <code>double</code> height.
    * @param obj the reference object with which to compare.
    * @return <code>true</code> if this object is the same as the obj argument; <code>false</code> otherwise.
    */
   public boolean equals(final Object obj) {
     if (this == obj) {
       return true;
     } else if (!(obj instanceof YDimension)) {
       return false;
     } else {
       final YDimension pd = (YDimension) obj;
       // Exact comparison, so 0.0 and −0.0 are equal here; hashCode treats them alike.
       return pd.width == width && pd.height == height;
     }
   }

  /**
   *  A hash code value for this object.
   */
  public int hashCode() {
    // Shifting width's bits makes (w,h) and (h,w) hash differently in general.
    final long h = (Double.doubleToLongBits(width + 0.0d) << 1) ^ Double.doubleToLongBits(height + 0.0d);
    return (int) (h ^ (h >> 32));
  }

  /**
   * Returns a string representation of this {@link YDimension} object.
   * @return a {@link String} representation of this object.
   */
  public String toString() {
    return "W: "+width+" H: "+height;
  }

  /**
   * Compares two YDimension objects numerically.
   */
  public int compareTo(final Object obj) {
    // Orders by width first, then height. Any object that is not a YDimension throws
    // ClassCastException.
    final YDimension pd = (YDimension) obj;
    // The equals check makes exact ties return 0 before the ordered comparisons. NaN sizes fall
    // through to the final 0.
    if(this.equals(pd)) {
      return 0;
    } else if(pd.width > this.width) {
      return -1;
    } else if(pd.width < this.width) {
      return 1;
    } else if(pd.height > this.height) {
      return -1;
    } else if(pd.height < this.height) {
      return 1;
    } else {
      return 0;
    }
  }
}
