package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.geom.Point2D;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class assigns ranks to axis-parallel segments. Rank 0 is placed at the minimum coordinate of the channel, rank
 * {@code getSubChannelCount()-1} at the maximum coordinate.
 */
public class ChannelRouter {
	/** The orientation of the channel. */
	private byte channelOrientation;
	/** Maps segments from their keys. */
	private Map segmentsByKey;
	/** The list of {@link Segment}s to route. */
	private List segments;
	/** The minimum coordinate of the channel. */
	private double minCoord;
	/** The center coordinate of the channel. */
	private double centerCoord;
	/** The maximum coordinate of the channel. */
	private double maxCoord;
	/** The maximum rank generated so far. */
	private int maxSubChannel;
	/** Groups of segments. */
	private Map groupLists;
	/** List of all group segments (for iteration support). */
	private List groups;
	/** Maps keys to the segment lists of the groups to which they belong. */
	private Map groupKeyByKey;
	/** All the keys. */
	private Set keys;
	
	private boolean epsilonChannelIgnored = true;
	
	private double epsilon = 0.5;
	
	/**
	 * Instantiates a new ChannelRouter with the given channel size along the given channel orientation.
	 * 
	 * @param minCoord
	 *            the coordinates minimum
	 * @param maxCoord
	 *            the coordinates maximum
	 * @param channelOrientation
	 *            the orientation of the channel
	 */
	public ChannelRouter( final double minCoord, final double maxCoord, final ChannelOrientation channelOrientation ) {
		groupLists = new HashMap();
		groups = new ArrayList();
		groupKeyByKey = new HashMap();
		keys = new HashSet();
		segmentsByKey = new HashMap( 11 );
		segments = new ArrayList( 62 );
		setChannel( minCoord, maxCoord, channelOrientation );
	}
	
	/**
	 * Instantiates a new ChannelRouter with the given channel size along a {@link ChannelOrientation#HORIZONTAL}ally oriented channel.
	 * 
	 * @param minCoord
	 *            the coordinates minimum
	 * @param maxCoord
	 *            the coordinates maximum
	 */
	public ChannelRouter( final double minCoord, final double maxCoord ) {
		this( minCoord, maxCoord, ChannelOrientation.HORIZONTAL );
	}
	
	/**
	 * Sets a new channel for this ChannelRouter and frees all resources that were allocated so far.
	 * 
	 * @param minCoord
	 *            the coordinates minimum
	 * @param maxCoord
	 *            the coordinates maximum
	 * @param channelOrientation
	 *            the orientation of the channel
	 */
	public void setChannel( final double minCoord, final double maxCoord, final ChannelOrientation channelOrientation ) {
		keys.clear();
		groupKeyByKey.clear();
		groups.clear();
		groupLists.clear();
		// Min and max are swapped into order, so callers may pass the bounds either way round; the
		// center is the same either way.
		this.minCoord = Math.min( minCoord, maxCoord );
		this.maxCoord = Math.max( minCoord, maxCoord );
		// Segments whose endpoints lie below this center prefer the low sub channels, the others
		// the high ones, through Segment.classify.
		centerCoord = ( minCoord + maxCoord ) / 2.0d;
		this.channelOrientation = ( byte ) channelOrientation.value();
		segmentsByKey.clear();
		segments.clear();
		// -1 means nothing has been ranked yet, so getSubChannelCount() reports 0 until route()
		// has run.
		maxSubChannel = -1;
	}
	
	/**
	 * Registers a new segment to this ChannelRouter.
	 * 
	 * @param key
	 *            the associated key
	 * @param start
	 *            the start point of the segment
	 * @param end
	 *            the end point of the segment
	 */
	public void addSegment( final Object key, YPoint start, YPoint end ) {
		// Vertical channels are handled by swapping x and y, so everything below works along x and
		// takes the channel coordinate from y.
		if ( channelOrientation == ( byte ) ChannelOrientation.VERTICAL.value() ) {
			start = YPoint.swap( start );
			end = YPoint.swap( end );
		}
		// The point with the smaller x is always stored as start, so start.x <= end.x holds for
		// every Segment the skyline sees.
		if ( start.x > end.x ) {
			final Segment segment = new Segment( key, end, start );
			// A repeated key replaces the map entry, but the old Segment stays in the segments
			// list and is still ranked.
			segmentsByKey.put( key, segment );
			segments.add( segment );
			keys.add( key );
		} else {
			final Segment segment = new Segment( key, start, end );
			segmentsByKey.put( key, segment );
			segments.add( segment );
			keys.add( key );
		}
	}
	
