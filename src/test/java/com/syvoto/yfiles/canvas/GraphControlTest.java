/*
 * Builds a two-node graph in a GraphControl on the JavaFX thread and checks what its styles draw.
 * The test registers the tagnode template resource, sets the node, label and edge defaults, and
 * creates the nodes, labels and edge. It then places the control in a Scene and calls
 * updateVisuals. collect walks the resulting scene graph depth first. The loop sorts the visuals
 * into template nodes, text nodes and the wide edge path, and their items, texts, widths and edge
 * extent are compared with what the graph set up.
 */
package com.syvoto.yfiles.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.drawing.DefaultArrow;
import com.syvoto.yfiles.drawing.NodeTemplate;
import com.syvoto.yfiles.drawing.Pens;
import com.syvoto.yfiles.drawing.PolylineEdgeStyle;
import com.syvoto.yfiles.drawing.SimpleLabelStyle;
import com.syvoto.yfiles.drawing.TemplateNodeStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.system.TextFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.paint.Color;
import javafx.scene.shape.Path;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The plan view as the window sets it up: template nodes, polyline edges with the default arrow
 * and simple labels, drawn by a GraphControl on the JavaFX thread (needs a display, Xvfb in CI).
 */
class GraphControlTest {
  @BeforeAll
  static void startFx() {
    // This must run before any test body, because fx() posts its work through Platform.runLater,
    // which needs the platform started.
    FxThread.start();
  }

  @Test
  void twoLabelledNodesAndAnEdgeAreDrawnByTheirStyles() throws Exception {
    // The resource is registered under tagnode, the same name the TemplateNodeStyle is given
    // below, and this happens before any node is created.
    CanvasResources.getResources().put("tagnode", GraphControlTest.class.getResource("tagnode.fxml"));
    fx(() -> {
      GraphControl control = new GraphControl();
      IGraph graph = control.getGraph();
      graph.getNodeDefaults().setStyle(new TemplateNodeStyle("tagnode"));
      graph.getNodeDefaults().setSize(new SizeD(60, 30));
      graph.getNodeDefaults().getLabels().setStyle(new SimpleLabelStyle(new TextFormat(new Font("Arial", 10)), Color.BLACK));
      PolylineEdgeStyle edgeStyle = new PolylineEdgeStyle(Pens.getBlack());
      edgeStyle.setTargetArrow(DefaultArrow.DEFAULT);
      graph.getEdgeDefaults().setStyle(edgeStyle);
      // With the default 60 x 30 size, nodes centred at (30, 15) and (230, 15) span x 0..60 and
      // 200..260. The string passed here is the text the template's Label is expected to show.
      INode first = graph.createNode(new PointD(30, 15), "first");
      INode second = graph.createNode(new PointD(230, 15), "second");
      graph.addLabel(first, "A");
      graph.addLabel(second, "B");
      graph.createEdge(first, second);

      // The control is attached to a 400 x 300 scene before updateVisuals. The Scene itself is not
      // kept, because the control references it.
      new Scene(control, 400, 300);
      control.updateVisuals();

      List<Node> visuals = new ArrayList<Node>();
      collect(control, visuals);
      List<Object> templateItems = new ArrayList<Object>();
      List<String> templateTexts = new ArrayList<String>();
      List<String> texts = new ArrayList<String>();
      Bounds edgeBounds = null;
      for (Node visual : visuals) {
        if (visual instanceof NodeTemplate) {
          NodeTemplate template = (NodeTemplate) visual;
          templateItems.add(template.getItem());
          // The cast assumes that the template's first child is a Label.
          templateTexts.add(((Label) template.getChildren().get(0)).getText());
          assertEquals(60, template.getWidth(), 1e-9);
        } else if (visual instanceof Text) {
          texts.add(((Text) visual).getText());
        } else if (visual instanceof Path && visual.getLayoutBounds().getWidth() > 100) {
          // only the edge line spans the gap between the nodes
          edgeBounds = visual.getLayoutBounds();
        }
      }
      assertEquals(List.of(first, second), templateItems);
      assertEquals(List.of("first", "second"), templateTexts);
      assertTrue(texts.containsAll(List.of("A", "B")), texts.toString());
      // the line runs from border to border of the nodes (0..60 and 200..260), so the arrow at its
      // end is not hidden under the target node
      assertEquals(60, edgeBounds.getMinX(), 1);
      assertTrue(edgeBounds.getMaxX() < 200, edgeBounds.toString());
      return null;
    });
  }

  /**
   * Adds every descendant of parent in pre-order, each node before its own children, and leaves
   * out parent itself.
   */
  private static void collect(Parent parent, List<Node> result) {
    for (Node child : parent.getChildrenUnmodifiable()) {
      result.add(child);
      if (child instanceof Parent) {
        collect((Parent) child, result);
      }
    }
  }

  /**
   * Delegates to FxThread.call, which waits up to 30 seconds. An exception or failed assertion
   * inside the lambda comes back through the future and fails the test.
   */
  private static <T> T fx(Callable<T> action) throws Exception {
    return FxThread.call(action);
  }
}
