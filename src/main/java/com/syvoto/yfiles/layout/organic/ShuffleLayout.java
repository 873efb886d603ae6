package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * A layout stage that removes node overlaps by moving nodes along a sweep line.
 * <p>
 * Nodes are processed in the order of their vertical centers; each node is placed at the first position
 * below the current contour where it does not overlap the nodes placed before. Fixed nodes keep their position.
 * </p>
 * <p>
 * Unless the simple mode is enabled, overlapping node boxes are first shrunk horizontally and the sweep
 * is also run with transposed coordinates.
 * </p>
 * <p>
 * In barycenter mode, the sweep is run in forward and in reverse order and the resulting positions are averaged.
 * </p>
 */
public class ShuffleLayout implements ILayoutStage {

	/**
	 * Specialized {@link NodeDpKey specialized node data provider key} to set and query whether a node is
	 *  marked as fixed. This can be queried (but will not be set) by the algorithm.
	 */
	public static final NodeDpKey<Boolean> FIXED_NODE_DPKEY = new NodeDpKey<>(ShuffleLayout.class, "FixedNodeDpKey");
	public static final NodeDpKey<Double> MINIMUM_DISTANCE_DPKEY =
		new NodeDpKey<>(ShuffleLayout.class, "MinimumDistanceDpKey");

	private ILayoutAlgorithm coreLayout;

	private double minimumNodeDistance;
	private boolean simpleModeEnabled;
	private byte overlapCriterion;
	private Rectangle[] rectangles;
	private int[] savedWidths;
	private int[] savedXs;
	private Node[] nodes;
	private Comparator<Object> nodeComparator;
	private boolean barycenterModeEnabled;
	private IDataProvider fixedNodeProvider;
	private boolean useFixedNodeProvider = true;


	public ShuffleLayout() {
		minimumNodeDistance = 5;
		simpleModeEnabled = false;
		overlapCriterion = (byte)HorizontalOverlapCriterion.LESS_MOVEMENT.value();
	}

	@Override
    public void applyLayout(LayoutGraph graph) {
    	if(coreLayout != null) {
    		coreLayout.applyLayout(graph);
    	}
		if(graph.nodeCount() > 0) {
			layoutNodes(graph);
		}
	}

	/**
	 * Gets the core layout.
	 */
	@Override
	public ILayoutAlgorithm getCoreLayout() {
		return coreLayout;
	}

	/**
	 * Sets the core layout.
	 * @param coreLayout the coreLayout to set
	 * @see #getCoreLayout()
	 */
	@Override
	public void setCoreLayout(ILayoutAlgorithm coreLayout) {
		this.coreLayout = coreLayout;
	}

	/**
	 * Gets the criterion that decides for two overlapping nodes whether their overlap is reduced horizontally.
	 * @return The criterion in use.
	 * @see #setHorizontalOverlapCriterion(HorizontalOverlapCriterion)
	 */
	public HorizontalOverlapCriterion getHorizontalOverlapCriterion() {
		return HorizontalOverlapCriterion.fromOrdinal(overlapCriterion);
	}

	/**
	 * Sets the criterion that decides for two overlapping nodes whether their overlap is reduced horizontally.
	 * <p>
	 * The possible values are:
	 * <ul>
	 * <li>{@link HorizontalOverlapCriterion#LESS_MOVEMENT}: If one node box contains the other one, the overlap is
	 * reduced horizontally if that needs less movement than vertically; otherwise as for
	 * {@link HorizontalOverlapCriterion#INTERSECTION_BOX}.
	 * <li>{@link HorizontalOverlapCriterion#INTERSECTION_BOX}: The overlap is reduced horizontally if the intersection
	 * box is narrower than it is high.
	 * <li>{@link HorizontalOverlapCriterion#NODE_CENTER}: The overlap is reduced horizontally if the node centers are
	 * farther apart horizontally than vertically.
	 * </ul>
	 * <p>
	 * The default value for this property is {@link HorizontalOverlapCriterion#LESS_MOVEMENT}.
	 * </p>
	 * @throws IllegalArgumentException when the criterion is unknown
	 * @see #getHorizontalOverlapCriterion()
	 * @see #setSimpleModeEnabled(boolean)
	 */
	public void setHorizontalOverlapCriterion(HorizontalOverlapCriterion value) {
		switch (value) {
		case LESS_MOVEMENT:
		case INTERSECTION_BOX:
		case NODE_CENTER:
			// the cases that we allow
			break;
		default:
			throw new IllegalArgumentException("Unknown overlap criterion: " + (byte)value.value());
		}
		this.overlapCriterion = (byte)value.value();
	}

