/*
 * Drives the main window through its controls and checks the application model and the drawn graph
 * after each step. One window and stage are opened for the whole class and shared by every test,
 * so tests can see each other's plans, forbidden list and criterion values. Helpers read the
 * window's private fields by reflection, run each UI step on the FX thread through fx, and poll
 * with waitUntil for work that completes later. Most tests follow the same pattern: plan with
 * planAndWait, pick a plan node with a map, then click it or choose a context menu entry.
 */
package ui;

import com.syvoto.yfiles.canvas.FxThread;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javafx.event.Event;
import javafx.scene.Node;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Spinner;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import renbefen.ApplicationModel;
import renbefen.RenbeFenNC.Heuristic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The window's jobs, tried as a user would: its buttons, context menu, list cells and chart points
 * are fired on the JavaFX thread of a window shown under a display (Xvfb in CI).
 */
class MainRenbeFenTest {
    /**
     * Set once in open and used by every test and helper.
     */
    private static MainRenbeFen window;
    private static Stage stage;

    @BeforeAll
    static void open() throws Exception {
        // The FX thread must be running before the first fx call.
        FxThread.start();
        fx(() -> {
            stage = new Stage();
            window = new MainRenbeFen();
            window.start(stage);
            return null;
        });
    }

    @AfterAll
    static void close() throws Exception {
        fx(() -> {
            stage.close();
            return null;
        });
    }

    @Test
    void startShowsTheExampleDomainWithOneSpinnerPerCriterion() throws Exception {
        // start loads the example domain on its own.
        assertEquals("exemples/drivelog-domain.txt", window._dom_entry_lbl.getText());
        int criteria = model().getDomain().criteria.size();
        // The drivelog domain defines three criteria, and the window shows one spinner for each.
        assertEquals(3, criteria);
        assertEquals(criteria, fx(() -> stage.getScene().getRoot().lookupAll(".spinner").size()));
    }

    @Test
    void planWithEachHeuristicDrawsThePlanAndAddsAChartPoint() throws Exception {
        // Each heuristic is picked the way a user would: select it in the combo box, then fire an
        // ActionEvent.
        for (Heuristic heuristic : Heuristic.values()) {
            fx(() -> {
                ComboBox<Heuristic> box = find(ComboBox.class, null);
                box.getSelectionModel().select(heuristic);
                box.fireEvent(new javafx.event.ActionEvent());
                return null;
            });
            planAndWait();
            IGraph graph = graph();
            // One node more than there are actions, because the graph also holds the start node.
            assertEquals(graph.getNodes().size() - 1, model().getCurrentPlan().actions.size(), heuristic.name());
            for (IEdge edge : graph.getEdges()) {
                INode source = (INode) edge.getSourcePort().getOwner();
                INode target = (INode) edge.getTargetPort().getOwner();
                // Every edge must point downward, with its source drawn above its target.
                assertTrue(source.getLayout().getY() < target.getLayout().getY(), "layered downwards");
            }
        }
    }

    @Test
    void clickingANodeShowsItsMap() throws Exception {
        planAndWait();
        INode node = nodeWithMap();
        click(node, MouseButton.PRIMARY);
        // The label is filled in after the click is handled, so the test polls for it.
        waitUntil(() -> !fcmLabelText().isEmpty());
        // The label must show the name of the map tied to the clicked node's action id.
        assertEquals(model().getFcmNameFromActionIdInPlan(window.getContent(node).getActionId()), fcmLabelText());
    }

    @Test
    void contextMenuDeletesRestoresAndReplans() throws Exception {
        planAndWait();
        INode node = nodeWithMap();
        // The node's name is what the forbidden list shows after Delete.
        String name = window.getContent(node).getName();

        menuItem(node, "Delete");
        waitUntil(() -> window.getListForbidden().getItems().contains(name));
        menuItem(node, "Restore");
        waitUntil(() -> window.getListForbidden().getItems().isEmpty());

        // The node is deleted again so that Clear, rather than Restore, can empty the list.
        menuItem(node, "Delete");
        waitUntil(() -> window.getListForbidden().getItems().contains(name));
        clickButton("Clear");
        waitUntil(() -> window.getListForbidden().getItems().isEmpty());

        int plans = model().getCurrentNumPlan();
        // The start node is the one with action id -1.
        INode start = graph().getNodes().stream()
                .filter(n -> window.getContent(n).getActionId() == -1).findFirst().get();
        menuItem(start, "Replan");
        // Replan must add exactly one plan and draw it.
        waitUntil(() -> model().getCurrentNumPlan() == plans + 1 && graph().getNodes().size() > 1);
    }

