/*
 * Adds port candidate costs to the path search. When an edge is initialized with a positive port
 * violation penalty, it splits the edge's candidates and notes whether free source or target
 * candidates exist. It marks partition cells at fixed candidate points as source or target cells
 * and, for fixed target candidates, registers itself as an extra enter interval calculator. In the
 * search, calculateAllCosts works out whether the entrance chain lies wholly in source cells,
 * which gates source port cost in calculateCosts; target cost is charged on the step into a target
 * cell. appendStartEntrances seeds entrances at fixed source candidates, appendEnterIntervals
 * offers point intervals at target candidates, and finalizePathSearchResult releases candidates
 * and records strong ports.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A PathSearchExtension implementation that considers port candidates.
 */
class PortPointResolver extends PathSearchExtension implements IEnterIntervalCalculator {

  /**
   * Both flags are passed as the side argument of candidate queries: true means the source side
   * and false the target side.
   */
  private static final boolean PORT_SEARCH_ENABLED = true;
  private static final boolean PORT_SEARCH_DISABLED = false;
  /**
   * The tolerance used both to grow node bounds and to build the tiny box around each candidate
   * point.
   */
  private static final double PORT_EPSILON = 1.0e-06d;
  /**
   * The port candidates of the current edge.
   */
  private EdgePortCandidates portCandidates;
  /**
   * Contains true if the current edge has source candidates.
   */
  private boolean hasSourcePorts;
  /**
   * Contains true if the current edge has target candidates.
   */
  private boolean hasTargetPorts;
  /**
   * Refers to the target port candidates.
   */
  private List<Object> targetPortCandidates;
  /**
   * The port violation costs of the current edge.
   */
  private double portViolationPenalty;

  /**
   * Caches whether the entrances of the current calculateAllCosts() call all lie in source cells.
   *
   * @see #calculateAllCosts(CellEntrance, PartitionCell, OrthogonalInterval, EdgeCellInfo[], double[], double[])
   */
  private boolean inSourceCells;
  /**
   * Contains true if the current edge has source or target candidates.
   */
  private boolean hasPortCandidates;

