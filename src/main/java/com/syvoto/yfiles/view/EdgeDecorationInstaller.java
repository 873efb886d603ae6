/*
 * Draws a decoration for an edge: a stroked polyline or custom path geometry, plus an optional
 * visual on each bend. addCanvasObject asks the subclass for the pen, bend template and style
 * class, then adds a descriptor to the canvas group. The descriptor serves as its own visual
 * creator, bounds provider and visibility test, and remembers the edge passed in its most recent
 * lookup. Its DecorationVisual keeps child 0 for the path drawing and one later child per bend,
 * and rebuilds the path only when the pen, transform, viewport or geometry changed. The render and
 * clipping policies are read when an object is added, so later changes affect only decorations
 * added afterwards.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.Matrix2D;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.LookupExtensions;
import com.syvoto.yfiles.graph.styles.IPathGeometry;
import com.syvoto.yfiles.view.input.IHitTestable;

import java.util.Objects;

import javafx.scene.Node;
import javafx.scene.shape.Path;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;
import javafx.scene.transform.Translate;

/**
 * Subclasses supply the pen, bend template and CSS style class for each canvas and edge, and this
 * class does all the drawing.
 */
public abstract class EdgeDecorationInstaller implements ISelectionIndicatorInstaller, IHighlightIndicatorInstaller, IFocusIndicatorInstaller {

  @Override
  public final ICanvasObject addCanvasObject(ICanvasContext c, ICanvasObjectGroup group, Object item) {
    CanvasControl canvas = c.getCanvasControl();
    // Items that are not edges get no canvas object: null is returned and nothing is added to the
    // group.
    if (item instanceof IEdge) {
      IVisualTemplate bendDrawing = getBendDrawing(canvas, (IEdge) item);
      Pen pen = this.getPen(canvas, (IEdge) item);
      // Pen, bend template and style class are resolved once here and kept in final fields, so
      // later changes to canvas properties show only in decorations added after them.
      return group.addChild(item, new EdgeDecorationDescriptor(bendDrawing, pen, getDecoratorStyleClass(canvas, (IEdge) item),
                                                               getPathRenderPolicy(), getPathClippingPolicy()));
    }
    return null;
  }

  protected abstract Pen getPen(CanvasControl canvas, IEdge edge);

  protected abstract IVisualTemplate getBendDrawing(CanvasControl canvasControl, IEdge edge);

  protected abstract String getDecoratorStyleClass(CanvasControl canvasControl, IEdge edge);

  /**
   * Defaults to LINES, so the path is drawn as a line group unless PATH is set.
   */
  private PathRenderPolicy pathRenderPolicy = PathRenderPolicy.LINES;
  /**
   * Gets the path render policy that will be used for displaying the indicator visuals.
   */
  public PathRenderPolicy getPathRenderPolicy() {
    return pathRenderPolicy;
  }
  /**
   * Sets the path render policy that will be used for displaying the indicator visuals.
   */
  public void setPathRenderPolicy(PathRenderPolicy value) {
    pathRenderPolicy = value;
  }

  /**
   * Defaults to ROUGH, which clips the path to the enlarged viewport and rebuilds it whenever the
   * viewport changes.
   */
  private PathClippingPolicy pathClippingPolicy = PathClippingPolicy.ROUGH;
  /**
   * Gets the path clipping policy that will be used for displaying the indicator visuals.
   */
  public PathClippingPolicy getPathClippingPolicy() {
    return pathClippingPolicy;
  }
  /**
   * Sets the path clipping policy that will be used for displaying the indicator visuals.
   */
  public void setPathClippingPolicy(PathClippingPolicy value) {
    pathClippingPolicy = value;
  }

  /**
   * The edge field is set by the getVisualCreator, getBoundsProvider and getVisibilityTestable
   * lookups, and getBounds, createVisual, updateVisual and isVisible read it, so a lookup has to
   * come first.
   */
  private static final class EdgeDecorationDescriptor implements ICanvasObjectDescriptor, IBoundsProvider, IVisualCreator, IVisibilityTestable {
    private final IVisualTemplate bendDrawing;
    private final Pen pen;
    private final String decoratorStyleClass;
    /**
     * Overwritten by every lookup call, and null after a lookup with an item that is not an edge.
     */
    private IEdge edge;

