package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.geom.Rectangle;
import com.syvoto.yfiles.algorithms.geom.Rectangle2D;

/**
 * A layout stage that treats the content of each group node without incoming or
 * outgoing edges as a separate component. All remaining nodes form one more component.
 * These components are laid out separately. Group nodes are sized to fit the
 * determined bounds of the group's content.
 */
public class IsolatedGroupComponentLayouter extends ComponentLayouter
{
  private GraphGrouping groupingSupport;
  private MinimumSizeGroupBoundsCalculator boundsCalculator = new MinimumSizeGroupBoundsCalculator();

  /**
   * Creates a new instance of this class.
   * @param delegatingLayouter The layout algorithm which will be invoked on each
   * individual graph component.
   */
  public IsolatedGroupComponentLayouter( ILayouter delegatingLayouter ) {
    super( delegatingLayouter );
  }

  /**
   * Creates a new instance of this class.
   */
  public IsolatedGroupComponentLayouter( ) {
  }

  /**
   * Indicates whether the specified graph can be laid out; delegates to the base class.
   * @param graph The graph to test.
   */
  @Override
  public boolean canLayout( LayoutGraph graph ) {
    return super.canLayout( graph );
  }

  /**
   * Determines for each node the index of its assigned component.
   * @return the number of components
   */
  protected int findIsolatedGraphComponents( LayoutGraph graph, INodeMap components ) {
    // The descendant list is reversed so that inner groups are visited before their enclosing
    // groups; an inner isolated group therefore claims its own nodes first, and the outer group
    // only gets what is still unlabeled.
    NodeList rootElements = groupingSupport.getDescendants( groupingSupport.getRoot() );
    rootElements.reverse();

    // initialize components as unknown
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      // A value of -1 marks a node with no component yet; labelSubtreeNodes assigns a node only
      // while its value is negative.
      components.setInt( nc.node(), -1 );
    }

