/*
 * Computes and draws the marker for a fixed-distance snap. updateValues takes a source point from
 * the snap line and a target point from the moved item, stores view-space segments in the fields,
 * clears the children and redraws. Drawing happens only when the key taken from the snap line is
 * the fixed-distance key.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.input.NodeBasedSnapLine;
import com.syvoto.yfiles.input.PointBasedSnapLine;
import com.syvoto.yfiles.input.SnapLine;
import com.syvoto.yfiles.input.SnapLineOrientation;
import com.syvoto.yfiles.input.SnapLineSnapResult;
import com.syvoto.yfiles.input.SnapResult;

/** 
 SnapLineContainer that visualizes a fixed distance between two snap lines.
*/
public class FixedDistanceSnapLineContainer extends SnapLineContainer
{
  /**
   * All six endpoints start at the origin, so the getters return a point, not null, before the
   * first update.
   */
  private PointD sourceLineFrom = PointD.getOrigin();
  private PointD sourceLineTo = PointD.getOrigin();
  private PointD targetLineFrom = PointD.getOrigin();
  private PointD targetLineTo = PointD.getOrigin();
  private PointD distanceIndicatorFrom = PointD.getOrigin();
  private PointD distanceIndicatorTo = PointD.getOrigin();

  /**
   * The result must be a SnapLineSnapResult or the cast throws. A coordinate stays 0 where no
   * branch assigns it, such as a snap line that is neither node- nor point-based, or a snap type
   * outside the four handled ordinals.
   */
  @Override public void updateValues( IRenderContext context, SnapResult result ) {
    double sourceX = 0, sourceY = 0, targetX = 0, targetY = 0;
    SnapLineSnapResult slsr = (SnapLineSnapResult)result;

    // If neither branch runs, the key from the previous update stays and still decides whether
    // anything is drawn.
    if (slsr.getSnapLine() instanceof NodeBasedSnapLine) {
      NodeBasedSnapLine snapLine = slsr.getSnapLine() instanceof NodeBasedSnapLine ? (NodeBasedSnapLine)slsr.getSnapLine() : null;
      setKey(snapLine.getResourceKey());
      IRectangle layout = snapLine.getNode().getLayout();
      // Each handled snap type picks the middle of one side of the node's layout: 1 the bottom
      // edge, 2 the top, 4 the right, 8 the left.
      switch (snapLine.getSnapType().ordinal()) {
        case 1:
          sourceX = layout.getX() + layout.getWidth() / 2;
          sourceY = layout.getY() + layout.getHeight();
          break;
        case 2:
          sourceX = layout.getX() + layout.getWidth() / 2;
          sourceY = layout.getY();
          break;
        case 4:
          sourceX = layout.getX() + layout.getWidth();
          sourceY = layout.getY() + layout.getHeight() / 2;
          break;
        case 8:
          sourceX = layout.getX();
          sourceY = layout.getY() + layout.getHeight() / 2;
          break;
      }
    } else if (slsr.getSnapLine() instanceof PointBasedSnapLine) {
      PointBasedSnapLine snapLine = slsr.getSnapLine() instanceof PointBasedSnapLine ? (PointBasedSnapLine)slsr.getSnapLine() : null;
      setKey(snapLine.getResourceKey());
      sourceX = snapLine.getPoint().getX();
      sourceY = snapLine.getPoint().getY();
    }

    Object o = slsr.getMovedObject();
    if (o instanceof INode) {
      INode node = o instanceof INode ? (INode)o : null;
      double minDist = 0;
      double maxDist = 0;
      // For 1 and 2, targetX is the middle of the overlap between the line's extent and the node's
      // horizontal span. For example, from 0, to 100 and node x 60, width 80 give 60 and 100, so
      // 80. Cases 4 and 8 do the same vertically.
      switch (slsr.getSnapLine().getSnapType().ordinal()) {
        case 1:
        case 2:
          minDist = Math.max(slsr.getSnapLine().getFrom(), node.getLayout().getX());
          maxDist = Math.min(slsr.getSnapLine().getTo(), node.getLayout().getX() + node.getLayout().getWidth());
          targetX = (minDist + maxDist) / 2;
          targetY = slsr.getSnappedCoordinates().y;
          break;
        case 4:
        case 8:
          minDist = Math.max(slsr.getSnapLine().getFrom(), node.getLayout().getY());
          maxDist = Math.min(slsr.getSnapLine().getTo(), node.getLayout().getY() + node.getLayout().getHeight());
          targetX = slsr.getSnappedCoordinates().x;
          targetY = (minDist + maxDist) / 2;
          break;
      }
    } else {
      targetX = slsr.getSnappedCoordinates().x;
      targetY = slsr.getSnappedCoordinates().y;
    }

    // For a horizontal line the source and target lines run horizontally at sourceY and targetY,
    // and the indicator runs vertically at targetX; the else branch swaps x and y.
    if (slsr.getSnapLine().getOrientation().equals(SnapLineOrientation.HORIZONTAL)) {
      // left/right
      setSourceLineFrom( toView(context, sourceX, sourceY) );
      setSourceLineTo( toView(context, targetX, sourceY) );
      setTargetLineFrom( toView(context, sourceX, targetY) );
      setTargetLineTo( toView(context, targetX, targetY) );
      setDistanceIndicatorFrom( toView(context, targetX, sourceY) );
      setDistanceIndicatorTo( toView(context, targetX, targetY) );
    } else {
      // up/down
      setSourceLineFrom( toView(context, sourceX, sourceY) );
      setSourceLineTo( toView(context, sourceX, targetY) );
      setTargetLineFrom( toView(context, targetX, sourceY) );
      setTargetLineTo( toView(context, targetX, targetY) );
      setDistanceIndicatorFrom( toView(context, sourceX, targetY) );
      setDistanceIndicatorTo( toView(context, targetX, targetY) );
    }
    setSourcePoint( toView(context, sourceX, sourceY) );
    setTargetPoint( toView(context, targetX, targetY) );

    // Clearing first keeps earlier visuals from piling up; with a non-matching key the container
    // stays empty.
    getChildren().clear();

    drawFixedDistanceLine();
  }

