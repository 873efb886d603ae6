/*
 * Runs the group-related steps of a layered layout on top of a RootGroupInfo. The root keeps, for
 * every group, its layer range, its children and a child list per layer, and almost every method
 * returns at once unless the root reports groups. During layering it can move group content
 * between layers according to swim lanes. During ordering it turns group membership into sort keys
 * so that the members of a group stay side by side. For routing it swaps edge ends at group nodes
 * for proxy nodes and moves side-port edges onto group begin and end nodes. Afterwards it moves
 * those edges back and clips their paths to the group bounds. Calls come in pairs:
 * hideGroupNodes/unhideGroupNodes, processSelfLoops/clearProxyEdges,
 * fixProxyOrder/restoreEdgeEndpoints and createEdgeProxies/restoreProxyEdges.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.geom.Insets;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.GroupNodeHider;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Provides the group related operations of the hierarchic layout: hiding group nodes, placing group content
 * in layers, ordering nodes by their groups and replacing edge ends at group nodes by proxy nodes.
 */
public class GroupingSupport
{
	/**
	 * The graph all positions, sizes, data providers and edge changes go through; group nodes may
	 * be hidden from it at any given moment.
	 */
	LayoutGraph layoutGraph;
	ILayoutDataProvider layoutData;

	/**
	 * Optional per-node source of SwimLaneDescriptor values; when null, lane queries return null
	 * and assignGroupNodesToLayers does nothing.
	 */
	IDataProvider swimLaneData;

	/**
	 * Only used when grouping is inactive: hideGroupNodes creates it and unhideGroupNodes reads
	 * it.
	 */
	GroupNodeHider groupNodeHider;

	/**
	 * Root of the group tree, itself a GroupLayoutInfo (computeGroupBounds skips it by identity);
	 * its groups list and infoByGroupNode map drive nearly every method.
	 */
	private RootGroupInfo groupData;
	/**
	 * The provider found under GROUP_DPKEY at construction, kept so restoreDataProvider can put it
	 * back.
	 */
	IDataProvider originalGroupProvider;

	/**
	 * Minimum distance between a group and its content.
	 */
	private double minimumGroupDistance = 0.0;

	//~ Instance fields ----------------------------------------------------------------------------

	private YList proxyEdges = new YList();
	/**
	 * Set by hideGroupNodes in active mode and reset to null by unhideGroupNodes, so it is
	 * non-null exactly while group nodes are hidden.
	 */
	private GraphHider graphHider;

	/**
	 * Keeps a mapping from the edges in the layout graph to their original source proxy nodes.
	 */
	private final IEdgeMap sourceGroupEdges;

	/**
	 * Keeps a mapping from the edges in the layout graph to their original target proxy nodes.
	 */
	private final IEdgeMap targetGroupEdges;

	/**
	 * The first and last swim lane descriptors per group node.
	 */
	private final Map swimLaneDescriptors;

	/**
	 * Seeded with 0, so the shuffled order applyNodeOrder builds when not ascending is the same on
	 * every run.
	 */
	private Random random = new Random( 0 );

	/**
	 * Passed to computeSortKeys and sortLayerLists; stays null unless setNodeOrderProvider is
	 * called.
	 */
	IDataProvider nodeOrderProvider;

	/**
	 * Filled by collectHiddenEdges with edges it hides; processSelfLoops unhides and reattaches
	 * them.
	 */
	final EdgeList hiddenEdges = new EdgeList();

	//~ Constructors -------------------------------------------------------------------------------

	/**
	 * Creates a grouping support for the given graph.
	 */
	public GroupingSupport( LayoutGraph layoutGraph, ILayoutDataProvider layoutData,
											IDataProvider swimLaneData )
	{
		this.layoutGraph = layoutGraph;
		this.layoutData = layoutData;
		this.swimLaneData = swimLaneData;
		// The root reads the group structure once here, so the graph must already carry its
		// grouping information.
		groupData = new RootGroupInfo( this, layoutGraph, layoutData );
		swimLaneDescriptors = new HashMap();
		sourceGroupEdges = Maps.createHashedEdgeMap();
		targetGroupEdges = Maps.createHashedEdgeMap();
		// The provider is swapped only if one exists; the replacement answers getBool through
		// isGroupNode, so later readers see group status as the root knows it.
		originalGroupProvider = layoutGraph.getDataProvider( GroupingKeys.GROUP_DPKEY );
		if ( originalGroupProvider != null )
		{
			IDataProvider groupNodeProvider = new GroupNodeDataProvider( this );
			layoutGraph.addDataProvider( GroupingKeys.GROUP_DPKEY, groupNodeProvider );
		}
	}

	//~ Methods ------------------------------------------------------------------------------------

	boolean hasSwimLaneData()
	{
		return swimLaneData != null;
	}

	/**
	 * Temporarily hides all group nodes
	 */
	public void hideGroupNodes()
	{
		// With no groups the generic GroupNodeHider is used, and unhideGroupNodes takes the same
		// inactive path to undo it.
		if ( !isActive() )
		{
			groupNodeHider = new GroupNodeHider();
			groupNodeHider.hideGroupNodes( layoutGraph );
			return;
		}

		graphHider = new GraphHider( layoutGraph );

		for ( int i = 0; i < groupData.groups.size(); i++ )
		{
			GroupLayoutInfo group = (GroupLayoutInfo)groupData.groups.get( i );

			// Skips the root, whose group node is null, and nodes not currently in a graph, so
			// only live group nodes are handed to the hider.
			if ( group.groupNode != null && group.groupNode.getGraph() != null )
			{
				graphHider.hide( group.groupNode );
			}
		}
	}

	/**
	 * Restores all group nodes previously hidden by a call to {@link #hideGroupNodes}.
	 * @see #hideGroupNodes
	 */
	public void unhideGroupNodes()
	{
		// Mirrors hideGroupNodes, so both calls must be made while isActive gives the same answer.
		if ( !isActive() )
		{
			groupNodeHider.unhideGroupNodes( layoutGraph );
			return;
		}
		// Clearing the hider makes a second call a no-op and lets hideGroupNodes start fresh.
		if ( graphHider != null )
		{
			graphHider.unhideAll();
			graphHider = null;
		}
	}

	void refreshGroups( ILayers layers )
	{
		refreshGroupsWithMap( layers, null );
	}

