/*
 * Routes edges that share a source or target group id as bundles during the path search. When
 * either group id provider is present, initialize groups edges that meet at one node with an equal
 * id and reverses every edge of a target group, so that each group leaves its node from the source
 * side. It then temporarily installs wrapper providers that swap source and target data for
 * reversed edges. During the search, entrances of already routed group paths are recorded and
 * offered as start entrances to later edges of the group, with a penalty for starting anywhere
 * else. After routing, replaced entrances are mapped back, their intervals are carried over, and
 * paths that share their first entrance are merged; cleanUp restores the saved providers and flips
 * edges back.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Path search extension handling edge groups defined by source and target group ids.
 */
class NodePortBorders extends PathSearchExtension {

  /** a mapping from new CellEntrance copies to the original ones */
  private final HashMap entranceReplacements = new HashMap();
  /** a mapping from Paths to their new entrances */
  private final HashMap entrancesByPath = new HashMap();
  /**
   * Marks the edges reversed for target groups; the wrapper providers read it to decide whether to
   * swap source and target data, and restoreDataProviders reads it to flip those edges back.
   */
  private IEdgeMap reversedEdges;
  /**
   * Group of the edge currently being routed, or null if that edge is ungrouped; read by the
   * start-entrance hooks.
   */
  private EdgeGroup currentGroup;
  /**
   * Group of the edge routed before the current one; used to decide whether the entrance caches
   * may be kept.
   */
  private EdgeGroup previousGroup;
  /**
   * True only if the graph had a source or target group id provider at initialization; every hook
   * returns early otherwise.
   */
  private boolean isActive;


  /**
   * Providers that were registered before this extension replaced them; the wrappers delegate to
   * them, and restoreDataProviders puts them back or removes the key when they were null.
   */
  private IDataProvider originalSourceGroupIds;
  private IDataProvider originalTargetGroupIds;
  private IDataProvider originalSourcePortConstraints;
  private IDataProvider originalTargetPortConstraints;
  private IDataProvider originalSourceCandidates;
  private IDataProvider originalTargetCandidates;
  private IDataProvider originalLayoutDescriptors;

  public NodePortBorders() {
  }

