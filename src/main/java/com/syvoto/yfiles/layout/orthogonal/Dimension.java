/*
 * Holds a mutable pair of integer width and height, with value-based equals and hashCode and
 * copying via copy, clone or the copy constructor.
 */
package com.syvoto.yfiles.layout.orthogonal;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.TypeExtensions;

class Dimension implements ICloneable {
  public Dimension() {
    this(0, 0);
  }

  public Dimension( Dimension dim ) {
    // A null argument throws NullPointerException.
    this(dim.getWidth(), dim.getHeight());
  }

  public Dimension( int width, int height ) {
    this.width = width;
    this.height = height;
  }

  //------------------------------------------------------------------------------------------------------

  public int getHeight() {
    return height;
  }

  //------------------------------------------------------------------------------------------------------

  public int getWidth() {
    return width;
  }

  //------------------------------------------------------------------------------------------------------

  public Dimension copy() {
    return new Dimension(width, height);
  }

  //------------------------------------------------------------------------------------------------------

  public void set( Dimension dim ) {
    width = dim.getWidth();
    height = dim.getHeight();
  }

  //------------------------------------------------------------------------------------------------------

  public void setSize( int width, int height ) {
    this.width = width;
    this.height = height;
  }

  //------------------------------------------------------------------------------------------------------

  public void setSize( double width, double height ) {
    // The casts truncate toward zero, so 2.9 becomes 2 and -1.5 becomes -1.
    this.width = (int)width;
    this.height = (int)height;
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public int hashCode() {
    // Combines both fields so swapped sizes usually differ: width 2 and height 3 give 37 * (851 +
    // 2) + 3 = 31564.
    return 37 * (37 * 23 + width) + height;
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public boolean equals( Object obj ) {
    if(obj == this)
      return true;
    // Uses instanceof, so a subclass instance with the same width and height compares equal.
    if(!(obj instanceof Dimension))
      return false;
    Dimension dim = (Dimension)obj;
    return dim.getWidth() == width && dim.getHeight() == height;
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public String toString() {
    return TypeExtensions.getFullName(getClass()) + "[width=" + width + ",height=" + height + "]";
  }

  //------------------------------------------------------------------------------------------------------

  @Override
  public Dimension clone() {
    // Returns a new independent instance, the same as copy.
    return new Dimension(getWidth(), getHeight());
  }

  //------------------------------------------------------------------------------------------------------

  private int height;
  private int width;
}
