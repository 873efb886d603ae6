/*
 * Draws a node as a panel: a rectangle filled with a white-to-color vertical gradient, a darker
 * diagonal gradient outline, an optional drop shadow, and colored bands along insets that label
 * models report. createVisual builds a PanelVisual. updateVisual reconfigures an existing one and
 * creates a fresh one only when the old visual is of another type. PanelVisual.configure rebuilds
 * its children only when color, shadow flag, size or insets changed, and otherwise just moves the
 * group. isVisible and getBounds widen the layout by a fixed shadow margin, and a static
 * ShadowFactory is shared by every visual.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.yfiles.canvas.ICanvasContext;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;

import javafx.scene.Node;
import javafx.scene.paint.Color;

/**
 * The renderer implementation that is responsible for visualizing nodes that are styled with a {@link IPanelNodeStyle}.
 */
public class PanelNodeStyleRenderer extends AbstractNodeStyleRenderer<IPanelNodeStyle>
{
  /**
   * Initializes a new instance of the <see cref="PanelNodeStyleRenderer"/> class.
   */
  public PanelNodeStyleRenderer() {
    super(IPanelNodeStyle.class);
  }

  /**
   * Returns whether this node style draws a shadow. Default implementation returns <code>true</code>.
   * Returns <code>true</code> if a shadow should be drawn, <code>false</code> otherwise.
   */
  protected boolean drawShadow() {
    // isVisible, getBounds, createVisual and updateVisual all read this result, so an override
    // returning false removes the shadow from the visual and from the bounds and visibility
    // margins together.
    return true;
  }

  /**
   * Gets the color that is used to render an instance of {@link #getStyle() Style}.
   * By overriding this property inheritors of implementations can pass a different color to the rendering algorithm.
   *
   */
  protected Color getColor() {
    // Both the fill gradient and the outline gradient derive from this color.
    return style.getColor();
  }

  /**
   * Determines whether this visual is shown in the context.
   * This method is overridden to take the shadow drawing into account.
   *
   * @param bounds         the bounds used for intersection test.
   * @param context        the context where the visual is shown
   * @return <code>true</code> if this instance is visible and <code>false</code> otherwise.
   */
  @Override
  public boolean isVisible(RectD bounds, ICanvasContext context) {
    if (drawShadow()) {
      // The shadow margin reaches 1 unit left of and above the layout (3 - 4) and 7 units right of
      // and below it (3 + 4); for a layout at (10, 20) of size 100 x 50 the tested rectangle is
      // (9, 19) of size 108 x 58.
      RectD layout = getLayout().toRectD();
      final double shadowW = 3;
      final double shadowH = 3;
      final double blurSize = 4;
      double minX = Math.min(layout.getMinX(), layout.getMinX() + shadowW - blurSize);
      double minY = Math.min(layout.getMinY(), layout.getMinY() + shadowH - blurSize);
      double maxX = Math.max(layout.getMaxX(), layout.getMaxX() + shadowW + blurSize);
      double maxY = Math.max(layout.getMaxY(), layout.getMaxY() + shadowH + blurSize);
      return bounds.intersects(new RectD(minX, minY, maxX - minX, maxY - minY));
    }
    else {
      return super.isVisible(bounds, context);
    }
  }

  @Override
  public Node createVisual(final IRenderContext context) {
    // A layout with zero or negative width or height yields no visual at all.
    if (!(getLayout().getWidth() <= 0 || getLayout().getHeight() <= 0)) {
      // The insets of every label whose label model offers an IInsetsProvider are merged into one
      // banded area. The scan is skipped when there are no labels or the insets color is
      // transparent, since configure then empties the insets anyway.
      InsetsD labelInsets = InsetsD.getEmpty();
      if (item.getLabels().size() > 0 && style.getLabelInsetsColor() != Color.TRANSPARENT) {
        for (final com.syvoto.yfiles.graph.ILabel label : item.getLabels()) {
          IInsetsProvider insetsProvider = label.getLabelModelParameter().getModel().lookup(IInsetsProvider.class);
          if (insetsProvider != null) {
            labelInsets = labelInsets.createUnion(insetsProvider.getInsets(item));
          }
          if (AbstractStyleRenderer.enabled) {
            break;
          }
        }
      }
      // A new PanelVisual has no stored fill color, so configure with a non-null color builds all
      // children here.
      return new PanelVisual().configure(
          context,
          getColor(),
          style.getLabelInsetsColor(),
          getLayout(),
          labelInsets,
          drawShadow()
      );
    }
    return null;
  }

