/*
 * Computes and draws the visual for a snap result whose line is a node-pair snap line: four lines
 * and two distance arrows showing that the moved object is spaced equally relative to the two
 * nodes of the pair. updateValues reads the pair's layouts and the moved node, or the snapped
 * point when no node moved. It reduces them to coordinates along the measured axis plus a position
 * along the snap line, and picks endpoints according to the snap line's resource key. Each
 * endpoint goes through orientedToView into view coordinates and is stored in twelve point fields.
 * It then clears the children and calls setup, which builds line and arrow nodes from whatever
 * points the last update stored.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.input.NodePairBasedSnapLine;
import com.syvoto.yfiles.input.SnapLine;
import com.syvoto.yfiles.input.SnapLineOrientation;
import com.syvoto.yfiles.input.SnapLineSnapResult;
import com.syvoto.yfiles.input.SnapResult;
import com.syvoto.yfiles.system.ResourceKey;

import javafx.scene.Node;

/**
 * Draws a {@link com.syvoto.yfiles.input.NodePairBasedSnapLine}: two outer lines at the nodes of the pair, two inner
 * lines at the moved object and two distance arrows between them, visualizing that the moved object or its center has
 * the same offset to two other nodes or their centers.
 *
 * @see com.syvoto.yfiles.input.NodePairBasedSnapLine
 */
public class InBetweenSnapLineContainer extends SnapLineContainer
{

  /**
   * Start and end of the first outer extension line, stored in view coordinates by updateValues;
   * like the other eleven points it begins at PointD.getOrigin() until the first update.
   */
  private PointD outerLine1From = PointD.getOrigin();

  private PointD outerLine1To = PointD.getOrigin();


  /**
   * Endpoints of the first distance arrow, which updateValues always places at the outerTo
   * position along the snap line.
   */
  private PointD distanceIndicator1From = PointD.getOrigin();

  private PointD distanceIndicator1To = PointD.getOrigin();


  private PointD distanceIndicator2From = PointD.getOrigin();

  private PointD distanceIndicator2To = PointD.getOrigin();

  /**
   * The inner lines mark the moved object or a pair node, depending on which resource key branch
   * assigned them.
   */
  private PointD innerLine1From = PointD.getOrigin();

  private PointD innerLine1To = PointD.getOrigin();

  private PointD innerLine2From = PointD.getOrigin();

  private PointD innerLine2To = PointD.getOrigin();

  /**
   * The second outer line mirrors the first at the far end of the measured span.
   */
  private PointD outerLine2From = PointD.getOrigin();

  private PointD outerLine2To = PointD.getOrigin();

