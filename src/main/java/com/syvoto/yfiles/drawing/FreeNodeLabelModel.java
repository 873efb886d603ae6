/*
 * Places a node's label at a free position and angle by computing an oriented rectangle from the
 * owning node's layout and the label's preferred size. Three immutable parameter types each hold
 * one kind of anchoring: relative to the layout's top-left corner, relative to the layout centre,
 * or by ratios of both node and label size. getGeometry hands a scratch rectangle to the
 * parameter's setGeometry, which overwrites it. findBestParameter works the other way, turning
 * given label bounds back into a layout-anchored parameter. Every parameter rejects labels whose
 * owner is not an INode by writing a width and height of -1.
 */
package com.syvoto.yfiles.drawing;

import com.syvoto.util.ExceptionHelper;
import com.syvoto.util.ILookup;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.util.annotation.TypeConverter;
import com.syvoto.util.typesystem.ITypeDescriptorContext;
import com.syvoto.yfiles.geometry.IMutableOrientedRectangle;
import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.AbstractLabelModelParameter;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelModel;
import com.syvoto.yfiles.graph.ILabelModelParameter;
import com.syvoto.yfiles.graph.ILabelModelParameterFinder;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.markup.ui.CenterAnchoredLabelModelParameterExtension;
import com.syvoto.yfiles.markup.ui.GenericConverter;
import com.syvoto.yfiles.markup.ui.IMarkupExtensionFactory;
import com.syvoto.yfiles.markup.ui.LayoutAnchoredLabelModelParameterExtension;
import com.syvoto.yfiles.markup.ui.RatioAnchoredLabelModelParameterExtension;
import com.syvoto.yfiles.support.Lookups;
import com.syvoto.yfiles.system.MarkupExtension;
import com.syvoto.yfiles.system.OrientedRectangleExtensions;

