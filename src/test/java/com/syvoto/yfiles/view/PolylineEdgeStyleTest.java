/*
 * Each test builds its graph and style on the FX thread through FxThread.call and asserts on what
 * that call returns. The hit test probes points on and off the bent edge. The bridge test flattens
 * the created visual into its path elements before it checks their coordinates.
 */
package com.syvoto.yfiles.view;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.canvas.FxThread;
import com.syvoto.yfiles.geometry.GeneralPath;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.styles.PolylineEdgeStyle;
import com.syvoto.yfiles.view.input.IHitTestable;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.IInputModeContext;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.paint.Color;
import javafx.scene.shape.CubicCurveTo;
import javafx.scene.shape.LineTo;
import javafx.scene.shape.Path;
import javafx.scene.shape.PathElement;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The newer generation's polyline edge style on edges of a graph: its renderer hit tests the edge
 * along its bends, and draws a bridge where the edge crosses an obstacle of the BridgeManager of
 * the render pass (needs a display, Xvfb in CI).
 */
class PolylineEdgeStyleTest {
  @BeforeAll
  static void startFx() {
    FxThread.start();
  }

  /**
   * Each end node is a 10 by 10 box centered on the given point, and the bends are inserted in the
   * given order by index.
   */
  private static IEdge createEdge(IGraph graph, PointD source, PointD target, PointD... bends) {
    INode first = graph.createNode(new RectD(source.x - 5, source.y - 5, 10, 10), graph.getNodeDefaults().getStyleInstance(), null);
    INode second = graph.createNode(new RectD(target.x - 5, target.y - 5, 10, 10), graph.getNodeDefaults().getStyleInstance(), null);
    IEdge edge = graph.createEdge(first, second);
    for (int i = 0; i < bends.length; i++) {
      graph.addBend(edge, i, bends[i]);
    }
    return edge;
  }

  @Test
  void theEdgeIsHitAlongItsSegmentsOnly() throws Exception {
    FxThread.call(() -> {
      IGraph graph = new DefaultGraph();
      IEdge edge = createEdge(graph, new PointD(0, 0), new PointD(200, 0), new PointD(100, 100));
      PolylineEdgeStyle style = new PolylineEdgeStyle();
      style.setPen(new Pen(Color.BLACK, 2));
      // Hit testing here needs no canvas; the context only supplies a hit radius of 2 at zoom 1.
      IInputModeContext context = new TestContext(null, 2);

      IHitTestable hitTestable = style.getRenderer().getHitTestable(edge, style);
      // on the segment (0,0)-(100,100) and near (100,100)-(200,0)
      assertTrue(hitTestable.isHit(context, new PointD(50, 50)));
      // (151, 51) is |151 + 51 − 200| / √2 ≈ 1.41 from the line x + y = 200 through (100, 100) and
      // (200, 0), which is inside the radius of 2.
      assertTrue(hitTestable.isHit(context, new PointD(151, 51)));
      // the straight line between the ends is no part of the edge
      assertFalse(hitTestable.isHit(context, new PointD(100, 0)));
      // (50, 60) is 10 / √2 ≈ 7.07 from the line y = x, which is outside the radius.
      assertFalse(hitTestable.isHit(context, new PointD(50, 60)));
      return null;
    });
  }

  @Test
  void aBridgeIsDrawnWhereTheEdgeCrossesAnObstacle() throws Exception {
    List<PathElement> elements = FxThread.call(() -> {
      IGraph graph = new DefaultGraph();
      IEdge edge = createEdge(graph, new PointD(0, 200), new PointD(200, 200));
      PolylineEdgeStyle style = new PolylineEdgeStyle();
      style.setPen(new Pen(Color.BLACK, 1));

      // The BridgeManager is bound to the canvas, and its one obstacle is a vertical line at x 100
      // from y 150 to 250 that crosses the horizontal edge at y 200.
      CanvasControl canvas = new CanvasControl();
      BridgeManager bridgeManager = new BridgeManager();
      bridgeManager.setCanvasControl(canvas);
      bridgeManager.addObstacleProvider(c -> {
        GeneralPath line = new GeneralPath();
        line.moveTo(100, 150);
        line.lineTo(100, 250);
        return line;
      });
      // Firing the prepare event lets listeners extend the render context; the assertion confirms
      // the bridge manager can be looked up from it before the visual is created.
      RenderContextEvent prepare = new RenderContextEvent(canvas.createRenderContext());
      canvas.fireEvent(prepare);
      IRenderContext context = prepare.getContext();
      assertTrue(context.lookup(BridgeManager.class) == bridgeManager);

      Node visual = style.getRenderer().getVisualCreator(edge, style).createVisual(context);
      List<PathElement> result = new ArrayList<PathElement>();
      collectPathElements(visual, result);
      return result;
    });
    // a straight line to the bridge start, the bridge over the crossing at x 100, then on to the end
    List<PathElement> drawn = new ArrayList<PathElement>();
    // Keeps only line and cubic segments, dropping the initial move and any other element kinds.
    for (PathElement element : elements) {
      if (element instanceof LineTo || element instanceof CubicCurveTo) {
        drawn.add(element);
      }
    }
    assertEquals(3, drawn.size());
    // The line stops at 95 and the bridge ends at 105, 5 on each side of the crossing at x 100,
    // back at y 200 before the last line runs to 200.
    assertEquals(95, ((LineTo) drawn.get(0)).getX(), 1e-9);
    CubicCurveTo bridge = (CubicCurveTo) drawn.get(1);
    assertEquals(105, bridge.getX(), 1e-9);
    assertEquals(200, bridge.getY(), 1e-9);
    // the default bridge bulges upwards
    assertTrue(bridge.getControlY1() < 200 && bridge.getControlY2() < 200);
    assertEquals(200, ((LineTo) drawn.get(2)).getX(), 1e-9);
  }

  /**
   * Walks the node tree depth first and appends each Path's elements in child order.
   */
  private static void collectPathElements(Node node, List<PathElement> result) {
    if (node instanceof Path) {
      result.addAll(((Path) node).getElements());
    } else if (node instanceof Parent) {
      for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
        collectPathElements(child, result);
      }
    }
  }

  /**
   * Minimal input mode context for the hit test: fixed zoom 1, a chosen hit radius, no parent mode
   * and an empty lookup.
   */
  private static final class TestContext implements IInputModeContext {
    private final CanvasControl canvas;
    private final double hitTestRadius;

    TestContext(CanvasControl canvas, double hitTestRadius) {
      this.canvas = canvas;
      this.hitTestRadius = hitTestRadius;
    }

    public IInputMode getParentInputMode() {
      return null;
    }

    public double getZoom() {
      return 1;
    }

    public double getHitTestRadius() {
      return hitTestRadius;
    }

    public CanvasControl getCanvasControl() {
      return canvas;
    }

    public <T> T lookup(Class<T> type) {
      return ILookup.EMPTY.lookup(type);
    }
  }
}
