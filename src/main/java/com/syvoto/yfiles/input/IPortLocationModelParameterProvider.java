package com.syvoto.yfiles.input;

import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortLocationModel;
import com.syvoto.yfiles.graph.IPortLocationModelParameter;

/**
 * An interface for retrieving valid parameters for a {@link IPortLocationModel}.
 */
public interface IPortLocationModelParameterProvider {
  /**
   * Asks for location parameters for the given location model.
   * @param port The port in question.
   * @param locationModel The model to retrieve parameters for.
   * @return The location parameters.
   */
  public Iterable<IPortLocationModelParameter> getParameters(IPort port, IPortLocationModel locationModel);
}
