package com.syvoto.yfiles.graph;

/**
 * Passed to a folding edge converter while it converts one master edge: it adds the master edge to
 * the view as an edge of its own or merges it into a folding edge that the view already holds.
 */
public interface IFoldingEdgeFactory
{
  /**
   * Adds the master edge to the view as a separate folding edge between the given ports.
   */
  IEdge addAsSeparateEdge(IPort sourcePort, IPort targetPort);

  /**
   * Merges the master edge into the given folding edge of the view.
   */
  IEdge addToExistingFoldingEdge(IEdge foldingEdge);

  /**
   * Gets the folding edges of the view that connect the same end nodes as the master edge.
   */
  Iterable<IEdge> getExistingFoldingEdges(boolean ignoreDirection);
}
