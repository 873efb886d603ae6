package com.syvoto.yfiles.layout.orthogonal;

/**
 * A data object that is told the hierarchy node it was created for and the {@link TreeNodeMap}
 * that holds it.
 */
interface TreeNodeBinding {

  public void setNode(HierarchyNode node);

  public void setTreeMap(TreeNodeMap treeMap);
}
