package com.syvoto.yfiles.algorithms;

import java.util.Comparator;

/**
 * This class provides a static method for detecting all intersections within a fixed set of
 * bounding boxes.
 */
public final class IntersectionAlgorithm
{
	/**
	 * Calls <code>handler.checkIntersection(p1,p2)</code> for every pair of
	 * <code>IPlaneObjects</code> in the given list whose bounding boxes intersect.
	 * 
	 * @param objects
	 *           the list of <code>IPlaneObjects</code> to be checked
	 * @param handler
	 *           the <code>IIntersectionHandler</code> to be invoked for each intersection
	 */
	public static final void intersect(YList objects, IIntersectionHandler handler)
	{
		Endpoint[] endpoints = createEndpoints(objects);
		new Timer();
		// Only boxes with non-negative height widen the range, so an empty list or an all-empty
		// list leaves minY at Double.MAX_VALUE and maxY below it.
		double minY = Double.MAX_VALUE;
		double maxY = -Double.MAX_VALUE;

		ListCell cell = objects.firstCell();
		while (cell != null)
		{
			YRectangle box = ((IPlaneObject) cell.getInfo()).getBoundingBox();
			double h = box.height;

			if (h >= 0)
			{
				minY = Math.min(minY, box.y);
				maxY = Math.max(maxY, box.y + h);
			}
			cell = cell.succ();
		}

		IntervalIndex intervalIndex = new IntervalTree(minY, maxY, BUCKET_COUNT);
		new Timer();

		// This is a sweep along x over endpoints sorted by coordinate. Each interval is queried
		// before it is inserted, so it never reports itself, and each overlapping pair is reported
		// once, when the later-starting box begins.
		for (int rectIndex = 0; rectIndex < endpoints.length; rectIndex++)
		{
			Endpoint ep = endpoints[rectIndex];
			switch (ep.type)
			{
				case EventType2.START:
					intervalIndex.query(ep.interval, handler);
					intervalIndex.insert(ep.interval);
					break;

				case EventType2.END:
					// remove reuses the list cell stored on the interval, so each interval must
					// have been inserted exactly once before its END event.
					intervalIndex.remove(ep.interval);
					break;
			}
		}
	}

	/**
	 * Creates a sorted array of endpoints for all rectangles in the given list.
	 */
	static final Endpoint[] createEndpoints(final YList objects)
	{
		YList endpointList = new YList();
		for (ICursor ic = objects.cursor(); ic.ok(); ic.next())
		{
			IPlaneObject obj = (IPlaneObject) ic.current();

			YRectangle box = obj.getBoundingBox();
			double h = box.height;
			double w = box.width;

			// ignore empty bounding boxes
			if (h < 0.0 || w < 0.0)
				continue;

			// create an interval corresponding to the
			// y-coordinates of the bounding box
			Interval interval = new Interval(box.y, box.y + h, obj);

			// create the start and endpoint for the
			// interval corresponding to the x-coordinates
			// of the bounding box
			Endpoint start = new Endpoint(box.x, EventType2.START, interval);
			Endpoint end = new Endpoint(box.x + w, EventType2.END, interval);

			endpointList.add(start);
			endpointList.add(end);
		}

		Endpoint[] eps = new Endpoint[endpointList.size()];
		endpointList.toArray(eps);
		// Starts sort before ends at equal x, so boxes that merely touch along x still overlap in
		// the sweep.
		Comparators.sort(eps, new EndpointComparator());

		return eps;
	}

	/**
	 * <code>Interval</code> instances hold the y-extent of a bounding box
	 * together with its user data object.
	 */
	static class Interval
	{
		public Interval(double min, double max, Object item)
		{
			this.min = min;
			this.max = max;
			this.tag = 0;
			this.item = item;
		}

		public Interval(double min, double max, Object item, int tag)
		{
			this.min = min;
			this.max = max;
			this.tag = tag;
			this.item = item;
		}

		final double min;
		final double max;
		final int tag;
		Object item;
		/**
		 * This is the list cell holding the interval in its bucket while it is in the index;
		 * remove relies on it.
		 */
		ListCell cell;
	}