  /**
   * Updates the values using the information from the snap result
   * @param context The context during which this style will be used
   * @param result The snap result to draw the visuals for
   */
  @Override
  public void updateValues(IRenderContext context, SnapResult result)
  {
    // Read once, so the break checks in both labeled blocks see the same flag value.
    boolean enabled = AbstractStyleRenderer.enabled;
    // The cast throws ClassCastException for any result that is not a snap-line result, so only
    // those may be passed.
    SnapLineSnapResult snapResult = (SnapLineSnapResult) result;
    SnapLine snapLine = snapResult.getSnapLine();
    NodePairBasedSnapLine line = snapLine instanceof NodePairBasedSnapLine ? (NodePairBasedSnapLine) snapLine : null;
    Object movedObject = snapResult.getMovedObject();
    // A null node means the moved object is not a node; the snapped point's coordinate is then
    // used for its edges and center.
    INode node = movedObject instanceof INode ? (INode) movedObject : null;
    ResourceKey resourceKey = snapResult.getSnapLine().getResourceKey();
    // Other snap line kinds are ignored. Returning before the children are cleared leaves the
    // previous drawing unchanged.
    if (line==null) {
      return;
    }

    INode firstNode = line.getFirstNode();
    INode secondNode = line.getSecondNode();
    SnapLineOrientation orientation = snapResult.getSnapLine().getOrientation();
    double node1From;
    double node1CenterCoord;
    double node1To;
    double node2From;
    double node2CenterCoord;
    double node2To;
    double orientedCoordinate;
    double outerFrom;
    double outerTo;
    double distanceIndicatorCoordinate;
    double movedCenterCoord;
    double movedTo;

    // the nodes may not always be in the desired order (ascending by coordinate)
    // which makes the following logic complicated - so lets reorder them here
    computeCoordinates:
    {
      // For a vertical snap line the measured axis is x and the line position is y. Example: first
      // node x=200 and second x=50 give node1 = second. On equal x the second node becomes node1.
      if (orientation.equals(SnapLineOrientation.VERTICAL)) {
        INode node1 = firstNode.getLayout().getX()<secondNode.getLayout().getX() ? firstNode : secondNode;
        INode node2 = node1==firstNode ? secondNode : firstNode;

        node1From = node1.getLayout().getX();
        node1CenterCoord = node1.getLayout().getX()+node1.getLayout().getWidth()/2;
        node1To = node1.getLayout().getX()+node1.getLayout().getWidth();

        node2From = node2.getLayout().getX();
        node2CenterCoord = node2.getLayout().getX()+node2.getLayout().getWidth()/2;
        node2To = node2.getLayout().getX()+node2.getLayout().getWidth();

        // Midpoint of the overlap of both nodes' y spans, where the extension lines start. Spans
        // 0..100 and 40..140 give (max(0,40)+min(100,140))/2 = 70. For disjoint spans 0..10 and
        // 50..60 it is (50+10)/2 = 30, the middle of the gap.
        orientedCoordinate = (Math.max(firstNode.getLayout().getY(), secondNode.getLayout().getY())+Math.min(firstNode.getLayout().getY()+firstNode.getLayout().getHeight(), secondNode.getLayout().getY()+secondNode.getLayout().getHeight()))/2;
        // Check which side of node to draw
        boolean doWest =  snapResult.getSnappedCoordinates().y<=orientedCoordinate;
        // With a moved node the arrows go beyond its top edge when the snapped y is at or above
        // the midpoint, and beyond its bottom edge otherwise.
        double distanceIndicatorOrientedCoordinate = node!=null
                  ? doWest
                      ? node.getLayout().getY()
                      : node.getLayout().getY()+node.getLayout().getHeight()
                  : snapResult.getSnappedCoordinates().y;
        // Keeps the arrow row 8 units outside both the snap line's extent and the moved node's
        // edge. Snapping above with line from 20 and node top 10 gives min(12, 2) = 2. outerTo
        // then steps 4 units back toward the nodes (6), so the arrows sit just inside the ends of
        // the lines.
        outerFrom = doWest ? Math.min(snapResult.getSnapLine().getFrom()-8.0, distanceIndicatorOrientedCoordinate-8.0) : Math.max(snapResult.getSnapLine().getTo()+8.0, distanceIndicatorOrientedCoordinate+8.0);
        outerTo = doWest ? outerFrom+4 : outerFrom-4;

        // For a moved node these are its left edge, center and right edge along x; for a point all
        // three are the snapped x.
        if (node!=null) {
          distanceIndicatorCoordinate = node.getLayout().getX();
          movedCenterCoord = node.getLayout().getX()+node.getLayout().getWidth()/2;
          movedTo = node.getLayout().getX()+node.getLayout().getWidth();
        }
        else {
          distanceIndicatorCoordinate = snapResult.getSnappedCoordinates().x;
          movedCenterCoord = snapResult.getSnappedCoordinates().x;
          movedTo = snapResult.getSnappedCoordinates().x;

          if (enabled) {
            distanceIndicatorCoordinate = node.getLayout().getX();
            movedCenterCoord = node.getLayout().getX()+node.getLayout().getWidth()/2;
            movedTo = node.getLayout().getX()+node.getLayout().getWidth();
          }
        }

        // With the flag off, leaving the labeled block here keeps the x-axis values computed
        // above.
        if (!enabled) {
          break computeCoordinates;
        }
      }

      // Horizontal snap line: the same steps with axes swapped. Distances are measured along y and
      // lines start at the midpoint of the x overlap; node1 is the node with the smaller y.
      INode node1 = firstNode.getLayout().getY()<secondNode.getLayout().getY() ? firstNode : secondNode;
      INode node2 = node1==firstNode ? secondNode : firstNode;

      node1From = node1.getLayout().getY();
      node1CenterCoord = node1.getLayout().getY()+node1.getLayout().getHeight()/2;
      node1To = node1.getLayout().getY()+node1.getLayout().getHeight();

      node2From = node2.getLayout().getY();
      node2CenterCoord = node2.getLayout().getY()+node2.getLayout().getHeight()/2;
      node2To = node2.getLayout().getY()+node2.getLayout().getHeight();

      orientedCoordinate = (Math.max(firstNode.getLayout().getX(), secondNode.getLayout().getX())+Math.min(firstNode.getLayout().getX()+firstNode.getLayout().getWidth(), secondNode.getLayout().getX()+secondNode.getLayout().getWidth()))/2;
      // Check which side of node to draw
      boolean doLeft =  snapResult.getSnappedCoordinates().x<=orientedCoordinate;
      // Here the arrows go beyond the moved node's left edge when the snapped x is at or before
      // the midpoint, otherwise beyond its right edge.
      double distanceIndicatorOrientedCoordinate = node!=null
                ? doLeft
                    ? node.getLayout().getX()
                    : node.getLayout().getX()+node.getLayout().getWidth()
                : snapResult.getSnappedCoordinates().x;
      outerFrom = doLeft ? Math.min(snapResult.getSnapLine().getFrom()-8.0, distanceIndicatorOrientedCoordinate-8.0) : Math.max(snapResult.getSnapLine().getTo()+8.0, distanceIndicatorOrientedCoordinate+8.0);
      outerTo = doLeft ? outerFrom+4 : outerFrom-4;

      if (node!=null) {
        distanceIndicatorCoordinate = node.getLayout().getY();
        movedCenterCoord = node.getLayout().getY()+node.getLayout().getHeight()/2;
        movedTo = node.getLayout().getY()+node.getLayout().getHeight();
      }
      else {
        // For a moved point the edge and center values all equal the snapped y, so bounds and
        // centers keys draw the same picture.
        distanceIndicatorCoordinate = snapResult.getSnappedCoordinates().y;
        movedCenterCoord = snapResult.getSnappedCoordinates().y;
        movedTo = snapResult.getSnappedCoordinates().y;

        if (enabled) {
          distanceIndicatorCoordinate = node.getLayout().getY();
          movedCenterCoord = node.getLayout().getY()+node.getLayout().getHeight()/2;
          movedTo = node.getLayout().getY()+node.getLayout().getHeight();
        }
      }
    }

    assignLines:
    {
      // Resource keys are compared by reference, so only the SnapLine key constants themselves
      // match. Centered between bounds: lines go at node1's far edge, both edges of the moved
      // object and node2's near edge. Example: node1 ends at 100, moved spans 130..170 and node2
      // starts at 200, giving two 30-unit arrows.
      if (resourceKey==SnapLine.SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY) {
        setOuterLine1From(orientedToView(context, node1To, orientedCoordinate, orientation));
        setOuterLine1To(orientedToView(context, node1To, outerFrom, orientation));
        setDistanceIndicator1From(orientedToView(context, node1To, outerTo, orientation));
        setDistanceIndicator1To(orientedToView(context, distanceIndicatorCoordinate, outerTo, orientation));
        setInnerLine1From(orientedToView(context, distanceIndicatorCoordinate, orientedCoordinate, orientation));
        setInnerLine1To(orientedToView(context, distanceIndicatorCoordinate, outerFrom, orientation));
        setInnerLine2From(orientedToView(context, movedTo, orientedCoordinate, orientation));
        setInnerLine2To(orientedToView(context, movedTo, outerFrom, orientation));
        setDistanceIndicator2From(orientedToView(context, movedTo, outerTo, orientation));
        setDistanceIndicator2To(orientedToView(context, node2From, outerTo, orientation));
        setOuterLine2From(orientedToView(context, node2From, orientedCoordinate, orientation));
        setOuterLine2To(orientedToView(context, node2From, outerFrom, orientation));

        // With the flag off, the block ends once this key's points are set.
        if (!enabled) {
          break assignLines;
        }
      }

      // Centered between centers: both inner lines coincide at the moved center, so the arrows run
      // from node1's center to the moved center and from there to node2's center.
      if (resourceKey==SnapLine.SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY) {
        setOuterLine1From(orientedToView(context, node1CenterCoord, orientedCoordinate, orientation));
        setOuterLine1To(orientedToView(context, node1CenterCoord, outerFrom, orientation));
        setDistanceIndicator1From(orientedToView(context, node1CenterCoord, outerTo, orientation));
        setDistanceIndicator1To(orientedToView(context, movedCenterCoord, outerTo, orientation));
        setInnerLine1From(orientedToView(context, movedCenterCoord, orientedCoordinate, orientation));
        setInnerLine1To(orientedToView(context, movedCenterCoord, outerFrom, orientation));
        setInnerLine2From(orientedToView(context, movedCenterCoord, orientedCoordinate, orientation));
        setInnerLine2To(orientedToView(context, movedCenterCoord, outerFrom, orientation));
        setDistanceIndicator2From(orientedToView(context, movedCenterCoord, outerTo, orientation));
        setDistanceIndicator2To(orientedToView(context, node2CenterCoord, outerTo, orientation));
        setOuterLine2From(orientedToView(context, node2CenterCoord, orientedCoordinate, orientation));
        setOuterLine2To(orientedToView(context, node2CenterCoord, outerFrom, orientation));

        if (!enabled) {
          break assignLines;
        }
      }

      if (resourceKey==SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY) {
        // The moved object lies before both nodes when its start is below node1's start. It then
        // leads the row: arrows run from moved end to node1 start and from node1 end to node2
        // start.
        if (distanceIndicatorCoordinate < node1From) {
          setOuterLine1From(orientedToView(context, movedTo, orientedCoordinate, orientation));
          setOuterLine1To(orientedToView(context, movedTo, outerFrom, orientation));
          setDistanceIndicator1From(orientedToView(context, movedTo, outerTo, orientation));
          setDistanceIndicator1To(orientedToView(context, node1From, outerTo, orientation));
          setInnerLine1From(orientedToView(context, node1From, orientedCoordinate, orientation));
          setInnerLine1To(orientedToView(context, node1From, outerFrom, orientation));
          setInnerLine2From(orientedToView(context, node1To, orientedCoordinate, orientation));
          setInnerLine2To(orientedToView(context, node1To, outerFrom, orientation));
          setDistanceIndicator2From(orientedToView(context, node1To, outerTo, orientation));
          setDistanceIndicator2To(orientedToView(context, node2From, outerTo, orientation));
          setOuterLine2From(orientedToView(context, node2From, orientedCoordinate, orientation));
          setOuterLine2To(orientedToView(context, node2From, outerFrom, orientation));

          if (!enabled) {
            break assignLines;
          }
        }

        // Otherwise the moved object follows node2. Example: node1 100..150, node2 200..250 and
        // moved starting at 300 give arrows 150 to 200 and 250 to 300, both 50 units.
        setOuterLine1From(orientedToView(context, node1To, orientedCoordinate, orientation));
        setOuterLine1To(orientedToView(context, node1To, outerFrom, orientation));
        setDistanceIndicator1From(orientedToView(context, node1To, outerTo, orientation));
        setDistanceIndicator1To(orientedToView(context, node2From, outerTo, orientation));
        setInnerLine1From(orientedToView(context, node2From, orientedCoordinate, orientation));
        setInnerLine1To(orientedToView(context, node2From, outerFrom, orientation));
        setInnerLine2From(orientedToView(context, node2To, orientedCoordinate, orientation));
        setInnerLine2To(orientedToView(context, node2To, outerFrom, orientation));
        setDistanceIndicator2From(orientedToView(context, node2To, outerTo, orientation));
        setDistanceIndicator2To(orientedToView(context, distanceIndicatorCoordinate, outerTo, orientation));
        setOuterLine2From(orientedToView(context, distanceIndicatorCoordinate, orientedCoordinate, orientation));
        setOuterLine2To(orientedToView(context, distanceIndicatorCoordinate, outerFrom, orientation));

        if (!enabled) {
          break assignLines;
        }
      }

      if (resourceKey==SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY) {
        // The before/after split still compares the moved start with node1's start edge, not the
        // centers. In the before case both inner lines sit at node1's center, where the two arrows
        // meet.
        if (distanceIndicatorCoordinate < node1From) {
          setOuterLine1From(orientedToView(context, movedCenterCoord, orientedCoordinate, orientation));
          setOuterLine1To(orientedToView(context, movedCenterCoord, outerFrom, orientation));
          setDistanceIndicator1From(orientedToView(context, movedCenterCoord, outerTo, orientation));
          setDistanceIndicator1To(orientedToView(context, node1CenterCoord, outerTo, orientation));
          setInnerLine1From(orientedToView(context, node1CenterCoord, orientedCoordinate, orientation));
          setInnerLine1To(orientedToView(context, node1CenterCoord, outerFrom, orientation));
          setInnerLine2From(orientedToView(context, node1CenterCoord, orientedCoordinate, orientation));
          setInnerLine2To(orientedToView(context, node1CenterCoord, outerFrom, orientation));
          setDistanceIndicator2From(orientedToView(context, node1CenterCoord, outerTo, orientation));
          setDistanceIndicator2To(orientedToView(context, node2CenterCoord, outerTo, orientation));
          setOuterLine2From(orientedToView(context, node2CenterCoord, orientedCoordinate, orientation));
          setOuterLine2To(orientedToView(context, node2CenterCoord, outerFrom, orientation));

          if (!enabled) {
            break assignLines;
          }
        }

        // After case: arrows run from node1 center to node2 center and from node2 center to the
        // moved center, with both inner lines at node2's center.
        setOuterLine1From(orientedToView(context, node1CenterCoord, orientedCoordinate, orientation));
        setOuterLine1To(orientedToView(context, node1CenterCoord, outerFrom, orientation));
        setDistanceIndicator1From(orientedToView(context, node1CenterCoord, outerTo, orientation));
        setDistanceIndicator1To(orientedToView(context, node2CenterCoord, outerTo, orientation));
        setInnerLine1From(orientedToView(context, node2CenterCoord, orientedCoordinate, orientation));
        setInnerLine1To(orientedToView(context, node2CenterCoord, outerFrom, orientation));
        setInnerLine2From(orientedToView(context, node2CenterCoord, orientedCoordinate, orientation));
        setInnerLine2To(orientedToView(context, node2CenterCoord, outerFrom, orientation));
        setDistanceIndicator2From(orientedToView(context, node2CenterCoord, outerTo, orientation));
        setDistanceIndicator2To(orientedToView(context, movedCenterCoord, outerTo, orientation));
        setOuterLine2From(orientedToView(context, movedCenterCoord, orientedCoordinate, orientation));
        setOuterLine2To(orientedToView(context, movedCenterCoord, outerFrom, orientation));
      }
    }

    // Drops the shapes of the previous update so setup's new set replaces them instead of adding
    // to them.
    getChildren().clear();
    setup();
  }