	/**
	 * Gets the minimum distance two nodes will keep during node placement.
	 * @see #setMinimumNodeDistance(double)
	 */
	public double getMinimumNodeDistance() {
		return minimumNodeDistance;
	}

	/**
	 * Sets the minimum distance two nodes will keep during node placement.
	 * @param value The new distance
	 * @throws IllegalArgumentException when value is smaller than 0
	 * @see #getMinimumNodeDistance()
	 * @see #MINIMUM_DISTANCE_DPKEY
	 */
	public void setMinimumNodeDistance(double value) {
		if (value < 0) {
			throw new IllegalArgumentException("Minimum node distance must be non-negative");
		}
		minimumNodeDistance = value;
	}

	/**
	 * Gets a value indicating whether the simple mode is enabled.
	 *
	 * In simple mode, overlaps are removed by a single vertical sweep only, without shrinking the node boxes
	 * horizontally and without a sweep over transposed coordinates.
	 * @see #setSimpleModeEnabled(boolean)
	 * @see #MINIMUM_DISTANCE_DPKEY
	 */
	public boolean isSimpleModeEnabled() {
		return simpleModeEnabled;
	}

	/**
	 * Sets a value indicating whether the simple mode is enabled.
	 *
	 * In simple mode, overlaps are removed by a single vertical sweep only, without shrinking the node boxes
	 * horizontally and without a sweep over transposed coordinates.
	 * @see #isSimpleModeEnabled()
	 * @see #getMinimumNodeDistance()
	 * @see #setMinimumNodeDistance(double)
	 */
	public void setSimpleModeEnabled(boolean value) {
		simpleModeEnabled = value;
	}