	/**
	 * This index structure is defined with respect to a 1D range (along the y-axis). Internal nodes
	 * of the tree correspond to y-intervals (where the interval splitting is based on buckets of the
	 * range, not of the intervals themselves). When an item is inserted, the tree is traversed from
	 * the root until a node is reached so that none of its 2 buckets contains the y-interval. For a
	 * query, every node is examined along the computed path and every y-interval stored in the list
	 * of a node along the path, which intersects the given y-interval is reported.
	 */

	static class IntervalTree implements IntervalIndex
	{
		/**
		 * bucketCount is treated as a full binary tree stored in an array. With 15 buckets,
		 * indices 0..6 are internal nodes and 7..14 are leaves; node i has children 2i+1 and 2i+2.
		 */
		IntervalTree(double minCoord, double maxCoord, int bucketCount)
		{
			buckets = new YList[bucketCount];
			for (int i = 0; i < buckets.length; ++i)
				buckets[i] = new YList();
			this.minCoord = minCoord;
			this.maxCoord = maxCoord;
			span = maxCoord - minCoord + 1.0;
			internalCount = (((buckets.length) / 2));
		}

		public void insert(Interval interval)
		{
			int index = 0;
			double minc = minCoord;
			double maxc = maxCoord;
			{
				// The interval descends while it lies entirely on one side of the split value. It
				// stops at the first node where it straddles the split, or at a leaf.
				for (; index < internalCount;)
				{
					double x = 0.5 * (maxc - minc);
					if (interval.max < x)
					{
						index = ((index << 1) + 1);
						maxc = x;
					}
					else
					{
						if (interval.min > x)
						{
							index = ((index << 1) + 2);
							minc = x;
						}
						else
						{
							break;
						}
					}
				}
			}
			// Cells freed by remove are chained through their info field and reused here, so
			// repeated insert/remove cycles do not allocate.
			if (freeCell != null)
			{
				ListCell tmp = (ListCell) freeCell.getInfo();
				freeCell.setInfo(interval);
				buckets[index].addLastCell(freeCell);
				interval.cell = freeCell;
				freeCell = tmp;
			}
			else
			{
				interval.cell = buckets[index].addLast(interval);
			}
		}

		public void remove(Interval interval)
		{
			int index = 0;
			double minc = minCoord;
			double maxc = maxCoord;
			{
				// This repeats the descent in insert. The bucket chosen must match the one insert
				// chose, because the stored cell is unlinked from this bucket's list.
				for (; index < internalCount;)
				{
					double x = 0.5 * (maxc - minc);
					if (interval.max < x)
					{
						index = ((index << 1) + 1);
						maxc = x;
					}
					else
					{
						if (interval.min > x)
						{
							index = ((index << 1) + 2);
							minc = x;
						}
						else
						{
							break;
						}
					}
				}
			}
			buckets[index].removeCell(interval.cell);
			// The cell joins the free chain; its info no longer refers to the interval.
			interval.cell.setInfo(freeCell);
			freeCell = interval.cell;
		}

		void queryNode(Interval en, IIntersectionHandler handler, int index, double minc, double maxc)
		{
			double m = 0.5 * (maxc - minc);
			Object iobj = en.item;

			// Leaves hold intervals that never straddled a split, so each one is checked
			// explicitly for overlap.
			if (index >= internalCount)
			{
				// terminal node.
				// check every interval in list

				for (ListCell lc = buckets[index].firstCell(); lc != null; lc = lc.succ())
				{
					Interval i = (Interval) lc.getInfo();

					// check for intersection of intervals
					if ((i.max >= en.min) && (i.min <= en.max))
					{
						handler.checkIntersection(iobj, i.item);
					}
				}
			}
			else
			{
				// internal node.
				// If one half of the node's range contains the interval, only the subtree of
				// that half is searched further. Otherwise, both subtrees are searched.

				if (en.max < m)
				{
					for (ListCell lc = buckets[index].firstCell(); lc != null; lc = lc.succ())
					{
						Interval i = (Interval) lc.getInfo();

						// check for intersection of intervals
						if ((i.max >= en.min) && (i.min <= en.max))
						{
							handler.checkIntersection(iobj, i.item);
						}
					}

					// traverse subtree indicated by bucket index 1
					queryNode(en, handler, ((index << 1) + 1), minc, m);
				}
				else if (en.min > m)
				{
					for (ListCell lc = buckets[index].firstCell(); lc != null; lc = lc.succ())
					{
						Interval i = (Interval) lc.getInfo();

						// check for intersection of intervals
						if ((i.max >= en.min) && (i.min <= en.max))
						{
							handler.checkIntersection(iobj, i.item);
						}
					}

					// traverse subtree indicated by bucket index 2
					queryNode(en, handler, ((index << 1) + 2), m, maxc);
				}
				else
				{
					for (ListCell lc = buckets[index].firstCell(); lc != null; lc = lc.succ())
					{
						Interval i = (Interval) lc.getInfo();
						
						handler.checkIntersection(iobj, i.item);
					}

					// traverse subtree indicated by bucket index 1
					queryNode(en, handler, ((index << 1) + 1), minc, m);
					// traverse subtree indicated by bucket index 2
					queryNode(en, handler, ((index << 1) + 2), m, maxc);
				}
			}
		}

