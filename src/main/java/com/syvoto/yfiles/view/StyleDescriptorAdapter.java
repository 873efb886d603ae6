/*
 * Lets the items of a graph, whose styles are those of the program's generation (drawing.*), be
 * drawn on this canvas: the wrapped descriptor of the older canvas (a drawing.*StyleDescriptor)
 * reads the item's style renderer, and its visual creator, bounds, visibility test and hit test are
 * handed the contexts of this canvas, seen as the older contexts.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;

import javafx.scene.Node;
import javafx.scene.transform.Affine;
import javafx.scene.transform.NonInvertibleTransformException;
import javafx.scene.transform.Transform;

class StyleDescriptorAdapter implements ICanvasObjectDescriptor {
  private final com.syvoto.yfiles.canvas.ICanvasObjectDescriptor descriptor;

  StyleDescriptorAdapter(com.syvoto.yfiles.canvas.ICanvasObjectDescriptor descriptor) {
    this.descriptor = descriptor;
  }

  @Override
  public IVisualCreator getVisualCreator(final Object item) {
    if (descriptor.getVisualCreator(item) == null) {
      return VoidVisualCreator.INSTANCE;
    }
    // the style renderers are set up for one item by each query, so the creator is asked for again
    // right before it is used
    return new IVisualCreator() {
      @Override
      public Node createVisual(IRenderContext context) {
        return descriptor.getVisualCreator(item).createVisual(new RenderContext(context));
      }

      @Override
      public Node updateVisual(IRenderContext context, Node oldVisual) {
        return descriptor.getVisualCreator(item).updateVisual(new RenderContext(context), oldVisual);
      }
    };
  }

  /**
   * The style descriptors leave it to the visual creators to find out what has changed: every
   * object is dirty.
   */
  @Override
  public boolean isDirty(ICanvasContext context, ICanvasObject canvasObject) {
    return true;
  }

  @Override
  public IBoundsProvider getBoundsProvider(Object item) {
    final com.syvoto.yfiles.drawing.IBoundsProvider provider = descriptor.getBoundsProvider(item);
    if (provider == null) {
      return IBoundsProvider.EMPTY;
    }
    return new IBoundsProvider() {
      @Override
      public RectD getBounds(ICanvasContext context) {
        return provider.getBounds(new CanvasContext(context));
      }
    };
  }

  @Override
  public IVisibilityTestable getVisibilityTestable(Object item) {
    final com.syvoto.yfiles.drawing.IVisibilityTest test = descriptor.getVisibilityTest(item);
    if (test == null) {
      return IVisibilityTestable.ALWAYS;
    }
    return new IVisibilityTestable() {
      @Override
      public boolean isVisible(ICanvasContext context, RectD rectangle) {
        return test.isVisible(rectangle, new CanvasContext(context));
      }
    };
  }

  @Override
  public IHitTestable getHitTestable(Object item) {
    final com.syvoto.yfiles.drawing.IHitTestable hitTestable = descriptor.getHitTestable(item);
    if (hitTestable == null) {
      return null;
    }
    return new IHitTestable() {
      @Override
      public boolean isHit(IInputModeContext context, PointD location) {
        return hitTestable.isHit(location, new CanvasContext(context));
      }
    };
  }

  /**
   * A context of this canvas seen as a context of the older canvas. There is no older canvas
   * control behind it: {@link #getCanvas()} gives <code>null</code>, which the styles take as a
   * context without canvas; lookups go to this canvas' context.
   */
  private static class CanvasContext implements com.syvoto.yfiles.canvas.ICanvasContext {
    private final ICanvasContext context;

    CanvasContext(ICanvasContext context) {
      this.context = context;
    }

    @Override
    public double getZoom() {
      return context.getZoom();
    }

    @Override
    public double getHitTestRadius() {
      return context.getHitTestRadius();
    }

    @Override
    public com.syvoto.yfiles.canvas.CanvasControl getCanvas() {
      return null;
    }

    @Override
    public <T> T lookup(Class<T> type) {
      return context.lookup(type);
    }
  }

  /**
   * A render context of this canvas seen as one of the older canvas. This canvas' view transform
   * maps world to view coordinates, which the older context calls its (world) transform; the older
   * view transform is its inverse.
   */
  private static final class RenderContext extends CanvasContext implements com.syvoto.yfiles.drawing.IRenderContext {
    private final IRenderContext context;

    RenderContext(IRenderContext context) {
      super(context);
      this.context = context;
    }

    @Override
    public RectD getClip() {
      return context.getClip();
    }

    @Override
    public Transform getViewTransform() {
      try {
        return context.getViewTransform().createInverse();
      } catch (NonInvertibleTransformException e) {
        return new Affine();
      }
    }

    @Override
    public Transform getWorldTransform() {
      return context.getViewTransform();
    }

    @Override
    public Transform getTransform() {
      return context.getViewTransform();
    }

    @Override
    public PointD toViewCoordinates(PointD point) {
      return context.toViewCoordinates(point);
    }
  }
}
