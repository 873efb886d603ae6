package com.syvoto.yfiles.graph;

/**
 * The {@link IPortSelectionTester} of a node, for the ports of that node.
 */
class NodePortSelectionTester implements IPortSelectionTester
{
  private final INode node;

  NodePortSelectionTester(final INode node) {
    this.node = node;
  }
}