  /**
   * Initializes this extension.
   * @param configuration the path search configuration to use
   */
  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    // The node map lives for the whole configuration and is removed again in cleanUp.
    configuration.getGraph().addDataProvider(NodePortsInfo.nodePortsInfoKey, Maps.createHashedNodeMap());
  }

  @Override
  protected void cleanUp() {
    getConfiguration().getGraph().removeDataProvider(NodePortsInfo.nodePortsInfoKey);
    super.cleanUp();
    portCandidates = null;
    targetPortCandidates = null;
  }

  /**
   * Initializes the current edge.
   * @param context the path search context
   */
  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    Edge edge = context.getCurrentEdge();
    LayoutGraph graph = getConfiguration().getGraph();
    portViolationPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getPortViolationPenalty();
    // With no positive penalty, hasPortCandidates is false and every later hook of this class
    // skips port handling for the edge.
    if (portViolationPenalty <= 0.0d) {
      hasPortCandidates = PORT_SEARCH_DISABLED;
      return;
    }
    //Get the port candidates of the current edge
    portCandidates = getConfiguration().getEdgePortCandidates(edge);
    // Candidates are split before the free and fixed lists are queried below.
    portCandidates.splitCandidates();
    //Determine if there are some free source and target candidates
    Collection sourceFreePorts = portCandidates.getFreeCandidates(true);
    hasSourcePorts = sourceFreePorts != null && !sourceFreePorts.isEmpty();
    Collection targetFreePorts = portCandidates.getFreeCandidates(false);
    hasTargetPorts = targetFreePorts != null && !targetFreePorts.isEmpty();
    // Only free candidates decide whether port handling is active; only fixed candidates below
    // mark cells.
    hasPortCandidates = hasSourcePorts || hasTargetPorts;
    if (!hasPortCandidates) {
      return;
    }
    //Initialize source candidates
    List fixedSourceCandidates = portCandidates.getFixedCandidates(true);
    if (fixedSourceCandidates.size() > 0) {
      addPortCells(graph, edge, fixedSourceCandidates, true);
    }
    //Initialize target candidates and
    //register enter interval calculator to handle enter intervals
    //at the particular target cells
    
    targetPortCandidates = portCandidates.getFixedCandidates(false);
    if (targetPortCandidates.size() > 0) {
      addPortCells(graph, edge, targetPortCandidates, false);
      // Registration is undone in cancelCurrentEdge and finalizeCurrentEdge under the same
      // condition. targetPortCandidates is set whenever hasPortCandidates is true, so those checks
      // can read its size.
      context.getPathSearch().addAdditionalEnterIntervalCalculator(this);
    }
  }

  /**
   * Returns the absolute location of the given candidate at the source or target of the current
   * edge.
   */
  YPoint calculateLocation(PortCandidate candidate, boolean source) {
    return portCandidates.getPoint(candidate, source);
  }

  private void addPortCells(LayoutGraph graph, Edge edge, List<Object> portCandidates0, boolean sourcePorts) {
    //the layout of the node whose port candidates we are considering
    INodeLayout nodeLayout = graph.getNodeLayout(sourcePorts ? edge.source() : edge.target());
    //a rectangle that contains the node layout
    YRectangle r = new YRectangle(nodeLayout.getX() - PORT_EPSILON, nodeLayout.getY() - PORT_EPSILON,
                                  nodeLayout.getWidth() + 2 * PORT_EPSILON, nodeLayout.getHeight() + 2 * PORT_EPSILON);
    //consider all candidate of the list
    for (Iterator candidates = portCandidates0.iterator(); candidates.hasNext(); ) {
      PortCandidate pc = (PortCandidate) candidates.next();
      //the point of this candidate
      YPoint point = portCandidates.getPoint(pc, sourcePorts);
      //the point lies inside the node , skip it
      if (YRectangle.contains(r.getX(), r.getY(), r.getWidth(), r.getHeight(), point.getX(), point.getY(), true)) {
        continue;
      }

      //we check now,
      //whether there are partition boxes enclosing the given point
      YRectangle bounds = new YRectangle(point.getX() - PORT_EPSILON, point.getY() - PORT_EPSILON,
                                         2 * PORT_EPSILON, 2 * PORT_EPSILON);
      EdgeRouter er = getConfiguration().getEdgeRouter();
      for (Iterator cells = er.getPartition().getCells(bounds).iterator(); cells.hasNext(); ) {
        PartitionCell cell = (PartitionCell) cells.next();
        //...if yes we have found appropriate source/target candidates cells
        if (sourcePorts) {
          getContext().addSourceCell(cell);
        } else {
          getContext().addTargetCell(cell);
        }
        if (guard != 0) return;
      }
      if (guard != 0) return;
    }
  }

  /**
   * Cancels the current edge.
   * @param context the path search context
   */
  @Override
  protected void cancelCurrentEdge(PathSearchContext context) {
    super.cancelCurrentEdge(context);
    if (hasPortCandidates && targetPortCandidates.size() > 0) {
      context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  /**
   * Finalizes the current edge.
   * @param context the path search context
   */
  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    super.finalizeCurrentEdge(context);
    if (hasPortCandidates && targetPortCandidates.size() > 0) {
      context.getPathSearch().removeAdditionalEnterIntervalCalculator(this);
    }
  }

  @Override
  void calculateAllCosts(CellEntrance entrance, PartitionCell nextCell, OrthogonalInterval periphery,
                                    EdgeCellInfo[] outgoingEdges, double[] enterCosts, double result[]) {
    if (!hasPortCandidates) {
      logValue("source port penalty", 0.0d, false);
      logValue("target port penalty", 0.0d, false);
      if (guard == 0) return;
    }
    // The result is true only if the edge has free source candidates and every cell back along the
    // entrance chain is a source cell. Example: a chain through a source cell and then a
    // non-source cell gives false.
    inSourceCells = hasSourcePorts;
    CellEntrance entrance2 = entrance;
    while (inSourceCells && entrance2 != null) {
      inSourceCells = getContext().isSourceCell(entrance2.getCell());
      entrance2 = entrance2.getPreviousEntrance();
      if (guard != 0) break;
    }
    super.calculateAllCosts(entrance, nextCell, periphery, outgoingEdges, enterCosts, result);
  }

  /**
   * Calculates the port costs for the given entrance.
   * @param entrance the obstacle entrance
   * @param nextCell the next cell of the path search
   * @param periphery the current periphery interval
   * @param localCosts the edge cell info of the current edge
   * @param limit a limit (upper bound) to the calculated costs
   * @return the calculated costs
   */
  @Override
  protected double calculateCosts(CellEntrance entrance, PartitionCell nextCell, OrthogonalInterval periphery,
                                 EdgeCellInfo localCosts, double limit) {
    PartitionCell prevCell = entrance.getCell();
    //source port costs between prevCell and nextCell,
    //only considered while all previous cells are source cells
    double sourcePortCosts = 0.0d;

    if (inSourceCells) {
      // The cost starts at the full penalty and drops to the cheapest candidate in the interval
      // between the cells. Example: penalty 5 with candidate costs 2 and 0 gives 0; with no
      // candidate it stays 5.
      sourcePortCosts = portViolationPenalty;
      for (Iterator it = portCandidates.getCandidatesInInterval(prevCell, nextCell, periphery, PORT_SEARCH_ENABLED)
              .iterator(); it.hasNext(); ) {
        PortCandidate p = (PortCandidate) it.next();
        sourcePortCosts = Math.min(sourcePortCosts, p.getCost());
        if (guard != 0) break;
      }
    }
    traceValue("source port penalty", sourcePortCosts, false);
    //check limit
    if (sourcePortCosts > limit) {
      return sourcePortCosts;
    }
    //target port costs if prevCell isn't a target cell but nextCell is
    double targetPortCosts = 0.0d;
    // Target cost applies only on the step that enters the target region, not on moves between
    // target cells.
    if (hasTargetPorts && !getContext().isTargetCell(prevCell) &&
        getContext().isTargetCell(nextCell)) {

      targetPortCosts = portViolationPenalty;
      for (Iterator it = portCandidates.getCandidatesInInterval(prevCell, nextCell, periphery, PORT_SEARCH_DISABLED)
              .iterator(); it.hasNext(); ) {
        PortCandidate p = (PortCandidate) it.next();
        // Target candidates use their cost offset rather than getCost, with the same minimum rule
        // starting from the penalty.
        targetPortCosts = Math.min(targetPortCosts, portCandidates.getCostOffset(p));
        if (guard != 0) return sourcePortCosts + targetPortCosts;
      }
    }
    traceValue("target port penalty", targetPortCosts, false);
    return sourcePortCosts + targetPortCosts;
  }

  /**
   * Converts the target candidates that lie in the periphery of the given target cell
   * into intervals and appends them to the given list.
   *
   * @param entrance the entrance
   * @param nextCell the next cell
   * @param periphery the periphery interval
   * @param target the list to append the intervals to
   * @param context the path search context to use
   */
  @Override
  public void appendEnterIntervals(CellEntrance entrance, PartitionCell nextCell, OrthogonalInterval periphery,
                                   List<Object> target, PathSearchContext context) {
    // Only target candidates between the entrance cell and a target next cell are turned into
    // intervals.
    if (targetPortCandidates.size() > 0 && context.isTargetCell(nextCell)) {
      List candidates = portCandidates.filterByCells(targetPortCandidates, entrance.getCell(), nextCell, PORT_SEARCH_DISABLED);
      for (Iterator candidateIterator = candidates.iterator(); candidateIterator.hasNext();) {
        PortCandidate pc = (PortCandidate) candidateIterator.next();
        YPoint p = portCandidates.getPoint(pc, PORT_SEARCH_DISABLED);
        // The candidate's coordinate along the periphery: y for a vertical periphery and x for a
        // horizontal one.
        double candidatePos = periphery.isVertical() ? p.getY() : p.getX();
        if (periphery.getRange().contains(candidatePos)) {
          // The candidate becomes a zero-length interval at its point, on the periphery's location
          // and orientation.
          target.add(new OrthogonalInterval(candidatePos, candidatePos, periphery.getLocation(), periphery.isVertical()));
        }
        if (guard != 0) return;
      }
    }
  }

  /**
   * Calculates the source port costs for an entrance whose previous entrance
   * lies in a source cell.
   *
   * @param entrance the entrance to calculate the costs for
   * @return the costs for the connection to the preceding entrance on the source port
   */
  @Override
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    if (!hasPortCandidates) {
      return 0d;
    }
    double cost = 0d;
    CellEntrance previousEntrance = entrance.getPreviousEntrance();
    // A cost is charged only when the previous entrance is in a source cell. As in calculateCosts,
    // the best candidate in the enter interval lowers it from the full penalty.
    if (previousEntrance != null && hasSourcePorts && getContext().isSourceCell(previousEntrance.getCell())) {
      cost = portViolationPenalty;
      for (Iterator it = portCandidates.getCandidatesInInterval(previousEntrance.getCell(),
              entrance.getCell(), entrance.getEnterInterval(), PORT_SEARCH_ENABLED).iterator(); it.hasNext(); ) {
        PortCandidate pc = (PortCandidate) it.next();
        cost = Math.min(cost, pc.getCost());
        if (guard != 0) break;
      }
    }
    return cost;
  }

  /**
   * Adds the start entrances to the specified list.
   * Entrances are only added when a source port is present
   * @param startEntrances the list to add the start entrances to
   */
  @Override
  protected void appendStartEntrances(List<Object> startEntrances) {
    if (!hasPortCandidates) {
      return;
    }
    // Without fixed source candidates no start entrances are added.
    List portCandidates0 = portCandidates.getFixedCandidates(true);
    if (portCandidates0.isEmpty()) {
      return;
    }

    PathSearchContext context = getContext();
    int sourceCellCount = context.sourceCellCount();
    for (int i = 0; i < sourceCellCount; i++) {
      PartitionCell sourceCell = context.getSourceCell(i);
      CellEntrance sourceEntrance = new CellEntrance(sourceCell);
      List neighborCells = getConfiguration().getEdgeRouter().getPartition().getNeighbors(sourceCell);
      for (Iterator nbIter = neighborCells.iterator(); nbIter.hasNext(); ) {
        PartitionCell nbCell = (PartitionCell) nbIter.next();
        // Neighbors that are also source cells are skipped, so every start entrance leads out of
        // the source region.
        if (context.isSourceCell(nbCell)) {
          continue;
        }
        OrthogonalInterval enterInterval = PathSearch.calculateEnterInterval(sourceCell, nbCell);
        List candidates = portCandidates.filterByCells(portCandidates0, sourceCell, nbCell, PORT_SEARCH_ENABLED);
        for (Iterator candIter = candidates.iterator(); candIter.hasNext(); ) {
          PortCandidate p = (PortCandidate) candIter.next();
          YPoint pt = portCandidates.getPoint(p, PORT_SEARCH_ENABLED);
          double candPos = enterInterval.isVertical() ? pt.getY() : pt.getX();
          // Each fixed candidate inside the shared interval gets its own start entrance with a
          // point interval. The source entrance is set as its previous entrance, so
          // calculateAllCosts and calculateStartEntranceCost see a source cell behind it.
          if (enterInterval.getRange().contains(candPos)) {
            Direction enterDirection = PathSearch.calculateEnterDirection(sourceEntrance, nbCell);
            OrthogonalInterval portInterval = new OrthogonalInterval(candPos, candPos, enterInterval.getLocation(),
                enterInterval.isVertical());
            CellEntrance startEntrance = new CellEntrance(nbCell);
            startEntrance.setEnterDirection(enterDirection);
            startEntrance.setEnterInterval(portInterval);
            startEntrance.setPreviousEntrance(sourceEntrance);
            startEntrances.add(startEntrance);
          }
          if (guard != 0) break;
        }
        if (guard != 0) break;
      }
      if (guard != 0) break;
    }
  }

  /**
   * Finalizes the given PathSearchResult.
   * Releases the port candidates of the found paths and sets their strong ports.
   * @param result the path result to finalize
   */
  @Override
  protected void finalizePathSearchResult(PathSearchResult result) {
    super.finalizePathSearchResult(result);
    IEdgeCursor nec = getContext().getEdges();
    for (; nec.ok(); nec.next()) {
      Edge e = nec.edge();
      Path p = result.getPath(e);
      if (p != null) {
        EdgePortCandidates pc = getConfiguration().getEdgePortCandidates(e);
        // Candidates are released for both ends of the found path before the strong ports are
        // chosen.
        pc.releaseCandidates(p, true);
        pc.releaseCandidates(p, false);
        setStrongPort(p, pc, true);
        setStrongPort(p, pc, false);
      }
      if (guard != 0) break;
    }
  }

  private void setStrongPort(Path p, EdgePortCandidates pc, boolean sourcePorts) {
    List portCandidates3 = pc.getCandidatesForEnd(p, sourcePorts);
    if (portCandidates3.size() > 0) {
      List fixedCands = pc.filterFixed(portCandidates3);
      // The first fixed candidate at the path's end is taken; with none, no strong port is set for
      // that end.
      PortCandidate strongest = fixedCands.size() > 0 ? (PortCandidate) fixedCands.get(0) : null;
      if (strongest != null) {
        YPoint point = pc.getPoint(strongest, sourcePorts);
        EdgeInfo info = getContext().getPathSearchResult().getEdgeInfo(p);
        if (sourcePorts) {
          // The point goes to the source or the target strong port of the path's edge info,
          // depending on sourcePorts.
          info.setStrongSourcePort(point);
          if (guard == 0) return;
        }
        info.setStrongTargetPort(point);
      }
    }
  }
}