  /**
   * Creates this style renderer's visual content.
   */
  public void setup()
  {
    // Adds the four lines before the two arrows; JavaFX paints later children on top, so the
    // arrows overlay the lines. Calling this again without clearing the children adds a second
    // set, and it reads the stored points, so it belongs after updateValues.
    getChildren().addAll(new Node[]{
          createLine(pen, getOuterLine1From(), getOuterLine1To()),
          createLine(pen, getInnerLine1From(), getInnerLine1To()),
          createLine(pen, getInnerLine2From(), getInnerLine2To()),
          createLine(pen, getOuterLine2From(), getOuterLine2To()),
          createArrow(getDistanceIndicator1From(), getDistanceIndicator1To(), pen, getTemplateSize()),
          createArrow(getDistanceIndicator2From(), getDistanceIndicator2To(), pen, getTemplateSize())}
          );
  }




  /**
   * Accessors for the twelve stored points are final, so subclasses can read and replace points
   * but cannot override how they are kept.
   */
  protected final PointD getOuterLine1From() {
    return outerLine1From;
  }

  protected final void setOuterLine1From(PointD value) {
    outerLine1From = value;
  }

  protected final PointD getOuterLine1To() {
    return outerLine1To;
  }

  protected final void setOuterLine1To(PointD value) {
    outerLine1To = value;
  }

