/*
 * Draws a memory image node style as a JavaFX ImageView stretched over the node's layout, and
 * answers bounds, visibility, hit, marquee and shape-geometry queries for the same node. Each of
 * the get...(node, style) methods binds the node and style into this renderer's fields and returns
 * the renderer itself, or a no-op fallback when the style is of another type. Because the fields
 * are shared, a returned object works on whichever node was bound last, so it should be used
 * before the next bind. Hit tests, intersections and inside tests all work through getOutline.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javafx.scene.Node;
import javafx.scene.image.ImageView;

/**
 * The renderer of {@link MemoryImageNodeStyle}: it draws the style's image stretched over the
 * layout of the node. The outline of the node is the style's normalized outline scaled to the
 * layout, or the layout itself if the style has no outline.
 */
public class MemoryImageNodeStyleRenderer
  implements
  INodeStyleRenderer,
  IShapeGeometry,
  IBoundsProvider,
  IVisibilityTestable,
  IMarqueeTestable,
  IHitTestable,
  ILookup,
  IVisualCreator
{
  /**
   * Set only by bind and null until then, so the query and visual methods need a prior successful
   * get...(node, style) call.
   */
  private MemoryImageNodeStyle style;
  private INode node;

  protected final MemoryImageNodeStyle getStyle() {
    return style;
  }

  protected final INode getNode() {
    return node;
  }

  /**
   * Binds this renderer to the node and style if it renders the style.
   * @return whether the style is a {@link MemoryImageNodeStyle}
   */
  private boolean bind(INode node, INodeStyle style) {
    // A null or foreign style fails this test and leaves the earlier binding in place.
    if (style instanceof MemoryImageNodeStyle) {
      this.style = (MemoryImageNodeStyle) style;
      this.node = node;
      return true;
    }
    return false;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IVisualCreator getVisualCreator(INode node, INodeStyle style) {
    return bind(node, style) ? this : VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IBoundsProvider getBoundsProvider(INode node, INodeStyle style) {
    return bind(node, style) ? this : IBoundsProvider.EMPTY;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IHitTestable getHitTestable(INode node, INodeStyle style) {
    return bind(node, style) ? this : IHitTestable.NEVER;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IMarqueeTestable getMarqueeTestable(INode node, INodeStyle style) {
    return bind(node, style) ? this : IMarqueeTestable.NEVER;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IVisibilityTestable getVisibilityTestable(INode node, INodeStyle style) {
    return bind(node, style) ? this : IVisibilityTestable.NEVER;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public ILookup getContext(INode node, INodeStyle style) {
    return bind(node, style) ? this : ILookup.EMPTY;
  }

  public IShapeGeometry getShapeGeometry(INode node, INodeStyle style) {
    return bind(node, style) ? this : VoidShapeGeometry.INSTANCE;
  }

  /**
   * Answers this renderer for any type it implements, such as IHitTestable, and null for anything
   * else.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return type.isInstance(this) ? type.cast(this) : null;
  }

  public final IRectangle getLayout() {
    return node.getLayout();
  }

  public Node createVisual(IRenderContext context) {
    IRectangle layout = getLayout();
    // The negated comparisons also reject NaN sizes. A missing image or an empty layout gives no
    // visual at all.
    if (style.getBitmapSource() == null || !(layout.getWidth() > 0) || !(layout.getHeight() > 0)) {
      return null;
    }
    ImageView view = new ImageView(style.getBitmapSource());
    // Without this the image would keep its aspect ratio; a 32x32 image on a 100x50 layout is
    // instead stretched to exactly 100x50.
    view.setPreserveRatio(false);
    arrange(view, layout);
    return view;
  }

  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // A missing image sends this to createVisual, which then returns null.
    if (!(oldVisual instanceof ImageView) || style.getBitmapSource() == null) {
      return createVisual(context);
    }
    IRectangle layout = getLayout();
    if (!(layout.getWidth() > 0) || !(layout.getHeight() > 0)) {
      return null;
    }
    ImageView view = (ImageView) oldVisual;
    // The images are compared by identity, so the image is only replaced when the style holds a
    // different object.
    if (view.getImage() != style.getBitmapSource()) {
      view.setImage(style.getBitmapSource());
    }
    arrange(view, layout);
    return view;
  }

  private static void arrange(ImageView view, IRectangle layout) {
    view.setX(layout.getX());
    view.setY(layout.getY());
    view.setFitWidth(layout.getWidth());
    view.setFitHeight(layout.getHeight());
  }

  public boolean isVisible(ICanvasContext canvasContext, RectD rectangle) {
    // Visibility uses the layout rectangle, not the outline, so a non-rectangular outline is
    // visible wherever its box is.
    return rectangle.intersects(new RectD(getLayout()));
  }

  public RectD getBounds(ICanvasContext context) {
    return new RectD(getLayout());
  }

  public boolean isHit(IInputModeContext context, PointD location) {
    GeneralPath outline = getOutline();
    if (outline == null) {
      return false;
    }
    // A point counts as hit if it lies inside the area or within the hit test radius of the
    // border.
    return outline.areaContains(location, context.getHitTestRadius())
        || outline.pathContains(location, context.getHitTestRadius());
  }

  public boolean isInBox(IInputModeContext context, RectD rectangle) {
    return rectangle.intersects(new RectD(getLayout()));
  }

  public PointD getIntersection(PointD inner, PointD outer) {
    GeneralPath outline = getOutline();
    if (outline == null) {
      return null;
    }
    // Searched from the outer point, so the border point seen from outside is found.
    double t = outline.findLineIntersection(outer, inner);
    // t is the fraction of the way from outer to inner: outer (0,0), inner (10,0) and t 0.3 give
    // (3,0). Infinity means the line never crosses the outline.
    return t < Double.POSITIVE_INFINITY ? PointD.add(outer, PointD.times(PointD.subtract(inner, outer), t)) : null;
  }

  public boolean isInside(PointD location) {
    GeneralPath outline = getOutline();
    return outline != null && outline.areaContains(location);
  }

  /**
   * Gets the outline of the node: the normalized outline of the style scaled to the layout, or the
   * layout itself.
   */
  public GeneralPath getOutline() {
    IRectangle layout = getLayout();
    GeneralPath normalized = style.getNormalizedOutline();
    if (normalized != null) {
      // The style's outline is scaled even when the layout has zero size.
      return UIElementHelpers.scaledOutline(normalized, layout);
    }
    // An empty layout yields null, which makes isHit and isInside false and getIntersection null.
    if (layout.getWidth() > 0 && layout.getHeight() > 0) {
      GeneralPath outline = new GeneralPath(4);
      outline.appendRectangle(layout, false);
      return outline;
    }
    return null;
  }
}
