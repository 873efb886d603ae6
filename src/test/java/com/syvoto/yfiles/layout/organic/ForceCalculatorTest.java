/*
 * Exercises single force calculators and the smooth location transfer on hand-made inputs with
 * known numeric results. The node helper returns fixed positions. The context helper returns a
 * scale plus a proxy data provider that answers only three queries. Each test seeds a
 * ForceAccumulator, runs one calculation, and checks the exact components that result.
 */
package com.syvoto.yfiles.layout.organic;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRandom;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class ForceCalculatorTest {

  /**
   * Returns a layout node with a fixed center and grouping flag. The center is built once and the
   * same object is handed back on every call.
   */
  private static LayoutNode node(double x, double y, double z, boolean grouped) {
    ForceResult center = new ForceResult(x, y, z);
    return new LayoutNode() {
      public ForceResult getCenter() { return center; }
      public boolean isGrouped() { return grouped; }
    };
  }

  private static LayoutContext context(double forceScale, ForceResult origin, double weight, double mass) {
    // The dynamic proxy answers only getOrigin, getTotalWeight and getMass, so these are the only
    // provider queries the calculators under test may make.
    LayoutDataProvider provider = (LayoutDataProvider) Proxy.newProxyInstance(
        LayoutDataProvider.class.getClassLoader(), new Class<?>[] {LayoutDataProvider.class},
        (proxy, method, args) -> switch (method.getName()) {
          case "getOrigin" -> origin;
          case "getTotalWeight" -> weight;
          case "getMass" -> mass;
          // Any other provider call throws, which makes the test fail instead of silently getting
          // a default value.
          default -> throw new UnsupportedOperationException(method.getName());
        });
    return new LayoutContext() {
      // A new generator with seed 1 is returned on every call, so random draws repeat from one
      // call to the next.
      public YRandom getRandom() { return new YRandom(1); }
      public LayoutDataProvider getDataProvider() { return provider; }
      public double getForceScale() { return forceScale; }
      public double getProgress() { return 0; }
    };
  }

  @Test
  void springDampingScalesTheOffsetFromTheOrigin() {
    ForceAccumulator result = new ForceAccumulator();
    result.add(100, 100, 0);
    new SpringDampingCalculator().calculate(node(10, 20, 0, false),
        context(1, new ForceResult(4, 2, 0), 10, 2), result);
    // offset (6, 18) replaces what the accumulator held and is scaled by 0.2
    assertEquals(1.2, result.getX(), 1e-9);
    assertEquals(3.6, result.getY(), 1e-9);
  }

  @Test
  void zMinimizerPullsTowardsThePlaneAndScalesGroupedNodes() {
    ZMinimizer.GroupedZMinimizer minimizer = (ZMinimizer.GroupedZMinimizer) ZMinimizer.create(true);
    minimizer.setExponent(2);
    minimizer.setGroupingFactor(0.5);
    ForceAccumulator free = new ForceAccumulator();
    // A free node at z = 3, with force scale 2 and exponent 2, gets a z force of -12, pulling it
    // back towards z = 0.
    minimizer.calculate(node(0, 0, 3, false), context(2, null, 0, 0), free);
    assertEquals(-12, free.getZ(), 1e-9);
    ForceAccumulator grouped = new ForceAccumulator();
    grouped.add(4, 0, 0);
    minimizer.calculate(node(0, 0, 3, true), context(2, null, 0, 0), grouped);
    // For a grouped node, factor 0.5 halves the whole accumulator: the preloaded x of 4 becomes 2,
    // and the z force of -12 becomes -6.
    assertEquals(2, grouped.getX(), 1e-9);
    assertEquals(-6, grouped.getZ(), 1e-9);
  }

  @Test
  void smoothTransferMovesPartOfTheWayAndReportsTheLargestStep() {
    DefaultLayoutGraph graph = new DefaultLayoutGraph();
    Node moving = graph.createNode();
    Node near = graph.createNode();
    graph.setSize(moving, 20, 10);
    graph.setCenter(moving, 0, 0);
    graph.setCenter(near, 100, 100);
    // The moving node's engine position is (30, 40). Every other node, which here is only near,
    // gets (101, 100).
    OrganicLayoutEngine engine = n -> n == moving ? node(30, 40, 0, false) : node(101, 100, 0, false);
    // The moving node is 50 from its target at (30, 40). It ends at (6, 8): 10 units along the
    // direction (0.6, 0.8). That 10 is also the step returned.
    double step = new LocationTransfer.SmoothLocationTransfer(engine, graph).commitPositions(10, 0.5);
    assertEquals(10, step, 1e-9);
    assertEquals(6, graph.getCenterX(moving), 1e-9);
    assertEquals(8, graph.getCenterY(moving), 1e-9);
    // Near stays at x 100 even though its engine position is 1 away.
    assertEquals(100, graph.getCenterX(near), 1e-9);
  }
}
