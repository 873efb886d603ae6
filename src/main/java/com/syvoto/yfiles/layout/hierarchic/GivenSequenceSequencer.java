/*
 * Reorders the nodes inside each layer by the stored comparator without moving any node between
 * layers. The comparator is set through the constructor or the setter and is read on every
 * sequenceNodeLayers call.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.Comparator;

public class GivenSequenceSequencer implements ISequencer {
    private Comparator<Object> sequenceComparator;

    public GivenSequenceSequencer() {
        this((Comparator<Object>)null);
    }

    public GivenSequenceSequencer(Comparator<Object> comparator) {
        this.setSequenceComparator(comparator);
    }

    public Comparator<Object> getSequenceComparator() {
        return this.sequenceComparator;
    }

    public void setSequenceComparator(Comparator<Object> value) {
        this.sequenceComparator = value;
    }

    @Override
    public void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider sequenceData, IItemFactory models) {
        for (int i = 0; i < layers.size(); i++) {
            // The layer's nodes are sorted in a separate list built from its cursor, and that list
            // then becomes the layer's node order.
            YList l = new YList(layers.getLayer(i).getList().cursor());
            l.sort(sequenceComparator);
            layers.getLayer(i).setNodeOrder(l);
        }
    }
}