    // assign the content of group nodes without edges its own component id
    // and all remaining nodes the last component id
    int cnt = 0;
    for( INodeCursor nc = rootElements.nodes(); nc.ok(); nc.next() ) {
      Node groupNode = nc.node();
      if( groupingSupport.isGroupNode( groupNode ) ) {
        if( groupingSupport.getEdgesGoingIn( groupNode ).isEmpty() &&
            groupingSupport.getEdgesGoingOut( groupNode ).isEmpty() ) {
          int x = labelSubtreeNodes( graph, groupNode, components, cnt );
          // A group whose content was already claimed by inner groups gets no index, so component
          // indices stay dense with no empty slots.
          if( x > 0 ) {
            cnt++;
          }
        }
      }
    }
    // With a null group, getChildren yields the top-level nodes, and every node still unlabeled
    // falls into one last component whose index is the highest.
    int c = labelSubtreeNodes( graph, null, components, cnt );
    if( c > 0 ) {
      cnt++;
    }
    return cnt;
  }

  /**
   * Assigns the given component index to all not yet assigned descendants
   * of the given group node.
   * @return the number of nodes that were assigned
   */
  int labelSubtreeNodes( Graph graph, Node groupNode, INodeMap components, int component ) {
    int count = 0;
    for( INodeCursor nc = groupingSupport.getChildren( groupNode ).nodes(); nc.ok(); nc.next() ) {
      Node child = nc.node();
      // Labeled subtrees are skipped together with their descendants, so a nested isolated group
      // keeps its smaller index.
      if( components.getInt( child ) < 0 ) {
        components.setInt( child, component );
        count++;
        if( groupingSupport.isGroupNode( child ) ) {
          count += labelSubtreeNodes( graph, child, components, component );
        }
      }
    }
    return count;
  }

  /**
   * Prepares the calculation of group bounds and size of group nodes, runs
   * the layout core on each component individually and assigns the coordinates
   * to the nodes.
   */
  @Override
  public void doLayout( LayoutGraph graph ) {
    if( graph.isEmpty() ) {
      return;
    }
    double gridWidth = getGridSpacing();
    groupingSupport = new GraphGrouping( graph );
    boundsCalculator.setConsiderNodeLabelsEnabled( isLabelConsiderationEnabled() );

    INodeMap map = graph.createNodeMap();
    int componentCnt = findIsolatedGraphComponents( graph, map );

    NodeList[] components = new NodeList[componentCnt];
    EdgeList[] edgeComponents = new EdgeList[componentCnt];
    YRectangle[] boxes = new YRectangle[componentCnt];
    Node[] groupNodes = new Node[componentCnt];
    for( int i = 0; i < components.length; i++ ) {
      components[i] = new NodeList();
      edgeComponents[i] = new EdgeList();
    }
    // partition the graph
    for( IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next() ) {
      Edge e = ec.edge();
      // An edge goes to its source's component; an edge between two components is shown only with
      // the component of its source.
      edgeComponents[map.getInt( e.source() )].add( e );
      // Everything is hidden first so that each later pass shows exactly one component to the
      // delegate layout.
      graph.hide( e );
    }
    for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
      Node n = nc.node();
      components[map.getInt( n )].add( n );
      graph.hide( nc.node() );
    }
    // layout each component individually using the core, find the group node
    // that represents the isolated component and set its size
    for( int index = 0; index < componentCnt; index++ ) {
      for( INodeCursor nc = components[index].nodes(); nc.ok(); nc.next() ) {
        graph.unhide( nc.node() );
      }
      for( IEdgeCursor ec = edgeComponents[index].edges(); ec.ok(); ec.next() ) {
        graph.unhide( ec.edge() );
      }
      super.doLayout( graph );
      // find the group node that represents the isolated component
      Node groupNode = null;
      for( INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next() ) {
        Node child = nc.node();
        Node parent = groupingSupport.getParent( child );
        // Every group that encloses this component was labeled with a higher index, so the first
        // parent found with a larger index is the group that owns this component.
        if( parent != null && map.getInt( parent ) > index ) {
          groupNode = parent;
          groupNodes[index] = groupNode;
          break;
        }
      }
      // For the last component no enclosing group exists, so the slot stays null and no group size
      // is set.
      groupNode = groupNodes[index];
      if( groupNode != null ) {
        Rectangle components1 = graph.getBoundingBox();
        Rectangle2D rect2 = boundsCalculator.calculateBounds( graph, groupNodes[index],
            groupingSupport.getChildren( groupNodes[index] ) );
        // This is how far the bounds centre is from the nearest grid point. For example, with a
        // grid of 10 and a centre x of 23, it gives 20 - 23 = -3.
        double x = gridWidth <= 0 ? 0 : Math.round( ( rect2.getCenterX() ) / gridWidth ) * gridWidth - rect2.getCenterX();
        double y = gridWidth <= 0 ? 0 : Math.round( ( rect2.getCenterY() ) / gridWidth ) * gridWidth - rect2.getCenterY();
        if( x < 0 ) {
          // Growing the rectangle by twice the offset on one side moves its centre onto the grid
          // point. With -3, x drops by 6 and the width grows by 6, so the centre moves by -3.
          rect2.setFrame( rect2.getX() + 2 * x, rect2.getY(), rect2.getWidth() - 2 * x, rect2.getHeight() );
        } else {
          rect2.setFrame( rect2.getX(), rect2.getY(), rect2.getWidth() + 2 * x, rect2.getHeight() );
        }
        if( y < 0 ) {
          rect2.setFrame( rect2.getX(), rect2.getY() + 2 * y, rect2.getWidth(), rect2.getHeight() - 2 * y );
        } else {
          rect2.setFrame( rect2.getX(), rect2.getY(), rect2.getWidth(), rect2.getHeight() + 2 * y );
        }
        // The box takes its position from the grown group bounds and its size from the component's
        // bounding box; setOrigin later uses it to move the component.
        boxes[index] = new YRectangle( rect2.getX(), rect2.getY(), components1.width, components1.height );
        graph.setSize( groupNodes[index], rect2.getWidth(), rect2.getHeight() );
      }
      for( IEdgeCursor ec = edgeComponents[index].edges(); ec.ok(); ec.next() ) {
        graph.hide( ec.edge() );
      }
      for( INodeCursor nc = components[index].nodes(); nc.ok(); nc.next() ) {
        graph.hide( nc.node() );
      }
    }
    // All nodes are shown before any edge, because an edge cannot be shown while one of its ends
    // is hidden.
    for( int index = 0; index < componentCnt; index++ ) {
      INodeCursor nc = components[index].nodes();
      while( nc.ok() ) {
        graph.unhide( nc.node() );
        nc.next();
      }
    }
    for( int index = 0; index < componentCnt; index++ ) {
      IEdgeCursor ec = edgeComponents[index].edges();
      while( ec.ok() ) {
        graph.unhide( ec.edge() );
        ec.next();
      }
    }
    if( gridWidth <= 0 ) {
      // The loop starts at componentCnt - 2 because the last component has no group to place it
      // in. It runs from inner to outer so that an inner component is moved before the group that
      // contains it.
      for( int i = componentCnt - 2; i >= 0; i-- ) {
        // determine offset
        Node groupNode1 = groupNodes[i];
        setOrigin( graph, components[i], edgeComponents[i], graph.getLocation( groupNode1 ), boxes[i] );
      }
    } else {
      for( int i = componentCnt - 2; i >= 0; i-- ) {
        // determine offset
        Node groupNode1 = groupNodes[i];
        // The shift from box to group location is rounded to whole grid steps so the moved content
        // stays on the grid.
        double dx = Math.round( ( graph.getX( groupNode1 ) - boxes[i].getX() ) / gridWidth ) * gridWidth;
        double dy = Math.round( ( graph.getY( groupNode1 ) - boxes[i].getY() ) / gridWidth ) * gridWidth;
        double x = boxes[i].getX() + dx;
        double y = boxes[i].getY() + dy;

        setOrigin( graph, components[i], edgeComponents[i], new YPoint( x, y ), boxes[i] );
      }
    }

    // Both the grouping data and the node map are freed only here; an exception thrown earlier
    // would leave them allocated.
    groupingSupport.dispose();
    graph.disposeNodeMap( map );
  }
}
