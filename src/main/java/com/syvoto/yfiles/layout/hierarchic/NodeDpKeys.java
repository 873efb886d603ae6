package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.NodeDpKey;

/**
 * This class provides the dp keys of the node data provider.
 */
class NodeDpKeys {
  /**
   * NodeDataProvider key constant named "Id2NodeDpKey"
   */
  static final NodeDpKey<Object> ID_TO_NODE_DPKEY = new NodeDpKey<Object>(NodeDpKeys.class, "Id2NodeDpKey");

  /**
   * NodeDataProvider key constant named "HeadTailDpKey"
   */
  static final NodeDpKey<Object> HEAD_TAIL_DPKEY = new NodeDpKey<Object>(NodeDpKeys.class, "HeadTailDpKey");
}