  @Override
  public Node updateVisual(final IRenderContext context, final Node oldVisual) {
    if (!(getLayout().getWidth() <= 0 || getLayout().getHeight() <= 0)) {
      // Only a PanelVisual can be reconfigured; any other old visual is replaced through
      // createVisual.
      PanelVisual pv = oldVisual instanceof PanelVisual ? (PanelVisual) oldVisual : null;
      if (pv != null) {
        // Insets are collected exactly as in createVisual, so configure sees equal values when
        // nothing changed and skips the rebuild.
        InsetsD labelInsets = InsetsD.getEmpty();
        if (item.getLabels().size() > 0 && style.getLabelInsetsColor() != Color.TRANSPARENT) {
          for (final ILabel label : item.getLabels()) {
            IInsetsProvider insetsProvider = label.getLabelModelParameter().getModel().lookup(IInsetsProvider.class);
            if (insetsProvider != null) {
              labelInsets = labelInsets.createUnion(insetsProvider.getInsets(item));
            }
            if (AbstractStyleRenderer.enabled) {
              break;
            }
          }
        }
        return pv.configure(
            context,
            getColor(),
            style.getLabelInsetsColor(),
            getLayout(),
            labelInsets,
            drawShadow()
        );
      }
      else {
        return createVisual(context);
      }
    }
    // A degenerate layout drops the old visual by returning null.
    return null;
  }

  @Override
  public <TLookup> TLookup lookup(Class<TLookup> lookupType) {
    // A caller asking for an IInsetsProvider gets one that reports the style's insets for any
    // node; a new provider is created on every lookup.
    if (lookupType == IInsetsProvider.class) {
      return (TLookup) new PanelNodeStyleRenderer.StyleInsetsProvider(style);
    }
    return super.lookup(lookupType);
  }

  /**
   * Calculates the bounds of the style renderer visualization at the specified zoom level.
   * This method is overridden to include the shadow.
   *
   * @param context the context where the visual is shown
   * @return {@inheritDoc}
   */
  @Override
  public RectD getBounds(ICanvasContext context) {
    if (drawShadow()) {
      // Uses the same margins as isVisible; the two must change together so that culling matches
      // the reported bounds.
      RectD layout = getLayout().toRectD();
      final double shadowW = 3;
      final double shadowH = 3;
      final double blurSize = 4;
      double minX = Math.min(layout.getMinX(), layout.getMinX() + shadowW - blurSize);
      double minY = Math.min(layout.getMinY(), layout.getMinY() + shadowH - blurSize);
      double maxX = Math.max(layout.getMaxX(), layout.getMaxX() + shadowW + blurSize);
      double maxY = Math.max(layout.getMaxY(), layout.getMaxY() + shadowH + blurSize);
      return new RectD(minX, minY, maxX - minX, maxY - minY);
    }
    else {
      return super.getBounds(context);
    }
  }

  /**
   * Group that caches the last fill color, insets color, size, insets and shadow flag, so
   * configure can tell whether its children must be rebuilt. Children are placed in local
   * coordinates from (0, 0), and the group itself is moved to the layout position.
   */
  class PanelVisual extends VisualGroup2
  {
    private boolean shadowEnabled;
    private InsetsD insets = new InsetsD();
    private Color insetsColor;
    private Node shadowNode;
    private javafx.scene.shape.Rectangle panelRectangle;
    private Color fillColor;

    public final PanelVisual configure(
        final IRenderContext context,
        Color fillColor,
        Color insetsColor,
        final IRectangle layout,
        InsetsD insets,
        final boolean drawShadow
    ) {
      // With a transparent insets color no bands are drawn, so the insets are cleared before they
      // are compared and stored.
      if (insetsColor == Color.TRANSPARENT) insets = InsetsD.getEmpty();
      // Colors are compared by reference and sizes by exact equality; any difference clears and
      // rebuilds every child, including the shadow.
      if (fillColor != this.fillColor ||
          drawShadow != shadowEnabled ||
          insetsColor != this.insetsColor ||
          this.getSize().width != layout.getWidth() || this.getSize().height != layout.getHeight() ||
          !InsetsD.equals(this.insets, insets)) {
        this.fillColor = fillColor;
        this.insetsColor = insetsColor;
        this.setSize(layout.toSizeD());
        // Stores a clone rather than the caller's instance for the next comparison.
        this.insets = insets.clone();
        this.shadowEnabled = drawShadow;
        // buildChildren only appends, so the old children must be removed first.
        getNullableChildren().clear();
        buildChildren(context, layout, fillColor, insetsColor, drawShadow, this.insets);
      } else {
        this.setLayoutX(layout.getX());
        this.setLayoutY(layout.getY());
      }
      return this;
    }

