/*
 * Adds a sort key to a point-based snap line. The delta passed at construction is stored apart
 * from the closest-point delta given to the base class, and compareTo orders lines by it, so
 * sorting a collection puts the smallest delta first.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.annotation.Internal;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.system.ResourceKey;

/**
 * This helper class is used for sorting a snap line collection in a delta ascending order.
 */
@Deprecated
@Internal
public class SortableSnapLine extends PointBasedSnapLine implements Comparable<SortableSnapLine> {

    private final double delta;

    public final double getDelta() { return delta; }

    public SortableSnapLine(
        IPoint tip,
        SnapLineOrientation orientation,
        SnapLineSnapType snapType,
        ResourceKey tag,
        PointD snappedPoint,
        MovementInfo movementInfo,
        double closestPointDelta,
        double delta) {
        super( tip, orientation, snapType, tag, snappedPoint, movementInfo, closestPointDelta );
        this.delta = delta;
    }

    /**
     * This instance is less than, equal or greater than /to the specified other {@link SortableSnapLine} if its Delta
     * property value is less than, equal or greater than /to the specified other value.
     * @param other the SortableSnapLine instance to compare with
     * @return a negative value, zero or a positive value if this delta is less than, equal to or greater than the other
     */
    @Override
    public final int compareTo(SortableSnapLine other) {
        // Example: deltas 2 and 5 give v = -3, which returns -1, so the first line sorts before
        // the second; equal deltas return 0.
        double v = delta - other.delta;
        return v > 0.0 ? 1 : v < 0.0 ? -1 : 0;
    }
}