	/**
	 * Fills rectangles with integer boxes grown by half the minimum distance on every side, so two
	 * boxes that only touch keep the full distance between their nodes. The original sizes and
	 * positions are kept so that fixed nodes and sizes are restored exactly at the end.
	 */
	private void layoutNodes(LayoutGraph graph) {
		nodes = graph.getNodeArray();
		rectangles = new Rectangle[graph.nodeCount()];
		final double[] sizes = new double[graph.nodeCount() * 2];
		final double[] positions = new double[graph.nodeCount() * 2];
		fixedNodeProvider = graph.getDataProvider(FIXED_NODE_DPKEY);
		IDataProvider nodeDoubleIdp = graph.getDataProvider(MINIMUM_DISTANCE_DPKEY);

		double minDist = getMinimumNodeDistance();
		// The padded path runs when a global distance is set or a per-node distance exists. A
		// per-node value of zero or less falls back to the global distance.
		if(minDist != 0.0 || nodeDoubleIdp != null) {
			double md05 = minDist * 0.5;
			for (int i = nodes.length - 1; i >= 0; --i) {
				if (nodeDoubleIdp != null) {
					double dist = nodeDoubleIdp.getDouble(nodes[i]);
					if (dist > 0) {
						md05 = dist * 0.5;
					}
					else {
						md05 = minDist * 0.5;
					}
				}
				INodeLayout nl = graph.getNodeLayout(nodes[i]);
				sizes[i << 1] = nl.getWidth();
				sizes[(i << 1) + 1] = nl.getHeight();
				positions[i << 1] = nl.getX();
				positions[(i << 1) + 1] = nl.getY();
				// Floor and ceil round outwards, so the box always covers the node. For example,
				// distance 5 gives md05 2.5, and x 10.2 with width 30 gives left 7, right 43 and
				// width 36.
				final int left = (int)Math.floor(nl.getX() - md05);
				final int top = (int)Math.floor(nl.getY() - md05);
				final int right = (int)Math.ceil(nl.getX() + nl.getWidth() + md05);
				final int bottom = (int)Math.ceil(nl.getY() + nl.getHeight() + md05);
				rectangles[i] = new Rectangle(left, top, right - left, bottom - top);
			}
		}
		else {
			for (int i = nodes.length - 1; i >= 0; --i) {
				final INodeLayout nl = graph.getNodeLayout(nodes[i]);
				sizes[i << 1] = nl.getWidth();
				sizes[(i << 1) + 1] = nl.getHeight();
				positions[i << 1] = nl.getX();
				positions[(i << 1) + 1] = nl.getY();
				final int left = (int)Math.floor(nl.getX());
				final int top = (int)Math.floor(nl.getY());
				final int right = (int)Math.ceil(nl.getX() + nl.getWidth());
				final int bottom = (int)Math.ceil(nl.getY() + nl.getHeight());
				rectangles[i] = new Rectangle(left, top, right - left, bottom - top);
			}
		}

		// The comparator reads the current rectangles, so sorting must be redone after every
		// transpose or mirror to follow the changed coordinates.
		this.nodeComparator =
            new NodeOrderComparator(this);
		if(isSimpleModeEnabled()) {
			if(barycenterModeEnabled) {
				final int[] oldXs = new int[rectangles.length];
				final int[] oldYs = new int[rectangles.length];
				final int[] oldXs2 = new int[rectangles.length];
				final int[] oldYs2 = new int[rectangles.length];
				// Barycenter step: keep the start positions, sweep forward and keep that result,
				// reset to the start, sweep in reverse order on mirrored coordinates, then average
				// the two results.
				copyPositions(rectangles, oldXs, oldYs);
				Comparators.sort(nodes, nodeComparator);
				sweepFreeSpace();
				copyPositions(rectangles, oldXs2, oldYs2);
				applyPositions(oldXs, oldYs, rectangles);
				// Mirroring turns the downward sweep into an upward one. Reversing the sorted
				// array keeps the order matching the mirrored coordinates without a new sort.
				this.mirrorY();
				reverseArray(nodes);
				sweepFreeSpace();
				this.mirrorY();
				averagePositions(oldXs2, oldYs2, rectangles);
			} else {
				Comparators.sort(nodes, nodeComparator);
				sweepFreeSpace();
			}
		} else {
			if(barycenterModeEnabled) {
				final int[] oldXs = new int[rectangles.length];
				final int[] oldYs = new int[rectangles.length];
				final int[] oldXs2 = new int[rectangles.length];
				final int[] oldYs2 = new int[rectangles.length];

				// Doubling keeps the averaging in integers. The two shifts by one at the end undo
				// this doubling and the second one done before the transposed pass.
				doubleRectangles(rectangles);
				resolveIntersections();
				copyPositions(rectangles, oldXs, oldYs);
				Comparators.sort(nodes, nodeComparator);
				sweepFreeSpace();
				copyPositions(rectangles, oldXs2, oldYs2);
				applyPositions(oldXs, oldYs, rectangles);
				this.mirrorY();
				reverseArray(nodes);
				sweepFreeSpace();
				this.mirrorY();
				averagePositions(oldXs2, oldYs2, rectangles);
				// The widths saved by resolveIntersections were taken after doubling, so they
				// match the current scale.
				restoreWidths();

				doubleRectangles(rectangles);
				this.transposeRectangles();
				copyPositions(rectangles, oldXs, oldYs);
				Comparators.sort(nodes, nodeComparator);
				sweepFreeSpace();
				copyPositions(rectangles, oldXs2, oldYs2);
				applyPositions(oldXs, oldYs, rectangles);
				this.mirrorY();
				reverseArray(nodes);
				sweepFreeSpace();
				this.mirrorY();
				averagePositions(oldXs2, oldYs2, rectangles);
				this.transposeRectangles();

				halveRectangles(rectangles);
				halveRectangles(rectangles);
			} else {
				// Boxes are shrunk horizontally first, so the vertical sweep only separates pairs
				// that the criterion left for it. The full widths come back before the transposed
				// pass.
				resolveIntersections();
				Comparators.sort(nodes, nodeComparator);
				sweepFreeSpace();
				// With fixed nodes, a second sweep upwards lets free nodes move away from fixed
				// nodes that lie below them.
				if(useFixedNodeProvider && fixedNodeProvider != null) {
					mirrorY();
					Comparators.sort(nodes, nodeComparator);
					sweepFreeSpace();
					mirrorY();
				}

				restoreWidths();
				// Transposing swaps x and y, so the same vertical sweep now separates nodes
				// horizontally. The second transpose restores the axes.
				this.transposeRectangles();
				Comparators.sort(nodes, nodeComparator);
				sweepFreeSpace();
				if(useFixedNodeProvider && fixedNodeProvider != null) {
					mirrorY();
					Comparators.sort(nodes, nodeComparator);
					sweepFreeSpace();
					mirrorY();
				}

				this.transposeRectangles();
				if(useFixedNodeProvider && fixedNodeProvider != null) {
					Comparators.sort(nodes, nodeComparator);
					sweepFreeSpace();
					mirrorY();
					Comparators.sort(nodes, nodeComparator);
					sweepFreeSpace();
					mirrorY();
				}
			}
		}
		// Fixed nodes get their original location back. Every other node is centered in its box,
		// so the padding does not shift it.
		for (int i = nodes.length - 1; i >= 0; --i) {
			final Node n = nodes[i];
			final int j = n.index();
			graph.setSize(n, sizes[j << 1], sizes[(j << 1) + 1]);
			if (isFixedNode(n)) {
				graph.setLocation(n, positions[j << 1], positions[(j << 1) + 1]);
			} else {
                graph.setCenter(n, rectangles[j].x + rectangles[j].width * 0.5 , rectangles[j].y + rectangles[j].height * 0.5);
			}
		}
		// Per-run state is cleared so the stage keeps no reference to the graph's nodes between
		// runs.
		this.nodes = null;
		this.rectangles = null;
		this.fixedNodeProvider = null;
	}