	/**
	 * Registers a new "group" segment to this ChannelRouter.
	 * <p>
	 * "Group" segments that are registered with the same group key are combined into a single segment spanning all of them.
	 * </p>
	 * 
	 * @param key
	 *            the associated key
	 * @param groupKey
	 *            the group key
	 * @param start
	 *            the start point of the segment
	 * @param end
	 *            the end point of the segment
	 */
	public void addGroupSegment( final Object key, final Object groupKey, YPoint start, YPoint end ) {
		if ( channelOrientation == ( byte ) ChannelOrientation.VERTICAL.value() ) {
			start = YPoint.swap( start );
			end = YPoint.swap( end );
		}
		// Segments that share a group key are collected in one YList, and that list object later
		// serves as the key of the combined segment.
		YList list = ( YList ) groupLists.get( groupKey );
		if ( list == null ) {
			list = new YList();
			groupLists.put( groupKey, list );
			groups.add( list );
		}
		if ( start.x > end.x ) {
			list.add( new Segment( key, end, start ) );
			groupKeyByKey.put( key, list );
		} else {
			list.add( new Segment( key, start, end ) );
			groupKeyByKey.put( key, list );
		}
	}
	
	/**
	 * Returns an iterator of all keys that are registered with this ChannelRouter.
	 * 
	 * @return an iterator of all keys that are registered with this ChannelRouter.
	 */
	public Iterator segmentKeys() {
		return keys.iterator();
	}
	
	/**
	 * Returns whether the given key is registered with this ChannelRouter.
	 * 
	 * @param key
	 *            the key
	 * 
	 * @return whether the given key is registered with this ChannelRouter
	 */
	public boolean containsKey( final Object key ) {
		return keys.contains( key );
	}
	
	/**
	 * Returns whether the given group key is registered with this ChannelRouter.
	 * 
	 * @param groupKey
	 *            the group key
	 * @return whether the given group key is registered with this ChannelRouter
	 */
	public boolean containsGroupKey( final Object groupKey ) {
		final Object list = groupLists.get( groupKey );
		// The list is only put into segmentsByKey by buildGroupSegments, so this stays false until
		// route() has run.
		return list != null && segmentsByKey.containsKey( list );
	}
	
	/**
	 * Tells the algorithm to assign ranks to all registered segments. After calling this method the ranks can be queried by sub channel / coordinate.
	 */
	public void route() {
		// Every call to route() appends the group segments again, so calling it twice ranks
		// duplicate group segments.
		if ( groupLists.size() > 0 ) {
			buildGroupSegments();
		}
		final Segment[ ] sortedSegments = new Segment[ segments.size() ];
		double minStart = Double.MAX_VALUE;
		double maxEnd = -Double.MAX_VALUE;
		for ( int i = sortedSegments.length - 1; i >= 0; i-- ) {
			sortedSegments[ i ] = ( Segment ) segments.get( i );
			maxEnd = Math.max( maxEnd, sortedSegments[ i ].end.x );
			minStart = Math.min( minStart, sortedSegments[ i ].start.x );
		}

		// The comparator orders segments first by their side of the center and then by nesting or
		// overlap, so inner segments are ranked before the segments that enclose them.
		com.syvoto.yfiles.algorithms.Comparators.sort( sortedSegments, new SegmentComparator( this ) );

		final YList skyline = new YList();
		// The skyline begins as a single level -1 spanning every segment, so the first segment
		// placed gets rank 0.
		skyline.addFirst( new ChannelPoint( minStart, -1 ) );
		skyline.addLast( new ChannelPoint( maxEnd, -1 ) );

		for ( int i = 0; i < sortedSegments.length; i++ ) {
			assignRank( skyline, sortedSegments[ i ] );
		}
	}


