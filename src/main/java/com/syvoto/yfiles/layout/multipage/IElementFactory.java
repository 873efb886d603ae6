package com.syvoto.yfiles.layout.multipage;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

/**
 * Creates the special nodes and edges of the page graphs: connectors for edges that lead to
 * another page, proxies of nodes of other pages and the references to them.
 */
public interface IElementFactory {

    Edge createConnectorEdge(LayoutContext context, Node source, Node target, Object originalId, boolean keepDirection);

    Node createConnectorNode(LayoutContext context, YList connectedNodes, Object originalNodeId);

    Node createProxyReferenceNode(LayoutContext context, Object originalNodeId);

    Node createProxyNode(LayoutContext context, Object originalNodeId);

    Edge createProxyReferenceEdge(LayoutContext context, Node referencedNode, Node referenceNode, Object originalNodeId);

    Edge createProxyEdge(LayoutContext context, Node source, Node target, Object edgeId, Object nodeId);
}
