/*
 * Draws the measurement indicator shown when a node snaps between two other nodes, either centered
 * or at equal spacing. updateValues accepts only a SnapLineResult whose snap line is a
 * NodePairBasedSnapLine. It computes twelve end points along and across the snap line's axis,
 * converts them to view coordinates, and stores them in fields. It then clears the children and
 * calls setup, which turns the stored points into four indicator lines and two distance guides.
 * The snap line's resource key decides which edges or centers the lines mark, and setup reads only
 * the fields, so it always shows the last computed points.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ResourceKey;

import javafx.scene.shape.Line;
import javafx.scene.shape.Path;

/**
 * The visual for a {@link SnapLineResult} for a {@link SnapLine} that is for aligning elements between elements.
 */
@Obfuscation(exclude = true, stripAfterObfuscation = false)
final class InBetweenSnapResultVisual extends SnapIndicatorBase {
  /**
   * These points are the view-coordinate end points of the four indicator lines and the two
   * distance guides. Each starts as a new PointD() and keeps its value until updateValues
   * overwrites it.
   */
  private PointD outerLine1From = new PointD();
  private PointD outerLine1To = new PointD();
  private PointD outerLine2From = new PointD();
  private PointD outerLine2To = new PointD();
  private PointD innerLine1From = new PointD();
  private PointD innerLine1To = new PointD();
  private PointD innerLine2From = new PointD();
  private PointD innerLine2To = new PointD();
  private PointD distanceIndicator1From = new PointD();
  private PointD distanceIndicator1To = new PointD();
  private PointD distanceIndicator2From = new PointD();
  private PointD distanceIndicator2To = new PointD();

  private PointD getOuterLine1From() {
    return outerLine1From;
  }

  private void setOuterLine1From(PointD point) {
    outerLine1From = point;
  }

  private PointD getOuterLine1To() {
    return outerLine1To;
  }

  private void setOuterLine1To(PointD point) {
    outerLine1To = point;
  }

  private PointD getOuterLine2From() {
    return outerLine2From;
  }

  private void setOuterLine2From(PointD point) {
    outerLine2From = point;
  }

  private PointD getOuterLine2To() {
    return outerLine2To;
  }

  private void setOuterLine2To(PointD point) {
    outerLine2To = point;
  }

  private PointD getInnerLine1From() {
    return innerLine1From;
  }

  private void setInnerLine1From(PointD point) {
    innerLine1From = point;
  }

  private PointD getInnerLine1To() {
    return innerLine1To;
  }

  private void setInnerLine1To(PointD point) {
    innerLine1To = point;
  }

  private PointD getInnerLine2From() {
    return innerLine2From;
  }

  private void setInnerLine2From(PointD point) {
    innerLine2From = point;
  }

  private PointD getInnerLine2To() {
    return innerLine2To;
  }

  private void setInnerLine2To(PointD point) {
    innerLine2To = point;
  }

  private PointD getDistanceIndicator1From() {
    return distanceIndicator1From;
  }

  private void setDistanceIndicator1From(PointD point) {
    distanceIndicator1From = point;
  }

  private PointD getDistanceIndicator1To() {
    return distanceIndicator1To;
  }

  private void setDistanceIndicator1To(PointD point) {
    distanceIndicator1To = point;
  }

  private PointD getDistanceIndicator2From() {
    return distanceIndicator2From;
  }

  private void setDistanceIndicator2From(PointD point) {
    distanceIndicator2From = point;
  }

  private PointD getDistanceIndicator2To() {
    return distanceIndicator2To;
  }

  private void setDistanceIndicator2To(PointD point) {
    distanceIndicator2To = point;
  }

