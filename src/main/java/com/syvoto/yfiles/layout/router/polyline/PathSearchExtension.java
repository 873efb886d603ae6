/*
 * Provides the hooks that the path search calls while it routes edges, all with neutral defaults:
 * no added cost, no heuristic, every entrance accepted as a target, and empty lifecycle steps, so
 * a subclass overrides only what it needs. The only state is the configuration stored by
 * initialize, the context stored by initializeEdges, and a counter kept by calculateAllCosts.
 * cleanUp clears both references, so getConfiguration and getContext return null before those two
 * calls and after cleanUp.
 */
package com.syvoto.yfiles.layout.router.polyline;

import java.util.List;

/**
 * Extensions to the {@link com.syvoto.yfiles.layout.router.polyline.PathSearch}  algorithm
 * are realized as implementations of this abstract class.
 */
public abstract class PathSearchExtension {

  /**
   * Flags the extensions test to leave their loops early; they stay 0, so every loop runs to its
   * end.
   */
  static int guard;
  static int controlFlag;

  /**
   * Set only by initialize and cleared by cleanUp; null outside that span.
   */
  private PathSearchConfiguration configuration;
  /**
   * Set only by initializeEdges; initializeCurrentEdge and the finalize hooks receive a context
   * too but do not store it.
   */
  private PathSearchContext context;

  /**
   * Number of segments in the current calculateAllCosts call not yet costed; it includes the
   * segment whose calculateCosts call is running and is 0 once the loop ends.
   */
  private int pendingIntervals;

  /**
   * Returns the configuration of the path search algorithm
   * @return the configuration of the path search algorithm
   */
  protected PathSearchConfiguration getConfiguration() {
    return configuration;
  }

  /**
   * Returns the context of the path search algorithm
   * @return the context of the path search algorithm
   */
  protected PathSearchContext getContext() {
    return context;
  }

  /**
   * Initializes this extension with the help of the given configuration. <br>
   * @param configuration the {@link com.syvoto.yfiles.layout.router.polyline.PathSearchConfiguration PathSearchConfiguration}
   * that holds all the configuration parameters for the path search
   */
  protected void initialize(PathSearchConfiguration configuration) {
    // A subclass that overrides this without calling it leaves getConfiguration returning null.
    this.configuration = configuration;
  }

  /**
   * initializes information about the edges of this instance <br>
   * @param context the {@link com.syvoto.yfiles.layout.router.polyline.PathSearchContext PathSearchContext}
   * that contains temporary data for the current edge that is active during the path search
   */
  protected void initializeEdges(PathSearchContext context) {
    // A subclass that overrides this without calling it leaves getContext returning null.
    this.context = context;
  }

  /**
   * Prepares this instance for the processing of an edge in the path search algorithm    <br>
   * @param context the {@link com.syvoto.yfiles.layout.router.polyline.PathSearchContext PathSearchContext}
   * that contains temporary data for the current edge that is active during the path search
   */
  protected void initializeCurrentEdge(PathSearchContext context) {
  }

  /**
   * adds entries in the start entrance list of the current edge <br>
   * @param startEntrances the list to which additional start entrances
   * are to be added
   */
  protected void appendStartEntrances(List<java.lang.Object> startEntrances) {
  }

  /**
   * Returns additional costs for the given start entrance. <br>
   * @param start the start entrance which was determined by
   * {@link PathSearchExtension#appendStartEntrances appendStartEntrances} to be
   * calculated
   * @return the additional costs for the start entrance
   */
  protected double calculateStartEntranceCost(com.syvoto.yfiles.layout.router.polyline.CellEntrance start) {
    // The default of 0 leaves the cost of every start entrance unchanged.
    return 0;
  }

  /**
   * Returns additional costs for the given entrance parameters. <br>
   * @param currentEntrance the current entrance
   * @param nextCell the next cell
   * @param nextSegment the initial segment of this entrance
   * @param nextSegmentInfo the structural information about the segment (and the edge it belongs to)
   * @param nextCost the initial costs of this entrance
   * @return the calculated costs for the entrance
   */
  protected double calculateCosts(CellEntrance currentEntrance, PartitionCell nextCell, OrthogonalInterval nextSegment, EdgeCellInfo nextSegmentInfo, double nextCost) {
    // calculateAllCosts stores this return value unchanged in costs[i], so the default yields 0
    // for every segment whatever nextCost holds.
    return 0;
  }

  /**
   * Calculates the costs for possible next entrances during the pathsearch. <br>
   * This method will iterate over the given segments and calls
   * {@link PathSearchExtension#calculateCosts calculateCosts} for each of them.
   * @param c the cell entrance
   * @param nextCell the nextCell at the given entrance
   * @param nextSegments all possible segments at the given entrance
   * @param nextSegmentInfos all possible segmentinfos at the given entrance
   * @param costs the costs in the order of the given segments
   * @param nextSegmentCosts the next segment cost
   */
  void calculateAllCosts(CellEntrance c, PartitionCell nextCell, OrthogonalInterval[] nextSegments, EdgeCellInfo[] nextSegmentInfos, double[] costs, double[] nextSegmentCosts) {
    // The four arrays are parallel: nextSegmentInfos, nextSegmentCosts and costs need at least
    // nextSegments.length entries, or the loop throws ArrayIndexOutOfBoundsException; an empty
    // nextSegments leaves costs untouched.
    pendingIntervals = nextSegments.length;
    for (int i = 0; i < nextSegments.length; i++) {
      // costs[i] is overwritten, not added to. With three segments, pendingIntervals is 3 during
      // the first call, 2 during the second and 1 during the third.
      costs[i] = calculateCosts(c, nextCell, nextSegments[i], nextSegmentInfos[i], nextSegmentCosts[i]);
      pendingIntervals--;
    }
  }

