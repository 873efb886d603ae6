/*
 * Static helpers that position JavaFX nodes from an oriented rectangle and build GeneralPath
 * outlines for shapes. arrangeByLayout sizes the node to the layout, then either sets its layout
 * position directly or replaces its transforms with one matrix built from the layout's up vector.
 * shapeOutline and scaledOutline return a specific outline when one can be built, otherwise the
 * rectangle as a path, or null.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.MatrixOrder;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.utils.Internal;

import javafx.scene.Node;
import javafx.scene.shape.Ellipse;
import javafx.scene.shape.Rectangle;
import javafx.scene.shape.Shape;
import javafx.scene.shape.StrokeType;

@Deprecated
@Internal
public final class UIElementHelpers {
  /**
   * Shared key under which setRenderDataCache stores, and getRenderDataCache reads, a node's cache
   * in its properties map.
   */
  private static final String renderDataCacheKey = "com.syvoto.yfiles.keys.RenderDataCache";

  private UIElementHelpers() {
  }

  public static void arrangeByLayout(Node element, IOrientedRectangle layout, boolean byDistance)
  {
    arrangeByLayout(element, layout, byDistance, false);
  }

  public static void arrangeByLayout(Node element, IOrientedRectangle layout, boolean byDistance, boolean includeStroke){
    double renderHeight = layout.getHeight();
    double renderWidth = layout.getWidth();
    // define initial size
    element.resize(renderWidth, renderHeight);

    // up vector of the layout
    double scaleX = layout.getUpX();
    double scaleY = layout.getUpY();

    // Cleared on every call so a transform from an earlier placement never stacks with the new
    // one; the fast path relies on an empty list.
    element.getTransforms().clear();
    double layoutX = layout.getAnchorX();
    double layoutY = layout.getAnchorY();
    if (includeStroke && (element instanceof Shape)) {
      // shift the anchor by the part of the stroke that lies outside the shape
      Shape shape = (Shape)element;
      double strokeWidth = shape.getStrokeWidth();
      StrokeType strokeType = shape.getStrokeType();
      // Part of the stroke width that lies outside the geometry: half for a centered stroke, all
      // of it for an outside stroke, none for an inside stroke.
      double factor = strokeType == StrokeType.CENTERED ? 0.5 : strokeType == StrokeType.OUTSIDE ? 1 : 0;
      double offset = strokeWidth * factor;
      // Example: a centered stroke of width 2 with up (0,-1) gives offset 1, so x changes by
      // 1*(0-1) = -1 and y by 1*(-1-0) = -1, moving the anchor one unit up and left.
      layoutX += offset * (scaleX + scaleY);
      layoutY += offset * (scaleY - scaleX);
    }

    // if no rotation is required we use the faster way...
    if (scaleY == -1d) {
      // Up (0,-1) means no rotation and makes the anchor the bottom-left corner, so the top edge
      // is at anchor y minus the height.
      element.setLayoutX(layoutX);
      element.setLayoutY(layoutY - renderHeight);
      // all done
    } else { // otherwise use a transform...
      // The matrix carries the whole placement, so the layout position is reset to the origin; a
      // value left from an earlier fast-path call would otherwise be added on top.
      PointD renderOrigin = PointD.ORIGIN;
      element.setLayoutX(renderOrigin.x);
      element.setLayoutY(renderOrigin.y);

      // For up (0,-1) the general matrix below has entries 1, 0, 0, 1 and offset (layoutX, layoutY
      // - height), the same placement as the fast path.
      Matrix2D translationMatrix;
      if (byDistance && scaleY > 0) {
        translationMatrix = new Matrix2D();
        // Used only when byDistance is set and up points toward positive y. These three steps turn
        // the box by 180 degrees: (0,0) ends at (w,0) and (w,h) at (0,-h), so the box spans y from
        // -h to 0 before the up-vector rotation and the move to the anchor.
        translationMatrix.translate(new PointD(-renderWidth * 0.5, -renderHeight * 0.5), MatrixOrder.APPEND);
        translationMatrix.scale(-1, -1, MatrixOrder.APPEND);
        translationMatrix.translate(new PointD(renderWidth * 0.5, -renderHeight * 0.5),
                                    MatrixOrder.APPEND);

        // adjust scale for rotation and skew
        translationMatrix.multiply(new Matrix2D(-scaleY, -scaleX, scaleX, -scaleY, 0, 0), MatrixOrder.APPEND);
        translationMatrix.translate(new PointD(layoutX, layoutY),
                                    MatrixOrder.APPEND);
      }
      else {
        //create a general matrix and move the node where it is to be
        translationMatrix = new Matrix2D(//rotate and scale 
                                         -scaleY,
                                         -scaleX,
                                         scaleX,
                                         -scaleY,
                                         //offset
                                         layoutX + scaleX*renderHeight,
                                         layoutY + scaleY*renderHeight);
      }

      element.getTransforms().add(translationMatrix.toTransform());
    }
  }





  private static boolean isDifferent(double a, double b){
    //Always treat exactly equal as equal
    if(a == b){
      return false;
    } else{
      //A rather big difference is necessary for two doubles to be seen different
      return Math.abs(a-b) > 0.001;
  }
  }

  /**
   * The shape-specific outline is tried first. If there is none and rect has positive width and
   * height, the rectangle itself comes back as a path. The result is null when pathData is null,
   * or when no outline exists and rect is empty.
   */
  static final GeneralPath shapeOutline(Shape pathData, IRectangle rect) {
    if(pathData != null) {
      GeneralPath gp = shapeGeometryPath(pathData, rect);
      if(gp != null) {
        return gp;
      } else {
        if(rect.getWidth() > 0 && rect.getHeight() > 0) {
          GeneralPath gp2 = new GeneralPath(4);
          gp2.appendRectangle(rect, false);
          return gp2;
        }
      }
    }

    return null; 

  }

  static final GeneralPath shapeGeometryPath(Shape shape, IRectangle visualBounds) {
    RectD bounds = RectangleExtensions.toRectD(visualBounds);
    if(shape instanceof Rectangle) {
      //optmization for rounded rectangles
      Rectangle rrect = (Rectangle) shape;
      // Only a Rectangle whose width and height are both NaN and whose arc width or arc height is
      // at least 1 gets the rounded outline. Every other Rectangle returns null, so the caller
      // falls back.
      if(Double.isNaN(rrect.getWidth()) && Double.isNaN(rrect.getHeight())) {
        if(rrect.getArcWidth() < 1 && rrect.getArcHeight() < 1) {
          return null; //not a rounded rectangle
        } else{
          //simple approximation of the rounded corners by cubic bezier segments:
          GeneralPath outline = new GeneralPath(16);
          double w = bounds.getWidth();
          // Corner radii are capped at half of each side. Example: bounds of 100 by 40 with both
          // arcs at 30 give mw 30 and mh 20, and the 0.45 factor gives control offsets dx 13.5 and
          // dy 9.
          double mw = Math.min(w*0.5d, Math.abs(rrect.getArcWidth()));
          double h = bounds.getHeight();
          double mh = Math.min(h*0.5d, Math.abs(rrect.getArcHeight()));
          double c = 0.45d;
          double dx = mw*c;
          double dy = mh*c;
          double x = bounds.getX();
          double y = bounds.getY();
          // The path starts on the left edge just below the top-left corner. It runs clockwise in
          // screen coordinates, each corner curve followed by the next straight edge, and close()
          // joins the end back to the start.
          outline.moveTo(x,y+mh);
          outline.cubicTo(x,y+dy,x+dx,y,x+mw,y);
          outline.lineTo(x+w-mw,y);
          outline.cubicTo(x+w-dx,y,x+w,y+dy,x+w,y+mh);
          outline.lineTo(x+w,y+h-mh);
          outline.cubicTo(x+w,y+h-dy,x+w-dx,y+h,x+w-mw,y+h);
          outline.lineTo(x+mw,y+h);
          outline.cubicTo(x+dx,y+h,x,y+h-dy,x,y+h-mh);
          outline.close();
          return outline;
        }
      }
      else {
        //else: no optimization, fall back to default implementation
        return null;
      }
    }
    if(shape instanceof Ellipse) {
      Ellipse ellipse = (Ellipse) shape;
      GeneralPath outline = new GeneralPath(16);
      // An Ellipse gives the ellipse of the bounds only when both radii are NaN; otherwise the
      // method falls through to null.
      if(Double.isNaN(ellipse.getRadiusX()) && Double.isNaN(ellipse.getRadiusY())) {
        outline.appendEllipse(bounds, false);
        return outline;
      }
    }
    return null;
  }

    /**
     * Follows the same fallback rules as shapeOutline, but here the outline is pathData mapped
     * onto rect. The rectangle is used only when that mapping returns null.
     */
    static final GeneralPath scaledOutline(GeneralPath pathData, IRectangle rect) {
        if(pathData != null) {
            GeneralPath gp = tryScaleOutline(pathData,rect);
            if(gp != null) {
                return gp;
            } else {
                if(rect.getWidth() > 0 && rect.getHeight() > 0) {
                    GeneralPath gp2 = new GeneralPath(4);
                    gp2.appendRectangle(rect, false);
                    return gp2;
                }
            }
        }

        return null;
    }

    public static final GeneralPath tryScaleOutline(GeneralPath pathData, IRectangle rect) {
        Matrix2D scaleMatrix = rectangleToMatrix(rect);
        GeneralPath gp = pathData.createGeneralPath(scaleMatrix);
        return gp;
    }

    /**
     * Scales a path given in unit coordinates onto the rectangle; a missing path gives null, so
     * callers fall back to the rectangle themselves.
     */
    public static final GeneralPath scaleOutline(GeneralPath pathData, IRectangle rect) {
        return pathData == null ? null : tryScaleOutline(pathData, rect);
    }

    private static Matrix2D rectangleToMatrix(IRectangle rect) {
        Matrix2D trms = new Matrix2D();
        trms.translate(rect.getTopLeft());
        trms.scale(rect.getWidth(), rect.getHeight());
        return trms;
    }

    public static void setRenderDataCache(Node node, Object renderDataCache) {
        // Replaces any cache stored earlier for this node.
        node.getProperties().put(renderDataCacheKey, renderDataCache);
    }

    public static Object getRenderDataCache(Node node) {
        // Null when no cache was ever stored for the node.
        return node.getProperties().get(renderDataCacheKey);
    }
}
