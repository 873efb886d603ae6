/*
 * Keeps the relative endpoint positions of edges whose port constraints are strong fixed across a
 * run of the core layout. Before the core runs, it reads the source and target constraint
 * providers registered under the PortConstraintKeys keys and copies each strong end's relative
 * point into a hashed edge map. After the core finishes, it writes those saved points back onto
 * the same edges. Ends with weak constraints or none keep whatever the core produced, and this
 * stage sets no bend points.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * A layout stage that makes sure that the relative port locations of edges with
 * {@link com.syvoto.yfiles.layout.PortConstraint#isStrong() strong} {@link com.syvoto.yfiles.layout.PortConstraint PortConstraints}
 * are kept by the core layout algorithm.
 * <p>
 * The relative source and target points of such edges are stored before the core layout runs and
 * restored afterwards.
 * </p>
 */
public class PortConstraintEnforcementStage extends AbstractLayoutStage
{
	/**
	 * Always returns true.
	 */
	public boolean canLayout(final LayoutGraph graph)
	{
		// The stage itself imposes no condition on the graph.
		return true;
	}


	/**
	 * Stores the relative port locations of all edges with strong source or target port constraints,
	 * runs the core layout algorithm and then restores the stored port locations.
	 */
	public void doLayout(final LayoutGraph graph)
	{
		// port constraints for sources and targets
		final IDataProvider dpSources = graph.getDataProvider( PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
		// Either provider may be absent, and a null provider just means no end of that kind is
		// saved.
		final IDataProvider dpTargets = graph.getDataProvider( PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);

		// save the endpoint coordinates of the strong constraints
		final IEdgeMap edgelessSourcePoints = Maps.createHashedEdgeMap();
		final IEdgeMap edgelessTargetPoints = Maps.createHashedEdgeMap();

		for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {

			final Edge e = ec.edge();
			if( LayoutGraph.controlFlowFlag ) {
				return;
			}

			if( dpSources != null ) {
				// A point is saved only when a constraint is present and strong; null entries and
				// weak constraints are skipped.
				final PortConstraint pcArray = (PortConstraint)dpSources.get( e );
				if( pcArray != null && pcArray.isStrong() ) {
					edgelessSourcePoints.set( e, graph.getSourcePointRel( e ));
				}
			}

			if( dpTargets != null ) {
				final PortConstraint pcArray = (PortConstraint)dpTargets.get( e );
				if( pcArray != null && pcArray.isStrong() ) {
					edgelessTargetPoints.set( e, graph.getTargetPointRel( e ));
				}
			}
		}


		// run the core layout
		doLayoutCore( graph );

		// restore the port coordinates stored above
		for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ) {
			final Edge e = ec.edge();

			{
				//restore source port coordinate of a strong constraint
				final YPoint cSource = (YPoint)edgelessSourcePoints.get( e );
				// An edge with no saved point here, such as one whose source constraint was weak,
				// is left with the source point the core layout chose.
				if( cSource != null ) {
					graph.setSourcePointRel( e, cSource );
				}
			}

			{
				//restore target port coordinate of a strong constraint
				final YPoint cTarget = (YPoint)edgelessTargetPoints.get( e );
				if( cTarget != null ) {
					graph.setTargetPointRel( e, cTarget );
				}
			}

			ec.next();
			if( LayoutGraph.controlFlowFlag ) {
				break;
			}
		}
	}
}
