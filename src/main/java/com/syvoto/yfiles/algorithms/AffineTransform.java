/*
 * Holds a 2D affine transform as six doubles and uses it to map single points or packed coordinate
 * arrays. Every modifier (translate, scale, rotate, shear) builds a small transform and passes it
 * to concatenate, which folds it into the stored matrix. Points are mapped with the stored entries
 * as they stand at call time, so the order in which modifiers are called decides the combined
 * effect. getMatrix is the only way entries leave an instance; copying, concatenation and equality
 * all read the other operand through it.
 */
package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.ICloneable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.TypeExtensions;

/**
 * A <code>AffineTransform</code> is an internal class used for simple transformation
 * calculations on {@link Point2D} instances or on coordinates given in double precision.
 * @see #transform(Point2D,Point2D)
 * @see #transform(double[],int,double[],int,int)
 */
@Internal
@Deprecated
public class AffineTransform implements ICloneable {

    /**
     * A point (x, y) maps to (m00*x + m01*y + m02, m10*x + m11*y + m12): m02 and m12 are the
     * translation part and the other four are the linear part.
     */
    private double m00;
    private double m10;
    private double m01;
    private double m11;
    private double m02;
    private double m12;

    /**
     * Creates a new instance of this class that represents the identity transform.
     */
    public AffineTransform() {
        m00 = 1.0;
        m10 = 0.0;
        m01 = 0.0;
        m11 = 1.0;
        m02 = 0.0;
        m12 = 0.0;
    }

    /**
     * Arguments follow the same column order that getMatrix writes, so a matrix read out can be
     * passed straight back in.
     */
    public AffineTransform(double m00, double m10, double m01, double m11, double m02, double m12) {
        this.m00 = m00;
        this.m10 = m10;
        this.m01 = m01;
        this.m11 = m11;
        this.m02 = m02;
        this.m12 = m12;
    }

    /**
     * Needs an array of at least six entries in the order m00, m10, m01, m11, m02, m12; only the
     * first six are read.
     */
    public AffineTransform(double[] matrix) {
        m00 = matrix[0];
        m10 = matrix[1];
        m01 = matrix[2];
        m11 = matrix[3];
        m02 = matrix[4];
        m12 = matrix[5];
    }

    public AffineTransform(AffineTransform transform) {
        //fetch the matrix elements
        double[] matrix = new double[6];
        // Passing a length-6 array makes getMatrix fill all six entries, translation included.
        transform.getMatrix(matrix);

        //set the local entries
        m00 = matrix[0];
        m10 = matrix[1];
        m01 = matrix[2];
        m11 = matrix[3];
        m02 = matrix[4];
        m12 = matrix[5];
    }

    /**
     * Creates a new instance of this class that translates by the given amount of x and
     * y specified.
     * @return the created instance of this class
     */
    public static final AffineTransform getTranslateInstance(double tx, double ty) {
        return new AffineTransform(1.0, 0.0, 0.0, 1.0, tx, ty);
    }

    /**
     * Creates a new instance of this class that scales the coordinates of the transformed
     * {@link Point2D} by the given factors.
     * @return the created instance of this class
     */
    public static final AffineTransform getScaleInstance(double sx, double sy) {
        return new AffineTransform(sx, 0.0, 0.0, sy, 0.0, 0.0);
    }

    /**
     * Concatenates the given transform to this one
     */
    public void concatenate(AffineTransform transform) {
        // Multiplies this matrix by the given one on the right, so the given transform is applied
        // to points first and this one second. Example: start with identity, translate(5, 0) gives
        // m02 = 5; then scale(2, 2) gives m00 = m11 = 2 and m02 = 1*0 + 0*0 + 5 = 5, so (1, 1)
        // maps to (2*1 + 5, 2*1) = (7, 2): the scale acts before the translation.
        double[] other = new double[6];
        transform.getMatrix(other);

        double[] result = new double[6];
        result[0] = m00 * other[0] + m01 * other[1];
        result[1] = m10 * other[0] + m11 * other[1];
        result[2] = m00 * other[2] + m01 * other[3];
        result[3] = m10 * other[2] + m11 * other[3];
        result[4] = m00 * other[4] + m01 * other[5] + m02;
        result[5] = m10 * other[4] + m11 * other[5] + m12;

        //set the local transform matrix elements
        this.m00 = result[0];
        this.m10 = result[1];
        this.m01 = result[2];
        this.m11 = result[3];
        this.m02 = result[4];
        this.m12 = result[5];
    }

    /**
     * Concatenates a translation transform by the given amounts of tx and ty.
     */
    public void translate(double tx, double ty) {
        concatenate(new AffineTransform(1.0, 0.0, 0.0, 1.0, tx, ty));
    }

    /**
     * Concatenates a scaling transform by the given factors to this transform.
     */
    public void scale(double sx, double sy) {
        concatenate(new AffineTransform(sx, 0.0, 0.0, sy, 0.0, 0.0));
    }

    /**
     * Transforms the given source {@link Point2D} by applying this transform and storing the
     * result in the given destination {@link Point2D} returning the latter. If the destination
     * is <code>null</code>, a new {@link Point2D} is returned.
     */
    public Point2D transform(Point2D src, Point2D dst) {
        double x = src.getX();
        double y = src.getY();
        // Both source coordinates are read before anything is written, so src and dst may be the
        // same object.
        Point2D p = new Point2D(m00 * x + m01 * y + m02, m10 * x + m11 * y + m12);
        if (dst == null) return p;

        dst.setLocation(p.getX(), p.getY());
        return dst;
    }

