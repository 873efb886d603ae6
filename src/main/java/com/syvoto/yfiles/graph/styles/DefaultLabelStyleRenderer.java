package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.IBoundsProvider;
import com.syvoto.yfiles.view.ICanvasContext;
import com.syvoto.yfiles.view.IRenderContext;
import com.syvoto.yfiles.view.IVisibilityTestable;
import com.syvoto.yfiles.view.IVisualCreator;
import com.syvoto.yfiles.view.Pen;
import com.syvoto.yfiles.view.TextWrapping;
import com.syvoto.yfiles.view.VoidVisualCreator;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputModeContext;
import com.syvoto.yfiles.view.input.IMarqueeTestable;

import javafx.geometry.Bounds;
import javafx.geometry.VPos;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Text;
import javafx.scene.transform.Affine;

/**
 * The renderer of {@link DefaultLabelStyle}: it draws the label text with the style's font, paint
 * and alignment inside the insets of the label's layout, over an optional background, and turns it
 * with the layout; text that would stand upside down is flipped if the style enables it.
 */
public class DefaultLabelStyleRenderer
  implements
  ILabelStyleRenderer,
  IVisualCreator,
  IBoundsProvider,
  IVisibilityTestable,
  IHitTestable,
  IMarqueeTestable,
  ILookup
{
  private DefaultLabelStyle style;
  private ILabel label;
  private IOrientedRectangle layout;

  protected final DefaultLabelStyle getStyle() {
    return style;
  }

  protected final ILabel getLabel() {
    return label;
  }

  /**
   * Binds this renderer to the label and style if it renders the style.
   * @return whether the style is a {@link DefaultLabelStyle}
   */
  private boolean bind(ILabel label, ILabelStyle style) {
    if (style instanceof DefaultLabelStyle) {
      this.style = (DefaultLabelStyle) style;
      this.label = label;
      this.layout = label.getLayout();
      return true;
    }
    return false;
  }

  /**
   * Gets the size of the label text in the style's font, plus the insets.
   */
  public SizeD getPreferredSize(ILabel label, ILabelStyle style) {
    if (!bind(label, style)) {
      return SizeD.EMPTY;
    }
    Bounds bounds = createText().getLayoutBounds();
    InsetsD insets = this.style.getInsets();
    return new SizeD(bounds.getWidth() + insets.left + insets.right, bounds.getHeight() + insets.top + insets.bottom);
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IVisualCreator getVisualCreator(ILabel label, ILabelStyle style) {
    return bind(label, style) ? this : VoidVisualCreator.INSTANCE;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IBoundsProvider getBoundsProvider(ILabel label, ILabelStyle style) {
    return bind(label, style) ? this : IBoundsProvider.EMPTY;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IVisibilityTestable getVisibilityTestable(ILabel label, ILabelStyle style) {
    return bind(label, style) ? this : IVisibilityTestable.NEVER;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IHitTestable getHitTestable(ILabel label, ILabelStyle style) {
    return bind(label, style) ? this : IHitTestable.NEVER;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public IMarqueeTestable getMarqueeTestable(ILabel label, ILabelStyle style) {
    return bind(label, style) ? this : IMarqueeTestable.NEVER;
  }

  @Obfuscation(exclude = true, stripAfterObfuscation = false)
  public ILookup getContext(ILabel label, ILabelStyle style) {
    return bind(label, style) ? this : ILookup.EMPTY;
  }

  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return type.isInstance(this) ? type.cast(this) : null;
  }

  public Node createVisual(IRenderContext context) {
    double width = layout.getWidth();
    double height = layout.getHeight();
    if (width < 0 || height < 0) {
      return null;
    }
    Group group = new Group();
    Pen backgroundPen = style.getBackgroundPen();
    if (style.getBackgroundPaint() != null || backgroundPen != null) {
      Rectangle background = new Rectangle(0, 0, width, height);
      background.setFill(style.getBackgroundPaint());
      background.setStroke(null);
      if (backgroundPen != null) {
        backgroundPen.styleShape(background);
      }
      group.getChildren().add(background);
    }
    Text text = createText();
    placeText(text, width, height);
    if (style.isTextClippingEnabled()) {
      text.setClip(new Rectangle(0, 0, width, height));
    }
    group.getChildren().add(text);
    group.getTransforms().setAll(createTransform());
    return group;
  }

  /**
   * Draws the label anew; the group of the old visual is kept.
   */
  public Node updateVisual(IRenderContext context, Node oldVisual) {
    Node visual = createVisual(context);
    if (visual instanceof Group && oldVisual instanceof Group) {
      Group group = (Group) oldVisual;
      group.getChildren().setAll(((Group) visual).getChildren());
      group.getTransforms().setAll(visual.getTransforms());
      return group;
    }
    return visual;
  }

  private Text createText() {
    Text text = new Text(label.getText() != null ? label.getText() : "");
    text.setFont(style.getFont());
    text.setFill(style.getTextPaint());
    text.setTextAlignment(style.getTextAlignment());
    text.setFontSmoothingType(style.getFontSmoothingType());
    text.setStrikethrough(style.isStrikethrough());
    text.setUnderline(style.isUnderline());
    text.setLineSpacing(style.getLineSpacing());
    text.setTextOrigin(VPos.TOP);
    return text;
  }

  /**
   * Places the text within the insets according to the horizontal and vertical alignment of the
   * style; wrapped text is wrapped at the inner width.
   */
  private void placeText(Text text, double width, double height) {
    InsetsD insets = style.getInsets();
    double innerWidth = Math.max(0, width - insets.left - insets.right);
    double innerHeight = Math.max(0, height - insets.top - insets.bottom);
    if (style.getTextWrapping() == TextWrapping.WRAP) {
      text.setWrappingWidth(innerWidth);
    }
    Bounds bounds = text.getLayoutBounds();
    double x = insets.left;
    if (text.getWrappingWidth() <= 0) {
      switch (style.getTextAlignment()) {
        case RIGHT:
          x += innerWidth - bounds.getWidth();
          break;
        case CENTER:
          x += (innerWidth - bounds.getWidth()) * 0.5;
          break;
        default:
          break;
      }
    }
    double y = insets.top;
    VPos verticalAlignment = style.getVerticalTextAlignment();
    if (verticalAlignment == VPos.CENTER) {
      y += (innerHeight - bounds.getHeight()) * 0.5;
    } else if (verticalAlignment == VPos.BOTTOM) {
      y += innerHeight - bounds.getHeight();
    }
    text.setX(x);
    text.setY(y);
  }

  /**
   * Maps the box (0, 0, width, height) onto the layout: its top left corner goes to the end of the
   * up vector from the anchor. If the up vector points down and auto flipping is enabled, the box
   * is turned by 180 degrees so that the text reads upright.
   */
  private Affine createTransform() {
    double upX = layout.getUpX();
    double upY = layout.getUpY();
    double width = layout.getWidth();
    double height = layout.getHeight();
    double ax = layout.getAnchorX();
    double ay = layout.getAnchorY();
    if (upY > 0 && style.isAutoFlippingEnabled()) {
      // x axis (upY, -upX), y axis along up, origin at the far bottom corner of the layout
      return new Affine(upY, upX, ax - upY * width, -upX, upY, ay + upX * width);
    }
    // x axis (-upY, upX), y axis against up, origin at anchor + up * height
    return new Affine(-upY, -upX, ax + upX * height, upX, -upY, ay + upY * height);
  }

  public RectD getBounds(ICanvasContext context) {
    return OrientedRectangleExtensions.getBounds(layout);
  }

  public boolean isVisible(ICanvasContext context, RectD rectangle) {
    return rectangle.intersects(layout, 2.0);
  }

  public boolean isHit(IInputModeContext context, PointD location) {
    return OrientedRectangleExtensions.contains(layout, location, context.getHitTestRadius());
  }

  public boolean isInBox(IInputModeContext context, RectD rectangle) {
    return rectangle.intersects(layout, context.getHitTestRadius());
  }
}
