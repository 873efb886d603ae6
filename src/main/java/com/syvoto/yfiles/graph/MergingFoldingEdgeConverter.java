/*
 * Converts hidden edges into folding edges so that several of them between the same pair of
 * endpoints collapse into one. addFoldingEdge asks the factory for folding edges that already
 * connect the endpoints, passing the direction-ignoring flag, and merges into the first result.
 * Only when none exists does it call addFirstSeparateEdge, the override point for giving a new
 * edge bends. The constructor anchors both port location parameters at the node centre and enables
 * bend resetting.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.IEnumerator;

/**
 * This implementation of {@link AbstractFoldingEdgeConverter} merges multiple hidden edges into a single collapsed edge
 * between the same pair of endpoints.
 */
public class MergingFoldingEdgeConverter extends AbstractFoldingEdgeConverter
{
  /**
   * Read on each addFoldingEdge call through its getter. It starts as false, so direction is taken
   * into account unless this is enabled.
   */
  private boolean edgeDirectionIgnoring;

  /**
   * Initializes a new instance of the {@link MergingFoldingEdgeConverter} class.
   */
  public MergingFoldingEdgeConverter()
  {
    // Source and target both use the node-centre anchored parameter of FreeNodePortLocationModel,
    // so the two ends are configured the same way.
    setSourcePortLocationParameter(FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    setTargetPortLocationParameter(FreeNodePortLocationModel.NODE_CENTER_ANCHORED);
    // Set in the constructor; callers can still change it through the inherited setter afterwards.
    setBendsResettingEnabled(true);
  }

  /**
   * Gets whether the direction of existing edges is ignored when looking for an edge to merge with.
   *
   * @return {@code true} to ignore the edge ordering; {@code false} otherwise.
   * @see #setEdgeDirectionIgnoringEnabled
   */
  public final boolean isEdgeDirectionIgnoringEnabled()
  {
    return edgeDirectionIgnoring;
  }

  /**
   * Sets whether the direction of existing edges is ignored when looking for an edge to merge with.
   *
   * @param edgeDirectionIgnoring {@code true} to ignore the edge ordering; {@code false} otherwise.
   * @see #isEdgeDirectionIgnoringEnabled
   */
  public final void setEdgeDirectionIgnoringEnabled(boolean edgeDirectionIgnoring)
  {
    this.edgeDirectionIgnoring = edgeDirectionIgnoring;
  }

  /**
   * <p>
   * Adds a new folding edge between the given nodes if no existing edge can be updated.
   * </p>
   * <p>
   * Implementation of the {@link AbstractFoldingEdgeConverter} that merges multiple hidden edges into a single
   * collapsed edge between the same pair of endpoints.
   * </p>
   *
   * @param factory the controller between the folding view and this method to handle node matchings, traces, and so on
   * @param foldingView The {@link IFoldingView}
   * @param edge The edge to translate.
   * @param orgSource The original source node of the edge.
   * @param hideSource Whether the source has been hidden.
   * @param orgTarget The original target node of the edge.
   * @param hideTarget Whether the target has been hidden.
   * @return The merged or created edge
   */
  @Override
  public IEdge addFoldingEdge(IFoldingEdgeFactory factory, IFoldingView foldingView, IEdge edge, INode orgSource, boolean hideSource, INode orgTarget, boolean hideTarget)
  {
    // The flag is read anew on every call, so changing it between calls affects which existing
    // edges are candidates for the next merge.
    IEnumerator existingEdges = CollectionExtensions.getEnumerator(factory.getExistingFoldingEdges(this.isEdgeDirectionIgnoringEnabled()));
    if (existingEdges.moveNext()) {
        // Only the first existing folding edge is used, so the factory's ordering decides the
        // merge target; nothing new is created on this path.
        return factory.addToExistingFoldingEdge((IEdge) existingEdges.current());
    }
    // Reached only when the factory reports no existing folding edge between these endpoints.
    return this.addFirstSeparateEdge(factory, foldingView, edge, orgSource, hideSource, orgTarget, hideTarget);
  }

  /**
   * <p>
   * This method is called by
   * {@link #addFoldingEdge(IFoldingEdgeFactory, IFoldingView, IEdge, INode, boolean, INode, boolean)}
   * if no existing edge can be updated.
   * </p>
   * <p>
   * Implementations should call the given {@link IFoldingEdgeFactory factory} such that edges can be merged, if
   * necessary.
   * </p>
   * <p>
   * The default implementation adds a new edge without any bends. This method may be overridden in implementations to
   * draw folding edges along the original edges (i.e. with bends).
   * </p>
   *
   * @param factory the controller between the folding view and this method to handle node matchings, traces, and so on
   * @param foldingView The {@link IFoldingView}
   * @param edge The edge to translate.
   * @param orgSource The original source node of the edge.
   * @param hideSource Whether the source has been hidden.
   * @param orgTarget The original target node of the edge.
   * @param hideTarget Whether the target has been hidden.
   * @return The merged or created edge
   * @see #addFoldingEdge(IFoldingEdgeFactory, IFoldingView, IEdge, INode, boolean, INode, boolean)
   */
  protected IEdge addFirstSeparateEdge(IFoldingEdgeFactory factory, IFoldingView foldingView, IEdge edge, INode orgSource, boolean hideSource, INode orgTarget, boolean hideTarget)
  {
    // Passes null for both arguments and adds no bends; a subclass overrides this method to route
    // the new edge differently.
    return factory.addAsSeparateEdge(null, null);
  }
}