    // whether to render the edge polyline as line group or as a single path
    private PathRenderPolicy renderPolicy;
    // how to clip the path of the edge
    private PathClippingPolicy clippingPolicy;

    public EdgeDecorationDescriptor(IVisualTemplate bendDrawing, Pen pen, String decoratorStyleClass, PathRenderPolicy renderPolicy, PathClippingPolicy clippingPolicy) {
      this.bendDrawing = bendDrawing;
      this.pen = pen;
      this.decoratorStyleClass = decoratorStyleClass;
      this.renderPolicy = renderPolicy;
      this.clippingPolicy = clippingPolicy;
    }

    public IVisualCreator getVisualCreator(Object item) {
      // The stored edge is what createVisual and updateVisual later draw; a non-edge item yields
      // the void creator.
      edge = (IEdge) ((item instanceof IEdge) ? item : null);
      return edge != null ? this : VoidVisualCreator.INSTANCE;
    }

    @Override
    public boolean isDirty(ICanvasContext context, ICanvasObject cachedObject) {
      // Reports dirty on every check, so updateVisual runs each time; DecorationVisual does its
      // own change detection.
      return true;
    }

    public IBoundsProvider getBoundsProvider(Object item) {
      edge = (IEdge) ((item instanceof IEdge) ? item : null);
      return edge != null ? this : IBoundsProvider.EMPTY;
    }

    public IVisibilityTestable getVisibilityTestable(Object item) {
      edge = (IEdge) ((item instanceof IEdge) ? item : null);
      return edge != null ? this : IVisibilityTestable.NEVER;
    }

    public IHitTestable getHitTestable(Object item) {
      // Decorations never take part in hit testing.
      return IHitTestable.NEVER;
    }

    /**
     * Gets the bounds of the edge path and its bends, enlarged by a small margin.
     */
    public RectD getBounds(ICanvasContext context) {
      // Starts empty, and the bend locations below are added to it whether or not a path exists.
      RectD result = RectD.EMPTY;
      GeneralPath edgePath = buildEdgePath(edge);
      if (edgePath != null) {
        // The margin is pen thickness divided by zoom, or 1 divided by zoom without a pen; for
        // example a thickness 5 pen at zoom 2 adds 2.5 on each side.
        result = edgePath.getBounds().getEnlarged((pen != null ? pen.getThickness() : 1) / context.getZoom());
      }
      // Bends are added separately, so bend visuals stay inside the bounds even when a custom path
      // geometry does not pass through them.
      for (IBend bend : edge.getBends()) {
        IPoint location = bend.getLocation();
        result = RectD.add(result, new PointD(location));
      }
      // Final margin of 3 divided by zoom, for example 1.5 at zoom 2.
      return result.getEnlarged(3 / context.getZoom());
    }

    public Node createVisual(IRenderContext context) {
      try {
        // A fresh DecorationVisual has nothing cached, so updateDecoration builds everything; a
        // view transform that cannot be inverted yields no visual.
        return new DecorationVisual().updateDecoration(context, edge, pen, bendDrawing, decoratorStyleClass, renderPolicy, clippingPolicy);
      } catch (NonInvertibleTransformException e) {
        return null;
      }
    }

    /**
     * Callers treat a null result as nothing to draw, and only the path geometry branch can
     * produce null.
     */
    private static GeneralPath buildEdgePath(IEdge edge) {
      // try to find a custom path geometry to display
      IPathGeometry pathGeom = LookupExtensions.lookup(IPathGeometry.class, edge);
      if (pathGeom != null) {
        return pathGeom.getPath();
      }
      // if not available, just create a poly-line path through source port location, edge bends and target port location
      GeneralPath edgePath = new GeneralPath(2 + edge.getBends().size());
      edgePath.moveTo(GraphExtensions.getLocation(edge.getSourcePort()));
      for (IBend bend : edge.getBends()) {
        edgePath.lineTo(bend.getLocation());
      }
      edgePath.lineTo(GraphExtensions.getLocation(edge.getTargetPort()));
      return edgePath;
    }

