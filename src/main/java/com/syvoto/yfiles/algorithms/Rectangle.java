/*
 * Integer rectangle built on Rectangle2D: the geometry lives only in the four public int fields.
 * Every mutator, including the constructors, goes through setRect, which truncates its double
 * arguments to int. The getters return these fields as doubles, so inherited Rectangle2D
 * operations see the truncated values. Intersection and union results are written into new
 * Rectangle instances and so are truncated as well.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

@Deprecated
@Internal
public class Rectangle extends Rectangle2D {
  @Deprecated
  @Internal
  public int x;
  @Deprecated
  @Internal
  public int y;
  @Deprecated
  @Internal
  public int height;
  @Deprecated
  @Internal
  public int width;

  public Rectangle(int x, int y, int width, int height)
  {
    setBounds(x, y, width, height);
  }

  public Rectangle(int width, int height)
  {
    setBounds(0, 0, width, height);
  }
  
  public Rectangle(Rectangle r)
  {
    setBounds(r.x,r.y,r.width,r.height);
  }

  public Rectangle()
  {
    this(0, 0, 0, 0);
  }

  @Deprecated
  @Internal
  public void setSize(int width, int height) {
    setRect(getX(), getY(), width, height);
  }

  public void setLocation(int x, int y) {
    setRect(x, y, getWidth(), getHeight());
  }
  
  @Override
  public void setRect(double x, double y, double width, double height)
  {
    // The (int) cast truncates toward zero, e.g. 2.9 becomes 2 and -2.9 becomes -2; values beyond
    // the int range clamp to Integer.MIN_VALUE or Integer.MAX_VALUE.
    this.x = (int)x;
    this.y = (int)y;
    this.width = (int)width;
    this.height = (int)height;
  }

  public void setBounds(Rectangle r)
  {
    setBounds(r.x, r.y, r.width, r.height);
  }

  public void setBounds(int x, int y, int width, int height)
  {
    setRect(x, y, width, height);
  }

  public void grow(int h, int v)
  {
    // Grows by h on both the left and right and by v on both the top and bottom, e.g.
    // (10,10,20,20) grown by (2,3) becomes (8,7,24,26); negative h or v shrink the rectangle.
    setRect(getX() - h, getY() - v, getWidth() + 2 * h, getHeight() + 2 * v);
  }

  public void translate(int x, int y) {
    setRect(getX() + x, getY() + y, getWidth(), getHeight());
  }
  
  public void add(int px, int py) {
    super.add(px, py);
  }
  
  public void add(Rectangle b) {
    // Passing this as the destination stores the union in place.
    union(this, b, this);
  }

  public boolean contains(int px, int py) {
    return super.contains(px, py);
  }

  public boolean contains(int px, int py, int pw, int ph) {
    return super.contains(px, py, pw, ph);
  }

  public boolean contains(Rectangle r) {
    return super.contains(r);
  }

  @Override
  public Rectangle2D createIntersection(Rectangle2D r) {
    // The destination is a Rectangle, so the result is truncated to ints, and intersection() can
    // cast it back safely.
    Rectangle dest = new Rectangle();
    intersect(this,r,dest);
    return dest;
  }

  public Rectangle intersection(Rectangle r) {
    return (Rectangle)createIntersection(r);
  }

  public boolean intersects(Rectangle r) {
    return super.intersects(r);
  }

  @Override
  public Rectangle2D createUnion(Rectangle2D r) {
    Rectangle dest = new Rectangle();
    union(this,r,dest);
    return dest;
  }

  public Rectangle union(Rectangle r) {
    // The destination starts as a copy of this and is then overwritten by union, leaving this
    // unchanged.
    Rectangle dest = clone();
    union(this,r,dest);
    return dest;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any Rectangle2D with equal coordinates counts as equal, not only a Rectangle, e.g. a
    // Rectangle2D(1,2,3,4) equals Rectangle(1,2,3,4).
    if (!(o instanceof Rectangle2D)) {
      return false;
    }
    Rectangle2D r = (Rectangle2D)o;
    return (r.getX() == getX() && r.getY() == getY() &&
            r.getWidth() == getWidth() && r.getHeight() == getHeight());
  }

  @Override
  public double getX() {
    return x;
  }

  @Override
  public double getY() {
    return y;
  }
  
  @Override
  public double getHeight() {
    return height;
  }

  @Override
  public double getWidth() {
    return width;
  }

  @Override
  public boolean isEmpty() {
    // A zero or negative size in either direction counts as empty, e.g. width 5 with height 0.
    return (getWidth() <= 0.0 || getHeight() <= 0.0);
  }

  public Rectangle getBounds() {
    return new Rectangle(x, y, width, height);
  }
  
  @Override
  public Rectangle2D getBounds2D() {
    return new Rectangle2D(getX(), getY(), getWidth(), getHeight());
  }

  @Override
  public Rectangle clone() {
    // Builds a fresh instance through the constructor instead of super.clone(), so the result is
    // always a Rectangle.
    return new Rectangle(x,y,width,height);
  }

}
