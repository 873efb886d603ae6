/*
 * Routes edges that end at group nodes in rounds, using the OrthogonalEdgeRouter2 found further
 * down the stage chain. Group nodes are hidden first, each optionally joined by a marker node
 * whose self-loop runs along the group's border, and the core layout routes the other edges
 * through AffectedEdgeFilter. Each round then reinserts a batch of edges whose end groups are
 * unrelated, routes them under RoutedEdgeFilter, and moves their group ends onto small temporary
 * nodes so later rounds skip them. When no edges remain, groups and original ends are restored and
 * all temporary nodes, maps and providers are removed.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.HashSet;

class GroupBorderRouterStage extends AbstractLayoutStage {

	boolean borderNodesEnabled = false;

	/**
	 * Key under which the map marking the temporary group border nodes is registered.
	 */
	static final NodeDpKey<Boolean> groupBorderDpKey = new NodeDpKey<Boolean>(GroupBorderRouterStage.class,
			"GroupBorderNodeDpKey");

	/**
	 * Only takes effect when the router's crossing cost is positive; otherwise no border nodes are
	 * created.
	 */
	boolean keepBorderNodes = true;

	/**
	 * Creates a new object with a null core layout.
	 */
	public GroupBorderRouterStage() {
		super(null);
	}

	/**
	 * Creates a new instance with the given core layout.
	 * 
	 * @param layout
	 * the core layout
	 */
	public GroupBorderRouterStage(ILayoutAlgorithm layout) {
		super(layout);
	}

	/**
	 * Routes the edges at group nodes in rounds while the group nodes are hidden and reconnects them afterwards.
	 */
	public void applyLayout(LayoutGraph graph) {
		final OrthogonalEdgeRouter2 router = findRouterStage();

		final IDataProvider group = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
		// Rounds need an OrthogonalEdgeRouter2 below this stage; without one, or in a graph
		// without groups, the core layout runs unchanged.
		if (GroupingSupport.isFlat(graph) || router == null) {
			getCoreLayout().applyLayout(graph);
			return;
		}

		boolean useBorderNodes = keepBorderNodes;
		// Border nodes only matter when crossing them costs something, so a crossing cost of zero
		// or less turns them off.
		if (router.getCrossingCost() <= 0) {
			useBorderNodes = false;
		}

		// Hold, per edge, the original group at its source or target once that end has been moved
		// onto a temporary node; a missing entry means that end is unchanged.
		final IEdgeMap sources = graph.createEdgeMap();
		final IEdgeMap targets = graph.createEdgeMap();

		final EdgeList allGroupEdges = new EdgeList();
		final NodeList collapsedGroups = new NodeList();
		final INodeMap groupBorderNodeMap = graph.createNodeMap();
		if (useBorderNodes) {
			graph.addDataProvider(groupBorderDpKey, groupBorderNodeMap);
		}

		GroupingSupport gs = new GroupingSupport(graph);

		// find group edges
		final HashSet collectedEdges = new HashSet();
		for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
			final Node v = nc.node();
			if (group.getBool(v)) {
				// find edges of the group
				for (IEdgeCursor ec = v.getEdgeCursor(); ec.ok(); ec.next()) {
					final Edge e = ec.edge();
					// An edge between two groups is met from both ends; the set keeps it in
					// allGroupEdges only once.
					boolean newEdge = collectedEdges.add(e);
					if (newEdge) {
						allGroupEdges.add(e);
					}
				}

				collapsedGroups.add(v);
				if (useBorderNodes) {
					// create border node data
					Node borderNode = graph.createNode();
					INodeLayout info = graph.getLayout(v);

					// The marker node is centered on the group's top-left corner with the router's
					// minimum distance as size, and its self-loop bends at the other three
					// corners, so the loop runs along the group's border.
					graph.setSize(borderNode, router.getMinimumDistance(), router.getMinimumDistance());
					graph.setCenter(borderNode, info.getX(), info.getY());

					YList path = new YList();
					path.add(new YPoint(info.getX() + info.getWidth(), info.getY()));
					path.add(new YPoint(info.getX() + info.getWidth(), info.getY() + info.getHeight()));
					path.add(new YPoint(info.getX(), info.getY() + info.getHeight()));

					graph.setPoints(graph.createEdge(borderNode, borderNode), path);
					groupBorderNodeMap.setBool(borderNode, true);
				}
				// Hiding the group also takes its edges out of the graph; each comes back only
				// when its round reinserts it.
				graph.hide(v);
			}
		}

		Object affectedEdgesKey = router.getAffectedEdgesDpKey();
		IDataProvider affectedEdges = graph.getDataProvider(affectedEdgesKey);
		IDataProvider affectedNodes = graph.getDataProvider(router.getAffectedNodesDpKey());
		// The router's scope is saved as a byte and replaced by ROUTE_AFFECTED_EDGES, so the
		// filters alone decide which edges get routed; they apply the saved scope themselves, and
		// it is restored at the end.
		byte oldScope = (byte) (router.getScope().value());
		IDataProvider oldAffectedEdges = affectedEdges;
		IDataProvider borderRemoveFilter = new AffectedEdgeFilter(oldScope, affectedEdges, affectedNodes, groupBorderNodeMap);
		affectedEdges = borderRemoveFilter;
		router.setScope(Scope.ROUTE_AFFECTED_EDGES);
		graph.addDataProvider(affectedEdgesKey, affectedEdges);

		// First pass: groups and their edges are hidden, so this routes the other edges the old
		// scope selects, without the border self-loops.
		getCoreLayout().applyLayout(graph);

		// From now on only edges touching a group node are routed; edges from earlier rounds end
		// at temporary nodes and are left as they are.
		graph.addDataProvider(affectedEdgesKey,
				new RoutedEdgeFilter(oldScope, oldAffectedEdges, affectedNodes, groupBorderNodeMap, group));

		EdgeList edges = new EdgeList(allGroupEdges.edges());
		HashSet groupSet = new HashSet();
		EdgeList blockedEdges = new EdgeList();

		// Each round takes at least the first remaining edge, because groupSet starts empty, so
		// the list shrinks every round and the loop ends.
		do {
			blockedEdges.clear();
			groupSet.clear();

			// pick the edges whose end groups are not yet claimed in this round
			for (ListCell lc = edges.firstCell(); lc != null; lc = lc.succ()) {
				Edge e = (Edge) lc.getInfo();
				// An edge waits for a later round if one of its ends is an ancestor or descendant
				// of a hidden group already taken this round. Example: with group A inside group
				// B, once an edge at A is taken, B is claimed and an edge at B waits.
				if (groupSet.contains(e.source()) || groupSet.contains(e.target())) {
					continue;
				}
				if (!graph.contains(e.source())) {
					// claim all ancestors of the hidden group
					Node v = gs.getParent(e.source());
					while (v != null) {
						groupSet.add(v);
						v = gs.getParent(v);
					}
					// and all its descendants
					groupSet.addAll(gs.getDescendants(e.source()));

				}
				if (!graph.contains(e.target())) {
					// claim all ancestors of the hidden group
					Node v = gs.getParent(e.target());
					while (v != null) {
						groupSet.add(v);
						v = gs.getParent(v);
					}
					// and all its descendants
					groupSet.addAll(gs.getDescendants(e.target()));
				}
				blockedEdges.add(e);
				edges.removeCell(lc);
			}

			// An empty round means every group edge has been routed.
			if (blockedEdges.isEmpty()) {
				// all group edges are routed: restore the graph
				for (INodeCursor nc = collapsedGroups.nodes(); nc.ok(); nc.next()) {
					boolean gnv = graph.contains(nc.node());
					if (!gnv) {
						graph.unhide(nc.node());
					}
				}

				// remove the temporary end nodes and reconnect the edges to their original end nodes
				for (IEdgeCursor ec = allGroupEdges.edges(); ec.ok(); ec.next()) {
					Edge e = ec.edge();
					Node tempSource = null;
					Node tempTarget = null;
					// A mapped entry means the current source is a temporary node; the map gives
					// the group to reconnect to.
					Node v = (Node) sources.get(e);
					if (v == null) {
						v = e.source();
					} else {
						tempSource = e.source();
					}
					Node v2 = (Node) targets.get(e);
					if (v2 == null) {
						v2 = e.target();
					} else {
						tempTarget = e.target();
					}

					// The path is read before changeEdge and written back after it, so the routed
					// bends and end points survive the reconnection.
					YList l = graph.getPathList(e);
					graph.changeEdge(e, v, v2);
					graph.setPath(e, l);

					if (tempSource != null) {
						graph.removeNode(tempSource);
					}
					// Keeps a node that served as both ends from being removed twice.
					if (tempTarget != null && tempTarget != tempSource) {
						graph.removeNode(tempTarget);
					}
				}

				// Removing the border nodes also discards their border self-loops.
				for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
					boolean isBorder = groupBorderNodeMap.getBool(nc.node());
					if (isBorder) {
						graph.removeNode(nc.node());
					}
				}
				router.setScope(Scope.fromOrdinal(oldScope));
				graph.removeDataProvider(affectedEdgesKey);
				if (useBorderNodes) {
					graph.removeDataProvider(groupBorderDpKey);
				}
				// The earlier provider is put back only if there was one; otherwise the key stays
				// unregistered.
				if (oldAffectedEdges != null) {
					graph.addDataProvider(affectedEdgesKey, oldAffectedEdges);
				}
				graph.disposeEdgeMap(sources);
				graph.disposeEdgeMap(targets);
				graph.disposeNodeMap(groupBorderNodeMap);
				gs.dispose();
				return;
			}

			// reinsert the end nodes and the edges that are routed in this round
			for (IEdgeCursor ec = blockedEdges.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				boolean gnv = graph.contains(e.source());
				if (!gnv) {
					// Collapsed Groups gets reinserted here
					graph.unhide(e.source());
				}
				gnv = graph.contains(e.target());
				if (!gnv) {
					graph.unhide(e.target());
				}
				gnv = graph.contains(e);
				if (!gnv) {
					graph.unhide(e);
				}
			}
			// Only the edges reinserted this round touch a group, so RoutedEdgeFilter limits this
			// run to them.
			getCoreLayout().applyLayout(graph);

			// replace group end nodes by small temporary nodes at the routed end points
			for (IEdgeCursor ec = blockedEdges.edges(); ec.ok(); ec.next()) {
				Edge e = ec.edge();
				// The group end moves onto a 5 by 5 node at the route's first point, so the edge
				// no longer touches a group: later rounds skip it, and hiding the group again
				// leaves it in place.
				if (group.getBool(e.source())) {
					Node v = graph.createNode();
					graph.setSize(v, 5.0, 5.0);
					YList l = graph.getPathList(e);
					graph.setCenter(v, (YPoint) l.first());
					Node v2 = e.source();
					graph.changeEdge(e, v, e.target());
					graph.setPath(e, l);                            // reestablish path info
					sources.set(e, v2);
				}
				if (group.getBool(e.target())) {
					Node v = graph.createNode();
					graph.setSize(v, 5.0, 5.0);
					YList l = graph.getPathList(e);
					graph.setCenter(v, (YPoint) l.last());
					Node v2 = e.target();
					graph.changeEdge(e, e.source(), v);
					graph.setPath(e, l);
					targets.set(e, v2);
				}

			}
			// Groups reinserted for this round are hidden again before the next one.
			for (INodeCursor nc = collapsedGroups.nodes(); nc.ok(); nc.next()) {
				if (graph.contains(nc.node())) {
					graph.hide(nc.node());
				}
			}
		} while (true);
	}

	/**
	 * Traverses the chain of layout stages below this stage and returns the first router found.
	 * 
	 * @return the router, if existent; null otherwise
	 */
	OrthogonalEdgeRouter2 findRouterStage() {
		// Descends through getCoreLayout while the algorithm is a stage; reaching a plain
		// algorithm ends the search with null.
		ILayoutAlgorithm stage = getCoreLayout();
		while (stage instanceof ILayoutStage) {
			if (stage instanceof OrthogonalEdgeRouter2) {
				return (OrthogonalEdgeRouter2) stage;
			}
			stage = ((ILayoutStage) stage).getCoreLayout();
		}
		return null;
	}

	/**
	 * Applies the saved scope as AffectedEdgeFilter does and then also requires the edge to touch
	 * a group node. Under ROUTE_EDGES_AT_AFFECTED_NODES one end must be affected and border loops
	 * are not excluded; under any other scope edges leaving a border node are rejected.
	 */
	private static final class RoutedEdgeFilter extends DataProviderAdapter {

		private final byte scope;
		private final IDataProvider affectedEdgesProvider;
		private final IDataProvider affectedNodesProvider;
		private final INodeMap borderNodeMap;
		private final IDataProvider groupProvider;

		public RoutedEdgeFilter(byte scope, IDataProvider affectedEdgesProvider, IDataProvider affectedNodesProvider, INodeMap nodeMap, IDataProvider grProv) {
			this.scope = scope;
			this.affectedEdgesProvider = affectedEdgesProvider;
			this.affectedNodesProvider = affectedNodesProvider;
			this.borderNodeMap = nodeMap;
			this.groupProvider = grProv;
		}

		public boolean getBool(Object dataHolder) {
			Edge edge = (Edge) dataHolder;
			if (scope == (byte) Scope.ROUTE_AFFECTED_EDGES.value()) {
				if (!affectedEdgesProvider.getBool(edge)) {
					return false;
				}
			}
			if (scope == (byte) Scope.ROUTE_EDGES_AT_AFFECTED_NODES.value()) {
				if (!affectedNodesProvider.getBool(edge.source()) && !affectedNodesProvider.getBool(edge.target())) {
					return false;
				}
			} else {
				if (borderNodeMap.getBool(edge.source())) {
					return false;
				}
			}

			return groupProvider.getBool(edge.source()) || groupProvider.getBool(edge.target());
		}
	}

	/**
	 * Selects edges for the first pass: under ROUTE_AFFECTED_EDGES an edge must be marked, under
	 * ROUTE_EDGES_AT_AFFECTED_NODES one of its ends must be affected, and under other scopes every
	 * edge qualifies; except under ROUTE_EDGES_AT_AFFECTED_NODES, edges leaving a border node are
	 * rejected.
	 */
	private static final class AffectedEdgeFilter extends DataProviderAdapter {

		private final byte scope;
		private final IDataProvider affectedEdgesProvider;
		private final IDataProvider affectedNodesProvider;
		private final INodeMap borderNodeMap;

		public AffectedEdgeFilter(byte scope, IDataProvider affectedEdgesProvider, IDataProvider affectedNodesProvider, INodeMap borderNodeMap) {
			this.scope = scope;
			this.affectedEdgesProvider = affectedEdgesProvider;
			this.affectedNodesProvider = affectedNodesProvider;
			this.borderNodeMap = borderNodeMap;
		}

		public boolean getBool(Object dataHolder) {
			Edge edge = (Edge) dataHolder;
			if (scope == (byte) Scope.ROUTE_AFFECTED_EDGES.value()) {
				if (!affectedEdgesProvider.getBool(edge)) {
					return false;
				}
			}
			if (scope == (byte) Scope.ROUTE_EDGES_AT_AFFECTED_NODES.value()) {
				if (!affectedNodesProvider.getBool(edge.source()) && !affectedNodesProvider.getBool(edge.target())) {
					return false;
				}
			} else {
				if (borderNodeMap.getBool(edge.source())) {
					return false;
				}
			}
			return true;
		}
	}
}
