package com.syvoto.yfiles.graph;

/**
 * Handed by the folded graph to an {@link IDummyEdgeConverter}, which calls it to add the dummy
 * edge that stands for a master edge in the view.
 */
public interface IAddDummyEdgeCallback
{
  /**
   * Adds the master edge as a dummy edge of its own between the given ports of the view.
   * A <code>null</code> port lets the folded graph create or choose the port at that end.
   * @return The new dummy edge.
   */
  IEdge addAsSeparateEdge(IPort sourcePort, IPort targetPort);

  /**
   * Lets the given existing dummy edge stand for the master edge, too.
   * @return The dummy edge that now represents the master edge.
   */
  IEdge addToExistingDummy(IEdge dummyEdge);

  /**
   * Gets the dummy edges of the view that already connect the same source and target nodes as the
   * master edge would.
   * @param ignoreDirection Whether dummy edges that connect them the other way round count, too.
   */
  Iterable<IEdge> getExistingDummyEdges(boolean ignoreDirection);
}
