package com.syvoto.yfiles.input;

import com.syvoto.yfiles.drawing.IPortStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * A port candidate that is either an existing port or a place on an owner where a new port can be
 * created.
 */
public class DefaultPortCandidate implements IPortCandidate {
  private final IPort port;
  private final IPortOwner owner;
  private final IPortLocationModelParameter locationModelParameter;
  private PortCandidateValidity validity = PortCandidateValidity.VALID;
  private Object candidateTag;
  private IPortStyle style;

  /**
   * Creates a candidate for an existing port.
   * @param port the port
   */
  public DefaultPortCandidate(IPort port) {
    this.port = port;
    this.owner = port.getOwner();
    this.locationModelParameter = port.getLocationModelParameter();
  }

  /**
   * Creates a candidate for a new port at the given place of the owner.
   * @param owner the owner of the new port
   * @param locationModelParameter where the new port goes
   */
  public DefaultPortCandidate(IPortOwner owner, IPortLocationModelParameter locationModelParameter) {
    this.port = null;
    this.owner = owner;
    this.locationModelParameter = locationModelParameter;
  }

  @Override
  public Object getCandidateTag() {
    return candidateTag;
  }

  /**
   * Sets the style of a port that {@link #createInstance} adds; <code>null</code> takes the graph's
   * default port style.
   */
  public void setStyle(IPortStyle value) {
    style = value;
  }

  @Override
  public PortCandidateValidity getValidity() {
    return validity;
  }

  /**
   * Returns this candidate: its place does not depend on the location.
   */
  @Override
  public IPortCandidate getPortCandidateAt(IInputModeContext context, PointD atLocation) {
    return this;
  }

  @Override
  public IPortLocationModelParameter getLocationModelParameter() {
    return locationModelParameter;
  }

  @Override
  public IPortOwner getOwner() {
    return owner;
  }

  /**
   * Returns the existing port, or <code>null</code> for a candidate of a new port.
   */
  @Override
  public IPort getInstance() {
    return port;
  }

  /**
   * Returns the existing port, or adds a new port with the set style, else the default port style,
   * to the graph of the context.
   * @throws IllegalStateException if a new port is needed and the context offers no graph
   */
  @Override
  public IPort createInstance(IInputModeContext context) {
    if (port != null) {
      return port;
    }
    IGraph graph = context != null ? context.lookup(IGraph.class) : null;
    if (graph == null) {
      throw new IllegalStateException("No graph to add the port to");
    }
    IPortStyle portStyle = style != null ? style : graph.getNodeDefaults().getPorts().getStyleInstance();
    return graph.addPort(owner, locationModelParameter, portStyle, candidateTag);
  }
}
