/*
 * Reroutes only the part of the graph around the selected nodes or edges when the wrapped
 * orthogonal router does not route every edge and the graph is large enough. doLayout first finds
 * the router by walking down the chain of core stages and checks the reduction conditions. If they
 * hold, it collects the affected nodes and grows their bounding box by a margin. It then hides
 * every edge whose path misses that box and every node outside it that no remaining edge touches,
 * and frames the box with four temporary nodes. Only then does the core layout run, after which
 * the frame nodes are removed and the hidden elements are restored.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.GraphHider;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.ILayoutStage;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutTool;

import java.util.HashSet;
import java.util.Set;

/**
 * Layout stage that restricts the orthogonal edge router to
 * an area around the selected nodes or edges.
 *
 * <p>
 * All nodes and edges outside of that area are hidden while the core layout algorithm runs,
 * and the area is fenced in by temporary border nodes.
 * The reduction is only applied if the router does not route all edges and the graph
 * has at least as many nodes and edges as the activation threshold.
 * </p>
 * @see OrthogonalEdgeRouter
 */
public class ReducedSphereOfActionStage extends AbstractLayoutStage
{

  /**
   * Minimum sum of node count and edge count from which the reduction is used; smaller graphs go
   * to the core layouter unchanged.
   */
  private int activationThreshold=200;

  /**
   * Create a new instance
   * @param layouter the core layout algorithm
   */
  public ReducedSphereOfActionStage( ILayouter layouter )
  {
    setCoreLayouter( layouter );
  }

  /**
   * Determines if this stage can perform its magic on the given graph.
   * @param graph the graph to check
   * @return true if this stage can perform its magic on the given graph
   */

  public boolean canLayout( LayoutGraph graph )
  {
    return getCoreLayouter().canLayout( graph ); 
  }

  /**
   * Hides the graph elements outside of the sphere of action, then calls the core layouter
   * and restores the graph afterwards.
   * @param graph the graph to lay out
   */

