package com.syvoto.yfiles.view;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javafx.scene.Node;
import javafx.scene.transform.Transform;

/**
 * Draws the scene graph of a canvas model into its world group. Each visible canvas object whose
 * descriptor finds it visible in the clip gets a visual from the descriptor's visual creator: it
 * is created once and updated when the object or its descriptor is dirty. Each group gets a
 * visual group that holds the visuals of its children in their order. Visuals that are no longer
 * drawn are dropped, and their dispose callbacks are told.
 */
class CanvasRenderer {
  private final CanvasModel model;
  private final Map<ICanvasObject, Node> visuals = new IdentityHashMap<ICanvasObject, Node>();
  private final DisposeCallbackRegistry disposeCallbacks = new DisposeCallbackRegistry();
  private final VisualChildTracker childTracker = new VisualChildTracker();

  public CanvasRenderer(CanvasModel model) {
    this.model = model;
  }

  /**
   * Brings the visuals of all canvas objects up to date.
   */
  public final void render(IRenderContext context) {
    RendererContext rendererContext = new RendererContext(context);
    Map<ICanvasObject, Node> drawn = new IdentityHashMap<ICanvasObject, Node>();
    VisualGroup worldGroup = model.getWorldGroup();
    List<Node> children = renderChildren(rendererContext, model.getRootGroup(), drawn);
    setChildren(worldGroup, children);
    for (Map.Entry<ICanvasObject, Node> entry : visuals.entrySet()) {
      if (!drawn.containsKey(entry.getKey()) && entry.getValue() != null) {
        disposeCallbacks.dispose(rendererContext, entry.getValue());
      }
    }
    visuals.clear();
    visuals.putAll(drawn);
  }

  private List<Node> renderChildren(IRenderContext context, ICanvasObjectGroup group, Map<ICanvasObject, Node> drawn) {
    List<Node> result = new ArrayList<Node>();
    for (ICanvasObject child : group) {
      if (!child.isVisible()) {
        continue;
      }
      Node visual;
      if (child instanceof ICanvasObjectGroup) {
        Node oldVisual = visuals.get(child);
        VisualGroup groupVisual = oldVisual instanceof VisualGroup ? (VisualGroup) oldVisual : new VisualGroup();
        setChildren(groupVisual, renderChildren(context, (ICanvasObjectGroup) child, drawn));
        visual = groupVisual;
      } else {
        visual = renderObject(context, child);
      }
      if (visual != null) {
        drawn.put(child, visual);
        result.add(visual);
      }
    }
    return result;
  }

  private Node renderObject(IRenderContext context, ICanvasObject canvasObject) {
    ICanvasObjectDescriptor descriptor = canvasObject.getDescriptor();
    Object userObject = canvasObject.getUserObject();
    Node oldVisual = visuals.get(canvasObject);
    IVisibilityTestable visibility = descriptor.getVisibilityTestable(userObject);
    if (visibility != null && !visibility.isVisible(context, context.getClip())) {
      return null;
    }
    IVisualCreator creator = descriptor.getVisualCreator(userObject);
    Node visual;
    if (oldVisual == null) {
      visual = creator.createVisual(context);
    } else if (canvasObject.isDirty() || descriptor.isDirty(context, canvasObject)) {
      visual = creator.updateVisual(context, oldVisual);
    } else {
      visual = oldVisual;
    }
    if (oldVisual != null && visual != oldVisual) {
      disposeCallbacks.dispose(context, oldVisual);
    }
    canvasObject.setDirty(false);
    return visual;
  }

  /**
   * Replaces the children of the group only where they differ, so that unchanged visuals stay in
   * the scene.
   */
  private static void setChildren(VisualGroup group, List<Node> children) {
    if (!group.getChildren().equals(children)) {
      group.getChildren().setAll(children);
    }
  }

  /**
   * Draws all visible canvas objects anew into a new visual group, leaving the drawn visuals as
   * they are.
   */
  public final Node exportContent(IRenderContext context) {
    VisualGroup result = new VisualGroup();
    exportChildren(new RendererContext(context), model.getRootGroup(), result);
    return result;
  }

  private void exportChildren(IRenderContext context, ICanvasObjectGroup group, VisualGroup target) {
    for (ICanvasObject child : group) {
      if (!child.isVisible()) {
        continue;
      }
      if (child instanceof ICanvasObjectGroup) {
        VisualGroup groupVisual = new VisualGroup();
        exportChildren(context, (ICanvasObjectGroup) child, groupVisual);
        target.add(groupVisual);
      } else {
        ICanvasObjectDescriptor descriptor = child.getDescriptor();
        IVisibilityTestable visibility = descriptor.getVisibilityTestable(child.getUserObject());
        if (visibility == null || visibility.isVisible(context, context.getClip())) {
          Node visual = descriptor.getVisualCreator(child.getUserObject()).createVisual(context);
          if (visual != null) {
            target.add(visual);
          }
        }
      }
    }
  }

  /**
   * Gets the visible canvas objects of the group that are hit at the location and accepted by the
   * filter, the topmost first.
   */
  public final IEnumerable<ICanvasObject> hitElementsAt(PointD location, IInputModeContext context,
      ICanvasObjectGroup group, Predicate<ICanvasObject> filter) {
    List<ICanvasObject> result = new ArrayList<ICanvasObject>();
    collectHits(location, context, group, filter, result);
    return IEnumerable.create(result);
  }

  private static void collectHits(PointD location, IInputModeContext context, ICanvasObjectGroup group,
      Predicate<ICanvasObject> filter, List<ICanvasObject> result) {
    for (ICanvasObject child = group.getLast(); child != null; child = child.getPrevious()) {
      if (!child.isVisible()) {
        continue;
      }
      if (child instanceof ICanvasObjectGroup) {
        collectHits(location, context, (ICanvasObjectGroup) child, filter, result);
      } else {
        IHitTestable hitTestable = child.getDescriptor().getHitTestable(child.getUserObject());
        if (hitTestable != null && hitTestable.isHit(context, location) && (filter == null || filter.test(child))) {
          result.add(child);
        }
      }
    }
  }

  /**
   * Gets the visual that was drawn last for the canvas object, or <code>null</code>.
   */
  public final Node getVisual(ICanvasObject canvasObject) {
    return visuals.get(canvasObject);
  }

  /**
   * A render context that also offers the renderer's dispose callback registry and child tracker.
   */
  private final class RendererContext implements IRenderContext {
    private final IRenderContext context;

    RendererContext(IRenderContext context) {
      this.context = context;
    }

    @Override
    public RectD getClip() {
      return context.getClip();
    }

    @Override
    public Transform getViewTransform() {
      return context.getViewTransform();
    }

    @Override
    public PointD toViewCoordinates(PointD point) {
      return context.toViewCoordinates(point);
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
    public CanvasControl getCanvasControl() {
      return context.getCanvasControl();
    }

    @Override
    public <T> T lookup(Class<T> type) {
      if (type == DisposeCallbackRegistry.class) {
        return type.cast(disposeCallbacks);
      }
      if (type == VisualChildTracker.class) {
        return type.cast(childTracker);
      }
      return context.lookup(type);
    }
  }
}