/**
 * Allows placing a node label at a free position with any angle rather than fixing it at preset locations.
 * {@link FreeNodeLabelModel#findBestParameter(ILabel, ILabelModel, IOrientedRectangle)}
 * can be used to create a label model parameter, anchored at the node layout, that matches given label bounds.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = false)
public class FreeNodeLabelModel implements ILabelModel,ILabelModelParameterFinder {
  /**
   * Shared model instance; parameters built on it write null as the model when turned into markup
   * extensions.
   */
  @Obfuscation(stripAfterObfuscation = false, exclude = true)
  public static final FreeNodeLabelModel INSTANCE = new FreeNodeLabelModel();

  @Override
  public final IOrientedRectangle getGeometry(ILabelModelParameter param, ILabel label) {
    // The 10x10 rectangle is only a placeholder that setGeometry overwrites; the cast means only
    // AbstractLabelModelParameter subclasses can be passed in.
    OrientedRectangle r = OrientedRectangle.create(0,0,10,10);
    ((AbstractLabelModelParameter)param).setGeometry(this, label, r);
    return r;
  }

  @Override
  public final ILabelModelParameter createDefaultParameter() {
    // With zero offset and angle the label's upper-left corner sits on the node centre; e.g. node
    // (0,0,40,20) with label height 10 gives centre (20,10) and rectangle anchor (20,20).
    return createNodeCenterAnchored(PointD.getOrigin(), 0);
  }

  @Override
  public ILookup getContext(ILabel context, ILabelModelParameter parameter) {
    // The label context is always empty, whatever label and parameter are passed.
    return Lookups.EMPTY;
  }

  /**
   * Returns a ILabelModelParameter instance that places the label anchored by a specified spot.
   *
   * @param anchor The spot at which the label is anchored.
   * @param angle The angle of the label in radians.
   * @return A label model parameter that places the label at the specified location.
   */
  public final ILabelModelParameter createNodeLayoutAnchored(PointD anchor, double angle) {
    return new LayoutAnchoredLabelParameter(this, anchor, angle);
  }

  /**
   * Returns a ILabelModelParameter instance that places the label anchored by a specified spot.
   * In contrast to createNodeLayoutAnchored, the spot is relative to the node center.
   *
   * @param anchor The spot at which the label is anchored <b>relative</b> to the node center.
   * @param angle The angle of the label in radians.
   * @return A label model parameter that places the label at the specified location.
   */
  public final ILabelModelParameter createNodeCenterAnchored(PointD anchor, double angle) {
    return new CenterAnchoredLabelParameter(this, anchor, angle);
  }

  /**
   * Returns a ILabelModelParameter instance that places the label anchored by a specified spot.
   * In contrast to createNodeLayoutAnchored and createNodeCenterAnchored, the spot is specified with
   * node layout _and_ label layout-relative information, since you may also rotate the label.
   *
   * @param layoutAnchor The anchor point on the node relative to the layout.
   * @param anchorOffset The absolute offset from the layout anchor point.
   * @param labelAnchor The anchor point on the label preferredSize.
   * @param labelOffset The absolute offset from the label anchor point.
   * @param angle The angle of the label in radians.
   * @return A label model parameter that places the label at the specified location.
   */
  public final ILabelModelParameter createNodeRatioAnchored(PointD layoutAnchor,
                                          PointD anchorOffset,
                                          PointD labelAnchor,
                                          PointD labelOffset,
                                          double angle) {
    // Unpacks the four points into coordinates; a null point throws a NullPointerException here.
    return new RatioAnchoredLabelParameter(this, layoutAnchor.x, layoutAnchor.y,
            anchorOffset.x, anchorOffset.y,
            labelAnchor.x, labelAnchor.y,
            labelOffset.x, labelOffset.y, angle);
  }

  /**
   * Keeps the offset of the label's upper-left corner (angle 0) from the node layout's top-left
   * corner, plus the angle.
   */
  @TypeConverter(GenericConverter.class)
  static class LayoutAnchoredLabelParameter extends AbstractLabelModelParameter<FreeNodeLabelModel> implements IMarkupExtensionFactory {
    private final PointD offset;
    private final double angle;

    public LayoutAnchoredLabelParameter(FreeNodeLabelModel model, PointD myAnchor, double angle) {
      super(model);
      // The anchor is cloned so later changes to the caller's point cannot move the label.
      this.offset = myAnchor.clone();
      this.angle = angle;
    }

  @Override
  public void setGeometry(FreeNodeLabelModel model, ILabel label, IMutableOrientedRectangle target) {
    ILabeledItem owner = label.getOwner();
    // Owners that are not nodes, such as edges or ports, fall into the null branch below.
    INode n = owner instanceof INode ? (INode) owner : null;
    if (n == null) {
      // A width and height of -1 mark the geometry as not computable for this owner.
      target.setWidth(-1);
      target.setHeight(-1);
    } else {
      // up vector of the rotated label
      double ux = Math.sin(angle);
      double uy = -Math.cos(angle);
      // calculate the anchor point of the label, absolute
      double height = label.getPreferredSize().height;
      // The rectangle's anchor is the stored point moved back by one label height along the up
      // vector; e.g. node at (100,50), offset (10,5), height 20, angle 0 gives up (0,-1) and
      // anchor (110,75).
      target.setAnchorX(n.getLayout().getX() + offset.x - ux * height);
      target.setAnchorY(n.getLayout().getY() + offset.y - uy * height);
      target.setWidth(label.getPreferredSize().width);
      target.setHeight(height);
      // rotation
      target.setUpVector(ux, uy);
    }
  }

  @Override
  public boolean supports(ILabel label) {
    // Only node-owned labels are supported, matching the null branch in setGeometry.
    return label.getOwner() instanceof INode;
  }

    @Override
    public LayoutAnchoredLabelParameter clone() {
        // Returns this same instance, not a copy.
        return this;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Writes the offset and angle, and the model only when it is not the shared INSTANCE.
      return new LayoutAnchoredLabelModelParameterExtension(
              offset,
              angle,
              getModel() == FreeNodeLabelModel.INSTANCE ? null : getModel()
      );
    }
  }

  /**
   * Same as the layout-anchored form, except that the offset is measured from the centre of the
   * node layout.
   */
  @TypeConverter(GenericConverter.class)
  private static class CenterAnchoredLabelParameter extends AbstractLabelModelParameter<FreeNodeLabelModel> implements IMarkupExtensionFactory {
      private final PointD anchorOffset;
      private final double angle;

      public CenterAnchoredLabelParameter(FreeNodeLabelModel model, PointD anchorOffset, double angle) {
          super(model);
          this.anchorOffset = anchorOffset.clone();
          this.angle = angle;
      }

      @Override
      public void setGeometry(FreeNodeLabelModel model, ILabel label, IMutableOrientedRectangle target) {
          ILabeledItem owner = label.getOwner();
          INode n = owner instanceof INode ? (INode) owner : null;
          if (n == null) {
              target.setWidth(-1);
              target.setHeight(-1);
          } else {
              // anchor point, absolute
              IRectangle nl = n.getLayout();
              // The absolute point is the layout centre plus the offset; e.g. layout (0,0,40,20)
              // with offset (5,0) gives (25,10).
              double ax = nl.getX() + nl.getWidth() * 0.5 + anchorOffset.x;
              double ay = nl.getY() + nl.getHeight() * 0.5 + anchorOffset.y;
              // up vector of the rotated label
              double ux = Math.sin(angle);
              double uy = -Math.cos(angle);
              // calculate the anchor point of the label, absolute
              target.setAnchorX(ax - ux * label.getPreferredSize().height);
              target.setAnchorY(ay - uy * label.getPreferredSize().height);
              target.setWidth(label.getPreferredSize().width);
              target.setHeight(label.getPreferredSize().height);
              // rotation
              target.setUpVector(ux, uy);
          }
      }

    @Override
    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }

    @Override
    public CenterAnchoredLabelParameter clone() {
        return this;
    }

    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // The model is written only when it is not the shared INSTANCE, as for the layout-anchored
      // parameter.
      return new CenterAnchoredLabelModelParameterExtension(anchorOffset, angle, getModel() == FreeNodeLabelModel.INSTANCE ? null : getModel());
    }
  }

  /**
   * A label model parameter that allows free positions with arbitrary angles.
   */
  @TypeConverter(GenericConverter.class)
  static class RatioAnchoredLabelParameter extends AbstractLabelModelParameter<FreeNodeLabelModel> implements IMarkupExtensionFactory {
    /**
     * Anchor ratios scale the node layout size, and offsets are added in absolute units; the up
     * vector is computed once from the angle in initialize.
     */
    private double anchorRatioX;
    private double anchorRatioY;
    private double offsetX;
    private double offsetY;
    private double labelRatioX;
    private double labelRatioY;
    private double labelOffsetX;
    private double labelOffsetY;
    private double upY;
    private double upX;
    private double angle;

    public RatioAnchoredLabelParameter(FreeNodeLabelModel model, double layoutAnchorX, double layoutAnchorY, double anchorOffsetX, double anchorOffsetY, double labelAnchorX, double labelAnchorY, double labelOffsetX, double labelOffsetY, double angle) {
      super(model);
      initialize(layoutAnchorX, layoutAnchorY, anchorOffsetX, anchorOffsetY, labelAnchorX, labelAnchorY, labelOffsetX, labelOffsetY, angle);
    }

    /*
     * Stores all placement values; the label ratio in y direction is kept inverted.
     */
    public final void initialize(double layoutAnchorX, double layoutAnchorY, double anchorOffsetX, double anchorOffsetY, double labelAnchorX, double labelAnchorY, double labelOffsetX, double labelOffsetY, double angle) {
      this.anchorRatioX = layoutAnchorX;
      this.anchorRatioY = layoutAnchorY;
      this.offsetX = anchorOffsetX;
      this.offsetY = anchorOffsetY;
      this.labelRatioX = labelAnchorX;
      // Stores 1 - labelAnchorY so that setGeometry can measure label height up from the
      // rectangle's anchor corner.
      this.labelRatioY = 1 - labelAnchorY;
      this.labelOffsetX = labelOffsetX;
      this.labelOffsetY = labelOffsetY;
      this.angle = angle;
      // Up vector (sin a, -cos a), so angle 0 gives (0,-1), which points toward smaller y.
      this.upY = -Math.cos(angle);
      this.upX = Math.sin(angle);
    }

    @Override
    public void setGeometry(FreeNodeLabelModel model, ILabel label, IMutableOrientedRectangle target) {
      ILabeledItem owner = label.getOwner();
      INode n = owner instanceof INode ? (INode) owner : null;
      if (n == null) {
        target.setWidth(-1);
        target.setHeight(-1);
      } else {
        // anchor point, absolute
        IRectangle nl = n.getLayout();
        // Node point: e.g. layout (0,0,100,50) with ratio (0.5,0.5) and zero offset gives (50,25).
        double ax = nl.getX() + nl.getWidth() * anchorRatioX + offsetX;
        double ay = nl.getY() + nl.getHeight() * anchorRatioY + offsetY;
        // calculate the anchor point of the label, absolute
        SizeD ls = label.getPreferredSize();
        double lw = ls.width;
        double lh = ls.height;
        // The vector (px,py) is measured in the label's own frame from its label anchor point; the
        // label offset is subtracted, so the label point ends up at the node point minus
        // labelOffset.
        double px = -lw * labelRatioX - labelOffsetX;
        double py = lh * labelRatioY - labelOffsetY;
        // Rotates (px,py) by the up vector into world space; e.g. angle 0, label 40x20, label
        // ratio (0.5,0.5): px=-20, py=10, anchor (30,35), so the label spans x 30..70 and y
        // 15..35, centred on (50,25).
        target.setAnchorX(ax - px * upY - py * upX);
        target.setAnchorY(ay - py * upY + px * upX);
        target.setWidth(lw);
        target.setHeight(lh);
        // rotation
        target.setUpVector(upX, upY);
      }
    }

    @Override
    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }

    @Override
    public RatioAnchoredLabelParameter clone() {
        return this;
    }


    @Override
    public final MarkupExtension createMarkupExtension(ITypeDescriptorContext context) {
      // Writes the stored fields and the model, which is left out when it is the shared INSTANCE.
      return new RatioAnchoredLabelModelParameterExtension(
              new PointD(anchorRatioX, anchorRatioY),
              new PointD(offsetX, offsetY),
              new PointD(labelRatioX, 1 - labelRatioY),
              new PointD(labelOffsetX, labelOffsetY),
              angle,
              getModel() == FreeNodeLabelModel.INSTANCE ? null : getModel()
      );
    }
  }


  /**
   * Returns a layout anchored label model parameter that places the label at the given bounds,
   * using the label's preferred size.
   *
   * @param label The label whose
   * {@link ILabel#getPreferredSize()} will
   *                 be used to do the calculation.
   * @param model    The model that contains the label.
   * @param box      The preferred bounds for the label.
   * @return The best fitting parameter.
   */
  @Override
  public final ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle box) {
    // The cast throws a ClassCastException if model is not a FreeNodeLabelModel.
    FreeNodeLabelModel freeNodeModel = (FreeNodeLabelModel)model;
    ILabeledItem owner = label.getOwner();
    INode node = owner instanceof INode ? (INode) owner : null;
    if(node != null) {
      // Copies the box's angle but resizes it to the label's preferred size while keeping its
      // centre, so a box of another size still gives a label of preferred size centred in it.
      OrientedRectangle gbox = OrientedRectangle.create(box);
      gbox.setWidth(label.getPreferredSize().width);
      gbox.setHeight(label.getPreferredSize().height);
      OrientedRectangleExtensions.setCenter(gbox, OrientedRectangleExtensions.getCenter(box));
      double ax = gbox.getAnchorX();
      double ay = gbox.getAnchorY();
      double lh = gbox.getHeight();
      double ux = gbox.getUpX();
      double uy = gbox.getUpY();
      // From the anchor, one label height along the up vector reaches the upper-left corner at
      // angle 0, which is the point createNodeLayoutAnchored expects, here made relative to the
      // layout's top-left corner.
      PointD anchor = new PointD(ax + ux*lh, ay + uy*lh);
      PointD relAnchor = new PointD(anchor.x - node.getLayout().getX(), anchor.y - node.getLayout().getY());
      // Inverts up = (sin a, -cos a): atan2(sin a, cos a) = a; e.g. up (1,0) gives pi/2.
      double rotation = Math.atan2(ux, -uy);
      return freeNodeModel.createNodeLayoutAnchored(relAnchor, rotation);
    } else {
      // Labels not owned by a node cannot be placed by this model.
      throw ExceptionHelper.createIllegalArgumentException("The owner needs to be a node.", "label");
    }
  }

    @SuppressWarnings("unchecked")
    @Override
    public <TLookup> TLookup lookup(Class<TLookup> type) {
        // Always yields this model as its own parameter finder; every other type yields null.
        if (type == ILabelModelParameterFinder.class) {
            return this instanceof ILabelModelParameterFinder ? (TLookup) this : null;
        }
        return null;
    }

}
