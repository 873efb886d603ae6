/*
 * Holds one partition grid row's settings and layout results. Callers set minimum height, top
 * and bottom insets and tightness, and layout code records the original and computed height and
 * position. Setters for the caller's constraints reject negative values, or for tightness values
 * outside 0 to 1, while the original and computed values are stored as given. Descriptors order by
 * their integer index, which only code in this package can change.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

/** 
 * Container for data related to a row of a <b>PartitionGrid.</b>
 */
public class RowDescriptor implements Comparable {
    private double minimumHeight;
    private double topInset;
    private double bottomInset;
    private double computedHeight;
    private double computedPosition;
    /**
     * Stays 0.0 until setTightness is called, so an untouched row has the lowest allowed
     * tightness.
     */
    private double tightness;
    private double originalHeight;
    private double originalPosition;
    /**
     * Set by the constructor and changed only through the package-private setIndex; it is the sole
     * key used by compareTo.
     */
    private int index;
    /**
     * The constructor sets this to true; only setIndexFixed changes it.
     */
    private boolean indexFixed;

    /** Creates a new instance of <b>RowDescriptor.</b> */
    RowDescriptor( int index ) {
        this.index = index;
        indexFixed = true;
    }

    /**
     * Returns the index of this cell inside the grid.
     */
    public int getIndex() {
        return index;
    }

    /**
     * Changing the index changes the compareTo order, so any sorted collection that holds this
     * descriptor must be re-sorted afterwards.
     */
    void setIndex( int index ) {
        this.index = index;
    }

    /**
     * Compares cells by <b>Index.</b>
     */
    public int compareTo( Object obj ) {
        // Throws ClassCastException for any other type and NullPointerException for null.
        RowDescriptor desc = ( RowDescriptor ) obj;
        int ci = desc.index;
        // Explicit comparisons rather than index - ci, so indexes at the int extremes cannot
        // overflow the result.
        if( index < ci ) {
            return -1;
        } else if( index == ci ) {
            return 0;
        }
        return 1;
    }

    /** Returns the minimum height for this cell. */
    public double getMinimumHeight() {
        return minimumHeight;
    }

    /**
     * Sets the minimum height for this cell.
     * Negative values are rejected with an <b>IllegalArgumentException.</b>
     */
    public void setMinimumHeight( double minimumHeight ) {
        // Zero is accepted; only strictly negative heights are refused.
        if( minimumHeight < 0 ) {
            throw new IllegalArgumentException();
        }
        this.minimumHeight = minimumHeight;
    }

    public double getTopInset() {
        return topInset;
    }

    public void setTopInset( double topInset ) {
        if( topInset < 0 ) {
            throw new IllegalArgumentException();
        }
        this.topInset = topInset;
    }

    public double getBottomInset() {
        return bottomInset;
    }

    public void setBottomInset( double bottomInset ) {
        if( bottomInset < 0 ) {
            throw new IllegalArgumentException();
        }
        this.bottomInset = bottomInset;
    }

    /**
     * Returns the computed height of this cell.
     */
    public double getComputedHeight() {
        return computedHeight;
    }

    /**
     * Unlike the caller's constraints, computed and original values are not range-checked.
     */
    public void setComputedHeight( double computedHeight ) {
        this.computedHeight = computedHeight;
    }

    /** Returns the original height of this cell. */
    public double getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight( double originalHeight ) {
        this.originalHeight = originalHeight;
    }

    public double getOriginalPosition() {
        return originalPosition;
    }

    public void setOriginalPosition( double originalPosition ) {
        this.originalPosition = originalPosition;
    }

    public double getComputedPosition() {
        return computedPosition;
    }

    public void setComputedPosition( double computedPosition ) {
        this.computedPosition = computedPosition;
    }

    /**
     * Returns the degree of &quot;tightness&quot; of this cell, a value between 0.0 and 1.0.
     */
    public double getTightness() {
        return tightness;
    }

    /**
     * Sets the degree of &quot;tightness&quot; of this cell.
     * Values outside of the range 0.0 to 1.0 are rejected with an <b>IllegalArgumentException.</b>
     */
    public void setTightness( double tightness ) {
        // Both end points, 0.0 and 1.0, are accepted.
        if( tightness < 0 || tightness > 1 ) {
            throw new IllegalArgumentException();
        }
        this.tightness = tightness;
    }

    /**
     * Returns <b>true</b> if this cell requires its index to stay fixed.
     * This is the default.
     */
    public boolean isIndexFixed() {
        return indexFixed;
    }

    /**
     * Sets whether or not this cell requires its index to stay fixed.
     */
    public void setIndexFixed( boolean indexFixed ) {
        this.indexFixed = indexFixed;
    }
}