    /**
     * Called when an update to an existing visual is required.
     */
    public Node updateVisual(IRenderContext context, Node oldVisual) {
      // The old visual is reused only if it is a DecorationVisual; anything else is replaced by a
      // new one.
      DecorationVisual visual = oldVisual instanceof DecorationVisual ? (DecorationVisual) oldVisual : null;
      if (visual != null) {
        try {
          return visual.updateDecoration(context, edge, pen, bendDrawing, decoratorStyleClass, renderPolicy, clippingPolicy);
        } catch (NonInvertibleTransformException e) {
          // The old visual is returned without its path or bends being updated.
          return oldVisual;
        }
      }
      return createVisual(context);
    }

    /**
     * Clipping for the edge.
     */
    public boolean isVisible(ICanvasContext context, RectD rect) {
      // Cheap tests come first: if either port lies inside rect, the edge counts as visible.
      final PointD sourcePortLocation = GraphExtensions.getLocation(edge.getSourcePort());
      if (rect.contains(sourcePortLocation, 0)) {
        return true;
      }
      final PointD targetPortLocation = GraphExtensions.getLocation(edge.getTargetPort());
      if (rect.contains(targetPortLocation, 0)) {
        return true;
      }
      // Otherwise the box around ports and bends is tested; it is built from those points only and
      // ignores any custom path geometry.
      final double x = sourcePortLocation.x, y = sourcePortLocation.y;
      double minX = Math.min(targetPortLocation.x, x),
          minY = Math.min(targetPortLocation.y, y),
          maxX = Math.max(targetPortLocation.x, x),
          maxY = Math.max(targetPortLocation.y, y);

      for (IBend b : edge.getBends()) {
        double bendX = b.getLocation().getX();
        maxX = Math.max(bendX, maxX);
        minX = Math.min(bendX, minX);
        double bendY = b.getLocation().getY();
        minY = Math.min(bendY, minY);
        maxY = Math.max(bendY, maxY);
      }

      // enlarge by the thickness of the pen
      if (pen != null) {
        double thickness = pen.getThickness();
        minX -= thickness;
        minY -= thickness;
        maxX += thickness;
        maxY += thickness;
      }

      // Width and height come from the extremes, so they are never negative.
      return rect.intersects(new RectD(minX, minY, maxX - minX, maxY - minY));
    }

    /**
     * Child 0 holds the path drawing, either a Path or a VisualGroup of lines, and each later
     * child is the visual of one bend, in the order of edge.getBends().
     */
    private static final class DecorationVisual extends VisualGroup {
      /**
       * Starts as an empty path, not null, so a first update whose path is null still counts as a
       * change.
       */
      private GeneralPath cachedPath = new GeneralPath();
      /**
       * World transform used at the last rebuild; it stays null until the first one.
       */
      private Transform cachedTransform;

      private Pen cachedPen;
      private IVisualTemplate cachedBendDrawing;
      private String cachedDecoratorStyleClass;

      /**
       * Viewport seen at the last rebuild, which isViewportChanged compares against for ROUGH
       * clipping.
       */
      private double viewportX, viewportY, viewportWidth, viewportHeight;

      /**
       * Added on each side of the viewport before clipping, so path parts just outside the view
       * are kept.
       */
      private static final double CLIP_MARGIN = 20;

      public DecorationVisual() {
        // Placeholder child 0, replaced by a Path under the PATH policy.
        getNullableChildren().add(new VisualGroup());
      }

