/*
 * Runs the core layout, then simplifies every edge path. It builds a list of the edge's absolute
 * source point, its bends and its target point. When only-straight removal is off, it first merges
 * neighbouring points that lie closer than epsilon. It then deletes each middle point that is
 * collinear with the last kept point and the following point. The test is made on exact
 * coordinates and again on coordinates rounded to scale decimal places. If anything was removed,
 * the endpoint entries are dropped and the remaining bends are written back to the edge.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * An ILayoutStage that removes collinear bends.
 * This stage takes the edge paths computed by the core layout algorithm,
 * removes overlapping bends unless only straight bend removal is enabled, and removes collinear points and bends.
 * Whether only bends on an implicit straight line between the two neighboring points / bends are removed can be set using
 * {@link RemoveCollinearBendsStage#setOnlyStraightBendRemovalEnabled} .
 */
public class RemoveCollinearBendsStage extends AbstractLayoutStage
{
	/**
	 * Initiates a new RemoveCollinearBendsStage.
	 */
	public RemoveCollinearBendsStage()
	{
		// The stage starts with a null core algorithm; applyLayout still calls applyLayoutCore
		// before cleaning paths.
		super((ILayoutAlgorithm) null);
	}


	/**
	 * Used as the exponent in 10^scale inside roundToScale, so fractional values are accepted.
	 * Example: with scale 2, the point (10.004, 5.126) rounds to (10.0, 5.13).
	 */
	private double scale = 2.0;

	/**
	 * Returns the scaling factor.
	 * Points are additionally rounded to {@code scale} decimal places when determining whether three
	 * subsequent points are collinear. The default value is 2.
	 * @see RemoveCollinearBendsStage#setScale
	 */
	public double getScale()
	{
		return scale;
	}

	/**
	 * Sets the scaling factor.
	 * Points are additionally rounded to {@code scale} decimal places when determining whether three
	 * subsequent points are collinear.
	 * @param value The decimal places to which points are rounded before three consecutive points are analyzed
	 * for collinearity.
	 * @throws IllegalArgumentException if the scale value is <= 0
	 * @see RemoveCollinearBendsStage#getScale
	 */
	public void setScale(double value)
	{
		// Zero and negative values are rejected, so the rounding factor 10^scale is always greater
		// than 1.
		if (value <= 0) {
			throw new IllegalArgumentException("Scaling factor needs to be greater than zero: " + value);
		}
		scale = value;
	}


	private boolean onlyStraightBendRemovalEnabled;

	/**
	 * Gets whether only points making up straight lines are to be removed.
	 * If {@code false}, coincident points are removed as well and collinear bend points are removed
	 * even if the edge path turns back at them.
	 * If {@code true}, bend points are only removed in the case that there is an implicit straight line
	 * between the two neighboring points / bends.
	 * By default, only straight bend removal is disabled.
	 */
	public boolean isOnlyStraightBendRemovalEnabled()
	{
		return onlyStraightBendRemovalEnabled;
	}

	/**
	 * Sets whether only points making up straight lines are to be removed.
	 * If {@code false}, coincident points are removed as well and collinear bend points are removed
	 * even if the edge path turns back at them.
	 * If {@code true}, bend points are only removed in the case that there is an implicit straight line
	 * between the two neighboring points / bends.
	 * By default, only straight bend removal is disabled.
	 */
	public void setOnlyStraightBendRemovalEnabled(boolean value)
	{
		onlyStraightBendRemovalEnabled = value;
	}


