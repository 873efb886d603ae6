/*
 * A JavaFX window drives an automated planner and shows its results. The top grid sets the domain
 * and problem paths, the heuristic and the criterion weights, and starts planning or replanning.
 * The centre graph control draws the current plan as a tree of action nodes. The right line chart
 * tracks each criterion across successive plans, and the bottom pane holds the redirected standard
 * output beside the FCM diagram of the last clicked node. start creates the ApplicationModel
 * before any panel, because the panels read the domain and criteria from it. plan runs the model's
 * planner off the UI thread and hands the result to populateGraph and addSeries on the FX thread;
 * graph nodes carry GraphActionNode tags whose action ids tie them to the model's forbidden-action
 * list.
 */
package ui;

import renbefen.RenbeFenNC.Heuristic;
import renbefen.ApplicationModel;
import renbefen.fcms.FcmInstance;
import renbefen.planner.Plan;

import com.mxgraph.swing.mxGraphComponent;
import com.mxgraph.util.mxPoint;
import com.mxgraph.view.mxGraphView;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.drawing.DefaultArrow;
import com.syvoto.yfiles.drawing.Pens;
import com.syvoto.yfiles.drawing.PolylineEdgeStyle;
import com.syvoto.yfiles.drawing.ShinyPlateNodeStyle;
import com.syvoto.yfiles.drawing.SimpleLabelStyle;
import com.syvoto.yfiles.drawing.TemplateNodeStyle;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.GraphItemTypes;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabeledItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.LayoutExtensions;
import com.syvoto.yfiles.i18n.CanvasResources;
import com.syvoto.yfiles.input.GraphEditorInputMode;
import com.syvoto.yfiles.input.PopulateItemContextMenuEventArgs;
import com.syvoto.yfiles.input.QueryItemToolTipEventArgs;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;
import com.syvoto.yfiles.model.IModelItem;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.support.ItemInputEventArgs;
import com.syvoto.yfiles.system.TextFormat;

import helper.Node;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import javafx.application.Application;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.embed.swing.SwingNode;
import javafx.event.ActionEvent;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.chart.CategoryAxis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.NumberAxis;
import javafx.scene.chart.XYChart;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.Separator;
import javafx.scene.control.Spinner;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Circle;
import javafx.scene.text.Font;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Pair;

public class MainRenbeFen extends Application {
    /**
     * Root layout: each create method and load_chart fills one of its regions (top, bottom,
     * centre, left, right).
     */
    private BorderPane _border_pane;
    private GridPane _top_grid_panel;
    /**
     * Stream over the log text area, installed as System.out in createBottomPanel so every later
     * println lands in the log.
     */
    private PrintStream ps;
    private GraphControl _graph;
    /**
     * Public labels showing the domain and problem paths, initialised from the model's names in
     * createTopPanel.
     */
    public Label _dom_entry_lbl;
    public Label _prob_entry_lbl;
    private ComboBox<Heuristic> _heuristic_cb;
    private ListView<String> _list_forbidden = new ListView<>();
    private ApplicationModel _model;
    /**
     * One chart series per criterion name, created in load_chart and extended with one point per
     * plan by addSeries.
     */
    private Map<String, XYChart.Series<String, Number>> _series = new HashMap<>();
    private Scene _scene;
    /**
     * Node last highlighted by markAsCurrent; its style is reset before another node is
     * highlighted.
     */
    private INode _current_green_node = null;
    /**
     * One progress bar per criterion name, created in load_criteria and updated by
     * updateCriteriaBar.
     */
    private Map<String, ProgressBar> pbs = new HashMap<>();
    /**
     * Holds the FCM diagram of the last clicked node, replaced on each click; its current width
     * sets the diagram's scale.
     */
    private StackPane _fcm_pane = new StackPane();
    private Label _fcm_label = new Label();
    private ListView<String> _list_manual_events = new ListView<>();
    /**
     * Last clicked graph node, used by XCell as the parent of an added manual event; populateGraph
     * resets it to null so a node from a cleared graph is never reused.
     */
    private INode _current_selected_node = null;

    /**
     * Palette handed out to criteria by position in load_criteria.
     */
    private static final ArrayList<Color> criteriaColor = new ArrayList<Color>() {{

        add(Color.BLUE);
        add(Color.ORANGE);
        add(Color.GREEN);

    }};