  /**
   * Draws the source line, an arrow along the distance indicator and a cross at the source point,
   * using the inherited pen and template size.
   */
  private void drawFixedDistanceLine(){
    if (getKey() == SnapLine.SNAP_LINE_FIXED_DISTANCE_KEY) {
      createLine( pen, this.getSourceLineFrom(), this.getSourceLineTo() );
      createArrow( this.getDistanceIndicatorFrom(), this.getDistanceIndicatorTo(), pen, getTemplateSize() );
      createXCross( pen, this.getSourcePoint(), getTemplateSize() );
    }
  }

  /**
   * These protected final accessors let subclasses read or replace the points computed by
   * updateValues.
   */
  protected final PointD getSourceLineFrom() {
    return sourceLineFrom;
  }

  protected final void setSourceLineFrom( PointD sourceLineFrom ) {
    this.sourceLineFrom = sourceLineFrom;
  }

  protected final PointD getSourceLineTo() {
    return sourceLineTo;
  }

  protected final void setSourceLineTo( PointD sourceLineTo ) {
    this.sourceLineTo = sourceLineTo;
  }

  protected final PointD getTargetLineFrom() {
    return targetLineFrom;
  }

  protected final void setTargetLineFrom( PointD targetLineFrom ) {
    this.targetLineFrom = targetLineFrom;
  }

  protected final PointD getTargetLineTo() {
    return targetLineTo;
  }

  protected final void setTargetLineTo( PointD targetLineTo ) {
    this.targetLineTo = targetLineTo;
  }

  protected final PointD getDistanceIndicatorFrom() {
    return distanceIndicatorFrom;
  }

  protected final void setDistanceIndicatorFrom( PointD distanceIndicatorFrom ) {
    this.distanceIndicatorFrom = distanceIndicatorFrom;
  }

  protected final PointD getDistanceIndicatorTo() {
    return distanceIndicatorTo;
  }

  protected final void setDistanceIndicatorTo( PointD distanceIndicatorTo ) {
    this.distanceIndicatorTo = distanceIndicatorTo;
  }
}
