package com.syvoto.yfiles.geometry;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.NumberExtensions;
import com.syvoto.yfiles.utils.ObjectExtensions;

import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

/** 
 A Matrix used to transform points.
 */
public final  class Matrix2D implements ICloneable, Cloneable
{
  /**
   * Elements of the affine matrix [[mxx, mxy, tx], [myx, myy, ty]]. A point (x, y) maps to (x*mxx
   * + y*mxy + tx, x*myx + y*myy + ty), the same element naming JavaFX Transform uses.
   */
  private  double mxx;
  private  double mxy;
  private  double myx;
  private  double myy;
  private  double tx;
  private  double ty;

  /** 
   Creates a new <code>Matrix2D</code> instance.
   */
  public Matrix2D() {
    // Identity: the diagonal is 1 and the other four fields keep their default 0.
    this.myy = this.mxx = 1;
  }

  /** 
   Creates a new <code>Matrix2D</code> instance.
   */
  public Matrix2D(double mxx, double mxy, double myx, double myy, double tx, double ty) {
    this.mxx = mxx;
    this.mxy = mxy;
    this.myx = myx;
    this.myy = myy;
    this.tx = tx;
    this.ty = ty;
  }

  /** 
   Get the values of the transformation matrix.
   @return An array of <code>double</code>s.
   */
  public double[] getElements() {
    // The order matches the six-argument constructor, so passing the elements back in rebuilds the
    // matrix. The array is new on each call, and writing to it leaves this matrix unchanged.
    return new double[] { this.mxx, this.mxy, this.myx, this.myy, this.tx, this.ty };
  }

  /** 
   Transform a given <code>Point</code> using this <code>Matrix2D</code>.
   @param c The <code>PointD</code> to transform.
   */
  public PointD transform(PointD c) {

    double x = c.x;
    double y = c.y;

    double x2 = x * this.mxx + y * this.mxy + this.tx;
    double y2 = x * this.myx + y * this.myy + this.ty;
    return new PointD(x2, y2);
  }

  /**
   Transform a given <code>IMutablePoint</code> in place using this <code>Matrix2D</code>.
   @param c The <code>IMutablePoint</code> to transform.
   */
  public <T extends IMutablePoint> T transform(T c) {
    // Both coordinates are read before either setter runs, because the new y still needs the old
    // x.
    double x = c.getX();
    double y = c.getY();
    c.setX(x * this.mxx + y * this.mxy + this.tx);
    c.setY(x * this.myx + y * this.myy + this.ty);
    return c;
  }

  /** 
   Translate this transformation matrix by a translation vector.
   @param c The PointD to translate this Matrix2D by
   */
  public void translate(PointD c) { translate(c, com.syvoto.yfiles.geometry.MatrixOrder.PREPEND); }

  /** 
   Translate this transformation matrix by a translation vector.
   @param c The PointD to translate this Matrix2D by
   @param order the order in which the translation is combined with this matrix
   */
  public void translate(PointD c, MatrixOrder order) {
    if (order == com.syvoto.yfiles.geometry.MatrixOrder.APPEND) {
      // Appending translates after this matrix, so the vector is added unchanged.
      this.tx += c.x;
      this.ty += c.y;
    }
    else {
      // Prepending translates before this matrix, so the vector first goes through the linear
      // part. With mxx = 2 and c = (3, 0), tx grows by 6, not 3.
      this.tx += c.x * mxx + c.y * mxy;
      this.ty += c.x * myx + c.y * myy;
    }
  }

  /** 
   Reset this transformation Matrix2D to the identity transformation.
   */
  public void reset() {
    this.myy = this.mxx = 1;
    this.ty = this.tx = this.myx = this.mxy = 0;
  }

  /** 
   Sets the elements of this 3x3 matrix.
   */
  public void set(double mxx, double mxy, double myx, double myy, double tx, double ty) {
    this.mxx = mxx;
    this.mxy = mxy;
    this.myx = myx;
    this.myy = myy;
    this.tx = tx;
    this.ty = ty;
  }

