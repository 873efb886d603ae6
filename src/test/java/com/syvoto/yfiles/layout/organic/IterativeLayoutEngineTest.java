/*
 * Runs the iterative engine in incremental mode with a max time of 0 on two nodes that start 1000
 * apart and share one edge. The edge force must have drawn them within 500, which shows that
 * iterations actually ran.
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import org.junit.jupiter.api.Test;

class IterativeLayoutEngineTest {

  @Test
  void iteratesWithoutTimeLimit() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.setCenter(a, 0, 0);
    graph.setCenter(b, 1000, 0);
    graph.createEdge(a, b);

    IterativeLayoutEngine engine = new IterativeLayoutEngine(true);
    engine.setParameters(new GroupAwareForces(false));
    engine.setIncrementalModeEnabled(true);
    IterationSettings settings = new IterationSettings();
    // A max time of 0 must still allow iterations. Otherwise the nodes would stay 1000 apart and
    // the assertion below would fail.
    settings.setMaxTime(0);
    engine.setIterationSettings(settings);
    engine.applyLayoutCore(graph);

    double distance = Math.hypot(graph.getCenterX(b) - graph.getCenterX(a),
        graph.getCenterY(b) - graph.getCenterY(a));
    assertTrue(distance < 500, "distance " + distance);
  }
}
