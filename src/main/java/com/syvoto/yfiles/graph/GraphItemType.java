package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.model.IModelItem;

/**
 * Classifies the items of a graph by their {@link GraphItemTypes}.
 */
public final class GraphItemType
{
  private GraphItemType() {
  }

  /**
   * Determines whether the kind of the given item is one of the given types.
   * @param types The types, possibly combined.
   * @param item The item.
   * @return <code>false</code> for an item that is no node, edge, label, port or bend.
   */
  public static boolean is(GraphItemTypes types, IModelItem item) {
    GraphItemTypes type = getItemType(item);
    return !type.equals(GraphItemTypes.NONE) && types.and(type).equals(type);
  }

  private static GraphItemTypes getItemType(IModelItem item) {
    if (item instanceof INode) {
      return GraphItemTypes.NODE;
    }
    if (item instanceof IEdge) {
      return GraphItemTypes.EDGE;
    }
    if (item instanceof ILabel) {
      return ((ILabel) item).getOwner() instanceof IEdge ? GraphItemTypes.EDGE_LABEL : GraphItemTypes.NODE_LABEL;
    }
    if (item instanceof IPort) {
      return GraphItemTypes.PORT;
    }
    if (item instanceof IBend) {
      return GraphItemTypes.BEND;
    }
    return GraphItemTypes.NONE;
  }
}