      /**
       * Returns <code>this</code> node.
       */
      public Node updateDecoration(IRenderContext context, IEdge edge, Pen pen, IVisualTemplate bendDrawing, String decoratorStyleClass,
                                   PathRenderPolicy pathRenderPolicy, PathClippingPolicy pathClippingPolicy)
          throws NonInvertibleTransformException {
        // update view transform...
        Transform newViewTransform = context.getViewTransform();
        if (newViewTransform != null) {
          // Replaces any earlier transform, so the group carries exactly the current view
          // transform.
          getTransforms().clear();
          getTransforms().add(newViewTransform);
        }

        GeneralPath path = buildEdgePath(edge);
        // Its inverse is what the path is transformed by below and what the change check compares
        // with the cached transform.
        Transform newWorldTransform = context.getViewTransform().createInverse();
        RectD viewport = context.getCanvasControl().getViewport();
        // The pen is compared by identity and the path by equivalence. When a null path is
        // returned twice in a row, the second call does not rebuild, because the first one set
        // cachedPath to null.
        boolean needsUpdate = cachedPen != pen ||
            // recalculate if no path exist but one is cached (but not the other way around)
            (path == null && cachedPath != null) ||
            // recalculate if world transform changed
            !isSameTransform(newWorldTransform, cachedTransform)
            // recalculate if rough clipping is used and the viewport changed
            || (pathClippingPolicy == PathClippingPolicy.ROUGH && isViewportChanged(viewport))
            // or if we do not have a custom path but the cached path is not equivalent
            || (path != null && !path.isEquivalentTo(cachedPath));

        // update visuals
        if (needsUpdate) {
          // recalculate the clip path if specified
          GeneralPath clippedPath = path;
          // ROUGH clipping cuts the path to the viewport enlarged by CLIP_MARGIN on each side.
          if (clippedPath != null && pathClippingPolicy == PathClippingPolicy.ROUGH) {
            clippedPath = path.clipPath(viewport.getEnlarged(CLIP_MARGIN));
          }
          if (clippedPath != null) {
            // transform changes the path in place; without the clone, cachedPath and a path
            // geometry's own path would hold transformed coordinates.
            if (clippedPath == path) {
              clippedPath = path.clone();
            }
            clippedPath.transform(Matrix2D.fromTransform(newWorldTransform));
          }
          // Use a path to paint the decoration, if path rendering policy was specified
          if (pathRenderPolicy == PathRenderPolicy.PATH) {
            // Child 0 is reused if it is already a Path; otherwise it is replaced, for example
            // after a switch from the LINES policy.
            Node child0 = getChildren().get(0);
            Path pathVisual;
            Path path2;
            path2 = child0 instanceof Path ? (Path) child0 : null;
            if (path2 != null) {
              pathVisual = path2;
            } else {
              pathVisual = new Path();
              getChildren().set(0, pathVisual);
            }
            if (clippedPath != null) {
              clippedPath.updatePath(pathVisual, new Matrix2D());
              if (pen != null) {
                pen.styleShape(pathVisual);
              }
              getChildren().set(0, pathVisual);
            } else {
              // With no path, the Path node stays but its elements are cleared.
              pathVisual.getElements().clear();
            }
          }
          // Use a line group to paint the decoration, if group rendering policy was specified
          else {
            // Line group branch: child 0 has to be a VisualGroup, so a Path left over from the
            // PATH policy is replaced.
            Node child = getChildren().get(0);
            VisualGroup lineGroup;

            lineGroup = child instanceof VisualGroup ? (VisualGroup) child : null;
            if (lineGroup == null) {
              lineGroup = new VisualGroup();
              getChildren().set(0, lineGroup);
            }
            if (clippedPath != null) {
              // The pen goes straight to updateLineGroup, which does the styling in this branch.
              clippedPath.updateLineGroup(lineGroup, pen);
            } else {
              lineGroup.getChildren().clear();
            }
          }
          // update decoration style class
          if (!Objects.equals(cachedDecoratorStyleClass, decoratorStyleClass)) {
            Node decorationDisplay = getChildren().get(0);
            decorationDisplay.getStyleClass().remove(cachedDecoratorStyleClass);
            decorationDisplay.getStyleClass().add(decoratorStyleClass);
            cachedDecoratorStyleClass = decoratorStyleClass;
          }
          // The caches change only on a rebuild, so the check above always compares with the last
          // drawn state.
          cachedPath = path;
          cachedPen = pen;
          cachedTransform = newWorldTransform;
          viewportX = viewport.getX();
          viewportY = viewport.getY();
          viewportWidth = viewport.getWidth();
          viewportHeight = viewport.getHeight();
        }

        // update bend drawing visuals
        int childrenOffset = 1;
        // remove excessive children
        while (getChildren().size() > edge.getBends().size() + childrenOffset) {
          getChildren().remove(getChildren().size() - 1, getChildren().size());
        }
        // if no bend drawing is specified, remove all child visuals that might be left from the use of a previous template
        if (bendDrawing == null) {
          while (getChildren().size() > 1) {
            getChildren().remove(getChildren().size() - 1);
          }
        }

        if (bendDrawing != null) {
          int bendIndex = 0;
          for (IBend bend : edge.getBends()) {
            Node t;
            // The bend at index i lives at child i + 1; if that child does not exist yet, a new
            // visual is appended.
            if (bendIndex + childrenOffset > getChildren().size() - 1) {
              // Created at the origin with a Translate as its first transform, which positions it
              // below.
              t = CanvasControl.createVisualFromTemplate(bendDrawing, new PointD(0, 0), context, null, bend);
              t.getTransforms().add(new Translate());
              getChildren().add(t);
            } else if (cachedBendDrawing != bendDrawing) {
              t = CanvasControl.createVisualFromTemplate(bendDrawing, new PointD(0, 0), context, null, bend);
              t.getTransforms().add(new Translate());
              getChildren().set(bendIndex + childrenOffset, t);
            } else {
              t = getChildren().get(bendIndex + childrenOffset);
            }
            // Bend location in view coordinates; the Translate is changed only when the bend
            // moved.
            PointD vcPoint = context.toViewCoordinates(new PointD(bend.getLocation().getX(), bend.getLocation().getY()));

            // Relies on each bend visual's first transform being the Translate added when it was
            // created.
            Translate newTransform = (Translate) t.getTransforms().get(0);
            if (newTransform.getX() != vcPoint.getX() || newTransform.getY() != vcPoint.getY()) {
              newTransform.setX(vcPoint.getX());
              newTransform.setY(vcPoint.getY());
              t.setMouseTransparent(true);
            }
            bendIndex++;
          }
        }

        // Recorded after the loop, so the identity check above compares with the template of the
        // previous update.
        cachedBendDrawing = bendDrawing;
        return this;
      }