  /**
   * Calculates the costs for possible next entrances through a single interval, with the given
   * alternative infos; by default the same as the array form with that one interval.
   */
  void calculateAllCosts(CellEntrance c, PartitionCell nextCell, OrthogonalInterval nextSegment, EdgeCellInfo[] nextSegmentInfos, double[] costs, double[] nextSegmentCosts) {
    calculateIntervalCosts(c, nextCell, new OrthogonalInterval[]{nextSegment}, nextSegmentInfos, costs, nextSegmentCosts);
  }

  /**
   * A step of the cost calculation for the next entrances that subclasses may override; by default
   * it hands on to {@link #addBendPenalty}.
   */
  void calculateIntervalCosts(CellEntrance c, PartitionCell nextCell, OrthogonalInterval[] nextSegments, EdgeCellInfo[] nextSegmentInfos, double[] costs, double[] nextSegmentCosts) {
    addBendPenalty(c, nextCell, nextSegments, nextSegmentInfos, costs, nextSegmentCosts);
  }

  /**
   * A step of the cost calculation for the next entrances that subclasses may override; by default
   * it hands on to the array form of calculateAllCosts.
   */
  void addBendPenalty(CellEntrance c, PartitionCell nextCell, OrthogonalInterval[] nextSegments, EdgeCellInfo[] nextSegmentInfos, double[] costs, double[] nextSegmentCosts) {
    calculateAllCosts(c, nextCell, nextSegments, nextSegmentInfos, costs, nextSegmentCosts);
  }

  /**
   * The entry point of the path search for the costs of the next entrances: a single interval goes
   * to the single-interval form of calculateAllCosts, several to calculateIntervalCosts; both end
   * in the array form, so an override of any step takes part.
   */
  void calculateEntranceCosts(CellEntrance c, PartitionCell nextCell, OrthogonalInterval[] nextSegments, EdgeCellInfo[] nextSegmentInfos, double[] costs, double[] nextSegmentCosts) {
    if (nextSegments.length == 1) {
      calculateAllCosts(c, nextCell, nextSegments[0], nextSegmentInfos, costs, nextSegmentCosts);
    } else {
      calculateIntervalCosts(c, nextCell, nextSegments, nextSegmentInfos, costs, nextSegmentCosts);
    }
  }

  /**
   * Returns the heuristical costs for an entrance <br>
   * @param h the entrance for which the heuristic cost has to be calculated
   * @return the heuristical costs for the given entrance
   */
  protected double calculateHeuristicCosts(CellEntrance h) {
    // The default of 0 adds no estimate to any entrance.
    return 0;
  }

  /**
   * determines whether the entrance e is a valid end of the path search for the current edge <br>
   * @param e the entrance to test
   * @return <code>true</code> if the given entrance e is a valid end; <code>false</code> if not
   */
  protected boolean isValidTargetEntrance(CellEntrance e) {
    // The default accepts every entrance, so only an override can reject one as the end of the
    // search.
    return true;
  }

  /**
   * finalizes the processing of the specified path  <br>
   * @param path the result path that contains the solution for the current edge
   */
  protected void finalizePath(Path path) {
  }

  /**
   * cancels the processing of the edge in this context   <br>
   * @param context the {@link com.syvoto.yfiles.layout.router.polyline.PathSearchContext PathSearchContext}
   * that contains temporary data for the current edge that is active during the path search
   */
  protected void cancelCurrentEdge(PathSearchContext context) {
  }

  /**
   * finalizes the processing of the current edge   <br>
   * @param context the {@link com.syvoto.yfiles.layout.router.polyline.PathSearchContext PathSearchContext}
   * that contains temporary data for the current edge that is active during the path search
   */
  protected void finalizeCurrentEdge(PathSearchContext context) {
  }

  /**
   * finalizes the processing of the edges    <br>
   * @param context the {@link com.syvoto.yfiles.layout.router.polyline.PathSearchContext PathSearchContext}
   * that contains temporary data for the current edge that is active during the path search
   */
  protected void finalizeEdges(PathSearchContext context) {
  }

  /**
   * finalizes the processing of the algorithm    <br>
   * @param result the result of the path search
   */
  protected void finalizePathSearchResult(PathSearchResult result) {
  }

  /**
   * release the references to the configuration and context. <br>
   * Sub-classes may override this method to release instance-specific references at the end of the calculation.
   */
  protected void cleanUp() {
    // A subclass that overrides this should still call it, or the extension keeps its
    // configuration and context after the run.
    configuration = null;
    context = null;
  }

  /**
   * Debugging hook; does nothing.
   */
  void traceValue(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void logValue(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void traceCost(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void logCost(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void recordCost(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void recordIntervalsCost(String str, int value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void traceCosts(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void traceSkippedCosts(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void logHeuristicValue(String str, double value, boolean append) {
  }

  /**
   * Debugging hook; does nothing.
   */
  void traceValues(String str, double[] values, boolean append) {
  }
}
