package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectangleExtensions;
import com.syvoto.yfiles.graph.GroupedGraphExtensions;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.ITable;
import com.syvoto.yfiles.view.CanvasControl;

/**
 * Support for editing the tables of table nodes.
 */
public class TableEditorInputMode {
  /**
   * Finds the innermost node with a table whose layout contains the location. The graph is taken
   * from the context, else from the canvas's context.
   * @return the table node, or <code>null</code> if there is none at the location
   */
  public static INode findNodeAt(CanvasControl canvas, IInputModeContext context, PointD location) {
    IGraph graph = context != null ? context.lookup(IGraph.class) : null;
    if (graph == null && canvas != null) {
      graph = canvas.getCanvasContext().lookup(IGraph.class);
    }
    if (graph == null) {
      return null;
    }
    // children come before their parents, so the first hit is the innermost
    for (INode node : GroupedGraphExtensions.getGroupingSupport(graph).getDescendantsBottomUp(null)) {
      if (node.lookup(ITable.class) != null && RectangleExtensions.contains(node.getLayout(), location)) {
        return node;
      }
    }
    return null;
  }
}
