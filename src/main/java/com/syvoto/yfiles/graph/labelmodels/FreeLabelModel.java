package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangle;
import com.syvoto.yfiles.geometry.OrientedRectangleExtensions;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

/**
 * A label model that places labels freely, independent of their owner: a parameter holds either
 * an anchor and an angle, or a rectangle whose geometry the label takes.
 */
public class FreeLabelModel implements ILabelModel, ILabelModelParameterFinder
{
  /**
   * The shared instance of this model.
   */
  public static final FreeLabelModel INSTANCE = new FreeLabelModel();

  /**
   * Computes the geometry that the parameter describes for the label.
   */
  public IOrientedRectangle getGeometry(ILabel label, ILabelModelParameter parameter) {
    return ((FreeParameter) parameter).getGeometry(label);
  }

  /**
   * Creates an unrotated parameter anchored at the origin.
   */
  public ILabelModelParameter createDefaultParameter() {
    return createAbsolute(PointD.ORIGIN, 0);
  }

  public ILookup getContext(ILabel label, ILabelModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * Creates a parameter that anchors the lower left corner of the label at <code>location</code>,
   * rotated by <code>angle</code> (radians, clockwise); the label keeps its preferred size.
   */
  public ILabelModelParameter createAbsolute(PointD location, double angle) {
    return new AbsoluteParameter(this, location.x, location.y, angle);
  }

  /**
   * Creates a parameter that gives the label the geometry of <code>rectangle</code> at the time
   * the geometry is asked for, so the label follows later changes of the rectangle.
   */
  public ILabelModelParameter createDynamic(IOrientedRectangle rectangle) {
    return new DynamicParameter(this, rectangle);
  }

  /**
   * Answers {@link ILabelModelParameterFinder} with this model.
   */
  @SuppressWarnings("unchecked")
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return type == ILabelModelParameterFinder.class ? (TLookup) this : null;
  }

  /**
   * Creates an absolute parameter that places the label with its preferred size at the center and
   * in the orientation of <code>layout</code>.
   */
  public ILabelModelParameter findBestParameter(ILabel label, ILabelModel model, IOrientedRectangle layout) {
    OrientedRectangle box = new OrientedRectangle(layout);
    box.setWidth(label.getPreferredSize().width);
    box.setHeight(label.getPreferredSize().height);
    OrientedRectangleExtensions.setCenter(box, OrientedRectangleExtensions.getCenter(layout));
    // The angle maps to the up vector (sin, -cos), so atan2(upX, -upY) gives it back.
    return ((FreeLabelModel) model).createAbsolute(OrientedRectangleExtensions.getAnchorLocation(box), Math.atan2(box.getUpX(), -box.getUpY()));
  }

  private abstract static class FreeParameter implements ILabelModelParameter
  {
    private final FreeLabelModel model;

    FreeParameter(FreeLabelModel model) {
      this.model = model;
    }

    public ILabelModel getModel() {
      return model;
    }

    public boolean supports(ILabel label) {
      return true;
    }

    abstract IOrientedRectangle getGeometry(ILabel label);
  }

  private static final class AbsoluteParameter extends FreeParameter
  {
    private final double x;
    private final double y;
    private final double angle;

    AbsoluteParameter(FreeLabelModel model, double x, double y, double angle) {
      super(model);
      this.x = x;
      this.y = y;
      this.angle = angle;
    }

    IOrientedRectangle getGeometry(ILabel label) {
      return new OrientedRectangle(x, y, label.getPreferredSize().width, label.getPreferredSize().height, Math.sin(angle), -Math.cos(angle));
    }
  }

  private static final class DynamicParameter extends FreeParameter
  {
    private final IOrientedRectangle rectangle;

    DynamicParameter(FreeLabelModel model, IOrientedRectangle rectangle) {
      super(model);
      this.rectangle = rectangle;
    }

    IOrientedRectangle getGeometry(ILabel label) {
      return new OrientedRectangle(rectangle);
    }
  }
}
