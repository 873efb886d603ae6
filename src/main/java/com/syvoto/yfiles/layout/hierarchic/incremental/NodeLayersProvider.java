package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Node;

/**
 Gives access to layer information for nodes.

 @see com.syvoto.yfiles.layout.hierarchic.incremental.ILayers
 */
interface NodeLayersProvider {
  /**
   Returns the layer information for the specified node.
   */
  ILayers getLayers(Node n);

}
