/*
 * Orders and places the parallel segments of one channel along the channel's cross axis. optimize
 * moves one segment at a time within the channel's live segment list and keeps a move only when
 * computeQuality rates the new order better. computeQuality places segments bottom-up in list
 * order in up to four passes, each stricter than the last: order only, MIN_SPACING, per-segment
 * spacing, then grid. assignLocations then uses the placements of the final order as lower bounds,
 * derives upper bounds top-down, and fixes segments one at a time in heap order, tightening the
 * others' bounds after each step. The conflict graph, node map and spacing array are rebuilt by
 * every computeQuality call, because they follow list positions that optimize changes.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

class SegmentLocationAssigner
{
   /**
    * When true, estimateLocation adds half a level for each end of the free run that reaches the
    * channel border, so a segment next to a border is spread away from it rather than placed on
    * the bound.
    */
   private boolean countAdjustments = true;

   private final Channel channel;
   /**
    * Axis flag passed to every grid query in this class.
    */
   private final boolean vertical;
   /**
    * Grid taken from the edge router; when null, the grid pass and all grid snapping are skipped.
    */
   private final Grid grid;

   /**
    * Tolerance used to accept a location slightly outside a range and to treat a freedom value as
    * zero.
    */
   private static final double EPSILON = 1e-6;
   /**
    * Fixed spacing used to build conflict edges and in the passes that require spacing but not
    * per-segment spacing.
    */
   private static final double MIN_SPACING = 2.5;

   /**
    * One node per segment position, with an edge from the lower to the higher index when the two
    * maximal extensions are closer than MIN_SPACING; rebuilt by each computeQuality call.
    */
   private Graph conflictGraph;
   /**
    * Maps each conflict node back to its segment position; collectConflicts and estimateLocation
    * turn neighbours into indices through it.
    */
   private INodeMap nodeIndex;
   /**
    * Node of each segment position, indexed like the channel's segment list at the time
    * buildConflictGraph ran.
    */
   private Node[] conflictNodes;
   private PathSearchConfiguration configuration;
   /**
    * Spacing of each segment by position, taken from SegmentInfo.getSpacing and refreshed together
    * with the conflict graph.
    */
   private double[] segmentSpacings;

   /**
    * Order whose positions equal the original indices; used for the normal bottom-up pass and by
    * the bound helpers.
    */
   private final SegmentOrder identityOrder;


   public SegmentLocationAssigner( Channel channel, PathSearchConfiguration configuration )
   {
      this.channel = channel;
      this.configuration = configuration;
      this.vertical = channel.isVertical();
      this.grid = configuration.getEdgeRouter().getGrid();
      // SegmentOrder reads conflictNodes and nodeIndex only when asked for conflicts, so it can be
      // created before buildConflictGraph has run.
      identityOrder = new SegmentOrder( this );
   }


   public boolean isCountAdjustments()
   {
      return countAdjustments;
   }


   public void setCountAdjustments( boolean countAdjustments )
   {
      this.countAdjustments = countAdjustments;
   }


   // Reorders the channel's segments as long as moving a segment of a resolvable violation improves the quality.
   public OrderQuality optimize()
   {
      // The channel's own list, so moving its elements changes the order that the next
      // computeQuality call evaluates.
      List segments = channel.getSegments();


      // With soft false, computeQuality returns the pass that failed, so its violations are
      // available for repair.
      OrderQuality oldQuality = computeQuality( false );
      boolean improved = true;

      // The loop ends when no violation has a repair or when a whole scan of the violations found
      // no move that raised the quality.
      while ( oldQuality.canBeImproved() && improved )
      {
         improved = false;

         // The iterator is kept across the inner loop, so a rejected move continues with the next
         // resolvable violation of the same quality instead of starting over.
         Iterator i = oldQuality.violations.iterator();
         Violation v = null;
         for ( ; i.hasNext(); )
         {
            v = ( Violation ) i.next();
            if ( v.canBeResolved() ) break;
            v = null;
         }
         while ( v != null )
         {
            int first = 0, second = 0;
            // With no alternative shift, canBeResolved guarantees a validIndex, and the violated
            // segment moves down to it; otherwise the segment at alternativeShiftFrom moves up to
            // alternativeShiftTo, which findViolation only sets above alternativeShiftFrom.
            if ( v.alternativeShiftTo < 0 )
            {
               first = v.violatedIndex;
               second = v.validIndex;
            }
            else if ( v.alternativeShiftFrom < v.alternativeShiftTo )
            {
               first = v.alternativeShiftFrom;
               second = v.alternativeShiftTo;
            }

            // Removing and reinserting moves a single element: with first 5 and second 2, the
            // segment at 5 lands at 2 and those at 2 to 4 each move up one position.
            segments.add( second, segments.remove( first ) );
            // computeQuality rebuilds the conflict graph and spacings for the new order before
            // placing it.
            OrderQuality newQuality = computeQuality( false );

            // An accepted move ends the inner loop, and the outer loop restarts with the
            // violations of the new quality.
            if ( newQuality.isBetterThan( oldQuality ) )
            {
               oldQuality = newQuality;
               improved = true;
               break;
            }

            // Removing at second and reinserting at first restores the previous order exactly
            // before the next candidate is tried.
            segments.add( first, segments.remove( second ) );


            v = null;
            for ( ; i.hasNext(); )
            {
               v = ( Violation ) i.next();
               if ( v.canBeResolved() ) break;
               v = null;
            }
         }
      }
      return oldQuality;
   }


   /**
    * Evaluates the current order with increasingly strict passes and stops at the first one that
    * falls short. The order-only pass stops the evaluation if it records any violation, and the
    * later passes stop it when a placement is invalid. With soft, a failed pass returns the
    * previous pass's result; without soft, the failed pass itself is returned.
    */
   private final OrderQuality computeQuality( boolean soft )
   {
      // Both must run first, because every pass reads conflictNodes and segmentSpacings for the
      // current list positions.
      buildConflictGraph();

      computeSpacings();
      OrderQuality hard = computePlacements( null, false, false );
      if ( hard.violations.size() != 0 )
      {
         return hard;
      }

      OrderQuality valid = computePlacements( null, false, true );
      if ( valid.isInvalid() )
      {
         return soft ? hard : valid;
      }

      OrderQuality feasible = computePlacements( null, true, true );

      // The grid pass runs only when a grid exists and the per-segment spacing pass produced no
      // invalid placement.
      if ( grid != null && !feasible.isInvalid() )
      {
         OrderQuality grid2D = computePlacements( grid, true, true );
         return soft && grid2D.isInvalid() ? feasible : grid2D;
      }
      else
      {
         return soft && feasible.isInvalid() ? valid : feasible;
      }
   }


   /**
    * Places each segment above its predecessor in list order, adds up the qualities and records a
    * Violation for each placement that falls short of this pass. feasible selects per-segment
    * spacing, and necessary turns spacing on at all. locations and canShift are filled as the loop
    * goes, so findViolation sees only positions up to the current one.
    */
   private final OrderQuality computePlacements( Grid grid, boolean feasible, boolean necessary )
   {
      final SegmentPlacement[] segmentPlacements = new SegmentPlacement[ channel.segmentCount() ];
      int totalQuality = 0;
      // Becomes true as soon as any placement is invalid, and is stored as OrderQuality.isInvalid.
      boolean allValid = false;
      final YList violations = new YList();

      final double[] locations = new double[ channel.segmentCount() ];
      final boolean[] canShift = new boolean[ channel.segmentCount() ];

      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         // Placing position i reads only the locations already written for positions below i.
         SegmentPlacement sp = placeSegment( i, locations, grid, feasible, necessary, identityOrder );
         locations[ i ] = sp.getLocation();
         canShift[ i ] = sp.isSelfInduced();
         segmentPlacements[ i ] = sp;
         totalQuality += sp.getQuality();
         if ( sp.invalid() )
         {
            allValid = true;
         }

         // A true result marks a shortfall, which then gets a Violation with its possible repairs.
         if ( isAcceptable( sp, grid, feasible, necessary ) )
         {
            Violation v = findViolation( i, locations, canShift, grid, feasible, necessary, sp.getQuality() );
            violations.add( v );
         }
      }


      // Higher levels win in isBetterThan. The values are 0 without spacing, 1 with MIN_SPACING, 2
      // with per-segment spacings and no grid, and 3 with grid.
      int restrictionLevel =
            !necessary
            ? 0
            : !feasible
              ? 1
              : grid != null
                ? 3
                : 2;

      return new OrderQuality( segmentPlacements, restrictionLevel, totalQuality, allValid, violations );
   }


   /**
    * Returns false when the placement meets what this pass asks for: a grid line; per-segment
    * spacing where there is no grid or the segment is fixed; MIN_SPACING distance in a pass
    * without per-segment spacing; or bare validity when no spacing is required. An invalid
    * placement is a shortfall in every pass.
    */
   private final boolean isAcceptable( SegmentPlacement sp, Grid grid, boolean soft, boolean necessary )
   {
      if ( sp.invalid() )
      {
         return true;
      }

      if ( sp.satisfiesGrid() || ( sp.satisfiesMinSpacing() && ( grid == null || sp.fixed() ) ) || ( sp.satisfiesMinNoOverlapDist() && !soft ) || ( sp.valid() && !necessary ) )
      {
         return false;
      }

      return true;
   }


   /**
    * Finds ways to repair a shortfall at violatedId by reordering, using the locations computed so
    * far. validIndex becomes the lowest position in [maxIndex, improvedIndex] where moving the
    * violated segment raises the total quality of positions from there up to violatedId, or -1 if
    * there is none. alternativeShiftTo becomes the first position above maxIndex where moving the
    * segment at maxIndex raises that total, or -1.
    */
   private final Violation findViolation( int violatedId, double[] alternativeLocations, boolean[] alternativeSelfStretch, Grid grid, boolean soft, boolean necessaryOnly, int oldQuality )
   {
      Interval violatedLoc = channel.getSegment( violatedId ).getLocationRange();
      // first preceding segment that already lies at or beyond the upper end of the violated segment's range
      int minIndex = violatedId;
      for ( int i = 0; i < violatedId; i++ )
      {
         if ( alternativeLocations[ i ] >= violatedLoc.getMax() )
         {
            minIndex = i;
            break;
         }
      }

      // Walks down from minIndex and places the violated segment as if it were moved to each
      // position. The first position where its own quality beats oldQuality sets maxIndex. If that
      // placement rests on the segments below rather than on its own range, maxIndex moves further
      // down to the nearest segment placed by its own range minimum, or to 0. Example: improvement
      // at 4, canShift[3] false, canShift[2] true gives maxIndex 2. If no position helps,
      // improvedIndex and maxIndex both end at 0.
      int maxIndex = 0;
      int improvedIndex = minIndex;
      for ( ; improvedIndex >= 1; improvedIndex-- )
      {
         SegmentPlacement sp = placeSegment( improvedIndex, alternativeLocations, grid, soft, necessaryOnly, new ShiftedSegmentOrder( this, violatedId, improvedIndex ) );
         if ( sp.getQuality() > oldQuality )
         {
            maxIndex = improvedIndex;
            if ( sp.isSelfInduced() )
            {
               break;
            }
            else
            {
               for ( int j = improvedIndex - 1; j >= 0; j-- )
               {
                  maxIndex = j;
                  if ( alternativeSelfStretch[ j ] )
                  {
                     break;
                  }
               }
               break;
            }
         }
      }


      // first index at which moving the violated segment yields a better quality
      int validIndex = maxIndex;
      for ( ; validIndex <= improvedIndex; validIndex++ )
      {
         // Both sums re-place positions validIndex to violatedId from the same prefix of
         // locations, so they differ only by the effect of the move.
         int shifted = totalQuality( alternativeLocations, validIndex, violatedId, grid, soft, necessaryOnly, new ShiftedSegmentOrder( this, violatedId, validIndex ) );
         int unshifted = totalQuality( alternativeLocations, validIndex, violatedId, grid, soft, necessaryOnly, identityOrder );
         if ( shifted > unshifted )
         {
            break;
         }
      }

      if ( validIndex > improvedIndex )
      {
         validIndex = -1;
      }


      // Baseline for the alternative: positions maxIndex to violatedId in the current order,
      // against which each upward move of the segment at maxIndex is compared.
      int unshifted = totalQuality( alternativeLocations, maxIndex, violatedId, grid, soft, necessaryOnly, identityOrder );
      int alternativeShiftTo = maxIndex + 1;
      for ( ; alternativeShiftTo <= violatedId; alternativeShiftTo++ )
      {
         int shifted = totalQuality( alternativeLocations, maxIndex, violatedId, grid, soft, necessaryOnly, new ShiftedSegmentOrder( this, maxIndex, alternativeShiftTo ) );
         if ( shifted > unshifted )
         {
            break;
         }
      }


      if ( alternativeShiftTo > violatedId )
      {
         alternativeShiftTo = -1;
      }

      // The constructor stores maxIndex as alternativeShiftFrom and the found target as
      // alternativeShiftTo.
      return new Violation( violatedId, validIndex, maxIndex, alternativeShiftTo );
   }


   /**
    * Copies the locations below from and re-places positions from to to in segmentOrder, summing
    * their qualities; positions above to are not counted. placeSegment reads only positions below
    * the one it places, so the copied prefix plus the freshly placed entries are enough.
    */
   private final int totalQuality( double[] locations, int from, int to, Grid grid, boolean soft, boolean necessaryOnly, SegmentOrder segmentOrder )
   {
      double[] adjustedLocations = new double[ locations.length ];
      int totalQuality = 0;
      for ( int j = 0; j < from; j++ )
      {
         adjustedLocations[ j ] = locations[ j ];
      }

      for ( int j = from; j <= to; j++ )
      {
         SegmentPlacement sp = placeSegment( j, adjustedLocations, grid, soft, necessaryOnly, segmentOrder );
         adjustedLocations[ j ] = sp.getLocation();
         totalQuality += sp.getQuality();
      }

      return totalQuality;
   }


   // Places a segment as low as possible; the flags collect the constraints the chosen location satisfies.
   private final SegmentPlacement placeSegment( int shiftedIndex, double[] locations, Grid grid, boolean soft, boolean necessary, SegmentOrder segmentOrder )
   {
      // shiftedIndex is a position in segmentOrder; the range, spacing and conflicts are looked up
      // by original index.
      int index = segmentOrder.getOriginalIndex( shiftedIndex );
      SegmentInfo sgi = channel.getSegment( index );


      // Segments that are fixed or at a strong port constraint get the FIXED flag and are not
      // snapped to the grid below.
      boolean isFixed = isPinned( sgi );
      byte flags = isFixed ? SegmentPlacement.FIXED : 0;

      // Spacing depends on the pass: per-segment spacing when soft, MIN_SPACING when only
      // necessary, 0 otherwise.
      double segmentDistance = soft ? segmentSpacings[ index ] : ( necessary ? MIN_SPACING : 0 );

      double bottomFreeLocation = sgi.getLocationRange().getMin();
      double topFreeLocation = sgi.getLocationRange().getMax();
      // The first position has no predecessor; -Double.MAX_VALUE lets it start at its range
      // minimum.
      double precedingLocation = shiftedIndex > 0 ? locations[ shiftedIndex - 1 ] : -Double.MAX_VALUE;


      // The predecessor lies above this segment's range, so the order cannot be kept. A pinned
      // segment within EPSILON is accepted at its range maximum, e.g. range maximum 20 with the
      // predecessor at 20.0000005; anything else goes to the predecessor's location and is marked
      // INVALID.
      if ( precedingLocation > topFreeLocation )
      {
         if ( isFixed && ( precedingLocation < topFreeLocation + EPSILON ) )
         {
            return new SegmentPlacement( topFreeLocation, ( byte ) ( flags | SegmentPlacement.VALID ), false );
         }
         else
         {
            return new SegmentPlacement( precedingLocation, ( byte ) ( flags | SegmentPlacement.INVALID ), false );
         }
      }
      flags |= SegmentPlacement.VALID;
      // Without spacing, the segment takes the higher of the predecessor and its range minimum,
      // and the placement counts as self-induced when the range minimum is higher.
      if ( !necessary )
      {
         if ( bottomFreeLocation > precedingLocation )
         {
            return new SegmentPlacement( bottomFreeLocation, flags, true );
         }
         else
         {
            return new SegmentPlacement( precedingLocation, flags, false );
         }
      }

      // Fallback returned when a stricter level cannot be met within the range.
      double guaranteedLocation = Math.max( precedingLocation, bottomFreeLocation );

      double okLocation = -Double.MAX_VALUE;
      double guaranteedLocation2 = -Double.MAX_VALUE;


      // Over conflicts placed earlier in this order, okLocation is the highest of their locations
      // and guaranteedLocation2 is the highest location plus the larger spacing of the pair.
      // Example: conflicts at 10 with spacing 4 and at 12 with spacing 1, own spacing 2:
      // okLocation 12, guaranteedLocation2 max(14, 14) = 14.
      List precedingConflictIndices = segmentOrder.getPrecedingConflictIndices( shiftedIndex );
      if ( !precedingConflictIndices.isEmpty() )
      {
         for ( Iterator it = precedingConflictIndices.iterator(); it.hasNext(); )
         {
            int precedingIndex = ( ( Integer ) it.next() );
            double precedingLocation2 = locations[ segmentOrder.getShiftedIndex( precedingIndex ) ];
            if ( precedingLocation2 > okLocation )
            {
               okLocation = precedingLocation2;
            }
            double precedingDistance = soft
                                           ? segmentSpacings[ precedingIndex ]
                                           : ( necessary ? MIN_SPACING : 0 );
            double minPrecedingDistance = Math.max( precedingDistance, segmentDistance );
            double newGuaranteedLocation2 = precedingLocation2 + minPrecedingDistance;
            if ( newGuaranteedLocation2 > guaranteedLocation2 )
            {
               guaranteedLocation2 = newGuaranteedLocation2;
            }
         }
      }
      // MIN_SPACING level: at least MIN_SPACING above every earlier conflict and not below the
      // predecessor; if that exceeds the range maximum, the segment falls back with only VALID
      // set.
      double guaranteedLocation3 = Math.max( precedingLocation, okLocation + MIN_SPACING );

      if ( guaranteedLocation3 > topFreeLocation )
      {
         return new SegmentPlacement( guaranteedLocation, flags, false );
      }
      flags |= SegmentPlacement.SATISFIES_MIN_NO_OVERLAP_DIST;
      // Passes without per-segment spacing stop here, at the lowest location that meets the
      // MIN_SPACING level.
      if ( !soft )
      {
         if ( bottomFreeLocation > guaranteedLocation3 )
         {
            return new SegmentPlacement( bottomFreeLocation, flags, true );
         }
         else
         {
            return new SegmentPlacement( guaranteedLocation3, flags, false );
         }
      }

      // From here on, the fallback is the location that meets the MIN_SPACING level.
      guaranteedLocation = Math.max( guaranteedLocation3, guaranteedLocation );

      guaranteedLocation3 = Math.max( precedingLocation, guaranteedLocation2 );
      // True when the range minimum lies above every spacing requirement, so the segment's own
      // lower bound decides its location.
      boolean selfStretch = bottomFreeLocation > guaranteedLocation3;


      if ( guaranteedLocation3 > topFreeLocation )
      {
         return new SegmentPlacement( guaranteedLocation, flags, false );
      }
      flags |= SegmentPlacement.SATISFIES_MIN_SPACING;

      // Snaps to the nearest grid line within [minFree, +infinity) for unpinned segments. If that
      // line lies beyond the range maximum, the segment keeps minFree without SATISFIES_GRID.
      if ( grid != null && !isFixed )
      {
         double minFree = Math.max( guaranteedLocation3, guaranteedLocation );


         double newLoc = grid.getNearestGridLine( minFree, new Interval( minFree, Double.MAX_VALUE ), vertical );

         if ( newLoc > topFreeLocation )
         {
            return new SegmentPlacement( minFree, flags, selfStretch );
         }
         flags |= SegmentPlacement.SATISFIES_GRID;
         return new SegmentPlacement( newLoc, flags, selfStretch );
      }

      // Without a grid, the location is the range minimum or the spacing bound, whichever is
      // higher.
      if ( selfStretch )
      {
         return new SegmentPlacement( bottomFreeLocation, flags, true );
      }

      return new SegmentPlacement( guaranteedLocation3, flags, false );
   }


   // Connects segments whose extensions are closer than the minimum spacing, unless both are fixed.
   private final void buildConflictGraph()
   {
      // A fresh graph on each call, so the nodes match the current list positions.
      conflictGraph = new Graph();
      nodeIndex = conflictGraph.createNodeMap();
      conflictGraph.addDataProvider( "index", nodeIndex );
      conflictNodes = new Node[ channel.segmentCount() ];

      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         Node node = conflictNodes[ i ] = conflictGraph.createNode();
         nodeIndex.setInt( node, i );
      }


      Interval[] spacingBounds = new Interval[ channel.segmentCount() ];

      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         SegmentInfo segment = channel.getSegment( i );
         Interval box2 = segment.getMaxExtension();
         spacingBounds[ i ] = box2;
         Node node = conflictNodes[ i ];

         for ( int j = 0; j < i; j++ )
         {
            double distance = box2.distanceTo( spacingBounds[ j ] );
            // The negated comparison also skips a NaN distance.
            if ( !( distance < MIN_SPACING ) )
            {
               continue;
            }
            // A pair of fixed segments gets no edge, so the two never constrain each other in
            // placeSegment or in the bound helpers.
            if ( segment.isFixed() && channel.getSegment( j ).isFixed() )
            {
               continue;
            }
            Node node2 = conflictNodes[ j ];
            // Every edge points from the lower to the higher index; estimateLocation reads
            // in-edges as conflicts below.
            conflictGraph.createEdge( node2, node );
         }
      }

      return;
   }


   /**
    * Turns the final order into actual locations. The placements serve as lower bounds and
    * latestLocations gives the upper bounds; each segment's freedom is the gap between the two.
    * Segments are then taken from the heap one at a time, placed by estimateLocation and
    * chooseLocation, and the bounds of the others are tightened around the new location.
    */
   public void assignLocations()
   {
      // With soft, a stricter pass that fails yields the placements of the pass before it.
      OrderQuality oq = computeQuality( true );
      double[] locations = extractLocations( oq );
      double[] upperBounds = latestLocations( oq );

      double[] freedom = new double[ channel.segmentCount() ];
      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         // A negative band means the upper bound lies below the lower bound. Within EPSILON this
         // is rounding and is clamped: lower 10.0000004 and upper 10 give freedom 0 and an upper
         // bound of 10.0000004. Beyond that, the segment is reset to its whole location range.
         double freeBand = upperBounds[ i ] - locations[ i ];
         if ( freeBand < 0 )
         {
            if ( -freeBand < EPSILON )
            {
               freeBand = 0;
               upperBounds[ i ] = locations[ i ];
            }
            else
            {
               Interval possibleLocations = channel.getSegment( i ).getLocationRange();
               locations[ i ] = possibleLocations.getMin();
               upperBounds[ i ] = possibleLocations.getMax();
               freeBand = upperBounds[ i ] - locations[ i ];
            }
         }
         freedom[ i ] = Math.max( 0, freeBand );
      }


      // One heap handle per segment, set to null once the segment is removed, so later bound
      // updates skip it.
      BinaryHeap.Cell[] heapCells = new BinaryHeap.Cell[ channel.segmentCount() ];
      BinaryHeap heap = buildHeap( freedom, heapCells );


      // segments with the least freedom are placed first, narrowing the ranges of the remaining ones
      double[] freeLowerBounds;
      while ( !heap.isEmpty() )
      {

         BinaryHeap.Cell cell = heap.peek();
         heap.remove( cell );
         // The heap key is the Integer segment index; LocationComparator reads its freedom value.
         int index = ( ( Integer ) cell.getKey() ).intValue();
         heapCells[ index ] = null;


         double newLocation = estimateLocation( index, locations, upperBounds, freedom );
         SegmentInfo segment = channel.getSegment( index );
         newLocation = chooseLocation( index, newLocation, locations, upperBounds, oq );


         Interval freeRange = segment.getLocationRange();
         // A chosen location more than EPSILON outside the segment's range is replaced by the
         // range center.
         if ( freeRange.getMin() > newLocation + EPSILON
              || freeRange.getMax() + EPSILON < newLocation )
         {
            newLocation = freeRange.getCenter();
         }


         channel.setCurrentLocation( segment, newLocation );

         // Lower and upper bounds collapse onto the chosen location, so later propagations treat
         // this segment as settled.
         upperBounds[ index ] = newLocation;
         locations[ index ] = newLocation;
         freedom[ index ] = 0;


         // A copy of the upper bounds is re-propagated downward from the segment just placed. Only
         // values that got lower are taken over, and their freedom and heap position are updated;
         // changeKey gets the same Integer because the comparator reads freedom, which has just
         // changed.
         freeLowerBounds = new double[ channel.segmentCount() ];
         for ( int i = 0; i < channel.segmentCount(); i++ )
         {
            freeLowerBounds[ i ] = upperBounds[ i ];
         }
         if ( index > 0 )
         {
            propagateUpper( freeLowerBounds, index - 1, oq );
            for ( int i = 0; i < index; i++ )
            {
               if ( freeLowerBounds[ i ] < upperBounds[ i ] )
               {
                  upperBounds[ i ] = freeLowerBounds[ i ];
                  freedom[ i ] = upperBounds[ i ] - locations[ i ];
                  if ( heapCells[ i ] != null )
                  {
                     heap.changeKey( heapCells[ i ], Integer.valueOf( i ) );
                  }
               }
            }
         }




         // The mirror step raises lower bounds above the placed segment, again taking over only
         // increases.
         freeLowerBounds = new double[ channel.segmentCount() ];
         for ( int i = 0; i < channel.segmentCount(); i++ )
         {
            freeLowerBounds[ i ] = locations[ i ];
         }
         if ( index < channel.segmentCount() - 1 )
         {
            propagateLower( freeLowerBounds, index + 1, oq );
            for ( int i = index + 1; i < channel.segmentCount(); i++ )
            {
               if ( freeLowerBounds[ i ] > locations[ i ] )
               {
                  locations[ i ] = freeLowerBounds[ i ];
                  freedom[ i ] = upperBounds[ i ] - locations[ i ];
                  if ( heapCells[ i ] != null )
                  {
                     heap.changeKey( heapCells[ i ], Integer.valueOf( i ) );
                  }
               }
            }
         }
      }
   }


   /**
    * Spacing snapshot by list position; it has to be refreshed after every reordering, which
    * computeQuality does.
    */
   private final void computeSpacings()
   {
      segmentSpacings = new double[ channel.segmentCount() ];
      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         segmentSpacings[ i ] = channel.getSegment( i ).getSpacing();
      }
   }


   /**
    * Fixed segments and segments at a strong port constraint count as pinned, which excludes them
    * from grid snapping.
    */
   private static final boolean isPinned( SegmentInfo segment )
   {
      return segment.isFixed() || segment.isAtStrongPortConstraint();
   }


   /**
    * Locations of the placements, used as lower bounds by assignLocations.
    */
   private final double[] extractLocations( OrderQuality oq )
   {
      final double[] locations = new double[ channel.segmentCount() ];
      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         locations[ i ] = oq.segmentPlacements[ i ].getLocation();
      }
      return locations;
   }


   /**
    * Highest location per segment that is consistent with the placements, computed from the last
    * position down. Entries start at 0, but each one is written before it is read, because
    * propagateUpper reads only entries above i.
    */
   private final double[] latestLocations( OrderQuality oq )
   {
      final double[] locations = new double[ channel.segmentCount() ];
      propagateUpper( locations, locations.length - 1, oq );
      return locations;
   }


   /**
    * Going down from startIndex, a segment's bound is the next segment's bound, lowered to keep
    * the spacing below succeeding conflicts, capped at its range maximum and snapped if its
    * placement was on a grid line. Fixed placements take their range maximum directly. Entries
    * above startIndex serve as input.
    */
   private final void propagateUpper( double[] locations, int startIndex, OrderQuality oq )
   {
      for ( int i = startIndex; i >= 0; i-- )
      {
         SegmentPlacement placement = oq.segmentPlacements[ i ];
         if ( placement.fixed() )
         {
            locations[ i ] = channel.getSegment( i ).getLocationRange().getMax();
         }
         else
         {
            double newLocation = Double.MAX_VALUE;
            if ( i < channel.segmentCount() - 1 )
            {
               newLocation = succeedingBound( i, locations[ i + 1 ], locations, oq );
            }
            newLocation = Math.min( newLocation, channel.getSegment( i ).getLocationRange().getMax() );

            if ( placement.satisfiesGrid() )
            {
               // The search interval ends at newLocation, so snapping looks for a grid line at or
               // below the bound.
               newLocation = grid.getNearestGridLine( newLocation, new Interval( -Double.MAX_VALUE, newLocation ), vertical );
            }
            locations[ i ] = newLocation;
         }
      }
   }


   /**
    * Mirror of propagateUpper: going up from startIndex, bounds are raised by preceding conflicts
    * and range minimums, with fixed placements at their range minimum.
    */
   private final void propagateLower( double[] locations, int startIndex, OrderQuality oq )
   {
      for ( int i = startIndex; i < channel.segmentCount(); i++ )
      {
         SegmentPlacement placement = oq.segmentPlacements[ i ];
         if ( placement.fixed() )
         {
            locations[ i ] = channel.getSegment( i ).getLocationRange().getMin();
         }
         else
         {
            double newLocation = -Double.MAX_VALUE;
            if ( i > 0 )
            {
               newLocation = precedingBound( i, locations[ i - 1 ], locations, oq );
            }
            newLocation = Math.max( newLocation, channel.getSegment( i ).getLocationRange().getMin() );

            if ( placement.satisfiesGrid() )
            {
               newLocation = grid.getNearestGridLine( newLocation, new Interval( newLocation, Double.MAX_VALUE ), vertical );
            }
            locations[ i ] = newLocation;
         }
      }
   }


   /**
    * Raises bound to at least each earlier conflict's location plus the larger spacing of the
    * pair, but only if this segment's placement reached per-segment spacing; otherwise bound is
    * returned unchanged. Example: own spacing 3, conflict at 20 with spacing 5 gives at least 25.
    */
   private final double precedingBound( int index, double bound, double[] startLocations, OrderQuality oq )
   {
      if ( !oq.segmentPlacements[ index ].satisfiesMinSpacing() )
      {
         return bound;
      }

      double minSpace = segmentSpacings[ index ];

      List precedingConflicts = identityOrder.getPrecedingConflictIndices( index );
      for ( Iterator it = precedingConflicts.iterator(); it.hasNext(); )
      {
         int i = ( ( Integer ) it.next() ).intValue();

         double spacing = Math.max( minSpace, segmentSpacings[ i ] );
         double possibleBelowLocation = startLocations[ i ] + spacing;
         bound = Math.max( bound, possibleBelowLocation );
      }
      return bound;
   }


   /**
    * Lowers bound to at most each later conflict's location minus the larger spacing of the pair.
    * Unlike precedingBound, the spacing flag is checked on each conflict's placement, not on this
    * segment's.
    */
   private final double succeedingBound( int index, double bound, double[] startLocations, OrderQuality oq )
   {
      double minSpace = segmentSpacings[ index ];

      List succeedingConflicts = identityOrder.getSucceedingConflictIndices( index );
      for ( Iterator it = succeedingConflicts.iterator(); it.hasNext(); )
      {
         final int i = ( ( Integer ) it.next() ).intValue();

         if ( oq.segmentPlacements[ i ].satisfiesMinSpacing() )
         {
            double spacing = Math.max( minSpace, segmentSpacings[ i ] );
            double possibleAboveLocation = startLocations[ i ] - spacing;
            bound = Math.min( bound, possibleAboveLocation );
         }
      }
      return bound;
   }


   /**
    * Heap over segment indices, ordered by freedom through LocationComparator. The comparator
    * holds the freedom array itself, so later writes to it are seen and must be followed by
    * changeKey.
    */
   private final BinaryHeap buildHeap( double freedom[], BinaryHeap.Cell[] resultCells )
   {
      final BinaryHeap result = new BinaryHeap( channel.segmentCount(), new LocationComparator( freedom ) );
      for ( int i = 0; i < channel.segmentCount(); i++ )
      {
         resultCells[ i ] = result.insert( Integer.valueOf( i ), channel.getSegment( i ) );
      }
      return result;
   }


   // Spreads the segment within the range spanned by its free neighbours, weighted by the conflict levels.
   private final double estimateLocation( int index, double[] locations, double[] startLocations, double[] freedom )
   {
      int lowestAdjacent = index;
      int highestAdjacent = index;
      double lowerBound = locations[ lowestAdjacent ];
      double upperBound = startLocations[ highestAdjacent ];

      // Walks down through neighbours whose freedom exceeds EPSILON and stops at the first without
      // freedom, taking that segment's lower location as lowerBound. If every neighbour is free,
      // the walk leaves the channel and lowerAtBorder is true; for index 0 the loop does not run,
      // and lowerAtBorder is also true.
      int lower = index - 1;
      for ( ; lower >= 0; lower-- )
      {
         lowestAdjacent = lower;
         lowerBound = locations[ lower ];
         if ( !( freedom[ lower ] > EPSILON ) )
         {
            break;
         }
      }
      final boolean lowerAtBorder = ( lower == -1 );

      // Same walk upward, using the upper bounds passed in as startLocations.
      int upper = index + 1;
      for ( ; upper < channel.segmentCount(); upper++ )
      {
         highestAdjacent = upper;
         upperBound = startLocations[ upper ];
         if ( !( freedom[ upper ] > EPSILON ) )
         {
            break;
         }
      }
      final boolean upperAtBorder = ( upper == channel.segmentCount() );


     // lowerLevels[i] is the longest chain of conflict edges within the run that ends at i, kept
     // non-decreasing by taking the maximum with i-1. Edges from sources below the run are
     // ignored.
     int[] lowerLevels = new int[ channel.segmentCount() ];
      for ( int i = lowestAdjacent; i <= highestAdjacent; i++ )
      {
         Node src = conflictNodes[ i ];

         IEdgeCursor inEdges = src.getInEdgeCursor();
         for ( ; inEdges.ok(); inEdges.next() )
         {
            int neighbourIndex = nodeIndex.getInt( ( ( Edge ) inEdges.current() ).source() );
            if ( neighbourIndex < lowestAdjacent )
            {
               continue;
            }

            int lowerLevel = lowerLevels[ neighbourIndex ] + 1;
            lowerLevels[ i ] = Math.max( lowerLevels[ i ], lowerLevel );
         }


         if ( i > 0 )
         {
            lowerLevels[ i ] = Math.max( lowerLevels[ i ], lowerLevels[ i - 1 ] );
         }
      }

      // The result is lowerBound plus the span times lowerQuotient/upperQuotient. Example: bounds
      // 0 and 30, level 1 at index and 2 at the top; both borders with adjustments give 1.5 and 3,
      // so 15; only the lower border gives 1.5 and 2.5, so 18.
      int upperLevel = lowerLevels[ highestAdjacent ];
      int lowerLevel = lowerLevels[ index ];


      double upperQuotient = upperLevel;
      double lowerQuotient = lowerLevel;
      if ( countAdjustments )
      {
         upperQuotient += ( lowerAtBorder ? 0.5 : 0 )
                       + ( upperAtBorder ? 0.5 : 0 );
         lowerQuotient += ( lowerAtBorder ? 0.5 : 0 );
      }
      // All levels 0 and no adjustments: the midpoint of the run is used.
      if ( upperQuotient == 0 )
      {
         return lowerBound + ( upperBound - lowerBound ) / 2d;
      }
      else
      {
         return lowerBound + ( upperBound - lowerBound ) / upperQuotient * lowerQuotient;
      }
   }


   /**
    * Picks the final location from the estimate. Placements on a grid line snap to the nearest
    * line in [lower, upper]. Others are clamped into that range and then into the spacing window
    * from precedingBound and succeedingBound if the window is not empty; with a grid and an
    * unfixed segment, they may then snap to a grid subdivision within the window.
    */
   private final double chooseLocation( final int index, final double target, double[] startLocations, double[] finalLocations, OrderQuality oq )
   {
      final SegmentPlacement placement = oq.segmentPlacements[ index ];
      Interval accessibleRange = new Interval( startLocations[ index ], finalLocations[ index ] );

      if ( placement.satisfiesGrid() )
      {


         return grid.getNearestGridLine( target, accessibleRange, vertical );
      }

      double nearestLocation = accessibleRange.getClosest( target );
      double minLocation = precedingBound( index, nearestLocation, startLocations, oq );
      double maxLocation = succeedingBound( index, nearestLocation, finalLocations, oq );



      // An empty window, with max below min, is ignored and the wider range is kept.
      if ( maxLocation >= minLocation )
      {
         accessibleRange = new Interval( minLocation, maxLocation );
         nearestLocation = accessibleRange.getClosest( nearestLocation );
      }

      if ( grid != null && !placement.fixed() )
      {
         // Snapping happens only when getSubdivisionLevel returns a non-negative level.
         int gridHint = grid.getSubdivisionLevel( accessibleRange, vertical, 2 );
         if ( gridHint >= 0 )
         {


            nearestLocation = grid.getNearestGridLine( nearestLocation, accessibleRange, vertical, gridHint );
         }
      }


      return nearestLocation;
   }


   /**
    * For segments that prefer MAX, walks from the last position down, so the segments above have
    * already moved. The target is the range maximum, lowered to stay the larger spacing below each
    * later segment whose maximal extension lies within that spacing, and the segment only moves
    * up. The second loop mirrors this for MIN, going up from the first position and moving only
    * down. With a grid, unpinned segments move only when isAligned holds for the interval from
    * current to target.
    */
   public static final void alignSegments( Channel channel, PathSearchConfiguration configuration )
   {
      boolean vertical = channel.isVertical();
      Grid grid = configuration.getEdgeRouter().getGrid();
      final int count = channel.segmentCount();


      for ( int i = count - 1; i >= 0; i-- )
      {
         SegmentInfo segment = channel.getSegment( i );
         final byte maxValue = ( byte ) Alignment.MAX.value();
         if ( ( byte ) segment.getPreferredAlignment().value() == maxValue )
         {
            double currentLocation = channel.getCurrentLocation( segment );
            double newLocation = segment.getLocationRange().getMax();
            double segmentSpacing = spacingOf( segment, configuration );

            for ( int j = i + 1; j < count; j++ )
            {
               final SegmentInfo overlapping = channel.getSegment( j );
               double overSpacing = Math.max( segmentSpacing, spacingOf( overlapping, configuration ) );

               // Only segments whose extensions are closer than the larger spacing limit the upward move.
               if ( segment.getMaxExtension().distanceTo( overlapping.getMaxExtension() ) < overSpacing )
               {

                  final double conflictingLocation = channel.getCurrentLocation( overlapping );
                  newLocation = Math.min( newLocation, conflictingLocation - overSpacing );
               }
            }


            if ( grid != null && !isPinned( segment ) )
            {
               if ( grid.isAligned( new Interval( currentLocation, newLocation ), vertical ) )
               {


                  newLocation = grid.getNearestGridLine( newLocation, new Interval( currentLocation, newLocation ), vertical );
               }
               else
               {

                  newLocation = currentLocation;
               }
            }


            // A target at or below the current location leaves the segment where it is.
            if ( newLocation > currentLocation )
            {
               channel.setCurrentLocation( segment, newLocation );
            }
         }
      }

      byte minValue = ( byte ) Alignment.MIN.value();
      for ( int i = 0; i < count; i++ )
      {
         final SegmentInfo segment = channel.getSegment( i );
         if ( ( byte ) segment.getPreferredAlignment().value() == minValue )
         {
            double currentLocation = channel.getCurrentLocation( segment );
            double newLocation = segment.getLocationRange().getMin();
            double segmentSpacing = spacingOf( segment, configuration );

            for ( int j = i - 1; j >= 0; j-- )
            {
               SegmentInfo overlapping = channel.getSegment( j );
               double overSpacing = Math.max( segmentSpacing, spacingOf( overlapping, configuration ) );

               if ( segment.getMaxExtension().distanceTo( overlapping.getMaxExtension() )
                    < overSpacing )
               {

                  double conflictingLocation = channel.getCurrentLocation( overlapping );
                  newLocation = Math.max( newLocation, conflictingLocation + overSpacing );
               }
            }

            if ( grid != null && !isPinned( segment ) )
            {
               if ( grid.isAligned( new Interval( currentLocation, newLocation ), vertical ) )
               {


                  newLocation = grid.getNearestGridLine( newLocation, new Interval( currentLocation, newLocation ), vertical );
               }
               else
               {

                  newLocation = currentLocation;
               }
            }


            // Mirror of the MAX case: the segment moves only if the target is strictly lower.
            if ( newLocation < currentLocation )
            {
               channel.setCurrentLocation( segment, newLocation );
            }
         }
      }
   }


   /**
    * A segment with an edge uses that edge's minimal edge-to-edge distance; one without uses the
    * spacing of its group.
    */
   private static final double spacingOf( SegmentInfo segment, PathSearchConfiguration configuration )
   {
      EdgeRouter edgeRouter = configuration.getEdgeRouter();
      return
          segment.getEdge() != null
          ? edgeRouter.getEdgeLayoutDescriptor( segment.getEdge() ).getMinimalEdgeToEdgeDistance()
          : groupSpacing( segment.getSegmentGroup(), configuration );
   }


   /**
    * Largest minimal edge-to-edge distance over the edge segments of the group, following segments
    * without an edge into their own groups through a stack. A null group, or one with no edge
    * segments, gives 0.
    */
   private static final double groupSpacing( SegmentGroup segmentGroup, PathSearchConfiguration configuration )
   {
      if ( segmentGroup == null )
      {
         return 0d;
      }
      double result = 0d;
      EdgeRouter edgeRouter = configuration.getEdgeRouter();

      List gs = new ArrayList();
      gs.add( segmentGroup );
      while ( !gs.isEmpty() )
      {
         SegmentGroup g = ( SegmentGroup ) gs.remove( gs.size() - 1 );
         for ( Iterator it = g.getSegmentInfos().iterator(); it.hasNext(); )
         {
            SegmentInfo segment = ( SegmentInfo ) it.next();
            Edge edge = segment.getEdge();
            if ( edge != null )
            {
               result = Math.max( result, edgeRouter.getEdgeLayoutDescriptor( segment.getEdge() ).getMinimalEdgeToEdgeDistance() );
            }
            else if ( segment.getSegmentGroup() != null && segment.getSegmentGroup() != g )
            {
               gs.add( segment.getSegmentGroup() );
            }
         }
      }
      return result;
   }


   /**
    * Result of placing one segment: location, constraint flags, and a quality derived from the
    * strongest flag.
    */
   public static class SegmentPlacement
   {

      /**
       * Single-bit flags combined into one byte; INVALID is a bit of its own and is checked before
       * the others.
       */
      public static final byte INVALID = 32;

      public static final byte FIXED = 1;

      public static final byte VALID = 2;

      public static final byte SATISFIES_MIN_NO_OVERLAP_DIST = 4;

      public static final byte SATISFIES_MIN_SPACING = 8;

      public static final byte SATISFIES_GRID = 16;


      private final double location;
      private final byte flags;
      private final int quality;
      /**
       * True when the segment's range minimum exceeded the bound set by the segments below it;
       * findViolation uses this to decide how far down a repair reaches.
       */
      private final boolean selfInduced;


      public SegmentPlacement( double location, byte flags, boolean selfInduced )
      {
         this.location = location;
         this.flags = flags;
         // A grid placement scores 16, per-segment spacing 15, MIN_SPACING 10, others 0, and an
         // invalid placement -1000, so one invalid segment outweighs many good ones in a sum:
         // sixty placements at 16 add up to only 960.
         this.quality =
            invalid()
            ? -1000
            : satisfiesGrid()
              ? 16
              : satisfiesMinSpacing()
                ? 15
                : satisfiesMinNoOverlapDist()
                  ? 10
                  : 0;
         this.selfInduced = selfInduced;
      }


      public boolean invalid()
      {
         return ( flags & INVALID ) != 0;
      }


      public boolean fixed()
      {
         return ( flags & FIXED ) != 0;
      }


      public boolean valid()
      {
         return ( flags & VALID ) != 0;
      }


      public boolean satisfiesMinNoOverlapDist()
      {
         return ( flags & SATISFIES_MIN_NO_OVERLAP_DIST ) != 0;
      }


      public boolean satisfiesMinSpacing()
      {
         return ( flags & SATISFIES_MIN_SPACING ) != 0;
      }


      public boolean satisfiesGrid()
      {
         return ( flags & SATISFIES_GRID ) != 0;
      }


      public int getQuality()
      {
         return quality;
      }


      public boolean isSelfInduced()
      {
         return selfInduced;
      }


      public double getLocation()
      {
         return location;
      }
   }

   /**
    * Maps between positions in a candidate order and segment indices in the current list; the base
    * class is the identity. Conflict lookups take a position and return the original indices of
    * conflict neighbours whose positions lie below or above it.
    */
   public static class SegmentOrder
   {

      private final SegmentLocationAssigner owner;


      public SegmentOrder(SegmentLocationAssigner owner)
      {
        this.owner = owner;
      }


      public int getOriginalIndex( int index )
      {
         return index;
      }


      public int getShiftedIndex( int index )
      {
         return index;
      }


      public List getPrecedingConflictIndices( int index )
      {
         return collectConflicts( index, true );
      }


      public List getSucceedingConflictIndices( int index )
      {
         return collectConflicts( index, false );
      }


      private final List collectConflicts( int index, boolean preceding )
      {
         YList result = null;

         int originalIndex = getOriginalIndex( index );
         Node node = owner.conflictNodes[ originalIndex ];
         for ( IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next() )
         {
            Edge edge = ( Edge ) ec.current();
            // Edges are followed in both directions, so either endpoint can be the neighbour.
            Node neighbor = edge.source() != node ? edge.source() : edge.target();
            int neighborIndex = owner.nodeIndex.getInt( neighbor );
            int shiftedNeighborIndex = getShiftedIndex( neighborIndex );
            if ( ( preceding && shiftedNeighborIndex < index ) ||
                 ( !preceding && shiftedNeighborIndex > index ) )
            {
               if ( result == null )
               {
                  result = new YList();
               }
               result.add( Integer.valueOf( neighborIndex ) );
            }
         }

         // Returns the shared empty list when there are no conflicts, otherwise an unmodifiable
         // view of the collected indices.
         return result == null ?
                Collections.EMPTY_LIST :
                Collections.unmodifiableList( result );
      }
   }

   /**
    * Order obtained by removing the segment at fromIndex and inserting it at toIndex.
    * originalIndices maps a position to an index and shiftedIndices maps an index to a position.
    * Example from 5 to 2: positions 2 to 5 hold indices 5, 2, 3, 4, so originalIndices[3] is 2 and
    * shiftedIndices[5] is 2.
    */
   public static class ShiftedSegmentOrder extends SegmentOrder
   {

      private final int[] originalIndices;

      private final int[] shiftedIndices;
      private final SegmentLocationAssigner owner;


      public ShiftedSegmentOrder(SegmentLocationAssigner owner, int fromIndex, int toIndex )
      {
        super(owner);
        this.owner = owner;
        boolean backward = fromIndex > toIndex;
        originalIndices = new int[ this.owner.channel.segmentCount() ];
        shiftedIndices = new int[ this.owner.channel.segmentCount() ];

        for ( int i = 0; i < this.owner.channel.segmentCount(); i++ )
        {
          // Positions below both endpoints or above both endpoints keep their segment.
          if ( ( i < fromIndex && i < toIndex ) ||
               ( i > fromIndex && i > toIndex ) )

          {
            originalIndices[ i ] = i;
            shiftedIndices[ i ] = i;
          }
          else if ( i == fromIndex || i == toIndex )
          {
            continue;
          }
          else
          {
            // Positions strictly between the endpoints hold the neighbour one step toward
            // fromIndex.
            originalIndices[ i ] = backward ? i - 1 : i + 1;
            shiftedIndices[ i ] = backward ? i + 1 : i - 1;
          }
        }

        // The moved segment lands at toIndex, and position fromIndex holds its neighbour toward
        // toIndex.
        originalIndices[ fromIndex ] = backward ? fromIndex - 1 : fromIndex + 1;
        shiftedIndices[ fromIndex ] = toIndex;

        originalIndices[ toIndex ] = fromIndex;
        shiftedIndices[ toIndex ] = backward ? toIndex + 1 : toIndex - 1;
      }


      @Override
      public int getOriginalIndex( int index )
      {
        return originalIndices[ index ];
      }


      @Override
      public int getShiftedIndex( int index )
      {
        return shiftedIndices[ index ];
      }
   }

   /**
    * Orders segment indices by the values of a referenced double array, which is the freedom array
    * in buildHeap; equal values compare as 0.
    */
   private static final class LocationComparator implements Comparator
   {
     private final double[] locations;

     public LocationComparator( double[] locations )
     {
        this.locations = locations;
      }

      @Override
      final public int compare( Object o1, Object o2 )
      {
        int i1 = ( ( Integer ) o1 ).intValue();
        int i2 = ( ( Integer ) o2 ).intValue();
        double l1 = locations[ i1 ];
        double l2 = locations[ i2 ];
        return l1 < l2 ? -1 : l1 > l2 ? 1 : 0;
      }
    }

   /**
    * Shortfall at violatedIndex together with two candidate repairs found by findViolation; -1
    * marks a repair that was not found.
    */
   public static class Violation
   {
      public int violatedIndex;
      public int validIndex;
      public int alternativeShiftFrom;
      public int alternativeShiftTo;


      public Violation( int unstableIndex, int validIndex, int minIndex, int maxIndex )
      {
         this.violatedIndex = unstableIndex;
         this.validIndex = validIndex;
         this.alternativeShiftFrom = minIndex;
         this.alternativeShiftTo = maxIndex;
      }


      /**
       * A violation can be resolved when at least one of the two repairs exists.
       */
      public boolean canBeResolved()
      {
         return validIndex != -1 || alternativeShiftTo != -1;
      }
   }

   /**
    * Result of one computePlacements pass, which optimize and computeQuality compare.
    */
   public static class OrderQuality
   {

      /**
       * True when any placement of the pass was invalid.
       */
      public boolean isInvalid;

      /**
       * Sum of the placement qualities of the pass.
       */
      public int qualityDegree;

      /**
       * 0 to 3, as assigned in computePlacements.
       */
      public int restrictionLevel;
      public final YList violations;
      public final SegmentPlacement[] segmentPlacements;


      public OrderQuality( SegmentPlacement[] segmentPlacements, int restrictionLevel, int qualityDegree, boolean isInvalid, YList violations )
      {
         this.segmentPlacements = segmentPlacements;
         this.qualityDegree = qualityDegree;
         this.isInvalid = isInvalid;
         this.violations = violations;
         this.restrictionLevel = restrictionLevel;
      }


      /**
       * Compares lexicographically by restriction level, then quality sum, then fewer violations;
       * a tie on all three is not better, so optimize keeps only strict improvements. Example:
       * level 2 with sum 100 beats level 1 with sum 150.
       */
      public boolean isBetterThan( OrderQuality other )
      {
         if ( this.restrictionLevel > other.restrictionLevel )
         {
            return true;
         }
         else if ( this.restrictionLevel < other.restrictionLevel )
         {
            return false;
         }
         else if ( qualityDegree > other.qualityDegree )
         {
            return true;
         }
         else if ( qualityDegree < other.qualityDegree )
         {
            return false;
         }
         else
         {
            return violations.size() < other.violations.size();
         }
      }


      /**
       * True when at least one violation has a repair that optimize can try.
       */
      public boolean canBeImproved()
      {
         for ( Iterator it = violations.iterator(); it.hasNext(); )
         {
            Violation v = ( Violation ) it.next();
            if ( v.canBeResolved() )
            {
               return true;
            }
         }
         return false;
      }


      public boolean isInvalid()
      {
         return isInvalid;
      }
   }
}
