/*
 * Converts hidden edges into dummy edges so that several of them between the same pair of
 * endpoints share one dummy edge. addDummyEdge asks the callback for dummy edges that already
 * connect the endpoints, passing along the direction-ignoring flag, and merges into the first one
 * it gets. Only when there is none does it fall back to addFirstSeparateEdge, which subclasses can
 * override to give the new edge bends. The constructor switches on the port and bend resetting
 * inherited from the base converter.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.util.Bridge;
import com.syvoto.util.CollectionExtensions;
import com.syvoto.util.Enumerator;

/**
 * This implementation of {@link AbstractDummyEdgeConverter} merges multiple hidden edges into a single collapsed edge
 * between the same pair of endpoints.
 */
public class MergingDummyEdgeConverter extends AbstractDummyEdgeConverter
{
  /**
   * Handed to the callback on every lookup of existing dummy edges. It starts as false, so edge
   * direction matters until this is enabled.
   */
  private boolean edgeDirectionIgnoring;

  /**
   * Initializes a new instance of the {@link MergingDummyEdgeConverter} class.
   */
  public MergingDummyEdgeConverter()
  {
    // Both resetting options are switched on here; a caller can still turn them off through the
    // inherited setters after construction.
    setDummyPortsResettingEnabled(true);
    setBendsResettingEnabled(true);
  }

  /**
   * Gets whether the direction of existing edges is ignored when looking for an edge to merge with.
   *
   * @return {@code true} to ignore the edge ordering; {@code false} otherwise.
   */
  public final boolean isEdgeDirectionIgnoringEnabled()
  {
    return edgeDirectionIgnoring;
  }

  /**
   * Sets whether the direction of existing edges is ignored when looking for an edge to merge with.
   *
   * @param edgeDirectionIgnoring {@code true} to ignore the edge ordering; {@code false} otherwise.
   */
  public final void setEdgeDirectionIgnoringEnabled(boolean edgeDirectionIgnoring)
  {
    this.edgeDirectionIgnoring = edgeDirectionIgnoring;
  }

  /**
   * <p>
   * Adds a new dummy edge between the given nodes if no existing edge can be updated.
   * </p>
   * <p>
   * Implementations should call the given {@link IAddDummyEdgeCallback callback} such that edges can be merged, if
   * necessary.
   * </p>
   *
   * @param callback the controller between the folded graph and this method to handle node matchings, traces, and so on
   * @param foldedGraph The {@link IFoldedGraph}
   * @param edge The edge to translate.
   * @param orgSource The original source node of the edge.
   * @param hideSource Whether the source has been hidden.
   * @param orgTarget The original target node of the edge.
   * @param hideTarget Whether the target has been hidden.
   * @return The merged or created edge
   */
  @Override
  public IEdge addDummyEdge(IAddDummyEdgeCallback callback, IFoldedGraph foldedGraph, IEdge edge, INode orgSource, boolean hideSource, INode orgTarget, boolean hideTarget)
  {
    // The callback's result is wrapped twice to obtain an Enumerator, and only its first element
    // is read. The order the callback supplies therefore decides which existing dummy edge absorbs
    // the new one.
    Enumerator existingEdges = Bridge.wrapIterator(CollectionExtensions.getEnumerator((Iterable) Bridge.wrapIterable(callback.getExistingDummyEdges(this.edgeDirectionIgnoring))));
    if (existingEdges.moveNext()) {
        // No new edge is created on this path; the result is whatever the callback returns for the
        // chosen existing dummy.
        return callback.addToExistingDummy( (IEdge) existingEdges.current() );

    }
    // Reached only when the callback yields no existing dummy edge for these endpoints.
    return this.addFirstSeparateEdge(callback, foldedGraph, edge, orgSource, hideSource, orgTarget, hideTarget);
  }

  /**
   * <p>
   * This method is called by
   * {@link #addDummyEdge(IAddDummyEdgeCallback, IFoldedGraph, IEdge, INode, boolean, INode, boolean)}
   * if no existing edge can be updated.
   * </p>
   * <p>
   * It adds a new dummy edge between the given nodes if no existing edge can be updated.
   * </p>
   * <p>
   * Implementations should call the given {@link IAddDummyEdgeCallback callback} such that edges can be merged, if
   * necessary.
   * </p>
   * <p>
   * The default implementation adds a new edge without any bends. This method may be overridden in implementations to
   * draw dummy edges along the original edges (i.e. with bends).
   * </p>
   *
   * @param callback the controller between the folded graph and this method to handle node matchings, traces, and so on
   * @param foldedGraph The {@link IFoldedGraph}
   * @param edge The edge to translate.
   * @param orgSource The original source node of the edge.
   * @param hideSource Whether the source has been hidden.
   * @param orgTarget The original target node of the edge.
   * @param hideTarget Whether the target has been hidden.
   * @return The merged or created edge
   * @see #addDummyEdge(IAddDummyEdgeCallback, IFoldedGraph, IEdge, INode, boolean, INode, boolean)
   */
  protected IEdge addFirstSeparateEdge(IAddDummyEdgeCallback callback, IFoldedGraph foldedGraph, IEdge edge, INode orgSource, boolean hideSource, INode orgTarget, boolean hideTarget)
  {
    // Passes null for both arguments to the callback; an override is the place to supply anything
    // else, such as bends that follow the original edge.
    return callback.addAsSeparateEdge(null, null);
  }
}