	/**
	 * Sums up horizontal segments with the same group into group segments for routing
	 *
	 */
	private final void buildGroupSegments() {
		for( int i = groups.size() - 1; i >= 0; i-- ) {
			double minX = Double.MAX_VALUE;
			double minY = Double.MAX_VALUE;
			double maxX = -Double.MAX_VALUE;
			double maxY = -Double.MAX_VALUE;
			boolean minSide = true;
			boolean maxSide = true;
			final YList seg = ( YList ) groups.get( i );
			
			for( ListCell cell = seg.firstCell(); cell != null; cell = cell.succ() ) {
				final Segment s = ( Segment ) cell.getInfo();
				// The group segment spans the full x range of its members; each endpoint takes
				// minY or maxY depending on the side of the member that reaches that extreme x.
				if( s.start.y < minY ) {
					minY = s.start.y;
				}
				if( s.end.y < minY ) {
					minY = s.end.y;
				}
				if( s.start.y > maxY ) {
					maxY = s.start.y;
				}
				if( s.end.y > maxY ) {
					maxY = s.end.y;
				}
				if( s.start.x < minX ) {
					minX = s.start.x;
					final byte cl = s.classify( centerCoord );
					minSide = cl == Segment.START_ABOVE_END_BELOW || cl == Segment.BELOW_BOTH;
				}
				if( s.end.x > maxX ) {
					maxX = s.end.x;
					final byte cl = s.classify( centerCoord );
					maxSide = cl == Segment.START_BELOW_END_ABOVE || cl == Segment.BELOW_BOTH;
				}
				// Member keys become visible to segmentKeys() and containsKey() only from this
				// point on.
				keys.add( s.key );
			}
			final YPoint pMin = new YPoint( minX, minSide ? minY : maxY );
			final YPoint pMax = new YPoint( maxX, maxSide ? minY : maxY );
			final Segment groupSegment = new Segment( seg, pMin, pMax );
			segmentsByKey.put( seg, groupSegment );
			segments.add( groupSegment );
		}
	}
	
	/**
	 * Returns the coordinate assigned to the given segment.
	 * 
	 * @param key
	 *            a key registered with this ChannelRouter.
	 * 
	 * @return the assigned coordinate
	 */
	public double getCoord( final Object key ) {
		// A single sub channel is centered. With no segments ranked, maxSubChannel is -1, and this
		// path divides by -1.
		if ( maxSubChannel == 0 ) {
			return 0.5d * ( minCoord + maxCoord );
		} else {
			// Ranks are spread evenly from min to max. For example, min 0, max 30, maxSubChannel 3
			// and rank 2 give 0 + 2/3 * 30 = 20.
			return minCoord + ( double ) getSubChannelRank( key ) / maxSubChannel * ( maxCoord - minCoord );
		}
	}
	
	/**
	 * Returns the number of sub channels needed to distribute all registered segments.
	 * 
	 * @return the number of sub channels needed to distribute all registered segments
	 */
	public int getSubChannelCount() {
		return maxSubChannel + 1;
	}
	
	/**
	 * Returns the sub channel rank assigned to the given segment.
	 * 
	 * @param key
	 *            a key registered with this ChannelRouter.
	 * 
	 * @return the rank assigned to the given segment
	 */
	public int getSubChannelRank( final Object key ) {
		return findSegment( key ).rank;
	}
	
	/**
	 * Returns the sub channel rank assigned to given group key.
	 * 
	 * @param groupKey
	 *            a group key registered with this ChannelRouter.
	 * 
	 * @return the sub channel rank assigned to given group key
	 */
	public int getGroupSubChannelRank( final Object groupKey ) {
		// An unknown group key passes null, and findSegment then throws IllegalArgumentException.
		return getSubChannelRank( groupLists.get( groupKey ) );
	}
	
