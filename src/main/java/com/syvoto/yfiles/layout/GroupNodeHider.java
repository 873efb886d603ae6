/*
 * Hides group nodes so the core layouter sees a flat graph, then brings them back and lays them
 * out with an internal RecursiveGroupLayouter. A node counts as a group when GROUP_DPKEY gives
 * true for it; depending on the empty-groups setting, either every such node is hidden or only
 * those that are some node's parent. The path in doLayout and canLayout is: applyNodeHiding,
 * removeGroupingProviders, core layouter, restoreGroupingProviders, unhideAndLayoutGroups. The
 * fields carry state between these steps, so each hide step must be followed by its matching
 * restore step before the next run.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;

import java.util.HashSet;

public class GroupNodeHider extends AbstractLayoutStage {

	/**
	 * Set only by applyNodeHiding when a group provider exists, and cleared again by
	 * unhideAndLayoutGroups.
	 */
	private GraphHider graphHider;
	/**
	 * The three providers are saved by removeGroupingProviders and held until
	 * restoreGroupingProviders puts them back; null means the graph had no provider under that
	 * key.
	 */
	private IDataProvider groupProvider;
	private IDataProvider nodeIdProvider;
	private IDataProvider parentNodeIdProvider;

	/**
	 * Its empty-groups flag also serves as this stage's hiding setting, so one switch decides both
	 * which groups are hidden and how the group layout pass treats empty groups.
	 */
	private RecursiveGroupLayouter groupLayouter = new RecursiveGroupLayouter();

	/**
	 * Instantiates a new instance.
	 */
	public GroupNodeHider() {
		 // Makes the default hide every marked group node, empty or not.
		 groupLayouter.setEmptyGroupsConsiderationEnabled(true);
	}

	/**
	 * Instantiates a new instance.
	 */
	public GroupNodeHider(final ILayouter layouter) {
		// Calls the no-argument constructor first so the empty-groups default is also set here.
		this();
		setCoreLayouter(layouter);      
	}

	/**
	 * Determines whether group nodes without children are hidden as well.
	 * Only nodes marked in the data provider {@link GroupingKeys#GROUP_DPKEY} are
	 * treated as group nodes.
	 * @return true if all marked group nodes will be hidden; false if only marked group nodes
	 * that have children are hidden
	 */
	public boolean isHidingEmptyGroupNodes() {
		return groupLayouter.isEmptyGroupsConsiderationEnabled();
	}

	/**
	 * Determines whether group nodes without children are hidden as well.
	 * Only nodes marked in the data provider {@link GroupingKeys#GROUP_DPKEY} are
	 * treated as group nodes.
	 * @param hidingEmptyGroups true if all marked group nodes will be hidden; false if only marked
	 * group nodes that have children are hidden
	 */
	public void setHidingEmptyGroupNodes(final boolean hidingEmptyGroups) {
		groupLayouter.setEmptyGroupsConsiderationEnabled(hidingEmptyGroups);
	}

	/**
	 * Hides the group nodes according to {@link #isHidingEmptyGroupNodes()}.
	 * The grouping related data providers {@link GroupingKeys#GROUP_DPKEY},
	 * {@link GroupingKeys#NODE_ID_DPKEY}, and {@link GroupingKeys#PARENT_NODE_ID_DPKEY}
	 * are removed from the graph as well.
	 * {@link #unhideGroupNodes(LayoutGraph)} gives the opportunity to restore the
	 * previous state.
	 * @param graph The graph to operate on.
	 */
	public void hideGroupNodes(final LayoutGraph graph) {
		// The hiding must come first because applyNodeHiding reads the grouping providers that the
		// next call removes; in the other order nothing would be hidden.
		applyNodeHiding(graph);
		removeGroupingProviders(graph);
	}

	/**
	 * Unhides all group nodes that have been hidden before during the layout process, and
	 * restores the data providers as if {@link #hideGroupNodes(LayoutGraph)} had never been
	 * called.
	 * Afterwards the graph is laid out by an internal {@link RecursiveGroupLayouter} that uses
	 * {@link #getGroupBoundsCalculator()}.
	 * @param graph The graph to operate on.
	 */
	public void unhideGroupNodes(final LayoutGraph graph) {
		// Providers go back before the groups are unhidden, so the group layout pass runs with the
		// grouping data in place.
		restoreGroupingProviders(graph);
		unhideAndLayoutGroups();
	}

	void applyNodeHiding(final Graph graph) {
		boolean test = LayoutGraph.flag;
		
		final IDataProvider group = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
		// Without a group provider nothing is hidden and no hider is created.
		if (group != null) {
			boolean hideAllGroups = isHidingEmptyGroupNodes();

			// Example: nodes a and b both have parent id G, group G has no parent, and empty group
			// E has id E. The set becomes {G, null}, so G is hidden and E stays visible.
			HashSet parentNodes = new HashSet();
			IDataProvider ids = null;
			if (!hideAllGroups) {
				// collect the ids of all nodes that are the parent of some node
				ids = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
				for (final INodeCursor cursor = graph.getNodeCursor(); cursor.ok();cursor.next()) {
					final Object id = ids.get(cursor.node());
					parentNodes.add(id);
				if(test)
		break;   
				}
			}

			// A new hider is made on each call and replaces any earlier one.
			graphHider = new GraphHider(graph);
			ids = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
			for (final INodeCursor cursor = graph.getNodeCursor(); cursor.ok(); cursor.next()) {
				final Node node = cursor.node();
				// A node is hidden only if it is marked as a group and either all groups are
				// hidden or its own id appears as another node's parent id.
				if (group.getBool(node) && (hideAllGroups || parentNodes.contains(ids.get(node)))) {
					graphHider.hide(node);
				}
				if(test)
		break; 
			}
		}
	}

	void unhideAndLayoutGroups() {
		// Null when nothing was hidden or this already ran, so a second call does nothing.
		if (graphHider != null) {
			graphHider.unhideAll();
			// The cast holds because the hider was built on the graph passed in by the public
			// entry points, which all take a LayoutGraph.
			groupLayouter.doLayout((LayoutGraph)graphHider.getGraph());
			// Clearing the hider keeps a later call from unhiding and laying out again.
			graphHider = null;
		}
	}

	/**
	 * Returns the calculator that determines the bounds of the group nodes when the
	 * unhidden group nodes are laid out.
	 */
	public IGroupBoundsCalculator getGroupBoundsCalculator() {
		return groupLayouter.getGroupBoundsCalculator();
	}

	/**
	 * Sets the calculator that determines the bounds of the group nodes when the
	 * unhidden group nodes are laid out.
	 * @see #getGroupBoundsCalculator()
	 */
	public void setGroupBoundsCalculator(final IGroupBoundsCalculator value) {
		groupLayouter.setGroupBoundsCalculator(value);
	}

	void removeGroupingProviders(final Graph graph) {
		// Each provider is read before removal so restoreGroupingProviders can register the same
		// object again under the same key.
		groupProvider = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
		nodeIdProvider = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
		parentNodeIdProvider = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
		if (groupProvider != null) {
			graph.removeDataProvider(GroupingKeys.GROUP_DPKEY);
		}
		if (nodeIdProvider != null) {
			graph.removeDataProvider(GroupingKeys.NODE_ID_DPKEY);
		}
		if (parentNodeIdProvider != null) {
			graph.removeDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
		}
	}

	void restoreGroupingProviders(final Graph graph) {
		if (groupProvider != null) {
			graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupProvider);
		}
		if (nodeIdProvider != null) {
			graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIdProvider);
		}
		if (parentNodeIdProvider != null) {
			graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentNodeIdProvider);
		}
		// Clearing the saved providers keeps a repeated restore from registering them a second
		// time.
		groupProvider = null;
		nodeIdProvider = null;
		parentNodeIdProvider = null;
	}

	public boolean canLayout(final LayoutGraph graph) {
		// With no core layouter the graph is left untouched and any graph is accepted.
		if (getCoreLayouter() == null) {
			return true;
		}
		// The core layouter is asked about the same flat graph it would receive in doLayout; the
		// graph is then put back by the same steps doLayout uses.
		applyNodeHiding(graph);
		removeGroupingProviders(graph);
		final boolean result = getCoreLayouter().canLayout(graph); 
		restoreGroupingProviders(graph); 
		unhideAndLayoutGroups();
		return result;
	}

	public void doLayout(final LayoutGraph graph) {
		// With no core layouter nothing is hidden and no group layout pass runs.
		if (getCoreLayouter() == null) {
			return;
		}
		applyNodeHiding(graph);
		removeGroupingProviders(graph);
		getCoreLayouter().doLayout(graph);
		restoreGroupingProviders(graph);

		unhideAndLayoutGroups();
	}
}
