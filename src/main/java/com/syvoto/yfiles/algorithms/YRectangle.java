package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

/**
 IPlane rectangle object.
 */
public class YRectangle extends YDimension implements IPlaneObject {

    @Deprecated
    /**
     * The x-coordinate of the left
     **/
    @Internal
    public final double x;

    @Deprecated
    /**
     * The y-coordinate of the top
     **/
    @Internal
    public final double y;

    /**
     * Filled lazily by getLocation, or set to the point passed to the constructor, so that point
     * is returned later as the location.
     */
    private YPoint cachedLocation;

    /**
     * Dummy constructor, only for ease of overriding.
     **/
    public YRectangle() {
        super(0, 0);
        this.y = 0;
        this.x = 0;
    }

    /**
     * Creates a rectangle that is based at the given location and has the given dimension.
     **/
    public YRectangle(YPoint location, YDimension dimension) {
        super(dimension.width, dimension.height);
        this.x = location.x;
        this.y = location.y;
        this.cachedLocation = location;
    }

    /**
     * Creates a rectangle having the given location and dimension.
     **/
    public YRectangle(double X, double Y, double W, double H) {
        super(W, H);
        this.x = X;
        this.y = Y;
    }

    /**
     * Computes the manhattan distance to another rectangle.
     * The manhattan distance is the sum of the differences between the minimal and maximal X values plus the sum of
     * differences between the minimal and maximal Y values.
     * @return 0 if the rectangles intersect
     */
    public double getManhattanDistance(YRectangle r) {
        YVector gapVector = gapVector(this, r);
        return gapVector.getX() + gapVector.getY();
    }

    /**
     * Per axis the gap is zero when the spans overlap or touch, else the distance between the
     * nearer edges; e.g. spans [0,2] and [5,6] give 3.
     */
    private static YVector gapVector(YRectangle r1, YRectangle r2) {
        YPoint r1LowerLeft = new YPoint(r1.getX(), r1.getY());
        YPoint r1UpperRight = new YPoint(r1.getX() + r1.getWidth(), r1.getY() + r1.getHeight());
        YPoint r2LowerLeft = new YPoint(r2.getX(), r2.getY());
        YPoint r2UpperRight = new YPoint(r2.getX() + r2.getWidth(), r2.getY() + r2.getHeight());

        double gapX = 0;
        if (r1UpperRight.getX() < r2LowerLeft.getX()) {
            gapX += Math.abs(r2LowerLeft.getX() - r1UpperRight.getX());
        } else if (r1LowerLeft.getX() > r2UpperRight.getX()) {
            gapX += Math.abs(r2UpperRight.getX() - r1LowerLeft.getX());
        }
        //now the y coordinate
        double gapY = 0;
        if (r1UpperRight.getY() < r2LowerLeft.getY()) {
            gapY += Math.abs(r2LowerLeft.getY() - r1UpperRight.getY());
        } else if (r1LowerLeft.getY() > r2UpperRight.getY()) {
            gapY += Math.abs(r2UpperRight.getY() - r1LowerLeft.getY());
        }

        return new YVector(gapX, gapY);
    }

    /**
    * Computes the euclidean distance (length) between two rectangles
    * @return 0 if the rectangles intersect
    */
    public double getEuclideanDistance(YRectangle r) {
        // Intersection uses strict comparisons, so touching rectangles skip this branch, but their
        // gap vector is zero as well.
        if (intersects(this, r)) {
            return 0;
        }
        return gapVector(this, r).length();
    }

    /**
     Returns the X            coordinate of this rectangle.
     @return The X            coordinate of this rectangle.
     */
    public final double getX() {
        return x;
    }


    /**
     Returns the Y            coordinate of this rectangle.
     @return The Y            coordinate of this rectangle.
     */
    public final double getY() {
        return y;
    }

    /**
     Returns the location of this rectangle.
     @return The top left corner of this rectangle.
     */
    public final YPoint getLocation() {
        if (cachedLocation == null) {
            cachedLocation = new YPoint(x, y);
        }
        return cachedLocation;
    }

    /**
     Returns the bounding            box of this rectangle.
     @return This rectangle.
     */
    @Override
    public YRectangle getBoundingBox() {
        return this;
    }


    /**
     Checks whether or not this rectangle contains            the specified coordinates.
     @return <code>true</code> if the            specified coordinates are inside this rectangle;
     <code>false</code> otherwise.
     */
    public boolean contains(double x, double y) {
        return contains(this.x, this.y, width, height, x, y, false);
    }

    /**
     Checks whether or not the point            (X, Y) is inside the given rectangle.
     @return <code>true</code> if            the point is inside the rectangle;
     <code>false</code> otherwise.
     */
    public final static boolean
    contains(double x, double y, double w, double h, double X, double Y) {
        return
                contains(x, y, w, h, X, Y, false);
    }

    public final static boolean
    contains(double x, double y, double w, double h,
             double X, double Y, boolean usesConventionalSemantic) {
        // The conventional form includes the right and bottom edges; the default excludes them, so
        // (x+w, y) is outside.
        if (usesConventionalSemantic)
            return X >= x && X - x <= w && Y >= y && Y - y <= h;
        else
            return X >= x && X - x < w && Y >= y && Y - y < h;
    }

    /** Checks whether the point is inside the rectangle.
     * The rectangle contains non-negative width and height, hence all
     * points on the right and bottom side are considered "outside" of the rectangle!  */
    public boolean contains(YPoint point) {
        return contains(point.x, point.y);
    }

    public boolean contains(YRectangle r) {
        return contains(r.x, r.y, r.width, r.height);
    }

    public boolean contains(double x, double y, double w, double h) {
        // With the default half-open test, the far corner x+w, y+h must lie strictly inside, so a
        // rectangle does not contain an equal copy of itself.
        return contains(x, y) && contains(x + w, y + h);
    }

    /**
     Checks whether or not this rectangle            intersects with the other rectangle.
     @return <code>true</code> if this            rectangle intersects with the other rectangle;
     <code>false</code> otherwise.
     */
    public final static boolean intersects(YRectangle r1, YRectangle r2) {
        // Strict inequalities: rectangles sharing only an edge or corner do not intersect.
        return r1.x + r1.width > r2.x && r1.y + r1.height > r2.y
                && r1.x < r2.x + r2.width && r1.y < r2.y + r2.height;
    }

    @Override
    public String toString() {
        return  "["
        + x + ','
        + y + ','
        + width + ','
        + height + ']';
    }

    @Override
    public int hashCode() {
        // x is shifted before mixing with y so that swapped coordinates do not hash the same; the
        // width and height part comes from the superclass hash.
        long l = (Double.doubleToLongBits(x + 0.0d) >> 1) ^ Double.doubleToLongBits(y + 0.0d);
        return super.hashCode() << 1 ^ (int)(l ^ (l >> 32));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof YRectangle) {
            YRectangle r = (YRectangle)o;
            // Uses == on doubles, so 0.0 and -0.0 are equal here, and hashCode treats them alike;
            // NaN coordinates never compare equal.
            return r.x == x && r.y == y && r.width == width && r.height == height;
        }
        return false;
    }

    @Override
    public int compareTo(Object o) {
        // Throws ClassCastException for non-rectangles; orders by x, then y, then by the
        // superclass comparison of the dimension.
        YRectangle r = (YRectangle)o;
        if (x < r.x) {
            return -1;
        }
        if (x > r.x) {
            return 1;
        }
        if (y < r.y) {
            return -1;
        }
        if (y > r.y) {
            return 1;
        }
        return super.compareTo(o);
    }
}