	/**
	 * Assigns the lowest free rank to the given segment, using a skyline of the segments ranked so far.
	 */
	private final void assignRank( final YList skyline, final Segment current ) {
		// Segments shorter than epsilon along the channel get rank 0 and are kept out of the
		// skyline, so they never block other segments.
		if ( epsilonChannelIgnored && Math.abs(current.start.x - current.end.x) < epsilon ) {
			current.rank = 0;
		} else {

			final byte location = current.classify( centerCoord );
			final ChannelPoint curStart = new ChannelPoint( current.start.getX(), current.start.getY(), location == Segment.BELOW_BOTH || location == Segment.START_ABOVE_END_BELOW );
			final ChannelPoint curEnd = new ChannelPoint( current.end.getX(), current.end.getY(), location == Segment.START_BELOW_END_ABOVE || location == Segment.BELOW_BOTH );
			ChannelPoint slkStart;
			ListCell slkCur = skyline.firstCell();
			ChannelPoint slkEnd;
			double cellY = ( ( ChannelPoint ) slkCur.getInfo() ).getY();
			// This walks to the first skyline point at or past the segment's start; cellY holds
			// the height of the step just before it.
			for ( slkEnd = ( ChannelPoint ) slkCur.getInfo(); curStart.getX() > slkEnd.getX(); slkEnd = ( ChannelPoint ) slkCur.getInfo() ) {
				cellY = slkEnd.getY();
				slkCur = slkCur.succ();
			}
			
			ListCell startCell = skyline.insertBefore( curStart, slkCur );
			ListCell cellHandle = slkCur;
			double maxY = cellY;
			double endY = cellY;
			// Skyline points covered by the segment are removed, and maxY collects the highest
			// level under it; endY is the level to restore after the end.
			for ( slkStart = slkEnd; curEnd.getX() >= slkStart.getX(); slkStart = ( ChannelPoint ) slkCur.getInfo() ) {
				slkEnd = slkStart;
				endY = slkEnd.getY();
				maxY = Math.max( endY, maxY );
				slkCur = slkCur.succ();
				skyline.removeCell( cellHandle );
				cellHandle = slkCur;
				if ( slkCur == null ) {
					break;
				}
			}
			
			if ( startCell.pred() != null ) {
				final ChannelPoint sc = ( ChannelPoint ) startCell.pred().getInfo();

				// A neighbour closer than 5 units whose side flag differs forces at least the
				// level next to it, so that near bends from opposite sides do not share a sub
				// channel.
				if ( sc.getX() + 5 > curStart.getX() ) {
					if ( sc.fromStart ^ curStart.fromStart && startCell.pred().pred() != null ) {
						maxY = Math.max( maxY, ( ( ChannelPoint ) startCell.pred().pred().getInfo() ).getY() );
					}
				}
			}
			if ( startCell.succ() != null ) {
				final ChannelPoint ec = ( ChannelPoint ) startCell.succ().getInfo();
				
				if ( ec.getX() - 5 < curEnd.getX() ) {
					if ( ec.fromStart ^ curEnd.fromStart ) {
						maxY = Math.max( maxY, ec.getY() );
					}
				}
			}
			// The covered span is raised to one above the highest level under it, and the level
			// before the segment resumes at its end.
			startCell.setInfo( new ChannelPoint( current.start.getX(), maxY + 1 ) );
			skyline.insertAfter( new ChannelPoint( current.end.getX(), endY ), startCell );
			// The skyline stores whole-number levels as doubles; rounding turns them back into
			// ranks.
			current.rank = ( int ) Math.round( maxY + 1 );
			maxSubChannel = Math.max( maxSubChannel, current.rank );

		}
	}


	private final Segment findSegment( final Object key ) {
		final Segment segment = ( Segment ) segmentsByKey.get( key );
		if ( segment == null ) {
			final Object groupkey = groupKeyByKey.get( key );
			if ( groupkey != null ) {
				return ( Segment ) segmentsByKey.get( groupkey );
			}
			throw new IllegalArgumentException( "No such key registered!" );
		}
		return segment;
	}

	/**
	 * Controls whether segments that are smaller than {@link #getEpsilon() epsilon} should be ignored.
	 * @return {@code true} if segments with a length smaller than epsilon are ignored, otherwise {@code false}.
	 * @see #getEpsilon()
	 */
	public boolean isEpsilonChannelIgnored() {
		return epsilonChannelIgnored;
	}

	/**
	 * Controls whether segments that are smaller than {@link #getEpsilon() epsilon} should be ignored.
	 * @param epsilonChannelIgnored {@code true} if segments with a length smaller than epsilon are ignored, otherwise {@code false}.
	 * @see #getEpsilon()
	 */
	public void setEpsilonChannelIgnored(boolean epsilonChannelIgnored) {
		this.epsilonChannelIgnored = epsilonChannelIgnored;
	}

	/**
	 * Returns the epsilon value which defines the minimum length for edges and groups to be routed.
	 * @return the epsilon value.
	 * @see #setEpsilonChannelIgnored(boolean)
	 */
	public double getEpsilon() {
		return epsilon;
	}

	/**
	 * Sets the epsilon value which defines the minimum length for edges and groups to be routed.
	 * @param epsilon the minimum segment length.
	 * @see #isEpsilonChannelIgnored()
	 */
	public void setEpsilon(double epsilon) {
		this.epsilon = epsilon;
	}

	// //////////////////////////////////////////////////////////////////////////
	// //////////////////// Inner Classes & Interfaces //////////////////////////
	// //////////////////////////////////////////////////////////////////////////
	
	
	/**
	 * A utility class for storing information about segments.
	 */
	static class Segment {
		
		public static final byte BELOW_BOTH = 0;
		public static final byte START_ABOVE_END_BELOW = 1;
		public static final byte START_BELOW_END_ABOVE = 2;
		
		public static final byte ABOVE_BOTH = 3;


		
		/** The associated key. */
		public Object key;

		/** The start point. */
		public YPoint start;

		/** The end point. */
		public YPoint end;

		/** The assigned rank. */
		public int rank;

		public Segment( final Object key, final YPoint start, final YPoint end ) {
			this.key = key;
			this.start = start;
			this.end = end;
		}
		