  /**
   * The base class is initialized first, so getConfiguration is available to applyEdgeGrouping.
   */
  protected void initialize( PathSearchConfiguration context ) {
    super.initialize(context);
    LayoutGraph g = context.getGraph();
    // Either key is enough; a missing provider is treated by the grouping code as giving no id for
    // any edge.
    isActive = g.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY) != null
            || g.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY) != null;
    
    if (isActive) {
      applyEdgeGrouping();
    }
  }


  /**
   * Only undoes its changes when initialize found group ids, because otherwise nothing was
   * replaced or reversed.
   */
  protected void cleanUp() {
    if (isActive) {
      // Providers and edge directions are restored before the caches are cleared and the base
      // class is cleaned up.
      restoreDataProviders();
      clearCaches();
      previousGroup = null;
      currentGroup = null;
    }
    super.cleanUp();
  }

  /**
   * Builds the edge groups, reverses target-grouped edges, and replaces the providers that depend
   * on edge direction; must run before any routing hook, because they all read the
   * PORT_EDGE_GROUP_DPKEY map registered here.
   */
  private void applyEdgeGrouping() {
    PathSearchConfiguration config = getConfiguration();
    LayoutGraph g = config.getGraph();

    IDataProvider sgdo_dp = g.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    IDataProvider tgdo_dp = g.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);

    // Maps each grouped edge to its shared EdgeGroup instance; ungrouped edges are left unset and
    // read back as null.
    IEdgeMap edgeGroupMap = Maps.createHashedEdgeMap();

    // create groups of edges
    HashMap groups = new HashMap();
    // Registered before the loop fills it, so later lookups through the graph, such as in
    // GroupEdgeLayoutDescriptor, see the same map.
    g.addDataProvider(EdgeRouter.PORT_EDGE_GROUP_DPKEY, edgeGroupMap);
    // Edges are only collected here and reversed after the loop, because reversing during the scan
    // would change the in-edge and out-edge lists that hasOtherEdgeWithSameGroup inspects for
    // later edges.
    EdgeList flippedEdges = new EdgeList();
    IEdgeCursor ec = g.getEdgeCursor();


    while(ec.ok()) {
      Edge e = ec.edge();

      EdgeGroup edgeGroup = null;

      // find a source group
      if(sgdo_dp != null && sgdo_dp.get(e) != null) {
        Object id = sgdo_dp.get(e);
        // The id only forms a group if another out-edge of the same source carries an equal id
        // (compared with equals, see hasOtherEdgeWithSameGroup); a lone edge stays ungrouped and may
        // still be tested for a target group below.
        edgeGroup = hasOtherEdgeWithSameGroup(e, id, sgdo_dp, true) ? new EdgeGroup(e.source(), id, false) : null;
      }

      // find a target group
      if(edgeGroup == null && tgdo_dp != null && tgdo_dp.get(e) != null) {
        Object id = tgdo_dp.get(e);
        // Checked only when no source group formed; for example, an edge whose source id is unique
        // but whose target id matches that of another in-edge joins a group at its target node.
        edgeGroup = hasOtherEdgeWithSameGroup(e, id, tgdo_dp, false) ? new EdgeGroup(e.target(), id, true) : null;
        if(edgeGroup != null) {
          // The group node is the target now, but after reversal it becomes the source, matching
          // how source groups are routed.
          flippedEdges.add(e);
        }
      }


      // if we found an edge group
      if(edgeGroup != null) {
        // get or add an existing group
        if(groups.containsKey(edgeGroup)) {
          // get an existing group
          edgeGroup = (EdgeGroup)groups.get(edgeGroup);
        }
        else {
          // else add the newly-created group
          groups.put(edgeGroup, edgeGroup);
        }
        // add the edge
        edgeGroup.edges.add(e);

        // Each edge belongs to at most one group, the source group taking priority.
        edgeGroupMap.set(e, edgeGroup);
      }

      ec.next();
    }

    // flip all target groups
    reversedEdges = Maps.createHashedEdgeMap();
    // The layout is reversed together with the edge, so bends and ports keep their positions while
    // the direction changes.
    ec = flippedEdges.edges();
    while (ec.ok()) {
      Edge e = ec.edge();

      g.reverseEdge(e);
      LayoutGraphUtilities.reverseEdgeLayout(g.getEdgeLayout(e));

      reversedEdges.setBool(e, true);
      ec.next();
    }

    // hook in the adjusted port constraints and groups
    originalSourcePortConstraints = g.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    originalTargetPortConstraints = g.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    originalSourceCandidates = g.getDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    originalTargetCandidates = g.getDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    // The group id providers were already fetched above, so the originals are simply kept for the
    // wrappers and for restoring.
    originalSourceGroupIds = sgdo_dp;
    originalTargetGroupIds = tgdo_dp;

    // The wrappers read the saved originals through the owner fields, so those fields must be
    // assigned before any wrapper is queried.
    g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, new SourcePortConstraintProvider(this));
    g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, new TargetPortConstraintProvider(this));
    g.addDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY, new SourcePortCandidateProvider(this));
    g.addDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY, new TargetPortCandidateProvider(this));
    g.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, new SourceGroupIdProvider(this));
    g.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, new TargetGroupIdProvider(this));


    // wrap the edge layout descriptor data provider
    originalLayoutDescriptors = g.getDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    // Every edge gets an entry, so the replacement provider answers for all edges, not only
    // grouped ones.
    IEdgeMap descriptors = Maps.createHashedEdgeMap();
    ec = g.getEdgeCursor();

    while(ec.ok()) {
      Edge e = ec.edge();
      // Read while the original descriptor provider is still registered; the replacement map is
      // installed only after this loop.
      EdgeLayoutDescriptor desc = getConfiguration().getEdgeRouter().getEdgeLayoutDescriptor(e);
      if(edgeGroupMap.get(e) != null) {
        // The wrapper is built after edgeGroupMap is registered under
        // EdgeRouter.PORT_EDGE_GROUP_DPKEY, because its constructor looks the group up through that
        // provider.
        descriptors.set(e, new GroupEdgeLayoutDescriptor(this, desc, e, reversedEdges.getBool(e)));
      }
      else {
        // Ungrouped edges keep whatever descriptor the router returned.
        descriptors.set(e, desc);
      }

      ec.next();
    }
    g.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, descriptors);
  }

  /**
   * Returns true if some other edge at the same end node carries an id equal to groupId; with
   * checkOutEdges true it scans the out-edges of the source, otherwise the in-edges of the target.
   */
  private static boolean hasOtherEdgeWithSameGroup(Edge e, Object groupId, IDataProvider ec_dp, boolean checkOutEdges) {
    IEdgeCursor coec = checkOutEdges ? e.source().getOutEdgeCursor((Edge) null) : e.target().getInEdgeCursor((Edge) null);
    while(coec.ok()) {
      Edge oe = coec.edge();
      if(oe != e) {
        // Ids are compared with equals, so two equal but distinct id objects form a group.
        if(groupId.equals(ec_dp.get(oe))) {
          // One match is enough; the remaining edges of the group are found when the outer loop
          // reaches them.
          return true;
        }
      }

      coec.next();
    }

    return false;
  }

  /**
   * Undoes applyEdgeGrouping: each key gets its saved provider back, or is removed when none was
   * registered before.
   */
  private void restoreDataProviders() {
    LayoutGraph g = getConfiguration().getGraph();
    // restore port constraints
    if(originalSourcePortConstraints != null) {
      g.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, originalSourcePortConstraints);
      originalSourcePortConstraints = null;
    }
    else {
      // No provider existed before grouping, so removing the wrapper returns the key to its
      // original absent state.
      g.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
    }
    if(originalTargetPortConstraints != null) {
      g.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, originalTargetPortConstraints);
      originalTargetPortConstraints = null;
    }
    else {
      g.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
    }

    // restore port candidates
    if(originalSourceCandidates != null) {
      g.addDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY, originalSourceCandidates);
      originalSourceCandidates = null;
    }
    else {
      g.removeDataProvider(PortCandidate.SOURCE_PORT_CANDIDATE_COLLECTION_DPKEY);
    }
    if(originalTargetCandidates != null) {
      g.addDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY, originalTargetCandidates);
      originalTargetCandidates = null;
    }
    else {
      g.removeDataProvider(PortCandidate.TARGET_PORT_CANDIDATE_COLLECTION_DPKEY);
    }

    // restore groups
    if(originalSourceGroupIds != null) {
      g.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, originalSourceGroupIds);
      originalSourceGroupIds = null;
    }
    else {
      g.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
    }
    if(originalTargetGroupIds != null) {
      g.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, originalTargetGroupIds);
      originalTargetGroupIds = null;
    }
    else {
      g.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
    }

    // restore descriptors
    if(originalLayoutDescriptors != null) {
      g.addDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY, originalLayoutDescriptors);
      originalLayoutDescriptors = null;
    }
    else {
      g.removeDataProvider(EdgeRouter.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    }

    // flip back all reversed edges
    IEdgeCursor ec = g.getEdgeCursor();
    // Runs after the providers are restored and uses reversedEdges, which is discarded afterwards,
    // so each flipped edge is reversed exactly once more.
    while(ec.ok()) {
      Edge e = ec.edge();
      if(reversedEdges.getBool(e)) {
        g.reverseEdge(e);
        LayoutGraphUtilities.reverseEdgeLayout(g.getEdgeLayout(e));
      }
      ec.next();
    }

    // The group map was added only by applyEdgeGrouping and has no original to restore.
    g.removeDataProvider(EdgeRouter.PORT_EDGE_GROUP_DPKEY);
    reversedEdges = null;
  }

  /**
   * Before routing a set of edges, computes each group's shared minimum first segment length and
   * seeds the group with the entrances of paths that are already fixed.
   */
  protected void initializeEdges(PathSearchContext context) {
    super.initializeEdges(context);

    if (!isActive) {
      return;
    }
    PathSearchConfiguration config = getConfiguration();
    LayoutGraph g = config.getGraph();

    // initialize information for all edge groups
    IDataProvider dp = g.getDataProvider(EdgeRouter.PORT_EDGE_GROUP_DPKEY);
    // May be absent only if grouping was never applied.
    if (dp != null) {
      HashSet visited = new HashSet();
      // A list keeps groups in first-seen order, while the HashSet below prevents duplicates.
      List edgeGroups = new ArrayList(2);
      IEdgeCursor ec = context.getEdges();

      while (ec.ok()) {
        EdgeGroup eg = (EdgeGroup) dp.get(ec.edge());
        if (eg != null) {
          if (visited.add(eg)) {
            edgeGroups.add(eg);
          }
        }
        ec.next();
      }

      EdgeLayoutDescriptor defaultEdgeDescriptor = config.getEdgeRouter().getDefaultEdgeLayoutDescriptor();
      for (Iterator it = edgeGroups.iterator(); it.hasNext();) {
        EdgeGroup eg = (EdgeGroup) it.next();

        // done makes the work happen once per group, even when the group's edges appear in several
        // calls.
        if (!eg.done) {
          // compute the group's minimum segment length
          double maxMinEdgeLength = 0.0d;
          for (int mi = 0; mi < eg.edges.size(); ++mi) {
            // in case an edge is reversed, we have to consider different minimum length
            Edge me = (Edge) eg.edges.get(mi);
            // A reversed edge left its group node at its original target, so its original last
            // segment is now its first.
            boolean isReversed = reversedEdges.getBool(me);
            // Uses the saved descriptors, not the wrappers, so the wrapped value does not feed
            // back into itself; falls back to the router's default.
            EdgeLayoutDescriptor md = originalLayoutDescriptors != null ? (EdgeLayoutDescriptor) originalLayoutDescriptors.get(me) : null;
            if (md == null) {
              md = defaultEdgeDescriptor;
            }

            maxMinEdgeLength = Math.max(maxMinEdgeLength, (isReversed ? md.getMinimumLastSegmentLength() : md.getMinimumFirstSegmentLength()));
          }
          eg.minSegmentLength = maxMinEdgeLength;

          // get all extra cells for an edge group
          for (int ei = 0; ei < eg.edges.size(); ++ei) {
            Edge e = (Edge) eg.edges.get(ei);
            boolean affected = config.getEdgeRouter().isAffected(e, g);

            // Edges that are routed now contribute no entrances; only paths of unaffected edges
            // are reused.
            if (affected) {
              continue;
            }

            EdgeInfo ei2 = context.getPathSearchResult().getEdgeInfo(e);
            if (ei2 != null && ei2.path != null) {
              List entrances = ei2.path.getEntrances();
              // we must ignore cells that contain the group's target node
              for (int pi = 0; pi < entrances.size(); ++pi) {
                CellEntrance ce = (CellEntrance) entrances.get(pi);
                // Cells holding the edge's far end node are skipped, so the bundle is not pulled
                // towards another edge's terminal.
                boolean ignore = containsNode(ce.getCell(), e.target());

                if (!ignore) {
                  // addEntrance ignores duplicates, so entrances shared by several paths are
                  // stored once.
                  eg.addEntrance(ce);
                }
              }
            }
          }

          // mark the group as done
          eg.done = true;
        }
      }
    }
  }

  /**
   * Picks up the group of the edge about to be routed and drops the caches when the group changes.
   */
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);

    if (!isActive) {
      return;
    }
    PathSearchConfiguration config = getConfiguration();
    LayoutGraph g = config.getGraph();
    IDataProvider dp = g.getDataProvider(EdgeRouter.PORT_EDGE_GROUP_DPKEY);
    Edge ce = context.getCurrentEdge();
    // The map is registered while active, so dp is not null here.
    currentGroup = (EdgeGroup) dp.get(ce);
    // The caches survive only between consecutive edges of the same group; for example, grouped
    // edges A and B in a row keep them, but an ungrouped edge or another group clears them.
    if(currentGroup == null || previousGroup == null || !previousGroup.equals(currentGroup)) {
      clearCaches();
    }
    previousGroup = currentGroup;
  }

  /**
   * Both maps describe replacement entrances of the current group only.
   */
  private void clearCaches() {
    entranceReplacements.clear();
    entrancesByPath.clear();
  }


  protected void finalizeCurrentEdge(PathSearchContext context) {
    if (!isActive) {
      return;
    }
    // Ungrouped edges leave no entrances for later edges.
    if (currentGroup != null) {
      // save unique entrances of an edge group
      recordCurrentEdgeEntrances(context);
    }
  }

  /**
   * Post-processing for all routed groups: paths are first mapped back to the entrances they stand
   * for, then updated intervals are copied onto those entrances, and only then are paths merged,
   * so merging compares the final entrances.
   */
  protected void finalizeEdges(PathSearchContext context) {
    if (!isActive) {
      return;
    }

    List edgeGroups = collectEdgeGroups(context);

    remapGroupedPaths(edgeGroups);

    propagateEnterIntervals(edgeGroups);

    mergeEquivalentPaths(context, edgeGroups);
  }

  /**
   * Returns each group of the given edges once, in first-seen order.
   */
  private List collectEdgeGroups(PathSearchContext context) {
    Collection visited = new HashSet();
    List edgeGroups = new ArrayList(2);
    IDataProvider dp = getConfiguration().getGraph().getDataProvider(EdgeRouter.PORT_EDGE_GROUP_DPKEY);
    IEdgeCursor ec = context.getEdges();

    // collect all edge groups
    while (ec.ok()) {
      Edge ce = ec.edge();
      if (dp != null && dp.get(ce) != null && visited.add(dp.get(ce))) {
        edgeGroups.add(dp.get(ce));
      }
      ec.next();
    }
    return edgeGroups;
  }

  /**
   * Replaces the recorded entrances of the groups' finalized paths with their mapped entrances.
   * @param edgeGroups all edge groups
   */
  private void remapGroupedPaths(List edgeGroups) {
    // Each path that used replacement entrances gets the entrances they stand for put back in
    // their place.
    for (Iterator it = edgeGroups.iterator(); it.hasNext();) {
      EdgeGroup eg = (EdgeGroup) it.next();
      for (int ei = 0; ei < eg.edges.size(); ++ei) {
        Edge e = (Edge) eg.edges.get(ei);
        PathSearch pathSearch = getContext().getPathSearch();
        Path path = pathSearch.getFinalizedPath(e);
        // Only paths recorded in collectNonTerminalEntrances contain replacement entrances.
        if (path != null && entrancesByPath.containsKey(path)) {

          // we performed some alteration of a path
          List entrances = (List) entrancesByPath.get(path);
          for (Iterator eit = entrances.iterator(); eit.hasNext();) {
            // replace all original entrances of this path with the updated one
            CellEntrance originalNewEntrance = (CellEntrance) eit.next();
            // Looks up the entrance this replacement stands for.
            CellEntrance newEntrance = (CellEntrance) entranceReplacements.get(originalNewEntrance);

            // The following entrance keeps a back link to its predecessor, so that link is updated
            // too; the last entrance has no successor.
            int index = path.positionOf(originalNewEntrance);
            path.setEntrance(index, newEntrance);
            if(path.length() > index + 1) {
              path.getEntrance(index + 1).setPreviousEntrance(newEntrance);
            }
          }
        }
      }
    }
  }

  /**
   * Copies the interval of each replacement in a group's entrances onto the entrance it stands
   * for.
   */
  private void propagateEnterIntervals(List edgeGroups) {
    for (Iterator it = edgeGroups.iterator(); it.hasNext();) {
      EdgeGroup eg = (EdgeGroup) it.next();
      List entrances = eg.entranceList;

      // Groups without recorded entrances have nothing to copy.
      if(entrances.isEmpty()) {
        continue;
      }

      for (Iterator eit = entrances.iterator(); eit.hasNext();) {
        CellEntrance newEntrance = (CellEntrance) eit.next();
        // copy over the interval to the replaced entrances
        if (entranceReplacements.containsKey(newEntrance)) {
          CellEntrance originalNewEntrance = (CellEntrance) entranceReplacements.get(newEntrance);
          originalNewEntrance.setEnterInterval(newEntrance.getEnterInterval());
        }
      }
    }
  }

  /**
   * Merges the paths of each group that start with an equivalent first entrance, one bundle at a
   * time.
   */
  private void mergeEquivalentPaths(PathSearchContext context, List edgeGroups) {
    PathSearchConfiguration config = getConfiguration();
    Grid grid = config.getEdgeRouter().getGrid();

    for (Iterator it = edgeGroups.iterator(); it.hasNext();) {
      EdgeGroup eg = (EdgeGroup) it.next();
      // Edges with neither a finalized nor a result path are left out.
      List paths = new ArrayList(eg.edges.size());
      for (int ei = 0; ei < eg.edges.size(); ++ei) {
        Edge e = (Edge) eg.edges.get(ei);
        PathSearch pathSearch = context.getPathSearch();
        // prefer the finalized path, fall back to the path of the result
        Path path = pathSearch.getFinalizedPath(e);
        if (path == null) {
          path = context.getPathSearchResult().getPath(e);
        }
        if (path != null) {
          paths.add(path);
        }
      }

      // Each round removes at least the first remaining path, since it is always added to
      // mergedPaths, so the loop ends.
      while (!paths.isEmpty()) {

        CellEntrance sourceEntrance = null;
        ArrayList infos = new ArrayList(paths.size());
        List mergedPaths = new ArrayList(paths.size());
        for (int pi = 0; pi < paths.size(); ++pi) {
          Path p = (Path) paths.get(pi);
          // The first entrance is where the path leaves its source cell, so it decides which paths
          // can be merged.
          CellEntrance sourceEntranceInPath = p.getEntrance(0);
          // assume that all paths with the same source cell and same direction from the cell can be merged
          if (sourceEntrance == null) {
            sourceEntrance = sourceEntranceInPath;
            mergedPaths.add(p);
            infos.add(context.getPathSearchResult().getEdgeInfo(p));
          }
          else {
            // Paths match on an equal entrance, or on the same cell with the same enter direction
            // and, when that direction is not null, an interval of the same range; for example,
            // two paths entering one cell in one direction over intervals with equal ranges merge,
            // while a differing range waits for a later round.
            if (sourceEntrance.equals(sourceEntranceInPath) || (sourceEntrance.getCell().equals(sourceEntranceInPath.getCell()) && sourceEntrance.getEnterDirection() == sourceEntranceInPath.getEnterDirection() &&
                (sourceEntrance.getEnterDirection() == null || sourceEntrance.getEnterInterval().hasSameRange(sourceEntranceInPath.getEnterInterval())))) {
              infos.add(context.getPathSearchResult().getEdgeInfo(p));
              mergedPaths.add(p);
            }
          }
        }

        // we need to merge paths that share the same source entrance
        if (infos.size() > 1) {
          // A lone path is not merged; the merge starts with one event holding all matching paths.
          YList eventList = new YList();
          eventList.add(new PathMergeEvent(infos, 0, grid));

          // process the events, appending the sublists each one splits into
          while (!eventList.isEmpty()) {
            // Events are handled first in, first out; each returns the sublists it splits into,
            // which are appended and handled later until none remain.
            YList allSublists = ((PathMergeEvent) eventList.remove(0)).splitEvents();
            if (allSublists.size() > 0) {
              eventList.splice(allSublists);
            }
          }
        }

        // remove the handled paths from the list
        if (paths.size() == mergedPaths.size()) {
          // Clearing skips the removeAll scan when every remaining path was merged.
          paths.clear();
        }
        else {
          paths.removeAll(mergedPaths);
        }
      }
    }
  }

  /**
   * Returns the invalid edge grouping penalty for a start entrance outside the group's recorded
   * entrances, so later edges prefer to start where the group's earlier paths left; the first
   * routed edge of a group, whose list is still empty, pays nothing.
   */
  protected double calculateStartEntranceCost(CellEntrance ce) {
    if (currentGroup != null && !currentGroup.entranceList.isEmpty() && !currentGroup.entranceSet.contains(ce)) {
      return getContext().getCurrentEdgeLayoutDescriptor().getPenaltySettings().getInvalidEdgeGroupingPenalty();
    }
    return 0.0;
  }

  /**
   * Offers every recorded entrance of the current group as an extra start entrance of the search.
   */
  protected void appendStartEntrances(List ret) {
    if (!isActive) {
      return;
    }
    if (currentGroup != null) {

      Iterator it = currentGroup.entranceList.iterator();
      while (it.hasNext()) {
        CellEntrance ce = (CellEntrance) it.next();
        // The entrance may still carry the visited flag from an earlier search, and clearing it
        // lets this search expand it again.
        ce.setVisited(false);
        ret.add(ce);
      }
    }
  }

  /**
   * Adds the non-terminal entrances of the current edge's finalized path to its group, creating a
   * replacement copy wherever the path entered a cell over a different interval.
   */
  private void recordCurrentEdgeEntrances(PathSearchContext context) {
    Path path = context.getPathSearch().getFinalizedPath(context.getCurrentEdge());

    if (path == null) {
      return;
    }

    // Filled with the entrances the path's entrances stand for, not necessarily the path's own
    // objects.
    List entrances = new ArrayList(path.length());
    // Despite its name, this map is keyed by the entrance an entrance stands for and holds the
    // entrance as it appears in the path.
    HashMap newToOriginalEntrancesMap = new HashMap();
    collectNonTerminalEntrances(context, entrances, newToOriginalEntrancesMap);

    for (int i = 0; i < entrances.size(); i++) {
      CellEntrance ce = (CellEntrance) entrances.get(i);
      // The entrance as it appears in the path.
      CellEntrance originalCe = (CellEntrance) newToOriginalEntrancesMap.get(ce);
      // Gives the interval this edge actually used to enter the cell.
      EdgeCellInfo edgeInfo = findEdgeCellInfo(path, originalCe);

      OrthogonalInterval enterInt = edgeInfo.getEnterInterval();
      
      // Equal ranges mean the path's own entrance can be shared as it is.
      if (enterInt.hasSameRange(originalCe.getEnterInterval())) {
        // the cell entrance interval has not changed, we don't need a special merge entrance
        currentGroup.addEntrance(originalCe);
      }
      else {
        // the interval changed, create a new entrance with the updated interval
        CellEntrance replacement = new CellEntrance(ce);
        // The copy carries the interval actually used, while the entrance it copies stays
        // unchanged until propagateEnterIntervals.
        replacement.setEnterInterval(enterInt);

        // save which entrance to replace
        entranceReplacements.put(replacement, ce);
        // update the interval from the new entrance
        currentGroup.removeEntrance(originalCe);
        // The copy takes the path entrance's place, so later edges of the group start from the
        // updated interval.
        currentGroup.addEntrance(replacement);
      }

    }
  }

  /**
   * Finds the path's cell info for an entrance; if none is stored for it, searches the path's
   * recorded replacements for one mapped to that entrance and uses its info.
   */
  private EdgeCellInfo findEdgeCellInfo(Path path, CellEntrance ce) {
    PathSearchContext context = getContext();
    EdgeInfo edgeInfo = context.getPathSearchResult().getEdgeInfo(path);
    EdgeCellInfo edgeCellInfo = edgeInfo.getEdgeCellInfo(ce);

    if (edgeCellInfo != null) {
      return edgeCellInfo;
    }

    else {
      // search all updated entrances, the intervals might have changed
      List updatedEntrances = (List) entrancesByPath.get(path);
      CellEntrance updatedEntrance;
      // The list exists only for paths that contained replacement entrances, as recorded by
      // collectNonTerminalEntrances.
      for (Iterator it = updatedEntrances.iterator(); it.hasNext();) {
        updatedEntrance = (CellEntrance) it.next();
        if (entranceReplacements.get(updatedEntrance).equals(ce)) {
          edgeCellInfo = edgeInfo.getEdgeCellInfo(updatedEntrance);
          break;
        }
      }
    }
    return edgeCellInfo;
  }

  /**
   * Walks the current edge's finalized path and collects the entrances the path's entrances stand
   * for, skipping those in source or target cells.
   */
  private void collectNonTerminalEntrances(PathSearchContext context, List entrances, HashMap newToOriginalEntrancesMap) {
    Path path = context.getPathSearch().getFinalizedPath(context.getCurrentEdge());
    if (path == null) {
      return;
    }
    CellEntrance newEntrance;
    for (int j = 0, length = path.length(); j < length; j++) {
      newEntrance = path.getEntrance(j);
      // Costs are reset because these entrances may be offered again as start entrances by
      // appendStartEntrances.
      newEntrance.setCosts(0);
      PartitionCell nodeCell = newEntrance.getCell();
      // Entrances in the terminal cells belong to a single edge's ends and are not shared with the
      // group.
      if (!context.isSourceCell(nodeCell) && !context.isTargetCell(nodeCell)) {

        // A path entrance that is a key of entranceReplacements is a replacement from an earlier
        // edge, so it is resolved to the entrance it stands for.
        CellEntrance originalEntrance = entranceReplacements.containsKey(newEntrance) ? (CellEntrance) entranceReplacements.get(newEntrance) : newEntrance;

        // we went through this process before, save the mapping to the original entrance
        if (newEntrance != originalEntrance) {
          // save this new entrance to the replaced entrances list
          List modifiedEntrances = (List) entrancesByPath.get(path);
          // The per-path list is created lazily, so entrancesByPath only holds paths that used
          // replacements.
          if (modifiedEntrances == null) {
            modifiedEntrances = new ArrayList(3);
            entrancesByPath.put(path, modifiedEntrances);
          }
          modifiedEntrances.add(newEntrance);
        }

        // Entrances that are not replacements map to themselves.
        newToOriginalEntrancesMap.put(originalEntrance, newEntrance);
        entrances.add(originalEntrance);
      }
    }
  }
  
  /**
   * True if the node lies in the cell, either among its contents or among the nodes stored for the
   * cell under the node-to-edge-distance key.
   */
  private boolean containsNode(PartitionCell cell, Node node) {
    // find the node in the node contents
    List nodes = getNodes(cell);
    // The cell may hold no list under this key, which counts as not containing the node.
    if (nodes != null)
      if (nodes.contains(node)) {
        return true;
      }

    // find the node in the nodes within node to edge distance
    List virtualNodes = getNodesInNodeToEdgeDistance(cell);
    if (virtualNodes != null)
      if (virtualNodes.contains(node)) {
        return true;
      }

    // node is not contained in cell
    return false;
  }

  /**
   * Both lookups read lists that the cell stores under PartitionCellKeys and return null when none
   * is stored.
   */
  private List getNodesInNodeToEdgeDistance(PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List getNodes(PartitionCell cell) {
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }

  /**
   * Wrapper for the real descriptor.
   * Overrides the minimum first segment length so that
   * all edges of a group share the same minimum first segment length.
   */
  private static class GroupEdgeLayoutDescriptor extends EdgeLayoutDescriptor {
    /**
     * Supplies every value except the two segment lengths; the setters below write through to it.
     */
    private final EdgeLayoutDescriptor delegate;
    /**
     * True if the edge was reversed for a target group; then the delegate's first and last
     * segments are swapped.
     */
    private final boolean reversed;
    private final EdgeGroup edgeGroup;
    private final NodePortBorders owner;

    GroupEdgeLayoutDescriptor(NodePortBorders owner, EdgeLayoutDescriptor delegate, Edge edge, boolean reversed) {
      this.owner = owner;
      this.delegate = delegate;
      this.reversed = reversed;
      // Needs the group map to be registered already, and the group's minSegmentLength is read on
      // each call, so the value set later in initializeEdges is seen.
      edgeGroup = (EdgeGroup)owner.getConfiguration().getGraph().getDataProvider(EdgeRouter.PORT_EDGE_GROUP_DPKEY).get(edge);
    }

    /**
     * The same value for every edge of the group, the largest minimum over its edges.
     */
    public double getMinimumFirstSegmentLength() {
      return edgeGroup.minSegmentLength;
    }

    /**
     * For a reversed edge, the original first segment now lies at the far end.
     */
    public double getMinimumLastSegmentLength() {
      return reversed ? delegate.getMinimumFirstSegmentLength() : delegate.getMinimumLastSegmentLength();
    }

    public double getMinimumEdgeToEdgeDistance() {
      return delegate.getMinimumEdgeToEdgeDistance();
    }

    /**
     * Changes the wrapped descriptor itself, which may also be used outside this wrapper.
     */
    public void setMinimumEdgeToEdgeDistance(double minimumEdgeToEdgeDistance) {
      delegate.setMinimumEdgeToEdgeDistance(minimumEdgeToEdgeDistance);
    }

    public double getMinimumNodeCornerDistance() {
      return delegate.getMinimumNodeCornerDistance();
    }

    public void setMinimumNodeCornerDistance(double minimumNodeCornerDistance) {
      delegate.setMinimumNodeCornerDistance(minimumNodeCornerDistance);
    }

    public MonotonicPathRestriction getMonotonicPathRestriction() {
      return delegate.getMonotonicPathRestriction();
    }

    public void setMonotonicPathRestriction(MonotonicPathRestriction monotonicPathRestriction) {
      delegate.setMonotonicPathRestriction(monotonicPathRestriction);
    }

    public PenaltySettings getPenaltySettings() {
      return delegate.getPenaltySettings();
    }

    public void setPenaltySettings(PenaltySettings value) {
      delegate.setPenaltySettings(value);
    }
  }


  /**
   * Customized DataProvider for the target port candidate collection.
   */
  private static final class TargetPortCandidateProvider extends DataProviderAdapter {
    /**
     * Returns the original source candidates for reversed edges and the original target candidates
     * otherwise; a missing original provider gives null.
     */
    private final NodePortBorders owner;

    public TargetPortCandidateProvider(NodePortBorders owner) {
      this.owner = owner;
    }

    public Object get(final Object dataHolder) {
      // if we reversed this edge => return source candidates
      if (owner.reversedEdges.getBool(dataHolder)) {
        return owner.originalSourceCandidates != null ? owner.originalSourceCandidates.get(dataHolder) : null;
      }
      return owner.originalTargetCandidates != null ? owner.originalTargetCandidates.get(dataHolder) : null;
    }
  }

  /**
   * Customized DataProvider for the source port candidate collection.
   */
  private static final class SourcePortCandidateProvider extends DataProviderAdapter {
    /**
     * Mirror of the target wrapper: reversed edges get their original target candidates.
     */
    private final NodePortBorders owner;

    public SourcePortCandidateProvider(NodePortBorders owner) {
      this.owner = owner;
    }

    public Object get(final Object dataHolder) {
      // if we reversed this edge => return target candidates
      if (owner.reversedEdges.getBool(dataHolder)) {
        return owner.originalTargetCandidates != null ? owner.originalTargetCandidates.get(dataHolder) : null;
      }
      return owner.originalSourceCandidates != null ? owner.originalSourceCandidates.get(dataHolder) : null;
    }
  }

  /**
   * Customized DataProvider for the target port constraints.
   */
  private static final class TargetPortConstraintProvider extends DataProviderAdapter {
    /**
     * Reversed edges get their original source port constraint, others their target one; null when
     * no original provider exists.
     */
    private final NodePortBorders owner;

    public TargetPortConstraintProvider(NodePortBorders owner) {
      this.owner = owner;
    }

    public Object get(final Object dataHolder) {
      // if we reversed this edge => return source port constraint
      if (owner.reversedEdges.getBool(dataHolder)) {
        return owner.originalSourcePortConstraints != null ? owner.originalSourcePortConstraints.get(dataHolder) : null;
      }
      return owner.originalTargetPortConstraints != null ? owner.originalTargetPortConstraints.get(dataHolder) : null;
    }
  }

  /**
   * Customized DataProvider for the source port constraints.
   */
  private static final class SourcePortConstraintProvider extends DataProviderAdapter {
    /**
     * Reversed edges get their original target port constraint, others their source one.
     */
    private final NodePortBorders owner;

    public SourcePortConstraintProvider(NodePortBorders owner) {
      this.owner = owner;
    }

    public Object get(final Object dataHolder) {
      // if we reversed this edge => return target port constraint
      if (owner.reversedEdges.getBool(dataHolder)) {
        return owner.originalTargetPortConstraints != null ? owner.originalTargetPortConstraints.get(dataHolder) : null;
      }
      return owner.originalSourcePortConstraints != null ? owner.originalSourcePortConstraints.get(dataHolder) : null;
    }
  }

  /**
   * Reversed edges report their original source group id as target id; null when the original
   * provider is missing.
   */
  private static final class TargetGroupIdProvider extends DataProviderAdapter {
    private final NodePortBorders owner;

    public TargetGroupIdProvider(NodePortBorders owner) {
      this.owner = owner;
    }

    public Object get(final Object dataHolder) {
      // if we reversed this edge => return source group id
      if (owner.reversedEdges.getBool(dataHolder)) {
        return owner.originalSourceGroupIds != null ? owner.originalSourceGroupIds.get(dataHolder) : null;
      }
      return owner.originalTargetGroupIds != null ? owner.originalTargetGroupIds.get(dataHolder) : null;
    }
  }

  /**
   * Reversed edges report their original target group id as source id, so a flipped target group
   * now shows up as a source group.
   */
  private static final class SourceGroupIdProvider extends DataProviderAdapter {
    private final NodePortBorders owner;

    public SourceGroupIdProvider(NodePortBorders owner) {
      this.owner = owner;
    }

    public Object get(final Object dataHolder) {
      // if we reversed this edge => return target group id
      if (owner.reversedEdges.getBool(dataHolder)) {
        return owner.originalTargetGroupIds != null ? owner.originalTargetGroupIds.get(dataHolder) : null;
      }
      return owner.originalSourceGroupIds != null ? owner.originalSourceGroupIds.get(dataHolder) : null;
    }
  }

  /**
   * Small helper class holding information about an edge group.
   */
  final static class EdgeGroup {
    /**
     * Identity of the group: the shared end node, the group id and which end it was found at.
     */
    private final Node node;
    private final Object key;
    /**
     * Keeps a source group and a target group at the same node with equal ids apart.
     */
    private final boolean atTarget;
    /**
     * Edges added by applyEdgeGrouping; not part of equality.
     */
    final ArrayList edges;
    /**
     * The set answers membership tests and rejects duplicates, while the list keeps insertion
     * order for appendStartEntrances; both are changed together through addEntrance and
     * removeEntrance.
     */
    final HashSet entranceSet;
    final List entranceList;
    /** Whether the group's entrances have already been computed. */
    boolean done;
    /** The largest minimum first segment length of the group's edges. */
    double minSegmentLength;

    /**
     * A new instance is used as a lookup key, so an equal existing group is found and reused in
     * applyEdgeGrouping.
     */
    EdgeGroup(Node node, Object key, boolean atTarget) {
      this.node = node;
      this.key = key;
      this.atTarget = atTarget;
      edges = new ArrayList(5);
      entranceSet = new HashSet();
      entranceList = new YList();
    }

    /**
     * Returns false and leaves the list unchanged when the entrance is already present.
     */
    public final boolean addEntrance(CellEntrance entrance) {
      final boolean added = entranceSet.add(entrance);
      if (added) {
        entranceList.add(entrance);
      }
      return added;
    }

    /**
     * Removes from the list only what the set actually held, so both stay in step.
     */
    public final boolean removeEntrance(CellEntrance entrance) {
      final boolean removed = entranceSet.remove(entrance);
      if (removed) {
        entranceList.remove(entrance);
      }
      return removed;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList getEdges() {
      return edges;
    }

    /**
     * Compares only node, key and atTarget, so a key built for the same end and id equals the
     * stored group regardless of its edges or entrances.
     */
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      final EdgeGroup edgeGroup = (EdgeGroup) o;

      if (atTarget != edgeGroup.atTarget) return false;
      if (key != null ? !key.equals(edgeGroup.key) : edgeGroup.key != null) return false;
      if (node != null ? !node.equals(edgeGroup.node) : edgeGroup.node != null) return false;

      return true;
    }

    /**
     * Built from the same three fields as equals, so equal groups hash alike in the HashMap and
     * HashSets above.
     */
    public int hashCode() {
      int result;
      result = (node != null ? node.hashCode() : 0);
      result = 31 * result + (key != null ? key.hashCode() : 0);
      result = 31 * result + (atTarget ? 1 : 0);
      return result;
    }
  }
}
