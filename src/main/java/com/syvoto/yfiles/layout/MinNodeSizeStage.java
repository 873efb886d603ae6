/*
 * Enlarges every node narrower or lower than the configured minimum, runs the core layouter, then
 * shrinks those nodes back to their original size around the centers the core layouter gave them.
 * Only the enlarged nodes are recorded, in a node list plus a node map of their original sizes.
 * The map is disposed once sizes are restored.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YDimension;
import com.syvoto.yfiles.algorithms.YPoint;

/**
 * <p>
 * Asserts that node sizes are above a specified minimum size before
 * core layout.
 * </p>
 * <p>
 * Works with any number of node labels.
 * </p>
 * @see MinimumNodeSizeStage 
 */
public class MinNodeSizeStage extends AbstractLayoutStage
  {
    /**
     * Thresholds compared per axis; the one-argument constructor sets both to 1.0.
     */
    private double minWidth;
    private double minHeight;

    /**
     * Constructs a new stage with the specified core layouter and the specified
     * minimum width and height.
     * @param coreLayouter the core layouter to be run after the node sized are modified
     * @param minWidth minimum width of the nodes
     * @param minHeight minimum height of the nodes
     */
    public MinNodeSizeStage(ILayouter coreLayouter, double minWidth, double minHeight)
    {
      this.minHeight = minHeight;
      this.minWidth = minWidth;
      setCoreLayouter(coreLayouter);
    }

    /**
     * Constructs a new stage with the specified core layouter with default minimum size of one.
     * @param coreLayouter the core layouter to be run after the node sizes have been modified
     */
    public MinNodeSizeStage(ILayouter coreLayouter)
    {
      this(coreLayouter, 1.0, 1.0);
    }

    public boolean canLayout(LayoutGraph graph)
    {
      // Whether the graph can be laid out is decided entirely by the core layouter.
      return canLayoutCore(graph);
    }

    public void doLayout(LayoutGraph graph)
    {
      INodeMap originalSize = graph.createNodeMap();
      NodeList sizeList = new NodeList();
      {
        INodeCursor nc = graph.getNodeCursor();
        for (; nc.ok(); nc.next())
        {
          Node n = nc.node();
          YDimension dims = graph.getSize(n);
          // Either axis below its minimum triggers a change, but each axis only grows to its own
          // minimum: with minimum 1x1, a 0.5x20 node becomes 1x20.
          if (dims.getWidth() < minWidth || dims.getHeight() < minHeight) {
            // o.k. we must change.
            originalSize.set(n, dims);
            graph.setSize(n, Math.max(minWidth, dims.getWidth()), Math.max(minHeight, dims.getHeight()));
            sizeList.add(n);
          }
        }
      }
      doLayoutCore(graph);
      // Restores the original size around the laid-out center, so the example node returns to
      // 0.5x20, centered where its 1x20 box ended up.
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