	private void reverseArray(Object[] array) {
		// For odd lengths the middle element swaps with itself, which is harmless.
		for (int i = (array.length - 1) / 2; i >= 0; --i) {
			Object temp = array[i];
			array[i] = array[array.length - 1 - i];
			array[array.length - 1 - i] = temp;
		}
	}

	private void restoreWidths() {
		for (int i = nodes.length - 1; i >= 0; --i) {
			rectangles[i].width = savedWidths[i];
			rectangles[i].x = savedXs[i];
		}
		savedWidths = null;
		savedXs = null;
	}

	private void doubleRectangles(Rectangle[] rectangleArray) {
		for (int i = rectangleArray.length - 1; i >= 0; --i) {
			// A shift by one doubles each value, so all coordinates stay integers when two results
			// are averaged later.
			rectangleArray[i].x <<= 1;
			rectangleArray[i].y <<= 1;
			rectangleArray[i].width <<= 1;
			rectangleArray[i].height <<= 1;
		}
	}

	private void halveRectangles(Rectangle[] rectangleArray) {
		for (int i = rectangleArray.length - 1; i >= 0; --i) {
			// An arithmetic shift rounds negative odd values down; for example, -3 becomes -2.
			rectangleArray[i].x >>= 1;
			rectangleArray[i].y >>= 1;
			rectangleArray[i].width >>= 1;
			rectangleArray[i].height >>= 1;
		}
	}

	/**
	 * Nodes are sorted here only so the comparator is used before the items are built. Widths and
	 * x values are saved by rectangle index, which is the node index, for restoreWidths.
	 */
	private void resolveIntersections() {
		savedWidths = new int[rectangles.length];
		savedXs = new int[rectangles.length];
		Comparators.sort(nodes, nodeComparator);
		YList rectItems = new YList();
		for (int i = nodes.length - 1; i >= 0; --i) {
			savedWidths[i] = rectangles[i].width;
			savedXs[i] = rectangles[i].x;
			rectItems.add(new RectangleItem(rectangles[i]));
		}
		IntersectionAlgorithm.IIntersectionHandler handler = new OverlapHandler(this);
		IntersectionAlgorithm.intersect(rectItems, handler);
	}

