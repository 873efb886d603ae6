/*
 * Computes where a partial component may be placed vertically and turns that into a sorted set of
 * layer ranges. findLayers gets a bounding rectangle with a preferred point from computeBounds,
 * then lets LayerPlacer build layers inside it or creates one wide layer at the preferred y.
 * computeBounds has two paths: if the component's first node is an entry node, it resizes that
 * node and positions it between the centers of its directed neighbours; otherwise it collects
 * vertical constraints from edges to dependent nodes and picks the constraint position bounded by
 * the most others. The spacing is added at every constraint.
 */
package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;

import java.util.SortedSet;
import java.util.TreeSet;

class Layerfinder
{
  /**
   * Gap of 30 between layers, used until setSpacing is called.
   */
  private static final double DEFAULT_SPACING = 30;
  private double spacing = DEFAULT_SPACING;

  public Layerfinder( )
  {

  }

  /**
   * Defines the minimum distance between layers
   *
   * @param spacing double minimum distance between layers
   */
  public void setSpacing(double spacing) {
    this.spacing = spacing;
  }

  /**
   * Returns the minimum distance between layers.
   *
   * @return double
   */
  public double getSpacing() {
    return spacing;
  }

  /**
   * Builds a sorted set of layers for the given component.
   *
   * @param graph             the complete graph to layout
   * @param _component        the component to find layers for
   * @param _component_p      the node list passed on to the layer placement
   * @param isDependent       boolean node map
   * @param targetPoint       the preferred point
   * @param recalculateHeight whether the layers are computed by {@link LayerPlacer}; otherwise a single layer is created
   * @param isEntryNode       boolean node map marking entry nodes
   * @param nodeSizeCache     node map holding the cached node sizes
   * @return the sorted set of layers
   */
  public SortedSet findLayers( LayoutGraph graph, PartialComponent _component, NodeList _component_p, INodeMap isDependent, YPoint targetPoint, boolean recalculateHeight, INodeMap isEntryNode, INodeMap nodeSizeCache )
  {
    SortedSet layerSet;

    // computeBounds runs first and may resize the component's first node both in the graph and in
    // nodeSizeCache.
    RectangleWithPreferredPoint rect = computeBounds( graph, _component, isDependent, _component.getEdges( ), targetPoint, isEntryNode, nodeSizeCache );

    double left = 0;
    double right = 0;
    // With recalculateHeight, LayerPlacer builds layers inside rect; otherwise left and right are
    // set and a single layer is made.
    if( recalculateHeight )
    {
      layerSet = LayerPlacer.createLayers( graph, _component_p, _component, rect, targetPoint, true, spacing );
    } else
    {
      layerSet = new TreeSet<RangeUtils.LayerRange>( RangeUtils.LayerRange.COMPARATOR );
      Rectangle bbox = graph.getBoundingBoxInternal( );
      left = bbox.getMinX( );
      right = bbox.getMaxX( );
      // The single layer spans the graph width once more on each side: minX 0 and maxX 100 give x
      // from -100 to 200 at the preferred point's y, with 0 as last argument.
      layerSet.add( new RangeUtils.LayerRange( new YPoint( left - ( right - left ), rect.getPreferredPoint( ).getY( ) ), new YPoint( right + ( right - left ), rect.getPreferredPoint( ).getY( ) ), 0 ) );
    }

    return layerSet;
  }

