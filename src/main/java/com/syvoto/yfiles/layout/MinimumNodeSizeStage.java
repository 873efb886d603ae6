/*
 * Temporarily raises node sizes to a minimum width and height so the core layout sees nodes of at
 * least that size, then restores the original sizes afterwards. Nodes below the minimum are
 * enlarged, recorded in a list and have their original size kept in a node map. After
 * applyLayoutCore, each recorded node gets its old size back, centered on the position the core
 * layout assigned, and the map is disposed.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * Asserts that node sizes are above certain specified minimum values before
 * core layout.
 * Works with any number of node labels.
 */
public class MinimumNodeSizeStage extends AbstractLayoutStage
  {
    private double minWidth;
    private double minHeight;

    /**
     * Constructs a new stage with the specified core layout and the specified
     * minimum width and height.
     * @param layout the core layout to be run after the node sized are modified
     * @param minWidth minimum width of the nodes.
     * @param minHeight minimum height of the nodes
     */
    public MinimumNodeSizeStage(ILayoutAlgorithm layout, double minWidth, double minHeight)
    {
      // No core layout is passed to the superclass; the given one is set afterwards through
      // setCoreLayout.
      super((ILayoutAlgorithm) null);
      this.minHeight = minHeight;
      this.minWidth = minWidth;
      setCoreLayout(layout);
    }

    /**
     * Constructs a new stage with the specified core layout
     * and a default minimum node size of 1 unit each.
     * @param layout the core layout to be invoked after node sizes have been modified
     */
    public MinimumNodeSizeStage(ILayoutAlgorithm layout)
    {
      this(layout, 1.0, 1.0);
    }

    public void applyLayout(LayoutGraph graph)
    {
      INodeMap originalSize = graph.createNodeMap();
      NodeList sizeList = new NodeList();
      {
        INodeCursor nc = graph.getNodeCursor();
        for (; nc.ok(); nc.next())
        {
          Node n = nc.node();
          YDimension dims = graph.getSize(n);
          // Width and height are checked separately and each is raised only to its own minimum:
          // with minimum 1x1, a 40x0 node becomes 40x1.
          if (dims.getWidth() < minWidth || dims.getHeight() < minHeight) {
            // O.k. we must change.
            originalSize.set(n, dims);
            graph.setSize(n, Math.max(minWidth, dims.getWidth()), Math.max(minHeight, dims.getHeight()));
            sizeList.add(n);
          }
        }
      }
      applyLayoutCore(graph);
      // Only enlarged nodes are revisited; keeping the center means the example node shrinks back
      // to 40x0 symmetrically around where the 40x1 box was placed.
      for (INodeCursor nc = sizeList.nodes(); nc.ok(); nc.next())
      {
        Node n = nc.node();
        YDimension dims = (YDimension) originalSize.get(n);
        YPoint oldCenter = graph.getCenter(n);
        graph.setSize(n, dims);
        graph.setCenter(n, oldCenter);
      }
      graph.disposeNodeMap(originalSize);
    }
  }