	private void transposeRectangles() {
		for (int i = rectangles.length - 1; i >= 0; --i) {
			Rectangle rect = rectangles[i];
			int x = rect.x;
			int y = rect.y;
			int w = rect.width;
			int h = rect.height;
			rect.x = y;
			rect.y = x;
			rect.width = h;
			rect.height = w;
		}
	}

	private void averagePositions(int[] oldXs2, int[] oldYs2, Rectangle[] rectangleArray) {
		for (int i = rectangleArray.length - 1; i >= 0; --i) {
			// An arithmetic shift halves the sum and rounds toward negative infinity; for example,
			// (3 + 6) >> 1 = 4.
			rectangleArray[i].x = (rectangleArray[i].x + oldXs2[i]) >> 1;
			rectangleArray[i].y = (rectangleArray[i].y + oldYs2[i]) >> 1;
		}
	}

	private void copyPositions(Rectangle[] rectangleArray, int[] xs, int[] ys) {
		for (int i = rectangleArray.length - 1; i >= 0; --i) {
			xs[i] = rectangleArray[i].x;
			ys[i] = rectangleArray[i].y;
		}
	}

	private void applyPositions(int[] xs, int[] ys, Rectangle[] rectangleArray) {
		for (int i = rectangleArray.length - 1; i >= 0; --i) {
			rectangleArray[i].x = xs[i];
			rectangleArray[i].y = ys[i];
		}
	}

	private void mirrorY() {
		for (int i = rectangles.length - 1; i >= 0; --i) {
			final Rectangle rect = rectangles[i];
			// Maps the bottom edge to the new top, so the vertical order is reversed. Applying it
			// twice restores the box: y 10 with height 20 gives -30, then 10 again.
			rect.y = -(rect.y + rect.height);
		}
	}

