package com.syvoto.yfiles.graph;

/**
 * Classifies model items by their {@link GraphItemTypes}; {@link GraphItemTypes} delegates to it.
 */
final class GraphItemTypeSupport
{
  private GraphItemTypeSupport() {
  }

  /**
   * Returns the single type of the item; a label is a node label or an edge label by its owner.
   * @return {@link GraphItemTypes#NONE} for an item that is no node, edge, label, port or bend.
   */
  static GraphItemTypes getItemType(IModelItem item) {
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

  /**
   * Determines whether the type of the item is one of the given types.
   */
  static boolean is(GraphItemTypes types, IModelItem item) {
    GraphItemTypes type = getItemType(item);
    return !type.equals(GraphItemTypes.NONE) && types.and(type).equals(type);
  }

  /**
   * Determines whether at least one of the items is of one of the given types.
   */
  static boolean contains(GraphItemTypes types, Iterable<IModelItem> items) {
    for (IModelItem item : items) {
      if (is(types, item)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Determines whether none of the items is of one of the given types.
   */
  static boolean notContains(GraphItemTypes types, Iterable<IModelItem> items) {
    return !contains(types, items);
  }

  /**
   * Combines the types of all items.
   */
  static GraphItemTypes getItemTypes(Iterable<IModelItem> items) {
    GraphItemTypes result = GraphItemTypes.NONE;
    for (IModelItem item : items) {
      result = result.or(getItemType(item));
    }
    return result;
  }
}
