/*
 * Stores the routing state of one edge, with each per-end property held in a source field and a
 * target field and picked by a boolean that is true for the source end. It also keeps the edge's
 * list of line segments, which can be built one segment at a time, copied from a cursor or
 * replaced by a given list, plus a node, a routed flag and a public route index. Per-end flags
 * start out false, and candidates and segments stay null until set.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.Collection;

/**
 * Holds the routing state of an edge, separately for its source and target side.
 */
class EdgeInfo {
	private Edge edge;
	private YList lineSegments;
	private Node node;
	private YList sourceSegments;
	private YList targetSegments;
	private boolean sourceFixed;
	private boolean targetFixed;
	private boolean sourceBlocked;
	private boolean targetBlocked;
	private Collection targetCandidates;
	private Collection sourceCandidates;
	private boolean sourceMarked = false;
	private boolean targetMarked = false;
	private boolean routed;
	public int routeIndex;

	/**
	 * Pairs a sight patch with a port candidate; both fields are public and can be changed after
	 * construction.
	 */
	public static class SightPatchWithPortCandidate {
		public SightPatchWithPortCandidate( final SightPatch sightPatch, final PortCandidate portCandidate ) {
			this.sightPatch = sightPatch;
			this.portCandidate = portCandidate;
		}
		public SightPatch sightPatch;
		public PortCandidate portCandidate;
	}


	public EdgeInfo( final Edge e ) {
		edge = e;
	}
	public Edge getEdge() {
		return edge;
	}
	public boolean isMarked( final boolean source ) {
		return source ? sourceMarked : targetMarked;
	}
	public void setMarked( final boolean marked, final boolean source ) {
		if( source ) {
			sourceMarked = marked;
		} else {
			targetMarked = marked;
		}	
	}
	public boolean isBlocked( final boolean isSource ) {
		return isSource ? sourceBlocked : targetBlocked;
	}

	public Collection getCandidates( final boolean isSource ) {
		return isSource ? sourceCandidates : targetCandidates;
	}
	public boolean isFixed( final boolean source ) {
		return source ? sourceFixed : targetFixed;
	}
	public YList getSegments( final boolean source ) {
		return source ? sourceSegments : targetSegments;
	}
	public Node getNode() {
		return node;
	}
	public void setNode( final Node node ) {
		this.node = node;
	}
	/**
	 * Returns null rather than an empty cursor until a segment list is added, set or copied.
	 */
	public ICursor getSegmentCursor() {
		return lineSegments != null ? lineSegments.cursor() : null;
	}
	public boolean isRouted() {
		return routed;
	}
	public void setRouted( final boolean b ) {
		routed = b;
	}
	
	public void setCandidates( final boolean source, final Collection cands ) {
		if( source ) {
			sourceCandidates = cands;
		} else {
			targetCandidates = cands;
		}
	}
	
	public void setBlocked( final boolean source, final boolean blocked ) {
		if( source ) {
			sourceBlocked = blocked;
		} else {
			targetBlocked = blocked;
		}
	}
	
	public void setFixed( final boolean source, final boolean fixed ) {
		if( source ) {
			sourceFixed = fixed;
		} else {
			targetFixed = fixed;
		}
	}

	public void setSideSegments( final boolean source, final YList segments ) {
		if( source ) {
			sourceSegments = segments;
		} else {
			targetSegments = segments;
		}
	}

	/**
	 * The list is created on the first call, so segments build up in the order they are added.
	 */
	public void addLineSegment( final LineSegment ls ) {
		if( lineSegments == null ) {
			lineSegments = new YList();
		}
		lineSegments.add( ls );
	}
	/**
	 * Replaces the first (source) or last (target) line segment.
	 */
	public void setEndSegment( final boolean isSource, final LineSegment ls ) {
		// Nothing is replaced while no list exists; otherwise the first or last cell's value is
		// swapped in place and the list length stays the same.
		if ( lineSegments == null ) {
			return;
		}
		if ( isSource ) {
			lineSegments.firstCell().setInfo( ls );
		} else {
			lineSegments.lastCell().setInfo( ls );
		}
	}
	/**
	 *			Sets the SegmentList attribute of the EdgeInfo object
	 *
	 *@param	_lineSegments	The new SegmentList value
	 */
	public void setSegmentList( final YList _lineSegments ) {
		// The given list is stored by reference, so later addLineSegment or copySegments calls
		// also change the caller's list.
		lineSegments = _lineSegments;
	}
	public void copySegments( final ILineSegmentCursor cursor ) {
		if ( lineSegments == null ) {
			lineSegments = new YList();
		} else {
			lineSegments.clear();
		}
		// An existing list is cleared first, so afterwards it holds exactly the cursor's segments,
		// in order from first to last.
		for ( cursor.toFirst(); cursor.ok(); cursor.next() ) {
			lineSegments.add( ( LineSegment ) cursor.current() );
		}
	}

}
