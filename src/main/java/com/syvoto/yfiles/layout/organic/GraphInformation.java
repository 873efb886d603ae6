package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;

/**
 * The node and edge information of the graph the {@link IterativeLayoutEngine} lays out.
 */
interface GraphInformation extends LayoutDataProvider {
  NodeInformation nodeInfo(Node node);

  EdgeInformation edgeInfo(Edge edge);
}
