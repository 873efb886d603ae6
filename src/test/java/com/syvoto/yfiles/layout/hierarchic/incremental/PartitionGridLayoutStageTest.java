/*
 * Checks that the partition-grid stage, with a hierarchic core, lays out a graph that has a
 * one-cell grid registered but no provider that assigns nodes to cells.
 */
package com.syvoto.yfiles.layout.hierarchic.incremental;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;

import org.junit.jupiter.api.Test;

class PartitionGridLayoutStageTest {

  @Test
  void aGridWithoutCellProviderIsLaidOut() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setSize(a, 30, 30);
    graph.setSize(b, 30, 30);
    graph.createEdge(a, b);
    // The same grid is returned for any lookup under the grid key.
    graph.addDataProvider(PartitionGrid.PARTITION_GRID_DPKEY,
        DataProviders.createConstantDataProvider(new PartitionGrid(1, 1)));

    PartitionGridLayoutStage stage = new PartitionGridLayoutStage();
    stage.setCoreLayouter(new IncrementalHierarchicLayouter());
    stage.doLayout(graph);

    // The edge from a to b still points downward, with b starting below a's bottom.
    assertTrue(graph.getY(a) + graph.getHeight(a) < graph.getY(b));
  }
}
