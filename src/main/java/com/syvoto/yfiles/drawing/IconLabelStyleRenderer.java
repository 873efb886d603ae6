/*
 * Renders labels of an IIconLabelStyle: the inner style draws the label's contents in the label's
 * layout shrunk by the style's insets, and the icon is drawn where the icon placement puts it when
 * the label's bounds are taken as a node. Both are computed in the label's own frame (x to the
 * right, y downward from the upper left corner) and turned with the label's up vector.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.IListEnumerable;
import com.syvoto.util.ListEnumerable;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

import java.util.Collections;

import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.transform.Affine;

/**
 * The renderer of {@link IIconLabelStyle}s.
 */
public class IconLabelStyleRenderer extends AbstractLabelStyleRenderer<IIconLabelStyle> {
  public IconLabelStyleRenderer() {
    super(IIconLabelStyle.class);
  }

  /**
   * The preferred size of the inner style plus the insets.
   */
  @Override
  protected SizeD getPreferredSize() {
    ILabelStyle inner = style.getInnerStyle();
    SizeD size = inner.getRenderer().getPreferredSize(item, inner);
    InsetsD insets = style.getInnerStyleInsets();
    return new SizeD(size.width + insets.getLeft() + insets.getRight(), size.height + insets.getTop() + insets.getBottom());
  }

  @Override
  protected boolean isAutoFlip() {
    return style.isAutoFlipping();
  }

  @Override
  public Node createVisual(IRenderContext context) {
    Group group = new Group();
    IOrientedRectangle l = getLayout();
    InsetsD insets = style.getInnerStyleInsets();
    double ux = l.getUpX();
    double uy = l.getUpY();
    // the right vector of the label is (-uy, ux); the inner layout keeps the up vector
    OrientedRectangle innerLayout = new OrientedRectangle(
        l.getAnchorX() - uy * insets.getLeft() + ux * insets.getBottom(),
        l.getAnchorY() + ux * insets.getLeft() + uy * insets.getBottom(),
        Math.max(0, l.getWidth() - insets.getLeft() - insets.getRight()),
        Math.max(0, l.getHeight() - insets.getTop() - insets.getBottom()), ux, uy);
    ILabelStyle inner = style.getInnerStyle();
    Node innerVisual = inner.getRenderer().getVisualCreator(new InnerLabel(item, inner, innerLayout), inner).createVisual(context);
    if (innerVisual != null) {
      group.getChildren().add(innerVisual);
    }
    if (style.getIcon() != null) {
      ImageView icon = new ImageView(style.getIcon());
      SizeD iconSize = style.getIconSize();
      icon.setFitWidth(iconSize.width);
      icon.setFitHeight(iconSize.height);
      ILabelModelParameter placement = style.getIconPlacement();
      IOrientedRectangle iconLayout = placement.getModel().getGeometry(placement, new IconLabel(new BoundsNode(new RectD(0, 0, l.getWidth(), l.getHeight())), iconSize, placement));
      // the icon's anchor is its lower left corner in the label's frame
      icon.setLayoutX(iconLayout.getAnchorX());
      icon.setLayoutY(iconLayout.getAnchorY() - iconLayout.getHeight());
      Group frame = new Group(icon);
      double topX = l.getAnchorX() + ux * l.getHeight();
      double topY = l.getAnchorY() + uy * l.getHeight();
      if (isAutoFlip() && uy > 0) {
        // upside down: the frame starts at the lower right corner and runs the other way
        topX = l.getAnchorX() - uy * l.getWidth();
        topY = l.getAnchorY() + ux * l.getWidth();
        ux = -ux;
        uy = -uy;
      }
      frame.getTransforms().add(Affine.affine(-uy, ux, -ux, -uy, topX, topY));
      group.getChildren().add(frame);
    }
    return group;
  }

  /**
   * The label as the inner style sees it: its own style and the shrunk layout, all else from the
   * rendered label.
   */
  private static final class InnerLabel implements ILabel {
    private final ILabel label;
    private final ILabelStyle innerStyle;
    private final IOrientedRectangle layout;

    InnerLabel(ILabel label, ILabelStyle innerStyle, IOrientedRectangle layout) {
      this.label = label;
      this.innerStyle = innerStyle;
      this.layout = layout;
    }

    public ILabeledItem getOwner() {
      return label.getOwner();
    }

    public String getText() {
      return label.getText();
    }

    public ILabelStyle getStyle() {
      return innerStyle;
    }

    public ILabelModelParameter getLabelModelParameter() {
      return label.getLabelModelParameter();
    }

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
      label.setTag(value);
    }

    public <T> T lookup(Class<T> type) {
      return label.lookup(type);
    }
  }

  /**
   * The icon as a label of the node that stands for the label's bounds.
   */
  private static final class IconLabel implements ILabel {
    private final INode owner;
    private final SizeD size;
    private final ILabelModelParameter parameter;
    private Object tag;

    IconLabel(INode owner, SizeD size, ILabelModelParameter parameter) {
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

    public ILabelStyle getStyle() {
      return null;
    }

    public ILabelModelParameter getLabelModelParameter() {
      return parameter;
    }

    public SizeD getPreferredSize() {
      return size;
    }

    public IOrientedRectangle getLayout() {
      return parameter.getModel().getGeometry(parameter, this);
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

    public INodeStyle getStyle() {
      return null;
    }

    public IListEnumerable<IPort> getPorts() {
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
      return type.isInstance(this) ? type.cast(this) : null;
    }
  }
}
