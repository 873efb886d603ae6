package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

/**
 * Base class of converters that turn the master edges of collapsed groups into folding edges of a
 * {@link IFoldingView}. It holds the port location parameters for the ends of new folding edges
 * and whether their bends are reset.
 */
public abstract class AbstractFoldingEdgeConverter
{
  private IPortLocationModelParameter sourcePortLocationParameter;
  private IPortLocationModelParameter targetPortLocationParameter;
  private boolean bendsResetting;

  /**
   * Sets the port location parameter of the source port of new folding edges.
   */
  public final void setSourcePortLocationParameter(IPortLocationModelParameter value) {
    this.sourcePortLocationParameter = value;
  }

  /**
   * Gets the port location parameter of the source port of new folding edges.
   */
  public final IPortLocationModelParameter getSourcePortLocationParameter() {
    return this.sourcePortLocationParameter;
  }

  /**
   * Sets the port location parameter of the target port of new folding edges.
   */
  public final void setTargetPortLocationParameter(IPortLocationModelParameter value) {
    this.targetPortLocationParameter = value;
  }

  /**
   * Gets the port location parameter of the target port of new folding edges.
   */
  public final IPortLocationModelParameter getTargetPortLocationParameter() {
    return this.targetPortLocationParameter;
  }

  /**
   * Sets whether the bends of folding edges are reset.
   */
  public final void setBendsResettingEnabled(boolean value) {
    this.bendsResetting = value;
  }

  /**
   * Gets whether the bends of folding edges are reset.
   */
  public final boolean isBendsResettingEnabled() {
    return this.bendsResetting;
  }

  /**
   * Adds the folding edge that represents the given master edge to the view, through the factory.
   */
  public abstract IEdge addFoldingEdge(IFoldingEdgeFactory factory, IFoldingView foldingView, IEdge edge, INode orgSource, boolean hideSource, INode orgTarget, boolean hideTarget);
}
