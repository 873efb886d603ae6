package com.syvoto.yfiles.drawing;

import com.syvoto.util.ObjectReference;
import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.system.Pen;

import javafx.scene.Node;
import javafx.scene.shape.Path;

/**
 * A renderer for edge styles whose edges are drawn along a path, with arrows at the ends.
 * <p>
 * Subclasses create the path in {@link #createPath()}; {@link #configure()} crops it at both ends
 * with the {@link IEdgeIntersectionCalculator} of the ports, and the cropped path is painted with
 * {@link #getPen()}, hit-tested and measured.
 * </p>
 * @param <TStyle> the type of the styles
 */
public abstract class PathBasedEdgeStyleRenderer<TStyle extends IEdgeStyle> extends AbstractEdgeStyleRenderer<TStyle> {
  /**
   * The cropped path of the current edge, set by {@link #configure()}.
   */
  private GeneralPath path;

  protected PathBasedEdgeStyleRenderer(Class<TStyle> styleType) {
    super(styleType);
  }

  /**
   * Creates the uncropped path of the current edge.
   * @return the path
   */
  protected abstract GeneralPath createPath();

  /**
   * Returns the pen of the path, or <code>null</code> if the path is not drawn.
   */
  protected abstract Pen getPen();

  protected abstract IArrow getSourceArrow();

  protected abstract IArrow getTargetArrow();

  /**
   * Tells whether bridges over other edges are added to the path. This renderer draws no bridges.
   */
  protected boolean isAddingBridgesEnabled() {
    return false;
  }

  /**
   * Crops the path at the source and at the target port with the {@link IEdgeIntersectionCalculator}
   * that each port offers; a port without one leaves its end as it is.
   * @param path the path, replaced by the cropped path
   */
  protected void cropPath(ObjectReference<GeneralPath> path) {
    IEdge edge = getItem();
    IEdgeIntersectionCalculator source = edge.getSourcePort().lookup(IEdgeIntersectionCalculator.class);
    if (source != null) {
      source.cropEdgePath(edge, true, getSourceArrow(), path);
    }
    IEdgeIntersectionCalculator target = edge.getTargetPort().lookup(IEdgeIntersectionCalculator.class);
    if (target != null) {
      target.cropEdgePath(edge, false, getTargetArrow(), path);
    }
  }

  @Override
  protected void configure() {
    ObjectReference<GeneralPath> reference = new ObjectReference<GeneralPath>(createPath());
    cropPath(reference);
    path = reference.value;
  }

  @Override
  public GeneralPath getPath() {
    return path;
  }

  @Override
  public boolean getTangent(double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
    return path != null && path.getTangent(ratio, position, tangent);
  }

  @Override
  public boolean getTangent(int segmentIndex, double ratio, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
    return path != null && path.getTangent(segmentIndex, ratio, position, tangent);
  }

  @Override
  public int getSegmentCount() {
    return path != null ? path.getSegmentCount() : 0;
  }

  @Override
  public Node createVisual(IRenderContext context) {
    CanvasContainer container = new CanvasContainer();
    Pen pen = getPen();
    if (path == null || path.isEmpty() || pen == null) {
      return container;
    }
    container.add(path.createPath(null, pen, null, FillMode.NEVER));
    addArrowVisual(container, context, getSourceArrow(), true);
    addArrowVisual(container, context, getTargetArrow(), false);
    return container;
  }

  @Override
  protected boolean getSourceArrowAnchor(IArrow sourceArrow, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
    return path != null && PathGeometryHelpers.getSourceArrowAnchorCore(path, sourceArrow, position, tangent);
  }

  @Override
  protected boolean getTargetArrowAnchor(IArrow targetArrow, ObjectReference<PointD> position, ObjectReference<PointD> tangent) {
    return path != null && PathGeometryHelpers.getTargetArrowAnchorCore(path, targetArrow, position, tangent);
  }

  private void addArrowVisual(CanvasContainer container, IRenderContext context, IArrow arrow, boolean atSource) {
    if (arrow == null) {
      return;
    }
    ObjectReference<PointD> anchor = new ObjectReference<PointD>(new PointD());
    ObjectReference<PointD> direction = new ObjectReference<PointD>(new PointD());
    boolean found = atSource
        ? getSourceArrowAnchor(arrow, anchor, direction)
        : getTargetArrowAnchor(arrow, anchor, direction);
    if (found) {
      IVisualCreator creator = arrow.getVisualCreator(getItem(), atSource, anchor.value, direction.value);
      Node visual = creator != null ? creator.createVisual(context) : null;
      if (visual != null) {
        container.add(visual);
      }
    }
  }

  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // The path and the arrows are rebuilt; the container node is kept, so the canvas does not
    // have to replace it.
    if (!(oldVisual instanceof CanvasContainer)) {
      return createVisual(context);
    }
    CanvasContainer container = (CanvasContainer) oldVisual;
    Pen pen = getPen();
    if (path == null || path.isEmpty() || pen == null) {
      container.getChildren().clear();
      return container;
    }
    Node first = container.getChildren().isEmpty() ? null : container.getChildren().get(0);
    container.getChildren().clear();
    if (first instanceof Path) {
      path.updatePath((Path) first, null, pen, null, FillMode.NEVER);
      container.add(first);
    } else {
      container.add(path.createPath(null, pen, null, FillMode.NEVER));
    }
    addArrowVisual(container, context, getSourceArrow(), true);
    addArrowVisual(container, context, getTargetArrow(), false);
    return container;
  }

  @Override
  public RectD getBounds(ICanvasContext context) {
    if (path == null || path.isEmpty()) {
      return RectD.getEmpty();
    }
    RectD bounds = path.getBounds();
    Pen pen = getPen();
    return pen != null ? bounds.getEnlarged(pen.getThickness() * 0.5) : bounds;
  }

  @Override
  public boolean isVisible(RectD clip, ICanvasContext context) {
    configure();
    if (path == null || path.isEmpty()) {
      return false;
    }
    Pen pen = getPen();
    return path.mayIntersectClip(clip, pen != null ? pen.getThickness() : 0);
  }

  @Override
  public boolean isHit(PointD p, ICanvasContext context) {
    if (path == null || path.isEmpty()) {
      return false;
    }
    Pen pen = getPen();
    double tolerance = context.getHitTestRadius() + (pen != null ? pen.getThickness() * 0.5 : 0);
    return path.pathContains(p, tolerance);
  }

  @Override
  public boolean isInBox(RectD box, ICanvasContext context) {
    return path != null && !path.isEmpty() && path.intersects(box, context.getHitTestRadius());
  }
}
