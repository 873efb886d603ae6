/*
 * A mutable width/height pair, plus a factory for a size that is not stored but computed as the
 * difference between two points. The plain Size keeps two doubles that its setters overwrite, and
 * clone makes a field-for-field copy. The point-difference variant reads width and height from the
 * current point coordinates and writes them by moving only the second point.
 */
package com.syvoto.yfiles.geometry;

public class Size implements IMutableSize, Cloneable {
  // the backing fields
  private double width;
  private double height;

  public Size() {
    this(0, 0);
  }

  public Size(double width, double height) {
    this.width = width;
    this.height = height;
  }

  public final double getWidth() {
    return this.width;
  }

  public final void setWidth(double value) {
    this.width = value;
  }

  public final double getHeight() {
    return this.height;
  }

  public final void setHeight(double value) {
    this.height = value;
  }

  public static final Size create(ISize sourceSize) {
    return create(sourceSize.getWidth(), sourceSize.getHeight());
  }

  public static final Size create(double width, double height) {
    return new Size(width, height);
  }

  public static final IMutableSize create(IPoint corner1, IMutablePoint corner3) {
    return new PointDifferenceSize(corner1, corner3);
  }

  public final Object clone() {
    try {
      // Size implements Cloneable, so super.clone does not throw here; the copy holds the same two
      // doubles.
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  public SizeD toSizeD() {
    return com.syvoto.yfiles.system.SizeExtensions.toSizeD(this);
  }

  /**
   * Width is end.x - start.x, e.g. start (2,0) and end (7,4) give width 5. setWidth(3) moves end.x
   * to 5, while changing start changes the width instead.
   */
  private static class PointDifferenceSize implements IMutableSize {
    private final IPoint start;
    private final IMutablePoint end;

    public PointDifferenceSize(IPoint start, IMutablePoint end) {
      this.start = start;
      this.end = end;
    }

    public final double getWidth() {
      return end.getX() - start.getX();
    }

    public final void setWidth(double value) {
      end.setX(start.getX() + value);
    }

    public final double getHeight() {
      return end.getY() - start.getY();
    }

    public final void setHeight(double value) {
      end.setY(start.getY() + value);
    }

    public SizeD toSizeD() {
      return com.syvoto.yfiles.system.SizeExtensions.toSizeD(this);
    }
  }
}