    @Override
    public void start(Stage primaryStage) throws Exception {
        primaryStage.setTitle("RenbeFen");
        _border_pane = new BorderPane();
        _scene = new Scene(_border_pane,1324,820);
        primaryStage.setScene(_scene);
        _scene.getStylesheets().add("style.css");
        primaryStage.show();
        // The model receives this window as its argument and is built before any panel, because
        // createTopPanel, load_criteria and load_chart all read domain data from it.
        _model = new ApplicationModel(this);

        // Order matters: createTopPanel must run before load_criteria, which adds rows to
        // _top_grid_panel, and createCenterPanel before addMenuItem, which installs the input mode
        // on _graph.
        createTopPanel();
        createBottomPanel();
        createCenterPanel();
        addMenuItem();
        load_criteria();
        load_chart();
        createLeftPanel();


    }

    /**
     * Lists the manual events; each row is an XCell whose Add button attaches that event's text as
     * a new node under the selected plan node.
     */
    private void createLeftPanel(){
        TitledPane t = new TitledPane("Manual events:", _list_manual_events);
        _list_manual_events.getItems().add("AddVictim()");
        _list_manual_events.getItems().add("MakeRadioCall()");
        _list_manual_events.setMaxWidth(200);
        _list_manual_events.setCellFactory(listView -> new XCell(this));
        t.setPadding(new Insets(5,5,5,5));
        t.setCollapsible(false);
        t.setAnimated(false);
        _border_pane.setLeft(t);


    }
    /**
     * Builds a line chart with one series per domain criterion, x being the plan number as a
     * category and y the criterion value.
     */
    private void load_chart(){
        final CategoryAxis xAxis = new CategoryAxis();
        final NumberAxis yAxis = new NumberAxis();
        xAxis.setTickMarkVisible(false);
        xAxis.setTickLength(1);
        xAxis.setLabel("Plans");
        yAxis.setLabel("Criterion value");
        final LineChart<String,Number> lineChart = new LineChart<>(xAxis,yAxis);
        lineChart.setTitle("Plan evolution");

        for (String crit : _model.getDomain().criteria.keySet()){
            XYChart.Series<String, Number> series = new XYChart.Series<>();
            series.setName(crit);
            lineChart.getData().add(series);
            _series.put(crit,series);
            // Placeholder point so the series is not empty before planning; addSeries removes it
            // when plan number 1 is added.
            series.getData().add(new XYChart.Data("0", 0));
        }
        _border_pane.setRight(lineChart);
    }

    /**
     * Sets up the plan canvas: default node style from a template, 150 by 30 nodes, black polyline
     * edges with a target arrow and Arial 10 edge labels on white.
     */
    private void createCenterPanel(){
        _graph = new GraphControl();
        URL resource = getClass().getResource("node.fxml");
        // The template must be registered under the key "node" before any
        // TemplateNodeStyle("node") is built here or in the mark methods.
        CanvasResources.getResources().put("node", resource);

        TemplateNodeStyle ActionNodeStyle = new TemplateNodeStyle("node");
        _graph.getGraph().getNodeDefaults().setStyle(ActionNodeStyle);
        _graph.getGraph().getNodeDefaults().setSize(new SizeD(150, 30));

        PolylineEdgeStyle defaultEdgeStyle =  new PolylineEdgeStyle(Pens.getBlack());
        DefaultArrow defArr = DefaultArrow.DEFAULT;
        defaultEdgeStyle.setTargetArrow(defArr);
        _graph.getGraph().getEdgeDefaults().setStyle(defaultEdgeStyle);

        SimpleLabelStyle labelStyle = new SimpleLabelStyle (new TextFormat(new Font("Arial", 10)),Color.BLACK);
        labelStyle.setBackgroundPaint(Color.WHITE);
        _graph.getGraph().getEdgeDefaults().getLabels().setStyle(labelStyle);

        TitledPane t = new TitledPane("Scenario:", _graph);
        t.setCollapsible(false);
        t.setAnimated(false);
        t.setMinHeight(420);
        t.setPadding(new Insets(5,5,5,5));
        _graph.setMinHeight(600);


        _border_pane.setCenter(t);
    }
    /**
     * Splits the bottom into a read-only log area, taking 55 % of the width, and a column holding
     * the FCM name label above the FCM pane.
     */
    private void createBottomPanel(){
        SplitPane split = new SplitPane();
        TextArea log_ta = new TextArea();
        split.getItems().add(log_ta);
        VBox box = new VBox();
        box.getChildren().add(_fcm_label);
        box.setAlignment(Pos.TOP_CENTER);
        StackPane.setAlignment(_fcm_pane, Pos.CENTER);
        box.getChildren().add(_fcm_pane);
        split.getItems().add(box);
        split.setDividerPositions(0.55f);
        log_ta.setEditable(false);
        _border_pane.setBottom(split);
        // After this, System.out output such as the exceptionally handler in plan goes to the log
        // area through Console; printStackTrace writes to System.err, which is left as it was.
        ps = new PrintStream(new Console(log_ta));
        System.setOut(ps);
    }

