/*
 * Renders labels styled with TemplateLabelStyle and answers bounds, hit, marquee, visibility and
 * lookup queries for them. Each factory method that accepts the style stores the style and label
 * in this renderer's fields and returns the renderer itself, so one instance serves all labels and
 * the returned object reflects only the most recent call. configure() snapshots the label layout;
 * isHit, isInBox, getBounds and arrange read that snapshot. createVisual, updateVisual and
 * isVisible read the label's layout directly instead.
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.MutableRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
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
 * Renderer for {@link TemplateLabelStyle} that creates and updates the visual of a label and provides
 * bounds, hit tests, marquee tests and visibility tests for it.
 */
public class TemplateLabelStyleRenderer
        implements ILabelStyleRenderer, IVisualCreator, IBoundsProvider, IHitTestable, IMarqueeTestable,
                   IVisibilityTestable, ILookup {
  /**
   * Snapshot taken by configure(); it is stale for a label until a factory method or lookup that
   * calls configure() runs for it.
   */
  private IOrientedRectangle layout;
  private TemplateLabelStyle style;
  private ILabel label;

  protected final IOrientedRectangle getLayout() {
    return layout;
  }

  private void setLayout(IOrientedRectangle value) {
    layout = value;
  }

  protected final TemplateLabelStyle getStyle() {
    return style;
  }

  protected final void setStyle(TemplateLabelStyle value) {
    style = value;
  }

  protected final ILabel getLabel() {
    return label;
  }

  protected final void setLabel(ILabel value) {
    label = value;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisualCreator getVisualCreator(ILabel label, ILabelStyle style) {
    // Any other style type gets VoidVisualCreator, and this renderer's state is left as it was.
    // The label must be stored before configure() runs, because configure() reads it.
    TemplateLabelStyle templateStyle = style instanceof TemplateLabelStyle
            ? ((TemplateLabelStyle) style)
            : null;
    if (templateStyle != null) {
      setStyle(templateStyle);
      setLabel(label);
      configure();
      return this;
    }
    return VoidVisualCreator.INSTANCE;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style) {
    TemplateLabelStyle templateStyle = style instanceof TemplateLabelStyle
            ? ((TemplateLabelStyle) style)
            : null;
    if (templateStyle != null) {
      setStyle(templateStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IBoundsProvider.EMPTY;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IHitTestable getHitTestable(ILabel label, ILabelStyle style) {
    TemplateLabelStyle templateStyle = style instanceof TemplateLabelStyle
            ? ((TemplateLabelStyle) style)
            : null;
    if (templateStyle != null) {
      setStyle(templateStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IHitTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style) {
    TemplateLabelStyle templateStyle = style instanceof TemplateLabelStyle
            ? ((TemplateLabelStyle) style)
            : null;
    if (templateStyle != null) {
      setStyle(templateStyle);
      setLabel(label);
      configure();
      return this;
    }
    return IMarqueeTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style) {
    TemplateLabelStyle templateStyle = style instanceof TemplateLabelStyle
            ? ((TemplateLabelStyle) style)
            : null;
    // Unlike the factories above, this skips configure(), because isVisible reads the label layout
    // itself rather than the cached one.
    if (templateStyle != null) {
      setStyle(templateStyle);
      setLabel(label);
      return this;
    }
    return IVisibilityTestable.NEVER;
  }

  @Override
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public ILookup getContext(ILabel label, ILabelStyle style) {
    TemplateLabelStyle templateStyle = style instanceof TemplateLabelStyle
            ? ((TemplateLabelStyle) style)
            : null;
    // No configure() here; lookup() refreshes the layout only when it hands out this renderer.
    if (templateStyle != null) {
      setStyle(templateStyle);
      setLabel(label);
      return this;
    }
    return ILookup.EMPTY;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    // The style's context lookup is asked first, so anything it returns wins over this renderer's
    // own interfaces.
    Object r = lookupContext(style, label, type);
    if (r != null) {
      return (TLookup) r;
    }
    // Falling back to this renderer requires configure(), since the caller may use it as a hit or
    // bounds provider that reads the cached layout.
    if (type.isInstance(this)) {
      configure();
      return (TLookup) this;
    }
    return null;
  }

  /**
   * Evaluates if the label intersects the hit test position and the hit test radius.<br>
   * @param context The context.
   * @param location The hit test point.
   * @return <code>true</code> if a hit is detected, <code>false</code> otherwise.
   */
  @Override
  public boolean isHit(IInputModeContext context, PointD location) {
    // Uses the cached layout, so this holds for the label most recently configured.
    IOrientedRectangle layout = getLayout();
    GeneralPath normalizedOutline = getNormalizedOutline(style);
    // Without an outline, the hit test is the rotated rectangle enlarged by the hit test radius.
    if (normalizedOutline == null) {
      return OrientedRectangleExtensions.contains(layout, location, context.getHitTestRadius());
    }
    // The cheaper rectangle test runs first; a point outside it cannot hit the outline.
    if (!OrientedRectangleExtensions.contains(layout, location, context.getHitTestRadius())) {
      return false;
    }
    // The normalized outline is scaled into a box at the origin sized like the label, which is the
    // local frame used for the transformed point below.
    GeneralPath p = UIElementHelpers.scaleOutline(normalizedOutline, new MutableRectangle(0d, 0d, layout.getWidth(),
                                                                       layout.getHeight()));
    double anchorX = layout.getAnchorX();
    double anchorY = layout.getAnchorY();
    double widthVec = layout.getWidth();
    double heightVec = layout.getHeight();
    // A negative width or height never produces a hit.
    if (widthVec < 0)return false;
    if (heightVec < 0)return false;
    PointD d = PointD.subtract(location, new PointD(anchorX, anchorY));
    // Coarse rejection box around the anchor: with width 40, height 10 and radius 3, l is 53, so a
    // point 60 units right of the anchor fails before any transformation.
    double l = widthVec + heightVec + context.getHitTestRadius();
    if (d.x < -l || d.x > l || d.y < -l || d.y > l)return false;

    // transform the point into the label's local coordinate system
    double upX = layout.getUpX();
    double upY = layout.getUpY();
    double x = d.x * (-upY / 1) + d.y * (upX / 1);
    double y = d.x * (upX / 1) + d.y * (upY / 1);
    // A point counts as a hit if it lies inside the scaled outline's area or within the radius of
    // its path.
    return p.areaContains(new PointD(x, y), context.getHitTestRadius()) ||
           p.pathContains(new PointD(x, y), context.getHitTestRadius());
  }

  /**
   * Evaluates if the label intersects the rectangle.
   */
  @Override
  public boolean isInBox(IInputModeContext context, RectD box) {
    // Tests the cached rotated layout, widened by the hit test radius, against the marquee box.
    return box.intersects(getLayout(), context.getHitTestRadius());
  }

  /**
   * Returns the bounds of the label when painted with the provided style.
   * @return The label bounds.
   * @see IBoundsProvider#getBounds(ICanvasContext)
   */
  @Override
  public RectD getBounds(ICanvasContext context) {
    // Axis-aligned bounds of the cached rotated layout, so a rotated label gets a box larger than
    // its width and height.
    return OrientedRectangleExtensions.getBounds(getLayout());
  }

  /**
   * Works even without configure(), matching getVisibilityTestable, which does not call it.
   */
  @Override
  public boolean isVisible(ICanvasContext context, RectD clip) {
    // tests the label's current layout against the clip with a margin of 2
    return clip.intersects(GraphExtensions.getLayout(label), 2d);
  }

  /**
   * @see ILabelStyleRenderer#getPreferredSize(ILabel, ILabelStyle)
   */
  @Override
  public SizeD getPreferredSize(ILabel label, ILabelStyle style) {
    // No render context is available here, so null is passed on to createControl and
    // measureVisual.
    return getPreferredSize(null, label, style);
  }

  public SizeD getPreferredSize(IRenderContext context, ILabel label, ILabelStyle style) {
    setLabel(label);
    // The style must be a TemplateLabelStyle; any other type makes this cast throw
    // ClassCastException.
    setStyle((TemplateLabelStyle) style);
    configure();
    return getPreferredSize(context);
  }

  protected void arrange(Node visual) {
    // Places the visual at the cached layout; whether it may flip upright comes from the style's
    // auto-flipping setting.
    UIElementHelpers.arrangeByLayout(visual, getLayout(), isAutoFlippingEnabled(style));
  }

  /**
   * Captures only the layout; it must run after setLabel, since it reads the stored label.
   */
  protected void configure() {
    setLayout(GraphExtensions.getLayout(label));
  }

  /**
   * @see IVisualCreator#createVisual(IRenderContext)
   */
  @Override
  public Node createVisual(IRenderContext context) {
    IOrientedRectangle signedLayout = GraphExtensions.getLayout(label);
    var control = style.createControl(context, label);
    // The checks are written as !(x >= 0) so that a NaN width or height also yields no visual,
    // just as a negative size does.
    if (control == null || !(signedLayout.getWidth() >= 0) || !(signedLayout.getHeight() >= 0)) {
      return null;
    }
    // If control is a LabelTemplate then use internal functions
    if (control instanceof LabelTemplate templateControl) {
      // A LabelTemplate is given the context, label and style directly; the property entries are
      // also written only when the alternative flow is enabled.
      templateControl.initializeFromInternal(context, label, style);
      if (AbstractTemplateStyle.alternativeFlow) {
        // store canvas, item and content in the node's properties
        control.getProperties().put(style.getCanvasPropertyKey(), context.getCanvasControl());
        control.getProperties().put(style.getItemPropertyKey(), label);
        control.getProperties().put(style.getContentPropertyKey(), label.getTag());
      }
    } else {
      // store canvas, item and content in the node's properties
      control.getProperties().put(style.getCanvasPropertyKey(), context.getCanvasControl());
      control.getProperties().put(style.getItemPropertyKey(), label);
      control.getProperties().put(style.getContentPropertyKey(), label.getTag());
    }
    // Positioning uses the cached layout from configure(), not the freshly read signedLayout.
    arrange(control);
    return control;
  }

  /**
   * @see IVisualCreator#updateVisual(IRenderContext, Node)
   */
  @Override
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    IOrientedRectangle layout = GraphExtensions.getLayout(label);
    // Same negative or NaN size guard as createVisual; the old visual is dropped in that case.
    if (!(layout.getWidth() >= 0) || !(layout.getHeight() >= 0)) {
      return null;
    }
    // The old visual is reused in place. Only the item and content entries are refreshed; the
    // canvas entry set at creation stays as it was.
    if (oldVisual != null) {
      // If oldVisual is a LabelTemplate then use internal functions
      if (oldVisual instanceof LabelTemplate templateControl) {
        templateControl.updateForInternal(context, label, style);
        if (AbstractTemplateStyle.alternativeFlow) {
          oldVisual.getProperties().put(style.getItemPropertyKey(), label);
          oldVisual.getProperties().put(style.getContentPropertyKey(), label.getTag());
        }
      } else {
        oldVisual.getProperties().put(style.getItemPropertyKey(), label);
        oldVisual.getProperties().put(style.getContentPropertyKey(), label.getTag());
      }
      arrange(oldVisual);
      return oldVisual;
    } else {
      // With no old visual, a new one is built, including the canvas property entry.
      return createVisual(context);
    }
  }

  protected Object lookupContext(TemplateLabelStyle templateLabelStyle, ILabel label, Class type) {
    // Extension point for subclasses; the lookup is keyed by the current label.
    return templateLabelStyle.getContextLookup().lookup(label, type);
  }

  /**
   * Subclasses can override this to take the hit test outline from somewhere other than the style.
   */
  protected GeneralPath getNormalizedOutline(TemplateLabelStyle templateLabelStyle) {
    return templateLabelStyle.getNormalizedOutline();
  }

  protected SizeD getPreferredSize(IRenderContext context) {
    // Creates a control each time a size is requested, so measuring does not touch a visual
    // already shown on the canvas.
    Node control = style.createControl(context, label);
    if (control instanceof LabelTemplate labelTemplate) {
      // The bounds are read after initialization, so the size returned is the template's bounds
      // with the label's text and data applied.
      labelTemplate.initializeFromInternal(context, label, style);
      double width = labelTemplate.getBoundsInLocal().getWidth();
      double height = labelTemplate.getBoundsInLocal().getHeight();
      labelTemplate.resize(width, height);
      return new SizeD(width, height);
    }
    // Non-template controls are measured with unlimited available space, so the result is the
    // control's natural size.
    return CanvasControl.measureVisual(context, control, new SizeD(Double.POSITIVE_INFINITY,
                                                                   Double.POSITIVE_INFINITY));
  }

  /**
   * Extension point read by arrange() to decide whether the visual may be flipped.
   */
  protected boolean isAutoFlippingEnabled(TemplateLabelStyle templateLabelStyle) {
    return templateLabelStyle.isAutoFlippingEnabled();
  }
}
