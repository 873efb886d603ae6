package com.syvoto.yfiles.layout.multipage;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;

/**
 * Gives the information a multi-page layout keeps about the nodes, edges and labels of a graph.
 */
public interface IElementInfoManager {

    INodeInfo getNodeInfo(Node node);

    IEdgeInfo getEdgeInfo(Edge edge);

    INodeLabelInfo getNodeLabelInfo(INodeLabelLayout label);

    IEdgeLabelInfo getEdgeLabelInfo(IEdgeLabelLayout label);
}
