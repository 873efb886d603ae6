/*
 * Represents one patch in the edge placement network. It holds a list of edge-end reservations
 * ordered by coordinate and links to neighboring patches in the levels above and below.
 * Reservations are only accepted within the patch's getMin to getMax range. The list is created
 * lazily on the first accepted one, so hasReservations reports whether any was ever added, not
 * whether one remains. Neighbor links are kept as two plain lists. replacePatch edits the
 * neighbors' back links, not this patch's own lists, so a caller changing both sides must update
 * each one.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Holds the data of a patch used in edge placement: its reservations
 * and its links to the patches above and below.
 */
class RoutePatch extends CandidateDataProvider
{
    private int sequence;

    /** For each patch, we have a list of chosen places. */
    protected YList reservations;

    /** We build a network of patches.  Patches in the levels
     *  above and below at each patch. */
    public YList upperPatches = new YList();
    /**
     * Neighbor lists may hold duplicates; removePatch drops only the first occurrence.
     */
    public YList lowerPatches = new YList();

    /** Determines if a patch has been fixed in location. */
    protected boolean fixed;

    /** Saved lower and upper bounds of the patch, see saveBounds. */
    protected double savedMin;
    protected double savedMax;

    public YList sourceSide;
    public YList targetSide;

    protected double startCoord;
    protected double endCoord;

    public RoutePatch(double x1, double y1,
            double x2, double y2, boolean horizontal) {
        super(x1, y1, x2, y2, horizontal);
    }

    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    public double getSavedMin() {
        return savedMin;
    }

    public void setSavedMin(double savedMin) {
        this.savedMin = savedMin;
    }

    public double getSavedMax() {
        return savedMax;
    }

    public void setSavedMax(double savedMax) {
        this.savedMax = savedMax;
    }

    public void setSourceSide(YList sourceSide) {
        this.sourceSide = sourceSide;
    }

    public void setTargetSide(YList targetSide) {
        this.targetSide = targetSide;
    }

    /**
     * @return the startCoord
     */
    public double getStartCoord() {
        return startCoord;
    }

    /**
     * @param startCoord the startCoord to set
     */
    public void setStartCoord(double startCoord) {
        this.startCoord = startCoord;
    }

    /**
     * @return the endCoord
     */
    public double getEndCoord() {
        return endCoord;
    }