    /**
     * Applies this transform onto <code>count</code> points provided by <code>src</code>
     * starting at <code>srcOff</code> and stores the new coordinates in <code>dst</code>
     * starting at <code>dstOff</code>.
     */
    public void transform(double[] src, int srcOff, double[] dst, int dstOff, int count) {

        //choose appropriate transform direction
        int src_from, src_incr, dst_from, dst_incr;
        // When both ranges share one array and the destination starts inside the source range
        // after its start, a forward pass would overwrite pairs before reading them, so the loop
        // walks backwards from the last pair. Example: srcOff 0, dstOff 2, count 3 starts at
        // source index 4 and destination index 6. Every other layout runs forward.
        if (src == dst && srcOff < dstOff && dstOff < srcOff + (count * 2)) {
            src_from = srcOff + count * 2 - 2;
            src_incr = -2;
            dst_from = dstOff + count * 2 - 2;
            dst_incr = -2;
        } else {
            src_from = srcOff;
            src_incr = 2;
            dst_from = dstOff;
            dst_incr = 2;
        }

        //do the transformation
        for (int i = 0, src_index = src_from, dst_index = dst_from;
                i < count;
                i++, dst_index += dst_incr, src_index += src_incr) {
            double x = src[src_index];
            double y = src[src_index + 1];
            dst[dst_index] = x * m00 + y * m01 + m02;
            dst[dst_index + 1] = x * m10 + y * m11 + m12;
        }

    }

    /**
     * Concatenates the currently prepared transformation by a rotation around
     * the origin by the given <code>theta</code>.
     */
    public void rotate(double theta) {
        // Values below 1e-15 are forced to exactly zero so quarter-turn rotations keep exact
        // entries; for example cos(PI/2) is about 6.1e-17 and becomes 0. The resulting matrix maps
        // (1, 0) to (cos, sin).
        double costheta = Math.cos(theta);
        double sintheta = Math.sin(theta);
        //snap values that are almost zero to exactly zero
        if (Math.abs(sintheta) < 1e-15) {
            sintheta = 0.0;
        }
        if (Math.abs(costheta) < 1e-15) {
            costheta = 0.0;
        }
        concatenate(new AffineTransform(costheta, sintheta, -sintheta, costheta, 0.0, 0.0));
    }

    /**
     * Stores a double representation of the transformation matrix into the given array.
     */
    public void getMatrix(double[] matrix) {
        // A length-6 array receives the whole matrix; a length-4 array receives only the linear
        // part without translation; arrays of any other length are left unchanged.
        if (matrix.length == 6) {
            matrix[0] = m00;
            matrix[1] = m10;
            matrix[2] = m01;
            matrix[3] = m11;
            matrix[4] = m02;
            matrix[5] = m12;
        }

        if (matrix.length == 4) {
            matrix[0] = m00;
            matrix[1] = m10;
            matrix[2] = m01;
            matrix[3] = m11;
        }
    }

    /**
     * Returns a new instance of this class which is configured in the same way as this one.
     * @return a clone of this instance
     */
    @Override
    public AffineTransform clone() {
        return new AffineTransform(m00, m10, m01, m11, m02, m12);
    }

    /**
     * Delivers the same hash code for two different instances carrying the same configuration.
     */
    @Override
    public int hashCode() {
        // Mixes all six entries in a fixed order with multiplier 37, so instances that compare
        // equal under equals produce the same value.
        int seed = 23;
        seed = 37 * seed + Point2D.doubleHash(m00);
        seed = 37 * seed + Point2D.doubleHash(m10);
        seed = 37 * seed + Point2D.doubleHash(m01);
        seed = 37 * seed + Point2D.doubleHash(m11);
        seed = 37 * seed + Point2D.doubleHash(m02);
        seed = 37 * seed + Point2D.doubleHash(m12);
        return seed;
    }

    /**
     * Compares the given object with this one.
     * @param obj the object to be compared with this one
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AffineTransform)) {
            return false;
        }

        // The comparison uses exact double equality on all six entries with no tolerance, so
        // transforms that differ only by rounding are unequal.
        double[] matrix = new double[6];
        ((AffineTransform) obj).getMatrix(matrix);

        return (m00 == matrix[0] && m10 == matrix[1] && m01 == matrix[2] && m11 == matrix[3]
                && m02 == matrix[4] && m12 == matrix[5]);
    }

    /**
     * Concatenates a shearing transform by the given amount to this transform.
     */
    public void shear(double shx, double shy) {
        concatenate(new AffineTransform(1.0d, shy, shx, 1.0d, 0.0d, 0.0d));
    }

    /**
     * Prints the matrix row by row, [m00, m01, m02] then [m10, m11, m12], which differs from the
     * column order used by getMatrix.
     */
    @Override
    public String toString() {
        return TypeExtensions.getFullName(getClass()) +
                "[[" + m00 + "," + m01 + "," + m02 + "],[" + m10 + "," + m11 + "," + m12 + "]]";
    }


}