  private RectangleWithPreferredPoint computeBounds( LayoutGraph graph, PartialComponent component, INodeMap isDependent, EdgeList edges, YPoint pref, INodeMap isEntryNode, INodeMap nodeSizeCache )
  {
    // use the bounding box of the graph
    Rectangle bbox = graph.getBoundingBoxInternal( );

    // The graph bounds give the horizontal extent and default search heights; the component box
    // gives the top from which node offsets are measured.
    double left = bbox.getMinX( );
    double right = bbox.getMaxX( );
    double top = bbox.getMinY( );
    double bottom = bbox.getMaxY( );

    double graphHeight = bottom - top;
    Rectangle2D componentBox = LayoutGraphUtilities.getBoundingBox( graph, component.getNodes( ).nodes( ) );
    double componentYMin = componentBox.getMinY( );

    // May be null; the entry-node path then ignores every edge, while the constraint path treats
    // every edge as directed.
    IDataProvider directedEdges = graph.getDataProvider( PartialLayout.DIRECTED_EDGES_DPKEY );

    // The entry-node path is chosen by the component's first node only.
    if( isEntryNode.getBool( component.getNodes( ).firstNode( ) ) )
    {
      GroupingSupport gs = new GroupingSupport( graph );
      Node leftNode = component.getNodes( ).firstNode( );

      // Edges crossing the node's group border, as GroupingSupport reports them; when both are
      // empty the node's own in and out edges are added.
      EdgeList edgesIn = gs.getEdgesGoingIn( leftNode );
      EdgeList edgesOut = gs.getEdgesGoingOut( leftNode );

      // fall back to the node's own edges
      if( ( edgesIn == null || edgesIn.size( ) == 0 ) && ( edgesOut == null || edgesOut.size( ) == 0 ) )
      {
        edgesIn.addAll( leftNode.getInEdgeCursor( ( Edge ) null ) );
        edgesOut.addAll( leftNode.getOutEdgeCursor( ( Edge ) null ) );
      }

      boolean hasInEdge = false;

      double newTop = top;
      // newTop becomes the largest center y among sources of directed incoming edges that exceeds
      // the graph top, and hasInEdge records a match.
      for( IEdgeCursor ec = edgesIn.edges( ); ec.ok( ); ec.next( ) )
      {
        Edge e = ec.edge( );
        if( directedEdges != null && directedEdges.getBool( e ) )
        {
          if( graph.getCenterY( e.source( ) ) > newTop )
          {
            newTop = graph.getCenterY( e.source( ) );
            hasInEdge = true;
          }
        }
      }

      boolean hasOutEdge = false;

      double newBottom = bottom;
      // newBottom becomes the smallest center y among targets of directed outgoing edges that is
      // below the graph bottom.
      for( IEdgeCursor ec = edgesOut.edges( ); ec.ok( ); ec.next( ) )
      {
        Edge e = ec.edge( );
        if( directedEdges != null && directedEdges.getBool( e ) )
        {
          if( graph.getCenterY( e.target( ) ) < newBottom )
          {
            newBottom = graph.getCenterY( e.target( ) );
            hasOutEdge = true;
          }
        }
      }

      double addedExtraHeight = 0.0;
      YDimension cachedSize = ( YDimension ) nodeSizeCache.get( leftNode );
      double nodeHeight = cachedSize.getHeight( );
      YDimension calculatedComponentSize;
      {
        double calculatedHeight;
        // Between an in- and an out-neighbour the node is stretched to the gap, e.g. centers 100
        // and 400 give height 300; otherwise, or if the gap is smaller, the cached height stays;
        // the result replaces the cache entry and the graph size.
        if( hasInEdge && hasOutEdge )
        {
          calculatedHeight = newBottom - newTop;
        } else
        {
          calculatedHeight = nodeHeight;
        }

        calculatedHeight = Math.max( nodeHeight, calculatedHeight );
        calculatedComponentSize = new YDimension( cachedSize.getWidth( ), calculatedHeight );

        nodeSizeCache.set( leftNode, calculatedComponentSize );
        graph.setSize( leftNode, calculatedComponentSize );
      }

      double offsetY = 0d;

      // get is called directly on the insets provider, so it must be registered; the insets matter
      // only when exactly one side has a neighbour.
      YInsets insets = ( YInsets ) graph.getDataProvider( GroupingKeys.GROUP_NODE_INSETS_DPKEY ).get( leftNode );

      // offsetY is the preferred center y: with both neighbours the midpoint between them, e.g. 100 and
      // 400 give 250; under an in-neighbour its center plus half the height, spacing and top
      // inset; above an out-neighbour its center minus those; otherwise 0.
      if( hasInEdge && hasOutEdge )
      {
        offsetY = ( newBottom + newTop ) / 2.0;
      } else if( hasInEdge && !hasOutEdge )
      {
        // put the new component under the entry edge
        offsetY = newTop + ( ( calculatedComponentSize.getHeight( ) ) / 2.0 ) + spacing + insets.top;
      } else if( !hasInEdge && hasOutEdge )
      {
        offsetY = newBottom - ( ( calculatedComponentSize.getHeight( ) / 2.0 ) ) - spacing - insets.bottom;
      }

      gs.dispose( );
      // The rectangle spans three graph widths starting one width left of the graph, with offsetY
      // as its y and the preferred point at the caller's x.
      return new RectangleWithPreferredPoint( left - ( right - left ), offsetY, 3 * ( right - left ), calculatedComponentSize.getHeight( ), new YPoint( pref.getX( ), offsetY ) );
    }

    // Each node's offset below the component top is held only until the constraints are built.
    INodeMap entryOffsets = graph.createNodeMap( );
    for( INodeCursor nc = component.getNodes( ).nodes( ); nc.ok( ); nc.next( ) )
    {
      Node n = nc.node( );
      entryOffsets.setDouble( n, graph.getLocation( n ).getY( ) - componentYMin );
    }

    // One slot per component edge in edge order; slots stay null for undirected edges or edges
    // with no dependent end.
    DirectedPositionContainer[] positions = new DirectedPositionContainer[edges.size( )];
    int position = 0;

    for( IEdgeCursor ec = edges.edges( ); ec.ok( ); ec.next( ) )
    {
      Edge e = ec.edge( );

      if( directedEdges == null || directedEdges.getBool( e ) )
      {
        // A dependent source gives a DOWN bound below it: its bottom plus spacing minus the
        // target's offset, e.g. center 100, height 40, spacing 30, offset 10 give 140.
        if( isDependent.getBool( e.source( ) ) )
        {
          double conSourcePosition = graph.getCenterY( e.source( ) ) + ( graph.getHeight( e.source( ) ) / 2 ) + spacing - entryOffsets.getDouble( e.target( ) );
          positions[position] = new DirectedPositionContainer( conSourcePosition, DirectedPositionContainer.DIRECTION_DOWN );
        }

        // A dependent target gives a TOP bound: its top minus spacing, source height and source
        // offset, e.g. center 300, height 40, spacing 30, source height 40, offset 0 give 210;
        // with both ends dependent this overwrites DOWN.
        if( isDependent.getBool( e.target( ) ) )
        {
          double sourceHeight = graph.getHeight( e.source( ) );
          double conTargetPosition = graph.getCenterY( e.target( ) ) - ( graph.getHeight( e.target( ) ) / 2 ) - spacing - sourceHeight - entryOffsets.getDouble( e.source( ) );
          positions[position] = new DirectedPositionContainer( conTargetPosition, DirectedPositionContainer.DIRECTION_TOP );
        }
      }

      // Advances for every edge so slot i always matches the i-th edge.
      position++;
    }

    graph.disposeNodeMap( entryOffsets );

    DirectedPositionContainer tempContainer1;
    DirectedPositionContainer tempContainer2;
    // Without any constraint the search extents stay at the graph height and the chosen position
    // at 0.
    double maxSearchDown = graphHeight;
    double maxSearchUp = graphHeight;
    int maxCount = 0;
    double interestingPosition = 0;

    // pick the position that is bounded by the most constraints
    for( int i = 0; i < positions.length; i++ )
    {
      // Each candidate counts TOP bounds at a larger or equal position, keeping the nearest
      // distance down, and DOWN bounds at a smaller or equal one, keeping the nearest distance up;
      // the candidate counts itself.
      tempContainer1 = positions[i];

      if( tempContainer1 == null )
      {
        continue;
      }

      double currentPosition = positions[i].getPosition2( );

      double tempDown2 = graphHeight;
      double tempUp2 = graphHeight;
      int tempCount = 0;

      for( int i2 = 0; i2 < positions.length; i2++ )
      {
        tempContainer2 = positions[i2];

        if( tempContainer2 == null )
        {
          continue;
        }

        if( positions[i2].getPosition2( ) >= currentPosition )
        {
          if( positions[i2].getDirection2( ) == DirectedPositionContainer.DIRECTION_TOP )
          {
            double down = positions[i2].getPosition2( ) - currentPosition;
            if( down < tempDown2 )
            {
              tempDown2 = down;
            }
            tempCount++;
          }
        }

        if( positions[i2].getPosition2( ) <= currentPosition )
        {
          if( positions[i2].getDirection2( ) == DirectedPositionContainer.DIRECTION_DOWN )
          {
            double up = currentPosition - positions[i2].getPosition2( );
            if( up < tempUp2 )
            {
              tempUp2 = up;
            }
            tempCount++;
          }

        }
      }

      // Only a strictly greater count wins, so ties keep the earlier edge: DOWN 140 and TOP 210
      // both score 2, leaving 140 with up 0 and down 70.
      if( ( tempCount ) > maxCount )
      {
        maxCount = tempCount;
        maxSearchDown = tempDown2;
        maxSearchUp = tempUp2;
        interestingPosition = currentPosition;
      }
    }

    // Adds half the component height, e.g. 140 with height 50 gives 165, and the rectangle spans
    // maxSearchUp above to maxSearchDown below it, here 165 to 235.
    double calculatedY = interestingPosition + ( componentBox.getHeight( ) / 2.0 );

    return new RectangleWithPreferredPoint( left - ( right - left ), calculatedY - maxSearchUp, 3 * ( right - left ), maxSearchUp + maxSearchDown, new YPoint( pref.getX( ), calculatedY ) );
  }

