package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.util.IListEnumerable;
import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

import java.util.ArrayList;
import java.util.List;

/**
 * A port location model that offers a fixed list of parameters of other models: its parameter with
 * index i places the port where the i-th added parameter does.
 */
public class GenericPortLocationModel implements IPortLocationModel
{
  private final List<IPortLocationModelParameter> parameters = new ArrayList<IPortLocationModelParameter>();

  /**
   * Adds a parameter of another model to the end of the list.
   * @return the parameter of this model that stands for it
   */
  public IPortLocationModelParameter addParameter(IPortLocationModelParameter parameter) {
    parameters.add(parameter);
    return new IndexParameter(this, parameters.size() - 1);
  }

  /**
   * Gets the parameter of this model that stands for the added parameter with the given index.
   */
  public IPortLocationModelParameter getParameter(int index) {
    if (index < 0 || index >= parameters.size()) {
      throw new IndexOutOfBoundsException("index " + index);
    }
    return new IndexParameter(this, index);
  }

  /**
   * Gets the number of added parameters.
   */
  public int getParameterCount() {
    return parameters.size();
  }

  /**
   * Picks the added parameter that supports the owner and places the port closest to the location.
   * @return <code>null</code> if no added parameter supports the owner
   */
  public IPortLocationModelParameter createParameter(IPortOwner owner, PointD location) {
    IPortLocationModelParameter best = null;
    double bestDistance = Double.POSITIVE_INFINITY;
    for (int i = 0; i < parameters.size(); i++) {
      IPortLocationModelParameter candidate = parameters.get(i);
      if (!candidate.supports(owner)) {
        continue;
      }
      PointD p = candidate.getModel().getLocation(new PlacedPort(owner, candidate), candidate);
      double distance = p.distanceTo(location);
      if (distance < bestDistance) {
        bestDistance = distance;
        best = new IndexParameter(this, i);
      }
    }
    return best;
  }

  public PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    IPortLocationModelParameter inner = parameters.get(((IndexParameter) parameter).index);
    return inner.getModel().getLocation(port, inner);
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

  private static final class IndexParameter implements IPortLocationModelParameter
  {
    private final GenericPortLocationModel model;
    final int index;

    IndexParameter(GenericPortLocationModel model, int index) {
      this.model = model;
      this.index = index;
    }

    public IPortLocationModel getModel() {
      return model;
    }

    public boolean supports(IPortOwner owner) {
      return model.parameters.get(index).supports(owner);
    }

    /**
     * The values are immutable, so the instance serves as its own clone.
     */
    public IndexParameter clone() {
      return this;
    }
  }

  /**
   * A port of the owner at the given parameter, to ask the parameter's model where it lies.
   */
  private static final class PlacedPort implements IPort
  {
    private final IPortOwner owner;
    private final IPortLocationModelParameter parameter;
    private Object tag;

    PlacedPort(IPortOwner owner, IPortLocationModelParameter parameter) {
      this.owner = owner;
      this.parameter = parameter;
    }

    public IPortOwner getOwner() {
      return owner;
    }

    public IPortStyle getStyle() {
      return null;
    }

    public com.syvoto.yfiles.graph.IPortLocationModelParameter getLocationModelParameter() {
      return parameter;
    }

    public IPoint getLocation() {
      return parameter.getModel().getLocation(this, parameter);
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
