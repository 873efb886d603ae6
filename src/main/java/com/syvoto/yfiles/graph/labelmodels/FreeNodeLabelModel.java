package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;

/**
 * A node label model that places a label freely: a point of the node's layout, given as a ratio of
 * its size plus an offset, is made to coincide with a point of the label, given the same way, and
 * the label is rotated by an angle.
 */
public class FreeNodeLabelModel implements ILabelModel
{
  /**
   * The shared instance of this model.
   */
  public static final FreeNodeLabelModel INSTANCE = new FreeNodeLabelModel();

  public FreeNodeLabelModel() {
  }

  /**
   * Creates a parameter that makes the point of the node at <code>layoutRatio</code> of its size
   * plus <code>layoutOffset</code> coincide with the point of the label at <code>labelRatio</code>
   * of its size plus <code>labelOffset</code>, with the label rotated by <code>angle</code>
   * (radians).
   */
  public ILabelModelParameter createParameter(PointD layoutRatio, PointD layoutOffset, PointD labelRatio, PointD labelOffset, double angle) {
    return new FreeNodeLabelLayout(this, layoutRatio.x, layoutRatio.y, layoutOffset.x, layoutOffset.y,
        labelRatio.x, labelRatio.y, labelOffset.x, labelOffset.y, angle);
  }

  /**
   * Centers the label on the node.
   */
  public ILabelModelParameter createDefaultParameter() {
    return new FreeNodeLabelLayout(this, 0.5, 0.5, 0, 0, 0.5, 0.5, 0, 0, 0);
  }

  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    return ((FreeNodeLabelLayout) parameter).getGeometry(label);
  }

  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * This model offers no services.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  /**
   * The parameter of a {@link FreeNodeLabelModel}; its values can be set anew, so that one instance
   * can serve to compute several placements.
   */
  public static final class FreeNodeLabelLayout implements ILabelModelParameter
  {
    private final FreeNodeLabelModel model;
    private double layoutRatioX;
    private double layoutRatioY;
    private double layoutOffsetX;
    private double layoutOffsetY;
    private double labelRatioX;
    private double labelRatioY;
    private double labelOffsetX;
    private double labelOffsetY;
    private double angle;

    public FreeNodeLabelLayout(FreeNodeLabelModel model, double layoutRatioX, double layoutRatioY, double layoutOffsetX, double layoutOffsetY,
        double labelRatioX, double labelRatioY, double labelOffsetX, double labelOffsetY, double angle) {
      this.model = model;
      setValues(layoutRatioX, layoutRatioY, layoutOffsetX, layoutOffsetY, labelRatioX, labelRatioY, labelOffsetX, labelOffsetY, angle);
    }

    /**
     * Sets all values of this parameter.
     */
    public void setValues(double layoutRatioX, double layoutRatioY, double layoutOffsetX, double layoutOffsetY,
        double labelRatioX, double labelRatioY, double labelOffsetX, double labelOffsetY, double angle) {
      this.layoutRatioX = layoutRatioX;
      this.layoutRatioY = layoutRatioY;
      this.layoutOffsetX = layoutOffsetX;
      this.layoutOffsetY = layoutOffsetY;
      this.labelRatioX = labelRatioX;
      this.labelRatioY = labelRatioY;
      this.labelOffsetX = labelOffsetX;
      this.labelOffsetY = labelOffsetY;
      this.angle = angle;
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return label.getOwner() instanceof INode;
    }

    IOrientedRectangle getGeometry(ILabel label) {
      IRectangle layout = ((INode) label.getOwner()).getLayout();
      // the point of the node, absolute
      double nodeX = layout.getX() + layout.getWidth() * layoutRatioX + layoutOffsetX;
      double nodeY = layout.getY() + layout.getHeight() * layoutRatioY + layoutOffsetY;
      SizeD size = label.getPreferredSize();
      // Up vector (sin a, -cos a): angle 0 points toward smaller y.
      double upX = Math.sin(angle);
      double upY = -Math.cos(angle);
      // The point of the label, seen from the label's anchor (its lower left corner) in the label's
      // own frame: x along the width, y up along the height.
      double px = size.width * labelRatioX + labelOffsetX;
      double py = size.height * (1 - labelRatioY) - labelOffsetY;
      // The anchor is the node point minus the label point turned into world space.
      double anchorX = nodeX - (-upY * px + upX * py);
      double anchorY = nodeY - (upX * px + upY * py);
      return new OrientedRectangle(anchorX, anchorY, size.width, size.height, upX, upY);
    }
  }
}