  /**
   * Helper class for the temporal storage of a position.
   *
   */
  public static class PositionContainer
  {
    private double position;
    /**
     * Holds one of the Direction values below; nothing checks the value.
     */
    private byte direction;

    public static byte DirectionDown = 0;
    public static byte DirectionTop = 1;
    public static byte DirectionLeft = 2;
    public static byte DirectionRight = 3;

    /**
     * Constructor for PositionContainer.
     * @param position the position
     * @param direction the direction
     */
    public PositionContainer( double position, byte direction )
    {
      this.direction = direction;
      this.position = position;
    }

    /**
     * Returns the direction.
     *
     * @return byte
     */
    public byte getDirection( )
    {
      return direction;
    }

    /**
     * Sets the direction.
     * @param direction The direction to set
     */
    public void setDirection( byte direction )
    {
      this.direction = direction;
    }

    /**
     * Returns the position.
     *
     * @return double
     */
    public double getPosition( )
    {
      return position;
    }

    /**
     * Sets the position.
     * @param position The position to set
     */
    public void setPosition( double position )
    {
      this.position = position;
    }

  }

  /**
   * Helper class to return an YRectangle containing the preferred offset
   *
   */
  public static class RectangleWithPreferredPoint extends YRectangle
  {
    /**
     * computeBounds sets this point's x to the caller's point and its y to the preferred center.
     */
    private YPoint preferredPoint;