	/**
	 * Distance below which two neighbouring path points count as one in removeCoincidentPoints.
	 */
	private static final double epsilon = 0.000001;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void applyLayout(LayoutGraph graph)
	{
		// The core runs first so that the edge paths being simplified are the freshly computed
		// ones.
		applyLayoutCore(graph);

		for (IEdgeCursor edges = graph.getEdgeCursor(); edges.ok(); edges.next()) {
			Edge edge = edges.edge();
			IEdgeLayout layout = graph.getLayout(edge);

			// With no bends the path is only source and target, so there is no middle point to
			// test.
			if (layout.pointCount()<1){
				// an edge without bends has nothing to remove
				continue;
			}
			// The list holds absolute coordinates with both endpoints included, so the first and
			// last bends are tested against the ports as well.
			YList points = new YList();

			points.add(graph.getSourcePointAbs(edge));
			for (int i = 0; i < layout.pointCount(); ++i) {
				points.add(layout.getPoint(i));
			}
			points.add(graph.getTargetPointAbs(edge));
			// Comparing against this size later means edges whose points are all kept are never
			// rewritten.
			int originalSize = points.size();
			if(!onlyStraightBendRemovalEnabled){
				removeCoincidentPoints(points);
			}
			// prevCell always holds the last kept point, so after a removal the next test uses the
			// surviving neighbour. Example: for (0,0),(5,0),(10,0),(10,10), the point (5,0) is
			// removed, then (10,0) is tested against (0,0) and (10,10) and kept.
			ListCell prevCell = points.firstCell();
			YPoint prevPoint = (YPoint) prevCell.getInfo();
			ListCell currentCell = prevCell.succ();
			YPoint currentPoint = (YPoint) currentCell.getInfo();
			ListCell nextCell = currentCell.succ();
			// The loop stops when the current cell is the last one, so the first and last entries
			// are never removed here.
			while (nextCell != null) {
				YPoint nextPoint = (YPoint) nextCell.getInfo();
				ListCell nextNextCell = nextCell.succ();

				// Remove point if possible
				if (isRemovableBend(prevPoint, currentPoint, nextPoint)
						// also check the points rounded to the current scale to tolerate rounding errors
						|| isRemovableBend(roundToScale(prevPoint), roundToScale(currentPoint), roundToScale(nextPoint)))		{
					points.removeCell(currentCell);
				} else {
					// prevCell advances only when the current point is kept; a removed point never
					// becomes the reference for the next test.
					prevCell = currentCell;
					prevPoint = currentPoint;
				}

				// Proceed loop
				currentCell = nextCell;
				currentPoint = nextPoint;
				nextCell = nextNextCell;
			}

			// Apply new points
			if (originalSize != points.size()) {
				// Remove head and tail
				points.pop();
				points.popLast();
				graph.setPoints(edge, points);
			}
		}
	}

	/**
	 * The {@code points} list is filtered, so that all neighboring two points not differing more than a
	 * small value defined by epsilon are merged (only one point remains).
	 */
	private static void removeCoincidentPoints(YList points){
		// With two points or fewer there is no interior point to merge.
		if(points.size() > 2){
			ListCell lastCell = points.lastCell();
			ListCell firstCell = points.firstCell();
			// prevPoint is the last kept point. Each later point within epsilon of it is removed,
			// so a run of near-identical points collapses to the first one.
			YPoint prevPoint = (YPoint) firstCell.getInfo();
			firstCell = firstCell.succ();

			while (firstCell != null) {
				YPoint currentPoint = (YPoint) firstCell.getInfo();

				if(firstCell != lastCell && YPoint.distance(prevPoint,currentPoint) < epsilon) {
					points.removeCell(firstCell);
				}else{
					prevPoint = currentPoint;
				}
				firstCell = firstCell.succ();
			}
		}
	}

	/**
	 * This implementation checks whether the passed three points p1, p2, p3 are collinear
	 * and if onlyStraightBendRemovalEnabled is true also if they make up a straight line.
	 */
	private boolean isRemovableBend(YPoint p1, YPoint p2, YPoint p3)
	{
		// Collinearity alone is enough when the flag is off. With the flag on, the path must also
		// keep its direction through p2. Example: (0,0),(10,0),(5,0) is collinear but turns back,
		// so it is removed only when the flag is off.
		return Geom.collinear(p1, p2, p3) && (!onlyStraightBendRemovalEnabled || isStraightBend(p1, p2, p3));
	}

	/**
	 * This implementation checks if the passed points p1, p2, p3 make up a straight line with respect to
	 * the orthogonality of the involved points. That means, the point p2 lies horizontally or vertically between
	 * points p1 and p3.
	 */
	private boolean isStraightBend(final YPoint p1, final YPoint p2, final YPoint p3) {
		// Compares the direction of the two steps on each axis with a strict '>'. Example:
		// (0,0),(10,0),(5,0) gives false for 0>10 and true for 10>5, which differ, so the result
		// is false. For (0,0),(0,5),(0,10) both axes agree, so the result is true.
		boolean leftToRight1 = p1.x > p2.x;
		boolean leftToRight2 = p2.x > p3.x;
		if (leftToRight1 != leftToRight2) {
			return false;
		}
		boolean topToBottom1 = p1.y > p2.y;
		boolean topToBottom2 = p2.y > p3.y;
		return topToBottom1 == topToBottom2;
	}

	private YPoint roundToScale(final YPoint p){
		// The factor is recomputed on each call from the current scale, so a change made with
		// setScale takes effect on the next layout.
		final double lf = Math.pow(10d, scale);

		// Math.rint rounds halves to the even neighbour, so 1.005 at scale 2 (100.5 after scaling)
		// can become 1.0.
		final double x = Math.rint(p.getX()*lf)/lf;
		final double y = Math.rint(p.getY()*lf)/lf;

		return new YPoint(x,y);
	}
}
