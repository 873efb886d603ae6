/*
 * Assigns every node the layer given by the integer id it carries under LAYER_ID_DPKEY, keeping
 * the order of the ids but closing gaps so that layers run from 0. assignNodeLayer fetches the ids
 * and has normalize write the renumbered layers into the unlayered map. It then splices the edges
 * from EdgeSequenceBuilder.collectReversedEdges into backEdges. assignLayers delegates to an
 * EdgeReversingLayerer built around this instance.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.layout.LayoutGraph;

public class GivenLayersLayerer implements LayerIdAssigner, ILayerer {
    public static final NodeDpKey<Integer> LAYER_ID_DPKEY = new NodeDpKey<Integer>(GivenLayersLayerer.class, "LayerIdDpKey");

    /**
     * Renumber Nodes in the given graph to consecutive values so that they start at 0 and no
     * gaps in the numerical range exist.
     *
     * @return number of layers in the given graph.
     */
    public int normalize(Graph graph, IDataProvider layerId, IDataAcceptor normalizedLayerId) {
        // This check comes first because the code below reads nodes[0]; an empty graph yields zero
        // layers and writes nothing.
        if (graph.isEmpty()) {
            return 0;
        }

        Node[] nodes = graph.getNodeArray();
        // Sorting puts equal ids next to each other, so each gap is measured against the previous
        // node only.
        Comparators.sort(nodes, Comparators.createIntDataComparator(layerId));

        int offset = layerId.getInt(nodes[0]);
        int lastId = offset;
        for (int i = 0; i < nodes.length; i++) {
            int currentId = layerId.getInt(nodes[i]);
            int currentShift = currentId - lastId;
            // For ids 3, 3, 5, 9, offset starts at 3, becomes 4 at id 5 and 7 at id 9, which gives
            // layers 0, 0, 1, 2.
            if (currentShift > 1) {
                offset += (currentId - lastId - 1);
            }
            normalizedLayerId.setInt(nodes[i], currentId - offset);
            lastId = currentId;
        }
        // In that example this returns 9 - 7 + 1 = 3 layers.
        return lastId - offset + 1;
    }

    @Override
    public int assignNodeLayer(LayoutGraph graph, INodeMap unlayered, EdgeList backEdges) {
        if (graph.isEmpty()) {
            return 0;
        }
        IDataProvider givenLayer = graph.getDataProvider(LAYER_ID_DPKEY);
        if (givenLayer == null) {
            throw new IllegalArgumentException("Given graph does not yield LAYER_ID_KEY DataProvider");
        }
        int layerCount = normalize(graph, givenLayer, unlayered);
        backEdges.splice(EdgeSequenceBuilder.collectReversedEdges(graph, unlayered));
        return layerCount;
    }

    @Override
    public void assignLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider portCandidateFilter){
      new EdgeReversingLayerer(this).assignLayers(graph, layers, portCandidateFilter);
    }
}
