/*
 * Reorders the nodes inside each layer by the stored comparator without moving any node between
 * layers. The layers are sorted one after another from the first, and each sorted order is stored
 * in its layer before the next layer is sorted. The comparator is set through the setter and is
 * read on every sequenceNodeLayers call.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

/**
 * Sequencer that orders the nodes of each layer by a given comparator.
 */
public class GivenSequenceSequencer implements ISequencer {
  private Comparator sequenceComparator;

  public GivenSequenceSequencer() {
  }

  public void setSequenceComparator(Comparator sequenceComparator) {
    this.sequenceComparator = sequenceComparator;
  }

  @Override
  public void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider ldp, IItemFactory itemFactory) {
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      YList order = new YList(layer.getList().nodes());
      order.sort(sequenceComparator);
      layer.setNodeOrder(order);
    }
  }
}
