/*
 * Holds an ordered pair of segment groups as a value key. Crossing counting puts these keys in a
 * set so the same group pair, met through several edge cell infos, adds its crossings once per
 * cell. Equality needs both groups present on both sides and equal in the same order. The hash
 * combines the two group hashes with factor 31. Also nests comparators that order row and column
 * descriptors by ascending original position, and an immutable record of a cell id, a position and
 * a crossing count.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.layout.hierarchic.incremental.ColumnDescriptor;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionCellId;
import com.syvoto.yfiles.layout.hierarchic.incremental.RowDescriptor;

import java.util.Comparator;

/**
 * Info about a segment group pair at an edge crossing.
 */
class SegmentGroupPair {
  /**
   * The first segment group.
   */
  private SegmentGroup startGroup;
  /**
   * The second segment group.
   */
  private SegmentGroup endGroup;

  /**
   * Creates a new instance of <code>SegmentGroupPair</code> for the given parameter.
   * @param startGroup the first segment group.
   * @param endGroup the second segment group.
   */
  SegmentGroupPair(SegmentGroup startGroup, SegmentGroup endGroup) {
    this.startGroup = startGroup;
    this.endGroup = endGroup;
  }

  /**
   * Overwritten to base equality on equality of <code>startGroup</code> and <code>endGroup</code>.
   * @param obj the object to test for equality.
   * @return true if the given object is equal to this object, false otherwise.
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    else if (!(obj instanceof SegmentGroupPair)) {
      return false;
    }
    SegmentGroupPair other = (SegmentGroupPair) obj;
    // A pair with a null group equals only itself, through the identity check above; two such
    // pairs with equal groups are still different.
    return
            startGroup != null && endGroup != null && other.startGroup != null && other.endGroup != null &&
            startGroup.equals(other.startGroup) && endGroup.equals(other.endGroup);
  }

  /**
   * Overwritten to base hash code calculation on hash code of <code>startGroup</code> and <code>endGroup</code>.
   * @return the hash code of this object.
   */
  @Override
  public int hashCode() {
    // The order of the groups matters, so (a, b) and (b, a) usually hash differently. A null group
    // falls back to the identity hash, which matches equals treating such pairs as unique.
    return
            (startGroup != null ? startGroup.hashCode() : super.hashCode()) * 31 +
            (endGroup != null ? endGroup.hashCode() : super.hashCode());
  }

  private static final class RowOrderComparator implements Comparator {
    public RowOrderComparator() {
    }

    @Override
    public final int compare(Object rowDesc1, Object rowDesc2) {
      double layerPos1 = ((RowDescriptor) rowDesc1).getOriginalPosition();
      double layerPos2 = ((RowDescriptor) rowDesc2).getOriginalPosition();
      // Lower original position sorts first. Equal positions, or a NaN on either side, give 0.
      if (layerPos1 < layerPos2) {
        return -1;
      } else if (layerPos1 > layerPos2) {
        return +1;
      } else {
        return 0;
      }
    }
  }

  private static final class ColumnOrderComparator implements Comparator {
    public ColumnOrderComparator() {
    }

    @Override
    public final int compare(Object colDesc1, Object colDesc2) {
      double layerPos1 = ((ColumnDescriptor) colDesc1).getOriginalPosition();
      double layerPos2 = ((ColumnDescriptor) colDesc2).getOriginalPosition();
      // This follows the same ascending rule as RowOrderComparator, applied to column descriptors.
      if (layerPos1 < layerPos2) {
        return -1;
      } else if (layerPos1 > layerPos2) {
        return +1;
      } else {
        return 0;
      }
    }
  }

  /**
   * Immutable triple of a cell id, a position and a crossing count.
   */
  private static class CellCrossingCandidate {
    public final PartitionCellId cellId;
    public final int position;
    public final int crossingCount;

    public CellCrossingCandidate(PartitionCellId cellId, int position, int crossingCount) {
      this.cellId = cellId;
      this.position = position;
      this.crossingCount = crossingCount;
    }
  }

}
