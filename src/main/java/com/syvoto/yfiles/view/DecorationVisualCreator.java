/*
 * Provides the render, bounds and visibility services for a decoration drawn either in world
 * coordinates or in view coordinates, depending on the zoom policy and the current zoom. Each
 * descriptor getter calls prepare with its context and then returns this instance only while
 * getModelItem is non-null. Rendering wraps the content creator's node in a VisualGroup whose
 * first transform is either an identity Affine or the context's view transform. The content
 * creator sees a DecorationContext, and prepareContext runs before any content is created, updated
 * or measured.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.view.input.IHitTestable;

import javafx.collections.ObservableList;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.transform.Affine;
import javafx.scene.transform.Transform;

/// INTERNAL: implements a way to create decorations
abstract class DecorationVisualCreator implements ICanvasObjectDescriptor, IVisualCreator, IBoundsProvider, IVisibilityTestable {

  /**
   * Each descriptor getter calls this before testing getModelItem.
   */
  protected abstract void prepare(Object context);

  protected abstract IModelItem getModelItem();

  protected abstract IVisualCreator getContentCreator();

  protected abstract IBoundsProvider getContentBounds();

  /**
   * Read only by isWorldCoordinates, which decides both the container transform and whether bounds
   * are converted.
   */
  protected abstract StyleDecorationZoomPolicy getZoomPolicy2();

  /**
   * Receives the DecorationContext when rendering, but the caller's own context in getBounds.
   */
  protected abstract void prepareContext(ICanvasContext context);

  public IVisualCreator getVisualCreator(Object context) {
    prepare(context);
    // Without a model item, VoidVisualCreator takes this instance's place.
    return getModelItem() != null ? this : VoidVisualCreator.INSTANCE;
  }

  public IBoundsProvider getBoundsProvider(Object context) {
    prepare(context);
    return getModelItem() != null ? this : IBoundsProvider.EMPTY;
  }

  public IVisibilityTestable getVisibilityTestable(Object context) {
    prepare(context);
    return getModelItem() != null ? this : IVisibilityTestable.NEVER;
  }

  public IHitTestable getHitTestable(Object context) {
    // Decorations are never hit, whatever the context.
    return IHitTestable.NEVER;
  }

  public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
    // Reports dirty on every query, so the visual is never treated as up to date.
    return true;
  }

  public Node createVisual(IRenderContext context) {
    VisualGroup container = new VisualGroup();
    DecorationContext decoContext = new DecorationContext(context, this);
    // Runs before the transform is applied and before the content creator reads the context.
    prepareContext(decoContext);
    applyViewTransform(decoContext, container);
    Node visual = getContentCreator().createVisual(decoContext);
    // A null content node still yields the empty container; its zero children make the next
    // updateVisual rebuild it.
    if (visual == null) {
      return container;
    }
    container.getNullableChildren().add(visual);
    return container;
  }

  public Node updateVisual(IRenderContext context, Node oldVisual) {
    VisualGroup container = oldVisual instanceof VisualGroup ? (VisualGroup) oldVisual : null;
    // Reuse needs a VisualGroup with exactly one child; anything else, including the empty
    // container from createVisual, is rebuilt.
    if (container != null && container.getNullableChildren().size() == 1) {
      Node visual = container.getNullableChildren().get(0);
      // The nullable child list can hold a null entry, which also forces a rebuild.
      if (visual == null) {
        return createVisual(context);
      }
      DecorationContext decoContext = new DecorationContext(context, this);
      prepareContext(decoContext);
      applyViewTransform(decoContext, container);
      {
        // The transform is refreshed first, so a reused container follows zoom or policy changes.
        Node newVisual = getContentCreator().updateVisual(decoContext, visual);
        if (newVisual == null) {
          // A null result discards the whole container.
          return null;
        } else if (newVisual != visual) {
          // The child is swapped only when the content creator returned a different node.
          container.remove(visual);
          container.add(newVisual);
        }
        return container;
      }
    } else {
      return createVisual(context);
    }
  }

  public RectD getBounds(ICanvasContext context) {
    prepareContext(context);
    RectD bounds = getContentBounds().getBounds(context);
    // In world coordinates the content bounds are returned unchanged; otherwise they are mapped
    // through toViewBounds.
    return isWorldCoordinates(context) ? bounds : toViewBounds(context, bounds);
  }

  public boolean isVisible(ICanvasContext context, RectD rectangle) {
    RectD bounds = getBounds(context);
    // Visibility depends only on whether these bounds intersect the queried rectangle.
    return bounds.intersects(rectangle);
  }

  private void applyViewTransform(IRenderContext context, VisualGroup container) {
    // World-coordinate decorations get an identity transform.
    Transform originalTransform = isWorldCoordinates(context) ? new Affine() : context.getViewTransform();
    ObservableList<Transform> transforms = container.getTransforms();
    if(transforms.isEmpty()) {
      transforms.add(originalTransform);
      return;
    }
    // The slot is replaced only when the instance differs, so an unchanged transform causes no
    // list change.
    if(transforms.get(0) != originalTransform)
      transforms.set(0, originalTransform);
  }

  protected final boolean isWorldCoordinates(ICanvasContext context) {
    StyleDecorationZoomPolicy zoomPolicy = getZoomPolicy2();
    // The && binds tighter than ||, so MIXED counts as world coordinates only above zoom 1: zoom 2
    // gives true, while zoom 1 or 0.5 gives false.
    return zoomPolicy == StyleDecorationZoomPolicy.WORLD_COORDINATES ||
           zoomPolicy == StyleDecorationZoomPolicy.MIXED && context.getZoom() > 1;
  }

  /**
   * Tries a render context, then a looked-up CanvasControl, and otherwise returns the point
   * unchanged.
   */
  final static PointD toViewPoint(ICanvasContext context, PointD pointR) {
    IRenderContext renderContext = context instanceof IRenderContext
                                       ? (IRenderContext) context
                                       : context.lookup(IRenderContext.class);
    if (renderContext != null) {
      return renderContext.toViewCoordinates(pointR);
    } else {
      CanvasControl canvasControl = context.lookup(CanvasControl.class);
      return canvasControl != null ? canvasControl.toViewCoordinates(pointR) : pointR;
    }
  }

  final static IRectangle toViewRectangle(ICanvasContext context, IRectangle worldRectangle) {
    IRenderContext renderContext = context instanceof IRenderContext
                                       ? (IRenderContext) context
                                       : context.lookup(IRenderContext.class);
    if (renderContext != null) {
      PointD viewTopLeft = renderContext.toViewCoordinates(worldRectangle.getTopLeft());
      PointD viewBottomRight = renderContext.toViewCoordinates(worldRectangle.getBottomRight());
      // x and y are rounded, sizes truncated and clamped at zero: a top-left of (10.4, 20.6) and a
      // bottom-right of (15.9, 30.2) give x 10, y 21, width 5, height 9.
      return new RectD(Math.round(viewTopLeft.x), Math.round(viewTopLeft.y),
          (int) Math.max(0, viewBottomRight.x - viewTopLeft.x), (int) Math.max(0, viewBottomRight.y - viewTopLeft.y));
    } else {
      CanvasControl canvasControl = context.lookup(CanvasControl.class);
      // Without any control, the origin stays as given and only the size is scaled by the zoom.
      return canvasControl != null ? controlToViewRectangle(canvasControl, worldRectangle) :
          new RectD(worldRectangle.getX(), worldRectangle.getY(),
              worldRectangle.getWidth()*context.getZoom(), worldRectangle.getHeight()*context.getZoom());
    }
  }

  final static RectD toViewBounds(ICanvasContext context, RectD worldBounds) {
    IRenderContext renderContext = context instanceof IRenderContext
                                       ? (IRenderContext) context
                                       : context.lookup(IRenderContext.class);
    if (renderContext != null) {
      PointD topLeft = RectangleExtensions.getTopLeft(worldBounds);
      PointD bottomRight = RectangleExtensions.getBottomRight(worldBounds);

      // Uses the view transform directly rather than toViewCoordinates, with the same rounding and
      // clamping as toViewRectangle.
      Point2D viewTopLeft = renderContext.getViewTransform().transform(topLeft.getX(), topLeft.getY());
      Point2D viewBottomRight = renderContext.getViewTransform().transform(bottomRight.getX(), bottomRight.getY());

      return new RectD(
          Math.round(viewTopLeft.getX()), Math.round(viewTopLeft.getY()),
          (int) Math.max(0, viewBottomRight.getX()- viewTopLeft.getX()),
          (int) Math.max(0, viewBottomRight.getY() - viewTopLeft.getY()));
    } else {
      // Without a render context, the result comes from the control's world conversion, or else
      // the size is divided by the zoom.
      CanvasControl canvasControl = context.lookup(CanvasControl.class);
      return canvasControl != null ? controlToWorldBounds(canvasControl, worldBounds) :
          new RectD(worldBounds.x, worldBounds.y, worldBounds.width / context.getZoom(), worldBounds.height / context.getZoom());
    }
  }

  final static RectD controlToViewRectangle(CanvasControl canvasControl, IRectangle pointW) {
    // Both corners are rounded before subtracting, so the width is a whole number and an inverted
    // rectangle clamps to zero.
    PointD topLeft = canvasControl.toViewCoordinates(RectangleExtensions.getTopLeft(pointW)).getRounded();
    PointD bottomRight = canvasControl.toViewCoordinates(RectangleExtensions.getBottomRight(pointW)).getRounded();
    return new RectD(topLeft.x, topLeft.y, (int) Math.max(0, bottomRight.x - topLeft.x),
        (int) Math.max(0, bottomRight.y - topLeft.y));
  }

  final static RectD controlToWorldBounds(CanvasControl canvasControl, RectD bounds) {
    PointD topLeft = canvasControl.toWorldCoordinates(RectangleExtensions.getTopLeft(bounds)).getRounded();
    PointD bottomRight = canvasControl.toWorldCoordinates(RectangleExtensions.getBottomRight(bounds)).getRounded();
    return new RectD(topLeft.x, topLeft.y, (int) Math.max(0, bottomRight.x - topLeft.x),
        (int) Math.max(0, bottomRight.y - topLeft.y));
  }

  /**
    * Overrides the behaviour of the default view context to return <code>null</code> for obstacle- and bridge-lookups.
    */
  private static class DecorationContext implements IRenderContext {

    /**
     * Every member except lookup simply forwards to this context.
     */
    private final IRenderContext wrapped;

    private final DecorationVisualCreator owner;

    public DecorationContext(IRenderContext wrapped, DecorationVisualCreator owner) {
      this.wrapped = wrapped;
      this.owner = owner;
    }

    /**
     * In view coordinates, obstacle and bridge lookups yield null; isWorldCoordinates is evaluated
     * with the wrapped context's zoom.
     */
    public final <TLookup> TLookup lookup(Class<TLookup> lookupClass) {
      if(!owner.isWorldCoordinates(this) && (lookupClass == IObstacleProvider.class ||
          lookupClass == BridgeManager.class)) {
        return null;
      }
      return wrapped.lookup(lookupClass);
    }

    public final double getZoom() {
      return wrapped.getZoom();
    }

    public final double getHitTestRadius() {
      return wrapped.getHitTestRadius();
    }

    public final CanvasControl getCanvasControl() {
      return wrapped.getCanvasControl();
    }

    public final RectD getClip() {
      return wrapped.getClip();
    }

    public final Transform getViewTransform() {
      return wrapped.getViewTransform();
    }

    public final PointD toViewCoordinates(PointD point) {
      return wrapped.toViewCoordinates(point);
    }
  }
}