    @Test
    void aCriterionSpinnerChangesTheDomainsCriterion() throws Exception {
        String criterion = model().getDomain().criteria.keySet().iterator().next();
        int before = model().getDomain().criteria.get(criterion);
        fx(() -> {
            Spinner<Integer> spinner = find(Spinner.class, null);
            // The value moves by one in whichever direction keeps it at or below 10.
            if (before < 10) {
                spinner.increment();
            } else {
                spinner.decrement();
            }
            return null;
        });
        // The spinner writes straight into the domain's criteria map.
        assertEquals(before < 10 ? before + 1 : before - 1, (int) model().getDomain().criteria.get(criterion));
    }

    @Test
    void criteriaRowsAreBuiltForAFourthCriterion() throws Exception {
        // The grid's children are saved first and put back in finally, along with removing the
        // extra criterion, so later tests see the original three rows.
        GridPane grid = (GridPane) field("_top_grid_panel");
        List<Node> children = fx(() -> new ArrayList<>(grid.getChildren()));
        try {
            fx(() -> {
                // The test passes as long as load_criteria builds rows for a fourth criterion
                // without throwing.
                model().getDomain().criteria.put("safety", 1);
                window.load_criteria();
                return null;
            });
        } finally {
            fx(() -> {
                model().getDomain().criteria.remove("safety");
                grid.getChildren().setAll(children);
                return null;
            });
        }
    }

    @Test
    void addingAManualEventPutsANodeUnderTheClickedOne() throws Exception {
        planAndWait();
        INode clicked = nodeWithMap();
        click(clicked, MouseButton.PRIMARY);
        int nodes = graph().getNodes().size();
        fx(() -> {
            // Finds the list cell labelled AddVictim() and fires its button.
            for (Node cell : stage.getScene().getRoot().lookupAll(".list-cell")) {
                if (cell instanceof MainRenbeFen.XCell && "AddVictim()".equals(((MainRenbeFen.XCell) cell).label.getText())) {
                    ((MainRenbeFen.XCell) cell).button.fire();
                }
            }
            return null;
        });
        assertEquals(nodes + 1, graph().getNodes().size());
        // The added node is marked with action id -2, and its edge must start at the clicked node.
        IEdge added = graph().getEdges().stream()
                .filter(e -> window.getContent((INode) e.getTargetPort().getOwner()).getActionId() == -2)
                .findFirst().get();
        assertEquals(clicked, added.getSourcePort().getOwner());
    }

