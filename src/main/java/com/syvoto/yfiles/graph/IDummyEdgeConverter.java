package com.syvoto.yfiles.graph;

import java.util.List;

/**
 * Decides how master edges whose ends are hidden in collapsed group nodes show in a folded graph,
 * and gives these dummy edges their appearance.
 */
public interface IDummyEdgeConverter
{
  /**
   * Adds the dummy edge for the given master edge to the view through the callback.
   * @param callback The callback that adds the dummy edge.
   * @param graph The folded graph.
   * @param masterEdge The master edge.
   * @param sourceNode The node of the view at the source end.
   * @param sourceDummy Whether the source end is a dummy node, not the master edge's own source.
   * @param targetNode The node of the view at the target end.
   * @param targetDummy Whether the target end is a dummy node, not the master edge's own target.
   * @return The dummy edge that represents the master edge.
   */
  IEdge addDummyEdge(IAddDummyEdgeCallback callback, IFoldedGraph graph, IEdge masterEdge, INode sourceNode, boolean sourceDummy, INode targetNode, boolean targetDummy);

  /**
   * Updates the appearance of the dummy edge after the master edges it stands for changed.
   */
  void changeDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback callback, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> masterEdges);

  /**
   * Gives a newly created dummy edge its initial appearance.
   */
  void createDummyEdgeAppearance(IChangeDummyEdgeAppearanceCallback callback, IFoldedGraph graph, IEdge dummyEdge, List<IEdge> masterEdges);
}