  /**
   * Recomputes every indicator point for one snap result and rebuilds the children. If the result
   * is not a SnapLineResult, or its snap line is not node-pair based, it returns early and the
   * existing children stay as they are.
   */
  @Override
  public void updateValues(IRenderContext context, SnapResult snapResult) {
    SnapLineResult snapLineResult = snapResult instanceof SnapLineResult ? (SnapLineResult) snapResult : null;
    if (snapLineResult == null) {
      return;
    }

    SnapLine snapLineImpl = snapLineResult.getSnapLine();
    NodePairBasedSnapLine snapLine = snapLineImpl instanceof NodePairBasedSnapLine ? (NodePairBasedSnapLine) snapLineImpl : null;
    if (snapLine == null) {
      return;
    }

    // Cache the snap line type
    ResourceKey key = snapLine.getResourceKey();
    // The key is compared by identity (==) with the four SnapLine constants below. A key that
    // matches none of them leaves every point from the previous call, although the children are
    // still rebuilt.
    setKey(key);

    // The snapped item counts only if it is an INode. Otherwise node is null and the result's
    // location is used for its extent.
    Object tmpValue = snapLineResult.getItem();
    INode node = tmpValue instanceof INode ? (INode) tmpValue : null;
    INode boundsNode1 = snapLine.getFirstNode();
    INode boundsNode2 = snapLine.getSecondNode();
    SnapLineOrientation orientation = snapLine.getOrientation();
    // from1, outerFrom1 and outerTo1 hold the first node's start, center and end along the
    // arrangement axis, and from2, outerFrom2 and outerTo2 hold the same for the second node. minY
    // and guideY lie across that axis. startMidPointY, lineStartEndMidPointY and lineEndMidPointY
    // hold the snapped node's start, center and end along it.
    double from1;
    double outerFrom1;
    double outerTo1;
    double from2;
    double outerFrom2;
    double outerTo2;
    double reference;
    double minY;
    double guideY;
    double lineStartEndMidPointY;
    double lineEndMidPointY;
    double startMidPointY;

    // For a vertical snap line the nodes are arranged along x. The node with the smaller x becomes
    // the first one, so from1 <= from2. On a tie in x, boundsNode2 is taken as the first node.
    if (orientation == SnapLineOrientation.VERTICAL) {
      // Determine the from and to x of the content bounds
      INode fromNode = boundsNode1.getLayout().getX() < boundsNode2.getLayout().getX() ? boundsNode1 : boundsNode2;
      INode toNode = fromNode == boundsNode1 ? boundsNode2 : boundsNode1;
      from1 = fromNode.getLayout().getX();
      outerFrom1 = fromNode.getLayout().getX() + fromNode.getLayout().getWidth() / 2d;
      outerTo1 = fromNode.getLayout().getX() + fromNode.getLayout().getWidth();
      from2 = toNode.getLayout().getX();
      outerFrom2 = toNode.getLayout().getX() + toNode.getLayout().getWidth() / 2d;
      outerTo2 = toNode.getLayout().getX() + toNode.getLayout().getWidth();

      // Determine reference point between the two content bounds
      {
        // reference is the middle of the y range both nodes share. For y ranges 0..100 and
        // 20..120, topLimit is 20, bottomLimit is 100 and reference is 60. Without overlap it is
        // the middle of the gap: 0..10 and 30..40 give 30 and 10, so reference is 20.
        double topLimit = Math.max(boundsNode1.getLayout().getY(), boundsNode2.getLayout().getY());
        double bottomLimit = Math.min(boundsNode1.getLayout().getY() + boundsNode1.getLayout().getHeight(),
                boundsNode2.getLayout().getY() + boundsNode2.getLayout().getHeight());
        reference = (topLimit + bottomLimit) / 2d;
      }
      // The indicator goes above the nodes when the snapped location is at or above reference, and
      // below them otherwise.
      boolean snapToTop = snapLineResult.getLocation().y <= reference;
      {
        double nodeY;
        if (node != null) {
          // The snapped node's top edge is used when snapping to the top and its bottom edge
          // otherwise, so the lines reach past the node.
          nodeY = snapToTop ? node.getLayout().getY() : node.getLayout().getY() + node.getLayout().getHeight();
        } else {
          nodeY = snapLineResult.getLocation().y;
        }
        // minY is the outer tip of every indicator line, 8 units beyond the snap line end or the
        // node edge, whichever lies further out. Snapping to the top with lineStart 10 and nodeY
        // 30 gives min(2, 22) = 2 and guideY 6. Snapping to the bottom with lineEnd 200 and nodeY
        // 150 gives max(208, 158) = 208 and guideY 204. The guides therefore run 4 units inside
        // the line tips.
        minY = snapToTop ? Math.min(snapLine.getLineStart() - 8d, nodeY - 8d) : Math.max(snapLine.getLineEnd() + 8d, nodeY + 8d);
        guideY = snapToTop ? minY + 4 : minY - 4;
      }

      // Determine the extent of the passed in node for vertical alignment or the cursor position, resp.
      if (node == null) {
        // Without a node, start, center and end all fall on the cursor's x, so the snapped extent
        // has zero width.
        startMidPointY = lineStartEndMidPointY = lineEndMidPointY = snapLineResult.getLocation().x;
        if (MultiplexingInputMode.guardFlag) {
          startMidPointY = node.getLayout().getX();
          lineStartEndMidPointY = node.getLayout().getX() + node.getLayout().getWidth() / 2d;
          lineEndMidPointY = node.getLayout().getX() + node.getLayout().getWidth();
        }
      } else {
        // A node with x 40 and width 20 gives start 40, center 50 and end 60.
        startMidPointY = node.getLayout().getX();
        lineStartEndMidPointY = node.getLayout().getX() + node.getLayout().getWidth() / 2d;
        lineEndMidPointY = node.getLayout().getX() + node.getLayout().getWidth();
      }
  
    } else {
      // Determine the from and to y of the content bounds
      INode fromNode = boundsNode1.getLayout().getY() < boundsNode2.getLayout().getY() ? boundsNode1 : boundsNode2;
      // The horizontal case mirrors the vertical one with the axes swapped. The nodes are ordered
      // by y, reference is the middle of their shared x range, and snapToLeft puts the indicator
      // left of the nodes. Here minY and guideY hold x values.
      INode toNode = fromNode == boundsNode1 ? boundsNode2 : boundsNode1;
      from1 = fromNode.getLayout().getY();
      outerFrom1 = fromNode.getLayout().getY() + fromNode.getLayout().getHeight() / 2d;
      outerTo1 = fromNode.getLayout().getY() + fromNode.getLayout().getHeight();
      from2 = toNode.getLayout().getY();
      outerFrom2 = toNode.getLayout().getY() + toNode.getLayout().getHeight() / 2d;
      outerTo2 = toNode.getLayout().getY() + toNode.getLayout().getHeight();

      // Determine reference point between the two content bounds
      {
        double leftLimit = Math.max(boundsNode1.getLayout().getX(), boundsNode2.getLayout().getX());
        double rightLimit = Math.min(boundsNode1.getLayout().getX() + boundsNode1.getLayout().getWidth(),
                boundsNode2.getLayout().getX() + boundsNode2.getLayout().getWidth());
        reference = (leftLimit + rightLimit) / 2d;
      }
      boolean snapToLeft = snapLineResult.getLocation().x <= reference;
      {
        double nodeX;
        if (node != null) {
          nodeX = snapToLeft ? node.getLayout().getX() : node.getLayout().getX() + node.getLayout().getWidth();
        } else {
          nodeX = snapLineResult.getLocation().x;
        }
        // This is the same 8-unit and 4-unit offset rule as in the vertical case, measured from
        // the snap line ends or the snapped node's left or right edge.
        minY = snapToLeft ? Math.min(snapLine.getLineStart() - 8d, nodeX - 8d) : Math.max(snapLine.getLineEnd() + 8d, nodeX + 8d);
        guideY = snapToLeft ? minY + 4 : minY - 4;
      }

      // Determine the extent of the passed in node for horizontal alignment or the cursor position, resp.
      if (node == null) {
        // Without a node, all three positions collapse to the cursor's y.
        startMidPointY = lineStartEndMidPointY = lineEndMidPointY = snapLineResult.getLocation().y;
        if (MultiplexingInputMode.guardFlag) {
          startMidPointY = node.getLayout().getY();
          lineStartEndMidPointY = node.getLayout().getY() + node.getLayout().getHeight() / 2d;
          lineEndMidPointY = node.getLayout().getY() + node.getLayout().getHeight();
        }
      } else {
        startMidPointY = node.getLayout().getY();
        lineStartEndMidPointY = node.getLayout().getY() + node.getLayout().getHeight() / 2d;
        lineEndMidPointY = node.getLayout().getY() + node.getLayout().getHeight();
      }
    }

    // Centered between the bounds of the two nodes
    if (key == SnapLine.SNAP_LINE_CENTER_BETWEEN_BOUNDS_KEY) {
  
      // Outer line at the end of the first node and distance to the snapped node
      setOuterLine1From(orientedToView(context, outerTo1, reference, orientation));
      // Each indicator line runs from reference out to minY at one position along the axis, and
      // each guide runs at guideY between two positions. Here the guides span the gap from the
      // first node's end to the snapped start, and the gap from the snapped end to the second
      // node's start. For a first node ending at 100, a second starting at 200 and a snapped node
      // at 130..170, both gaps are 30.
      setOuterLine1To(orientedToView(context, outerTo1, minY, orientation));
      setDistanceIndicator1From(orientedToView(context, outerTo1, guideY, orientation));
      setDistanceIndicator1To(orientedToView(context, startMidPointY, guideY, orientation));
  
      // Inner lines at the bounds of the snapped node and distance to the second node
      setInnerLine1From(orientedToView(context, startMidPointY, reference, orientation));
      setInnerLine1To(orientedToView(context, startMidPointY, minY, orientation));
      setInnerLine2From(orientedToView(context, lineEndMidPointY, reference, orientation));
      setInnerLine2To(orientedToView(context, lineEndMidPointY, minY, orientation));
      setDistanceIndicator2From(orientedToView(context, lineEndMidPointY, guideY, orientation));
      setDistanceIndicator2To(orientedToView(context, from2, guideY, orientation));
      setOuterLine2From(orientedToView(context, from2, reference, orientation));
      setOuterLine2To(orientedToView(context, from2, minY, orientation));
    }
  
    // Centered between the centers of the two nodes
    else if (key == SnapLine.SNAP_LINE_CENTER_BETWEEN_CENTERS_KEY) {
  
      // Outer line at the center of the first node and distance to the snapped node's center
      setOuterLine1From(orientedToView(context, outerFrom1, reference, orientation));
      // Both inner lines sit on the snapped node's center, so they overlap. The guides measure
      // from the first center to the snapped center and from there to the second center. Centers
      // at 50 and 250 with the snapped center at 150 give two spans of 100.
      setOuterLine1To(orientedToView(context, outerFrom1, minY, orientation));
      setDistanceIndicator1From(orientedToView(context, outerFrom1, guideY, orientation));
      setDistanceIndicator1To(orientedToView(context, lineStartEndMidPointY, guideY, orientation));
  
      // Inner lines at the center of the snapped node and distance to the second node's center
      setInnerLine1From(orientedToView(context, lineStartEndMidPointY, reference, orientation));
      setInnerLine1To(orientedToView(context, lineStartEndMidPointY, minY, orientation));
      setInnerLine2From(orientedToView(context, lineStartEndMidPointY, reference, orientation));
      setInnerLine2To(orientedToView(context, lineStartEndMidPointY, minY, orientation));
      setDistanceIndicator2From(orientedToView(context, lineStartEndMidPointY, guideY, orientation));
      setDistanceIndicator2To(orientedToView(context, outerFrom2, guideY, orientation));
      setOuterLine2From(orientedToView(context, outerFrom2, reference, orientation));
      setOuterLine2To(orientedToView(context, outerFrom2, minY, orientation));
    }
    // Equal distance between the bounds of the nodes
    else if (key == SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_BOUNDS_KEY) {
      // Only a snapped start smaller than from1 counts as lying before. Any other position takes
      // the else branch. In this case the guides measure from the snapped end to from1 and from
      // outerTo1 to from2. With nodes at 100..150 and 200..250 (gap 50), a snapped node at 0..50
      // also leaves a gap of 50.
      if (startMidPointY < from1) {
        // Snapped node lies before the first node
        setOuterLine1From(orientedToView(context, lineEndMidPointY, reference, orientation));
        setOuterLine1To(orientedToView(context, lineEndMidPointY, minY, orientation));
        setDistanceIndicator1From(orientedToView(context, lineEndMidPointY, guideY, orientation));
        setDistanceIndicator1To(orientedToView(context, from1, guideY, orientation));
  
        setInnerLine1From(orientedToView(context, from1, reference, orientation));
        setInnerLine1To(orientedToView(context, from1, minY, orientation));
        setInnerLine2From(orientedToView(context, outerTo1, reference, orientation));
        setInnerLine2To(orientedToView(context, outerTo1, minY, orientation));
        setDistanceIndicator2From(orientedToView(context, outerTo1, guideY, orientation));
        setDistanceIndicator2To(orientedToView(context, from2, guideY, orientation));
        setOuterLine2From(orientedToView(context, from2, reference, orientation));
        setOuterLine2To(orientedToView(context, from2, minY, orientation));
      } else {
        // Snapped node lies after the second node
        setOuterLine1From(orientedToView(context, outerTo1, reference, orientation));
        // The first guide spans the gap between the two nodes, outerTo1 to from2. The second spans
        // from the second node's end to the snapped start, and the outer line marks the snapped
        // start.
        setOuterLine1To(orientedToView(context, outerTo1, minY, orientation));
        setDistanceIndicator1From(orientedToView(context, outerTo1, guideY, orientation));
        setDistanceIndicator1To(orientedToView(context, from2, guideY, orientation));
  
        setInnerLine1From(orientedToView(context, from2, reference, orientation));
        setInnerLine1To(orientedToView(context, from2, minY, orientation));
        setInnerLine2From(orientedToView(context, outerTo2, reference, orientation));
        setInnerLine2To(orientedToView(context, outerTo2, minY, orientation));
        setDistanceIndicator2From(orientedToView(context, outerTo2, guideY, orientation));
        setDistanceIndicator2To(orientedToView(context, startMidPointY, guideY, orientation));
        setOuterLine2From(orientedToView(context, startMidPointY, reference, orientation));
        setOuterLine2To(orientedToView(context, startMidPointY, minY, orientation));
      }

    }
    // Equal distance between the centers of the nodes
    else if (key == SnapLine.SNAP_LINE_EQUAL_DISTANCE_BETWEEN_CENTERS_KEY) {
      // Both inner lines sit on the first node's center. The guides measure from the snapped
      // center to the first center and from the first center to the second center.
      if (startMidPointY < from1) {
        // Snapped node lies before the first node
        setOuterLine1From(orientedToView(context, lineStartEndMidPointY, reference, orientation));
        setOuterLine1To(orientedToView(context, lineStartEndMidPointY, minY, orientation));
        setDistanceIndicator1From(orientedToView(context, lineStartEndMidPointY, guideY, orientation));
        setDistanceIndicator1To(orientedToView(context, outerFrom1, guideY, orientation));
  
        setInnerLine1From(orientedToView(context, outerFrom1, reference, orientation));
        setInnerLine1To(orientedToView(context, outerFrom1, minY, orientation));
        setInnerLine2From(orientedToView(context, outerFrom1, reference, orientation));
        setInnerLine2To(orientedToView(context, outerFrom1, minY, orientation));
        setDistanceIndicator2From(orientedToView(context, outerFrom1, guideY, orientation));
        setDistanceIndicator2To(orientedToView(context, outerFrom2, guideY, orientation));
        setOuterLine2From(orientedToView(context, outerFrom2, reference, orientation));
        setOuterLine2To(orientedToView(context, outerFrom2, minY, orientation));
      } else {
        // Snapped node lies after the second node
        setOuterLine1From(orientedToView(context, outerFrom1, reference, orientation));
        // Both inner lines sit on the second node's center. The guides measure from the first
        // center to the second center and from the second center to the snapped center.
        setOuterLine1To(orientedToView(context, outerFrom1, minY, orientation));
        setDistanceIndicator1From(orientedToView(context, outerFrom1, guideY, orientation));
        setDistanceIndicator1To(orientedToView(context, outerFrom2, guideY, orientation));
  
        setInnerLine1From(orientedToView(context, outerFrom2, reference, orientation));
        setInnerLine1To(orientedToView(context, outerFrom2, minY, orientation));
        setInnerLine2From(orientedToView(context, outerFrom2, reference, orientation));
        setInnerLine2To(orientedToView(context, outerFrom2, minY, orientation));
        setDistanceIndicator2From(orientedToView(context, outerFrom2, guideY, orientation));
        setDistanceIndicator2To(orientedToView(context, lineStartEndMidPointY, guideY, orientation));
        setOuterLine2From(orientedToView(context, lineStartEndMidPointY, reference, orientation));
        setOuterLine2To(orientedToView(context, lineStartEndMidPointY, minY, orientation));
      }

    }
  
    // The old shapes are removed before setup adds six new ones. Without this clear, each update
    // would stack another set of indicators.
    getChildren().clear();
  
    // Recreate the child visuals
    setup(context);
  }

