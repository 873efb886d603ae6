/*
 * Hides nodes and edges of one graph, records each hidden element, and can reinsert them later.
 * Every hide call pushes the element onto hiddenEdges or hiddenNodes. It then hides the element in
 * the graph or removes it, depending on the event mode. The unhide methods pop or remove entries
 * from those lists and reinsert each element through the matching graph call. A node is hidden
 * only after its edges, and unhideAll restores nodes before edges, so an edge is never reinserted
 * ahead of its end nodes. The static helpers hide or restore the subgraph of an edge cursor
 * directly on a graph and keep no record.
 */
package com.syvoto.yfiles.algorithms;

/**
 * This class provides services that simplify the hiding of subgraphs and their
 * eventual subsequent reactivation.
 */
public class GraphHider
{
	private Graph graph;
	/**
	 * Stack of edges hidden through this hider, in hide order. It can still hold edges that were
	 * reinserted some other way, which is why the unhide loops test graph membership first.
	 */
	protected EdgeList hiddenEdges;
	/**
	 * Stack of nodes hidden through this hider. It is kept separate from the edges so that nodes
	 * can be restored before any edge that needs them.
	 */
	protected NodeList hiddenNodes;

	/**
	 * True selects graph.hide/unhide, false selects removal and reinsertion. The flag is read at
	 * every call, so changing it between a hide and its unhide makes the two steps use different
	 * graph calls.
	 */
	private boolean suppressGraphEvents = true;


	/**
	 * Creates a new GraphHider for the given graph.
	 */
	public GraphHider( Graph g )
	{
		graph = g;
		hiddenEdges = new EdgeList();
		hiddenNodes = new NodeList();
	}

	/**
	 * Returns whether hiding and unhiding is done by removing and reinserting the
	 * elements, so that the graph reports them as regular removals and insertions.
	 * Otherwise the graph's own <code>hide()</code> and <code>unhide()</code> methods are used.
	 * <p>
	 * The default value is <code>false</code>.
	 * </p>
	 * 
	 * @see #setFireGraphEvents(boolean)
	 */
	public boolean isFireGraphEvents()
	{
		return !suppressGraphEvents;
	}

	/**
	 * Sets whether hiding and unhiding is done by removing and reinserting the
	 * elements, so that the graph reports them as regular removals and insertions.
	 * Otherwise the graph's own <code>hide()</code> and <code>unhide()</code> methods are used.
	 * <p>
	 * The default value is <code>false</code>.
	 * </p>
	 * 
	 * @see #isFireGraphEvents()
	 */
	public void setFireGraphEvents( boolean fireGraphEvents )
	{
		suppressGraphEvents = !fireGraphEvents;
	}


	/**
	 * Hides all nodes.
	 */
	public void hideAll()
	{
		// Goes through hide(Node), so each node's incident edges are hidden and recorded as well.
		for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
		{
			hide( nc.node() );
		}
	}


	/**
	 * Hides all edges, but keeps all nodes.
	 */
	public void hideEdges()
	{
		for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
		{
			hide( ec.edge() );
		}
	}


	/**
	 * Looks for all self-loops and hides them.
	 */
	public void hideSelfLoops()
	{
		for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
		{
			if( ec.edge().isSelfLoop() )
			{
				hide( ec.edge() );
			}
		}
	}


	/**
	 * Simplifies the graph by hiding all self-loops and multiple edges.
	 */
	public void simplifyGraph()
	{
		// Self-loops are hidden first, so the multiple-edge pass never has to treat a loop as a
		// parallel edge.
		hideSelfLoops();
		hideMultipleEdges();
	}


	/**
	 * Searches for all multiple edges and hides them.
	 */
	public void hideMultipleEdges()
	{
		// Maps each neighbour of the node being processed to the first edge seen towards it.
		// Entries are null again once that node is done.
		INodeMap markerMap = graph.createNodeMap();

		for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
		{
			Node n = nc.node();
			// keep the first edge to each neighbour and hide any further ones
			for( IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next() )
			{
				Edge e = ec.edge();
				Node opposite = e.opposite( n );
				Edge marked = (Edge) markerMap.get( opposite );
				// An edge that finds itself as the marker is left alone; any other edge to an
				// already marked neighbour is a parallel edge. Example: three edges from u to v
				// keep the first and hide the other two.
				if( marked != e )
				{
					if( marked == null )
					{
						markerMap.set( opposite, e );
					}
					else
					{
						hide( e );
					}
				}
			}
			// reset the markers before processing the next node
			for( IEdgeCursor ec = n.getEdgeCursor(); ec.ok(); ec.next() )
			{
				// Each marker was set by an edge that this loop kept, so walking n's edges again
				// reaches and clears every one of them.
				markerMap.set( ec.edge().opposite( n ), null );
			}
		}

		// The temporary map is released once every node has been handled.
		graph.disposeNodeMap( markerMap );
	}