  /** 
   Creates a copy of this matrix.
   */
  public Matrix2D clone() {
    try {
      // All fields are primitive doubles, so the field-wise copy from Object.clone is an
      // independent matrix.
      return (Matrix2D)super.clone();
    }
    catch (CloneNotSupportedException e) {
      // Unreachable while this class implements Cloneable.
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /** 
   Inverts this transformation matrix.
   */
  public void invert() {
    // The old values are copied first because every new element depends on several of the fields
    // being overwritten.
    double xx = mxx;
    double yx = myx;
    double xy = mxy;
    double yy = myy;
    double x = tx;
    double y = ty;

    // Determinant of the 2x2 linear part. The translation has no effect on invertibility.
    double det = xx * yy - yx * xy;

    // A singular matrix is left unchanged without any signal. Only an exact zero is caught, so a
    // nearly singular matrix yields very large elements.
    if (det == 0) return;

    mxx = yy / det;
    mxy = -xy / det;
    myx = -yx / det;
    myy = xx / det;
    // The new translation is -inverse(linear) * (tx, ty). Example: mxx = myy = 2 and tx = 4 give
    // det 4, mxx 0.5 and tx -2, which maps 6 back to 1.
    tx = (y * xy - x * yy) / det;
    ty = (x * yx - y * xx) / det;
  }

  /** 
   Sets the elements of this transformation matrix to those of another one.
   */
  public void set(Matrix2D A) {
    this.mxx = A.mxx;
    this.mxy = A.mxy;
    this.myx = A.myx;
    this.myy = A.myy;
    this.tx = A.tx;
    this.ty = A.ty;
  }

  /** 
   Add a scaling operation the current transformation matrix.
   @param sx The scaling factor in x direction
   @param sy The scaling factor in y direction
   */
  public void scale(double sx, double sy) { scale(sx, sy, com.syvoto.yfiles.geometry.MatrixOrder.PREPEND); }

  /** 
   Add a scaling operation the current transformation matrix.
   @param sx The scaling factor in x direction
   @param sy The scaling factor in y direction
   @param order the order in which the scaling is combined with this matrix
   */
  public void scale(double sx, double sy, MatrixOrder order) {
    if (order == com.syvoto.yfiles.geometry.MatrixOrder.APPEND) {
      // Appending scales the result rows: the x row (mxx, mxy, tx) by sx and the y row (myx, myy,
      // ty) by sy, translation included.
      this.mxx *= sx;
      this.myx *= sy;
      this.tx *= sx;
      this.mxy *= sx;
      this.myy *= sy;
      this.ty *= sy;
    }

    else {
      // Prepending scales input coordinates before this matrix, so only the columns change and the
      // translation stays.
      this.mxx *= sx;
      this.myx *= sx;
      this.mxy *= sy;
      this.myy *= sy;
    }
  }

  /** 
   Creates matrix which rotates each basis vector by a given angle.
   @param angle The rotation angle.
   */
  public static Matrix2D createRotateInstance(double angle) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    // Maps (x, y) to (x cos - y sin, x sin + y cos), with the angle in radians as Math.cos takes
    // it.
    return new Matrix2D(cos, -sin, sin, cos, 0, 0);
  }

  /** 
   Add a rotate operation to the current transformation matrix.
   This operation is used to rotate the coordinate space around a center of rotation.
   @param angle The rotation angle.
   @param center The center of rotation.
   */
  public void rotate(double angle, PointD center) { rotate(angle, center, com.syvoto.yfiles.geometry.MatrixOrder.PREPEND); }

  /** 
   Add a rotate operation to the current transformation matrix.
   This operation is used to rotate the coordinate space around a center of rotation.
   @param angle The rotation angle.
   @param center The center of rotation.
   @param order the order in which the rotation is combined with this matrix
   */
  public void rotate(double angle, PointD center, MatrixOrder order) {
    if (order == com.syvoto.yfiles.geometry.MatrixOrder.PREPEND) {
      // Each call prepends, so the last call acts on a point first: shift the center to the
      // origin, rotate, then shift back. The result is this * T(center) * R * T(-center).
      translate(center, MatrixOrder.PREPEND);
      rotate(angle, MatrixOrder.PREPEND);
      translate(PointD.negate(center), MatrixOrder.PREPEND);
    }
    else {
      // When appending, the calls run in point order, giving T(center) * R * T(-center) * this.
      translate(PointD.negate(center), MatrixOrder.APPEND);
      rotate(angle, MatrixOrder.APPEND);
      translate(center, MatrixOrder.APPEND);
    }
  }

  /** 
   Add a rotate operation to the current transformation matrix.
   This operation is used to rotate the coordinate space around the coordinate origin (0|0).
   @param angle The rotation angle.
   */
  public void rotate(double angle) { rotate(angle, MatrixOrder.PREPEND); }

  /** 
   Add a rotate operation to the current transformation matrix.
   This operation is used to rotate the coordinate space around the coordinate origin (0|0).
   @param angle The rotation angle.
   @param order the order in which the rotation is combined with this matrix
   */
  public void rotate(double angle, MatrixOrder order) {
    double cos = Math.cos(angle);
    double sin = Math.sin(angle);
    if (order == com.syvoto.yfiles.geometry.MatrixOrder.PREPEND) {
      // This computes this * R. Only the linear part changes because R has no translation. The
      // temporaries are needed since each new element reads two old ones.
      double c1 = mxx * cos + mxy * sin;
      double c2 = mxx * -sin + mxy * cos;
      double c3 = myx * cos + myy * sin;
      double c4 = myx * -sin + myy * cos;
      mxx = c1;
      mxy = c2;
      myx = c3;
      myy = c4;
    }
    else {
      // This computes R * this. The rows rotate, and so does the translation below.
      double c1 = mxx * cos + myx * -sin;
      double c2 = mxy * cos + myy * -sin;
      double c3 = mxx * sin + myx * cos;
      double c4 = mxy * sin + myy * cos;
      mxx = c1;
      mxy = c2;
      myx = c3;
      myy = c4;

      double tx2 = tx * cos + -sin * ty;
      double ty2 = tx * sin + cos * ty;
      tx = tx2;
      ty = ty2;
    }
  }

  /** 
   Add a transformation operation to the current transformation matrix.
   This operation is used to scale and rotate the coordinate space around the coordinate center (0|0)
   and then to translate.
   @param A The transformation operation that is to be added to the current transformation matrix.
   @param order the order in which matrix A is included in this matrix transformation
   */
  public void multiply(Matrix2D A, MatrixOrder order) {
    double c1, c2, c3, c4, c5, c6;
    if (order == com.syvoto.yfiles.geometry.MatrixOrder.PREPEND) {
      // This computes this * A, so A acts on a point first. All six results are computed before
      // any field is written, so passing this matrix itself as A works.
      c1 = mxx * A.mxx + mxy * A.myx;
      c2 = mxx * A.mxy + mxy * A.myy;
      c3 = myx * A.mxx + myy * A.myx;
      c4 = myx * A.mxy + myy * A.myy;
      c5 = mxx * A.tx + mxy * A.ty + tx;
      c6 = myx * A.tx + myy * A.ty + ty;
      mxx = c1;
      mxy = c2;
      myx = c3;
      myy = c4;
      tx = c5;
      ty = c6;
    }
    else {
      // This computes A * this, so this matrix acts first. A's linear part also transforms the
      // current translation.
      c1 = A.mxx * mxx + A.mxy * myx;
      c2 = A.mxx * mxy + A.mxy * myy;
      c3 = A.myx * mxx + A.myy * myx;
      c4 = A.myx * mxy + A.myy * myy;
      c5 = A.mxx * tx + A.mxy * ty + A.tx;
      c6 = A.myx * tx + A.myy * ty + A.ty;
      mxx = c1;
      mxy = c2;
      myx = c3;
      myy = c4;
      tx = c5;
      ty = c6;
    }
  }

  /** 
   Checks whether the given matrix has the same elements as this one.
   @param other a <code>Matrix2D</code>, may be <code>null</code>
   */
  public boolean equals(Matrix2D other) {
    if (other == null) return false;
    // Elements compare with ==, so a matrix holding NaN equals only itself by reference, and 0.0
    // equals -0.0.
    if (ObjectExtensions.referenceEquals(other, this)) return true;
    if (this.mxx != other.mxx) return false;
    if (this.mxy != other.mxy) return false;
    if (this.myx != other.myx) return false;
    if (this.myy != other.myy) return false;
    if (this.tx != other.tx) return false;
    if (this.ty != other.ty) return false;
    return true;
  }

  /** 
   @see Object#equals(Object)
   */
  public boolean equals(Object o) {
    // Any object that is not a Matrix2D, including null, becomes null and compares unequal.
    Matrix2D other = o instanceof Matrix2D ? (Matrix2D)o : null;
    return this.equals(other);
  }

  /** 
   @see Object#hashCode()
   */
  public int hashCode() {
    int hash = NumberExtensions.hashCode(this.mxx);
    hash = 29 * hash + NumberExtensions.hashCode(this.mxy);
    hash = 29 * hash + NumberExtensions.hashCode(this.myx);
    hash = 29 * hash + NumberExtensions.hashCode(this.myy);
    hash = 29 * hash + NumberExtensions.hashCode(this.tx);
    hash = 29 * hash + NumberExtensions.hashCode(this.ty);
    return hash;
  }

  public static Matrix2D fromTransform( Transform transform )
  {
    double[] content = new double[6];

    // JavaFX uses the same element naming, so each getter feeds the constructor argument of the
    // same name.
    content[ 0 ] = transform.getMxx();
    content[ 1 ] = transform.getMxy();
    content[ 2 ] = transform.getMyx();
    content[ 3 ] = transform.getMyy();
    content[ 4 ] = transform.getTx();
    content[ 5 ] = transform.getTy();

    return new Matrix2D( content[ 0 ], content[ 1 ], content[ 2 ], content[ 3 ], content[ 4 ],
                         content[ 5 ] );
  }

  public Transform toTransform(){
    // This JavaFX factory takes myx before mxy, unlike this class's constructor. Swapping them
    // would transpose the linear part.
    return Affine.affine(this.mxx, this.myx, this.mxy, this.myy, this.tx, this.ty);
  }
}
