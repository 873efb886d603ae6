/*
 * Draws the indicator for a single snap line result. updateValues converts the line's end points,
 * its anchor coordinates and the snapped target point from world to view coordinates, stores them,
 * and then rebuilds the child nodes through addVisuals. The line's resource key selects both
 * geometry and look. Fixed snap and grid lines draw the line between its end points, with crosses
 * at both ends and at the target. Variable lines draw a segment from the anchor to the target,
 * lengthened by a fixed offset, with crosses at both points; blank variable lines draw only that
 * segment. The stored points and key are shared state written by updateValues and read by
 * addVisuals, so addVisuals draws whatever the last update left.
 */
package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.ResourceKey;

import javafx.scene.Node;
import javafx.scene.shape.Line;
import javafx.scene.shape.Path;

@Obfuscation(exclude = true, stripAfterObfuscation = false, applyToMembers = false)
final class SingleLineSnapResultVisual extends SnapIndicatorBase
{
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getLineFrom()
  {
    return lineFrom;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setLineFrom(PointD lineFrom)
  {
    this.lineFrom = lineFrom;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getLineTo()
  {
    return lineTo;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setLineTo(PointD lineTo)
  {
    this.lineTo = lineTo;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getSourcePoint()
  {
    return sourcePoint;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setSourcePoint(PointD sourcePoint)
  {
    this.sourcePoint = sourcePoint;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getTargetPoint()
  {
    return targetPoint;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setTargetPoint(PointD targetPoint)
  {
    this.targetPoint = targetPoint;
  }

  /**
   * View-space points written by updateValues and read by addVisuals; they hold the origin until
   * the first update.
   */
  private PointD lineFrom = new PointD();
  private PointD lineTo = new PointD();
  private PointD sourcePoint = new PointD();
  private PointD targetPoint = new PointD();


  @Override
  public void updateValues(IRenderContext context, SnapResult result)
  {
    boolean fallThrough = MultiplexingInputMode.fallThrough;
    // A result that is not a line result, or that has no line, returns before the children are
    // cleared, so the previous visuals remain.
    SnapLineResult slr = result instanceof SnapLineResult ? (SnapLineResult)result : null;
    if (slr == null) {
      return;
    }
    SnapLine line = slr.getLine();
    if (line == null) {
      return;
    }
    ResourceKey key = line.getResourceKey();
    setResourceKey(key);
    PointD targetPoint = slr.getTargetPoint();
    // Keys are compared by reference, so only the shared constant instances on SnapLine match.
    if (key == SnapLine.SNAP_LINE_FIXED_LINE_KEY || key == SnapLine.GRID_LINE_FIXED_LINE_KEY) {
      // Fixed lines keep their own end points; the source is the line's anchor coordinates and the
      // target is the snapped point.
      setLineFrom(toViewPoint(context, line.getFrom().x, line.getFrom().y));
      setLineTo(toViewPoint(context, line.getTo().x, line.getTo().y));
      setSourcePoint(toViewPoint(context, line.getCoordinates().x, line.getCoordinates().y));
      setTargetPoint(toViewPoint(context, targetPoint.x, targetPoint.y));
      // Unless fallThrough is set, the fixed case redraws here and never reaches the variable-line
      // branch.
      if (!fallThrough) {
        getChildren().clear();
        addVisuals(context);
        return;
      }
    }
    if (key == SnapLine.SNAP_LINE_VARIABLE_LINE_KEY
        || key == SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY
        || key == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY) {
      // Extended variable lines reach 100 past each end and the others 10, measured in world units
      // because the offset is added before conversion to view coordinates.
      double offset = key == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY
                      ? extendedLineOffset
                      : variableLineOffset;

      OrthogonalSnapLine variableLine = line instanceof OrthogonalSnapLine ? (OrthogonalSnapLine)line : null;
      final PointD[] offsetPoints;
      if (variableLine != null) {
        // The offset moves the source end away from the target and the far end past it: with
        // source x 50, target x 80 and offset 10, a horizontal line runs from x 40 to x 90.
        boolean targetNotLeftOfSource = targetPoint.x >= variableLine.getCoordinates().x;
        boolean targetNotAboveSource = targetPoint.y >= variableLine.getCoordinates().y;
        if (variableLine.getOrientation() == SnapLineOrientation.HORIZONTAL) {
          setLineFrom(toViewPoint(context, variableLine.getCoordinates().x + (targetNotLeftOfSource ? -offset : offset), variableLine.getCoordinates().y));
          setLineTo(toViewPoint(context, targetPoint.x + (targetNotLeftOfSource ? offset : -offset), targetPoint.y));
          if (fallThrough) {
            setLineFrom(toViewPoint(context, variableLine.getCoordinates().x, variableLine.getCoordinates().y + (targetNotAboveSource ? -offset : offset)));
            setLineTo(toViewPoint(context, targetPoint.x, targetPoint.y + (targetNotAboveSource ? offset : -offset)));
          }
        } else {
          // Vertical lines apply the same rule along y, using targetNotAboveSource.
          setLineFrom(toViewPoint(context, variableLine.getCoordinates().x, variableLine.getCoordinates().y + (targetNotAboveSource ? -offset : offset)));
          setLineTo(toViewPoint(context, targetPoint.x, targetPoint.y + (targetNotAboveSource ? offset : -offset)));
        }
        if (fallThrough) {
          offsetPoints = extendSegment(offset, line.getCoordinates(), targetPoint);
          setLineFrom(toViewPoint(context, offsetPoints[0].x, offsetPoints[0].y));
          setLineTo(toViewPoint(context, offsetPoints[1].x, offsetPoints[1].y));
        }
      } else {
        // Non-orthogonal lines are lengthened along the actual anchor-to-target direction.
        offsetPoints = extendSegment(offset, line.getCoordinates(), targetPoint);
        setLineFrom(toViewPoint(context, offsetPoints[0].x, offsetPoints[0].y));
        setLineTo(toViewPoint(context, offsetPoints[1].x, offsetPoints[1].y));
      }
      setSourcePoint(toViewPoint(context, line.getCoordinates().x, line.getCoordinates().y));
      setTargetPoint(toViewPoint(context, targetPoint.x, targetPoint.y));
    }
    // Children are cleared before rebuilding so that repeated updates do not stack old nodes.
    getChildren().clear();
    addVisuals(context);
  }

  static final double variableLineOffset = 10.0;
  static final double extendedLineOffset = 100.0;
  
  private ResourceKey resourceKey;

  private ResourceKey getResourceKey()
  {
    return resourceKey;
  }
  
  private void setResourceKey(ResourceKey resourceKey)
  {
    this.resourceKey = resourceKey;
  }
  
  // Lengthens the segment from start to end by offset on both sides.
  static final PointD[] extendSegment(double offset, PointD start, PointD end)
  {
    // Moves both ends outward along the unit direction; for start (0,0), end (3,4) and offset 10,
    // the direction is (0.6,0.8) and the result is (-6,-8) and (9,12).
    PointD diff = PointD.subtract(end, start);
    PointD dirVector = diff.getNormalized();
    PointD newStart = PointD.subtract(start, PointD.times(dirVector, offset));
    PointD newEnd = PointD.add(end, PointD.times(dirVector, offset));
    return new PointD[] { newStart, newEnd };
  }
  

  public void addVisuals(IRenderContext context)
  {
    boolean fallThrough = MultiplexingInputMode.fallThrough;
    // If no pen resolves for the current key, nothing is added.
    Pen pen = resolvePen(context);
    if (pen != null) {
      // Blank variable lines get a bare JavaFX Line that takes only the pen's paint and has no
      // crosses.
      if (getResourceKey() == SnapLine.SNAP_LINE_BLANK_VARIABLE_LINE_KEY) {
        Line line = new Line(getLineFrom().getX(), getLineFrom().getY(), getLineTo().getX(), getLineTo().getY());
        line.setStroke(pen.getPaint());
        line.getStyleClass().addAll(getStyleClassName(), "single-line", "blank-variable-line");
        getChildren().add(line);
        if (!fallThrough) {
          return;
        }
      }
      // Fixed lines get crosses at both end points and at the target; all four nodes share the
      // same style classes for CSS.
      if (getResourceKey() == SnapLine.SNAP_LINE_FIXED_LINE_KEY || getResourceKey() == SnapLine.GRID_LINE_FIXED_LINE_KEY) {
        Line line = createLine(pen, getLineFrom(), getLineTo());
        Path cross1 = createCross(pen, getLineFrom(), getLength());
        Path cross2 = createCross(pen, getLineTo(), getLength());
        Path cross3 = createCross(pen, getTargetPoint(), getLength());
        line.getStyleClass().addAll(getStyleClassName(), "single-line", "fixed-line");
        cross1.getStyleClass().addAll(getStyleClassName(), "single-line", "fixed-line");
        cross2.getStyleClass().addAll(getStyleClassName(), "single-line", "fixed-line");
        cross3.getStyleClass().addAll(getStyleClassName(), "single-line", "fixed-line");
        getChildren().addAll(new Node[]{line, cross1, cross2, cross3});
        if (!fallThrough) {
          return;
        }
      }
      // Variable lines mark the anchor and the target with crosses, not the extended ends of the
      // line.
      if (getResourceKey() == SnapLine.SNAP_LINE_VARIABLE_LINE_KEY) {
        Line line = createLine(pen, getLineFrom(), getLineTo());
        Path cross1 = createCross(pen, getSourcePoint(), getLength());
        Path cross2 = createCross(pen, getTargetPoint(), getLength());
        line.getStyleClass().addAll(getStyleClassName(), "single-line", "variable-line");
        cross1.getStyleClass().addAll(getStyleClassName(), "single-line", "variable-line");
        cross2.getStyleClass().addAll(getStyleClassName(), "single-line", "variable-line");
        getChildren().addAll(new Node[]{line, cross1, cross2});
        if (!fallThrough) {
          return;
        }
      }
      // Extended variable lines draw the same nodes as variable lines and differ only in their
      // style class.
      if (getResourceKey() == SnapLine.SNAP_LINE_EXTENDED_VARIABLE_LINE_KEY) {
        Line line = createLine(pen, getLineFrom(), getLineTo());
        Path cross1 = createCross(pen, getSourcePoint(), getLength());
        Path cross2 = createCross(pen, getTargetPoint(), getLength());
        line.getStyleClass().addAll(getStyleClassName(), "single-line", "extended-variable-line");
        cross1.getStyleClass().addAll(getStyleClassName(), "single-line", "extended-variable-line");
        cross2.getStyleClass().addAll(getStyleClassName(), "single-line", "extended-variable-line");
        getChildren().addAll(new Node[]{line, cross1, cross2});
      }
    }
  }
}
