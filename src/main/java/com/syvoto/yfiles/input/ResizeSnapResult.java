/*
 * Snap result for resizing that snaps only one coordinate of the dragged point, x for HORIZONTAL
 * and y otherwise, shifted by an offset. It also draws the rectangles involved as snap marks.
 * getVisualCreator creates one creator on first use, keeps it and binds it to this result on every
 * call. The creator builds a container with one template-based node per rectangle, sized and
 * placed in view coordinates; on update it only moves the existing nodes, matched by index.
 */
package com.syvoto.yfiles.input;

import com.syvoto.yfiles.canvas.CanvasContainer;
import com.syvoto.yfiles.canvas.CanvasControl;
import com.syvoto.yfiles.drawing.IRenderContext;
import com.syvoto.yfiles.drawing.IVisualCreator;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Point;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.support.ContentTemplate;
import com.syvoto.yfiles.system.Pen;
import com.syvoto.yfiles.system.PointExtensions;
import com.syvoto.yfiles.system.RectangleExtensions;
import com.syvoto.yfiles.system.ResourceKey;

import java.util.Iterator;

import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.transform.Transform;

class ResizeSnapResult extends SnapResult
{
  /**
   * Drawn one node each, iterated in the same order on create and on update.
   */
  private final Iterable<IRectangle> rectangles;
  private final double extent;
  private final SnapLineOrientation orientation;
  /**
   * Resource key of the ContentTemplate used for each rectangle's node.
   */
  private final ResourceKey templateKey;
  @Override
  public IVisualCreator getVisualCreator() {
    if(visualCreator == null) {
      visualCreator = new ResizeSnapResultVisualCreator();
    }
    visualCreator.setResult(this);
    return visualCreator;
  }

  private ResizeSnapResultVisualCreator visualCreator;

  /**
   * Weight and tag go through the SnapResult setters; the offset is stored in this class.
   */
  public ResizeSnapResult(double weight, double offset, Object tag, 
     Iterable<IRectangle> rectangles, double extent, SnapLineOrientation orientation, ResourceKey templateKey) {
    this.setWeight(weight);
    this.setOffset(offset);
    this.setTag(tag);
    this.rectangles = rectangles;
    this.extent = extent;
    this.orientation = orientation;
    this.templateKey = templateKey;
  }

  @Override
  public void snap(PointD location, SnapState snapState) {
    // The snapped target is the location plus the offset on one axis only. For example, HORIZONTAL
    // with location x 40 and offset 5 calls snapX(45).
    if (SnapLineOrientation.HORIZONTAL.equals(getOrientation())) {
       snapState.snapX(location.x + getOffset());
    } else {
       snapState.snapY(location.y + getOffset());
    }
  }

  @Override
  public boolean isSnapped(PointD location, SnapState snapState) {
    // Checks the same axis that snap uses. It is true only if the state carries the matching flag
    // and its coordinate equals location plus offset exactly, with no tolerance.
    if (SnapLineOrientation.VERTICAL.equals(getOrientation())) {
       return snapState.getSnapType().and(SnapTypes.SNAPPED_Y).value() != 0 && snapState.getLocation().y == location.y + getOffset();
    } else {
       return snapState.getSnapType().and(SnapTypes.SNAPPED_X).value() != 0 && snapState.getLocation().x == location.x + getOffset();
    }
  }

  public final Iterable<IRectangle> getRectangles() {
    return rectangles;
  }

  public final SnapLineOrientation getOrientation() {
    return orientation;
  }

  public final double getExtent() {
    return extent;
  }

  public final ResourceKey getTemplateKey() {
    return templateKey;
  }

  /**
   * Added to the location's coordinate on the snapping axis.
   */
  private double offset;

  protected final void setOffset(double offset) {
    this.offset = offset;
  }

  public final double getOffset() {
    return offset;
  }

  /**
   * Both createVisual and updateVisual read getResult, so setResult must have been called first.
   */
  public static class ResizeSnapResultVisualCreator implements IVisualCreator  {
    private ResizeSnapResult result;

    public final ResizeSnapResult getResult() {
      return result;
    }

    public final void setResult(ResizeSnapResult value) {
      result = value;
    }

    @Override
    public final Node createVisual(IRenderContext context) {
      // Without the snap line pen resource, no visual is drawn and null is returned.
      Pen pen = (Pen)context.getCanvas().findResource(SnapLine.SNAP_LINE_PEN_KEY);
      if (pen == null) {
        return null;
      }

      CanvasContainer container = new CanvasContainer();

      Iterator<IRectangle> rectangles = getResult().getRectangles().iterator();
      for (; rectangles.hasNext();) {
        IRectangle r = rectangles.next();
        container.add(createSnapLineVisual(context, r, pen));
      }

      // The view transform, when present, is attached to the whole container.
      Transform transform = context.getViewTransform();
      if (transform != null) {
        container.getTransforms().add(transform);
      }
      return container;
    }


    private final Node createSnapLineVisual(IRenderContext context, IRectangle rectangle, Pen pen) {

        // The template content is sized to the rectangle's extent in view coordinates. For
        // example, corners that map to view points (100, 40) and (120, 50) give content 20 by 10.
        // The node is created at the view top-left, styled with the pen when it is a Shape, and
        // placed again by updateNodePosition.
        ContentTemplate t = (ContentTemplate)context.getCanvas().findResource(result.templateKey);
        PointD topLeft = context.toViewCoordinates(RectangleExtensions.getTopLeft(rectangle));
        PointD bottomRight = context.toViewCoordinates(RectangleExtensions.getBottomRight(rectangle));
        double width = bottomRight.getX() - topLeft.getX();
        double height = bottomRight.getY() - topLeft.getY();
        RectD rect = new RectD(0, 0, width, height);
        t.setContent(rect);
        Node visualTemplate = CanvasControl.createVisualFromTemplate(t, topLeft);
        if (visualTemplate instanceof Shape) {
          pen.styleShape((Shape)visualTemplate);
        }
        updateNodePosition(visualTemplate, context, rectangle);

        return visualTemplate;
     }


    @Override
    public final Node updateVisual(IRenderContext context, Node oldVisual) {
      // Reuses the container: the i-th child must belong to the i-th rectangle, and there must be
      // at least as many children as rectangles. Only children that are JavaFX Rectangles are
      // moved, and their sizes are not recomputed.
      if (oldVisual instanceof CanvasContainer) {
        CanvasContainer container = (CanvasContainer)oldVisual;
        Iterator<IRectangle> rectangles = getResult().getRectangles().iterator();
        int i = 0;
        for (; rectangles.hasNext(); i++) {
          IRectangle rectangle = rectangles.next();
          Node currentVisual = container.getChildren().get(i);
          if (currentVisual instanceof Rectangle) {

            updateNodePosition(currentVisual, context, rectangle);
          }
        }
        return container;
      }
      // Any other old visual is rebuilt from scratch.
      return createVisual(context);
    }

    private final void updateNodePosition(Node visual, IRenderContext context, IRectangle rectangle) {
      // The layout position is the rectangle's top-left in view coordinates, converted to a Point
      // by toView.
      Point devicePoint = toView(context, RectangleExtensions.getTopLeft(rectangle));
      visual.setLayoutX(devicePoint.getX());
      visual.setLayoutY(devicePoint.getY());

    }

    /**
     * Overridable conversion of a model point to a view Point, used for every node position.
     */
    protected Point toView(IRenderContext context, PointD modelPoint) {
      PointD devicePoint = context.toViewCoordinates(modelPoint);
      return PointD.convertToPoint(PointExtensions.toPointD(devicePoint));
    }
  }
}
