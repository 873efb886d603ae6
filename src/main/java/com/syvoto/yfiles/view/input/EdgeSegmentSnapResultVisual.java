/*
 * Shows snapping feedback for an edge segment in view coordinates: one line along the snap line
 * and four plus-shaped markers. updateValues reads a SnapLineResult and converts its world points
 * to view points through toViewPoint. It stores them in six private point fields, then clears the
 * children and calls createSnapVisuals, which builds JavaFX shapes from those fields. The fields
 * must therefore be set before createSnapVisuals runs, and every update rebuilds all five shapes
 * instead of moving existing ones.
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
final class EdgeSegmentSnapResultVisual extends SnapIndicatorBase {
  /**
   * Until updateValues stores real values, all six points are default-constructed PointD
   * instances, so shapes built earlier sit at those defaults.
   */
  private PointD lineFrom = new PointD();
  private PointD lineTo = new PointD();
  private PointD sourcePoint = new PointD();
  private PointD targetPoint = new PointD();
  private PointD fromPoint = new PointD();
  private PointD toPoint = new PointD();
  /**
   * Set for any snap line reached in updateValues, including ones with another key, because the
   * assignment comes before the edge-segment key check.
   */
  private ResourceKey resourceKey;

  /**
   * Local start point of extended edge segment snap line.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getLineFrom() {
    return lineFrom;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setLineFrom(PointD lineFrom) {
    this.lineFrom = lineFrom;
  }

  /**
   * Local end point of extended edge segment snap line.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getLineTo() {
    return lineTo;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setLineTo(PointD lineTo) {
    this.lineTo = lineTo;
  }

  /**
   * Source point gets visual feedback
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getSourcePoint() {
    return sourcePoint;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setSourcePoint(PointD sourcePoint) {
    this.sourcePoint = sourcePoint;
  }

  /**
   * Target point gets visual feedback
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getTargetPoint() {
    return targetPoint;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setTargetPoint(PointD targetPoint) {
    this.targetPoint = targetPoint;
  }

  /**
   * Local start point of edge segment snap line.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private PointD getFromPoint() {
    return fromPoint;
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  private void setFromPoint(PointD fromPoint) {
    this.fromPoint = fromPoint;
  }

  /**
   * Local end point of edge segment snap line.
   */
  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  private PointD getToPoint() {
    return toPoint;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  private void setToPoint(PointD toPoint) {
    this.toPoint = toPoint;
  }

  @Override
  public void updateValues(IRenderContext context, SnapResult snapResult) {
    // only react if edge segment has been snapped
    final SnapLineResult slr = snapResult instanceof SnapLineResult ? (SnapLineResult) snapResult : null;
    // This return and the ones below leave the previous points and child shapes untouched, since
    // clearing happens only at the end.
    if (slr == null) {
      return;
    }
    final SnapLine snapLine = slr.getSnapLine();
    if (snapLine == null) {
      return;
    }

    ResourceKey snaphLineType = snapLine.getResourceKey();
    setSnapResourceKey(snaphLineType);
    // Reference comparison: only the exact SNAP_LINE_EDGE_SEGMENT_KEY instance gets past this
    // point.
    if (snaphLineType != SnapLine.SNAP_LINE_EDGE_SEGMENT_KEY) {
      return;
    }

    final EdgeSegmentSnapLine edgeSegmentSnapLine = snapLine instanceof EdgeSegmentSnapLine ? (EdgeSegmentSnapLine) snapLine : null;
    if (edgeSegmentSnapLine != null) {
      //Get the actual source marker coordinates.
      PointD source = edgeSegmentSnapLine.getSourceMarker();
      // A missing source marker falls back to the snap line's start point, and a missing target
      // marker falls back to its end point.
      setFromPoint(toViewPoint(context, source != null ? source : edgeSegmentSnapLine.getFrom()));
      //Get the actual target marker coordinates.
      PointD target = edgeSegmentSnapLine.getTargetMarker();
      setToPoint(toViewPoint(context, target != null ? target : edgeSegmentSnapLine.getTo()));
      // With the shared control flag set, the marker-based points are overwritten by the snap
      // line's own end points.
      if (MultiplexingInputMode.controlFlag) {
        setFromPoint(toViewPoint(context, snapLine.getFrom()));
        setToPoint(toViewPoint(context, snapLine.getTo()));
      }
    } else {
      //Get the default positions.
      setFromPoint(toViewPoint(context, snapLine.getFrom()));
      setToPoint(toViewPoint(context, snapLine.getTo()));
    }

    //Create and visualize the extended segment.
    PointD[] extendedSegment =
      SingleLineSnapResultVisual.extendSegment(10, snapLine.getFrom(), snapLine.getTo());
    // The two entries of the array returned for the snap line's end points and the value 10 become
    // the drawn line's ends, converted like every other point.
    setLineFrom(toViewPoint(context, extendedSegment[0]));
    setLineTo(toViewPoint(context, extendedSegment[1]));

    //Visualize the magnetic points.
    setSourcePoint(toViewPoint(context, snapLine.getCoordinates()));
    // The result's snapped location becomes the target point marker, paired with the source point
    // taken from the snap line's coordinates.
    PointD snappedCoords = slr.getSnappedLocation();
    setTargetPoint(toViewPoint(context, snappedCoords));

    //If the view has been scaled, the snap size most likely has been scaled as well, so move the visuals out of the way and be recreated.
    getChildren().clear();
    // createSnapVisuals only appends, so removing the old children first keeps exactly five shapes
    // present after each update.
    createSnapVisuals(context);
  }

  private ResourceKey getSnapResourceKey() {
    return resourceKey;
  }

  private void setSnapResourceKey(ResourceKey value) {
    resourceKey = value;
  }

  /**
   * Converts a point from world to view coordinates.
   */
  final PointD toViewPoint(IRenderContext context, PointD point) {
      // The result reflects the context's mapping at call time, which is why updateValues
      // recomputes every point on each call.
      return context.toViewCoordinates(point);
  }

  /**
   * Generates the visuals used for visualizing the snapping. The default implementation creates
   * a line representing the snap line and plus signs at the local marker start and end points
   * as well as at the source and target points.
   * @param context The context
   */
  public void createSnapVisuals(IRenderContext context) {
    // let pen be provided by context
    Pen pen = resolvePen(context);

    //Create line
    Line lineShape = createLine(pen, this.getLineFrom(), this.getLineTo());

    //Create markers
    Path sourcePath = createPlus(pen, this.getFromPoint(), this.getLength());
    Path targetPath = createPlus(pen, this.getToPoint(), this.getLength());
    Path sourcePointShape = createPlus(pen, this.getSourcePoint(), this.getLength());
    Path targetPointShape = createPlus(pen, this.getTargetPoint(), this.getLength());

    //Collect the elements.
    lineShape.getStyleClass().addAll(this.getStyleClassName(), "edge-segment");
    // Each shape gets the base style class plus "edge-segment", so stylesheets can select these
    // shapes by that class.
    sourcePath.getStyleClass().addAll(this.getStyleClassName(), "edge-segment");
    targetPath.getStyleClass().addAll(this.getStyleClassName(), "edge-segment");
    sourcePointShape.getStyleClass().addAll(this.getStyleClassName(), "edge-segment");
    targetPointShape.getStyleClass().addAll(this.getStyleClassName(), "edge-segment");
    // Appends to whatever children already exist. The order is the line, then the two marker plus
    // shapes, then the two snap point plus shapes.
    this.getChildren().addAll(new Node[]{lineShape, sourcePath, targetPath, sourcePointShape, targetPointShape});
  }
}