	/**
	 * Unhides all nodes and all edges.
	 */
	public void unhideAll()
	{
		// Nodes come first so that each edge's end nodes are already back when the edge is
		// reinserted.
		unhideNodes();
		unhideEdges();
	}


	/**
	 * Unhides all nodes.
	 */
	public void unhideNodes()
	{
		while( !hiddenNodes.isEmpty() )
		{
			// Entries are popped whether or not they are reinserted, so the list is always empty
			// afterwards. A node the graph already contains is simply dropped.
			Node n = hiddenNodes.popNode();
			if( !graph.contains( n ) )
			{
				unhide( n );
			}
		}
	}


	/**
	 * Unhides all edges. Only those edges that are not already
	 * contained in the graph are reinserted.
	 */
	public void unhideEdges()
	{
		while( !hiddenEdges.isEmpty() )
		{
			// Popping reverses the hide order. An edge already in the graph is discarded rather
			// than inserted a second time.
			Edge startCell = hiddenEdges.popEdge();

			if( !graph.contains( startCell ) )
			{
				unhide( startCell );
			}
		}
	}


	/**
	 * Completely hides the node and all associated edges.
	 * Neither node nor associated edges are interpreted by the associated
	 * graph any more. All hidden elements are managed by the hider.
	 */
	public void hide( Node n )
	{
		// In-edges are hidden first, then out-edges, and the node last, so the node has no visible
		// edges when it goes. All of those edges land on hiddenEdges for later restoration.
		for( Edge currentEdge = n.firstInEdge(); currentEdge != null; )
		{
			final Edge edge2hide = currentEdge;
			currentEdge = currentEdge.nextInEdge();
			hiddenEdges.push( edge2hide );
			if ( suppressGraphEvents )
				graph.hide( edge2hide );
			else
				graph.removeEdge( edge2hide );
		}
		for( Edge currentEdge = n.firstOutEdge(); currentEdge != null; )
		{
			final Edge edge2hide = currentEdge;
			// advance before hiding, as hiding detaches the edge
			currentEdge = currentEdge.nextOutEdge();
			hiddenEdges.push( edge2hide );
			if ( suppressGraphEvents )
				graph.hide( edge2hide );
			else
				graph.removeEdge( edge2hide );
		}

		hiddenNodes.push( n );
		// Same mode choice as for the edges: hide the node in place, or remove it so the graph
		// reports a removal.
		if ( suppressGraphEvents )
			graph.hide( n );
		else
			graph.removeNode( n );
	}


	/**
	 * Completely hides the edge.
	 * The edge is not interpreted by the associated graph any more.
	 * The hidden edge is managed by the hider.
	 */
	public void hide( Edge e )
	{
		// There is no check for an edge already recorded. unhideEdges() copes with repeats because
		// it skips edges the graph already contains.
		hiddenEdges.push( e );
		if ( suppressGraphEvents )
			graph.hide( e );
		else
			graph.removeEdge( e );
	}


	/**
	 * Completely hides the edges.
	 * @see #hide(Edge)
	 */
	public void hide( EdgeList l )
	{
		// Walks the list cells directly and hides each edge in list order.
		for( ListCell n = l.firstCell(); n != null; n = n.succ() )
		{
			hide( (Edge) n.getInfo() );
		}
	}


	/**
	 * Completely hides the nodes.
	 * @see #hide(Node)
	 */
	public void hide( NodeList l )
	{
		for( ListCell n = l.firstCell(); n != null; n = n.succ() )
		{
			hide( (Node) n.getInfo() );
		}
	}


	/**
	 * Completely hides the edge subgraph represented by the EdgeCursor.
	 * @see #hide(Edge)
	 */
	public void hide( IEdgeCursor ec )
	{
		// Consumes the cursor from its current position; it is not reset first, unlike in the
		// static helpers.
		for( ; ec.ok(); ec.next() )
		{
			hide( ec.edge() );
		}
	}


	/**
	 * Completely hides the subgraph represented by the NodeCursor.
	 * @see #hide(Node)
	 */
	public void hide( INodeCursor nc )
	{
		for( ; nc.ok(); nc.next() )
		{
			hide( nc.node() );
		}
	}


