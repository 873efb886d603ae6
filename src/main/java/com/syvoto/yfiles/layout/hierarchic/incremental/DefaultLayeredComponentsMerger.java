/*
 * Merges two layerings side by side with their first layers aligned: the nodes of source layer i
 * are appended to target layer i, and target layers are added at the end while the source has
 * more layers than the target.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;

/**
 * Merges layerings so that their top layers coincide.
 */
public class DefaultLayeredComponentsMerger implements ILayeredComponentsMerger {
  public DefaultLayeredComponentsMerger() {
  }

  @Override
  public void merge(LayoutGraph graph, ILayoutDataProvider ldp, ILayers source, ILayers target) {
    for (int i = 0; i < source.size(); i++) {
      ILayer sourceLayer = source.getLayer(i);
      while (target.size() <= i) {
        target.insert(sourceLayer.getType(), target.size());
      }
      ILayer targetLayer = target.getLayer(i);
      NodeList nodes = new NodeList(sourceLayer.getList().nodes());
      for (int j = 0, n = nodes.size(); j < n; j++) {
        Node node = nodes.popNode();
        sourceLayer.remove(node);
        targetLayer.add(node);
      }
    }
  }
}