  protected final PointD getDistanceIndicator1From() {
    return distanceIndicator1From;
  }

  protected final void setDistanceIndicator1From(PointD value) {
    distanceIndicator1From = value;
  }

  protected final PointD getDistanceIndicator1To() {
    return distanceIndicator1To;
  }

  protected final void setDistanceIndicator1To(PointD value) {
    distanceIndicator1To = value;
  }

  protected final PointD getDistanceIndicator2From() {
    return distanceIndicator2From;
  }

  protected final void setDistanceIndicator2From(PointD value) {
    distanceIndicator2From = value;
  }

  protected final PointD getDistanceIndicator2To() {
    return distanceIndicator2To;
  }

  protected final void setDistanceIndicator2To(PointD value) {
    distanceIndicator2To = value;
  }

  protected final PointD getInnerLine1From() {
    return innerLine1From;
  }

  protected final void setInnerLine1From(PointD value) {
    innerLine1From = value;
  }

  protected final PointD getInnerLine1To() {
    return innerLine1To;
  }

  protected final void setInnerLine1To(PointD value) {
    innerLine1To = value;
  }

  protected final PointD getInnerLine2From() {
    return innerLine2From;
  }

  protected final void setInnerLine2From(PointD value) {
    innerLine2From = value;
  }

  protected final PointD getInnerLine2To() {
    return innerLine2To;
  }