    @Test
    void clickingAChartPointRedrawsThatPlan() throws Exception {
        planAndWait();
        // Planning twice puts at least two points on the chart, so clicking the first one is a
        // real change.
        int first = model().getCurrentNumPlan();
        planAndWait();
        assertEquals(first + 1, model().getCurrentNumPlan());
        fx(() -> {
            LineChart<String, Number> chart = find(LineChart.class, null);
            XYChart.Data<String, Number> point = chart.getData().get(0).getData().stream()
                    .filter(d -> d.getXValue().equals(String.valueOf(first))).findFirst().get();
            Node symbol = point.getNode();
            // Fired straight at the point's symbol node as one primary click. The coordinates are
            // not used to find a target.
            Event.fireEvent(symbol, new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                    false, false, false, false, true, false, false, true, false, true, null));
            return null;
        });
        assertEquals(first, model().getCurrentNumPlan());
        // The redrawn graph holds that older plan's actions plus the start node.
        assertEquals(model().getHistoryPlan(first).actions.size(), graph().getNodes().size() - 1);
    }

    @Test
    void loadReadsTheDomainAgainAndForgetsThePlans() throws Exception {
        planAndWait();
        // Load reads the domain again and resets the plan count to 0.
        clickButton("Load");
        assertEquals(0, model().getCurrentNumPlan());
        assertNotNull(model().getDomain());
    }

    // --- the window as a user sees it

    /** Plans and waits until the plan is drawn and the chart's last point is that plan's. */
    private static void planAndWait() throws Exception {
        // Compared by identity, so the wait ends only once a new plan object is current.
        Object before = model().getCurrentPlan();
        clickButton("Plan");
        // Waits until the graph holds more than the start node and the chart's last point carries
        // the current plan number.
        waitUntil(() -> model().getCurrentPlan() != before && graph().getNodes().size() > 1
                && lastChartPoint().equals(String.valueOf(model().getCurrentNumPlan())));
    }

    private static INode nodeWithMap() {
        // Action ids from 0 up are plan actions. The start node is -1 and manual events are -2.
        return graph().getNodes().stream()
                .filter(n -> window.getContent(n).getActionId() >= 0
                        && model().getFcmNameFromActionIdInPlan(window.getContent(n).getActionId()) != null)
                .findFirst().get();
    }

    private static void click(INode node, MouseButton button) throws Exception {
        fx(() -> {
            GraphControl control = control();
            // The node's centre is converted from graph to view coordinates and then to scene
            // coordinates, because this MouseEvent constructor takes scene x and y.
            PointD view = control.toViewCoordinates(new PointD(node.getLayout().getX() + node.getLayout().getWidth() / 2,
                    node.getLayout().getY() + node.getLayout().getHeight() / 2));
            javafx.geometry.Point2D scene = control.localToScene(view.x, view.y);
            // Pressed, released, then clicked, as a real click arrives. The primary or secondary
            // down flag matches the button.
            for (javafx.event.EventType<MouseEvent> type : List.of(MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED)) {
                Event.fireEvent(control, new MouseEvent(type, scene.getX(), scene.getY(), scene.getX(), scene.getY(), button, 1,
                        false, false, false, false, button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY,
                        true, false, true, null));
            }
            return null;
        });
    }

    private static void menuItem(INode node, String text) throws Exception {
        // A right click on the node comes first, then a context menu request at the same scene
        // point.
        click(node, MouseButton.SECONDARY);
        fx(() -> {
            GraphControl control = control();
            PointD view = control.toViewCoordinates(new PointD(node.getLayout().getX() + node.getLayout().getWidth() / 2,
                    node.getLayout().getY() + node.getLayout().getHeight() / 2));
            javafx.geometry.Point2D scene = control.localToScene(view.x, view.y);
            Event.fireEvent(control, new ContextMenuEvent(ContextMenuEvent.CONTEXT_MENU_REQUESTED, scene.getX(), scene.getY(),
                    scene.getX(), scene.getY(), false, null));
            List<MenuItem> items = new ArrayList<>();
            // Context menus are popup windows, so items are gathered from every showing one, which
            // is then hidden so no menu stays open. The window list is copied before windows are
            // hidden during the walk.
            for (Window w : new ArrayList<>(Window.getWindows())) {
                if (w instanceof ContextMenu && w.isShowing()) {
                    items.addAll(((ContextMenu) w).getItems());
                    w.hide();
                }
            }
            // If no item carries the text, get throws and the test fails.
            items.stream().filter(i -> text.equals(i.getText())).findFirst().get().fire();
            return null;
        });
    }

    private static void clickButton(String text) throws Exception {
        fx(() -> {
            find(Button.class, text).fire();
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    private static <T extends Node> T find(Class<? super T> type, String text) {
        for (Node node : stage.getScene().getRoot().lookupAll("*")) {
            // && binds tighter than ||, so with a non-null text only a Labeled node with equal
            // text passes.
            if (type.isInstance(node) && (text == null || node instanceof Labeled && text.equals(((Labeled) node).getText()))) {
                return (T) node;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " " + text);
    }

    private static String lastChartPoint() {
        LineChart<String, Number> chart = find(LineChart.class, null);
        List<XYChart.Data<String, Number>> points = chart.getData().get(0).getData();
        // The last point's x value is the plan number as a string, which planAndWait compares with
        // the current number.
        return points.get(points.size() - 1).getXValue();
    }

    private static String fcmLabelText() {
        try {
            return ((javafx.scene.control.Label) field("_fcm_label")).getText();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String log() {
        try {
            // Used only in the timeout message. It returns the exception's text instead of
            // throwing, so that message can still be built.
            return fx(() -> find(javafx.scene.control.TextArea.class, null).getText());
        } catch (Exception e) {
            return e.toString();
        }
    }

    private static ApplicationModel model() {
        return (ApplicationModel) field("_model");
    }

    private static GraphControl control() {
        return (GraphControl) field("_graph");
    }

    private static IGraph graph() {
        return control().getGraph();
    }

    /**
     * Reads a private field of the shared window. A renamed or missing field fails the test with
     * an AssertionError.
     */
    private static Object field(String name) {
        try {
            Field f = MainRenbeFen.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(window);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static <T> T fx(Callable<T> action) throws Exception {
        return FxThread.call(action);
    }

    private static void waitUntil(BooleanSupplier condition) throws Exception {
        // Fifteen seconds in all. The condition is checked on the FX thread every 50 ms, and on
        // timeout the window's log text goes into the failure message.
        long end = System.currentTimeMillis() + 15000;
        while (!fx(condition::getAsBoolean)) {
            assertFalse(System.currentTimeMillis() > end, () -> "timed out; the window's log: " + log());
            Thread.sleep(50);
        }
    }
}
