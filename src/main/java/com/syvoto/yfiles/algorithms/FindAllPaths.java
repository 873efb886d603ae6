package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class FindAllPaths
{

  /**  
   * Finds all paths between two nodes in the same strongly connected component
   * of a directed graph, or between two arbitrary nodes in an undirected graph.
   * If (s == t) then all cycles through the common node are returned.
   *  
   * Restrictions:
   * 
   * <ul>
   * <li> <code>source</code> and <code>target</code> need to be in the same strongly
   * connected component of <code>graph</code> unless <code>directed</code> is false.</li>
   * 
   * <li> Otherwise, only edges of the biconnected components along a path between
   * <code>source</code> and <code>target</code> are used.</li>
   * </ul>
   * 
   * @param filter if not <code>null</code>, only paths accepted by this filter are returned
   * @return all paths between <code>source</code> and <code>target</code>.
   * Every path is stored in a separate <code>EdgeList</code>.
   */
  public static final EdgeList[] findAllPaths( final Graph graph, final Node source, final Node target, final boolean directed, IFilter filter )
  {
    final ArrayList paths = new ArrayList();
    // The constructor already positions the cursor on the first path, or leaves it not ok when
    // there is none.
    for( ICursor p_cursor = new AllPathsCursor( graph, source, target, directed, filter ); p_cursor.ok(); p_cursor.next() )
    {
      paths.add( p_cursor.current() );
    }

    // An empty result gives a zero-length array, never null.
    return (EdgeList[])paths.toArray( new EdgeList[ paths.size() ] );
  }

  /**
   * Creates a cursor over all paths between <code>source</code>
   * and <code>target</code>.
   * 
   * Restrictions: see method {@link #findAllPaths findAllPaths(Graph, Node, Node, boolean, IFilter)}.
   */
  public static final ICursor createPathCursor(final Graph graph,
      final Node source, final Node target, final boolean directed)
  {
    return new AllPathsCursor( graph, source, target, directed, null );
  }

  /** Marks the edges that may not be used by any path between source and target. */
  public static final IDataProvider computeExcludedEdges(
          final Graph graph, final Node source, final Node target, 
          final boolean directed)
  {
    // All entries start false, so only explicitly marked edges are excluded.
    final IEdgeMap excluded = Maps.createIndexEdgeMap( new boolean[ graph.edgeCount() ] );

    if( directed )
    {
      markCrossComponentEdges( graph, source, target, excluded );
      return excluded;
    }
    markNonPathBlockEdges( graph, source, target, excluded );
    
    return excluded;
  }

  /**
   * Finds all edges that cannot be part of a directed path
   * between two nodes.
   */
  private static final void markCrossComponentEdges( final Graph graph,
      final Node source, final Node target, final IEdgeMap excluded )
  {
    // a temporary reverse edge puts source and target into one strongly
    // connected component whenever target is reachable from source
    final Edge reverse = graph.createEdge( target, source );
    
    // Components are stored by node index, so removing the temporary edge afterwards leaves them
    // valid.
    final INodeMap components = Maps.createIndexNodeMap( new int[ graph.nodeCount() ] );
    GraphConnectivity.stronglyConnectedComponents( graph, components );
    graph.removeEdge( reverse );
    
    int cnt = 0;

    // all edges that are outside source's strongly connected component
    // may not be used at all
    final int sourceBlock = components.getInt( source );
    for ( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
    {
      final Edge e = ec.edge();
      // If target ended up in a different component, no directed path exists, and every edge is
      // excluded.
      if ( sourceBlock != components.getInt( target ) || 
          components.getInt( e.source() ) != sourceBlock || 
          components.getInt( e.target() ) != sourceBlock )
      {
        excluded.setBool( e, true );
      }

      if ( excluded.getBool( e ) )
      {
        ++cnt;
      }
    }
  }

  /**
   * This procedure simply computes all biconnected components
   * of graph and lets only edges in the components touched by a path
   * between source and target be used.
   */
  private static final void markNonPathBlockEdges( final Graph graph,
      final Node source, final Node target, final IEdgeMap excluded )
  {
    final IEdgeMap components = Maps.createIndexEdgeMap( new int[ graph.edgeCount() ] );
    GraphConnectivity.biconnectedComponents( graph, components );

    // For a cycle search, the edges incident to source select the biconnected components that a
    // cycle through it can use.
    final EdgeList cc = (source == target) ? new EdgeList( source.getEdgeCursor() )
                                           : Paths.findPath( graph, source, target, false );

    final Set ccids = new HashSet();
    for ( IEdgeCursor ec = cc.edges(); ec.ok(); ec.next() )
    {
      // Only the component ids of one source-target path are collected. Components are later
      // admitted by id only.
      ccids.add( new Integer( components.getInt( ec.edge() ) ) );
    }

    int cnt = 0;
    for ( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
    {
      final Edge e = ec.edge();
      if ( !ccids.contains( new Integer( components.getInt( e ) ) ) )
      {
        excluded.setBool( e, true );
      }

      if ( excluded.getBool( e ) )
      {
        ++cnt;
      }
    }
  }

  public static class AllPathsCursor implements ICursor
  {
    public final Graph graph;
    public final Node startNode;
    public final Node endNode;
    public final boolean directed;
    
    public EdgeList currentPath;
    
    private EdgeList pathEdges;
    private NodeList nodeStack;
    private INodeMap visited;
    private INodeMap edgeCursors;
    
    private IFilter filter;
    
    private IDataProvider excluded;
    
    public AllPathsCursor( final Graph graph, final Node source, final Node target,
              final boolean directed, final IFilter p_filter )
    {
      if ( graph == null || source == null || target == null )
      {
        throw new IllegalArgumentException( "Arguments need to be non-null" );
      }
      
      // Computed once per cursor. toFirst reuses it, so graph changes after construction are not
      // reflected.
      this.excluded = computeExcludedEdges( graph, source, target, directed );
      this.graph = graph;
      this.startNode = source;
      this.endNode = target;
      this.directed = directed;
      
      this.filter = p_filter;
      
      toFirst();
    }
    
    @Override
    public void toFirst()
    {
      // Fresh maps on every restart, so no visited marks or cursor positions survive from an
      // earlier traversal.
      this.visited = Maps.createIndexNodeMap( new boolean[ graph.nodeCount() ] );

      this.edgeCursors = Maps.createIndexNodeMap( new IEdgeCursor[ graph.nodeCount() ] );
      for ( final INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
      {
        final Node node = nc.node();
        // Directed searches follow out-edges only. Undirected searches use every incident edge and
        // move to the opposite end.
        edgeCursors.set( node,
            directed ? node.getOutEdgeCursor() : node.getEdgeCursor()
        );
      }
      
      nodeStack = new NodeList();
      visited.setBool( startNode, true );
      nodeStack.push( startNode );      
      pathEdges = new EdgeList();
      
      currentPath = findNextPath();
    }

    @Override
    public void next()
    {
      currentPath = findNextPath();
    }
    
    /**
     * Method used to create the next path in the ICursor function.
     * Runs through the graph and tries to find paths according to our
     * model.
     */
    private final EdgeList findNextPath()
    {
      Edge current;
      Node n, m;
      IEdgeCursor ec;

      // Iterative depth-first search whose state persists between calls. nodeStack holds the
      // ancestors of the node being expanded, and each node keeps its own edge cursor, so a search
      // paused after a path is found resumes exactly where it stopped.
      while( !nodeStack.isEmpty() )
      {
        n = nodeStack.popNode();

        ec = (IEdgeCursor)edgeCursors.get( n );
        while( ec.ok() )
        { 
          // current edge
          current = ec.edge();

          // Excluded edges are skipped but still advance the cursor.
          if( excluded != null && excluded.getBool( current ) )
          {
            ec.next();
            continue;
          }

          // one direction in the undirected case
          m = current.opposite(n);

          // This check comes before the visited test, so endNode only ever closes a path and is
          // never expanded. When startNode equals endNode, the start is already marked visited, so
          // this branch is the only way back to it.
          if ( m == endNode )
          {
            // when looking for cycles, do not return along the edge just used
            if ( ( startNode == endNode ) && ( !pathEdges.isEmpty() ) && ( current == pathEdges.lastEdge() ) )
            {
              ec.next();
              continue;
            }

            pathEdges.add( current );

            ec.next();

            // filter is null for example when creating a cursor for all paths
            if( filter == null || filter.accept( pathEdges ) )
            {
              // Pushing n here lets the next call resume expanding n with its cursor already past
              // the edge just returned.
              nodeStack.push( n );
              // Copied because pathEdges is mutated as the search continues.
              EdgeList result = new EdgeList( pathEdges );

              pathEdges.popLast();
              return result;
            }

            // the cursor has already been advanced above
            pathEdges.popLast();
          }
          else if( !visited.getBool( m ) )
          {
            visited.setBool( m, true );
            nodeStack.push( n );
            pathEdges.add( current );

            ec.next();
            // Descend into m. Its cursor is at its first edge, either fresh or rewound when m was
            // last backtracked.
            ec = (IEdgeCursor)edgeCursors.get( m );
            n = m;
          }
          else
          {
            ec.next();
          }
        }

        // the edge cursor has "unwrapped" and will be reset now.        
        if ( !pathEdges.isEmpty() )
        {
          // The edge that led into n is dropped. The list is empty only when n is startNode.
          pathEdges.removeCell( pathEdges.lastCell() );
        }
        // Unmarking n and rewinding its cursor lets n appear again on other paths reached through
        // different ancestors.
        visited.setBool( n, false );
        ec.toFirst();
      }

      return null;
    }

    @Override
    public boolean ok()
    {
      return currentPath != null;
    }

    @Override
    public int size()
    {
      int result = 0;
      
      // Counts paths by running a separate cursor with the same filter to the end. The cost is a full
      // enumeration, and this cursor's position is unchanged.
      ICursor temp = new AllPathsCursor( graph, startNode, endNode, directed, filter );
      for( ; temp.ok(); temp.next() )
      {
        result++;
      }
      return result;
    }

    @Override
    public void toLast()
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public void prev()
    {
      throw new UnsupportedOperationException();
    }

    @Override
    public Object current()
    {
      return currentPath;
    }
    
  }
}
