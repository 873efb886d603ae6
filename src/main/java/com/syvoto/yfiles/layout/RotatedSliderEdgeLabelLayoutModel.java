/*
 * Places an edge label on one segment of an edge path, optionally rotated to follow that segment
 * and set off to one side of it. getLabelCandidates clips the path at the node bounds. For each
 * segment it builds a box at each end, snapped beside the end node when that endpoint lies near
 * it, plus evenly spaced boxes in between. Each box carries a LabelCandidateParameter holding the
 * segment index, the fraction along the segment and a flip flag. getLabelPlacement turns a
 * parameter back into a box by rebuilding the chosen segment's two end boxes and interpolating
 * their anchors; createModelParameter goes the other way, returning the parameter of the candidate
 * nearest a given box.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.algorithms.YVector;

public class RotatedSliderEdgeLabelLayoutModel implements IEdgeLabelModel
{
  /**
   * Immutable placement key: index picks the segment (negative values count from the end of the
   * path), position is the fraction between the segment's start box and end box, and flipped puts
   * the label on the other side.
   */
  static class LabelCandidateParameter
  {
    private final int index;
    private final double position;
    private final boolean flipped;

    public LabelCandidateParameter(int index, double position, boolean flipped)
    {
      this.index = index;
      this.position = position;
      this.flipped = flipped;
    }

    public int getIndex()
    {
      return this.index;
    }

    public double getPosition()
    {
      return this.position;
    }

    public boolean isFlipped()
    {
      return this.flipped;
    }
  }

  private static final double labelMargin = 5.0D;
  private static final double tolerance = 0.0001D;
  private static final double tinyOffset = 1.0E-006D;
  /**
   * Side codes as returned by getSide and getPreferredSide and tested in computeAnchorOnSide: 0 is
   * above the node, 1 below, 2 left of it and 3 right of it.
   */
  private static final byte SIDE_TOP = 0;
  private static final byte SIDE_BOTTOM = 1;
  private static final byte SIDE_LEFT = 2;
  private static final byte SIDE_RIGHT = 3;

  /**
   * Gap between the label and its segment; its sign picks the side, and a flipped parameter
   * negates it.
   */
  private double distance = 5.0D;
  /**
   * When true, the sign of distance picks a side relative to the segment's direction; when false,
   * it picks a side relative to the fixed axes (see placeAlongSegment and computeAnchorOnSide).
   */
  private boolean distanceRelativeToEdge = true;
  private boolean autoRotationEnabled = true;
  private boolean autoFlippingEnabled = false;
  /**
   * Rotation in radians subtracted from the box angle; without auto-rotation the box angle is
   * simply 2π minus this value.
   */
  private double angle = 0.0D;
  /**
   * Holds mode.value() as a byte; placement compares it against the CENTER and SIDE values.
   */
  private byte modeCode;
  private static final YVector horizontalDirection = new YVector(1.0D, 0.0D);

  public RotatedSliderEdgeLabelLayoutModel(RotatedSliderMode mode)
  {
    // A null mode fails here with a NullPointerException.
    this.modeCode = (byte)mode.value();
  }

  public RotatedSliderMode getMode()
  {
    return RotatedSliderMode.fromOrdinal(this.modeCode);
  }

  public boolean isDistanceRelativeToEdge()
  {
    return this.distanceRelativeToEdge;
  }

  public void setDistanceRelativeToEdge(boolean distanceRelativeToEdge)
  {
    this.distanceRelativeToEdge = distanceRelativeToEdge;
  }

  public double getDistance()
  {
    return this.distance;
  }

  public void setDistance(double distance)
  {
    this.distance = distance;
  }

  public boolean isAutoRotationEnabled()
  {
    return this.autoRotationEnabled;
  }

  public void setAutoRotationEnabled(boolean autoRotationEnabled)
  {
    this.autoRotationEnabled = autoRotationEnabled;
  }

  public boolean isAutoFlippingEnabled()
  {
    return this.autoFlippingEnabled;
  }

  public void setAutoFlippingEnabled(boolean autoFlippingEnabled)
  {
    this.autoFlippingEnabled = autoFlippingEnabled;
  }

  public double getAngle()
  {
    return this.angle;
  }

  public void setAngle(double angle)
  {
    this.angle = angle;
  }

  @Override
  public Object getDefaultParameter()
  {
    // First segment, at its start box, not flipped.
    return new LabelCandidateParameter(0, 0.0D, false);
  }

  @Override
  public YOrientedRectangle getLabelPlacement(YDimension labelSize, IEdgeLayout edgeLayout, INodeLayout sourceNode, INodeLayout targetNode, Object parameter)
  {
    LabelCandidateParameter candidateParam;
    // A null parameter falls back to the default; a parameter of any other type fails the cast
    // with a ClassCastException.
    if (parameter != null)
    {
      candidateParam = (LabelCandidateParameter)parameter;
    }
    else {
      candidateParam = (LabelCandidateParameter)getDefaultParameter();
    }

    int candidateIndex = candidateParam.getIndex();
    double position = candidateParam.getPosition();
    boolean flipped = candidateParam.isFlipped();

    YOrientedRectangle labelBox = new YOrientedRectangle(new YPoint(0.0D, 0.0D), labelSize);
    labelBox.setAngle(6.283185307179586D - this.angle);

    // Edge points clipped at the node bounds with no extra margin; this is the same path
    // getLabelCandidates builds, so indices agree between the two.
    YPointPath clippedEdge = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceNode, targetNode, 0.0D);
    // Degenerate path: fewer than two points, or two points within 0.0001 of each other, leaves no
    // segment to slide along.
    if ((clippedEdge.length() < 2) || ((clippedEdge.length() == 2) && (YPoint.distance(clippedEdge.getFirst(), clippedEdge.getLast()) < 0.0001D)))
    {
      if (clippedEdge.length() < 2) {
        YRectangle r = labelBox.getBoundingBox();
        // With no path, the label's bounding box is put at the source node's top-left corner: node
        // at (10,20) with a 40×10 box gives center (30,25).
        labelBox.setCenter(sourceNode.getX() + r.width * 0.5D, sourceNode.getY() + r.height * 0.5D);
      }
      else {
        YPoint p = clippedEdge.getFirst();
        labelBox.setCenter(p.x, p.y);
      }

      if (isAutoFlippingEnabled()) {
        LayoutTool.autoFlipBox(labelBox);
      }
      return labelBox;
    }
    LineSegment segment = null;
    // Negative indices count back from the end and positive ones are capped at the last segment.
    // With 4 points (3 segments): -1 gives 4-1-1 = 2, the last segment; -5 gives max(0,-2) = 0; 7
    // gives min(2,7) = 2.
    if (candidateIndex < 0)
    {
      candidateIndex = Math.max(0, clippedEdge.length() - 1 + candidateIndex);
    }
    else {
      candidateIndex = Math.min(clippedEdge.length() - 2, candidateIndex);
    }
    segment = clippedEdge.getLineSegment(candidateIndex);
    // If getLineSegment yields no segment, the label goes to the source node corner as in the
    // degenerate case.
    if (segment == null)
    {
      YRectangle r = labelBox.getBoundingBox();
      labelBox.setCenter(sourceNode.getX() + r.width * 0.5D, sourceNode.getY() + r.height * 0.5D);

      if (isAutoFlippingEnabled()) {
        LayoutTool.autoFlipBox(labelBox);
      }
      return labelBox;
    }
    YPoint firstPoint = segment.getFirstEndPoint();
    YPoint secondPoint = segment.getSecondEndPoint();

    // A zero-length segment has no direction, so one is borrowed from the port positions (node
    // center plus port offset). The second point is pushed 1e-6 along the unit vector from the
    // target port to the source port, or along +x if both ports coincide. Example: ports at (0,0)
    // and (3,4) give delta (-3,-4), length 5, and an offset of 1e-6·(-0.6,-0.8).
    if (segment.length() == 0.0D)
    {
      double deltaX = sourceNode.getX() + sourceNode.getWidth() * 0.5D + edgeLayout.getSourcePoint().x;
      deltaX -= targetNode.getX() + targetNode.getWidth() * 0.5D + edgeLayout.getTargetPoint().x;
      double deltaY = sourceNode.getY() + sourceNode.getHeight() * 0.5D + edgeLayout.getSourcePoint().y;
      deltaY -= targetNode.getY() + targetNode.getHeight() * 0.5D + edgeLayout.getTargetPoint().y;
      if ((deltaX == 0.0D) && (deltaY == 0.0D))
      {
        secondPoint = new YPoint(firstPoint.x + 1.0E-006D, firstPoint.y);
      }
      else
      {
        double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        secondPoint = new YPoint(firstPoint.x + 1.0E-006D * deltaX / length, firstPoint.y + 1.0E-006D * deltaY / length);
      }

      segment = new LineSegment(firstPoint, secondPoint);
    }

    // The box angle follows the segment direction less the user angle, wrapped into [0, 2π].
    if (this.autoRotationEnabled) {
      labelBox.setAngle(normalizeAngle(YVector.angle(segment.toYVector(), horizontalDirection) - this.angle));
    }

    double offset = 0.0D;
    // CENTER mode puts the label on the segment itself; every other mode uses the distance,
    // negated when flipped.
    if (this.modeCode != (byte)RotatedSliderMode.CENTER.value())
    {
      offset = flipped ? -this.distance : this.distance;
    }

    YOrientedRectangle sourceBox = new YOrientedRectangle(labelBox);
    // The node-aware placement is used only for the first segment, and only when its start lies
    // within 5 of the source node's bounds; otherwise the box is set off beside the segment start.
    if ((candidateIndex == 0) && (isNearNode(sourceNode, firstPoint, 5.0D)))
    {
      placeAtSourceNode(sourceBox, segment, sourceNode, offset);
    } else {
      placeAlongSegment(sourceBox, segment, firstPoint, offset);
    }

    YOrientedRectangle targetBox = new YOrientedRectangle(labelBox);
    // Same test at the other end: the last segment (index at least length-2 after clamping) near
    // the target node.
    if ((candidateIndex >= clippedEdge.length() - 2) && (isNearNode(targetNode, secondPoint, 5.0D)))
    {
      placeAtTargetNode(targetBox, segment, targetNode, offset);
    } else {
      placeAlongSegment(targetBox, segment, secondPoint, offset);
    }

    // Linear interpolation of the two anchors: position 0 gives the start box and 1 the end box.
    // For anchors (0,0) and (100,0), position 0.25 gives (25,0); values outside [0,1] extrapolate
    // past the ends.
    labelBox.setAnchor(new YPoint(sourceBox.getAnchorX() * (1.0D - position) + targetBox.getAnchorX() * position, sourceBox.getAnchorY() * (1.0D - position) + targetBox.getAnchorY() * position));

    if (isAutoFlippingEnabled())
      LayoutTool.autoFlipBox(labelBox);
    return labelBox;
  }

  @Override
  public YList getLabelCandidates(IEdgeLabelLayout label, IEdgeLayout edgeLayout, INodeLayout sourceNode, INodeLayout targetNode)
  {
    YList candidates = new YList();

    YPointPath pathPoints = LayoutTool.getEdgeClippedOnBB(edgeLayout, sourceNode, targetNode, 0.0D);
    YPoint[] points = pathPoints.toArray();

    // Degenerate path: a single candidate built from the label's current box, moved as in
    // getLabelPlacement, with the default parameter.
    if ((points.length < 2) || ((points.length == 2) && (YPoint.distance(points[0], points[1]) < 0.0001D)))
    {
      YOrientedRectangle box = new YOrientedRectangle(label.getOrientedBox());
      if (points.length < 2) {
        box.setCenter(sourceNode.getX() + box.getWidth() * 0.5D, sourceNode.getY() + box.getHeight() * 0.5D);
      }
      else {
        YPoint p = points[0];
        box.setCenter(p.x, p.y);
      }

      candidates.add(new EdgeLabelCandidate(box, getDefaultParameter(), label, false));
      return candidates;
    }

    // One pass per segment, from the first to the second-to-last point.
    for (int spi = 0; spi < points.length - 1; spi++)
    {
      YPoint firstPoint = points[spi];
      YPoint secondPoint = points[(spi + 1)];
      // Coinciding points get a direction from the port positions, as in getLabelPlacement, but
      // the nudge here is 0.0001.
      if (firstPoint.equals(secondPoint))
      {
        double deltaX = sourceNode.getX() + sourceNode.getWidth() * 0.5D + edgeLayout.getSourcePoint().x;
        deltaX -= targetNode.getX() + targetNode.getWidth() * 0.5D + edgeLayout.getTargetPoint().x;
        double deltaY = sourceNode.getY() + sourceNode.getHeight() * 0.5D + edgeLayout.getSourcePoint().y;
        deltaY -= targetNode.getY() + targetNode.getHeight() * 0.5D + edgeLayout.getTargetPoint().y;
        if ((deltaX == 0.0D) && (deltaY == 0.0D))
        {
          secondPoint = new YPoint(firstPoint.x + 0.0001D, firstPoint.y);
        }
        else
        {
          double length = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
          secondPoint = new YPoint(firstPoint.x + 0.0001D * deltaX / length, firstPoint.y + 0.0001D * deltaY / length);
        }

      }

      LineSegment segment = new LineSegment(firstPoint, secondPoint);

      // Without auto-rotation, every candidate uses the same angle of 2π minus the user angle.
      double rotationAngle = 6.283185307179586D - this.angle;
      if (this.autoRotationEnabled) {
        rotationAngle = normalizeAngle(YVector.angle(segment.toYVector(), horizontalDirection) - this.angle);
      }

      // Segments in the second half of the path are addressed from the end (negative index).
      int segmentIndex = spi > (points.length - 2) / 2 ? spi + 1 - points.length : spi;

      // Candidates are generated with a positive offset first; in CENTER mode the offset is zero
      // and no side is chosen.
      double offset = this.distance;
      if (this.modeCode == (byte)RotatedSliderMode.CENTER.value()) {
        offset = 0.0D;
      }

      YOrientedRectangle sourceBox = new YOrientedRectangle(label.getOrientedBox());
      sourceBox.setAngle(rotationAngle);
      if ((spi == 0) && (isNearNode(sourceNode, firstPoint, 5.0D)))
      {
        placeAtSourceNode(sourceBox, segment, sourceNode, offset);
      } else {
        placeAlongSegment(sourceBox, segment, firstPoint, offset);
      }
      // The start box is stored with position 0 and the end box with position 1, so
      // getLabelPlacement rebuilds exactly these boxes.
      LabelCandidateParameter param = new LabelCandidateParameter(segmentIndex, 0.0D, false);
      candidates.add(new EdgeLabelCandidate(sourceBox, param, label));

      YOrientedRectangle targetBox = new YOrientedRectangle(label.getOrientedBox());
      targetBox.setAngle(rotationAngle);
      if ((spi == points.length - 2) && (isNearNode(targetNode, secondPoint, 5.0D)))
      {
        placeAtTargetNode(targetBox, segment, targetNode, offset);
      } else {
        placeAlongSegment(targetBox, segment, secondPoint, offset);
      }
      param = new LabelCandidateParameter(segmentIndex, 1.0D, false);
      candidates.add(new EdgeLabelCandidate(targetBox, param, label));

      // Fills the stretch between the two end boxes with evenly spaced candidates of the same
      // orientation.
      addCandidatesAlongSegment(candidates, label, sourceBox, targetBox, segment, spi, false);

      // SIDE mode adds a mirrored set on the other side of the segment: negative distance, flipped
      // set to true.
      if (this.modeCode == (byte)RotatedSliderMode.SIDE.value())
      {
        YOrientedRectangle flippedSourceBox = new YOrientedRectangle(label.getOrientedBox());
        flippedSourceBox.setAngle(rotationAngle);
        if ((spi == 0) && (isNearNode(sourceNode, firstPoint, 5.0D)))
        {
          placeAtSourceNode(flippedSourceBox, segment, sourceNode, -this.distance);
        } else {
          placeAlongSegment(flippedSourceBox, segment, firstPoint, -this.distance);
        }
        param = new LabelCandidateParameter(segmentIndex, 0.0D, true);
        candidates.add(new EdgeLabelCandidate(flippedSourceBox, param, label));

        YOrientedRectangle flippedTargetBox = new YOrientedRectangle(label.getOrientedBox());
        flippedTargetBox.setAngle(rotationAngle);
        if ((spi == points.length - 2) && (isNearNode(targetNode, secondPoint, 5.0D)))
        {
          placeAtTargetNode(flippedTargetBox, segment, targetNode, -this.distance);
        } else {
          placeAlongSegment(flippedTargetBox, segment, secondPoint, -this.distance);
        }
        param = new LabelCandidateParameter(segmentIndex, 1.0D, true);
        candidates.add(new EdgeLabelCandidate(flippedTargetBox, param, label));
        addCandidatesAlongSegment(candidates, label, flippedSourceBox, flippedTargetBox, segment, segmentIndex, true);
      }
    }
    // Per segment, the list holds the start box, end box and in-between boxes, followed by their
    // flipped copies in SIDE mode.
    return candidates;
  }

  /**
   * Spaces extra candidates between startBox and endBox. It finds the start box corner nearest the
   * segment's line and takes the two box sides meeting at that corner. For each side it measures
   * how far the box must travel across that side to reach the end box, and it steps along the side
   * where more label lengths fit.
   */
  private final void addCandidatesAlongSegment(YList candidatesList, IEdgeLabelLayout label, YOrientedRectangle startBox, YOrientedRectangle endBox, LineSegment segment, int candidateIndex, boolean flipped)
  {
    // The four corners in order, so a corner's neighbours are the previous and next index,
    // wrapping between 0 and 3.
    YPoint[] startEdges = YOrientedRectangle.calcPoints(startBox);

    int nearestEdge = getNearestPointIndex(startEdges, segment);
    // Previous corner, wrapping from 0 to 3; the next corner below wraps from 3 to 0.
    YPoint startCornerLeft = nearestEdge > 0 ? startEdges[(nearestEdge - 1)] : startEdges[3];
    LineSegment labelSegmentLeft = new LineSegment(startEdges[nearestEdge], startCornerLeft);
    YPoint startCornerRight = nearestEdge < 3 ? startEdges[(nearestEdge + 1)] : startEdges[0];
    LineSegment labelSegmentRight = new LineSegment(startEdges[nearestEdge], startCornerRight);

    YPoint[] targetEdges = YOrientedRectangle.calcPoints(endBox);

    // Foot of the perpendicular from the start corner onto the line through the end box's matching
    // corner parallel to the left side; its distance is the gap measured across that side.
    YPoint endPoint = intersectWithNormal(targetEdges[nearestEdge], labelSegmentLeft, startEdges[nearestEdge]);
    double leftDistance = YPoint.distance(startEdges[nearestEdge], endPoint);
    // Label extents along the other side that fit in that gap, minus one. Example: gap 100 and
    // side 20 give floor(80/20) = 4.
    int preferredLeft = (int)Math.floor((leftDistance - labelSegmentRight.length()) / labelSegmentRight.length());

    endPoint = intersectWithNormal(targetEdges[nearestEdge], labelSegmentRight, startEdges[nearestEdge]);
    double rightDistance = YPoint.distance(startEdges[nearestEdge], endPoint);
    int preferredRight = (int)Math.floor((rightDistance - labelSegmentLeft.length()) / labelSegmentLeft.length());

    // Ties go to the left side.
    boolean useLeft = preferredLeft >= preferredRight;

    double baseline = useLeft ? leftDistance : rightDistance;

    LineSegment distanceSegment = useLeft ? labelSegmentLeft : labelSegmentRight;

    LineSegment sizeSegment = useLeft ? labelSegmentRight : labelSegmentLeft;

    int labelCandidateCount = useLeft ? preferredLeft : preferredRight;
    // An odd count keeps one candidate in the middle of the segment.
    if ((labelCandidateCount > 0) && (labelCandidateCount % 2 == 0)) {
      // Example: 4 becomes 5. Zero or negative counts are left alone and lead to the single
      // midpoint candidate below.
      labelCandidateCount++;
    }

    // Gap between neighbours, so that count+1 label sizes plus count+1 gaps fill the baseline.
    // Example: baseline 100, size 20, count 3 gives (100 - 80)/4 = 5, so each step is 25.
    double labelPadding = (baseline - (labelCandidateCount + 1) * sizeSegment.length()) / (labelCandidateCount + 1);

    // Unit vector along the segment, despite its name; it is scaled to the step length below.
    YVector edgeNormal = segment.toYVector();
    edgeNormal.norm();

    YVector paddingVector = sizeSegment.toYVector();
    paddingVector.norm();
    // One step across the label: padding plus one label size.
    paddingVector.scale(labelPadding + sizeSegment.length());

    endPoint = YVector.add(startBox.getAnchor(), paddingVector);

    // Projects the stepped point back onto the line through the start anchor parallel to the
    // segment, moving along the distance side. This turns the step into an equivalent step along
    // the segment.
    endPoint = intersectWithSegment(endPoint, distanceSegment, startBox.getAnchor(), segment);
    // When no intersection is returned, the unprojected step is used instead.
    if (endPoint == null) {
      endPoint = YVector.add(startBox.getAnchor(), paddingVector);
    }

    edgeNormal.scale(YPoint.distance(startBox.getAnchor(), endPoint));

    endPoint = startBox.getAnchor();
    // The baseline is reset to the distance between the two anchors, so each candidate's position
    // is its distance from the start anchor over that span. Example: anchors 100 apart and steps
    // of 25 give 0.25, 0.5 and 0.75.
    baseline = YPoint.distance(startBox.getAnchor(), endBox.getAnchor());
    if (labelCandidateCount > 0)
    {
      // Each candidate adds the same step to the previous anchor.
      for (int i = 0; i < labelCandidateCount; i++)
      {
        YOrientedRectangle labelBox = new YOrientedRectangle(startBox);
        YPoint anchor = YVector.add(endPoint, edgeNormal);
        double d = YPoint.distance(startBox.getAnchor(), anchor);
        labelBox.setAnchor(anchor);
        LabelCandidateParameter param = new LabelCandidateParameter(candidateIndex, d / baseline, flipped);
        candidatesList.add(new EdgeLabelCandidate(labelBox, param, label));
        endPoint = anchor;
      }
      return;
    }
    // No room for any step: one candidate centered midway between the two boxes, at position 0.5.
    YOrientedRectangle labelBox = new YOrientedRectangle(startBox);
    labelBox.setCenter(YPoint.midPoint(endBox.getCenter(), startBox.getCenter()));
    LabelCandidateParameter param = new LabelCandidateParameter(candidateIndex, 0.5D, flipped);
    candidatesList.add(new EdgeLabelCandidate(labelBox, param, label));
  }

  private static final boolean isNearNode(INodeLayout node, YPoint point, double delta)
  {
    // Strict inside test on the node bounds grown by delta on every side. For a node spanning x
    // 0..50 with delta 5, x = 54.9 passes and x = 55 does not.
    return (node.getX() - delta < point.x) && (node.getX() + node.getWidth() + delta > point.x) && (node.getY() - delta < point.y) && (node.getY() + node.getHeight() + delta > point.y);
  }

  @Override
  public Object createModelParameter(YOrientedRectangle layout, IEdgeLayout edgeLayout, INodeLayout sourceNode, INodeLayout targetNode)
  {
    // Boxes that LayoutTool reports as invalid are rejected with an IllegalArgumentException.
    if (LayoutTool.hasInvalidBounds(layout)) {
      throw new IllegalArgumentException("Invalid label bounds: " + layout);
    }

    // Wraps the box in a temporary label layout, so candidates are generated with its size and
    // orientation.
    EdgeLabelLayoutImpl labelLayout = new EdgeLabelLayoutImpl();
    labelLayout.setOrientedBox(layout);

    YList candidates = getLabelCandidates(labelLayout, edgeLayout, sourceNode, targetNode);
    if (candidates.isEmpty()) {
      return getDefaultParameter();
    }
    // The result is the candidate that findNearestCandidate picks for the box center; if it
    // returns none, the default is used.
    LabelCandidate candidate = VisualGroup2.findNearestCandidate(candidates, layout.getCenter());

    return candidate != null ? candidate.getModelParameter() : getDefaultParameter();
  }

  private static final double normalizeAngle(double angle)
  {
    // Adds 2π once, then subtracts 2π until the value is at most 2π. Example: -π/2 becomes 3π/2,
    // and 5π becomes 3π and then π. Inputs are expected above -2π, because a single addition is
    // made.
    if (angle < 0.0D) {
      angle += 6.283185307179586D;
    }

    while (angle > 6.283185307179586D)
      angle -= 6.283185307179586D;
    return angle;
  }

  private static final byte getSide(LineSegment segment)
  {
    // Quarter sectors of the segment angle, centered on the axes: [π/4, 3π/4) gives top (0),
    // [3π/4, 5π/4) gives left (2), [5π/4, 7π/4) gives bottom (1), and the rest gives right (3).
    double angle = YVector.angle(segment.toYVector(), horizontalDirection);
    if ((angle >= 0.7853981633974483D) && (angle < 2.356194490192345D))
      return 0;
    if ((angle >= 2.356194490192345D) && (angle < 3.9269908169872414D)) {
      return 2;
    }

    if ((angle >= 3.9269908169872414D) && (angle < 5.497787143782138D)) {
      return 1;
    }

    return 3;
  }

  private static final byte getPreferredSide(LineSegment segment)
  {
    // Within each getSide sector, returns the neighbouring side toward the half the angle lies in.
    // Example: π/3 is in the top sector and at most π/2, so it gives right (3); 2π/3 gives left
    // (2). In the right sector, [0, π/4) gives top and angles above 7π/4 give bottom.
    double angle = YVector.angle(segment.toYVector(), horizontalDirection);
    if ((angle >= 0.7853981633974483D) && (angle < 2.356194490192345D))
    {
      if (angle <= 1.5707963267948966D) {
        return 3;
      }

      return 2;
    }
    if ((angle >= 2.356194490192345D) && (angle < 3.9269908169872414D))
    {
      if (angle <= 3.141592653589793D) {
        return 0;
      }

      return 1;
    }

    if ((angle >= 3.9269908169872414D) && (angle < 5.497787143782138D))
    {
      if (angle <= 4.71238898038469D) {
        return 2;
      }

      return 3;
    }

    if (angle <= 3.141592653589793D) {
      return 0;
    }

    return 1;
  }

  /**
   * Puts the box beside point so that its corner closest to the segment's line sits exactly
   * |distance| from that line. In CENTER mode it centers the box on the point.
   */
  private final void placeAlongSegment(YOrientedRectangle box, LineSegment segment, YPoint point, double distance)
  {
    if ((byte)RotatedSliderMode.CENTER.value() == (byte)getMode().value())
    {
      box.setCenter(point.x, point.y);
      return;
    }

    YVector offsetVector = YVector.orthoNormal(segment.toYVector());
    // Edge-relative: the sign alone decides, so a negative distance, including -0.0, flips the
    // normal.
    if (this.distanceRelativeToEdge)
    {
      if (hasNegativeSign(distance))
      {
        offsetVector = new YVector(-offsetVector.getX(), -offsetVector.getY());
      }
    }
    else
    {
      // Axis-relative: the normal is flipped as needed so that a positive distance ends on the
      // normal with angle in [π, 2π) and a negative one on [0, π).
      double normalAngle = YVector.angle(horizontalDirection, offsetVector);
      // A full turn is treated as 0, so it falls in the lower half.
      if (normalAngle == 6.283185307179586D) {
        normalAngle = 0.0D;
      }
      if (((normalAngle >= 3.141592653589793D) && (hasNegativeSign(distance))) || ((normalAngle < 3.141592653589793D) && (hasPositiveSign(distance))))
      {
        offsetVector = new YVector(-offsetVector.getX(), -offsetVector.getY());
      }
    }
    // Move the box far away from the segment first, then back so that its nearest corner keeps the wanted distance.
    offsetVector.scale(Math.abs(distance) + box.getWidth() + box.getHeight());
    point = YVector.add(point, offsetVector);
    // The push of |distance| plus width plus height moves the box entirely off the line. The next
    // lines measure the nearest corner and pull back by the surplus.
    box.setCenter(point.x, point.y);

    YPoint[] labelEdges = YOrientedRectangle.calcPoints(box);
    double dist = java.lang.Double.MAX_VALUE;
    for (int i = 0; i < labelEdges.length; i++)
    {
      dist = Math.min(dist, distanceToSegment(segment, labelEdges[i]));
    }
    offsetVector = new YVector(-offsetVector.getX(), -offsetVector.getY());
    offsetVector.norm();
    // Example: distance 5 and a 20×10 box on a horizontal segment. The box is pushed 35, its
    // nearest corner is then 30 from the line, and pulling back 25 leaves that corner 5 away.
    offsetVector.scale(dist - Math.abs(distance));
    point = YVector.add(point, offsetVector);
    box.setCenter(point.x, point.y);
  }

  private final void placeAtTargetNode(YOrientedRectangle box, LineSegment segment, INodeLayout target, double distance)
  {
    // Passes the segment reversed, so the first point is the endpoint at the target node.
    placeAtNode(box, segment.getSecondEndPoint(), segment.getFirstEndPoint(), target, false, distance);
  }

  private final void placeAtSourceNode(YOrientedRectangle box, LineSegment segment, INodeLayout source, double distance)
  {
    placeAtNode(box, segment.getFirstEndPoint(), segment.getSecondEndPoint(), source, true, distance);
  }

  /**
   * Anchors the box at the node's side that the segment leaves through. For diagonal segments
   * (both dx and dy above 0.0001), if the first overlap value falls outside [2.5, 6] and the far
   * end lies beyond the node's extent plus margin and half the box on that side's axis, it tries
   * the side from getPreferredSide.
   */
  private final void placeAtNode(YOrientedRectangle box, YPoint mid1, YPoint mid2, INodeLayout node, boolean isSourceNode, double distance)
  {
    YRectangle nodeBox = new YRectangle(node.getX(), node.getY(), node.getWidth(), node.getHeight());
    LineSegment preferredSegment = new LineSegment(mid1, mid2);
    byte nodeSide = getSide(preferredSegment);
    YPoint anchor = computeAnchorOnSide(nodeSide, preferredSegment, box, node, isSourceNode, distance);
    box.setAnchor(anchor);
    double preferredOverlap = OverlapCalculator.overlap(nodeBox, box);
    YRectangle bb = box.getBoundingBox();
    if ((Math.abs(mid1.x - mid2.x) > 0.0001D) && (Math.abs(mid1.y - mid2.y) > 0.0001D) && (((preferredOverlap < 2.5D) || (preferredOverlap > 6.0D)) && ((((nodeSide == 0) || (nodeSide == 1)) && ((mid2.x < nodeBox.getX() - 5.0D - bb.width * 0.5D) || (mid2.x > nodeBox.getX() + nodeBox.getWidth() + 5.0D + bb.width * 0.5D))) || (((nodeSide == 2) || (nodeSide == 3)) && ((mid2.y < nodeBox.getY() - 5.0D - bb.height * 0.5D) || (mid2.y > nodeBox.getY() + nodeBox.getHeight() + 5.0D + bb.height * 0.5D))))))
    {
      // Try the alternative side and keep it only if it overlaps the node less.
      box.setAnchor(computeAnchorOnSide(getPreferredSide(preferredSegment), preferredSegment, box, node, isSourceNode, distance));
      double currentPreferredOverlap = OverlapCalculator.overlap(nodeBox, box);
      // The alternative is dropped if its overlap is below 2.5, or if it is worse than a first
      // overlap that was already above 2.5.
      if ((currentPreferredOverlap < 2.5D) || ((currentPreferredOverlap > preferredOverlap) && (preferredOverlap > 2.5D)))
        box.setAnchor(anchor);
    }
  }

  private final YPoint computeAnchorOnSide(byte nodeSide, LineSegment preferredSegment, YOrientedRectangle box, INodeLayout node, boolean isSourceNode, double distance)
  {
    // In CENTER mode the box center is what gets aligned to the segment, and no distance shift is
    // added.
    boolean isAbsolute = (byte)RotatedSliderMode.CENTER.value() == (byte)getMode().value();
    YOrientedRectangle result = new YOrientedRectangle(box);
    YPoint p1 = preferredSegment.getFirstEndPoint();
    YPoint p2 = preferredSegment.getSecondEndPoint();

    double preferredAngle = YVector.angle(preferredSegment.toYVector(), horizontalDirection);
    YRectangle bb = result.getBoundingBox();
    if (nodeSide == 0)
    {
      boolean isTopRight = true;
      if (this.distanceRelativeToEdge)
      {
        // Edge-relative: the source and target ends read the same sign as opposite sides, because
        // the segment runs away from the node at the source and toward it at the target.
        isTopRight = ((isSourceNode) && (hasNegativeSign(distance))) || ((!isSourceNode) && (hasPositiveSign(distance)));
      }
      else {
        isTopRight = ((hasPositiveSign(distance)) && (preferredAngle <= 1.5707963267948966D)) || ((hasNegativeSign(distance)) && (preferredAngle > 1.5707963267948966D));
      }

      // Top side: y is a margin of 5 plus half the box height above the node's top edge, raised to
      // p2.y when smaller.
      double y = node.getY() - 5.0D - bb.getHeight() * 0.5D;
      if (y < p2.y) {
        y = p2.y;
      }
      // The box starts a full bounding-box width left or right of the segment's x range, so it is
      // clear of the line before sliding back.
      result.setCenter(isTopRight ? Math.min(p1.x, p2.x) - bb.width : Math.max(p1.x, p2.x) + bb.width, y);
      YPoint nearPoint = isAbsolute ? result.getCenter() : getNearestPoint(YOrientedRectangle.calcPoints(result), preferredSegment);
      // Slides the box horizontally until its nearest corner (or its center in CENTER mode) lies
      // on the segment's line.
      YPoint offsetPoint = intersectOffsetRay(preferredSegment, nearPoint, 1.0D, 0.0D);
      result.moveBy(offsetPoint.x - nearPoint.x, 0.0D);
      if (!isAbsolute)
      {
        // Turns the perpendicular gap into a horizontal shift, then moves away from the line
        // toward the chosen side.
        double offset = getOffsetAlongDirection(preferredSegment, new YVector(1.0D, 0.0D), Math.abs(distance));
        if (isTopRight) {
          offset = -offset;
        }
        result.moveBy(offset, 0.0D);
      }

    }

    if (nodeSide == 1)
    {
      boolean isTopLeft = true;
      if (this.distanceRelativeToEdge)
      {
        isTopLeft = ((isSourceNode) && (hasPositiveSign(distance))) || ((!isSourceNode) && (hasNegativeSign(distance)));
      }
      else {
        isTopLeft = ((hasPositiveSign(distance)) && (preferredAngle <= 4.71238898038469D)) || ((hasNegativeSign(distance)) && (preferredAngle > 4.71238898038469D));
      }

      // Bottom side mirrors the top: margin below the node's bottom edge, lowered to p2.y when
      // larger.
      double y = node.getY() + node.getHeight() + 5.0D + bb.getHeight() * 0.5D;
      if (y > p2.y) {
        y = p2.y;
      }
      result.setCenter(isTopLeft ? Math.min(p1.x, p2.x) - bb.width : Math.max(p1.x, p2.x) + bb.width, y);
      YPoint nearPoint = isAbsolute ? result.getCenter() : getNearestPoint(YOrientedRectangle.calcPoints(result), preferredSegment);
      YPoint offsetPoint = intersectOffsetRay(preferredSegment, nearPoint, 1.0D, 0.0D);
      result.moveBy(offsetPoint.x - nearPoint.x, 0.0D);
      if (!isAbsolute)
      {
        double offset = getOffsetAlongDirection(preferredSegment, new YVector(1.0D, 0.0D), Math.abs(distance));
        if (!isTopLeft) {
          offset = -offset;
        }
        result.moveBy(offset, 0.0D);
      }

    }

    if (nodeSide == 2)
    {
      boolean isBottomRight = true;
      if (this.distanceRelativeToEdge)
      {
        isBottomRight = ((isSourceNode) && (hasNegativeSign(distance))) || ((!isSourceNode) && (hasPositiveSign(distance)));
      }
      else {
        isBottomRight = hasNegativeSign(distance);
      }

      // Left side works on the other axis: x is a margin left of the node, raised to p2.x when
      // smaller, and alignment slides vertically.
      double x = node.getX() - 5.0D - bb.getWidth() * 0.5D;
      if (x < p2.x) {
        x = p2.x;
      }
      result.setCenter(x, isBottomRight ? Math.max(p1.y, p2.y) + bb.height : Math.min(p1.y, p2.y) - bb.height);
      YPoint nearPoint = isAbsolute ? result.getCenter() : getNearestPoint(YOrientedRectangle.calcPoints(result), preferredSegment);
      YPoint offsetPoint = intersectOffsetRay(preferredSegment, nearPoint, 0.0D, 1.0D);
      result.moveBy(0.0D, offsetPoint.y - nearPoint.y);
      if (!isAbsolute)
      {
        double offset = getOffsetAlongDirection(preferredSegment, new YVector(0.0D, 1.0D), Math.abs(distance));
        if (isBottomRight) {
          offset = -offset;
        }
        result.moveBy(0.0D, offset);
      }

    }

    if (nodeSide == 3)
    {
      boolean isBottomLeft = true;
      if (this.distanceRelativeToEdge)
      {
        isBottomLeft = ((isSourceNode) && (hasPositiveSign(distance))) || ((!isSourceNode) && (hasNegativeSign(distance)));
      }
      else
      {
        isBottomLeft = hasNegativeSign(distance);
      }
      // Right side: margin right of the node, lowered to p2.x when larger, with vertical sliding
      // as for the left side.
      double x = node.getX() + node.getWidth() + 5.0D + bb.getWidth() * 0.5D;
      if (x > p2.x) {
        x = p2.x;
      }
      result.setCenter(x, isBottomLeft ? Math.max(p1.y, p2.y) + bb.height : Math.min(p1.y, p2.y) - bb.height);
      YPoint nearPoint = isAbsolute ? result.getCenter() : getNearestPoint(YOrientedRectangle.calcPoints(result), preferredSegment);
      YPoint offsetPoint = intersectOffsetRay(preferredSegment, nearPoint, 0.0D, 1.0D);
      result.moveBy(0.0D, offsetPoint.y - nearPoint.y);
      if (!isAbsolute) {
        double offset = getOffsetAlongDirection(preferredSegment, new YVector(0.0D, 1.0D), Math.abs(distance));
        if (!isBottomLeft) {
          offset = -offset;
        }
        result.moveBy(0.0D, offset);
      }
    }

    // If the box ended nearer the far end than the node's end, it is placed beside the segment
    // midpoint instead. For the target the segment is reversed back, which negates its normal so
    // the side matches the edge direction.
    if (YPoint.distance(result.getCenter(), p1) > YPoint.distance(result.getCenter(), p2))
    {
      YPoint mid = new YPoint((p1.x + p2.x) / 2.0D, (p1.y + p2.y) / 2.0D);
      if (isSourceNode) {
        placeAlongSegment(result, preferredSegment, mid, distance);
        return result.getAnchor();
      }
      placeAlongSegment(result, new LineSegment(preferredSegment.getSecondEndPoint(), preferredSegment.getFirstEndPoint()), mid, distance);
    }

    return result.getAnchor();
  }

  // Treats +0.0 as positive.
  private static final boolean hasPositiveSign(double d)
  {
    // NaN passes neither sign test.
    return (d > 0.0D) || ((d == 0.0D) && (Double.doubleToLongBits(d) == 0L));
  }

  // Treats -0.0 as negative.
  private static final boolean hasNegativeSign(double d)
  {
    return (d < 0.0D) || ((d == 0.0D) && (Double.doubleToLongBits(d) < 0L));
  }

  private static final double getOffsetAlongDirection(LineSegment roofLine, YVector direction, double wantedDistance)
  {
    // Converts a perpendicular gap to the line into travel along direction: wantedDistance /
    // sin(angle), with the angle folded into [0, π/2]. Example: a line at 30° to the direction and
    // a gap of 5 give 5/0.5 = 10.
    double angle = YVector.angle(roofLine.toYVector(), direction);
    if (angle == 1.5707963267948966D)
    {
      return wantedDistance;
    }

    if (angle > 1.5707963267948966D)
    {
      angle = 3.141592653589793D - angle;
    }

    return wantedDistance / Math.sin(angle);
  }

  private static final YPoint getNearestPoint(YPoint[] points, LineSegment segment)
  {
    return points[getNearestPointIndex(points, segment)];
  }

  /**
   * Index of the point closest to the segment's line; the strict comparison keeps the first of
   * equal points. An empty array yields -1.
   */
  private static final int getNearestPointIndex(YPoint[] points, LineSegment segment)
  {
    double minDistance = java.lang.Double.MAX_VALUE;
    int index = -1;

    for (int i = 0; i < points.length; i++)
    {
      double d = distanceToSegment(segment, points[i]);
      if (d < minDistance)
      {
        index = i;
        minDistance = d;
      }
    }
    return index;
  }

  // Perpendicular distance from the point to the line through the segment.
  private static final double distanceToSegment(LineSegment segment, YPoint target)
  {
    YPoint p1 = segment.getFirstEndPoint();
    YPoint p2 = segment.getSecondEndPoint();

    double squaredLength = (p2.x - p1.x) * (p2.x - p1.x) + (p2.y - p1.y) * (p2.y - p1.y);
    double numerator = (target.x - p1.x) * (p2.x - p1.x) + (target.y - p1.y) * (p2.y - p1.y);

    // |v|² - (v·u)²/|u|², where v runs from p1 to the target and u from p1 to p2; rounding below
    // zero is clamped. Example: segment (0,0)-(10,0) and target (3,4) give 25 - 900/100 = 16, so
    // the distance is 4.
    double distTmp = (target.x - p1.x) * (target.x - p1.x) + (target.y - p1.y) * (target.y - p1.y) - numerator * numerator / squaredLength;
    if (distTmp < 0.0D) {
      distTmp = 0.0D;
    }
    return Math.sqrt(distTmp);
  }

  private static final YPoint intersectWithNormal(YPoint startPoint, LineSegment normal, YPoint directionPoint)
  {
    double x1 = startPoint.getX();
    double y1 = startPoint.getY();
    YPoint firstPoint = normal.getFirstEndPoint();
    YPoint secondPoint = normal.getSecondEndPoint();
    double dx = secondPoint.getX() - firstPoint.getX();
    double dy = secondPoint.getY() - firstPoint.getY();
    double x3 = directionPoint.getX();
    double y3 = directionPoint.getY();

    // Intersects the line through startPoint along normal's direction with the line through
    // directionPoint along that direction turned 90° (-dy, dx). This gives the foot of the
    // perpendicular from directionPoint.
    return Geom.calcIntersection(x1, y1, x1 + dx, y1 + dy, x3, y3, x3 - dy, y3 + dx);
  }

  private static final YPoint intersectWithSegment(YPoint startPoint, LineSegment startDirection, YPoint segmentPoint, LineSegment segmentDirection)
  {
    double x1 = startPoint.getX();
    double y1 = startPoint.getY();
    YPoint firstPoint = startDirection.getFirstEndPoint();
    YPoint secondPoint = startDirection.getSecondEndPoint();
    double dx = secondPoint.getX() - firstPoint.getX();
    double dy = secondPoint.getY() - firstPoint.getY();

    double x3 = segmentPoint.getX();
    double y3 = segmentPoint.getY();

    firstPoint = segmentDirection.getFirstEndPoint();
    secondPoint = segmentDirection.getSecondEndPoint();

    // Intersects the line through startPoint parallel to startDirection with the line through
    // segmentPoint parallel to segmentDirection.
    return Geom.calcIntersection(x1, y1, x1 + dx, y1 + dy, x3, y3, x3 + (secondPoint.getX() - firstPoint.getX()), y3 + (secondPoint.getY() - firstPoint.getY()));
  }

  private static final YPoint intersectOffsetRay(LineSegment segment, YPoint startPoint, double dx, double dy)
  {
    YPoint before_end = segment.getSecondEndPoint();
    YPoint after_start = segment.getFirstEndPoint();

    // Intersects the segment's own line with a ray from startPoint along (dx, dy); callers pass
    // (1,0) for horizontal and (0,1) for vertical sliding.
    return Geom.calcIntersection(before_end.getX(), before_end.getY(), after_start.getX(), after_start.getY(), startPoint.getX(), startPoint.getY(), startPoint.getX() + dx, startPoint.getY() + dy);
  }
}