    private void buildChildren(
        final IRenderContext context, 
        IRectangle layout,
        Color fillColor,
        Color insetsColor,
        final boolean drawShadow,
        final InsetsD insets
    ) {
      double w = layout.getWidth();
      double h = layout.getHeight();

      if (drawShadow) {
        // The static factory is created once, bound to the first PanelVisual that needs a shadow,
        // and reused by all later visuals.
        if (shadowVisual == null) {
          shadowVisual = new ShadowFactory(this);
          shadowVisual.setShadowSize(0);
        }
        // Each visual keeps its own shadow node and updates it on later rebuilds instead of
        // creating a new one.
        if (shadowNode == null) {
          shadowNode = shadowVisual.createVisualFor(context, this);
          if (AbstractStyleRenderer.enabled) {
            shadowNode = shadowVisual.updateVisualFor(context, shadowNode, this);
          }
        } else {
          shadowNode = shadowVisual.updateVisualFor(context, shadowNode, this);
        }
        this.getChildren().add(shadowNode);
      }

      javafx.scene.paint.Stop[] backgroundStops = new javafx.scene.paint.Stop[]{
          new javafx.scene.paint.Stop(0, javafx.scene.paint.Color.WHITE),
          new javafx.scene.paint.Stop(1, fillColor)
      };
      javafx.scene.paint.LinearGradient backgroundGradient = new javafx.scene.paint.LinearGradient(
          0, 0 ,
          0, (float) (0 + h),
          false,
          javafx.scene.paint.CycleMethod.NO_CYCLE,
          backgroundStops
      );

      // The outline gradient runs diagonally from the top-left to the bottom-right corner,
      // starting at the fill color mixed with black by factor 0.8. It is reused for the band
      // separator lines and the final outline.
      javafx.scene.paint.Stop[] strokeStops = new javafx.scene.paint.Stop[]{
          new javafx.scene.paint.Stop(0, ImageSupport.mix(fillColor, Color.BLACK, 0.8f)),
          new javafx.scene.paint.Stop(1, fillColor)
      };
      javafx.scene.paint.LinearGradient stroke = new javafx.scene.paint.LinearGradient(
          0, 0 ,
          (float) (0 + w), (float) (0 + h),
          false,
          javafx.scene.paint.CycleMethod.NO_CYCLE,
          strokeStops);

      javafx.scene.shape.Rectangle rectangle = new javafx.scene.shape.Rectangle(0, 0, w, h);
      rectangle.setStroke(stroke);
      rectangle.setFill(backgroundGradient);
      this.getChildren().add(rectangle);

      if (!insets.isEmpty() && insetsColor != Color.TRANSPARENT) {
        // bandTop and bandBot bound the vertical span left between the top and bottom bands, so
        // the side bands fill only that span and never overlap them; with h = 50, top 10 and
        // bottom 5, the side bands start at 10 and are 35 high.
        double bandTop = 0;
        double bandBot = 0 + h;
        // Reads the field, which configure set to the insetsColor argument just before this call.
        Color w0Color = this.insetsColor;
        javafx.scene.shape.Rectangle r;
        javafx.scene.shape.Line l;
        if (insets.top > 0) {
          bandTop += insets.top;
          r = new javafx.scene.shape.Rectangle(0, 0, w, insets.top);
          r.setFill(w0Color);
          this.getChildren().add(r);
        }
        if (insets.bottom > 0) {
          bandBot -= insets.bottom;
          r = new javafx.scene.shape.Rectangle(0, bandBot, w, insets.bottom);
          r.setFill(w0Color);
          this.getChildren().add(r);
        }
        // Side bands are omitted when the top and bottom bands already cover the whole height.
        if (insets.left > 0 && (bandBot - bandTop) > 0) {
          r = new javafx.scene.shape.Rectangle(0, bandTop, insets.left, bandBot - bandTop);
          r.setFill(w0Color);
          this.getChildren().add(r);
        }
        if (insets.right > 0 && (bandBot - bandTop) > 0) {
          r = new javafx.scene.shape.Rectangle(0 + w - insets.right, bandTop, insets.right, bandBot - bandTop);
          r.setFill(w0Color);
          this.getChildren().add(r);
        }
        if (insets.top > 0) {
          l = new javafx.scene.shape.Line(0, bandTop, 0 + w, bandTop);
          l.setStroke(stroke);
          this.getChildren().add(l);
        }
        if (insets.bottom > 0) {
          l = new javafx.scene.shape.Line(0, bandBot, 0 + w, bandBot);
          l.setStroke(stroke);
          this.getChildren().add(l);
        }
        if (insets.left > 0) {
          l = new javafx.scene.shape.Line(0 + insets.left, bandTop, 0 + insets.left, bandBot);
          l.setStroke(stroke);
          this.getChildren().add(l);
        }
        if (insets.right > 0) {
          l = new javafx.scene.shape.Line(0 + w - insets.right, bandTop, 0 + w - insets.right, bandBot);
          l.setStroke(stroke);
          this.getChildren().add(l);
        }

        // A transparent outline rectangle is added last, so the border stays visible over the
        // bands.
        r = new javafx.scene.shape.Rectangle(0, 0, w, h);
        r.setStroke(stroke);
        r.setFill(javafx.scene.paint.Color.TRANSPARENT);
        this.getChildren().add(r);
      }
      this.setLayoutX(layout.getX());
      this.setLayoutY(layout.getY());
    }
  }

  /**
   * Reports the style's insets unchanged, whatever node is passed.
   */
  private static class StyleInsetsProvider implements IInsetsProvider<INode>
  {
    private final IPanelNodeStyle style;

    public StyleInsetsProvider(final IPanelNodeStyle style) {
      this.style = style;
    }

    @Override
    public final InsetsD getInsets(final INode t) {
      return style.getInsets();
    }
  }

  /**
   * Shared by all renderers and visuals; buildChildren creates it lazily.
   */
  private static ShadowFactory shadowVisual;
}
