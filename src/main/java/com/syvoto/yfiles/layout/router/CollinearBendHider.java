/*
 * Removes bends that lie on a straight line with their neighbours from the selected edges, runs
 * the core layouter on the shortened paths, then puts the removed bends back at the same relative
 * positions on the segment found at the recorded index. Each run of collinear bends becomes a
 * PathBends holding the edge, a point index and each bend's distance from the run's start as a
 * fraction of the segment length.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollinearBendHider extends AbstractLayoutStage {

	/**
	 * The data provider key which holds a boolean value for every {@link Edge}, indicating whether
	 * this edge should be considered by this stage.
	 */
	public static final Object SELECTED_EDGES_DPKEY = "CollinearBendHider#SELECTED_EDGES";

	public CollinearBendHider( final ILayouter coreLayouter ) {
		super( coreLayouter );
	}



	public boolean canLayout( final LayoutGraph graph ) {
		return true;
	}

	public void doLayout( final LayoutGraph graph ) {
		final List bends = new ArrayList();

		// remove collinear bends and remember their relative positions on the remaining segments
		final IDataProvider selectedEdges = graph.getDataProvider( SELECTED_EDGES_DPKEY );
		for ( final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
			final Edge edge = ec.edge();
			// A missing data provider means every edge is handled. The second point is read
			// without a check, so each path needs at least two points.
			if ( selectedEdges == null || selectedEdges.getBool( edge ) ) {
				final YList points = graph.getPathList( edge );
				final int oldSize = points.size();
				final ListCell plc = points.firstCell();
				YPoint start = ( YPoint ) plc.getInfo();
				final ListCell nlc1 = plc.succ();
				
				YPoint p = ( YPoint ) nlc1.getInfo();
				boolean add = false;
				int i = 1;
				PathBends pb = new PathBends( edge, i );
				
				for ( ListCell nlc = nlc1.succ(); nlc != null; nlc = nlc.succ() ) {
					final YPoint np = ( YPoint ) nlc.getInfo();
					// When p is collinear with start and np, p's cell is removed and the segment
					// grows to np while start stays put, so every recorded distance is measured
					// from the same start.
					add = Geom.collinear( start, np, p );
					if ( add ) {
						pb.distances.add( new Double( start.distanceTo( p ) ) );
						points.removeCell( nlc.pred() );
						p = np;
					} else {
						// A real corner ends the run: its bends are scaled against start to p and
						// kept, and a new run begins at p with index i + 1.
						flushBends( start, p, pb, bends );
						pb = new PathBends( edge, i + 1 );
						start = p;
						p = np; 
					}
					i++;
				}
				add = pb.hasNoBends();
				if( !add ) {
					flushBends( start, p, pb, bends );
				}
				
				if ( points.size() < oldSize  ) {
					graph.setPath( edge, points );
				}
			}
		}
		
		getCoreLayouter().doLayout( graph );
		
		// reinsert the removed bends on the routed segments
		for( final Iterator it = bends.iterator(); it.hasNext(); ) {
			final PathBends pb = ( PathBends ) it.next();
			final YList points = graph.getPathList( pb.edge );
			ListCell lc = points.firstCell();
			int i = pb.bendIndex;
			YPoint start = ( YPoint ) points.first();
			// Walks bendIndex cells from the front, leaving lc on that cell and start on the one
			// before it. If the routed path is too short, lc is null and the run is dropped.
			for( ; lc != null && i > 0; i-- ) {
				if( i == 1 ) {
					start = ( YPoint ) lc.getInfo(); 
				}
				lc = lc.succ();
			}
			if( lc != null ) {
				final YPoint end = ( YPoint ) lc.getInfo();
				for( final Iterator distances = pb.distances.iterator(); distances.hasNext();  ) {
					final double d = ( ( Double ) distances.next() ).doubleValue();
					// For example, d = 0.2 between (0,0) and (10,0) gives (2,0). Inserting each
					// point before lc keeps the bends in their recorded order.
					points.insertBefore( new YPoint( start.x + d * ( end.x - start.x ), start.y + d * ( end.y - start.y ) ), lc );
				}
				graph.setPath( pb.edge, points );
			}
		}
	}

	private final void flushBends( final YPoint start, final YPoint p, final PathBends pb, final List bends ) {
		if ( pb.hasNoBends() ) {
			// nothing to do
			return;
		}
		pb.normalizeBends( start, p );
		bends.add( pb );
	}

	private static class PathBends {
		Edge edge;
		int bendIndex;
		List distances = new ArrayList();
		public PathBends( final Edge edge, final int bendIndex ) {
			this.edge = edge;
			this.bendIndex = bendIndex;
		}
		public boolean hasNoBends() {
			return distances.isEmpty();
		}
		public void normalizeBends( final YPoint p1, final YPoint p2 ) {
			final double distance = p1.distanceTo( p2 );
			// Bends at distances 2 and 5 on a segment of length 10 become 0.2 and 0.5. A
			// zero-length segment leaves the values unscaled.
			if( distance > 0 ) {
				final List newDistances = new ArrayList();
				for( final Iterator it = distances.iterator(); it.hasNext(); ) {
					final Double distance2 = ( Double ) it.next();
					newDistances.add( new Double( distance2.doubleValue() / distance ) );
				}
				distances = newDistances;
			}
		}
	}

}