    /**
     * Constructor for RectangleWithPreferredPoint.
     * @param x double
     * @param y double
     * @param width double
     * @param height double
     * @param preferredPoint_p YPoint
     */
    public RectangleWithPreferredPoint( double x, double y, double width, double height, YPoint preferredPoint_p )
    {
      super( x, y, width, height );
      this.preferredPoint = preferredPoint_p;
    }

    /**
     * Returns the preferred point.
     *
     * @return YPoint
     */
    public YPoint getPreferredPoint( )
    {
      return preferredPoint;
    }

    /**
     * Sets the preferredPoint.
     * @param preferredPoint The preferredPoint to set
     */
    public void setPreferredPoint( YPoint preferredPoint )
    {
      this.preferredPoint = preferredPoint;
    }

  }

  /**
   * Helper class for the temporal storage of a position.
   */
  static class DirectedPositionContainer
  {

    /**
     * computeBounds uses DOWN for a lower bound below a dependent source and TOP for an upper
     * bound above a dependent target.
     */
    public static final byte DIRECTION_DOWN = 0;
    public static final byte DIRECTION_TOP = 1;

    private double position;
    private byte direction;

    DirectedPositionContainer( double position_p, byte direction_p )
    {
      this.direction = direction_p;
      this.position = position_p;
    }

    public byte getDirection2( )
    {
      return direction;
    }

    public void setDirection2( byte direction_p )
    {
      this.direction = direction_p;
    }

    public double getPosition2( )
    {
      return position;
    }

    public void setPosition2( double position_p )
    {
      this.position = position_p;
    }

  }

}
