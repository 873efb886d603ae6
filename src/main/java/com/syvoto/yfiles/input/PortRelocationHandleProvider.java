/*
 * Supplies the handles for one edge: it returns the handles from the edge style's renderer plus a
 * relocation handle for each end, all built through one overridable factory method. getHandle uses
 * that same factory for a single end, so overriding createPortRelocationHandle changes both paths
 * and can suppress an end by returning null.
 */
package com.syvoto.yfiles.input;

import com.syvoto.util.CollectionExtensions;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.model.IModelItem;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Provides move handles that can be used to relocate the ports of an
 * edge.
 */
public class PortRelocationHandleProvider implements IHandleProvider,IEdgePortHandleProvider {

  protected final IGraph graph;
  protected final IEdge edge;

  /**
   * Creates a new instance with the given graph and edge.
   * @param canvas The graph containing <code>edge</code>.
   * @param edge The edge for which the handles should be provided.
   */
  public PortRelocationHandleProvider(IGraph canvas, IEdge edge) {
    this.graph = canvas;
    this.edge = edge;
  }

  /**
   * Gets the handles of the handle provider of the edge's style.
   * Further adds a {@link PortRelocationHandle} for the source end and the target end.
   */
  @Override
  public Collection<IHandle> getHandles(IInputModeContext context) {
    ArrayList<IHandle> handles = new ArrayList<IHandle>(2);
    // The style's renderer context is asked for its handle provider, so bend or other style
    // handles come first and the two end handles follow.
    IHandleProvider defaultHandleProvider = edge.getStyle().getRenderer().getContext(edge, edge.getStyle()).lookup(IHandleProvider.class);
    if(defaultHandleProvider != null) {
      CollectionExtensions.addAll(handles, defaultHandleProvider.getHandles(context));
    }
    // A null from the factory leaves out that end's handle.
    IHandle sourceHandle = createPortRelocationHandle(graph, edge, true);
    if(sourceHandle != null) {
      handles.add(sourceHandle);
    }
    IHandle targetHandle = createPortRelocationHandle(graph, edge, false);
    if(targetHandle != null) {
      handles.add(targetHandle);
    }
    return handles;
  }

  /**
   * Creates a handle for the specified <code>edge</code> end.
   * <p>
   * The default creates a {@link PortRelocationHandle} for the specified end.
   * Adjust this to use a different handle instance or to disable the
   * creation of one of the handles.
   * </p>
   */
  protected IHandle createPortRelocationHandle(IGraph canvas, IEdge edge, boolean sourceEnd) {
    return new PortRelocationHandle(canvas, edge, sourceEnd);
  }

  /**
   * Gets the handle to use for an edge end.
   * <p>
   * The default implementation calls {@link #createPortRelocationHandle(IGraph, IEdge, boolean)}
   * </p>
   * @param context
   *          the context to retrieve optional additional information from.
   * @param edge
   *          the edge for which to provide a handle.
   * @param sourceEnd
   *          specifies which end of the edge should be considered.
   * @return the handle for the edge end or <code>null</code> if
   *         no such handle is available.
   */
  @Override
  public final IHandle getHandle(IInputModeContext context, IEdge edge, boolean sourceEnd) {
    // The context is not used, and the edge argument is passed through instead of the stored
    // field, together with the stored graph.
    return createPortRelocationHandle(graph, edge, sourceEnd);
  }
}
