package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * A port location model for ports of nodes: the port lies at a point of the node's layout given as a
 * ratio of its size, plus an offset.
 */
public final class FreeNodePortLocationModel implements IPortLocationModel
{
  /**
   * The shared instance of this model.
   */
  public static final FreeNodePortLocationModel INSTANCE = new FreeNodePortLocationModel();

  /**
   * Places the port at the center of the node.
   */
  public static final IPortLocationModelParameter NODE_CENTER_ANCHORED = INSTANCE.createParameter(new PointD(0.5, 0.5), PointD.ORIGIN);

  /**
   * Creates a parameter that places the port at <code>ratio</code> of the node's size, measured from
   * the upper left corner of its layout, plus <code>offset</code>.
   */
  public IPortLocationModelParameter createParameter(PointD ratio, PointD offset) {
    return new RatioParameter(this, ratio, offset);
  }

  /**
   * Creates a parameter anchored at the center of the node, with the offset that leads from there
   * to the given location.
   */
  public IPortLocationModelParameter createParameter(IPortOwner owner, PointD location) {
    IRectangle layout = ((INode) owner).getLayout();
    double centerX = layout.getX() + layout.getWidth() * 0.5;
    double centerY = layout.getY() + layout.getHeight() * 0.5;
    return createParameter(new PointD(0.5, 0.5), new PointD(location.x - centerX, location.y - centerY));
  }

  public PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    RatioParameter ratioParameter = (RatioParameter) parameter;
    IRectangle layout = ((INode) port.getOwner()).getLayout();
    return new PointD(layout.getX() + layout.getWidth() * ratioParameter.ratio.x + ratioParameter.offset.x,
        layout.getY() + layout.getHeight() * ratioParameter.ratio.y + ratioParameter.offset.y);
  }

  public ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    return ILookup.EMPTY;
  }

  /**
   * This model offers no services.
   */
  public <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  private static final class RatioParameter implements IPortLocationModelParameter
  {
    private final FreeNodePortLocationModel model;
    final PointD ratio;
    final PointD offset;

    RatioParameter(FreeNodePortLocationModel model, PointD ratio, PointD offset) {
      this.model = model;
      this.ratio = ratio;
      this.offset = offset;
    }

    public IPortLocationModel getModel() {
      return model;
    }

    public boolean supports(IPortOwner owner) {
      return owner instanceof INode;
    }

    /**
     * The values are immutable, so the instance serves as its own clone.
     */
    public RatioParameter clone() {
      return this;
    }
  }
}
