package com.syvoto.yfiles.graph;

/**
 * Gives the dummy nodes of a folded graph, which stand for collapsed group nodes of the master
 * graph, their appearance.
 */
public interface IDummyNodeConverter
{
  /**
   * Updates the appearance of the dummy node after its master node changed.
   */
  void changeDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph graph, INode dummyNode, INode masterNode);

  /**
   * Gives a newly created dummy node its initial appearance.
   */
  void createDummyNodeAppearance(IChangeDummyNodeAppearanceCallback callback, IFoldedGraph graph, INode dummyNode, INode masterNode);
}
