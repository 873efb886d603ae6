package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.CanvasControl;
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

/**
 * This implementation of {@link IPortStyleRenderer} is used internally
 * by {@link TemplatePortStyle}.
 */
public class TemplatePortStyleRenderer implements IPortStyleRenderer, IBoundsProvider, IVisibilityTestable, IMarqueeTestable, IHitTestable, ILookup, IVisualCreator {
  /**
   * Gets the center of the current port instance.
   */
  protected final PointD getCenter() {
    return center;
  }

  /**
   * Holds the port location.
   */
  private PointD center = new PointD();

  /**
   * Gets the current port style.
   */
  protected final TemplatePortStyle getStyle() {
    return style;
  }

  /**
   * Sets the current port style.
   */
  protected final void setStyle(TemplatePortStyle style) {
    this.style = style;
  }

  /**
   * The current port style.
   */
  private TemplatePortStyle style;

  /**
   * Gets the port instance this renderer is currently working on.
   */
  protected final IPort getPort() {
    return port;
  }

  /**
   * Sets the port instance this renderer is currently working on.
   */
  protected final void setPort(IPort port) {
    this.port = port;
  }

  /**
   * The current port for which this renderer currently works.
   */
  private IPort port;

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(IPort port, IPortStyle style) {
    // The renderer is shared: these get methods store port and style in fields, so each returned
    // instance reflects only the most recent call.
    TemplatePortStyle tps = style instanceof TemplatePortStyle ? (TemplatePortStyle) style : null;
    if (tps != null) {
      setStyle(tps);
      setPort(port);
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  /**
   * Gets a bounding box that at least contains the port's visualization but may be larger.
   * @param port The port that is asked for its bounds.
   * @param style The style instance that is used for rendering the port.
   * @return an {@link IBoundsProvider} that determines the bounds.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(IPort port, IPortStyle style) {
    TemplatePortStyle tps = style instanceof TemplatePortStyle ? (TemplatePortStyle) style : null;
    if (tps != null) {
      setStyle(tps);
      setPort(port);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  /**
   * Returns an IHitTestable that determines whether a given point hits the visual representation of the port.
   * @param port The port that is asked for its hit test.
   * @param style The style instance that is used for rendering the port.
   * @return An IHitTestable instance that determines whether the given point is inside the visual representation of the port.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(IPort port, IPortStyle style) {
    TemplatePortStyle tps = style instanceof TemplatePortStyle ? (TemplatePortStyle) style : null;
    if (tps != null) {
      setStyle(tps);
      setPort(port);
      configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  /**
   * Returns whether the given rectangle hits the port.
   * @param port The port that is asked for its marquee hit test.
   * @param style The style instance that is used for rendering the port.
   * @return An IMarqueeTestable instance that determines whether the port intersects the given rectangle.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(IPort port, IPortStyle style) {
    TemplatePortStyle tps = style instanceof TemplatePortStyle ? (TemplatePortStyle) style : null;
    if (tps != null) {
      setStyle(tps);
      setPort(port);
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  /**
   * Either return <code>this</code> or return {@link IVisibilityTestable#NEVER} if the style is not a
   * {@link TemplatePortStyle}.
   * @param port The port that is asked for its visibility test.
   * @param style The style instance that is used for rendering the port.
   * @return An IVisibilityTestable instance that determines whether the port is visible in the view.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(IPort port, IPortStyle style) {
    TemplatePortStyle tps = style instanceof TemplatePortStyle ? (TemplatePortStyle) style : null;
    if (tps != null) {
      setStyle(tps);
      // Unlike the other get methods this does not call configure, so isVisible recomputes the
      // bounds itself.
      setPort(port);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  /**
   * Returns the context lookup to be used for the specified item and style instance.
   * @param port The port that is asked for its context lookup.
   * @param style The style instance that is used for rendering the port.
   * @return An {@link ILookup} instance that determines the context lookup of the port.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(IPort port, IPortStyle style) {
    TemplatePortStyle tps = style instanceof TemplatePortStyle ? (TemplatePortStyle) style : null;
    if (tps != null) {
      setStyle(tps);
      setPort(port);
      return this;
    }
    return ILookup.EMPTY;
  }

  /**
   * Gets an {@link ILookup} instance to specialize the item.
   * @param type The type of the requested service.
   * @param <TLookup> The type of the requested service.
   * @return An instance provided by this instances, or <code>null</code>.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    if (type.isInstance(this)) {
      configure();
      return (TLookup) this;
    }

    return (TLookup) lookupContext(style, port, type);
  }

  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public boolean isVisible(ICanvasContext context, RectD rectangle) {
    // Bounds are refreshed here because the visibility testable is handed out without configure,
    // and the port may have moved.
    configure();
    return rectangle.intersects(getBounds(context));
  }

  public Node createVisual(IRenderContext context) {
    Node templateControl = style.createControl(context, port);
    if (templateControl != null) {
      if (templateControl instanceof PortTemplate) {
        PortTemplate pt = (PortTemplate) templateControl;
        pt.initializeFromInternal(context, port, style);
      }
      // Arrange runs after template initialization, so the renderer's position and size overwrite
      // any the template set.
      arrange(templateControl);
    }
    return templateControl;
  }

  protected void arrange(Node templateControl) {
    // The control's top-left is the bounds corner, placing the render size centered on the port
    // location.
    templateControl.setLayoutX(bounds.getX());
    templateControl.setLayoutY(bounds.getY());
    SizeD renderSize = getRenderSize();
    templateControl.resize(renderSize.getWidth(), renderSize.getHeight());
  }

  public boolean isHit(IInputModeContext context, PointD p) {
    if (bounds.contains(p, context.getHitTestRadius())) {
      GeneralPath outline = getNormalizedOutline(style);
      if (outline != null) {
        GeneralPath scaled = UIElementHelpers.tryScaleOutline(outline, bounds);
        // A failed outline scale counts as a hit, since the point already lies within the bounds.
        return scaled == null || (scaled.areaContains(p, context.getHitTestRadius()) || scaled.pathContains(p, context.getHitTestRadius()));
      }
      return true;
    }
    return false;
  }

  public boolean isInBox(IInputModeContext context, RectD box) {
    return bounds.intersects(box);
  }

  public RectD getBounds(ICanvasContext context) {
    // Returns the stored bounds from the last configure; calling before any configure yields the
    // empty default rectangle.
    return bounds;
  }

  protected void configure() {
    this.center = GraphExtensions.getLocation(port);
    SizeD renderSize = getRenderSize();
    // Bounds are centered on the port location; with center (10,20) and size 5 by 5 they span 7.5
    // to 12.5 and 17.5 to 22.5.
    bounds = new RectD(
        center.x - (renderSize.width * 0.5d),
        center.y - (renderSize.height * 0.5d),
        renderSize.width,
        renderSize.height);
  }

  protected SizeD getRenderSize() {
    return style.getRenderSize();
  }

  public Node updateVisual(IRenderContext context, Node oldControl) {
    // Only port templates are reused; any other old control is discarded and a new visual is
    // created.
    PortTemplate pt = oldControl instanceof PortTemplate ? (PortTemplate) oldControl : null;
    if (pt != null) {
      pt.updateForInternal(context, port, style);
      arrange(pt);
      return pt;
    }
    return createVisual(context);
  }

  /**
   * The bounds of the current port, centered at its location.
   */
  private RectD bounds = new RectD();

  /**
   * Gets the lookup result for the port and interface.
   */
  protected Object lookupContext(TemplatePortStyle style, IPort port, java.lang.Class lookup) {
    return style.getContextLookup().lookup(port, lookup);
  }

  /**
   * Gets the normalized outline for the given style.
   * This method can be overridden to support custom property names and / or types.
   * @param style The given style.
   * @return The normalized outline.
   */
  protected GeneralPath getNormalizedOutline(TemplatePortStyle style) {
    return style.getNormalizedOutline();
  }

  /**
   * Calculate preferred port size.
   * @param canvas current render context
   * @param port port to render
   * @param style current style
   * @return preferred port size
   */
  public SizeD getPreferredSize(IRenderContext canvas, IPort port, TemplatePortStyle style) {
    setPort(port);
    setStyle(style);
    configure();
    return getPreferredSize(canvas);
  }

  protected SizeD getPreferredSize(IRenderContext context) {
    Node control = this.style.createControl(context, port);
    if (control instanceof PortTemplate) {
      PortTemplate pt = (PortTemplate) control;
      // The size is read before initialization and restored afterwards, so the template's initial
      // size becomes the preferred size.
      double oldWidth = pt.getBoundsInLocal().getWidth();
      double oldHeight = pt.getBoundsInLocal().getHeight();
      pt.initializeFromInternal(context, port, this.style);
      // override default preferred size
      pt.resize(oldWidth, oldHeight);
      return new SizeD(oldWidth, oldHeight);
    } else {
      // Other controls are measured with no size limit.
      return CanvasControl.measureVisual(context, control, new SizeD(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
    }
  }

}