	/**
	 * Recomputes every group's start and end layer from the current layers; nodeBackup may be
	 * null, and markGroupNodes passes a map with its border nodes marked.
	 */
	void refreshGroupsWithMap( ILayers layers, INodeMap nodeBackup )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.computeRanges( layers, nodeBackup );
	}

	/**
	 * Writes the group node data kept by the root back into layoutData.
	 */
	void updateGroupData( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.writeGroupNodes( layoutData );
	}

	/**
	 * Widens each group's range by the ranges of its subgroups.
	 */
	void updateGroupHierarchy( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.includeSubgroupRanges( layers, layoutData, groupData );
	}

	/**
	 * Rebuilds the per-layer child lists of all groups from the layers.
	 */
	void assignGroupNodes( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.fillLayerLists( layers, layoutData );
	}

	/**
	 * Builds each group node's box from its GROUP_BEGIN and GROUP_END nodes: a begin node adds its
	 * left x, an end node its right x, both at their y. Example: begin at x=10 and end at x=90
	 * with width 5, both at y=40, give 10..95 at y=40; a top extension of 20 in the top layer
	 * stretches that to y=20. The extensions come from computeChannelBounds.
	 */
	void computeGroupBounds( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		// update group node bounds
		for ( int i = 0; i < layers.size(); i++ )
		{
			ILayer layer = layers.getLayer( i );
			// Layers holding only source or target group nodes do not contribute to group bounds.
			if ( layer.getType() == LayerType.SOURCE_GROUP_NODES
				|| layer.getType() == LayerType.TARGET_GROUP_NODES )
			{
				continue;
			}
			for ( ListCell cell = layer.getList().firstCell();
					cell != null; cell = cell.succ() )
			{
				Node node = (Node)cell.getInfo();
				INodeData nodeData = layoutData.getNodeData( node );
				if ( nodeData.getType() == NodeDataType.GROUP_BEGIN
						|| nodeData.getType() == NodeDataType.GROUP_END )
				{
					// GROUP_END nodes stand on the right edge, so their width is added to reach
					// the group's right side.
					double xmin = layoutGraph.getX( node );
					if ( nodeData.getType() == NodeDataType.GROUP_END )
					{
						xmin += layoutGraph.getWidth( node );
					}
					GroupLayoutInfo groupInfo = getGroupInfo( nodeData.getGroupNode() );
					// The bounds grow from the first begin or end node found. The begin node in
					// the group's top layer adds the top extension, and the one in its bottom
					// layer adds the bottom extension.
					if ( groupInfo.layoutBounds == null )
					{
						groupInfo.layoutBounds = new Rectangle2D.Double(
								xmin,
								layoutGraph.getY( node ),
								0,
								0 );
					}
					else
					{
						groupInfo.layoutBounds.add( xmin, layoutGraph.getY( node ) );
					}
					// ymin
					if ( nodeData.getType() == NodeDataType.GROUP_BEGIN
							&& groupInfo.topBorderLayer == layer )
					{
						groupInfo.layoutBounds.add( xmin, layoutGraph.getY( node ) - groupInfo.topExtension );
					}
					// ymax
					if ( nodeData.getType() == NodeDataType.GROUP_BEGIN
							&& groupInfo.bottomBorderLayer == layer )
					{
						groupInfo.layoutBounds.add( xmin, layoutGraph.getY( node ) + groupInfo.bottomExtension );
					}
				}
			}
		}

		// Each non-root group needs bounds from the loop above, which means at least one border
		// node in a layer that was not skipped.
		for ( Iterator it = groupData.groups.iterator(); it.hasNext(); )
		{
			GroupLayoutInfo group = (GroupLayoutInfo)it.next();
			if ( group != groupData )
			{
				layoutGraph.setSize( group.groupNode, group.layoutBounds.getWidth(), group.layoutBounds.getHeight() );
				layoutGraph.setLocation( group.groupNode, group.layoutBounds.getX(), group.layoutBounds.getY() );
			}
		}
	}

	/**
	 * Moves group nodes into the correct layers.
	 */
	void assignGroupNodesToLayers( ILayers layers )
	{
		// Moving groups by lanes needs both groups and swim lane data.
		if ( !isActive() )
		{
			return;
		}
		if ( !hasSwimLaneData() )
		{
			return;
		}

		// ParentGroupVisitor climbs from every leaf to its outermost group, or keeps the leaf
		// itself when it sits at top level, so topNodes holds one entry per leaf, with repeats.
		NodeList topNodes = new NodeList();
		visitGroupChildren( groupData, new ParentGroupVisitor( this, topNodes ) );
		// Removes the repeats, so each top-level group is placed once; placeGroupNode then
		// recurses into nested groups.
		Set done = new HashSet();
		for ( Iterator topNodesIter = topNodes.iterator(); topNodesIter.hasNext(); )
		{
			Node topNode = (Node)topNodesIter.next();
			if ( done.contains( topNode ) )
			{
				continue;
			}
			done.add( topNode );
			if ( isGroupNode( topNode ) )
			{
				placeGroupNode( topNode, layers );
			}
		}

		// Walking backwards keeps the indices still to visit valid while layers emptied by the
		// moves are removed.
		for ( int i = layers.size(); i-- > 0; )
		{
			if ( layers.getLayer( i ).getList().isEmpty() )
			{
				layers.remove( i );
			}
		}
	}

	/**
	 * Moves a group's layers relative to outside nodes that lie within the group's swim lane span,
	 * and moves the content of neighbouring groups into new layers. It then does the same for each
	 * nested group. Nodes that are not groups have no GroupLayoutInfo and are left as they are.
	 */
	private final void placeGroupNode( Node groupNode, ILayers layers )
	{
		GroupLayoutInfo groupInfo = getGroupInfo( groupNode );
		if ( groupInfo == null )
		{
			return;
		}
		Node grandParent = getParentNode( groupNode );

		// Lane range of the group's descendants; 0 stands in when a side has no descriptor.
		SwimLaneDescriptor groupFirstLane = getFirstLane( groupNode );
		int groupFirstLaneIndex = groupFirstLane != null ? groupFirstLane.getComputedLaneIndex() : 0;
		SwimLaneDescriptor groupLastLane = getLastLane( groupNode );
		int groupLastLaneIndex = groupLastLane != null ? groupLastLane.getComputedLaneIndex() : 0;

		// begin takes the group's end layer index and end its start layer index, so the loop runs
		// from end to begin with one branch per layer. Example: start 3 and end 6 give four
		// branches, and branches[0] is layer 3.
		int begin = groupInfo.endLayer.getIndex();
		int end = groupInfo.startLayer.getIndex();
		YList[] branches = new YList[begin - end + 1];
		// Layer span of the neighbouring groups found below; it stays at MAX_VALUE and MIN_VALUE
		// while none is found.
		int minStart = Integer.MAX_VALUE;
		int maxEnd = Integer.MIN_VALUE;
		List outside = new NodeList();
		Set processedOutside = new HashSet();
		List contained = new NodeList();
		Set processedContained = new HashSet();

		for ( int i = end; i < begin + 1; i++ )
		{
			branches[i - end] = new YList();
			INodeCursor nc = layers.getLayer( i ).getList().nodes();
			for (; nc.ok(); nc.next() )
			{
				Node node = nc.node();
				INodeData nodeData = layoutData.getNodeData( node );
				SwimLaneDescriptor nodeDescriptor = nodeData.getSwimLaneDescriptor();

				// Descendants, proxies included, are collected per layer so they can later be
				// moved together.
				if ( isDescendant( node, groupNode ) )
				{
					// node or proxy, inside group
					branches[i - end].add( node );
				}
				else if ( nodeDescriptor != null )
				{   // node, outside group
					int idx = nodeDescriptor.getComputedLaneIndex();
					// An outside node is nearby if its lane lies strictly inside the group's span.
					// In the group's first or last lane it is nearby only if its parent group
					// reaches into the span. Example: group lanes 2..5, node in lane 2 whose
					// parent's last lane is 4 → nearby. If the group spans one lane, nodes in that
					// lane are never nearby.
					boolean isNearby = false;
					// node lies between the swimlanes of the group
					if (groupFirstLaneIndex < idx && groupLastLaneIndex > idx )
					{
						isNearby = true;
					}
					// node in the first or last swimlane of the group
					else if ( groupFirstLaneIndex != groupLastLaneIndex )
					{
						Node nodeParent = getParentNode( node );
						if ( nodeParent != null )
						{
							if ( groupFirstLaneIndex == idx )
							{
								SwimLaneDescriptor parentLast = getLastLane( nodeParent );
								isNearby = parentLast != null && parentLast.getComputedLaneIndex() > groupFirstLaneIndex;
							}
							if ( groupLastLaneIndex == idx )
							{
								SwimLaneDescriptor parentFirst = getFirstLane( nodeParent );
								isNearby = isNearby || ( parentFirst != null && parentFirst.getComputedLaneIndex() < groupLastLaneIndex );
							}
						}
					}
					if ( isNearby )
					{
						// Each nearby node is recorded once. Its parent group, unless it is this
						// group's own parent, becomes a neighbour whose layer range widens
						// minStart and maxEnd.
						if ( !processedOutside.contains( node ) )
						{
							outside.add( node );
							processedOutside.add( node );
							Node candidate = getParentNode( node );
							if ( candidate != null
									&& candidate != grandParent
									&& !processedContained.contains( candidate ) )
							{
								contained.add( candidate );
								processedContained.add( candidate );
								GroupLayoutInfo candidateGroupInfo = getGroupInfo( candidate );
								if ( candidateGroupInfo != null)
								{
									if ( minStart > candidateGroupInfo.startLayer.getIndex())
									{
										minStart = candidateGroupInfo.startLayer.getIndex();
									}
									if ( maxEnd < candidateGroupInfo.endLayer.getIndex())
									{
										maxEnd = candidateGroupInfo.endLayer.getIndex();
									}
								}
							}
						}
					}
				}
			}
		}

		// Without nearby outside nodes the layers are left as they are, and only nested groups are
		// visited.
		if ( !outside.isEmpty() )
		{
			// layorOutside serves as a flag. firstLayerInside starts past the group and
			// lastLayerInside at its first layer, so the min and max updates below work from the
			// first node on.
			boolean isInside = false;
			int layorOutside = 0;
			int firstLayerInside = begin + 1;
			int lastLayerInside = end;

			// collect all nodes inside the group
			Set candidateSet = new HashSet();
			for ( int i = 0; i < branches.length; i++ )
			{
				candidateSet.addAll( branches[i] );
			}
			for ( Iterator outsideIter = outside.iterator(); outsideIter.hasNext(); )
			{
				Node outNode = (Node)outsideIter.next();
				// Only nodes at the same nesting level as this group count here; nodes inside
				// other groups are handled through the neighbour list.
				Node parent = getParentNode( outNode );
				if ( parent != null && parent != grandParent )
				{
					continue;
				}
				int outLayer = layoutData.getNodeData( outNode ).getLayer();
				// A node with at least as many edges down to group members as up from them counts
				// as lying above the group, and lastLayerInside keeps its deepest layer; any other
				// node gives firstLayerInside the lowest layer.
				if ( isBalancedInSet( candidateSet, outNode ) )
				{
					isInside = true;
					if ( lastLayerInside < outLayer )
					{
						lastLayerInside = outLayer;
					}
				}
				else
				{
					layorOutside = 1;
					if ( firstLayerInside > outLayer )
					{
						firstLayerInside = outLayer;
					}
				}
			}

			// move the children of the neighbouring groups into separate branches
			YList[] branches2 = new YList[maxEnd - minStart + 1];
			// branches2 collects neighbour content that is balanced within this group's range, and
			// branches3 the rest; both are indexed by layer minus minStart.
			YList[] branches3 = new YList[maxEnd - minStart + 1];
			for ( int i = 0; i < branches2.length; i++ )
			{
				branches2[i] = new YList();
				branches3[i] = new YList();
			}
			for ( Iterator containedIter = contained.iterator(); containedIter.hasNext(); )
			{
				Node candidate = (Node)containedIter.next();

				// Neighbours nested in another neighbour are skipped, because moveGroupChildren
				// already pulls in the whole subtree of the outer one.
				if ( hasAncestorIn( candidate, processedContained ) )
				{
					continue;
				}

				// move inside only if completely inside
				if ( isLayerRangeBalanced( getDecendants( candidate ), end, begin ) )
				{
					// Balance is tested over this group's own range, end..begin, on all leaves of
					// the neighbour.
					moveGroupChildren( candidate, layers, branches2, minStart );
				}
				else
				{
					moveGroupChildren( candidate, layers, branches3, minStart );
				}
			}

			// compute the target layer of the group
			int target = 0;
			// Mixed case: the target is the rounded-up midpoint. Example: lastLayerInside 4 and
			// firstLayerInside 8 give (4+8+1)/2 = 6.
			if ( isInside && layorOutside == 1 )
			{
				target = ( lastLayerInside + firstLayerInside + 1 ) / 2;
			}
			else if ( isInside )
			{
				target = lastLayerInside + 1;
			}
			else if ( layorOutside == 1 )
			{
				target = firstLayerInside;
			}
			else
			{
				target = end;
			}
			// One past the group's last layer; it stays there when the group itself is not moved.
			int currentPos = begin + 1;
			// The members are first taken out of every layer and then put into fresh layers from
			// target on, one per non-empty branch, keeping their top-to-bottom order. currentPos
			// ends one past the last new layer.
			if ( isInside || layorOutside == 1 )
			{
				// remove the group's nodes from their layers
				for ( int i = 0; i < branches.length; i++ )
				{
					// nothing to move
					if ( branches[i].isEmpty() )
					{
						continue;
					}
					ILayer layer = layers.getLayer( end + i );
					for ( ICursor cursor = branches[i].cursor(); cursor.ok(); cursor.next() )
					{
						layer.remove( (Node)cursor.current() );
					}
				}
				// insert at computed position
				currentPos = target;
				for ( int i = 0; i < branches.length; i++ )
				{
					// nothing to move
					if ( branches[i].isEmpty() )
					{
						continue;
					}
					// Each insert takes the next index, so the layers of the group stay
					// consecutive.
					ILayer layer = layers.insert( LayerType.NORMAL, currentPos++ );
					for ( ICursor cursor = branches[i].cursor(); cursor.ok(); cursor.next() )
					{
						layer.add( (Node)cursor.current() );
					}
				}
			}
			// place the children of unbalanced groups below the group
			for ( int i = 0; i < branches3.length; i++ )
			{
				// One layer is inserted per branch slot even when the slot is empty; the caller
				// removes empty layers at the end.
				ILayer layer = layers.insert( LayerType.NORMAL, currentPos + i );
				ICursor cursor = branches3[i].cursor();
				for (; cursor.ok(); cursor.next() )
				{
					layer.add( (Node)cursor.current() );
				}
			}
			// place the children of balanced groups at the target position
			for ( int i = 0; i < branches2.length; i++ )
			{
				// Balanced neighbour content is inserted from the same target index the group's
				// own layers started at.
				ILayer layer = layers.insert( LayerType.NORMAL, target + i );
				ICursor cursor = branches2[i].cursor();
				for (; cursor.ok(); cursor.next() )
				{
					layer.add( (Node)cursor.current() );
				}
			}
			// The layers changed, so group ranges are computed again before nested groups are
			// placed.
			refreshGroups( layers );
		}

		// place the nested groups
		for ( INodeCursor nc = getChildren( groupNode ).nodes(); nc.ok(); nc.next() )
		{
			// Nested groups are placed only after this group, using the refreshed ranges.
			Node node = nc.node();
			if ( isGroupNode( node ) )
			{
				placeGroupNode( node, layers );
			}
		}
	}

	/*
	 * Test if group node can be balanced in its adjacent layers.
	 */
	private final boolean isBalancedInSet( Set keyDecendants, Node outNode )
	{
		// Counts in-edges from set members in the same or an upper layer (lstart) and out-edges to
		// members in the same or a lower layer (lend). Example: node in layer 5 with sources in
		// layers 3 and 5 and one target in layer 7 gives 2 ≤ 1, which is false.
		int lstart = 0;
		int lend = 0;
		int layer1 = layoutData.getNodeData( outNode ).getLayer();
		Edge edge;
		for ( IEdgeCursor adj = outNode.getInEdgeCursor();
					adj.ok(); adj.next() )
		{
			edge = adj.edge();
			Node candidate = edge.source();
			boolean contained = keyDecendants.contains( candidate );
			if ( contained )
			{
				int layer2 = layoutData.getNodeData( candidate ).getLayer();
				if ( layer2 <= layer1 )
				{
					lstart++;
				}
			}
		}
		for ( IEdgeCursor adj = outNode.getOutEdgeCursor();
					adj.ok(); adj.next() )
		{
			edge = adj.edge();
			Node candidate = edge.target();
			boolean contained = keyDecendants.contains( candidate );
			if ( contained )
			{
				int layer2 = layoutData.getNodeData( candidate ).getLayer();
				if ( layer2 >= layer1 )
				{
					lend++;
				}
			}
		}

		return lstart <= lend;
	}

	/*
	 * Test if group's range can be balanced in its adjacent layers.
	 */
	private final boolean isLayerRangeBalanced( NodeList branch, int startLayer, int endLayer )
	{
		// Counts edges between the branch and outside nodes inside [startLayer, endLayer].
		// In-edges count when the source lies between startLayer and the member's layer; out-edges
		// count when the target lies between the member's layer and endLayer. The branch is
		// balanced when lstart ≤ lend.
		int lstart = 0;
		int lend = 0;
		Set keyDecendants = new HashSet( branch );
		for ( INodeCursor nc = branch.nodes(); nc.ok(); nc.next() )
		{
			int layer1 = layoutData.getNodeData( nc.node() ).getLayer();
			Edge edge;
			for ( IEdgeCursor adj = nc.node().getInEdgeCursor();
						adj.ok(); adj.next() )
			{
				edge = adj.edge();
				Node candidate = edge.source();
				boolean contained = keyDecendants.contains( candidate );
				if ( !contained )
				{
					int layer2 = layoutData.getNodeData( candidate ).getLayer();
					if ( layer2 >= startLayer && layer2 <= layer1 )
					{
						lstart++;
					}
				}
			}
			for ( IEdgeCursor adj = nc.node().getOutEdgeCursor();
						adj.ok(); adj.next() )
			{
				edge = adj.edge();
				Node candidate = edge.target();
				boolean contained = keyDecendants.contains( candidate );
				if ( !contained )
				{
					int layer2 = layoutData.getNodeData( candidate ).getLayer();
					if ( layer2 <= endLayer && layer2 >= layer1 )
					{
						lend++;
					}
				}
			}
		}
		return lstart <= lend;
	}

	/**
	 * The root finds the proxy of groupNode that is connected to edgeNode.
	 */
	Node getGroupProxy( Node groupNode, Node edgeNode )
	{
		return groupData.findConnectedProxy( groupNode, edgeNode );
	}

	/**
	 * Flattens a group's subtree: every leaf leaves its layer and goes into branches[layer -
	 * offset], so all leaf layers must fall inside that array.
	 */
	private final void moveGroupChildren( Node groupNode, ILayers layers, YList[] branches, int offset )
	{
		for ( INodeCursor nc = getChildren( groupNode ).nodes(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			int pos;
			if ( isGroupNode( node ) )
			{
				moveGroupChildren( node, layers, branches, offset );
			}
			else
			{
				pos = layoutData.getNodeData( node ).getLayer();
				layers.getLayer( pos ).remove( node );
				branches[pos - offset].add( node );
			}
		}
	}

	/**
	 * Walks the parent chain up to the top and does not test the candidate itself.
	 */
	private final boolean hasAncestorIn( Node candidate, Set processed )
	{
		Node parent = getParentNode( candidate );
		while ( parent != null )
		{
			if ( processed.contains( parent ) )
			{
				return true;
			}
			parent = getParentNode( parent );
		}
		return false;
	}

	/**
	 * Retrieves the swim lane descriptor with the lowest lane index among the descendants of the specified group.
	 */
	SwimLaneDescriptor getFirstLane( Node groupNode )
	{
		// Results are cached per group, so later calls only look up the two-slot array, whose
		// index 0 holds the lowest lane.
		if ( hasSwimLaneData() )
		{
			computeLaneDescriptors( groupNode );
			return ( (SwimLaneDescriptor[])swimLaneDescriptors.get( groupNode ) )[0];
		}
		return null;
	}

	/**
	 * Retrieves the swim lane descriptor with the highest lane index among the descendants of the specified group.
	 */
	SwimLaneDescriptor getLastLane( Node groupNode )
	{
		// Slot 1 of the cached array holds the descriptor with the highest lane index, or null if
		// no descendant has a lane.
		if ( hasSwimLaneData() )
		{
			computeLaneDescriptors( groupNode );
			return ( (SwimLaneDescriptor[])swimLaneDescriptors.get( groupNode ) )[1];
		}
		return null;
	}

	/**
	 * Computes the first and last swimlane descriptors for the specified group node.
	 */
	private final void computeLaneDescriptors( Node groupNode )
	{
		// The cache is never cleared in this class, so lanes are read once per group for the life
		// of this object.
		if ( swimLaneDescriptors.containsKey( groupNode ) )
		{
			return;
		}
		// Slot 0 keeps the lowest and slot 1 the highest lane. Example: leaf lanes 4 and 1 plus a
		// subgroup spanning 2..6 give [1, 6].
		SwimLaneDescriptor[] desc = new SwimLaneDescriptor[]{null, null};
		for ( INodeCursor nc = getChildren( groupNode ).nodes(); nc.ok(); nc.next() )
		{
			if ( isGroupNode( nc.node() ) )
			{
				computeLaneDescriptors( nc.node() );
				SwimLaneDescriptor[] descSub =
					(SwimLaneDescriptor[])swimLaneDescriptors.get( nc.node() );

				if ( descSub[0] != null )
				{
					if ( desc[0] == null
							|| desc[0].getComputedLaneIndex() > descSub[0].getComputedLaneIndex() )
					{
						desc[0] = descSub[0];
					}
				}
				if ( descSub[1] != null )
				{
					if ( desc[1] == null
							|| desc[1].getComputedLaneIndex() < descSub[1].getComputedLaneIndex() )
					{
						desc[1] = descSub[1];
					}
				}
			}
			else
			{
				// A leaf's descriptor comes from its layout data first and from swimLaneData only
				// when that is missing.
				SwimLaneDescriptor descNode = layoutData.getNodeData( nc.node() ).getSwimLaneDescriptor();
				if ( descNode == null )
				{
					Object value = swimLaneData.get( nc.node() );
					if ( value instanceof SwimLaneDescriptor )
					{
						descNode = (SwimLaneDescriptor)value;
					}
				}

				if ( descNode != null )
				{
					if ( desc[0] == null || desc[0].getComputedLaneIndex() > descNode.getComputedLaneIndex() )
					{
						desc[0] = descNode;
					}
					if ( desc[1] == null || desc[1].getComputedLaneIndex() < descNode.getComputedLaneIndex() )
					{
						desc[1] = descNode;
					}
				}
			}
		}
		// The entry is stored even when both slots are null, so groups without lanes are not
		// scanned again.
		swimLaneDescriptors.put( groupNode, desc );
	}

	/**
	 * Reorders every layer in the root's range so that group members stay together, starting from
	 * their current positions.
	 */
	void layoutGroupLayers( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}

		// Sort seeds indexed by node.index(), hence sized by the node count.
		float[] branchIndices = new float[layoutGraph.nodeCount()];
		invalidateLayerRange( 0, layers.size() );

		// A root without a layer range has nothing to sort; only the sort keys were reset.
		if ( groupData.startLayer == null
				|| groupData.endLayer == null )
		{
			return;
		}

		YList branch = null;
		int begin = groupData.startLayer.getIndex();
		int end = groupData.endLayer.getIndex();

		for ( int i = begin; i <= end; ++i )
		{
			// The layer's own list is rewritten in place by writeLayerOrder from its first cell
			// on.
			branch = layers.getLayer( i ).getList();

			int index = 0;
			for ( ListCell lc = branch.firstCell(); lc != null; lc = lc.succ() )
			{
				branchIndices[( (Node)lc.getInfo() ).index()] = index++;
			}
			// Keys are computed from the current positions, the lists are sorted, and the result
			// is written back, for each layer in turn.
			groupData.computeSortKeys( i, branchIndices, getNodeOrderProvider(), layoutData, true );
			groupData.sortLayerLists( i, true, getNodeOrderProvider() );
			groupData.writeLayerOrder( i, branch.firstCell() );
		}
		// Refreshes the root and then each group after all layers are reordered.
		updateAllGroups();
	}

	/**
	 * Only stored here; the ordering methods read it through getNodeOrderProvider.
	 */
	void setNodeOrderProvider( IDataProvider nodeOrderProvider )
	{
		this.nodeOrderProvider = nodeOrderProvider;
	}

	/**
	 * Returns null unless setNodeOrderProvider was called.
	 */
	IDataProvider getNodeOrderProvider()
	{
		return nodeOrderProvider;
	}

	/**
	 * Drops the cached sort keys of one layer, so the next ordering of that layer computes them
	 * again.
	 */
	void resetGroupLayer( int layer )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.invalidateSortKeys( layer );
	}

	/**
	 * Orders the lists of all layers by groups; the root must already have a start and an end
	 * layer. listIndices needs one entry per node and receives the new positions.
	 */
	void applyNodeOrder( YList[] layers, int[] listIndices, boolean isAscending )
	{
		if ( !isActive() )
		{
			return;
		}
		IDataProvider orderProvider = getNodeOrderProvider();

		float[] branchIndices = new float[layoutGraph.nodeCount()];
		// Ascending keeps the current positions as seeds, while the other branch seeds with random
		// floats to shuffle within group constraints.
		if ( isAscending )
		{
			for ( int i = 0; i < branchIndices.length; ++i )
			{
				branchIndices[i] = listIndices[i];
			}
		}
		else
		{
			for ( int i = 0; i < branchIndices.length; ++i )
			{
				branchIndices[i] = random.nextFloat();
			}
		}

		// Every group lying within layers 0..layers.length has its sort key reset.
		invalidateLayerRange( 0, layers.length );
		YList branch = null;
		int begin = groupData.startLayer.getIndex();
		int end = groupData.endLayer.getIndex();

		for ( int i = begin; i <= end; ++i )
		{
			branch = layers[i];

			groupData.computeSortKeys( i, branchIndices, orderProvider, layoutData, true );
			groupData.sortLayerLists( i, true, orderProvider );
			groupData.writeLayerOrder( i, branch.firstCell() );
			// New positions are stored right after each layer, so the next layer's caller-visible
			// indices are current.
			storeListIndices( branch, listIndices );
		}
		updateAllGroups();
	}

	/**
	 * Same behaviour as applyNodeOrder.
	 */
	void makeOrderConsistent( YList[] layers, int[] listIndices, boolean isAscending )
	{
		applyNodeOrder( layers, listIndices, isAscending );
	}

	/**
	 * Same behaviour as orderLayerNodes.
	 */
	void sortLayer( YList branch, int layer, float[] branchIndices, int[] listIndices, boolean restoreGroups )
	{
		orderLayerNodes( branch, layer, branchIndices, listIndices, restoreGroups );
	}

	/**
	 * Only invalidates that layer's sort keys.
	 */
	void setStartLayer( int layer )
	{
		resetGroupLayer( layer );
	}

	/**
	 * Ranges are recomputed first, then the per-layer child lists are rebuilt from them.
	 */
	void updateLayers( ILayers layers )
	{
		refreshGroups( layers );
		assignGroupNodes( layers );
	}

	/**
	 * Gives each node without a swim lane that lies in a group the first lane of its group.
	 */
	void adjustLaneIndices( YList[] layers, int[] laneIndices, int[] maxLaneIndices )
	{
		// A negative lane index marks a node without a lane. Example: such a node in a group whose
		// first lane is 2 gets 2, and the layer's maximum is raised to at least 2. Nodes without a
		// parent group keep their value.
		for ( int i = 0; i < layers.length; i++ )
		{
			for ( ListCell cell = layers[i].firstCell(); cell != null; cell = cell.succ() )
			{
				Node node = (Node)cell.getInfo();
				Node parent = getParentNode( node );
				if ( laneIndices[node.index()] < 0 && parent != null && getFirstLane( parent ) != null )
				{
					laneIndices[node.index()] = getFirstLane( parent ).getComputedLaneIndex();
					maxLaneIndices[i] = Math.max( maxLaneIndices[i], laneIndices[node.index()] );
				}
			}
		}
	}

	/**
	 * Sort keys are reset to -1 only for groups whose whole range lies within begin..end, bounds
	 * included.
	 */
	void invalidateLayerRange( int begin, int end )
	{
		if ( !isActive() )
		{
			return;
		}

		// Groups without a range have nothing to invalidate.
		for ( int i = groupData.groups.size() - 1; i >= 0; --i )
		{
			GroupLayoutInfo groupInfo = (GroupLayoutInfo)groupData.groups.get( i );
			if ( groupInfo.startLayer == null || groupInfo.endLayer == null )
			{
				continue;
			}

			if ( groupInfo.startLayer.getIndex() >= begin && groupInfo.endLayer.getIndex() <= end )
			{
				groupInfo.sortKey = -1;
			}
		}
	}

	/**
	 * Records each node's position in the list, counting from 0, under its node index.
	 */
	private final void storeListIndices( YList branch, int[] listIndices )
	{
		if ( !isActive() )
		{
			return;
		}

		int index = 0;
		for ( ListCell lc = branch.firstCell(); lc != null; lc = lc.succ() )
		{
			listIndices[( (Node)lc.getInfo() ).index()] = index++;
		}
	}

	/**
	 * Sorts one layer by group keys: keys, then sorted lists, then the layer's list rewritten,
	 * then positions stored in listIndices.
	 */
	void orderLayerNodes( YList branch, int layer, float[] branchIndices, int[] listIndices, boolean restoreGroups )
	{
		if ( !isActive() )
		{
			return;
		}
		// restoreGroups is passed on unchanged to both key computation and sorting.
		IDataProvider orderProvider = getNodeOrderProvider();
		groupData.computeSortKeys( layer, branchIndices,
				orderProvider, layoutData, restoreGroups );
		groupData.sortLayerLists( layer, restoreGroups, orderProvider );
		groupData.writeLayerOrder( layer, branch.firstCell() );

		storeListIndices( branch, listIndices );
	}

	/**
	 * Empties the per-layer child lists of the groups.
	 */
	void finishGroups()
	{
		if ( !isActive() )
		{
			return;
		}

		groupData.clearLayerLists();
	}

	/**
	 * Grouping state is dropped, so this must be the last call; group queries afterwards would
	 * read a null root. Without an original provider the replacement stays registered.
	 */
	void restoreDataProvider()
	{
		groupData = null;
		if ( originalGroupProvider != null )
		{
			layoutGraph.addDataProvider( GroupingKeys.GROUP_DPKEY, originalGroupProvider );
		}
	}

	// removes all edges at group begin and group end nodes
	void removeGroupEdges()
	{
		// Clears every edge at border nodes so they can be connected again, for example by
		// createGroupBorderEdges.
		if ( !isActive() )
		{
			return;
		}

		for ( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node source = nc.node();
			if ( layoutData.getNodeData( source ).getType() == NodeDataType.GROUP_BEGIN
					|| layoutData.getNodeData( source ).getType() == NodeDataType.GROUP_END )
			{
				// Always taking the first edge avoids iterating a list that each removal changes;
				// the loops end at degree zero.
				while ( source.inDegree() > 0 )
				{
					layoutGraph.removeEdge( source.firstInEdge() );
				}
				while ( source.outDegree() > 0 )
				{
					layoutGraph.removeEdge( source.firstOutEdge() );
				}
			}
		}
	}

	// connects the consecutive group begin nodes and the consecutive group end nodes of each group
	void createGroupBorderEdges( ILayers layers, IItemFactory itemFactory )
	{
		// Links each group's begin nodes in layer order, and likewise its end nodes. Example:
		// begin nodes of G in layers 1, 2 and 4 give edges 1→2 and 2→4.
		if ( !isActive() )
		{
			return;
		}

		Node prevLeft;
		// Maps each group node to its begin node seen last; prevRights does the same for end
		// nodes.
		Map prevLefts = new HashMap();
		Node prevRight;
		Map prevRights = new HashMap();
		for ( int i = 0; i < layers.size(); ++i )
		{
			ILayer layer = layers.getLayer( i );
			for ( ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ() )
			{
				Node node = (Node)cell.getInfo();
				INodeData nodeData = layoutData.getNodeData( node );
				if ( nodeData.getType() == NodeDataType.GROUP_BEGIN )
				{
					Node groupNode = nodeData.getAssociatedNode();
					prevLeft = (Node)prevLefts.get( groupNode );
					// The getEdgeTo check avoids a second edge when the two nodes are already
					// linked.
					if ( prevLeft != null
							&& prevLeft.getEdgeTo( node ) == null )
					{
						itemFactory.createGroupBorderEdge( prevLeft, node );
					}
					prevLefts.put( groupNode, node );
				}
				if ( nodeData.getType() == NodeDataType.GROUP_END )
				{
					Node groupNode = nodeData.getAssociatedNode();
					prevRight = (Node)prevRights.get( groupNode );
					if ( prevRight != null
							&& prevRight.getEdgeTo( node ) == null )
					{
						itemFactory.createGroupBorderEdge( prevRight, node );
					}
					prevRights.put( groupNode, node );
				}
			}
		}
	}

	// updates all groups and creates the group proxies
	void prepareGroupProxies( ILayers layers, IItemFactory itemFactory )
	{
		// Group state is refreshed before the root inserts border nodes into the layers through
		// the factory.
		if ( !isActive() )
		{
			return;
		}

		updateAllGroups();

		groupData.insertBorderNodes( layers, itemFactory );
	}

	/**
	 * The root is updated before each group in the list; there is no isActive check here.
	 */
	void updateAllGroups()
	{
		groupData.update();

		for ( Iterator it = groupData.groups.iterator(); it.hasNext(); )
		{
			GroupLayoutInfo group = (GroupLayoutInfo)it.next();
			group.update();
		}
	}

	/**
	 * Removes begin and end border nodes first from the layer lists, then from the root's records,
	 * then from the graph.
	 */
	void removeGroupNodesFromLayers( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}

		// remove group begin and end nodes from layers
		for ( int i = 0; i < layers.size(); i++ )
		{
			ILayer layer = layers.getLayer( i );
			NodeList list = layer.getList();
			for ( ListCell cell = list.firstCell(); cell != null; cell = cell.succ() )
			{
				Node currentNode = (Node)cell.getInfo();
				// Node types are compared by their numeric value.
				byte type = (byte)layoutData.getNodeData( currentNode ).getType().value();
				if ( type == (byte)NodeDataType.GROUP_BEGIN.value()
						|| type == (byte)NodeDataType.GROUP_END.value() )
				{
					list.removeCell( cell );
				}
			}
			// The filtered list becomes the layer's node order.
			layer.setNodeOrder( list );
		}

		// remove group begin and end nodes from graph
		groupData.removeBorderNodes( layoutData );

		// The root has already dropped its references, so the graph nodes can go now.
		for ( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			byte cpyType = (byte)layoutData.getNodeData( node ).getType().value();

			if ( cpyType == (byte)NodeDataType.GROUP_BEGIN.value()
					|| cpyType == (byte)NodeDataType.GROUP_END.value() )
			{
				layoutGraph.removeNode( node );
			}
		}
	}

	/**
	 * Debug output to standard out, one line per call.
	 */
	void printNodes( NodeList nodes )
	{
		for ( INodeCursor nc = nodes.nodes(); nc.ok(); nc.next() )
		{
			System.out.print( getNodeLabel( nc.node() ) + ' ' );
		}
		System.out.println();
	}

	/**
	 * Prefers the NODE_ID_DPKEY value and falls back to the node's own text; a null node gives
	 * "<null>". A provider must be registered for non-null nodes.
	 */
	String getNodeLabel( Node node )
	{
		IDataProvider idProvider = layoutGraph.getDataProvider( GroupingKeys.NODE_ID_DPKEY );
		if ( node == null )
		{
			return "<null>";
		}
		else if ( idProvider.get( node ) != null )
		{
			return idProvider.get( node ).toString();
		}
		else
		{
			return node.toString();
		}
	}

	String layersToString( ILayers layers, String prefix )
	{
		// Group nodes are shown while the text is built, and hidden again at the end regardless of
		// their earlier state.
		unhideGroupNodes();
		StringBuilder sb = new StringBuilder();
		sb.append( prefix + "\n" );
		for ( int i = 0; i < layers.size(); ++i )
		{
			sb.append( layerToString( layers.getLayer( i ) ) );
			sb.append( '\n' );
		}
		hideGroupNodes();
		return sb.toString();
	}

	/**
	 * Same as layersToString, for plain lists.
	 */
	String listsToString( YList[] layers, String prefix )
	{
		unhideGroupNodes();
		StringBuilder sb = new StringBuilder();
		sb.append( prefix + "\n" );
		for ( int i = 0; i < layers.length; ++i )
		{
			sb.append( listToString( layers[i] ) );
			sb.append( '\n' );
		}
		hideGroupNodes();
		return sb.toString();
	}

	/**
	 * Each node is written through nodeToString followed by two spaces.
	 */
	String listToString( YList branch )
	{
		StringBuilder sb = new StringBuilder();
		for ( ICursor it = branch.cursor(); it.ok(); it.next() )
		{
			Node node = (Node)it.current();
			INodeData nodeData = layoutData.getNodeData( node );
			sb.append( nodeToString( node, nodeData ) + "  " );
		}
		return sb.toString();
	}

	/**
	 * The layer's type value comes first, then its nodes.
	 */
	String layerToString( ILayer layer )
	{
		StringBuilder sb = new StringBuilder();
		sb.append( "TYPE=" + layer.getType().value() + ": " );
		for ( INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			INodeData nodeData = layoutData.getNodeData( node );
			sb.append( nodeToString( node, nodeData ) + "  " );
		}
		return sb.toString();
	}

	/**
	 * Gives N(id)[group] for normal nodes, BEGIN(group) or END(group) for border nodes, and
	 * ?(text)[group] otherwise. Example: a normal node with id "a" in group "g" gives N(a)[g].
	 */
	String nodeToString( Node node, INodeData nodeData )
	{
		IDataProvider idProvider = layoutGraph.getDataProvider( GroupingKeys.NODE_ID_DPKEY );
		// Without an id provider every node prints as an empty string.
		if ( idProvider == null )
		{
			return "";
		}
		String result;
		// Default text, kept for types the switch does not rewrite.
		result = ( "?(" + node.toString() + ")" );

		GroupLayoutInfo groupInfo = groupData.getEnclosingGroup( node );
		String groupInfoString = "?";
		if ( groupInfo != null && groupInfo.groupNode != null )
		{
			groupInfoString = String.valueOf( idProvider.get( groupInfo.groupNode ) );
		}
		result += "[" + groupInfoString + "]";

		switch ( nodeData.getType() )
		{
			case NORMAL:
				result =
					"N(" + String.valueOf( idProvider.get( node ) ) + ")["
						+ groupInfoString + "]";
				break;
			case GROUP_BEGIN:
				HierarchicLayouter.GroupBorderNodeData groupBeginNodeData = (HierarchicLayouter.GroupBorderNodeData)nodeData;
				result =
					"BEGIN(" + String.valueOf( idProvider.get( groupBeginNodeData.getAssociatedNode() ) ) + ")";
				break;
			case GROUP_END:
				HierarchicLayouter.GroupBorderNodeData groupEndNodeData = (HierarchicLayouter.GroupBorderNodeData)nodeData;
				result =
					"END(" + String.valueOf( idProvider.get( groupEndNodeData.getAssociatedNode() ) ) + ")";
				break;
			default:
				break;
		}
		return result;
	}

	/**
	 * A missing id gives the text "null" through string concatenation.
	 */
	String getNodeId( Node node )
	{
		IDataProvider idProvider = layoutGraph.getDataProvider( GroupingKeys.NODE_ID_DPKEY );
		return "" + idProvider.get( node );
	}

	/**
	 * Retrieves the insets of the specified group node.
	 *
	 * @param groupNode The group node.
	 * @return The insets of the group node, empty insets if none are provided, or <code>null</code> if grouping
	 * is not active.
	 */
	Insets getGroupInsets( Node groupNode )
	{
		if ( !isActive() )
		{
			return null;
		}
		Insets result = null;
		IDataProvider insetsProvider = layoutGraph.getDataProvider( GroupingKeys.GROUP_NODE_INSETS_DPKEY );
		if ( insetsProvider != null )
		{
			result = (Insets)insetsProvider.get( groupNode );
		}
		// Groups without provided insets get zero insets, so callers always receive a value while
		// grouping is active.
		if ( result == null )
		{
			result = Insets.fromTLBR( 0, 0, 0, 0 );
		}
		return result;
	}

	/**
	 * The root adds its group borders for the given layer to the channel router.
	 */
	void routeChannels( NewChannelRouter channelRouter, ILayer layer, boolean layoutNorth,
											double gridReferenceY )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.addGroupBorders( channelRouter, layer, layoutNorth, gridReferenceY );
	}

	/**
	 * Turns the router's border distances into the top and bottom extensions that
	 * computeGroupBounds later adds, and raises the channel border under each group's border
	 * segment.
	 */
	void computeChannelBounds( NewChannelRouter channelRouter, ILayer layer, boolean layoutNorth,
														 double gridReferenceY )
	{
		if ( !isActive() )
		{
			return;
		}
		// May be null, in which case only the extensions are stored.
		BorderLine channelBorder = channelRouter.getChannelBorder();

		for ( ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ() )
		{
			Node node = (Node)cell.getInfo();
			INodeData nodeData = layoutData.getNodeData( node );
			// Only begin nodes are checked, and only their groups whose border the router knows.
			if ( nodeData.getType() == NodeDataType.GROUP_BEGIN )
			{
				GroupLayoutInfo groupInfo = getGroupInfo( nodeData.getGroupNode() );
				if ( channelRouter.containsBorder( groupInfo ) )
				{
					double horizontalValue = channelRouter.getBorderDistance( groupInfo );
					Insets groupInsets = getGroupInsets( groupInfo.groupNode );
					if ( layoutNorth && groupInfo.topBorderLayer == layer )
					{
						// The north routing stores the distance above the top begin node in topExtension. The
						// south routing stores it in bottomExtension for the bottom layer.
						groupInfo.topExtension = layoutGraph.getY( node ) + gridReferenceY - horizontalValue;
						// North example: node y=100, grid 20, distance 90 give a topExtension of
						// 100+20−90 = 30.
						groupInfo.topChannelValue = horizontalValue;
						if ( channelBorder != null )
						{
							NewChannelRouter.InfoType0 x = channelRouter.getBorderSegment( groupInfo );
							// The border is raised over the segment's x-span by the distance plus
							// the group's top inset.
							channelBorder.setMaxValue( x.x1, x.x2, horizontalValue + groupInsets.top );
						}
					}
					if ( !layoutNorth && groupInfo.bottomBorderLayer == layer )
					{
						// South example: distance 150, grid 20, y=100 give bottomChannelValue 170
						// and bottomExtension (150−20)−100 = 30.
						groupInfo.bottomChannelValue = horizontalValue + gridReferenceY;
						groupInfo.bottomExtension = ( horizontalValue - gridReferenceY ) - layoutGraph.getY( node );
						if ( channelBorder != null )
						{
							NewChannelRouter.InfoType0 x = channelRouter.getBorderSegment( groupInfo );
							channelBorder.setMaxValue( x.x1, x.x2, horizontalValue );
						}
					}
				}
			}
		}
	}

	/**
	 * Retrieves the minimum distance between the border lines of groups and their content.
	 *
	 * @return minimumGroupDistance
	 */
	public double getMinimumGroupDistance()
	{
		return minimumGroupDistance;
	}

	/**
	 * Set the minimum distance between a group and its content.
	 *
	 * @param minimumGroupDistance the minimum distance
	 */
	public void setMinimumGroupDistance( double minimumGroupDistance )
	{
		this.minimumGroupDistance = minimumGroupDistance;
	}

	/**
	 * The root updates its group state from the final layers.
	 */
	void finalizeGroupLayers( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.updateFromLayers( layers, layoutData );
	}

	/**
	 * The root releases its layer-related state.
	 */
	void cleanupGroupLayers( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		groupData.disposeLayerState( layers, layoutData );
	}

	/**
	 * Leaves true in nodeBackup only for border nodes outside their group's layer range after the
	 * refresh. Example: with range 2..5, a begin node in layer 6 stays marked.
	 */
	void markGroupNodes( ILayers layers, INodeMap nodeBackup )
	{
		if ( !isActive() )
		{
			return;
		}
		// Every border node is marked first, so the range computation below receives the marked
		// set.
		for ( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			INodeData nodeData = layoutData.getNodeData( node );
			byte cpyType = (byte)nodeData.getType().value();

			if ( cpyType == (byte)NodeDataType.GROUP_BEGIN.value()
					|| cpyType == (byte)NodeDataType.GROUP_END.value() )
			{
				nodeBackup.setBool( node, true );
			}
		}

		// Ranges and the hierarchy must be recomputed before the second pass compares layers
		// against them.
		refreshGroupsWithMap( layers, nodeBackup );
		updateGroupHierarchy( layers );

		for ( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			INodeData nodeData = layoutData.getNodeData( node );
			byte cpyType = (byte)nodeData.getType().value();

			if ( cpyType == (byte)NodeDataType.GROUP_BEGIN.value()
					|| cpyType == (byte)NodeDataType.GROUP_END.value() )
			{
				GroupLayoutInfo groupInfo = getGroupInfo( nodeData.getGroupNode() );
				// Groups without a complete range leave their border nodes marked.
				if ( groupInfo.startLayer != null && groupInfo.endLayer != null
						&& groupInfo.startLayer.getIndex() <= nodeData.getLayer()
						&& groupInfo.endLayer.getIndex() >= nodeData.getLayer())
				{
					nodeBackup.setBool( node, false );
				}
			}
		}
	}

	/**
	* Assigns the edge group nodes to their corresponding groups.
	*/
	public void assignEdgeGroupNodesToGroups( ILayers layers )
	{
		// The root places the source and target group nodes in their groups.
		if ( !isActive() )
		{
			return;
		}
		groupData.assignEdgeGroupNodes( layers );
	}

	/**
	* Removes the group assignment of the source and target group nodes.
	*/
	public void removeEdgeGroupAssignment( ILayers layers )
	{
		// Source and target group nodes lose their group and move to the root, and the ranges are
		// then recomputed without them.
		if ( !isActive() )
		{
			return;
		}
		for ( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			INodeData nodeData = layoutData.getNodeData( node );

			if ( nodeData.getType() == NodeDataType.SOURCE_GROUP_NODE
					|| nodeData.getType() == NodeDataType.TARGET_GROUP_NODE )
			{
				( (HierarchicLayouter.GroupingNodeData)nodeData ).setGroupNode( null );
				groupData.putIntoGroup( node, groupData );
			}
		}
		// Ranges and then the hierarchy are refreshed, in the same order markGroupNodes uses.
		refreshGroups( layers );
		updateGroupHierarchy( layers );
	}

	/**
	 * @return true if the provided node is a group node.
	 */
	public boolean isGroupNode( Node node )
	{
		// Group status is membership in the root's map, and is always false without groups.
		if ( !isActive() )
		{
			return false;
		}
		return groupData.infoByGroupNode.get( node ) != null;
	}

	/**
	 * Group nodes are unhidden for this method so their edges can be seen, and hidden again at the
	 * end. An edge end at a group node moves to a proxy node in one of the group's layers. Edge
	 * ends with the same group node and the same edge group id share one proxy.
	 */
	void createEdgeProxies( ILayers layers, IItemFactory itemFactory )
	{
		if ( !isActive() )
		{
			return;
		}
		// replace the group node ends of edges by proxy nodes
		unhideGroupNodes();

		// GroupEdgeKey compares by group node and group id, so equal keys find the same proxy.
		Map nodeMap = new HashMap(); // maps edge keys to proxy nodes
		NodeList createdProxies = new NodeList();

		// The source end is handled first; the target branch still works with the source and
		// target taken before any change.
		for ( IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next() )
		{
			Edge edge = ec.edge();
			IEdgeData edgeData = layoutData.getEdgeData( edge );

			Node source = edge.source();
			Node target = edge.target();

			// Handle source
			if ( isGroupNode( source ) )
			{
				// Without a source group id a fresh proxy is made for this edge alone.
				Node proxyNode = null;
				GroupEdgeKey gek = null;
				if ( edgeData.getSourceGroup()!= null )
				{
					gek = new GroupEdgeKey( this, source, edgeData.getSourceGroup() );
					if ( gek != null )
					{
						proxyNode = (Node)nodeMap.get( gek );
					}
				}
				if ( proxyNode == null )
				{
					GroupLayoutInfo groupInfo = getGroupInfo( source );
					ILayer firstLayer = groupInfo.startLayer;
					ILayer lastLayer = groupInfo.endLayer;
					INodeData oppositeData = layoutData.getNodeData( target );
					if ( oppositeData == null )
					{
						throw new IllegalStateException( "nodeData == null for node " + target );
					}
					// Only constraints fixed to a side count; "any side" is treated as none.
					PortConstraint spc = edgeData.getSpc() != null && !edgeData.getSpc().isAtAnySide()
							? edgeData.getSpc() : null;
					// The proxy gets a constraint that keeps only the side of the original one.
					if ( spc != null )
					{
						itemFactory.setTemporaryPortConstraint( edge, true, PortConstraint.create( spc.getSide() ) );
					}
					ILayer layer;
					// North ports put the proxy in the group's first layer and south ports in its
					// last.
					if ( spc != null && spc.isAtNorth() )
					{
						layer = firstLayer;
					}
					else if ( spc != null && spc.isAtSouth() )
					{
						layer = lastLayer;
					}
					else if ( !isGroupNode( target ) )
					{
						// An opposite node above the group gives the first layer, one below gives
						// the last, and one within the range stays level with the proxy.
						if ( firstLayer.getIndex() > oppositeData.getLayer() )
						{
							layer = firstLayer;
						}
						else if ( lastLayer.getIndex() < oppositeData.getLayer() )
						{
							layer = lastLayer;
						}
						else if ( spc == null && isDescendant( target, source ) )
						{
							// An edge into the group's own content leaves from the bottom: south
							// at the source, and north at the target unless a target constraint is
							// set.
							layer = lastLayer;
							itemFactory.setTemporaryPortConstraint( edge, true, PortConstraint.create( PortSide.SOUTH ) );
							PortConstraint tpc = edgeData.getTpc() != null && !edgeData.getTpc().isAtAnySide()
									? edgeData.getTpc() : null;
							if ( tpc == null )
							{
								itemFactory.setTemporaryPortConstraint( edge, false, PortConstraint.create( PortSide.NORTH ) );
							}
						}
						else
						{
							layer = layers.getLayer( oppositeData.getLayer() );
						}
					}
					else
					{
						// The opposite end is a group as well.
						GroupLayoutInfo oppositeInfo = getGroupInfo( target );
						// Nested groups in either direction route through the last layer with a
						// south source port.
						if ( isDescendant( target, source ) || isDescendant( source, oppositeInfo.groupNode ) )
						{
							layer = lastLayer;
							if ( spc == null )
							{
								itemFactory.setTemporaryPortConstraint( edge, true, PortConstraint.create( PortSide.SOUTH ) );
							}
						}
						else if ( source == oppositeInfo.groupNode )
						{
							// Self-loop at the group: the first layer, unless an east or west
							// source meets a south target.
							PortConstraint tpc = edgeData.getTpc() != null && !edgeData.getTpc().isAtAnySide()
									? edgeData.getTpc() : null;
							if ( spc != null && tpc != null && tpc.isAtSouth()
									&& ( spc.isAtEast() || spc.isAtWest() ) )
							{
								layer = lastLayer;
							}
							else
							{
								layer = firstLayer;
							}
							if ( spc == null )
							{
								itemFactory.setTemporaryPortConstraint( edge, true, PortConstraint.create( PortSide.SOUTH ) );
							}
						}
						else if ( firstLayer.getIndex() > oppositeInfo.endLayer.getIndex() )
						{
							// Ranges that do not overlap pick the layer facing the other group.
							layer = firstLayer;
						}
						else if ( lastLayer.getIndex() < oppositeInfo.startLayer.getIndex() )
						{
							layer = lastLayer;
						}
						else
						{
							// Overlapping ranges use the middle of the overlap. Example: 2..6 and
							// 4..9 give max 4 and min 6, so layer 5.
							int max = Math.max( firstLayer.getIndex(), oppositeInfo.startLayer.getIndex() );
							int min = Math.min( lastLayer.getIndex(), oppositeInfo.endLayer.getIndex() );
							if ( min < max )
							{
								throw new IllegalStateException( "huh?" );
							}
							layer = layers.getLayer( ( max + min ) / 2 );
						}
					}
					// The new proxy is registered for reuse and recorded as a member of the group.
					proxyNode = itemFactory.createConnectorProxyForGroup( source, groupInfo, layer, edge );
					if ( gek != null )
					{
						nodeMap.put( gek, proxyNode );
					}
					createdProxies.add( proxyNode );
					groupData.addProxy( proxyNode, groupInfo );
				}

				// The proxy is centred on the edge's old absolute end point, and the port is set
				// to its centre.
				YPoint start = layoutGraph.getSourcePointAbs( edge );
				layoutGraph.changeEdge( edge, proxyNode, edge.target() );
				layoutGraph.setCenter( proxyNode, start );
				layoutGraph.setSourcePointRel( edge, YPoint.ORIGIN );
			}

			// Mirror of the source case for the target end. Nested or inner edges use the first
			// layer with a north target port. A same-group loop goes to the last layer only for a
			// south source with an east or west target.
			if ( isGroupNode( target ) )
			{
				Node proxyNode = null;
				GroupEdgeKey gek = null;
				if ( edgeData.getTargetGroup()!= null )
				{
					gek = new GroupEdgeKey( this, target, edgeData.getTargetGroup() );
					if ( gek != null )
					{
						proxyNode = (Node)nodeMap.get( gek );
					}
				}
				if ( proxyNode == null )
				{
					GroupLayoutInfo groupInfo = getGroupInfo( target );
					ILayer firstLayer = groupInfo.startLayer;
					ILayer lastLayer = groupInfo.endLayer;
					INodeData oppositeData = layoutData.getNodeData( source );
					if ( oppositeData == null )
					{
						throw new IllegalStateException( "nodeData == null for node " + source );
					}
					PortConstraint tpc = edgeData.getTpc() != null && !edgeData.getTpc().isAtAnySide()
							? edgeData.getTpc() : null;
					if ( tpc != null )
					{
						itemFactory.setTemporaryPortConstraint( edge, false, PortConstraint.create( tpc.getSide() ) );
					}
					ILayer layer;
					if ( tpc != null && tpc.isAtNorth() )
					{
						layer = firstLayer;
					}
					else if ( tpc != null && tpc.isAtSouth() )
					{
						layer = lastLayer;
					}
					else if ( !isGroupNode( source ) )
					{
						if ( firstLayer.getIndex() > oppositeData.getLayer() )
						{
							layer = firstLayer;
						}
						else if ( lastLayer.getIndex() < oppositeData.getLayer() )
						{
							layer = lastLayer;
						}
						else if ( tpc == null && isDescendant( source, target ) )
						{
							// An edge from inside the group enters from the top; the source turns
							// south unless it has its own constraint.
							layer = firstLayer;
							PortConstraint spc = edgeData.getSpc() != null && !edgeData.getSpc().isAtAnySide()
									? edgeData.getSpc() : null;
							if ( spc == null )
							{
								itemFactory.setTemporaryPortConstraint( edge, true, PortConstraint.create( PortSide.SOUTH ) );
							}
							itemFactory.setTemporaryPortConstraint( edge, false, PortConstraint.create( PortSide.NORTH ) );
						}
						else
						{
							layer = layers.getLayer( oppositeData.getLayer() );
						}
					}
					else
					{
						GroupLayoutInfo oppositeInfo = getGroupInfo( source );
						// Nested groups route through the first layer with a north target port.
						if ( isDescendant( source, target ) || isDescendant( target, oppositeInfo.groupNode ) )
						{
							layer = firstLayer;
							if ( tpc == null )
							{
								itemFactory.setTemporaryPortConstraint( edge, false, PortConstraint.create( PortSide.NORTH ) );
							}
						}
						else if ( target == oppositeInfo.groupNode )
						{
							PortConstraint spc = edgeData.getSpc() != null && !edgeData.getSpc().isAtAnySide()
									? edgeData.getSpc() : null;
							if ( spc != null && tpc != null && spc.isAtSouth()
									&& ( tpc.isAtEast() || tpc.isAtWest() ) )
							{
								layer = lastLayer;
							}
							else
							{
								layer = firstLayer;
							}
							if ( tpc == null )
							{
								itemFactory.setTemporaryPortConstraint( edge, false, PortConstraint.create( PortSide.NORTH ) );
							}
						}
						else if ( firstLayer.getIndex() > oppositeInfo.endLayer.getIndex() )
						{
							layer = firstLayer;
						}
						else if ( lastLayer.getIndex() < oppositeInfo.startLayer.getIndex() )
						{
							layer = lastLayer;
						}
						else
						{
							int max = Math.max( firstLayer.getIndex(), oppositeInfo.startLayer.getIndex() );
							int min = Math.min( lastLayer.getIndex(), oppositeInfo.endLayer.getIndex() );
							if ( min < max )
							{
								throw new IllegalStateException( "huh?" );
							}
							layer = layers.getLayer( ( max + min ) / 2 );
						}
					}
					proxyNode = itemFactory.createConnectorProxyForGroup( target, groupInfo, layer, edge );
					if ( gek != null )
					{
						nodeMap.put( gek, proxyNode );
					}
					createdProxies.add( proxyNode );
					groupData.addProxy( proxyNode, groupInfo );
				}
				YPoint finish = layoutGraph.getTargetPointAbs( edge );
				layoutGraph.changeEdge( edge, edge.source(), proxyNode );
				layoutGraph.setCenter( proxyNode, finish );
				layoutGraph.setTargetPointRel( edge, YPoint.ORIGIN );
			}
		}
		// The hiding is restored before margins are set, since only the proxies are touched from
		// here on.
		hideGroupNodes();

		// Margins are added only when a spacing dimension is provided.
		YDimension dim = getSpacingDimension();
		if ( dim == null )
		{
			return;
		}
		// Each proxy gets half the spacing width at both sides. Example: width 20 gives 10.
		double value = 0.5 * dim.width;

		// Both margin providers must be INodeMaps when spacing is set.
		INodeMap nodeBeginBackup = (INodeMap)layoutGraph.getDataProvider( NodeMarginKeys.nodeBeginMarginDpKey );
		INodeMap nodeEndBackup = (INodeMap)layoutGraph.getDataProvider( NodeMarginKeys.nodeEndMarginDpKey );

		for ( INodeCursor nc = createdProxies.nodes(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			nodeBeginBackup.setDouble( node, value );
			nodeEndBackup.setDouble( node, value );

		}
	}

	/**
	 * Returns the GROUP_SPACING_DPKEY value stored for the graph itself, or null when no provider
	 * is registered.
	 */
	private final YDimension getSpacingDimension()
	{
		IDataProvider sizeProvider = layoutGraph.getDataProvider( HierarchicLayouter.GROUP_SPACING_DPKEY );
		if ( sizeProvider == null )
		{
			return null;
		}
		return (YDimension)sizeProvider.get( layoutGraph );
	}

	/**
	 * True when the constraint at the given node's end of the edge points west.
	 */
	private final boolean hasWestPort( Node node, Edge edge, ILayoutDataProvider layoutData )
	{
		return hasPortAtSide( node, edge, layoutData, (byte)PortSide.WEST.value() );
	}

	private final boolean hasEastPort( Node node, Edge edge, ILayoutDataProvider layoutData )
	{
		return hasPortAtSide( node, edge, layoutData, (byte)PortSide.EAST.value() );
	}

	/**
	 * Reads the source constraint when the node is the source, otherwise the target constraint; no
	 * constraint gives false.
	 */
	private final boolean hasPortAtSide( Node node, Edge edge, ILayoutDataProvider layoutData, byte side )
	{
		boolean isSource = node == edge.source();
		IEdgeData edgeData = layoutData.getEdgeData( edge );
		PortConstraint portConstraint = isSource ? edgeData.getSpc() : edgeData.getTpc();
		return portConstraint != null ? (byte)portConstraint.getSide().value() == side : false;
	}

	/**
	 * The begin node is usually first in the list, so that is tried before a scan; the list must
	 * not be empty.
	 */
	private final Node findGroupBeginNode( Node group, YList nodes, ILayoutDataProvider layoutData )
	{
		Node node = (Node)nodes.first();
		if ( (byte)layoutData.getNodeData( node ).getType().value() == (byte)NodeDataType.GROUP_BEGIN.value() )
		{
			return node;
		}
		return findBoundaryNode( group, nodes, layoutData, (byte)NodeDataType.GROUP_BEGIN.value() );
	}

	/**
	 * The end node is usually last in the list, so that is tried before a scan.
	 */
	private final Node findGroupEndNode( Node group, YList nodes, ILayoutDataProvider layoutData )
	{
		Node node = (Node)nodes.last();
		if ( (byte)layoutData.getNodeData( node ).getType().value() == (byte)NodeDataType.GROUP_END.value() )
		{
			return node;
		}
		return findBoundaryNode( group, nodes, layoutData, (byte)NodeDataType.GROUP_END.value() );
	}

	/**
	 * Child lists mix nodes and group infos, so entries that are not nodes and nodes of other
	 * groups are skipped; null when none matches.
	 */
	private final Node findBoundaryNode( Node group, YList nodes, ILayoutDataProvider layoutData, byte nodeType )
	{
		for ( ListCell cell = nodes.firstCell(); cell != null; cell = cell.succ() )
		{
			if ( cell.getInfo() instanceof Node )
			{
				Node node = (Node)cell.getInfo();
				INodeData nodeData = layoutData.getNodeData( node );
				if ( nodeData.getGroupNode() != group )
				{
					continue;
				}
				if ( (byte)nodeData.getType().value() == nodeType )
				{
					return node;
				}
			}
		}
		return null;
	}

	/**
	 * Undoes the moves recorded by processSelfLoops; the list is cleared at the start of the next
	 * processSelfLoops.
	 */
	void clearProxyEdges()
	{
		if ( !isActive() )
		{
			return;
		}
		for ( ICursor cursor = proxyEdges.cursor(); cursor.ok(); cursor.next() )
		{
			( (EdgeProxy)cursor.current() ).restoreEndpoint();
		}
	}

	/**
	 * Hides edges between two group-edge proxies of the same group that share one constraint
	 * object at east or west, so processSelfLoops can turn them into loops at the group border.
	 */
	void collectHiddenEdges( LayoutGraph graph, ILayoutDataProvider layoutData )
	{
		hiddenEdges.clear();

		for ( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
		{
			Edge edge = ec.edge();
			IEdgeData edgeData = layoutData.getEdgeData( edge );

			INodeData sourceData = layoutData.getNodeData( edge.source() );
			INodeData targetData = layoutData.getNodeData( edge.target() );
			PortConstraint spc = edgeData.getSpc();

			if ( (byte)sourceData.getType().value() == (byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value()
				&& (byte)targetData.getType().value() == (byte)sourceData.getType().value()
				&& sourceData.getGroupNode() == targetData.getGroupNode()
				&& spc != null && spc == edgeData.getTpc()
				&& ( spc.isAtEast() || spc.isAtWest() ) )
			{
				hiddenEdges.add( edge );
				graph.hide( edge );
			}
		}
	}

	/**
	 * Half the group spacing width, plus the minimum distance (default 5), plus the larger of the
	 * widest label and the longer minimum segment (default 15). Example: no descriptor, no labels,
	 * width 20 give 10+5+15 = 30.
	 */
	private final double getEdgeSpacing( Edge edge )
	{
		EdgeLayoutDescriptor desc = layoutData.getEdgeData( edge ).getEdgeLayoutDescriptor();
		double minSegmentLength = desc != null ? Math.max(
				desc.getMinimumFirstSegmentLength(),
				desc.getMinimumLastSegmentLength() ) : 15.0;

		double labelWidth = 0;
		IEdgeLabelLayout[] labels = layoutGraph.getEdgeLabelLayout( edge );
		if ( labels != null )
		{
			for ( int j = 0; j < labels.length; j++ )
			{
				labelWidth = Math.max( labelWidth, labels[j].getBox().getWidth() );
			}
		}

		double layoutWidth = desc != null ? desc.getMinimumDistance() : 5.0;
		YDimension dim = getSpacingDimension();
		return ( dim != null ? 0.5 * dim.width : 0 ) + layoutWidth + Math.max( labelWidth, minSegmentLength );
	}

	/**
	 * Like getEdgeSpacing but for one end: a node at the layout source uses the first segment
	 * length, which accounts for reversed edges. Example: distance 5, first segment 10, width 20
	 * give 10+5+10 = 25.
	 */
	private final double getEdgeMargin( Edge edge, Node node )
	{
		double minSegmentLength = 0;
		EdgeLayoutDescriptor desc = layoutData.getEdgeData( edge ).getEdgeLayoutDescriptor();
		if ( desc != null )
		{
			boolean isReversed = layoutData.getEdgeData( edge ).isReversed();
			if ( ( edge.source() == node && !isReversed ) || ( edge.target() == node && isReversed ) )
			{
				minSegmentLength = desc.getMinimumFirstSegmentLength();
			}
			else
			{
				minSegmentLength = desc.getMinimumLastSegmentLength();
			}
		}

		double layoutWidth = desc != null ? desc.getMinimumDistance() : 5.0;
		YDimension dim = getSpacingDimension();
		return ( dim != null ? 0.5 * dim.width : 0 ) + layoutWidth + minSegmentLength;
	}

	/**
	 * First turns the hidden edges into self-loops at a border node. Then moves every west or east
	 * edge at a group-edge proxy to the group's begin or end node. Each move is recorded as an
	 * EdgeProxy for clearProxyEdges. Proxies left without edges are hidden and removed from their
	 * layer and group lists.
	 */
	void processSelfLoops( ILayers layers, SelfloopSupport selfloopSupport )
	{
		if ( !isActive() )
		{
			return;
		}
		boolean hasPorts = false;
		// Earlier records are dropped, so only this run's moves are undone later.
		proxyEdges.clear();

		// These margin maps are raised for the border nodes so the loops and side edges get room.
		INodeMap nodeBeginBackup = (INodeMap)layoutGraph.getDataProvider( NodeMarginKeys.nodeBeginMarginDpKey );
		INodeMap nodeEndBackup = (INodeMap)layoutGraph.getDataProvider( NodeMarginKeys.nodeEndMarginDpKey );

		// reattach the hidden edges between proxies of the same group to the group's begin or end node
		for ( IEdgeCursor cursor = hiddenEdges.edges(); cursor.ok(); cursor.next() )
		{
			// The edge comes back into the graph before it can be reattached.
			Edge edge = cursor.edge();
			layoutGraph.unhide( edge );

			Node source = edge.source();
			INodeData sourceData = layoutData.getNodeData( source );
			Node target = edge.target();
			INodeData targetData = layoutData.getNodeData( target );

			// A west port picks the group's begin node and any other side the end node, both
			// looked up in the source's layer.
			hasPorts = hasWestPort( source, edge, layoutData );

			Node associatedNode = sourceData.getAssociatedNode();
			GroupLayoutInfo groupInfo = getGroupInfo( associatedNode );
			LayerChildList nodeList = groupInfo.getLayerChildren( sourceData.getLayer() );
			Node proxy = hasPorts ? findGroupBeginNode( associatedNode, nodeList, layoutData )
					: findGroupEndNode( associatedNode, nodeList, layoutData );

			// Two records let clearProxyEdges put the source end and then the target end back.
			proxyEdges.add( new EdgeProxy( this, edge, source, proxy ) );
			proxyEdges.add( new EdgeProxy( this, edge, target, proxy ) );

			// The edge becomes a self-loop at the border node.
			layoutGraph.changeEdge( edge, proxy, proxy );

			ILayer sourceLayer = layers.getLayer( sourceData.getLayer() );
			// A proxy that lost its last edge, same-layer edges included, leaves the graph, the
			// layer and its group's child list.
			if ( source.degree() == 0 && sourceData.sameLayerEdgeCount() == 0 )
			{
				layoutGraph.hide( source );
				sourceLayer.getList().remove( source );
				GroupLayoutInfo sourceGroupInfo = getGroupInfo( sourceData.getGroupNode() );
				LayerChildList sourceNodeList = sourceGroupInfo.getLayerChildren( sourceData.getLayer() );
				sourceNodeList.remove( source );
			}
			sourceLayer.setNodeOrder( sourceLayer.getList() );

			ILayer targetLayer = layers.getLayer( targetData.getLayer() );

			if ( target.degree() == 0 && targetData.sameLayerEdgeCount() == 0 )
			{
				layoutGraph.hide( target );
				targetLayer.getList().remove( target );
				GroupLayoutInfo targetGroupInfo = getGroupInfo( targetData.getGroupNode() );
				LayerChildList targetNodeList = targetGroupInfo.getLayerChildren( targetData.getLayer() );
				targetNodeList.remove( target );
			}
			targetLayer.setNodeOrder( targetLayer.getList() );

			//adjust margins
			if ( hasPorts )
			{
				// The border margin grows to the edge spacing but never shrinks.
				nodeBeginBackup.setDouble( proxy, Math.max( nodeBeginBackup.getDouble( proxy ), getEdgeSpacing( edge ) ) );
			}
			else
			{
				nodeEndBackup.setDouble( proxy, Math.max( nodeEndBackup.getDouble( proxy ), getEdgeSpacing( edge ) ) );
			}
			// The loop is then passed on to the self-loop support.
			selfloopSupport.hideEdge( layoutGraph, edge );
		}

		// reattach edges with west or east port constraints at group proxies to the group's begin or end node
		for ( int i = 0; i < layers.size(); i++ )
		{
			// Second pass, one layer at a time; the layer order is reset only if a proxy was
			// removed.
			ILayer layer = layers.getLayer( i );
			boolean hasChanged = false;
			for ( ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ() )
			{
				Node node = (Node)cell.getInfo();
				INodeData nodeData = layoutData.getNodeData( node );
				byte cpyType = (byte)nodeData.getType().value();

				if ( cpyType == (byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value() )
				{
					HierarchicLayouter.GroupingNodeData layoutNodeData = (HierarchicLayouter.GroupingNodeData)nodeData;

					// Regular edges first, then same-layer edges, which need their bookkeeping
					// moved as well.
					for ( IEdgeCursor ecAdj = node.getEdgeCursor(); ecAdj.ok(); ecAdj.next() )
					{
						Edge adj = ecAdj.edge();

						boolean atWest = hasWestPort( node, adj, layoutData );
						boolean atEast = hasEastPort( node, adj, layoutData );
						if ( atWest || atEast )
						{
							Node associatedGroup = layoutNodeData.getAssociatedNode();
							GroupLayoutInfo associatedGroupInfo = getGroupInfo( associatedGroup );
							LayerChildList list = associatedGroupInfo.getLayerChildren( layoutNodeData.getLayer() );

							// West edges go to the begin node and east edges to the end node of
							// the proxy's group in this layer.
							Node myProxyNode = atWest
									? findGroupBeginNode( associatedGroup, list, layoutData )
									: findGroupEndNode( associatedGroup, list, layoutData );
							proxyEdges.add( new EdgeProxy( this, adj, node, myProxyNode ) );

							// The end at this proxy moves and the other end stays.
							if ( adj.source() == node )
							{
								layoutGraph.changeEdge( adj, myProxyNode, adj.target() );
							}
							else
							{
								layoutGraph.changeEdge( adj, adj.source(), myProxyNode );
							}

							EdgeLayoutDescriptor desc = layoutData.getEdgeData( adj ).getEdgeLayoutDescriptor();
							if ( atWest )
							{
								nodeBeginBackup.setDouble( myProxyNode,
										Math.max( nodeBeginBackup.getDouble( myProxyNode ), getEdgeMargin( adj, node ) ) );
							}
							else
							{
								nodeEndBackup.setDouble( myProxyNode,
										Math.max( nodeEndBackup.getDouble( myProxyNode ), getEdgeMargin( adj, node ) ) );
							}

							// The proxy is dropped once nothing is attached to it.
							if ( node.degree() == 0 && nodeData.sameLayerEdgeCount() == 0 )
							{
								// remove this node from layer
								layoutGraph.hide( node );
								layer.getList().removeCell( cell );

								hasChanged = true;
								GroupLayoutInfo groupInfo = getGroupInfo( layoutNodeData.getGroupNode() );
								LayerChildList nodeList = groupInfo.getLayerChildren( layoutNodeData.getLayer() );
								nodeList.remove( node );
							}
						}
					}
					// Same as above, but the same-layer edge record moves from the proxy to the
					// border node first.
					for ( ListCell cellAdj = nodeData.getFirstSameLayerEdgeCell(); cellAdj != null; cellAdj = cellAdj.succ() )
					{
						Edge adj = (Edge)cellAdj.getInfo();

						boolean atWest = hasWestPort( node, adj, layoutData );
						boolean atEast = hasEastPort( node, adj, layoutData );
						if ( atWest || atEast )
						{
							Node associatedGroup = layoutNodeData.getAssociatedNode();
							GroupLayoutInfo associatedGroupInfo = getGroupInfo( associatedGroup );
							LayerChildList list = associatedGroupInfo.getLayerChildren( layoutNodeData.getLayer() );

							Node myProxyNode = atWest
								? findGroupBeginNode( associatedGroup, list, layoutData )
								: findGroupEndNode( associatedGroup, list, layoutData );

							HierarchicLayouter.GroupingNodeData proxyNodeData = (HierarchicLayouter.GroupingNodeData)layoutData.getNodeData( myProxyNode );
							proxyNodeData.addSameLayerEdge( adj );
							layoutNodeData.removeSameLayerEdgeCell( cellAdj );

							proxyEdges.add( new EdgeProxy( this, adj, node, myProxyNode ) );

							if ( adj.source() == node )
							{
								layoutGraph.changeEdge( adj, myProxyNode, adj.target() );
							}
							else
							{
								layoutGraph.changeEdge( adj, adj.source(), myProxyNode );
							}

							if ( atWest )
							{
								nodeBeginBackup.setDouble( myProxyNode,
										Math.max( nodeBeginBackup.getDouble( myProxyNode ), getEdgeMargin( adj, node ) ) );
							}
							else
							{
								nodeEndBackup.setDouble( myProxyNode,
										Math.max( nodeEndBackup.getDouble( myProxyNode ), getEdgeMargin( adj, node ) ) );
							}
							if ( node.degree() == 0 && nodeData.sameLayerEdgeCount() == 0 )
							{
								// remove this node from layer
								layoutGraph.hide( node );
								layer.getList().removeCell( cell );

								hasChanged = true;
								GroupLayoutInfo groupInfo = getGroupInfo( layoutNodeData.getGroupNode() );
								LayerChildList nodeList = groupInfo.getLayerChildren( layoutNodeData.getLayer() );
								nodeList.remove( node );

							}
						}
					}
				}
			}
			// The layer's node order is reset only when a proxy was removed from it.
			if ( hasChanged )
			{
				layer.setNodeOrder( layer.getList() );
			}
		}
	}

	/**
	 * Puts edge ends moved by fixProxyOrder back on their original proxies, unhiding them if
	 * needed. The absolute port point is kept, so the drawn end does not move.
	 */
	void restoreEdgeEndpoints( LayoutGraph graph )
	{
		if ( !isActive() )
		{
			return;
		}
		IEdgeCursor cursor = graph.getEdgeCursor();
		while ( cursor.ok() )
		{
			Edge e = cursor.edge();

			// An entry here means the source end was moved.
			Node original = (Node)sourceGroupEdges.get( e );
			if ( original != null )
			{
				if ( !graph.contains( original ) )
				{
					graph.unhide( original );
				}

				// The port is read before changeEdge and set afterwards, so the point stays in
				// place although the end node changes.
				YPoint tgt = graph.getSourcePointAbs( e );
				graph.setCenter( original, graph.getCenter( e.source() ) );
				graph.changeEdge( e, original, e.target() );
				graph.setSourcePointAbs( e, tgt );
			}

			// The target end is restored the same way.
			original = (Node)targetGroupEdges.get( e );
			if ( original != null )
			{
				if ( !graph.contains( original ) )
				{
					graph.unhide( original );
				}

				YPoint tgt = graph.getTargetPointAbs( e );
				graph.setCenter( original, graph.getCenter( e.target() ) );
				graph.changeEdge( e, e.source(), original );
				graph.setTargetPointAbs( e, tgt );
			}
			cursor.next();
		}
	}

	/**
	 * Moves the same-layer edges of group-edge proxies onto the first or last child of their group
	 * in that layer. The original proxy is recorded for restoreEdgeEndpoints. Emptied proxies are
	 * removed, and the group order is written back at the end.
	 */
	void fixProxyOrder( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		for ( int i = 0; i < layers.size(); i++ )
		{
			boolean hasChanged = false;
			YList nodeList = null;
			ILayer layer = layers.getLayer( i );
			for ( ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ() )
			{
				Node node = (Node)cell.getInfo();
				INodeData nodeData = layoutData.getNodeData( node );
				byte cpyType = (byte)nodeData.getType().value();

				if ( cpyType == (byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value() )
				{
					// Only proxies with same-layer edges are handled, and the decision rests on
					// the first such edge.
					ListCell cellAdj = nodeData.getFirstSameLayerEdgeCell();
					if ( cellAdj != null )
					{
						HierarchicLayouter.TypedNodeData sameLayerNodeData = (HierarchicLayouter.TypedNodeData)nodeData;
						GroupLayoutInfo groupInfo = getGroupInfo( sameLayerNodeData.getGroupNode() );
						Edge adj = (Edge)cellAdj.getInfo();
						IEdgeData data = layoutData.getEdgeData( adj );
						PortConstraint lastPc = adj.source() == node ? data.getSpc() : data.getTpc();

						HierarchicLayouter.GroupingNodeData oppositeData = (HierarchicLayouter.GroupingNodeData)layoutData.getNodeData( adj.opposite( node ) );
						// Skipped when the other end is in the same group, is a backloop proxy, or
						// has a north or south port. Also skipped for a non-direct same-layer edge
						// in the group's top layer routed above or its bottom layer routed below.
						if ( oppositeData.getGroupNode() == groupInfo.groupNode
							|| ( byte )oppositeData.getType().value() == ( byte )NodeDataType.SOURCE_BACKLOOP_PROXY.value()
							|| oppositeData.getType() == NodeDataType.TARGET_BACKLOOP_PROXY
							|| lastPc != null && ( lastPc.isAtNorth() || lastPc.isAtSouth() )
							|| ( byte )data.getType().value() != ( byte )EdgeDataType.DIRECT_SAME_LAYER_EDGE.value()
								&& ( ( groupInfo.startLayer.getIndex() == sameLayerNodeData.getLayer() && data.isUpperSameLayerEdge() )
								|| ( groupInfo.endLayer.getIndex() == sameLayerNodeData.getLayer() && !data.isUpperSameLayerEdge() ) ) )
						{
							continue;
						}
						// first and last are the leftmost and rightmost children of the group in
						// this layer.
						nodeList = groupInfo.getLayerChildren( sameLayerNodeData.getLayer() );
						Node first = (Node)nodeList.first();
						Node last = (Node)nodeList.last();
						HierarchicLayouter.GroupingNodeData firstData = (HierarchicLayouter.GroupingNodeData)layoutData.getNodeData( first );
						HierarchicLayouter.GroupingNodeData lastData = (HierarchicLayouter.GroupingNodeData)layoutData.getNodeData( last );

						while ( cellAdj != null )
						{
							adj = (Edge)cellAdj.getInfo();
							Node adjSecond = adj.opposite( node );
							HierarchicLayouter.GroupingNodeData adjSecondData =
								(HierarchicLayouter.GroupingNodeData)layoutData.getNodeData( adjSecond );

							HierarchicLayouter.GroupingNodeData adjateData = null;
							Node adjateNode = null;

							// Other end left of the group → first child; right of it → last child.
							// Inside the group, a proxy to the right of the other end goes to the
							// last child, otherwise to the first. Example: first at 2, last at 8,
							// other end at 10 → last.
							if ( adjSecondData.getPosition() < firstData.getPosition() )
							{
								adjateData = firstData;
								adjateNode = first;
							}
							else if ( adjSecondData.getPosition() > lastData.getPosition() )
							{
								adjateData = lastData;
								adjateNode = last;
							}
							else if ( sameLayerNodeData.getPosition() > adjSecondData.getPosition() )
							{
								adjateData = lastData;
								adjateNode = last;
							}
							else
							{
								adjateData = firstData;
								adjateNode = first;
							}
							// The same-layer record moves to the chosen child before the edge end
							// is changed.
							adjateData.addSameLayerEdge( adj );
							sameLayerNodeData.removeSameLayerEdgeCell( cellAdj );

							// The map remembers which end moved, so restoreEdgeEndpoints can
							// reverse it.
							if ( adj.source() == node )
							{
								layoutGraph.changeEdge( adj, adjateNode, adj.target() );
								sourceGroupEdges.set( adj, node );
							}
							else
							{
								layoutGraph.changeEdge( adj, adj.source(), adjateNode );
								targetGroupEdges.set( adj, node );
							}
							cellAdj = cellAdj.succ();
						}

						// An emptied proxy leaves the graph, the layer and the group list.
						int degree = node.degree();
						int sameLayerDegree = sameLayerNodeData.sameLayerEdgeCount();
						if ( degree == 0 && sameLayerDegree == 0 )
						{
							// remove proxy node from graph and layer
							layoutGraph.hide( node );
							layer.getList().removeCell( cell );
							nodeList.remove( node );
							hasChanged = true;
						}
					}
				}
			}

			if ( hasChanged )
			{
				// Nodes hidden from the graph report no graph, so the loop below purges them from
				// the group list.
				layer.setNodeOrder( layer.getList() );

				for ( ListCell cell = nodeList.firstCell(); cell != null; cell = cell.succ() )
				{
					if ( cell.getInfo() instanceof Node && ( (Node)cell.getInfo() ).getGraph() == null )
					{
						nodeList.removeCell( cell );
					}
				}
			}
		}

		// The group order is rebuilt for all layers afterwards.
		finalizeLayerOrder( layers );
	}

	/**
	 * The root rebuilds its per-layer lists, then writes each layer's order and installs it.
	 */
	void finalizeLayerOrder( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		// Rebuilding must come first, since writeLayerOrder reads those lists.
		groupData.rebuildLayerLists( layers, layoutData );
		for ( int i = 0; i < layers.size(); i++ )
		{
			YList branch = layers.getLayer( i ).getList();
			groupData.writeLayerOrder( i, branch.firstCell() );
			layers.getLayer( i ).setNodeOrder( branch );
		}
	}

	/**
	 * Moves every edge at a group-edge proxy or a border node back onto the group node. The path
	 * is clipped to the group bounds at the group end. Proxies are removed afterwards. Bounds come
	 * from computeGroupBounds, which must already have run.
	 */
	void restoreProxyEdges()
	{
		if ( !isActive() )
		{
			return;
		}
		// Clipping is on for every edge here.
		boolean clip = true;

		for ( final INodeCursor nodeCursor = layoutGraph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next() )
		{
			Node node = nodeCursor.node();
			INodeData nodeData = layoutData.getNodeData( node );
			byte cpyType = (byte)nodeData.getType().value();

			// A proxy's incoming edges end at the group and its outgoing edges start there.
			if ( cpyType == (byte)NodeDataType.PROXY_FOR_EDGE_AT_GROUP.value() )
			{
				// The edges are copied first, because changeEdge alters the node's adjacency
				// during the loop.
				EdgeList incoming = new EdgeList( node.getInEdgeCursor() );
				for ( IEdgeCursor ecAdj = incoming.edges(); ecAdj.ok(); ecAdj.next() )
				{
					Edge adj = ecAdj.edge();
					IEdgeData edgeData = layoutData.getEdgeData( adj );
					GroupLayoutInfo groupInfo = getGroupInfo( nodeData.getGroupNode() );
					Node groupNode = groupInfo.groupNode;
					// The path is read before the end node changes and set again afterwards.
					Rectangle2D bounds = groupInfo.layoutBounds;
					YList list = layoutGraph.getPathList( adj );
					if ( clip )
					{
						clipPath( list, false, true, new YRectangle( bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() ) );
					}
					// For incoming edges the target end is clipped.
					layoutGraph.changeEdge( adj, adj.source(), groupNode );
					layoutGraph.setPath( adj, list );
				}

				// For outgoing edges the source end is clipped.
				EdgeList outgoing = new EdgeList( node.getOutEdgeCursor() );
				for ( IEdgeCursor ecAdj = outgoing.edges(); ecAdj.ok(); ecAdj.next() )
				{
					Edge adj = ecAdj.edge();
					IEdgeData edgeData = layoutData.getEdgeData( adj );
					GroupLayoutInfo groupInfo = getGroupInfo( nodeData.getGroupNode() );
					Node groupNode = groupInfo.groupNode;
					YList list = layoutGraph.getPathList( adj );
					Rectangle2D bounds = groupInfo.layoutBounds;
					layoutGraph.changeEdge( adj, groupNode, adj.target() );
					if ( clip )
					{
						clipPath( list, true, false, new YRectangle( bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() ) );
					}
					layoutGraph.setPath( adj, list );
				}

				// No edges are left at the proxy, so it can go.
				layoutGraph.removeNode( node );
			}
			else if ( cpyType == (byte)NodeDataType.GROUP_BEGIN.value() || cpyType == (byte)NodeDataType.GROUP_END.value() )
			{

				// Border nodes hand over all edges except border edges, whose ends are left where
				// they are.
				EdgeList incidents = new EdgeList( node.getEdgeCursor() );
				for ( IEdgeCursor ecAdj = incidents.edges(); ecAdj.ok(); ecAdj.next() )
				{
					Edge adj = ecAdj.edge();
					Node anchor = adj.opposite( node );
					INodeData anchorData = layoutData.getNodeData( anchor );
					// ignore additional border edges
					cpyType = (byte)layoutData.getEdgeData( adj ).getType().value();
					if ( cpyType == (byte)EdgeDataType.BORDER_EDGE.value() )
					{
						continue;
					}

					GroupLayoutInfo groupInfo = getGroupInfo( nodeData.getGroupNode() );
					Node groupNode = groupInfo.groupNode;
					// Which end is clipped depends on whether the border node is the target or the
					// source.
					if ( adj.target() == node )
					{
						YList list = layoutGraph.getPathList( adj );
						Rectangle2D bounds = groupInfo.layoutBounds;
						if ( clip )
						{
							clipPath( list, false, true, new YRectangle( bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() ) );
						}
						layoutGraph.changeEdge( adj, adj.source(), groupNode );
						layoutGraph.setPath( adj, list );
					}
					else if ( adj.source() == node )
					{
						YList list = layoutGraph.getPathList( adj );
						Rectangle2D bounds = groupInfo.layoutBounds;
						layoutGraph.changeEdge( adj, groupNode, adj.target() );
						if ( clip )
						{
							clipPath( list, true, false, new YRectangle( bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight() ) );
						}
						layoutGraph.setPath( adj, list );
					}
				}
			}
		}
	}

	/**
	 * Updates the group data of all layers and, if a spacing dimension is provided, enlarges group begin and
	 * end nodes according to the number of their non-border edges.
	 */
	void updateGroupNodeSizes( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		// Each layer's list is refreshed in the group data, even when no spacing is set.
		for ( int i = 0; i < layers.size(); i++ )
		{
			groupData.fillLayerList( layers.getLayer( i ), layoutGraph );
		}

		YDimension dim = getSpacingDimension();
		if ( dim == null )
		{
			return;
		}

		for ( INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node node = nc.node();
			INodeData nodeData = layoutData.getNodeData( node );
			byte cpyType = (byte)nodeData.getType().value();
			// The loop runs at most once because of the break, and acts as a type test.
			while ( cpyType == (byte)NodeDataType.GROUP_BEGIN.value() || cpyType == (byte)NodeDataType.GROUP_END.value() )
			{
				int degree = 0;
				for ( IEdgeCursor ecAdj = node.getEdgeCursor(); ecAdj.ok(); ecAdj.next() )
				{
					Edge adj = ecAdj.edge();
					IEdgeData data = layoutData.getEdgeData( adj );
					cpyType = (byte)data.getType().value();
					if ( cpyType == (byte)EdgeDataType.BORDER_EDGE.value() )
					{
						continue;
					}
					degree++;
				}

				// Example: three non-border edges with spacing height 10 and a node height of 20
				// give max(30, 20) = 30.
				double newHeight = Math.max( degree * dim.height, layoutGraph.getHeight( node ) );

				layoutGraph.setSize( node, new YDimension( layoutGraph.getWidth( node ), newHeight ) );
				break;
			}
		}
	}

	/**
	 * Stores each grouping node's index in its layer list, counting all nodes; fixProxyOrder
	 * compares these positions.
	 */
	void updateProxyPositions( ILayers layers )
	{
		if ( !isActive() )
		{
			return;
		}
		for ( int i = 0; i < layers.size(); i++ )
		{
			ILayer layer = layers.getLayer( i );
			int index = 0;
			for ( ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ() )
			{
				Node node = (Node)cell.getInfo();
				INodeData data = layoutData.getNodeData( node );
				if ( data instanceof HierarchicLayouter.GroupingNodeData )
				{
					HierarchicLayouter.GroupingNodeData proxyData = (HierarchicLayouter.GroupingNodeData)data;
					proxyData.setPosition( index );
				}
				++index;
			}
		}
	}

	/**
	 * Cuts the path where it enters rc at the chosen ends: leading or trailing points inside rc
	 * are dropped, and the last one dropped is replaced by a point on the border toward the first
	 * point outside.
	 */
	void clipPath( YList path, boolean clipSource, boolean clipTarget, YRectangle rc )
	{
		// Paths with fewer than two points are left as they are.
		if ( path.size() < 2 )
		{
			return;
		}

		// A copy of the original, used to restore the path if clipping leaves too little.
		YList input = new YList( path.cursor() );

		if ( clipSource )
		{
			YPoint clipped = null;
			YPoint next = null;

			// remove points from the start
			while ( !path.isEmpty() )
			{
				// Example: rc 0..100 in both axes and path (50,50),(150,50): (50,50) is dropped
				// and replaced by (100,50).
				YPoint sp = (YPoint)path.first();
				if ( rc.contains( sp ) )
				{
					clipped = (YPoint)path.pop();
				}
				else
				{
					next = sp;
					break;
				}
			}

			// Nothing was inside, so the source end stays unchanged.
			if ( clipped != null )
			{
				YPoint clip = clipSegmentToRectangle( clipped, next, rc );
				path.addFirst( clip );
			}
		}

		// Same for the target end, working backwards from the last point.
		if ( clipTarget )
		{
			YPoint clipped = null;
			YPoint next = null;
			// remove points from the end
			while ( !path.isEmpty() )
			{
				YPoint sp = (YPoint)path.last();
				if ( rc.contains( sp ) )
				{
					clipped = (YPoint)path.popLast();
				}
				else
				{
					next = sp;
					break;
				}
			}

			if ( clipped != null )
			{
				YPoint clip = clipSegmentToRectangle( clipped, next, rc );
				path.addLast( clip );
			}
		}
		// If fewer than two points remain, for example when the whole path lay inside rc, the
		// original path is put back.
		if ( path.size() < 2 )
		{
			path.clear();
			path.splice( input );
		}
	}

	/**
	 * Tolerance for the diagonal test and the intersection.
	 */
	private static final double TOLERANCE = 0.001;

	/**
	 * Tests whether the segment between the two points runs at roughly 45 degrees.
	 */
	private static final boolean isNearlyDiagonal( YPoint p1, YPoint p2 )
	{
		// True when |dx| and |dy| differ by less than the tolerance. Example: (0,0) to (10,10).
		return Math.abs( Math.abs( p1.x - p2.x ) - Math.abs( p1.y - p2.y ) ) < TOLERANCE;
	}

	/**
	 * Clips the segment between <i>p1</i> and <i>p2</i> such that the endpoint <i>p1</i> ends up on the
	 * rectangle's boundary.
	 *
	 * @param p1 first line end
	 * @param p2 second line end
	 * @param rc rectangle for clipping
	 * @return the adjusted point
	 */
	private final YPoint clipSegmentToRectangle( YPoint p1, YPoint p2, YRectangle rc )
	{
		// Null input gives null.
		if ( p1 == null || p2 == null )
		{
			return null;
		}
		// Diagonal segments use an exact intersection with the rectangle.
		if ( isNearlyDiagonal( p1, p2 ) )
		{
			LineSegment ls = new LineSegment( p1, p2 );
			YOrientedRectangle ori = new YOrientedRectangle( rc );
			return YOrientedRectangle.intersectionPoint( ori, ls, TOLERANCE );
		}

		// move the coordinates of p1 to the rectangle side facing p2
		double x = p1.getX();
		// Otherwise p1's coordinates snap to the sides facing p2, and a coordinate where p2 lies
		// within the rectangle's extent keeps p1's value.
		double y = p1.getY();

		// Example: rc x 0..100 and p2.x=150 give x=100.
		if ( p2.x < rc.getX() )
		{
			x = rc.getX();
		}
		else if ( p2.x > rc.getX() + rc.getWidth() )
		{
			x = rc.getX() + rc.getWidth();
		}
		if ( p2.y < rc.getY() )
		{
			y = rc.getY();
		}
		else if ( p2.y > rc.getY() + rc.getHeight() )
		{
			y = rc.getY() + rc.getHeight();
		}
		return new YPoint( x, y );
	}

	/**
	 * Assigns the bend and label nodes of label layers to the innermost enclosing group.
	 *
	 * @param layers the layers
	 */
	public void assignLabelNodesToGroups( ILayers layers, IItemFactory itemFactory )
	{
		// Scans label layers left to right, keeping a stack of open groups. Begin nodes push their
		// group and end nodes pop it. Bend and label nodes join the group on top, so begin and end
		// nodes must bracket their members in each layer.
		if ( !isActive() )
		{
			return;
		}

		// Per-layer lists and positions are refreshed only if a label layer was seen.
		boolean modifyProxies = false;
		for ( int i = 0; i < layers.size(); ++i )
		{
			ILayer layer = layers.getLayer( i );
			if ( layer.getType() == LayerType.LABEL )
			{
				modifyProxies = true;
				// The scan starts in the root, and the stack's bottom entry stays the root.
				GroupLayoutInfo curInfo = groupData;
				YList stack = new YList();
				stack.add( curInfo );
				for ( ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ() )
				{
					Node node = (Node)cell.getInfo();
					HierarchicLayouter.GroupingNodeData data = (HierarchicLayouter.GroupingNodeData)layoutData.getNodeData( node );
					// The node joins the group and widens the group's layer range through the
					// root.
					if ( data.getType() == NodeDataType.BEND || data.getType() == NodeDataType.LABEL )
					{
						data.setGroupNode( curInfo.groupNode );
						curInfo.addMember( node );
						groupData.includeNodeLayer( curInfo.groupNode, data );
					}
					else if ( data.getType() == NodeDataType.GROUP_BEGIN )
					{
						curInfo = getGroupInfo( data.getGroupNode() );
						stack.push( curInfo );
					}
					else if ( data.getType() == NodeDataType.GROUP_END )
					{
						stack.pop();
						curInfo = (GroupLayoutInfo)stack.peek();
					}
				}
			}
		}
		// Child lists and proxy positions must reflect the new memberships.
		if ( modifyProxies )
		{
			assignGroupNodes( layers );
			updateProxyPositions( layers );
		}
	}

	/**
	 * True for GROUP_BEGIN and GROUP_END nodes.
	 */
	boolean isGroupBoundary( Node node )
	{
		INodeData nodeData = layoutData.getNodeData( node );
		byte nodeDataType = (byte)nodeData.getType().value();
		return nodeDataType == (byte)NodeDataType.GROUP_BEGIN.value() || nodeDataType == (byte)NodeDataType.GROUP_END.value();
	}

	/**
	 * For every edge with a group node at either end, normal and interconnector edge data get
	 * setGroup with true and with false and a null group. Normal data also drop their source and
	 * target candidates.
	 */
	void fixGroupEdgeTypes()
	{
		for ( IEdgeCursor cursor = layoutGraph.getEdgeCursor(); cursor.ok(); cursor.next() )
		{
			Edge edge = (Edge)cursor.current();
			if ( isGroupNode( edge.source() ) || isGroupNode( edge.target() ) )
			{
				IEdgeData data = layoutData.getEdgeData( edge );
				if ( data instanceof HierarchicLayouter.NormalEdgeData )
				{
					HierarchicLayouter.NormalEdgeData bed = (HierarchicLayouter.NormalEdgeData)data;
					bed.setGroup( true, null );
					bed.setSourceCandidates( null );
				}
				else if ( data instanceof HierarchicLayouter.InterconnectorEdgeData )
				{
					HierarchicLayouter.InterconnectorEdgeData edgeGroupData = (HierarchicLayouter.InterconnectorEdgeData)data;
					edgeGroupData.setGroup( true, null );
				}
			}
			if ( isGroupNode( edge.target() ) || isGroupNode( edge.source() ) )
			{
				IEdgeData data = layoutData.getEdgeData( edge );
				if ( data instanceof HierarchicLayouter.NormalEdgeData )
				{
					HierarchicLayouter.NormalEdgeData bed = (HierarchicLayouter.NormalEdgeData)data;
					bed.setGroup( false, null );
					bed.setTargetCandidates( null );
				}
				else if ( data instanceof HierarchicLayouter.InterconnectorEdgeData )
				{
					HierarchicLayouter.InterconnectorEdgeData edgeGroupData = (HierarchicLayouter.InterconnectorEdgeData)data;
					edgeGroupData.setGroup( false, null );
				}
			}
		}
	}

	/**
	 * Measures the distance between copies of the channel border and the opposite border. When it
	 * is below the minimum, the router moves by the shortfall and the offset grows by it. Example:
	 * minimum 20 and distance 12 give a move of 8.
	 */
	double ensureMinimumDistance( NewChannelRouter channelRouter, double minimumDistance, double additionalOffset )
	{
		if ( isActive() )
		{
			BorderLine channelBorder = channelRouter.getChannelBorder();
			double distance = channelBorder.createCopy( false, false )
					.getDistanceTo( channelRouter.getOppositeBorder().createCopy( false, false ) );
			if ( distance < minimumDistance )
			{
				double undershoot = minimumDistance - distance;
				channelRouter.moveBy( undershoot );
				additionalOffset += undershoot;
			}
		}
		return additionalOffset;
	}

	/**
	 * Lets one comparator also declare a partial order to Comparators.
	 */
	private interface PartialOrderComparator extends Comparator, Comparators.IPartialOrder {}

	/**
	 * Orders nodes and groups by their index ranges within a layer.
	 */
	private static final class NodeOrderComparator implements PartialOrderComparator
	{
		/**
		 * Position of each leaf in the layer, by node index; the group arrays hold each group's
		 * lowest and highest member position, by group index.
		 */
		private final int[] nodeIndices;
		private final int[] maxIndices;
		private final int[] minIndices;

		public NodeOrderComparator( int[] nodeIndices, int[] minIndices, int[] maxIndices )
		{
			this.nodeIndices = nodeIndices;
			this.minIndices = minIndices;
			this.maxIndices = maxIndices;
		}

		/**
		 * Nodes compare by position. A group counts as a group only if its range spans more than
		 * one position, otherwise it acts like a node. Disjoint ranges or ranges that touch are
		 * ordered; other overlaps give 0.
		 */
		@Override
		public final int compare( Object lhs, Object rhs )
		{
			int min1, max1, min2, max2;
			boolean isGroup1, isGroup2;
			if ( lhs instanceof Node )
			{
				min1 = max1 = nodeIndices[( (Node)lhs ).index()];
				isGroup1 = false;
			}
			else
			{
				min1 = minIndices[( (GroupLayoutInfo)lhs ).index];
				max1 = maxIndices[( (GroupLayoutInfo)lhs ).index];
				// A one-position group is compared like a node.
				isGroup1 = min1 != max1;
			}
			if ( rhs instanceof Node )
			{
				min2 = max2 = nodeIndices[( (Node)rhs ).index()];
				isGroup2 = false;
			}
			else
			{
				min2 = minIndices[( (GroupLayoutInfo)rhs ).index];
				max2 = maxIndices[( (GroupLayoutInfo)rhs ).index];
				isGroup2 = min2 != max2;
			}
			if ( !isGroup1 && !isGroup2 )
			{
				return Comparators.compare( max1, max2 );
			}
			else
			{
				// Disjoint ranges are ordered directly.
				if ( max1 < min2 )
				{
					return -1;
				}
				else if ( max2 < min1 )
				{
					return 1;
				}
				else
				{
					// Example: [2,5] against [5,8] gives −1 because the ranges only touch.
					if ( isGroup1 && isGroup2 )
					{
						// ranges touch
						if ( max1 <= min2 )
						{
							return -1;
						}
						return max2 <= min1 ? 1 : 0;
					}
					// group1 touches nodes2
					else if ( isGroup1 )
					{
						// Example: group [3,7] against a node at 7 gives −1, while a node at 5
						// gives 0.
						if ( min2 >= max1 )
						{
							return -1;
						}
						return max2 <= min1 ? 1 : 0;
					}
					else
					{
						// group2 touches nodes1
						if ( min1 >= max2 )
						{
							return 1;
						}
						return max1 <= min2 ? -1 : 0;
					}
				}
			}
		}
	}

	/**
	 * Numbers the groups by list position, then computes each layer's group ranges and shifts its
	 * node indices. The returned gap count is added to multipliers[i].
	 */
	void computeGroupIndices( YList[] layers, int[] nodeIndices, int[] multipliers )
	{
		// Indexed by the group numbers assigned just below.
		int[] minIndices = new int[groupData.groups.size()];
		int[] maxIndices = new int[groupData.groups.size()];
		Comparator comparator = new NodeOrderComparator( nodeIndices, minIndices, maxIndices );
		for ( int i = 0; i < groupData.groups.size(); i++ )
		{
			( (GroupLayoutInfo)groupData.groups.get( i ) ).index = i;
		}
		for ( int i = 0; i < layers.length; ++i )
		{
			computeGroupRange( groupData, nodeIndices, i, minIndices, maxIndices );
			// Each layer starts at offset 0 from the root.
			multipliers[i] += orderGroupChildren( groupData, i, nodeIndices, minIndices, maxIndices, comparator, 0 );
		}
	}

	/**
	 * Orders the group nodes effectively by their children.
	 * <p/>
	 * Nodes that come before a group come before all nodes inside that group and vice versa.
	 * </p>
	 * <p/>
	 * Additionally, we assign to all nodes the index of their order in the layer but we leave room between
	 * groups for nodes that are not in the group and hence not considered during this step. Later
	 * on, these nodes can be placed between the groups by simply inserting them at the correct position.
	 * </p>
	 *
	 * @param groupInfo     the group info
	 * @param layer         the layer
	 * @param nodeIndices   the node indices
	 * @param minIndices    the min indices
	 * @param maxIndices    the max indices
	 * @param comparator    the comparator
	 * @param initialOffset the initial offset
	 * @return the final offset
	 */
	private final int orderGroupChildren( GroupLayoutInfo groupInfo, int layer, int[] nodeIndices, int[] minIndices,
																				int[] maxIndices, Comparator comparator, int initialOffset )
	{
		// Children are sorted by the range comparator. Leaf indices are shifted by the running
		// offset, and a gap of one slot is added where a spanning group touches its neighbour. The
		// offset reached is returned so parents continue from it.
		int offset = initialOffset;
		LayerChildList children = groupInfo.getLayerChildren( layer );
		List toSort = new ArrayList( children );
		Comparators.sort( toSort, comparator );
		for ( int i = 0; i < toSort.size(); ++i )
		{
			Object item = toSort.get( i );
			if ( item instanceof GroupLayoutInfo )
			{
				GroupLayoutInfo sub = (GroupLayoutInfo)item;
				// only embedding groups will get room
				final boolean isGroup = minIndices[sub.index] != maxIndices[sub.index];
				// Only groups spanning several positions get gaps.
				if ( isGroup )
				{
					// space inserted before the group
					if ( i > 0 )
					{
						final Object predecessor = toSort.get( i - 1 );
						if ( predecessor instanceof Node )
						{
							// Subtracting the offset recovers the predecessor's index before
							// shifting. Example: predecessor at 4 and group range [4,6] at offset
							// 0 → offset 1.
							final int index = nodeIndices[( (Node)predecessor ).index()] - offset;
							if ( index == -1 || index == minIndices[sub.index] )
							{
								++offset;
							}
						}
						else if ( maxIndices[( (GroupLayoutInfo)predecessor ).index] == minIndices[sub.index] )
						{
							++offset;
						}
					}
				}
				// The group's own members are shifted before the gap after it is decided.
				offset = orderGroupChildren( sub, layer, nodeIndices, minIndices, maxIndices, comparator, offset );
				// space inserted after the group
				if ( isGroup && i < toSort.size() - 1 )
				{
					Object successor = toSort.get( i + 1 );
					if ( successor instanceof Node )
					{
						// A successor at or before the group's highest position gets a gap.
						if ( nodeIndices[( (Node)successor ).index()] <= maxIndices[sub.index] )
						{
							++offset;
						}
					}
					else if ( minIndices[( (GroupLayoutInfo)successor ).index] <= maxIndices[sub.index] )
					{
						++offset;
					}
				}
			}
			else
			{
				final Node node = (Node)item;
				final int oldIndex = nodeIndices[node.index()];
				// Negative indices mark nodes not taken into account and are left as they are.
				if ( oldIndex >= 0 )
				{
					nodeIndices[node.index()] = oldIndex + offset;
				}
			}
		}
		return offset;
	}

	/**
	 * Sets the group's range for one layer from its leaves' non-negative indices and its
	 * subgroups' ranges. An empty group keeps MAX_VALUE and −1.
	 */
	private final void computeGroupRange( GroupLayoutInfo groupInfo, int[] nodeIndices, int layer, int[] minIndices, int[] maxIndices )
	{
		minIndices[groupInfo.index] = Integer.MAX_VALUE;
		maxIndices[groupInfo.index] = -1;
		for ( ListCell cell = groupInfo.getLayerChildren( layer ).firstCell(); cell != null; cell = cell.succ() )
		{
			if ( cell.getInfo() instanceof GroupLayoutInfo )
			{
				GroupLayoutInfo sub = (GroupLayoutInfo)cell.getInfo();
				computeGroupRange( sub, nodeIndices, layer, minIndices, maxIndices );
				if ( minIndices[sub.index] >= 0 )
				{
					minIndices[groupInfo.index] = Math.min( minIndices[groupInfo.index], minIndices[sub.index] );
				}
				if ( maxIndices[sub.index] >= 0 )
				{
					maxIndices[groupInfo.index] = Math.max( maxIndices[groupInfo.index], maxIndices[sub.index] );
				}
			}
			else
			{
				final int nodeIndex = nodeIndices[( (Node)cell.getInfo() ).index()];
				if ( nodeIndex >= 0 )
				{
					minIndices[groupInfo.index] = Math.min( minIndices[groupInfo.index], nodeIndex );
					maxIndices[groupInfo.index] = Math.max( maxIndices[groupInfo.index], nodeIndex );
				}
			}
		}
	}

	/**
	 * Null when grouping is inactive or the node is not a group node.
	 */
	GroupLayoutInfo getGroupInfo( Node node )
	{
		if ( !isActive() )
		{
			return null;
		}
		return (GroupLayoutInfo)groupData.infoByGroupNode.get( node );
	}

	/**
	 * Grouping is active as soon as the root reports at least one group.
	 */
	public boolean isActive()
	{
		return groupData.hasGroups();
	}

	/**
	 * Visits every leaf below node's group together with its direct parent group node.
	 */
	public void visitDecendants( Node node, IVisitor visitor )
	{
		if ( !isActive() )
		{
			return;
		}
		visitGroupChildren( getGroupInfo( node ), visitor );
	}

	/**
	 * Depth first, in child order. The root's direct leaves are reported with the root's group
	 * node, which ParentGroupVisitor treats as null.
	 */
	private final void visitGroupChildren( GroupLayoutInfo groupInfo, IVisitor visitor )
	{
		if ( !isActive() )
		{
			return;
		}
		for ( Iterator it = groupInfo.getChildren().iterator(); it.hasNext(); )
		{
			Object item = it.next();
			if ( item instanceof Node )
			{
				visitor.visit( (Node)item, groupInfo.groupNode );
			}
			else if ( item instanceof GroupLayoutInfo )
			{
				visitGroupChildren( (GroupLayoutInfo)item, visitor );
			}
		}
	}

	/**
	 * Only leaves are collected; nested group nodes are not included.
	 */
	public NodeList getDecendants( Node node )
	{
		if ( !isActive() )
		{
			return null;
		}
		NodeList nodes = new NodeList();
		visitGroupChildren( getGroupInfo( node ), new NodeCollector( nodes ) );
		return nodes;
	}

	/**
	 * Direct children only, with each subgroup represented by its group node; node must be a group
	 * node.
	 */
	public NodeList getChildren( Node node )
	{
		if ( !isActive() )
		{
			return null;
		}
		GroupLayoutInfo groupInfo = getGroupInfo( node );
		NodeList nodes = new NodeList();
		for ( Iterator it = groupInfo.getChildren().iterator(); it.hasNext(); )
		{
			Object item = it.next();
			if ( item instanceof Node )
			{
				nodes.add( item );
			}
			else
			{
				nodes.add( ( (GroupLayoutInfo)item ).groupNode );
			}
		}
		return nodes;
	}

	/**
	 * Null when inactive; otherwise the group node of the innermost enclosing group.
	 */
	public Node getParentNode( Node node )
	{
		if ( !isActive() )
		{
			return null;
		}
		GroupLayoutInfo groupInfo = groupData.getEnclosingGroup( node );
		return groupInfo.groupNode;
	}

	/**
	 * Climbs from child's parent until it meets node or runs out. A null node therefore matches
	 * every child, and a node is not its own descendant.
	 */
	public boolean isDescendant( Node child, Node node )
	{
		// node is an ancestor of child if child belongs to node or some subgroup of node
		Node parent = getParentNode( child );
		while ( node != parent && parent != null )
		{
			parent = getParentNode( parent );
		}
		return parent == node;
	}

	boolean isEdgeInGroup( Node node, Edge edge )
	{
		// A null group stands for the whole graph, which contains every edge.
		if ( node == null ) // wasn't assigned to a group
		{
			return true;
		}
		Node source = edge.source();
		Node target = edge.target();
		return isDescendant( source, node ) && isDescendant( target, node );
	}

	/**
	 * Callback for visitGroupChildren, receiving a leaf and its direct parent group node.
	 */
	public interface IVisitor
	{
		void visit( Node node, Node group );
	}

	/**
	 * Appends every visited leaf to the given list.
	 */
	private static final class NodeCollector implements IVisitor
	{
		private final NodeList nodes;

		public NodeCollector( NodeList nodes )
		{
			this.nodes = nodes;
		}

		@Override
		public final void visit( Node node, Node group )
		{
			nodes.add( node );
		}
	}

	/**
	 * Climbs from a leaf through getParentNode and records the outermost ancestor, or the leaf
	 * itself at top level.
	 */
	private static final class ParentGroupVisitor implements IVisitor
	{
		private final GroupingSupport owner;
		private final List result;

		public ParentGroupVisitor( GroupingSupport owner, List result )
		{
			this.owner = owner;
			this.result = result;
		}

		@Override
		public final void visit( Node node, Node group )
		{
			// A null group means the node sits at top level.
			if ( group == null )
			{
				result.add( node );
			}
			else
			{
				visit( group, owner.getParentNode( group ) );
			}
		}
	}

	/**
	 * Only getBool is answered, through the owner's group map.
	 */
	private static final class GroupNodeDataProvider extends DataProviderAdapter
	{
		private final GroupingSupport owner;

		public GroupNodeDataProvider( GroupingSupport supp )
		{
			this.owner = supp;
		}

		@Override
		public boolean getBool( Object node )
		{
			return owner.isGroupNode( (Node)node );
		}
	}

	/**
	 * Key for sharing proxies between edge ends that have the same node and the same edge group
	 * id; owner is not part of equality.
	 */
	static class GroupEdgeKey
	{
		public final Object nodeKey;
		public final Object groupKey;
		private final GroupingSupport owner;

		public GroupEdgeKey( GroupingSupport owner, Object nodeKey, Object groupKey )
		{
			this.owner = owner;
			this.nodeKey = nodeKey;
			this.groupKey = groupKey;
		}

		@Override
		public boolean equals( Object obj )
		{
			if ( this == obj )
			{
				return true;
			}
			if ( obj == null || getClass() != obj.getClass() )
			{
				return false;
			}

			GroupEdgeKey that = (GroupEdgeKey)obj;

			// Null keys are equal only to null.
			if ( nodeKey != null ? !( nodeKey.equals( that.nodeKey ) ) : that.nodeKey != null )
			{
				return false;
			}
			return groupKey != null ? groupKey.equals( that.groupKey ) : that.groupKey == null;
		}

		@Override
		public int hashCode()
		{
			int result;
			result = ( nodeKey != null ? nodeKey.hashCode() : 0 );
			// The usual 31-based combination of the two key hashes.
			result = 31 * result + ( groupKey != null ? groupKey.hashCode() : 0 );
			return result;
		}
	}

	/**
	 * Records an edge end moved from a proxy onto a border node. processSelfLoops makes two
	 * records for a loop edge, and restoring them in order moves the source end and then the
	 * target end back.
	 */
	static class EdgeProxy
	{
		public final Edge edge;
		public final Node proxy;
		public final Node endpoint;
		private final GroupingSupport owner;

		/**
		 * Create edge proxies that are restored after layout
		 *
		 * @param anEdge     an edge that was moved from the proxy to the endpoint
		 * @param aProxyNode the proxy node
		 * @param anEndpoint the node the edge is currently attached to instead of the proxy
		 */
		public EdgeProxy( GroupingSupport owner, Edge anEdge, Node aProxyNode, Node anEndpoint )
		{
			this.owner = owner;
			edge = anEdge;
			proxy = aProxyNode;
			endpoint = anEndpoint;
		}

		/**
		 * Moves the edge back from the endpoint to the proxy and places the proxy at the endpoint
		 */
		public final void restoreEndpoint()
		{
			// The edge must still touch the border node; otherwise the move cannot be undone.
			if ( edge.source() != endpoint && edge.target() != endpoint )
			{
				throw new RuntimeException( "Edge should contain endpoint " + endpoint );
			}

			// The proxy may have been hidden when it lost its last edge.
			if ( !owner.layoutGraph.contains( proxy ) )
			{
				owner.layoutGraph.unhide( proxy );
			}

			// The proxy takes the border node's size and centre, so the edge end stays where it
			// was drawn.
			owner.layoutGraph.setSize( proxy, owner.layoutGraph.getSize( endpoint ) );
			owner.layoutGraph.setCenter( proxy, owner.layoutGraph.getCenter( endpoint ) );

			// The source end is checked first, so for a loop at the border node the first record
			// restores the source end.
			boolean source = edge.source() == endpoint;

			if ( source )
			{
				owner.layoutGraph.changeEdge( edge, proxy, edge.target() );
			}
			else
			{
				owner.layoutGraph.changeEdge( edge, edge.source(), proxy );
			}
		}
	}
}