	/**
	 * Places nodes in the order of the nodes array on a contour. The contour is a list of segments
	 * ordered by x that do not overlap. Each segment's y is the lowest occupied level over its x
	 * range. The first segment spans the bounding box widened by 10 on each side, so every node
	 * finds a left and a right segment and leftCell and rightCell are never null.
	 */
	private void sweepFreeSpace() {
		int minx = Integer.MAX_VALUE;
		int miny = Integer.MAX_VALUE;
		int maxx = Integer.MIN_VALUE;
		int maxy = Integer.MIN_VALUE;
		for (int i = rectangles.length - 1; i >= 0; --i) {
			Rectangle rect = rectangles[i];
			if(rect.x < minx) {
				minx = rect.x;
			}
			if(rect.y < miny) {
				miny = rect.y;
			}
			if(rect.x + rect.width > maxx) {
				maxx = rect.x + rect.width;
			}
			if(rect.y + rect.height > maxy) {
				maxy = rect.y + rect.height;
			}
		}
		final Rectangle box = new Rectangle(minx, miny, maxx - minx, maxy - miny);
		final YList contour = new YList();
		contour.add(new Segment(box.y, box.x - 10, box.x + box.width + 10));
		for (int i = 0, orderLength = nodes.length; i < orderLength; i++) {
			final Rectangle rect = rectangles[nodes[i].index()];
			final int y = rect.y;
			final int x1 = rect.x;
			final int x2 = rect.x + rect.width;

			// just in case that we need to change the contour later
			ListCell leftCell = null;
			ListCell rightCell = null;
			int curLevel = box.y;

			// search for segments that we hit
			ListCell cell;
			// Finds the first segment whose right end lies beyond the node's left edge, meaning
			// the leftmost segment under the node.
			for (cell = contour.firstCell(); cell != null; cell = cell.succ()) {
				final Segment segm = (Segment) cell.getInfo();
				final int curX = x1;
				final int curX2 = segm.x2;
				if (curX < curX2) {
					leftCell = cell;
					curLevel = Math.max(curLevel, segm.y);
					break;
				}
			}

			// determine height of intersecting segments, starting at the left segment
			for (; cell != null; cell = cell.succ()) {
				final Segment segm = (Segment) cell.getInfo();
				curLevel = Math.max(curLevel, segm.y);
				final int curX = x2;
				final int curX2 = segm.x2;
				if (curX <= curX2) {
					// we reached the segments overlapping too
					rightCell = cell;
					break;
				}
			}


			// A fixed node that would have to move stays put. The contour is raised to its bottom
			// only where it lies higher, and segments already lower are kept.
			if (this.isFixedNode(nodes[i]) && curLevel > y) {
				final int newBottom = y + rect.height;
				final Segment newSegm = new Segment(newBottom, x1, x2);
				// insert node but do not move down
				Segment leftSegm = (Segment) leftCell.getInfo();
				Segment rightSegm = (Segment) rightCell.getInfo();
				if (leftCell == rightCell) {
					// a segment that is already at or below the node's bottom stays as it is
					if (leftSegm.y < newSegm.y) {
						if (leftSegm.x1 == x1 && leftSegm.x2 == x2) {
							// the node covers exactly this segment
							leftCell.setInfo(newSegm);
						} else {
							// split the segment
							rightSegm = new Segment(leftSegm.y, x2, leftSegm.x2);
							leftSegm.x2 = x1;
							cell = contour.insertAfter(rightSegm, leftCell);
							contour.insertAfter(newSegm, leftCell);
							// delete empty old segment
							if (leftSegm.x2 == leftSegm.x1) {
								contour.removeCell(leftCell);
							}
							// delete empty new segment
							if (rightSegm.x2 == rightSegm.x1) {
								contour.removeCell(cell);
							}
						}
					}
					continue;
				}

				Segment placeSegm = leftSegm;
				ListCell placeCell = leftCell.succ();
				if (leftSegm.y < newSegm.y) {
					// place node on left cell
					placeSegm = new Segment(newBottom, x1, leftSegm.x2);
					contour.insertAfter(placeSegm, leftCell);
					leftSegm.x2 = x1;
				}
				if (rightSegm.y < newSegm.y) {
					// place on right cell
					contour.insertBefore(new Segment(newBottom, rightSegm.x1, x2), rightCell);
					rightSegm.x1 = x2;
				}
				// delete spanned contour
				while (placeCell != rightCell) {
					final Segment curSegm = (Segment)placeCell.getInfo();
					// A segment below the fixed node's bottom is kept. Segments above it are
					// lowered to that bottom and merged with a preceding segment at the same
					// level, so adjacent equal segments do not pile up.
					if (curSegm.y > newBottom) {
						placeSegm = curSegm;
					} else {
						curSegm.y = newBottom;
						// merge with the preceding segment if it is on the new level, too
						if (placeSegm.y == newBottom) {
							contour.removeCell(placeCell);
							placeSegm.x2 = curSegm.x2;
						} else {
							placeSegm = curSegm;
						}
					}
					placeCell = placeCell.succ();
				}
				if (leftSegm.x2 == leftSegm.x1) {
					contour.removeCell(leftCell);
				}
				if (rightSegm.x2 == rightSegm.x1) {
					contour.removeCell(rightCell);
				}
			} else {
				// we place the node here
				// it can be at least here
				curLevel = Math.max(y, curLevel);

				final int newBottom = curLevel + rect.height;
				rect.y = curLevel;
				final Segment newSegm = new Segment(newBottom, x1, x2);
				// move contour down
				Segment leftSegm = (Segment) leftCell.getInfo();
				Segment rightSegm = (Segment) rightCell.getInfo();

				if (leftCell != rightCell) {
					// leftCell and rightCell differ
					// use the left one, remove contours in between
					leftSegm.x2 = x1;
					rightSegm.x1 = x2;
					// The two cursors are advanced before removal so that removing a cell does not
					// break the walk.
					for (ListCell rem, other = leftCell.succ(); other != rightCell;) {
						rem = other;
						other = other.succ();
						contour.removeCell(rem);
					}
					contour.insertAfter(newSegm, leftCell);
				} else {
					// When the node covers only part of one segment, that segment is split into
					// left, node and right parts. Parts of zero width are removed again.
					if (!(leftSegm.x1 == x1 && leftSegm.x2 == x2)) {
						rightSegm = new Segment(leftSegm.y, x2, leftSegm.x2);
						leftSegm.x2 = x1;
						cell = contour.insertAfter(rightSegm, leftCell);
						contour.insertAfter(newSegm, leftCell);
						// delete empty old segment
						if (leftSegm.x2 == leftSegm.x1) {
							contour.removeCell(leftCell);
						}
						// delete empty new segment
						if (rightSegm.x2 == rightSegm.x1) {
							contour.removeCell(cell);
						}
						continue;
					} else {
						// we are dealing with the same segment
						leftCell.setInfo(newSegm);
						continue;
					}
				}

				// delete empty old segments
				if (leftSegm.x2 == leftSegm.x1) {
					contour.removeCell(leftCell);
				}
				if (rightSegm.x2 == rightSegm.x1) {
					contour.removeCell(rightCell);
				}
			}
		}
	}

