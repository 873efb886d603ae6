/*
 * Sentinel that acts as both location model and location parameter, marking a port view state
 * whose location was not set. PortViewStateInputHandler compares against its two instances by
 * identity. Because getModel, clone and createParameter all return this, the sentinel keeps its
 * identity through any of those calls, and getLocation always reports the origin.
 */
package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.utils.Internal;

/**
 * Util for generalization of {@link PortViewStateInputHandler}.
 */
@Deprecated
@Internal
public final class PortViewStateNotSetParameter implements IPortLocationModelParameter, IPortLocationModel {
  /**
   * MODEL_INSTANCE and PARAMETER_INSTANCE are separate objects; PARAMETER_INSTANCE.getModel()
   * returns itself, not MODEL_INSTANCE.
   */
  static final IPortLocationModel MODEL_INSTANCE = new PortViewStateNotSetParameter();

  @Deprecated
  @Internal
  public static final IPortLocationModelParameter PARAMETER_INSTANCE = new PortViewStateNotSetParameter();

  private PortViewStateNotSetParameter() {

  }

  @Override
  public final PortViewStateNotSetParameter clone() { return this; }

  @Override
  public final IPortLocationModel getModel() { return this; }

  @Override
  public final boolean supports(IPortOwner owner) { return true; }

  @Override
  public final <TLookup> TLookup lookup(Class<TLookup> type) {
    return null;
  }

  @Override
  public final PointD getLocation(IPort port, IPortLocationModelParameter parameter) {
    return PointD.ORIGIN;
  }

  @Override
  public final IPortLocationModelParameter createParameter(IPortOwner owner, PointD layoutParameter) {
    return this;
  }

  @Override
  public final ILookup getContext(IPort port, IPortLocationModelParameter parameter) {
    return ILookup.EMPTY;
  }
}