  protected final void setInnerLine2To(PointD value) {
    innerLine2To = value;
  }

  protected final PointD getOuterLine2From() {
    return outerLine2From;
  }

  protected final void setOuterLine2From(PointD value) {
    outerLine2From = value;
  }

  protected final PointD getOuterLine2To() {
    return outerLine2To;
  }

  protected final void setOuterLine2To(PointD value) {
    outerLine2To = value;
  }

  /**
   * Maps a measured-axis coordinate and a position along the snap line to a view point. For a
   * vertical line the first becomes x and the second y; otherwise they are swapped. Example:
   * orientedToView(ctx, 120, 70, HORIZONTAL) builds (70, 120) before converting to view
   * coordinates.
   */
  public final PointD orientedToView( IRenderContext ctx, double horizontal, double vertical, SnapLineOrientation orientation) {
    PointD p;
    if (orientation.equals(SnapLineOrientation.VERTICAL)) {
      p = new PointD(horizontal, vertical);
      // With the flag off, a vertical line returns the unswapped point here.
      if (!AbstractStyleRenderer.enabled) {
        return ctx.toViewCoordinates(p.clone());
      }
    }
    // For a horizontal line the measured coordinate becomes y and the position along the line
    // becomes x.
    p = new PointD(vertical, horizontal);
    return ctx.toViewCoordinates(p.clone());
  }
}