	/**
	 * Completely hides the subgraph represented by the Cursor. The Cursor has to
	 * provide nodes or edges.
	 * @see #hide(Node)
	 * @see #hide(Edge)
	 */
	public void hide( ICursor c )
	{
		for( ; c.ok(); c.next() )
		{
			Object o = c.current();
			if( o instanceof Node )
			{
				hide( (Node) o );
			}
			else if( o instanceof Edge )
			{
				hide( (Edge) o );
			}
			else
			{
				// Elements handled before this point stay hidden when the exception ends the loop.
				throw new ClassCastException( "Node or Edge expected" );
			}
		}
	}


	/**
	 * Reinserts the subgraph represented by the EdgeCursor.
	 * Edges and nodes that are already in the graph are left untouched.
	 */
	public static final void unhideSubgraph( Graph g, IEdgeCursor ec )
	{
		// toFirst() restarts the cursor, so the whole edge set is used no matter where the cursor
		// stood. End nodes are restored before the edge that joins them. Nothing is recorded,
		// since this works on g directly.
		for( ec.toFirst(); ec.ok(); ec.next() )
		{
			Edge e = ec.edge();
			if( !g.contains( e.source() ) )
			{
				g.unhide( e.source() );
			}
			if( !g.contains( e.target() ) )
			{
				g.unhide( e.target() );
			}
			if( !g.contains( e ) )
			{
				g.unhide( e );
			}
		}
	}


	/**
	 * Hides the subgraph represented by the EdgeCursor. End nodes that
	 * are left without edges are hidden too.
	 */
	public static final void hideSubgraph( Graph g, IEdgeCursor ec )
	{
		// Works on g directly, outside any hider. After its edge is hidden, each end node whose
		// degree has dropped to 0 is hidden too; for example, a leaf reached only by e.
		for( ec.toFirst(); ec.ok(); ec.next() )
		{
			Edge e = ec.edge();
			if( g.contains( e ) )
			{
				g.hide( e );
			}
			if( g.contains( e.source() ) && e.source().degree() == 0 )
			{
				g.hide( e.source() );
			}
			if( g.contains( e.target() ) && e.target().degree() == 0 )
			{
				g.hide( e.target() );
			}
		}
	}


	/**
	 * Returns the graph associated with this instance.
	 * @return the graph used by this instance.
	 */
	public Graph getGraph()
	{
		return graph;
	}


	/**
	 * Reinserts a hidden edge into the associated graph.
	 */
	protected void unhide( Edge e )
	{
		// Mirrors hide(Edge): graph.unhide in the default mode, reInsertEdge when events are
		// fired.
		if ( suppressGraphEvents )
			graph.unhide( e );
		else
			graph.reInsertEdge( e );
	}


	/**
	 * Reinserts a hidden edge into the associated graph.
	 */
	public void unhideEdge( Edge e )
	{
		// only unhide e if e is still hidden
		if( e.getGraph() == null )
		{
			unhide( e );
		}
		// e is no longer hidden, so drop it from the list
		hiddenEdges.remove( e );
	}


	/**
	 * Reinserts a set of hidden edges into the associated graph.
	 */
	public void unhideEdges( EdgeList el )
	{
		// Collects only the edges this call actually reinserted. Listed edges that were already in
		// the graph are not cleared from hiddenEdges here.
		EdgeList removed = new EdgeList();

		for( ListCell n = el.firstCell(); n != null; n = n.succ() )
		{
			final Edge e = (Edge) n.getInfo();
			// only unhide e if e is still hidden
			if( e.getGraph() == null )
			{
				unhide( e );
				removed.add( e );
			}
		}

		// mark the edges that have been unhidden
		IEdgeMap removedMap = Maps.createIndexEdgeMap(new boolean[graph.edgeCount()]);

		// The boolean array behind the map is indexed by edge index. It is sized after
		// reinsertion, so it covers the edges just brought back.
		for( ListCell n = removed.firstCell(); n != null; n = n.succ() )
		{
			removedMap.setBool( n.getInfo(), true );
		}

		// drop the unhidden edges from the list of hidden edges
		for( ListCell cell = hiddenEdges.firstCell(); cell != null; )
		{
			Edge h = (Edge) cell.getInfo();
			// The graph test runs first, so the index-based map is only read for edges that belong
			// to the graph again. Entries that are still hidden are kept.
			if( h.getGraph() == graph && removedMap.getBool( h ) )
			{
				hiddenEdges.removeCell( cell );
			}
			cell = cell.succ();
		}
	}