  private ResourceKey getKey() {
    return key;
  }

  private void setKey(ResourceKey key) {
    this.key = key;
  }

  /**
   * Maps an (along-axis, across-axis) pair to x and y before converting to view coordinates.
   * Vertical keeps the order and horizontal swaps it, so horizontal with first 50 and second 10
   * becomes PointD(10, 50).
   */
  private PointD orientedToView(IRenderContext context, double first, double second, SnapLineOrientation orientation) {
    if (orientation == SnapLineOrientation.VERTICAL) {
      return context.toViewCoordinates(new PointD(first, second));
    } else {
      return context.toViewCoordinates(new PointD(second, first));
    }
  }

  /**
   * Holds the resource key of the last snap line handled by updateValues. It is set before the
   * branch on the key.
   */
  private ResourceKey key;

  /**
   * Builds the shapes from the stored points, using one pen resolved from the context for all six,
   * and the guides also take getLength(). updateValues calls this after clearing the children;
   * called on its own, it adds six more shapes next to any that exist.
   */
  public void setup(IRenderContext context) {
    Pen linePen = resolvePen(context);
    Line outerLine1 = createLine(linePen, getOuterLine1From(), getOuterLine1To());
    Line innerLine1 = createLine(linePen, getInnerLine1From(), getInnerLine1To());
    Line innerLine2 = createLine(linePen, getInnerLine2From(), getInnerLine2To());
    Line outerLine2 = createLine(linePen, getOuterLine2From(), getOuterLine2To());

    Path path1 = createGuide(getDistanceIndicator1From(), getDistanceIndicator1To(), linePen, getLength());
    Path path2 = createGuide(getDistanceIndicator2From(), getDistanceIndicator2To(), linePen, getLength());

    // add style class in specific order (system style first)
    outerLine1.getStyleClass().addAll(getIndicatorStyleClass(), "in-between");
    innerLine1.getStyleClass().addAll(getIndicatorStyleClass(), "in-between");
    innerLine2.getStyleClass().addAll(getIndicatorStyleClass(), "in-between");
    outerLine2.getStyleClass().addAll(getIndicatorStyleClass(), "in-between");

    path1.getStyleClass().addAll(getIndicatorStyleClass(), "in-between");
    path2.getStyleClass().addAll(getIndicatorStyleClass(), "in-between");

    // Lines are added before guides, so JavaFX paints both guides on top of the four indicator
    // lines.
    getChildren().addAll(outerLine1, innerLine1, innerLine2, outerLine2, path1, path2);
  }
}