  public void doLayout( LayoutGraph graph )
  {
    // The router's sphere-of-action setting and selection keys decide whether a reduction applies
    // and which elements count as affected, so a missing router is an error rather than a
    // fallback.
    final OrthogonalEdgeRouter router = findOrthogonalRouter();
    if( router == null )
    {
      throw new IllegalStateException( "No OrthogonalEdgeRouter in coreLayouter" );
    }

    if( ! isReductionApplicable( graph, router ) )
    {
      getCoreLayouter().doLayout( graph );
      return; //we can not install sphere of action modifications, so just do normal routing
    }

    //determine sphere of action based on type of sphere of action
    final NodeList affectedNodes = new NodeList();
    // A selected node and all its neighbors are affected. A node may be added more than once,
    // which does not change the bounding box computed below.
    if( router.getSphereOfAction().value() == SphereOfAction.ROUTE_EDGES_AT_SELECTED_NODES.value() )
    {
      IDataProvider selectedNodesDp = graph.getDataProvider( router.getSelectedNodesDpKey() );

      if( selectedNodesDp != null )
      {
        for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
        {
          if( selectedNodesDp.getBool( nc.node() ) )
          {
            affectedNodes.add( nc.node() );

            for( INodeCursor ncsucc = nc.node().getNeighborCursor(); ncsucc.ok(); ncsucc.next() )
            {
              affectedNodes.add( ncsucc.node() );
            }
          }
        }
      }
    }
    // For selected edges, only the two end nodes of each selected edge are affected.
    if( router.getSphereOfAction().value() == SphereOfAction.ROUTE_SELECTED_EDGES.value() )
    {
      IDataProvider selectedEdgesDp = graph.getDataProvider( router.getSelectedEdgesDpKey() );
      if( selectedEdgesDp != null )
      {
        for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
        {
          if( selectedEdgesDp.getBool( ec.edge() ) )
          {
            affectedNodes.add( ec.edge().source() );
            affectedNodes.add( ec.edge().target() );
          }
        }
      }
    }

    //determine structure of sphere
    Rectangle2D affectedNodesBounds = LayoutTool.getBoundingBox( graph, affectedNodes.nodes() );

    // The margin is five times the router's minimum distance, but at least 50; a minimum distance
    // of 4 gives 50, and 15 gives 75.
    double distanceMargin = Math.max( router.getMinimumDistance() * 5, 50 );
    affectedNodesBounds.setFrame( affectedNodesBounds.getX( ) - distanceMargin,
                                  affectedNodesBounds.getY( ) - distanceMargin,
                                  affectedNodesBounds.getWidth( ) + 2 * distanceMargin,
                                  affectedNodesBounds.getHeight( ) + 2 * distanceMargin);

    //hide all nodes and edges that don't belong into the sphere of action
    GraphHider gh = new GraphHider( graph );
    
    //exempt end nodes of edges crossing the sphere of action from the following hiding loop 
    Set withinSphere=new HashSet();
    // Edges are handled before nodes so that withinSphere already holds every end node of a kept
    // edge. Such a node stays visible even when it lies outside the box, so no kept edge loses an
    // end.
    for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() )
    {
      Edge e = ec.edge();
      if( LayoutTool.pathIntersectsRect( graph, e, affectedNodesBounds ) )
      {
        withinSphere.add( e.source() );
        withinSphere.add( e.target() );
      }
      else
      {
        gh.hide( e );
      }
    }
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() )
    {
      final Node n = nc.node();
      INodeLayout nl = graph.getLayout( n );
      // Node boxes touching the grown rectangle stay visible; the others are hidden unless a kept
      // edge ends at them.
      if( affectedNodesBounds.intersects( nl.getX(), nl.getY(), nl.getWidth(), nl.getHeight() ) != true )
      {
        if( !withinSphere.contains(n) )
        {
          gh.hide( n );
        }
      }
    }

    //fill gaps from hidden nodes to sphere border
    Node left = graph.createNode();
    graph.setSize( left, 10, 20 + affectedNodesBounds.getHeight() );
    graph.setLocation( left, affectedNodesBounds.getX() - 10, affectedNodesBounds.getY() - 10 );
    Node right = graph.createNode();
    graph.setSize( right, 10, 20 + affectedNodesBounds.getHeight() );
    graph.setLocation( right, affectedNodesBounds.getX() + affectedNodesBounds.getWidth(), affectedNodesBounds.getY() - 10 );
    Node upper = graph.createNode();
    graph.setSize( upper, 20 + affectedNodesBounds.getWidth(), 10 );
    graph.setLocation( upper, affectedNodesBounds.getX() - 10, affectedNodesBounds.getY() - 10 );
    Node lower = graph.createNode();
    graph.setSize( lower, 20 + affectedNodesBounds.getWidth(), 10 );
    graph.setLocation( lower, affectedNodesBounds.getX() - 10, affectedNodesBounds.getY() + affectedNodesBounds.getHeight() );


    getCoreLayouter().doLayout( graph );

    //restore graph structure
    graph.removeNode( left );
    graph.removeNode( right );
    graph.removeNode( upper );
    graph.removeNode( lower );
    gh.unhideAll();
  }

  /**
   * Find an orthogonal router in the layout algorithms in use.
   * @return an orthogonal router in the layout algorithms in use. Null if none is found
   */
  OrthogonalEdgeRouter findOrthogonalRouter()
  {
    // Descends through getCoreLayouter of each stage. The first layouter that is not an
    // ILayoutStage ends the walk, and null is returned then.
    ILayouter currentLayouter = getCoreLayouter();
    while( currentLayouter instanceof ILayoutStage )
    {
      if( currentLayouter instanceof OrthogonalEdgeRouter )
      {
        return (OrthogonalEdgeRouter) currentLayouter;
       }
      currentLayouter = ((ILayoutStage) currentLayouter).getCoreLayouter();
    }
    //no orthogonal edge router
    return null;
  }

  /**
   * Determine if the conditions are met for this stage to work
   * @param graph the graph that will be laid out
   * @param router the router used during layouts
   * @return true, if the conditions are met for this stage to work
   */
  boolean isReductionApplicable( LayoutGraph graph, OrthogonalEdgeRouter router )
  {
    // Routing all edges has no smaller region to restrict to.
    if( router.getSphereOfAction().value() == SphereOfAction.ROUTE_ALL_EDGES.value() )
    {
      return false;
    }
    // With the default of 200, a graph with 120 nodes and 70 edges (190) is routed without
    // reduction, while 120 nodes and 80 edges (200) is reduced.
    if( graph.nodeCount() + graph.edgeCount() < getActivationThreshold() )
    {
      return false;
    }
    return true;
  }

  /**
   * Get activation threshold.
   * @return activation threshold
   */
  public int getActivationThreshold()
  {
    return activationThreshold;
  }

  /**
   * Set activation threshold.
   * If the router used is configured to route edges at selected nodes or selected edges,
   * the sphere of action optimization is not used for graphs with a node/edge count below
   * the activation threshold.
   * @param activationThreshold activation threshold
   */
  public void setActivationThreshold( int activationThreshold )
  {
    this.activationThreshold = activationThreshold;
  }
}