	final boolean isFixedNode(final Node n) {
		return fixedNodeProvider != null && fixedNodeProvider.getBool(n);
	}

	/**
	 * Gets a value indicating whether the barycenter mode is enabled.
	 *
	 * In barycenter mode, the nodes are placed once in forward and once in reverse order and the resulting
	 * positions are averaged.
	 */
	public boolean isBarycenterModeEnabled() {
		return barycenterModeEnabled;
	}

	/**
	 * Sets a value indicating whether the barycenter mode is enabled.
	 *
	 * In barycenter mode, the nodes are placed once in forward and once in reverse order and the resulting
	 * positions are averaged.
	 * @param barycenterModeEnabled
	 */
	public void setBarycenterModeEnabled(boolean barycenterModeEnabled) {
		this.barycenterModeEnabled = barycenterModeEnabled;
	}

	static final boolean contains(Rectangle r1, Rectangle r2) {
		// Empty boxes never contain and are never contained.
		if (r1.width <= 0 || r1.height <= 0 || r2.width <= 0 || r2.height <= 0) {
			return false;
		}
		if ((r2.x < r1.x) || (r2.x+r2.width > r1.x+r1.width)) {
			return false;
		}
		if ((r2.y < r1.y) || (r2.y+r2.height > r1.y+r1.height)) {
			return false;
		}
		return true;
	}


	static final class NodeOrderComparator implements Comparator<Object>, Comparators.IPartialOrder {
		private final ShuffleLayout layout; // Outer this

		@Override
		public final int compare(Object o1, Object o2) {
			final Node n1 = (Node)o1;
			final Rectangle r1 = layout.rectangles[n1.index()];

			final Node n2 = (Node)o2;
			final Rectangle r2 = layout.rectangles[n2.index()];

			boolean fixed1 = layout.isFixedNode(n1);
			boolean fixed2 = layout.isFixedNode(n2);
			// When only one of the two nodes is fixed and their x ranges touch, the order follows
			// their vertical positions: the free node comes before the fixed one unless it lies
			// entirely below it. This lets the contour see the fixed node when the free node is
			// placed. This pairwise rule need not be transitive with the center order.
			if((fixed1 != fixed2) && (r1.x <= r2.x + r2.width && r1.x + r1.width >= r2.x)) {
				// make sure no fixed node is placed before its breaking partner
				if(fixed2) {
					return r1.y + r1.height < r2.y ? -1 : 1;
				} else {
					return r2.y + r2.height < r1.y ? 1 : -1;
				}
			} else {
				int comp = Comparators.compare((r1.y + r1.height * 0.5) , (r2.y + r2.height * 0.5));
				// Equal centers are ordered by descending node index, so the sort is
				// deterministic.
				return (comp != 0) ? comp : Comparators.compare(((Node)o2).index(), ((Node)o1).index());
			}
		}