		/**
		 * The checks compare against y (the channel coordinate after any swap). The names say
		 * "above" for values at or over the center.
		 */
		public byte classify( final double centerCoord ) {
			if ( start.y < centerCoord ) {
				if ( end.y < centerCoord ) {
					return BELOW_BOTH;
				}
				return START_ABOVE_END_BELOW;
			}
			if ( end.y < centerCoord ) {
				return START_BELOW_END_ABOVE;
			}
			return ABOVE_BOTH;
		}

	}

	private static class SegmentComparator implements Comparator, Comparators.IPartialOrder {

		final private ChannelRouter owner;

		public int compare( final Object seg1, final Object seg2 ) {
			final Segment s1 = ( Segment ) seg1;
			final Segment s2 = ( Segment ) seg2;
			final byte c1 = s1.classify( owner.centerCoord );
			final byte c2 = s2.classify( owner.centerCoord );
			if ( c1 != c2 ) {
				// Different classes are ordered by their byte values: BELOW_BOTH, then
				// START_ABOVE_END_BELOW, then START_BELOW_END_ABOVE, then ABOVE_BOTH.
				return com.syvoto.yfiles.algorithms.Comparators.compare( c1, c2 );
			}
			switch ( c1 ) {
			case Segment.START_ABOVE_END_BELOW:
				if ( s1.start.x > s2.start.x && s1.end.x > s2.end.x ) {
					return -1;
				}
				if ( s2.start.x > s1.start.x && s2.end.x > s1.end.x ) {
					return 1;
				}
				if ( s1.start.x == s2.start.x ) {
					return s1.end.x > s2.end.x ? -1 : 1;
				}
				if ( s1.end.x == s2.end.x ) {
					return s1.start.x > s2.start.x ? -1 : 1;
				}
				return s1.start.x <= s2.start.x ? -1 : 1;
			case Segment.START_BELOW_END_ABOVE:
				if ( s1.start.x < s2.start.x && s1.end.x < s2.end.x ) {
					return -1;
				}
				if ( s2.start.x < s1.start.x && s2.end.x < s1.end.x ) {
					return 1;
				}
				if ( s1.start.x == s2.start.x ) {
					return s1.end.x < s2.end.x ? -1 : 1;
				}
				if ( s1.end.x == s2.end.x ) {
					return s1.start.x < s2.start.x ? -1 : 1;
				}
				return s1.start.x >= s2.start.x ? -1 : 1;
			case Segment.ABOVE_BOTH:
				// For ABOVE_BOTH an enclosing segment sorts first; for BELOW_BOTH the enclosed one
				// sorts first.
				if ( s1.start.x < s2.start.x && s1.end.x > s2.end.x ) {
					return -1;
				}
				if ( s2.start.x < s1.start.x && s2.end.x > s1.end.x ) {
					return 1;
				}
				break;
			case Segment.BELOW_BOTH:
				if ( s1.start.x > s2.start.x && s1.end.x < s2.end.x ) {
					return -1;
				}
				if ( s2.start.x > s1.start.x && s2.end.x < s1.end.x ) {
					return 1;
				}
				break;
			default:
				break;
			}
			// Segments that do not overlap are ordered by x.
			if ( s1.end.x < s2.start.x ) {
				return -1;
			}
			if ( s2.end.x < s1.start.x ) {
				return 1;
			}

			int c = com.syvoto.yfiles.algorithms.Comparators.compare( s1.start.x, s2.start.x );
			if( c == 0 ) {
				c = com.syvoto.yfiles.algorithms.Comparators.compare( s1.end.x, s2.end.x );
				if( c == 0 ) {
					c = -com.syvoto.yfiles.algorithms.Comparators.compare( s1.start.x, s2.start.x );
				}
			}
			return c;
		}
		
		/**
		 * Instantiates a new comparator for the segments of the given router.
		 */
		public SegmentComparator( final ChannelRouter owner ) {
			this.owner = owner;
		}
	}

	private static class ChannelPoint extends Point2D.Double {
		boolean fromStart;

		/**
		 * Instantiates a new ChannelPoint.
		 *
		 * @param x
		 *					the x coordinate
		 * @param y
		 *					the y coordinate
		 */
		public ChannelPoint( final double x, final double y ) {
			this( x, y, true );
		}

		/**
		 * fromStart records whether the point came from an endpoint on the low side of the center;
		 * assignRank compares the flags of nearby points.
		 */
		public ChannelPoint( final double x, final double y, final boolean fromStart ) {
			super( x, y );
			this.fromStart = fromStart;
		}
	}

}