    /**
     * Installs an edit mode that forbids creating nodes and edges, shows tooltips for nodes only,
     * draws an FCM on click and fills the right-click menu with Delete, Restore and Replan.
     */
    private void addMenuItem(){
        GraphEditorInputMode editMode = new GraphEditorInputMode();
        editMode.setEdgeCreationAllowed(false);
        editMode.setNodeCreationAllowed(false);
        editMode.setToolTipItems(GraphItemTypes.NODE);

        editMode.addQueryItemToolTipListener(new com.syvoto.util.EventHandler<QueryItemToolTipEventArgs<IModelItem>>(){
            @Override
            public void onEvent(Object source,QueryItemToolTipEventArgs<IModelItem> queryitem){
                if (queryitem.getItem() instanceof INode && !queryitem.isHandled()) {
                    INode item = (INode)queryitem.getItem();
                }
            }
        });
        editMode.addItemClickedListener(new com.syvoto.util.EventHandler<ItemInputEventArgs<IModelItem>>(){
            @Override
            public void onEvent(Object arg0, ItemInputEventArgs<IModelItem> e){
                // Clicking a plan node shows its FCM, if the model maps its action to one. The
                // class renbefen.fcms.<name> must have a public constructor taking a List; it is
                // created with an empty list.
                if (e.getItem() instanceof INode) {
                    INode node = (INode) e.getItem();
                    // Stored before the tag check, so even an untagged node becomes the parent
                    // that XCell would use.
                    _current_selected_node = node;
                    if (getContent(node) == null) {
                        return;
                    }
                    // The model maps the node's action id to an FCM class name; a null name leaves
                    // the pane showing its previous content.
                    String fcm_name = _model.getFcmNameFromActionIdInPlan(((GraphActionNode) node.getTag()).getActionId());
                    if (fcm_name != null) {
                        try {
                            // Cleared only once a name is found, so a failing lookup below leaves
                            // an empty pane and the old label.
                            _fcm_pane.getChildren().clear();
                            // Reflection picks the FcmInstance subclass by name at run time.
                            Class<?> clazz = Class.forName("renbefen.fcms." + fcm_name);
                            Constructor<?> ctor = clazz.getConstructor( List.class );
                            FcmInstance fcm = (FcmInstance)ctor.newInstance( new ArrayList<Integer>() );
                            mxGraphComponent graph = fcm.getMap().getGraphControl();
                            mxGraphView view = graph.getGraph().getView();
                            double compLen = _fcm_pane.getWidth();
                            double compHeight = _fcm_pane.getHeight();
                            int viewLen = (int)view.getGraphBounds().getWidth();
                            // Shifts the diagram 5 units right and 10 down inside the wrapper.
                            view.setTranslate(new mxPoint(5,10));
                            // Scales the diagram so its width covers 98 % of the pane: a 500-wide
                            // pane and a 250-wide graph give 500 / 250 * 0.98 = 1.96.
                            view.setScale(compLen/(double)viewLen*0.98);
                            // The diagram is a Swing component, so a SwingNode embeds it in the
                            // JavaFX scene.
                            SwingNode swingComponentWrapper = new SwingNode();
                            swingComponentWrapper.setContent(graph);
                            _fcm_pane.getChildren().add(swingComponentWrapper);
                            _fcm_label.setText(fcm_name);
                        } catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                }
            }
        });
        editMode.addPopulateItemContextMenuListener(new com.syvoto.util.EventHandler<PopulateItemContextMenuEventArgs<IModelItem>>(){
            @Override
            public void onEvent(Object arg0, PopulateItemContextMenuEventArgs<IModelItem>e){
                // Selection is captured here and read again only when a menu item fires, so the
                // actions see the selection at that time.
                final ISelectionModel<INode> selection = _graph.getSelection().getSelectedNodes();
                if (e.getItem() instanceof INode) {
                    final INode node = (INode) e.getItem();
                    // A right click on an unselected node replaces the whole selection with that
                    // node, so the menu acts on what was clicked.
                    if (!selection.isSelected(node)) {
                        selection.clear();
                        selection.setSelected(node, true);
                        _graph.setCurrentItem(node);
                    }
                }
                // Delete and Restore are offered whenever at least one node is selected and act on
                // every selected node.
                if (selection.getCount() > 0) {
                    MenuItem deleteAction = new MenuItem("Delete");
                    deleteAction.setOnAction(new javafx.event.EventHandler<ActionEvent>(){
                        @Override
                        public void handle(ActionEvent actionEvent) {
                            // Copies the selection into a list before passing it on.
                            ArrayList<INode> selectedNodes = new ArrayList<>();
                            for (INode node : selection) {
                                selectedNodes.add(node);
                            }
                            markAsDelete(selectedNodes);
                        }
                    });
                    e.getContextMenu().getItems().add(deleteAction);
                    MenuItem restoreAction = new MenuItem("Restore");
                    restoreAction.setOnAction(new javafx.event.EventHandler<ActionEvent>(){
                        @Override
                        public void handle(ActionEvent actionEvent) {
                            ArrayList<INode> selectedNodes = new ArrayList<>();
                            for (INode node : selection) {
                                selectedNodes.add(node);
                            }
                            markAsRestored(selectedNodes);
                        }
                    });
                    e.getContextMenu().getItems().add(restoreAction);
                }
                // Replan is offered only for exactly one selected node, since it needs a single
                // starting action.
                if (selection.getCount() == 1){
                    MenuItem replanAction = new MenuItem("Replan");
                    replanAction.setOnAction(new javafx.event.EventHandler<ActionEvent>(){
                        @Override
                        public void handle(ActionEvent actionEvent) {
                            INode n = selection.iterator().next();
                            if (getContent(n) == null) {
                                return;
                            }
                            // The node's action id becomes the model's replanning start, then a
                            // replanning run begins from it.
                            int action_id_in_plan = getContent(n).getActionId();
                            _model.setCurrentReplanningState(action_id_in_plan);
                            plan(true);
                        }
                    });
                    e.getContextMenu().getItems().add(replanAction);
                }

            }
        });
        _graph.setInputMode(editMode);
    }

    /**
     * For each node still in the graph with a GraphActionNode tag, marks its content deleted,
     * reapplies the template style so the node redraws, and records its action id and name as
     * forbidden in the model's replanning context; other nodes are skipped.
     */
    private void markAsDelete(ArrayList<INode> nodes){
        for (INode node : nodes) {
            if (_graph.getGraph().contains(node) && getContent(node) != null) {
                getContent(node).setAsDelete();
                _graph.getGraph().setStyle(node, new TemplateNodeStyle("node"));
                _model.getReplaningContext().add_forbidden_action(getContent(node).getActionId(),getContent(node).getName());
            }
        }
    }
    /**
     * Resets the content of every node and reapplies the template style; unlike markAsRestored it
     * leaves the replanning context as it is, and it calls resetStyle on every node's tag.
     */
    public void clearAllDelete(){
        for (INode node : _graph.getGraph().getNodes()) {
            getContent(node).resetStyle();
            _graph.getGraph().setStyle(node, new TemplateNodeStyle("node"));
        }
    }

    /**
     * Reverse of markAsDelete: resets the style and removes the action id from the forbidden
     * actions, with the same skip rules.
     */
    private void markAsRestored(ArrayList<INode> nodes){
        for (INode node : nodes) {
            if (_graph.getGraph().contains(node) && getContent(node) != null) {
                getContent(node).resetStyle();
                _graph.getGraph().setStyle(node, new TemplateNodeStyle("node"));
                _model.getReplaningContext().remove_forbidden_action(getContent(node).getActionId());
            }
        }
    }
    /**
     * Returns the node's tag when it is a GraphActionNode and null otherwise, as for the untagged
     * "No plan found !" node.
     */
    public GraphActionNode getContent(INode node){
        if (node.getTag() instanceof GraphActionNode)
            return (GraphActionNode) node.getTag();
        return null;
    }
    /**
     * Resets the previously highlighted node if it is still in the graph, then highlights the node
     * whose action id equals id; with zero or several matches nothing new is highlighted and
     * _current_green_node keeps its old value.
     */
    public void markAsCurrent(Integer id) {
        if (_current_green_node != null) {
            if (_graph.getGraph().contains(_current_green_node))
                getContent(_current_green_node).resetStyle();
        }
        // Calls getContent on every node, so each node in the graph needs a GraphActionNode tag
        // here.
        List<INode> nodes = _graph.getGraph().getNodes().stream().filter(n -> (getContent(n).getActionId().equals(id))).collect(Collectors.toList());
        if (nodes.size() == 1){
            getContent(nodes.get(0)).setAsCurrent();
            _current_green_node = nodes.get(0);
        }

    }

    /**
     * Lays the top grid out in column groups: Planning in columns 0 to 2, a separator in 3,
     * Replanning in 4 and 5, a separator in 6 and Criteria in 7 and 8, whose rows load_criteria
     * adds.
     */
    private void createTopPanel(){
        _top_grid_panel = new GridPane();
        _border_pane.setTop(_top_grid_panel);
        _top_grid_panel.setHgap(20);
        _top_grid_panel.setVgap(5);
        _border_pane.setPadding(new Insets(10,10,10,10));

        final FileChooser fileChooser = new FileChooser();
        // The path is relative to the working directory; the one chooser serves both "..."
        // buttons.
        fileChooser.setInitialDirectory(new File("./exemples"));

        //Planning
        Label label = new Label("Planning");
        _top_grid_panel.add(label,0,0,3,1);
        GridPane.setHalignment(label,HPos.CENTER);
        label.setTextFill(Color.web("#0076a3"));

        Label dom_lbl = new Label("Domain: ");
        _dom_entry_lbl = new Label(_model.getDomainName());
        Label prob_lbl = new Label("Problem: ");
        _prob_entry_lbl = new Label(_model.getProblemName());
        Label heuristic_lbl = new Label("Heuristic: ");

        ObservableList<Heuristic> combo = FXCollections.observableArrayList(Heuristic.Default,Heuristic.hMax,Heuristic.hAdd, Heuristic.hFF);
        _heuristic_cb = new ComboBox<>(combo);
        _heuristic_cb.setStyle("-fx-size: 12px;");
        _heuristic_cb.getSelectionModel().select(Heuristic.Default);
        // Pushes the preselected heuristic to the model at once, since the action handler below
        // fires only on later changes.
        _model.setHeuristic(_heuristic_cb.getValue());
        _heuristic_cb.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                _model.setHeuristic(_heuristic_cb.getValue());
            }
        });

        Button load_btn = new Button("Load");
        load_btn.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // The "..." buttons only store paths in the model; loading from those paths
                // happens here.
                _model.load_domain_and_problem();
            }
        });
        Button plan_btn = new Button("Plan");
        plan_btn.setPrefWidth(100);
        GridPane.setHalignment(plan_btn, HPos.CENTER);

        Button choose_domain_btn = new Button("...");

        choose_domain_btn.getStyleClass().add("lion");
        choose_domain_btn.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                File file = fileChooser.showOpenDialog(_scene.getWindow());
                if (file != null) {
                    _model.setDomainName(file.getPath());
                    }
            }
        });


        Button choose_problem_btn = new Button("...");
        choose_problem_btn.getStyleClass().add("lion");
        choose_problem_btn.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                File file = fileChooser.showOpenDialog(_scene.getWindow());
                if (file != null) {

                    _model.setProblemName(file.getPath());
                    }
            }
        });

        GridPane.setHalignment(choose_domain_btn, HPos.CENTER);
        GridPane.setHalignment(choose_problem_btn, HPos.CENTER);

        _top_grid_panel.add(dom_lbl, 0,1);
        _top_grid_panel.add(_dom_entry_lbl,1,1);
        _top_grid_panel.add(choose_domain_btn,2,1);

        _top_grid_panel.add(prob_lbl, 0,2);
        _top_grid_panel.add(_prob_entry_lbl, 1,2);
        _top_grid_panel.add(choose_problem_btn, 2,2);

        _top_grid_panel.add(heuristic_lbl,0,3);
        _top_grid_panel.add(_heuristic_cb,1,3);
        _top_grid_panel.add(load_btn, 2,3);

        _top_grid_panel.add(plan_btn, 0,6,3,1);


        Separator sep1 = new Separator();
        sep1.setOrientation(Orientation.VERTICAL);
        _top_grid_panel.add(sep1, 3,0,1,8);

        //Replanning
        Label replanning_lbl = new Label("Replanning");
        GridPane.setHalignment(replanning_lbl, HPos.CENTER);
        replanning_lbl.setTextFill(Color.web("#0076a3"));
        Button replan_btn = new Button("RePlan");
        replan_btn.setPrefWidth(125);
        // RePlan stays disabled until Plan has been pressed once.
        replan_btn.setDisable(true);
        Label from_lbl = new Label("From: ");
        Label action_from_lbl = new Label("");
        Label for_actions = new Label("Forbidden actions: ");
        Button clear_button = new Button("Clear");
        clear_button.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Empties the model's forbidden actions.
                _model.getReplaningContext().clearForbiddenActions();
            }
        });
        _list_forbidden.setPrefWidth(160);
        _list_forbidden.setPrefHeight(75);
        _top_grid_panel.add(replanning_lbl, 4,0,2,1);

        _top_grid_panel.add(from_lbl, 4,1);
        _top_grid_panel.add(action_from_lbl, 5,1);

        _top_grid_panel.add(for_actions,4,2);
        _top_grid_panel.add(clear_button,5,2);

        _top_grid_panel.add(_list_forbidden,4,3,2,4);

        Separator sep2 = new Separator();
        sep2.setOrientation(Orientation.VERTICAL);
        _top_grid_panel.add(sep2, 6,0,1,8);

        //Criteria
        Label criteria_lbl = new Label("Criteria");
        GridPane.setHalignment(criteria_lbl, HPos.CENTER);
        criteria_lbl.setTextFill(Color.web("#0076a3"));
        _top_grid_panel.add(criteria_lbl, 7,0,2,1);


        // Actions
        plan_btn.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Forbidden actions are cleared first so deletions made on an earlier plan do not
                // constrain a fresh plan.
                _model.getReplaningContext().clearForbiddenActions();
                plan(false);
                // Runs right after plan returns, which is before the asynchronous planning
                // finishes.
                replan_btn.setDisable(false);
            }
        });


        replan_btn.setOnAction(new javafx.event.EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // Replans with whatever replanning state and forbidden actions the model holds at
                // this moment.
                plan(true);
            }
        });


    }

    /**
     * Adds one row per domain criterion from row 1 in columns 7 and 8: a coloured dot with the
     * name, and a spinner from 0 to 10 starting at the criterion's value whose changes go to the
     * model via updateCriteria.
     */
    public void load_criteria(){
        int row = 1;
        for (Map.Entry<String,Integer> crit : _model.getDomain().criteria.entrySet()){
            HBox hbox = new HBox();
            hbox.setSpacing(7);
            hbox.setAlignment(Pos.CENTER_LEFT);
            Label lbl = new Label(crit.getKey());
            Circle rect = new Circle(4);
            // Colours are taken by position and start over after the third, so a domain with more
            // than three criteria reuses them. Row starts at 1 because row 0 of this grid column
            // holds the "Criteria" heading.
            rect.setFill(criteriaColor.get((row - 1) % criteriaColor.size()));
            // The same colour is registered with the model under the criterion name, for use by
            // getCriteriaColorList.
            _model.addCriteriaColor(crit.getKey(),criteriaColor.get((row - 1) % criteriaColor.size()));
            hbox.getChildren().add(rect);
            hbox.getChildren().add(lbl);
            ProgressBar pb = new ProgressBar(0.0);
            pb.setStyle("-fx-accent: lightgreen;");
            pbs.put(crit.getKey(), pb);
            _top_grid_panel.add(hbox,7,row);
            Spinner<Integer> spinner = new Spinner<>(0, 10, crit.getValue());
            spinner.setPrefWidth(75);
            spinner.getStyleClass().add("arrows-on-right-horizontal");
            // row++ moves the next criterion one row down after its spinner is placed.
            _top_grid_panel.add(spinner,8,row++);
            spinner.valueProperty().addListener((obs, oldValue, newValue) ->
                        _model.updateCriteria(crit.getKey(), newValue));
        }
    }
    /**
     * Sets each bar to the current plan's criterion value divided by the domain's value for that
     * criterion: plan 3 and domain 4 give 0.75, plan 8 and domain 4 give 2.0, equal values
     * including both 0 give 1, and domain 0 with a non-zero plan value gives 0.
     */
    private void updateCriteriaBar(){
        for (Map.Entry<String, Integer> crit : _model.getDomain().criteria.entrySet()) {
            double crit_model = _model.getCurrentPlan().getCriterion(crit.getKey());
            double crit_plan = crit.getValue();
            double ratio = 1;
            if (crit_plan == 0 && crit_model != 0)
                ratio = 0;
            else if (crit_model != crit_plan){
                ratio = crit_model / crit_plan;
            }
            pbs.get(crit.getKey()).setProgress(ratio);
        }
    }

    /**
     * Clears the graph on the calling thread, then runs the planner off the UI thread. The
     * completion callback populates the graph and chart with the plan, or with null if planning
     * failed. Only exceptions thrown by those two UI calls reach the exceptionally handler; a
     * planner exception arrives as ex in the completion callback and is not printed.
     */
    public void plan(boolean replan){
            // Runs on the calling thread, so the canvas is blank while the planner works.
            _graph.getGraph().clear();
            CompletableFuture<Plan> completableFuture = CompletableFuture
                    .supplyAsync(() -> {
                        // With no executor given, supplyAsync runs this in the common fork-join
                        // pool.
                        return _model.plan(replan);
                    });

            // The plan is drawn on the JavaFX application thread, which alone may touch the scene.
            completableFuture.whenCompleteAsync((p, ex) -> {
                populateGraph(p);
                addSeries(p);
            }, javafx.application.Platform::runLater).exceptionally(ex -> {
                System.out.println("Populating graph: " + ex);
                return null;
            });

    }
    /**
     * A null plan adds nothing; otherwise each series gets one point at x = current plan number as
     * text and y = the plan's value for that criterion.
     */
    public void addSeries(Plan plan){
        if (plan != null) {
            for (Map.Entry<String, XYChart.Series<String, Number>> serie : _series.entrySet()) {
                XYChart.Data<String, Number> d = new XYChart.Data(String.valueOf(_model.getCurrentNumPlan()), plan.getCriterion(serie.getKey()));
                serie.getValue().getData().add(d);
                // At plan number 1 the "0" placeholder from load_chart is still at index 0 and is
                // removed here.
                if (_model.getCurrentNumPlan() == 1)
                    serie.getValue().getData().remove(0);
                // Handlers are set after the point is added, once the chart has created its symbol
                // node.
                d.getNode().setOnMouseEntered(new javafx.event.EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        _scene.setCursor(Cursor.HAND);
                    }
                });
                d.getNode().setOnMouseExited(new javafx.event.EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        _scene.setCursor(Cursor.DEFAULT);
                    }
                });
                d.getNode().setOnMouseClicked(new javafx.event.EventHandler<MouseEvent>() {
                    @Override
                    public void handle(MouseEvent event) {
                        _graph.getGraph().clear();
                        // The x value is the plan number as text, parsed back to fetch that plan
                        // from the model's history and redraw it.
                        populateGraph(_model.getHistoryPlan(Integer.valueOf(d.getXValue())));
                    }
                });
            }
        }
    }
    /**
     * Draws plan as a graph: a null plan gives one untagged "No plan found !" node and sets the
     * model's plan number to -1; otherwise it walks the plan's tree breadth first, highlights,
     * updates the criterion bars and lays the graph out.
     */
    public void populateGraph(Plan plan){
        _current_selected_node = null;

        IGraph graph = _graph.getGraph();
        if (plan == null) {
            INode n = graph.createNode();
            ILabeledItem m = (ILabeledItem) n;
            graph.addLabel(m,"No plan found !");
            graph.setStyle(n,new ShinyPlateNodeStyle(Color.WHITE));
            _model.setCurrentNumPlan(-1);
            return ;
        }
        Node<Pair<Integer,String>> root = plan.buildTreeFromPlan();
        // Graph nodes are keyed by action id, so tree nodes sharing an id become one graph node
        // with several incoming edges.
        Map<Integer, INode> nodes = new HashMap<>();
        Queue<Node<Pair<Integer,String>>> queue = new LinkedList<>();
        queue.add(root);
        while(!queue.isEmpty()) {
            Node<Pair<Integer,String>> curr_node = queue.poll();

            // Only the root reaches this check unseen, since every child gets its node when its
            // parent is visited.
            if (!nodes.containsKey(curr_node.getData().getKey())) {
                // Nodes start at the origin; the layout at the end places them.
                INode n = graph.createNode(
                        new PointD(),
                        new
                                GraphActionNode(
                                curr_node.getData().getValue(),
                                curr_node.getData().getKey(),
                                _model.getCriteriaColorList(curr_node.getData().getKey()))
                );
                nodes.put(curr_node.getData().getKey(), n);
            }
            for (Node<Pair<Integer,String>> child : curr_node.getChildren()) {
                queue.add(child);
                if (!nodes.containsKey(child.getData().getKey())) {
                    INode n = graph.createNode(
                            new PointD(),
                            new GraphActionNode(
                                    child.getData().getValue(),
                                    child.getData().getKey(),
                                    _model.getCriteriaColorList(child.getData().getKey())));
                    nodes.put(child.getData().getKey(), n);
                }
                // One edge per parent-child pair in the tree, drawn between the nodes looked up by
                // action id.
                graph.createEdge(nodes.get(curr_node.getData().getKey()), nodes.get(child.getData().getKey()));
            }

        }

            // Highlights the single node whose action id is -1, if there is exactly one.
            markAsCurrent(-1);
            updateCriteriaBar();
            ILayouter currentLayouter = new IncrementalHierarchicLayouter();
            // Runs after all nodes and edges exist, then the view is fitted to the new bounds.
            LayoutExtensions.applyLayout(graph, currentLayouter);
            _graph.fitGraphBounds();
    }
    public ListView<String> getListForbidden(){return _list_forbidden;}

    /**
     * List cell showing the event name with an Add button pushed to the right; Add creates a node
     * labelled with the event name, action id -2 and an empty colour list, joins it by an edge
     * from main's selected node and lays the graph out again, doing nothing when no node is
     * selected.
     */
    static class XCell extends ListCell<String> {
        HBox hbox = new HBox();
        Label label = new Label("");
        Pane pane = new Pane();
        Button button = new Button("Add");


        public XCell(MainRenbeFen main) {
            super();
            hbox.getChildren().addAll(label, pane, button);
            // The empty pane grows to fill the row, pushing the button to the right edge.
            HBox.setHgrow(pane, Priority.ALWAYS);
            button.setOnAction(event -> {
                if (main._current_selected_node != null ){
                    INode n = main._graph.getGraph().createNode(
                            new PointD(),
                            new GraphActionNode(
                                    label.getText(),
                                    -2,
                                    new ArrayList<>())
                                     );
                    main._graph.getGraph().createEdge(main._current_selected_node,n);
                    ILayouter currentLayouter = new IncrementalHierarchicLayouter();
                    LayoutExtensions.applyLayout(main._graph.getGraph(), currentLayouter);
                    main._graph.fitGraphBounds();
                }
            });
        }

        @Override
        protected void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);
            // Cells are reused, so text and graphic are cleared first; empty or null items stay
            // blank.
            setText(null);
            setGraphic(null);

            if (item != null && !empty) {
                label.setText(item);
                setGraphic(hbox);
            }
        }
    }

}