		NodeOrderComparator(ShuffleLayout layout) {
			this.layout = layout;
		}
	}

	static class RectangleItem implements IPlaneObject {
		private YRectangle boundingBox;
		public Rectangle rectangle;

		RectangleItem(Rectangle r)
		{
			this.rectangle = r;
			this.boundingBox = new YRectangle(r.x, r.y, r.width, r.height);
		}

		@Override
		public YRectangle getBoundingBox() {
			return boundingBox;
		}
	}


	// helper class for the contour sweeping algorithm
	static class Segment {
		int y, x1, x2;

		Segment(int ypos, int xb, int xe) {
			y = ypos;
			x1 = xb;
			x2 = xe;
		}

		@Override
		public String toString() {
			return "y="+y+" x1="+x1+" x2="+x2;
		}
	}

	private static final class OverlapHandler implements IntersectionAlgorithm.IIntersectionHandler {
		private final ShuffleLayout layout;
		public OverlapHandler(ShuffleLayout layout) {
			this.layout = layout;
		}

		@Override
		public final void checkIntersection(Object o1, Object o2) {
			Rectangle r1 = ((RectangleItem)o1).rectangle;
			Rectangle r2 = ((RectangleItem)o2).rectangle;
			Rectangle overlap = r1.intersection(r2);

			// since we map to pixel coordinates, sometimes rectangles will have an overlap of zero pixels,
			// in this case we accept the current layout
			boolean resolveVertically;
			// When boxes only share an edge after rounding to integers, no box is shrunk.
			if ((overlap.width == 0) || (overlap.height == 0)) {
				resolveVertically = false;
			} else {
				if (layout.overlapCriterion == (byte) HorizontalOverlapCriterion.INTERSECTION_BOX.value()) {
					resolveVertically = overlap.width < overlap.height;
				} else if (layout.overlapCriterion == (byte) HorizontalOverlapCriterion.NODE_CENTER.value()) {
					resolveVertically = Math.abs(r1.x - r2.x + (r1.width - r2.width) / 2)
							> Math.abs(r1.y - r2.y + (r1.height - r2.height) / 2);
				} else {
					if (contains(r1, r2)) {
						// Compares the shortest vertical and horizontal moves that separate the
						// boxes. When the horizontal move is shorter, the boxes are shrunk
						// horizontally below.
						int vertical = Math.min(r2.y + r2.height - r1.y, r1.y + r1.height - r2.y);
						int horizontal = Math.min(r2.x + r2.width - r1.x, r1.x + r1.width - r2.x);
						resolveVertically = horizontal < vertical;
					} else if (contains(r2, r1)) {
						int vertical = Math.min(r1.y + r1.height - r2.y, r2.y + r2.height - r1.y);
						int horizontal = Math.min(r1.x + r1.width - r2.x, r2.x + r2.width - r1.x);
						resolveVertically = horizontal < vertical;
					} else {
						resolveVertically = overlap.width < overlap.height;
					}
				}
			}

			if(resolveVertically) {
				if(r2.x >= r1.x && r2.x < r1.x + r1.width) {
					// Each box gives up half the overlap, rounded up. For example, r1 at x 0 with
					// width 10 and r2 at x 6 with width 10 give a chop of 2, leaving r1 spanning 0
					// to 8 and r2 spanning 8 to 16. The shrink is skipped if it would empty either
					// box.
					int chopPiece = (r1.x+r1.width-r2.x+1)/2;
					if(chopPiece < r1.width && chopPiece < r2.width) {
						r1.width -= chopPiece;
						r2.x += chopPiece;
						r2.width -= chopPiece;
					}
				} else if(r1.x >= r2.x && r1.x < r2.x + r2.width) {
					int chopPiece = (r2.x+r2.width-r1.x+1)/2;
					if(chopPiece < r1.width && chopPiece < r2.width) {
						r2.width -= chopPiece;
						r1.x += chopPiece;
						r1.width -= chopPiece;
					}
				}
			}
		}
	}
}