	/**
	 * Reinserts a set of hidden nodes into the associated graph. If
	 * unhideConnectingEdges is true all interconnecting hidden edges are
	 * unhidden too.
	 */
	public void unhideNodes( NodeList nl, boolean unhideConnectingEdges )
	{
		// Holds only the nodes this call reinserted; later they decide which hidden edges count as
		// connecting.
		final NodeList removed = new NodeList();

		for( ListCell n = nl.firstCell(); n != null; n = n.succ() )
		{
			final Node node = (Node) n.getInfo();
			// only unhide node if node is still hidden
			if( node.getGraph() == null )
			{
				unhide( node );
				removed.add( node );
			}
		}

		// mark the nodes that have been unhidden
		final INodeMap removedMap = Maps.createIndexNodeMap(new boolean[graph.nodeCount()]);

		// Marks those nodes in a boolean array indexed by node index, sized to the node count
		// after reinsertion.
		for( ListCell node = removed.firstCell(); node != null; node = node.succ() )
		{
			removedMap.setBool( node.getInfo(), true );
		}

		ListCell cell;

		// drop every node that is back in the graph from the list of hidden nodes
		for( cell = hiddenNodes.firstCell(); cell != null; cell = cell.succ() )
		{
			final Node h = (Node) cell.getInfo();
			// This also drops nodes that came back by other means, not only those in nl.
			if( h.getGraph() == graph )
			{
				hiddenNodes.removeCell( cell );
			}
		}
		if( !unhideConnectingEdges )
		{
			return;
		}

		// An edge is restored only when both end nodes are in the graph and at least one was
		// reinserted by this call. Example: with u visible and v just unhidden, a hidden edge u-v
		// comes back, while one between two nodes that were both visible before stays hidden.
		for( cell = hiddenEdges.firstCell(); cell != null; cell = cell.succ() )
		{
			// unhide every hidden edge from List whose endnodes are
			// reinstantiated
			final Edge e = (Edge) cell.getInfo();
			if( e.source().getGraph() != graph || e.target().getGraph() != graph )
			{
				// endnodes are still hidden
				continue;
			}
			if( removedMap.getBool( e.target() ) || removedMap.getBool( e.source() ) )
			{
				hiddenEdges.removeCell( cell );
				unhide( e );
			}
		}
	}


	/**
	 * Reinserts a hidden node into the associated graph. If
	 * <CODE>unhideConnectingEdges</CODE> is <CODE>true</CODE>, all
	 * interconnecting hidden edges are unhidden too.
	 */
	public void unhideNode( Node n, boolean unhideConnectingEdges )
	{
		// only unhide n if n is still hidden
		if( n.getGraph() == null )
		{
			unhide( n );
		}
		// The entry is removed from the list even when n was already in the graph.
		hiddenNodes.remove( n );

		if( !unhideConnectingEdges )
		{
			return;
		}

		for( ListCell cell = hiddenEdges.firstCell(); cell != null; cell = cell.succ() )
		{
			// all hidden edges from List get unhide, whose endnodes are
			// reinstantiated
			Edge e = (Edge) cell.getInfo();
			// Restores hidden edges that join n to a node in the graph, including a self-loop at
			// n, since n is back by now. Edges to nodes that are still hidden stay on the list.
			if( ( ( e.source() == n ) && e.target().getGraph() == graph ) || ( ( e.target() == n ) && e.source().getGraph() == graph ) )
			{
				hiddenEdges.removeCell( cell );
				unhide( e );
			}
		}
	}


	/**
	 * Reinserts a hidden node into the associated graph.
	 */
	protected void unhide( Node n )
	{
		// Mirrors hide(Node): graph.unhide in the default mode, reInsertNode when events are
		// fired.
		if( suppressGraphEvents )
			graph.unhide( n );
		else
			graph.reInsertNode( n );
	}


	/**
	 * Returns the set of currently hidden nodes associated with this GraphHider.
	 * @return the set of currently hidden nodes associated with this GraphHider.
	 */
	public INodeCursor hiddenNodes()
	{
		// Can include nodes the graph contains again, since the list is only cleaned by the unhide
		// methods.
		return hiddenNodes.nodes();
	}


	/**
	 * Returns the set of currently hidden edges associated with this GraphHider.
	 * @return the set of currently hidden edges associated with this GraphHider.
	 */
	public IEdgeCursor hiddenEdges()
	{
		return hiddenEdges.edges();
	}
}