      /**
       * Compares all four values exactly, so any scroll or zoom counts as a change and forces a
       * rebuild under ROUGH clipping.
       */
      private boolean isViewportChanged(RectD newViewport) {
        return viewportX != newViewport.getX() || viewportY != newViewport.getY() ||
            viewportWidth != newViewport.getWidth() || viewportHeight != newViewport.getHeight();
      }

      /**
       * Two null transforms count as equal, but a null and a non-null one do not.
       */
      private static boolean isSameTransform(Transform tx1, Transform tx2) {
        if (tx1 == null) {
          return tx2 == null;
        }
        return tx2 != null && matchesTransform(tx1, tx2);
      }

      /**
       * Compares all twelve affine entries exactly, with no tolerance.
       */
      private static boolean matchesTransform(Transform tx1, Transform tx2) {
        return tx1.getMxx() == tx2.getMxx() && tx1.getMxy() == tx2.getMxy() && tx1.getMxz() == tx2.getMxz() && tx1.getTx() == tx2.getTx() &&
            tx1.getMyx() == tx2.getMyx() && tx1.getMyy() == tx2.getMyy() && tx1.getMyz() == tx2.getMyz() && tx1.getTy() == tx2.getTy() &&
            tx1.getMzx() == tx2.getMzx() && tx1.getMzy() == tx2.getMzy() && tx1.getMzz() == tx2.getMzz() && tx1.getTz() == tx2.getTz();
      }
    }
  }
}