		public void query(Interval ival, IIntersectionHandler handler)
		{
			queryNode(ival, handler, 0, minCoord, maxCoord);
		}

		YList[] buckets;

		ListCell freeCell;

		double minCoord;

		double maxCoord;

		double span;

		int internalCount;
	}

	/**
	 * Instances of <code>IntervalIndex</code> can be used to associate intervals with user data
	 * objects while supporting an efficient mechanism for detecting all intersections within the set
	 * of currently associated intervals. For the latter, the method
	 * <code>checkIntersection(Object,Object)</code> of the <code>IIntersectionHandler</code> will be
	 * invoked.
	 */
	interface IntervalIndex
	{
		/**
		 * Associates the given interval with the interval index.
		 */
		public void insert(Interval interval);

		/**
		 * Removes the given interval from the interval index.
		 */
		public void remove(Interval interval);

		/**
		 * Calls method <code>checkIntersection(Object,Object)</code> of the given handler
		 * for each intersecting interval in this index.
		 */
		public void query(Interval interval, IIntersectionHandler handler);
	}

	/**
	 * Orders endpoints by coordinate; at equal coordinates start points come before end points.
	 */
	static class EndpointComparator implements Comparator<Object>
	{
		public int compare(Object o1, Object o2)
		{
			Endpoint p1 = (Endpoint) o1;
			Endpoint p2 = (Endpoint) o2;

			if (p1.coord < p2.coord)
				return -1;
			else
			{
				if (p1.coord > p2.coord)
					return 1;
				else
				{
					// Equal coordinates with equal type compare as 0, so their relative order is
					// left to the sort.
					if (p1.type == EventType2.END && p2.type == EventType2.START)
						return 1;
					else
					{
						if (p1.type == EventType2.START && p2.type == EventType2.END)
							return -1;
						else
							return 0;
					}
				}
			}
		}

		public boolean equals(Object o)
		{
			return false;
		}
	}

	static class Endpoint
	{
		public Endpoint(double coord, int type, Interval interval)
		{
			this.interval = interval;
			this.coord = coord;
			this.type = type;
		}

		public double getCoord()
		{
			return coord;
		}

		public int getType()
		{
			return type;
		}

		public Interval getInterval()
		{
			return interval;
		}

		final double coord;
		final int type;
		final Interval interval;
	}

	static class EventType2
	{
		public static final int START = 0;
		public static final int END = 1;
	}

	/**
	 * Implementers of this interface can be used to receive intersection reports generated by the
	 * <code>IntersectionAlgorithm</code>.
	 */
	public interface IIntersectionHandler
	{
		/**
		 * Notifies this object that an intersection between user data objects <code>o1</code> and
		 * <code>o2</code> has been detected by the <code>IntersectionAlgorithm</code>.
		 * 
		 * @see IntersectionAlgorithm
		 */
		public void checkIntersection(Object o1, Object o2);
	}

	/**
	 * The number of nodes of the interval trees constructed for the intersection calculation.
	 */
	static final int BUCKET_COUNT = 15;

	private IntersectionAlgorithm()
	{
	}

}