    /**
     * @param endCoord the endCoord to set
     */
    public void setEndCoord(double endCoord) {
        this.endCoord = endCoord;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public YList getReservations() {
        return reservations;
    }

    public boolean hasReservations()
    {
        return reservations != null;
    }

    /**
     * Moves the given list's entries to the end of the upper or lower neighbor list using
     * YList.splice.
     */
    public void spliceAll(boolean upper, YList nodePatches) {
        if (upper) {
            upperPatches.splice(nodePatches);
        } else {
            lowerPatches.splice(nodePatches);
        }
    }

    public void addPatch(boolean upper, RoutePatch cand) {
        if (upper) {
            upperPatches.add(cand);
        } else {
            lowerPatches.add(cand);
        }
    }

    /**
     * Compares by identity and stops after the first match, so other copies of cand stay in the
     * list.
     */
    public void removePatch(boolean upper, RoutePatch cand) {
        YList relatives = upper ? upperPatches : lowerPatches;
        for (ICursor c = relatives.cursor(); c.ok(); c.next()) {
            if (cand == c.current()) {
                relatives.removeAt(c);
                return;
            }
        }
    }

    public void clearPatches(boolean upper) {
        YList relatives = upper ? upperPatches : lowerPatches;
        relatives.clear();
    }

    /**
     * In the back links of the upper or lower patches, replace all
     * occurrences of this patch with repl, or remove them if repl is null.
     */
    public void replacePatch(boolean upper,
                             RoutePatch repl) {
        YList relatives = upper ? upperPatches : lowerPatches;
        if (repl == null) {
            for (ICursor c1 = relatives.cursor(); c1.ok(); c1.next()) {
                RoutePatch cand = (RoutePatch) c1.current();
                YList backLinks = upper ? cand.lowerPatches : cand.upperPatches;
                for (ICursor c2 = backLinks.cursor(); c2.ok(); c2.next()) {
                    RoutePatch backLink = (RoutePatch) c2.current();
                    if (this == backLink) {
                        backLinks.removeAt(c2);
                    }
                }
            }
        } else {
            for (ICursor c1 = relatives.cursor(); c1.ok(); c1.next()) {
                RoutePatch cand = (RoutePatch) c1.current();
                YList backLinks = upper ? cand.lowerPatches : cand.upperPatches;
                for (ListCell lc = backLinks.firstCell(); lc != null;
                        lc = backLinks.succCell(lc)) {
                    RoutePatch backLink = (RoutePatch) lc.getInfo();
                    if (this == backLink) {
                        backLinks.setInfo(lc, repl);
                    }
                }
            }
        }
    }

    /**
     * One reserved position on a patch for one end of one edge. An edge can hold two reservations
     * on the same patch, told apart by sourceEnd.
     */
    public static class Reservation {

        /** The edge that reserved a place on the patch */
        public Edge e;

        /** The actual x-coordinate (for vertical patches) or y-coordinate (for
         *  horizontal patches) of the reservation.
         */
        public double coord;

        /** Which side of the patch is being used. */
        public byte side;

        /** an edge may reserve places on the patch for the edge's source AND
         *  target.
         */
        public boolean sourceEnd;

        public Reservation(Edge edge, double coord, byte side, boolean sourceEnd) {
            this.e = edge;
            this.coord = coord;
            this.side = side;
            this.sourceEnd = sourceEnd;
        }

        @Override
		public String toString() {
            return "[e=" + e + "; coord=" + coord + "; side=" + side +
                    "; sourceEnd=" + sourceEnd + "]";
        }
    }

    /**
     * Keeps the list sorted by coord ascending. The scan passes every entry with an equal or
     * smaller coord, so a new entry goes after equal ones. With entries at 10, 20, 20 and 30,
     * adding 20 places it between the second 20 and 30. No duplicate check is made here, unlike
     * insertReservation.
     */
    public void addReservation(Edge edge, double coord,
                             byte side, boolean sourceEnd) {
        // Coordinates outside the patch range are dropped silently, and the list stays null if it
        // was.
        if (coord < this.getMin() || coord > this.getMax()) {
            return;
        }
        if (reservations != null) {
            boolean inserted = false;
            for (ListCell lc = reservations.firstCell(); !inserted && lc != null;) {
                Reservation r = (Reservation) lc.getInfo();
                if (r.coord <= coord) {
                    lc = reservations.succCell(lc);
                } else {
                    Reservation newRes = new Reservation(edge, coord,
                                                         side, sourceEnd);
                    lc = reservations.insertBefore(newRes, lc);
                    inserted = true;
                }
            }
            if (!inserted) {
                Reservation newRes = new Reservation(edge, coord,
                                                         side, sourceEnd);
                reservations.add(newRes);
            }
        } else {
            reservations = new YList();
            Reservation newRes = new Reservation(edge, coord,
                                                     side, sourceEnd);
            reservations.add(newRes);
        }
    }
    
    /**
     * Same ordering as addReservation, but it adds the given object itself. It is ignored when the
     * same edge end is already reserved at exactly the same coordinate. Other reservations at that
     * coordinate are passed over, so the new one lands after them.
     */
    public void insertReservation(Reservation newRes) {
        if (newRes.coord < this.getMin() || newRes.coord > this.getMax()) {
            return;
        }
        if (reservations == null) {
            reservations = new YList();
            reservations.add(newRes);
        } else {
            boolean inserted = false;
            for (ListCell lc = reservations.firstCell(); !inserted && lc != null;) {
                double resCoord = ((Reservation) lc.getInfo()).coord;
                if (resCoord < newRes.coord) {
                    lc = reservations.succCell(lc);
                } else if (resCoord > newRes.coord) {
                    reservations.insertBefore(newRes, lc);
                    inserted = true;
                } else {
                    //equal coordinates: the same edge end is not reserved twice
                    final Reservation r = (Reservation) lc.getInfo();
                    if (r.e == newRes.e && r.sourceEnd == newRes.sourceEnd) {
                        inserted = true;
                    } else {
                        lc = reservations.succCell(lc);
                    }
                }
            }
            if (!inserted) {
                reservations.add(newRes);
            }
        }
    }
    
    

    /**
     * Removes the first reservation of the given edge end at the given coordinate.
     *
     * @param edge the edge of the reservation
     * @param coord the coordinate of the reservation
     * @param sourceEnd whether the reservation is for the source end
     */
    public void removeMatchingReservation( Edge edge,
                                  double coord,
                                  boolean sourceEnd) {

        if (reservations == null) {
            return;
        }
        boolean removed = false;
        // Matches by exact double equality on coord, so a coordinate that differs by rounding
        // finds nothing. At most one entry is removed.
        for (ICursor c = reservations.cursor(); c.ok() && !removed; c.next()) {
            Reservation r = (Reservation) c.current();
            if (edge == r.e && coord == r.coord &&
                    sourceEnd == r.sourceEnd) {
                reservations.removeAt(c);
                removed = true;
            }
        }

    }

    public void removeReservation(Reservation rr) {
        if (reservations == null) {
            return;
        }
        boolean removed = false;
        for (ICursor c = reservations.cursor(); c.ok() && !removed; c.next()) {
            // Matches by identity only, so an equal but distinct Reservation object is not
            // removed.
            if (rr == (Reservation) c.current()) {
                reservations.removeAt(c);
                removed = true;
            }
        }
    }

    /**
     * Copies only one bound per call: the current minimum when min is true, otherwise the current
     * maximum.
     */
    public void saveBounds( boolean min )
    {
      if( min )
      {
        savedMin = getMin();
      }
      else
      {
        savedMax = getMax();
      }
    }
}
