package com.syvoto.yfiles.layout.organic;

import com.syvoto.yfiles.algorithms.Node;

/**
 * A layout node that knows the graph node it stands for.
 */
interface NodeForceInfo extends LayoutNode {
  Node getNode();
}
