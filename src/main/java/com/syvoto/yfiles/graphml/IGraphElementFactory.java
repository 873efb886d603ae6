package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.IPortOwner;

/**
 * Creates the graph items that the elements of a GraphML document describe, in the graph of the
 * parse context.
 */
public interface IGraphElementFactory {
  /**
   * Creates the node of the current <code>node</code> element.
   * @param context the context of the read
   * @return the node
   */
  INode createNode(IParseContext context);

  /**
   * Creates the edge of the current <code>edge</code> element.
   * @param context the context of the read
   * @param sourceNode the source node
   * @param sourcePort the source port, or <code>null</code> if the element names none
   * @param targetNode the target node
   * @param targetPort the target port, or <code>null</code> if the element names none
   * @return the edge
   */
  IEdge createEdge(IParseContext context, INode sourceNode, IPort sourcePort, INode targetNode, IPort targetPort);

  /**
   * Adds the port of the current <code>port</code> element to its owner.
   * @param context the context of the read
   * @param owner the owner of the port
   * @return the port
   */
  IPort addPort(IParseContext context, IPortOwner owner);
}
