/*
 * Draws a label as the output of another label style plus an image, and answers bounds,
 * visibility, hit and marquee tests with the label's oriented layout. Each get* call first binds
 * the label and copies the style's values into the fields and, when the style is one of the two
 * icon styles, hands back this same instance, so the returned object works on whatever label was
 * bound last. createVisual hands an InnerLabel with a shrunk layout to the wrapped style's
 * renderer. It places the image by asking the placement's model for the geometry of an IconLabel
 * owned by a BoundsNode spanning (0, 0, width, height).
 */
package com.syvoto.yfiles.graph.styles;

import com.syvoto.util.IListEnumerable;
import com.syvoto.util.ListEnumerable;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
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

import java.util.Collections;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Affine;

/**
 * The renderer of {@link IconLabelStyle} and {@link MemoryIconLabelStyle}: the wrapped style draws
 * the label's contents in the label's layout shrunk by the wrapped insets, and the icon is drawn
 * where the icon placement puts a label of the icon's size when the label's bounds are taken as a
 * node. Both are computed in the label's own frame (x to the right, y downward from the upper left
 * corner) and turned with the label's up vector; an icon that would stand upside down is flipped if
 * the style enables it.
 */
public class IconLabelStyleRenderer
  implements
  ILabelStyleRenderer,
  IVisualCreator,
  IBoundsProvider,
  IVisibilityTestable,
  IHitTestable,
  IMarqueeTestable,
  ILookup
{
  /**
   * These fields hold the state of the last successful bind and are overwritten by each get* or
   * getPreferredSize call that accepts the style.
   */
  private ILabel label;
  private IOrientedRectangle layout;
  private Image icon;
  private SizeD iconSize;
  private com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter iconPlacement;
  private ILabelStyle wrapped;
  private InsetsD wrappedInsets;
  private boolean autoFlippingEnabled;

  /**
   * Binds this renderer to the label and the values of the style if it renders the style.
   * @return whether the style is an {@link IconLabelStyle} or a {@link MemoryIconLabelStyle}
   */
  private boolean bind(ILabel label, ILabelStyle style) {
    // Both style types are read alike and their values stored here, so a change to the style is
    // seen only at the next bind.
    if (style instanceof IconLabelStyle) {
      IconLabelStyle s = (IconLabelStyle) style;
      bind(label, s.getIcon(), s.getIconSize(), s.getIconPlacement(), s.getWrapped(), s.getWrappedInsets(), s.isAutoFlippingEnabled());
      return true;
    }
    if (style instanceof MemoryIconLabelStyle) {
      MemoryIconLabelStyle s = (MemoryIconLabelStyle) style;
      bind(label, s.getIcon(), s.getIconSize(), s.getIconPlacement(), s.getWrapped(), s.getWrappedInsets(), s.isAutoFlippingEnabled());
      return true;
    }
    // For any other style the fields keep the previous bind's values, and the get* methods return
    // the void, empty or never-answering fallbacks instead of this renderer.
    return false;
  }

  private void bind(ILabel label, Image icon, SizeD iconSize, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter iconPlacement,
                    ILabelStyle wrapped, InsetsD wrappedInsets, boolean autoFlippingEnabled) {
    this.label = label;
    this.layout = label.getLayout();
    this.icon = icon;
    this.iconSize = iconSize;
    this.iconPlacement = iconPlacement;
    this.wrapped = wrapped;
    // Missing insets become a new InsetsD, so the arithmetic on wrappedInsets in getPreferredSize
    // and createVisual needs no null check.
    this.wrappedInsets = wrappedInsets != null ? wrappedInsets : new InsetsD();
    this.autoFlippingEnabled = autoFlippingEnabled;
  }

  /**
   * Gets the preferred size of the wrapped style plus the wrapped insets.
   */
  public SizeD getPreferredSize(ILabel label, ILabelStyle style) {
    if (!bind(label, style)) {
      return SizeD.EMPTY;
    }
    // The wrapped renderer measures the unshrunk label; a preferred size of 40 by 12 with insets
    // of 2 on every side gives 44 by 16.
    SizeD size = wrapped.getRenderer().getPreferredSize(label, wrapped);
    return new SizeD(size.width + wrappedInsets.left + wrappedInsets.right, size.height + wrappedInsets.top + wrappedInsets.bottom);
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
    // Answers only the types this renderer implements, such as IHitTestable, and null for all
    // others.
    return type.isInstance(this) ? type.cast(this) : null;
  }

  public Node createVisual(IRenderContext context) {
    Group group = new Group();
    double ux = layout.getUpX();
    double uy = layout.getUpY();
    InsetsD insets = wrappedInsets;
    // the anchor moves right by the left inset and up by the bottom inset, in the label's frame
    OrientedRectangle innerLayout = new OrientedRectangle(
        layout.getAnchorX() - uy * insets.left + ux * insets.bottom,
        layout.getAnchorY() + ux * insets.left + uy * insets.bottom,
        Math.max(0, layout.getWidth() - insets.left - insets.right),
        Math.max(0, layout.getHeight() - insets.top - insets.bottom), ux, uy);
    // With anchor (10, 50), up (0, -1), size 100 by 30 and insets left 5, bottom 4, right 3, top
    // 2, the inner anchor is (15, 46) and the inner size 92 by 24. Insets larger than the layout
    // clamp the size to 0. The wrapped renderer sees this layout only through InnerLabel.
    Node innerVisual = wrapped.getRenderer().getVisualCreator(new InnerLabel(label, innerLayout), wrapped).createVisual(context);
    // A wrapped renderer may hand back no node; then the group holds only the icon, if any.
    if (innerVisual != null) {
      group.getChildren().add(innerVisual);
    }
    // The icon needs both an image and a placement; without either, the group holds just the
    // wrapped visual.
    if (icon != null && iconPlacement != null) {
      ImageView iconView = new ImageView(icon);
      iconView.setFitWidth(iconSize.width);
      iconView.setFitHeight(iconSize.height);
      // The placement is evaluated against a BoundsNode at (0, 0, width, height), so the resulting
      // geometry is already in the label's own frame, whatever the label's position or rotation.
      IOrientedRectangle iconLayout = iconPlacement.getModel().getGeometry(
          new IconLabel(new BoundsNode(new RectD(0, 0, layout.getWidth(), layout.getHeight())), iconSize, iconPlacement), iconPlacement);
      // Only the anchor and height of the icon layout are used, the anchor being read as its lower
      // left corner; an anchor at (20, 25) with height 16 puts the image's top left at (20, 9).
      iconView.setLayoutX(iconLayout.getAnchorX());
      iconView.setLayoutY(iconLayout.getAnchorY() - iconLayout.getHeight());
      Group frame = new Group(iconView);
      // the frame's origin is the upper left corner of the label: anchor + up * height
      double topX = layout.getAnchorX() + ux * layout.getHeight();
      double topY = layout.getAnchorY() + uy * layout.getHeight();
      // Flipping turns only the icon frame, when the up vector has a downward screen component.
      // The origin moves to the corner that the width direction (-uy, ux) reaches from the anchor,
      // and negating up turns the frame by 180 degrees; up (0, 1), anchor (10, 50) and width 100
      // give origin (-90, 50) and an unturned frame.
      if (autoFlippingEnabled && uy > 0) {
        topX = layout.getAnchorX() - uy * layout.getWidth();
        topY = layout.getAnchorY() + ux * layout.getWidth();
        ux = -ux;
        uy = -uy;
      }
      // Affine.affine takes mxx, myx, mxy, myy, tx, ty: frame x maps to the width direction (-uy,
      // ux) and frame y to the downward direction (-ux, -uy). For up (0, -1), anchor (10, 50) and
      // height 30 this is a plain translation to (10, 20).
      frame.getTransforms().add(Affine.affine(-uy, ux, -ux, -uy, topX, topY));
      group.getChildren().add(frame);
    }
    return group;
  }

  public Node updateVisual(IRenderContext context, Node oldVisual) {
    // A new visual is built on each call and oldVisual is ignored, so nothing of the previous
    // visual is reused.
    return createVisual(context);
  }

  public RectD getBounds(ICanvasContext context) {
    // Bounds, visibility and hits use the whole label layout, not the inner layout or the icon, so
    // an icon placed beyond the layout lies outside the reported bounds.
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

  /**
   * The label as the wrapped style sees it: the shrunk layout, all else from the rendered label.
   */
  private static final class InnerLabel implements ILabel {
    private final ILabel label;
    private final IOrientedRectangle layout;

    InnerLabel(ILabel label, IOrientedRectangle layout) {
      this.label = label;
      this.layout = layout;
    }

    public ILabeledItem getOwner() {
      return label.getOwner();
    }

    public String getText() {
      return label.getText();
    }

    public com.syvoto.yfiles.drawing.ILabelStyle getStyle() {
      return label.getStyle();
    }

    public ILabelModelParameter getLabelModelParameter() {
      return label.getLabelModelParameter();
    }

    /**
     * The preferred size is the shrunk layout's size, so the wrapped style measures against the
     * inner box rather than the rendered label's own preferred size.
     */
    public SizeD getPreferredSize() {
      return new SizeD(layout.getWidth(), layout.getHeight());
    }

    public IOrientedRectangle getLayout() {
      return layout;
    }

    public Object getTag() {
      return label.getTag();
    }

    public void setTag(Object value) {
      // Tag writes pass through to the rendered label, so a wrapped style that sets the tag
      // changes the real label.
      label.setTag(value);
    }

    public <T> T lookup(Class<T> type) {
      // Lookups are answered by the rendered label, not by this wrapper.
      return label.lookup(type);
    }
  }

  /**
   * The icon as a label of the node that stands for the label's bounds.
   */
  private static final class IconLabel implements ILabel {
    private final INode owner;
    private final SizeD size;
    private final com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter;
    /**
     * The tag lives only in this object; createVisual makes a new IconLabel each time and never
     * reads it.
     */
    private Object tag;

    IconLabel(INode owner, SizeD size, com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter parameter) {
      this.owner = owner;
      this.size = size;
      this.parameter = parameter;
    }

    public ILabeledItem getOwner() {
      return owner;
    }

    public String getText() {
      return "";
    }

    public com.syvoto.yfiles.drawing.ILabelStyle getStyle() {
      return null;
    }

    public ILabelModelParameter getLabelModelParameter() {
      // Gives the placement only when it also implements the older parameter type of
      // com.syvoto.yfiles.graph; otherwise null, while getLayoutParameter gives it in either case.
      return parameter instanceof ILabelModelParameter ? (ILabelModelParameter) parameter : null;
    }

    public com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter getLayoutParameter() {
      return parameter;
    }

    public SizeD getPreferredSize() {
      return size;
    }

    public IOrientedRectangle getLayout() {
      // Computed anew on each call rather than stored, through the same model call that
      // createVisual makes.
      return parameter.getModel().getGeometry(this, parameter);
    }

    public Object getTag() {
      return tag;
    }

    public void setTag(Object value) {
      tag = value;
    }

    public <T> T lookup(Class<T> type) {
      return type.isInstance(this) ? type.cast(this) : null;
    }
  }

  /**
   * A node with the given layout and nothing else.
   */
  private static final class BoundsNode implements INode {
    private final IRectangle layout;
    private Object tag;

    BoundsNode(IRectangle layout) {
      this.layout = layout;
    }

    public IRectangle getLayout() {
      return layout;
    }

    public com.syvoto.yfiles.drawing.INodeStyle getStyle() {
      return null;
    }

    public IListEnumerable<IPort> getPorts() {
      // Each call builds a new empty list, since this node has no ports and no labels.
      return new ListEnumerable<IPort>(Collections.<IPort>emptyList());
    }

    public IListEnumerable<ILabel> getLabels() {
      return new ListEnumerable<ILabel>(Collections.<ILabel>emptyList());
    }

    public Object getTag() {
      return tag;
    }

    public void setTag(Object value) {
      tag = value;
    }

    public <T> T lookup(Class<T> type) {
      // Answers only the types this node implements, with no further context.
      return type.isInstance(this) ? type.cast(this) : null;
    }
  }
}
