/*
 * Tests GraphEditorInputMode on a shown GraphControl: each test builds a stage with two nodes
 * joined by an edge, installs the mode with node creation off, fires synthetic mouse and
 * context-menu events at a world point on the first node or on empty canvas, and checks the
 * clicked, context-menu and tooltip item events together with selection and menu content. JavaFX
 * work is wrapped in fx, which hands a callable to FxThread.call and returns its result.
 */
package com.syvoto.yfiles.input;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.syvoto.yfiles.canvas.FxThread;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.model.IModelItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javafx.event.Event;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The mode as the window uses it: mouse events are fired on a shown GraphControl (under a display,
 * Xvfb in CI) and the item events of the mode are checked.
 */
class GraphEditorInputModeTest {
  private Stage stage;
  private GraphControl control;
  private GraphEditorInputMode mode;
  /**
   * The node under test; the point (120, 115) used below lies in its bounds, which span x 100..140
   * and y 100..130.
   */
  private INode node;

  @BeforeAll
  static void startFx() {
    // Starts the FX thread once, before any setup runs, so the fx calls have a thread to run on.
    FxThread.start();
  }

  @BeforeEach
  void show() throws Exception {
    fx(() -> {
      control = new GraphControl();
      stage = new Stage();
      stage.setScene(new Scene(control, 300, 300));
      stage.show();
      IGraph graph = control.getGraph();
      node = graph.createNode(new RectD(100, 100, 40, 30), graph.getNodeDefaults().getStyleInstance(), null);
      // the edge gives the node a port at its center, where the clicks below go
      graph.createEdge(node, graph.createNode(new RectD(100, 200, 40, 30), graph.getNodeDefaults().getStyleInstance(), null));
      mode = new GraphEditorInputMode();
      // With node creation off a click on empty canvas cannot add a node; the first test checks
      // the count stays at 2.
      mode.setNodeCreationAllowed(false);
      control.setInputMode(mode);
      return null;
    });
  }

  @AfterEach
  void close() throws Exception {
    fx(() -> {
      // Each test shows its own stage, closed here so none outlives its test.
      stage.close();
      return null;
    });
  }

  @Test
  void aClickReportsAndSelectsTheNodeUnderTheMouseAndAnEmptySpotClearsTheSelection() throws Exception {
    List<IModelItem> clicked = new ArrayList<>();
    mode.addItemClickedListener((source, args) -> clicked.add(args.getItem()));

    click(new PointD(120, 115), MouseButton.PRIMARY);
    // The click hits the node, so it is reported once and becomes selected.
    assertEquals(List.of(node), clicked);
    assertTrue(control.getSelection().isSelected(node));

    click(new PointD(20, 20), MouseButton.PRIMARY);
    // The list is unchanged, since a click on empty canvas reports no item, yet that click still
    // deselects the node.
    assertEquals(List.of(node), clicked);
    assertFalse(control.getSelection().isSelected(node));
    assertEquals(2, control.getGraph().getNodes().size());
  }

  @Test
  void theContextMenuIsFilledForTheNodeUnderTheMouse() throws Exception {
    List<IModelItem> items = new ArrayList<>();
    mode.addPopulateItemContextMenuListener((source, args) -> {
      items.add(args.getItem());
      args.getContextMenu().getItems().add(new MenuItem("Delete"));
    });

    // The view point is computed on the FX thread first because the ContextMenuEvent below takes
    // view coordinates, just like the mouse events.
    PointD view = fx(() -> control.toViewCoordinates(new PointD(120, 115)));
    // The secondary click comes first, then the ContextMenuEvent at the same view point asks for
    // the menu.
    click(new PointD(120, 115), MouseButton.SECONDARY);
    ContextMenu menu = fx(() -> {
      Event.fireEvent(control, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, view.x, view.y,
          view.x, view.y, false, null));
      // The menu is taken from the context menu mode right after the request, within the same FX
      // call.
      return mode.getContextMenuInputMode().getMenu();
    });
    assertEquals(List.of(node), items);
    assertTrue(fx(() -> menu.isShowing()));
    assertEquals("Delete", menu.getItems().get(0).getText());
  }

  @Test
  void theToolTipIsAskedForTheNodeUnderTheMouseOnly() throws Exception {
    List<IModelItem> items = new ArrayList<>();
    Tooltip tip = fx(() -> new Tooltip("node"));
    mode.addQueryItemToolTipListener((source, args) -> {
      items.add(args.getItem());
      // Setting the tip and marking the args handled makes getToolTip return this very instance.
      args.setToolTip(tip);
      args.setHandled(true);
    });

    assertSame(tip, fx(() -> mode.getMouseHoverInputMode().getToolTip(new PointD(120, 115))));
    // No item lies at (20, 20), so the listener is not called and no tooltip comes back, which
    // leaves items holding the node only once.
    assertNull(fx(() -> mode.getMouseHoverInputMode().getToolTip(new PointD(20, 20))));
    assertEquals(List.of(node), items);
  }

  /**
   * Fires press, release and click, in that order, at the view point of a world point, all on the
   * FX thread; only the passed button's down flag is set, the click count is 1, no modifier keys
   * are held, screen coordinates equal view coordinates, and each event is marked synthesized and
   * still since press with no pick result.
   */
  private void click(PointD world, MouseButton button) throws Exception {
    fx(() -> {
      PointD view = control.toViewCoordinates(world);
      for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
        Event.fireEvent(control, new MouseEvent(type, view.x, view.y, view.x, view.y, button, 1,
            false, false, false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
            true, false, true, null));
      }
      return null;
    });
  }

  /**
   * Shorthand that every JavaFX call in this class goes through.
   */
  private static <T> T fx(Callable<T> action) throws Exception {
    return FxThread.call(action);
  }
}
