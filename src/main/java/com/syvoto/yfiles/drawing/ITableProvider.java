package com.syvoto.yfiles.drawing;

import com.syvoto.util.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ITable;

/**
 * Provides the table that a table node style draws for a node.
 */
public interface ITableProvider {
  /**
   * Gets the table for the given node, or {@code null} if there is none.
   */
  ITable getTable(INode node, ILookup context);
}
