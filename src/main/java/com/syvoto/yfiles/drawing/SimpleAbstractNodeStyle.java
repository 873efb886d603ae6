/*
 * Lets subclasses define a node style by supplying only a visual factory, plus an optional visual
 * update. Bounds, visibility, hit and marquee tests and the shape geometry follow the node's layout
 * rectangle unless a subclass overrides them. As with SimpleAbstractPortStyle, each style owns one
 * delegate that acts as installer and as every renderer interface; every getter on the delegate
 * stores the requested node and style and returns the delegate itself, so the returned object
 * answers for whichever node was requested last.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IInstallerContext;
import com.syvoto.yfiles.model.IModelItemInstaller;
import com.syvoto.yfiles.model.InstallerContextExtensions;
import com.syvoto.yfiles.system.RectangleExtensions;

import javafx.scene.Node;

/**
 * Abstract base implementation to be used as node style, that handles most {@link com.syvoto.yfiles.drawing.INodeStyleRenderer} queries and offers fewer methods to be overridden.
 *
 * <p>Subclasses have to implement {@link #createVisual(INode, IRenderContext)} and may override
 * {@link #updateVisual(INode, IRenderContext, Node)} and the layout based queries.</p>
 */
public abstract class SimpleAbstractNodeStyle<TVisual extends Node> implements INodeStyle, Cloneable
{
  /**
   * One delegate per style instance; a clone shares it with the original.
   */
  private final IModelItemInstaller<INode> renderer;

  /**
   * Initializes a new instance of the {@link com.syvoto.yfiles.drawing.SimpleAbstractNodeStyle} class for visuals of the given type.
   */
  protected SimpleAbstractNodeStyle(Class<TVisual> visualType) {
    this.renderer = new NodeStyleDelegate<TVisual>(visualType);
  }

  /**
   * Gets the style rendering implementation.
   */
  @Override
  public final INodeStyleRenderer getRenderer() {
    return (INodeStyleRenderer) renderer;
  }

  /**
   * Creates the visual representation of the given {@code node} using the given {@code context}.
   */
  protected abstract TVisual createVisual(INode node, IRenderContext context);

  /**
   * Updates the visual representation of this style for the given {@code node}.
   * The default implementation creates a new visual.
   */
  protected TVisual updateVisual(INode node, IRenderContext context, TVisual oldVisual) {
    return createVisual(node, context);
  }

  /**
   * Calculates the bounding box of the node: its layout rectangle.
   */
  protected RectD getBounds(INode node, ICanvasContext context) {
    return RectangleExtensions.toRectD(node.getLayout());
  }

  /**
   * Returns <code>true</code> if the bounds of the node intersect the given {@code rect}.
   */
  protected boolean isVisible(INode node, RectD rect, ICanvasContext context) {
    return getBounds(node, context).intersects(rect);
  }

  /**
   * Returns <code>true</code> if the given location lies within the bounds of the {@code node},
   * enlarged by the hit test radius of the {@code context}.
   */
  protected boolean isHit(INode node, PointD location, ICanvasContext context) {
    return getBounds(node, context).getEnlarged(context.getHitTestRadius()).contains(location);
  }

  /**
   * Tests whether the bounds of the {@code node} intersect the given rectangle.
   */
  protected boolean isInBox(INode node, RectD rect, ICanvasContext context) {
    return getBounds(node, context).intersects(rect);
  }

  /**
   * Returns the renderer of this style if it is an instance of the given {@code type}, otherwise <code>null</code>.
   */
  protected Object lookup(INode node, Class type) {
    if (type.isInstance(this.renderer)) {
      return this.renderer;
    }
    return null;
  }

  /**
   * Installs this visualization on the given {@code node}.
   */
  @Override
  public final void install(IInstallerContext context, INode node) {
    this.renderer.install(context, node);
  }

  /**
   * Creates a shallow copy of this style.
   */
  @Override
  public SimpleAbstractNodeStyle<TVisual> clone() {
    try {
      return (SimpleAbstractNodeStyle<TVisual>) super.clone();
    } catch (CloneNotSupportedException ex) {
      throw new RuntimeException("Class doesn't implement java.lang.Cloneable");
    }
  }

  /**
   * Implements the renderer interfaces for instances of the {@link com.syvoto.yfiles.drawing.SimpleAbstractNodeStyle} class.
   * Delegates most methods to the referenced style instance.
   */
  private static final class NodeStyleDelegate<TVisual extends Node>
      implements INodeStyleRenderer, IModelItemInstaller<INode>, IVisualCreator, IBoundsProvider, IVisibilityTest, IHitTestable, IMarqueeTestable, ILookup, IShapeGeometry
  {
    private final Class<TVisual> visualType;
    private INode node;
    private SimpleAbstractNodeStyle<TVisual> style;

    public NodeStyleDelegate(Class<TVisual> visualType) {
      this.visualType = visualType;
    }

    private void set(INode node, INodeStyle style) {
      this.node = node;
      this.style = (SimpleAbstractNodeStyle<TVisual>) style;
    }

    @Override
    public final IVisualCreator getVisualCreator(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    @Override
    public final IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    @Override
    public final IVisibilityTest getVisibilityTest(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    @Override
    public final IHitTestable getHitTestable(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    @Override
    public final IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    @Override
    public final ILookup getContext(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    @Override
    public final IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
      set(node, style);
      return this;
    }

    /**
     * Installs a reference to the style to the context.
     */
    @Override
    public final void install(IInstallerContext context, INode node_) {
      InstallerContextExtensions.add(context, node_, NodeStyleDescriptor.INSTANCE);
    }

    @Override
    public final Node createVisual(IRenderContext renderContext) {
      return style.createVisual(node, renderContext);
    }

    /**
     * Hands the old visual to the style's updateVisual only if it has the style's visual type.
     */
    @Override
    public final Node updateVisual(IRenderContext renderContext, Node oldVisual) {
      if (oldVisual == null || !visualType.isInstance(oldVisual)) {
        return style.createVisual(node, renderContext);
      } else {
        return style.updateVisual(node, renderContext, (TVisual) oldVisual);
      }
    }

    @Override
    public final RectD getBounds(ICanvasContext context) {
      return style.getBounds(node, context);
    }

    @Override
    public final boolean isVisible(RectD rect, ICanvasContext context) {
      return style.isVisible(node, rect, context);
    }

    @Override
    public final boolean isHit(PointD p, ICanvasContext context) {
      return style.isHit(node, p, context);
    }

    @Override
    public final boolean isInBox(RectD rect, ICanvasContext context) {
      return style.isInBox(node, rect, context);
    }

    @Override
    public final <TLookup> TLookup lookup(Class<TLookup> type) {
      return (TLookup) style.lookup(node, type);
    }

    /**
     * Intersects the line from {@code inner} to {@code outer} with the layout rectangle; null if
     * both lie inside, {@code inner} itself if it already lies outside.
     */
    @Override
    public final PointD getIntersection(PointD inner, PointD outer) {
      RectD bounds = RectangleExtensions.toRectD(node.getLayout());
      if (!bounds.contains(inner)) {
        return inner.clone();
      }
      if (bounds.contains(outer)) {
        return null;
      }
      return bounds.findLineIntersection(inner.clone(), outer);
    }

    @Override
    public final boolean isInside(PointD location) {
      return RectangleExtensions.toRectD(node.getLayout()).contains(location);
    }

    @Override
    public final GeneralPath getOutline() {
      GeneralPath path = new GeneralPath(5);
      path.appendRectangle(node.getLayout(), false);
      return path;
    }
  }
}
