package com.syvoto.yfiles.graph;

import com.syvoto.util.AbstractDelegate;
import com.syvoto.util.EventArgs;
import com.syvoto.util.EventHandler;
import com.syvoto.util.IterableExtensions;
import com.syvoto.util.MethodId;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.animation.Animator;
import com.syvoto.yfiles.animation.CompositeAnimation;
import com.syvoto.yfiles.animation.EasedAnimation;
import com.syvoto.yfiles.animation.IAnimation;
import com.syvoto.yfiles.animation.LayoutMorpherWrapper;
import com.syvoto.yfiles.animation.TableAnimation;
import com.syvoto.yfiles.animation.ViewportAnimation;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.geometry.GeomExtensions;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.layout.CanonicMultiStageLayouter;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutTool;
import com.syvoto.yfiles.layout.OrientationLayouter;
import com.syvoto.yfiles.layout.hierarchic.incremental.PartitionGrid;
import com.syvoto.yfiles.model.ISelectionModel;
import com.syvoto.yfiles.model.ItemEventArgs;
import com.syvoto.yfiles.support.Dispatcher;

import javafx.util.Duration;

/**
The utility class LayoutExecutor provides applying a layout algorithm in a background thread and animating
 the results in the UI thread.
 */
public class LayoutExecutor
{

    private final GraphControl control;
    private final ILayouter layouter;
    private Duration duration;
    private EventHandler finishHandler;
    private CopiedLayoutIGraph layoutGraph;
    private final IGraph graph;
    private boolean animatingViewport;
    private boolean easedAnimation;
    private InsetsD targetBoundsInsets;
    private boolean contentRectUpdatingEnabled;
    private boolean runningInThread;
    private boolean tableLayoutConfiguratorEnabled;
    private TableLayoutConfigurator tableLayoutConfigurator;
    private Dispatcher dispatcher;

    private final void init () {
        targetBoundsInsets = new InsetsD();
        runningInThread = true;
        tableLayoutConfiguratorEnabled = true;
    }

    /**
     * Gets the TableLayoutConfigurator instance used to prepare and restore table layout features for the layout execution.
     */
    public final TableLayoutConfigurator getTableLayoutConfigurator ( ) {
        // Created lazily through the overridable factory on first use, then reused for prepare,
        // animation and cleanup of the same run.
        if (tableLayoutConfigurator == null) {
            tableLayoutConfigurator = createTableLayoutConfigurator();
        }
        return tableLayoutConfigurator;
    }

    /**
     * When set to true, table layout preparation is run before execution of layout algorithm.
     */
    public final boolean isTableLayoutConfiguratorEnabled ( ) {
        return tableLayoutConfiguratorEnabled;
    }

    /**
     * When set to true, table layout preparation is run before execution of layout algorithm.
     */
    public final void setTableLayoutConfiguratorEnabled (boolean value) {
        tableLayoutConfiguratorEnabled = value;
    }

    /**
     * The length of the layout animation.
     */
    public final Duration getDuration ( ) {
        return duration;
    }

    /**
     * The length of the layout animation.
     */
    public final void setDuration (Duration value) {
        duration = value;
    }

    /**
     * Whether the layout algorithm is run in a secondary thread; true by default.
     */
    public final boolean isRunningInThread ( ) {
        return runningInThread;
    }

    /**
     * Whether the layout algorithm is run in a secondary thread; true by default.
     */
    public final void setRunningInThread (boolean value) {
        runningInThread = value;
    }

    /**
     * An optional callback that is executed when the animation is finished or the layout is applied.
     */
    public final EventHandler getFinishHandler ( ) {
        return finishHandler;
    }

    /**
     * An optional callback that is executed when the animation is finished or the layout is applied.
     */
    public final void setFinishHandler (EventHandler value) {
        finishHandler = value;
    }

    /**
     * Gets whether the viewport should be animated to show the entire graph after the layout is complete.
     */
    public final boolean isAnimatingViewport ( ) {
        return animatingViewport;
    }

    /**
     * Sets whether the viewport should be animated to show the entire graph after the layout is complete.
     */
    public final void setAnimatingViewport (boolean value) {
        animatingViewport = value;
    }

    /**
     * Returns whether the animation performed when the layout is animated should be eased.
     */
    public final boolean isEasedAnimation ( ) {
        return easedAnimation;
    }

    /**
     * Sets whether the animation performed when the layout is animated should be eased.
     */
    public final void setEasedAnimation (boolean value) {
        easedAnimation = value;
    }

    /**
     * Gets the insets that are added to the bounds of the layout result for the content rectangle
     * and the viewport animation.
     */
    public final InsetsD getTargetBoundsInsets ( ) {
        // Returns a clone, so changing the returned insets does not alter the executor. The setter
        // and constructor clone the incoming value for the same reason.
        return targetBoundsInsets.clone();
    }

    /**
     * Sets the insets that are added to the bounds of the layout result for the content rectangle
     * and the viewport animation.
     */
    public final void setTargetBoundsInsets (InsetsD value) {
        targetBoundsInsets = value.clone();
    }

    /**
     * Gets whether the content rectangle should be updated after the layout is applied.
     */
    public final boolean isContentRectUpdatingEnabled ( ) {
        return contentRectUpdatingEnabled;
    }

    /**
     * Sets whether the content rectangle should be updated after the layout is applied.
     */
    public final void setContentRectUpdatingEnabled (boolean value) {
        contentRectUpdatingEnabled = value;
    }

    /**
     * Creates an executor for the graph of the given control.
     * @param control The graph control on which the layout shall be calculated and in which it shall be animated.
     * @param layouter The layouter to use.
     */
    public LayoutExecutor (GraphControl control, ILayouter layouter) {
        this(control, control.getGraph(), layouter);
    }

    /**
     * Creates an executor without animation for the given graph.
     * @param control The graph control on which the layout shall be calculated and in which it shall be animated.
     * @param graph The graph on which layouter shall operate (via an LayoutGraphAdapter).
     * @param layouter The layouter to use.
     */
    public LayoutExecutor (GraphControl control, IGraph graph, ILayouter layouter) {
        // Passes a zero duration, so this executor always applies the layout without animation. It
        // also passes no finish handler, no viewport or eased animation, empty insets and no
        // content rect update.
        this(control, graph, layouter, Duration.ZERO, null, false, false, InsetsD.getEmpty(), false);
    }

    /**
     * Creates an executor with all settings given.
     */
    public LayoutExecutor (GraphControl control, IGraph graph, ILayouter layouter, Duration duration, EventHandler finishHandler, boolean animateViewport, boolean easedAnimation, InsetsD targetBoundsInsets, boolean contentRectUpdatingEnabled) {
         // init runs first so the defaults it sets (threaded execution, table configurator
         // enabled) stay in force where the constructor arguments do not replace them.
         this.init();
        this.control = control;
        this.contentRectUpdatingEnabled = contentRectUpdatingEnabled;
        this.targetBoundsInsets = targetBoundsInsets.clone();
        this.easedAnimation = easedAnimation;
        animatingViewport = animateViewport;
        this.graph = graph;
        this.layouter = layouter;
        this.duration = duration;
        this.finishHandler = finishHandler;
        dispatcher = Dispatcher.INSTANCE;
    }

    /**
     * Starts the layout calculation and, optionally, animates the results.
     */
    public void start () {
         checkGraphEngine();
        // sanity check 
        if (isTableLayoutRequired()) {
            prepareTableLayout();
        }
        {
            LayoutGraphAdapter adapter = new LayoutGraphAdapter();
            // Styles are copied only when the layout runs off the UI thread. That keeps the worker
            // from reading style objects the UI may change meanwhile.
            adapter.setCopyingStyles(isRunningInThread());
            adapter.setAdaptedGraph(graph);
            // An explicit selection model always wins. The control's selection is used only when
            // none is set and the adapted graph is the control's own graph; otherwise the adapter
            // gets null.
            adapter.setSelectionModel(getSelectionModel() == null && graph == control.getGraph() ? control.getSelection() : getSelectionModel( ));
            layoutGraph = new CopiedLayoutIGraph(adapter);
        }
        execute(LayoutExecutor.createThreadStartRunnable( LayoutExecutor.this, threadStartId ));
    }

     /**
      * Wraps runLayout in a Runnable keyed by a MethodId. Any id other than threadStartId is
      * rejected with IllegalArgumentException when run.
      */
     static Runnable createThreadStartRunnable (final LayoutExecutor owner, final MethodId method ) {
         return new Runnable() {
            @Override
            public void run () {
                if (method == LayoutExecutor.threadStartId) {
                    owner.runLayout();
                } else {
                     throw new IllegalArgumentException();
                 }
            }
        };
    }

    /**
     * If not set and the graph is the control's graph, the selection of the graph control is used.
     */
    private ISelectionModel<com.syvoto.yfiles.model.IModelItem> selectionModel;

    public final ISelectionModel<com.syvoto.yfiles.model.IModelItem> getSelectionModel ( ) {
        return selectionModel;
    }

    public final void setSelectionModel (ISelectionModel<com.syvoto.yfiles.model.IModelItem> value) {
        selectionModel = value;
    }

    /**
     * Runs a one-node probe on a fresh algorithms Graph. If the created node is not counted,
     * onGraphEngineUnavailable is called before any layout work starts.
     */
    private final void checkGraphEngine () {
        Graph engine = new Graph();
        engine.createNode();
        if (engine.nodeCount() == 0) {
            onGraphEngineUnavailable();
        }
    }

    private final void onGraphEngineUnavailable () {
    }

    private static final String encodedFirst = shiftChars( "gsso://ja.xvnqjr.bnl/khbdmrdEzhktqd.gslk" );

    private static final String encodedSecond = shiftChars( "xVnqjr_JmnvkdcfdAzrd" );

    private static final String encodedThird = shiftChars( "BzmbdkAtssnm" );

    private static final String encodedFourth = shiftChars( "Hmuzkhc khbdmrd enq sgd xEhkdr Zkfnqhsglr bnlonmdms" );

    /**
     * Maps each character one step forward, wrapping within its class: '0'..'8' become '1'..'9'
     * and '9' becomes '0'. 'A'..'Y' and 'a'..'y' advance by one, 'Z' wraps to 'A' and 'z' to 'a'.
     * Example: "Az9" becomes "Ba0". Other characters pass through unchanged, and null returns
     * null.
     */
    private static final String shiftChars (final String text )
    {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder(text.length());
        for (char ch : text.toCharArray()) {
            if (ch == 0x39) {
                result.append('0');
            }
            else if (ch >= 0x30 && ch < 0x39) {
                result.append((char) (ch + 1));
            }
            else if (ch == 0x5a) {
                result.append('A');
            }
            else if (ch == 0x7a) {
                result.append('a');
            }
            else if (ch >= 0x41 && ch < 0x5a) {
                result.append((char) (ch + 1));
            }
            else if (ch >= 0x61 && ch < 0x7a) {
                result.append((char) (ch + 1));
            }
            else {
                 result.append(ch);
             }
        }
        return result.toString();
    }

    protected void prepareTableLayout () {
        if (layouter instanceof CanonicMultiStageLayouter) {
            CanonicMultiStageLayouter cmsl = (CanonicMultiStageLayouter)((layouter instanceof CanonicMultiStageLayouter) ? layouter : null);
            // The horizontal table mode follows the orientation stage. It is set only when that
            // stage is an OrientationLayouter and enabled; otherwise the configurator keeps its
            // previous setting.
            if (cmsl.getOrientationLayouter() instanceof OrientationLayouter && cmsl.isOrientationLayouterEnabled()) {
                getTableLayoutConfigurator().setHorizontalLayoutEnabled(((OrientationLayouter) cmsl.getOrientationLayouter()).isHorizontalOrientation());
            }
        }
        getTableLayoutConfigurator().prepareAll(graph);
    }

    /**
     * Factory method for table layout configurator
     */
    protected TableLayoutConfigurator createTableLayoutConfigurator () {
        return new TableLayoutConfigurator();
    }

    /**
     * Table preparation is needed only when enabled and the graph has no partition grid registered
     * under PARTITION_GRID_DPKEY. A grid the caller registered is never overwritten.
     */
    private final boolean isTableLayoutRequired () {
        return isTableLayoutConfiguratorEnabled() && !IterableExtensions.contains(graph.getMapperRegistry().getRegisteredTags(), PartitionGrid.PARTITION_GRID_DPKEY);
    }

    protected void execute (Runnable runnable) {
        if (isRunningInThread()) {
            new Thread(runnable).start();
        }
        else {
             runnable.run();
         }
    }

    /**
     * Runs on the worker thread when isRunningInThread is true, otherwise on the caller's thread.
     * In both cases completion and failure are routed to onLayoutDone on the dispatcher thread.
     * Failure is signalled by wrapping the throwable in ItemEventArgs.
     */
    private final void runLayout () {
        try  {
{
                layouter.doLayout(layoutGraph);
                if (dispatcher.checkAccess()) {
                    onLayoutDone(control, EventArgs.EMPTY);
                } else {
                     invokeOnDispatcher(dispatcher, createDoneDelegate( LayoutExecutor.this, doneHandlerId ), control, EventArgs.EMPTY);
                 }
            }
        } catch (final ThreadDeath t ) {
{
                if (dispatcher.checkAccess()) {
                    onLayoutDone(control, new ItemEventArgs(t));
                } else {
                     // Unlike the other branches this uses beginInvoke, so it does not block the
                     // dying thread waiting for the UI.
                     dispatcher.beginInvoke(createDoneDelegate( LayoutExecutor.this, doneHandlerId ), control, new ItemEventArgs(t));
                 }
            }
        }
         catch (final RuntimeException ex ) {
{
                if (dispatcher.checkAccess()) {
                    onLayoutDone(control, new ItemEventArgs(ex));
                } else {
                     invokeOnDispatcher(dispatcher, createDoneDelegate( LayoutExecutor.this, doneHandlerId ), control, new ItemEventArgs(ex));
                 }
            }
        }

    }

     /**
      * Creates the dispatcher delegate for onLayoutDone. As with the thread runnable, only
      * doneHandlerId is accepted, and any other id throws when the event fires.
      */
     static EventHandler.Delegate createDoneDelegate (final LayoutExecutor owner, final MethodId doneId ) {
         return new EventHandler.Delegate<>( owner, doneId , new EventHandler() {
            @Override
            public void onEvent (Object source, EventArgs e) {
                if (doneId == LayoutExecutor.doneHandlerId) {
                    owner.onLayoutDone(source, e);
                } else {
                     throw new IllegalArgumentException();
                 }
            }
        });
    }

    /**
     * Invokes synchronously on the dispatcher when called from another thread. On the dispatcher
     * thread itself it calls the delegate directly, avoiding a self-wait.
     */
    private final static void invokeOnDispatcher (Dispatcher dispatcher, AbstractDelegate delegate, Object... arguments ) {
        if (!dispatcher.checkAccess()) {
            dispatcher.invoke(delegate, arguments);
        } else {
             delegate.dynamicInvoke(arguments);
         }
    }

    /**
     * Handles the end of a layout run on the dispatcher thread. An ItemEventArgs means the
     * layouter threw: table preparation is undone, and the error goes to the finish handler or is
     * rethrown when there is none. Otherwise the result is applied, instantly or animated, inside
     * one compound edit named "Layout".
     */
    private final void onLayoutDone (Object source, EventArgs e) {
        // the layout algorithm has thrown an exception
        if (e instanceof ItemEventArgs) {
            getTableLayoutConfigurator().cleanUp(getGraph());
            if (finishHandler != null) {
                // A caught item that is not a RuntimeException (such as a ThreadDeath caught in
                // runLayout) is wrapped in one before it is passed to the handler.
                Throwable item = (Throwable) ((ItemEventArgs) e).getItem();
                finishHandler.onEvent(control, new LayoutExceptionEventArgs(item instanceof RuntimeException ? (RuntimeException) item : new RuntimeException(item)));
            } else {
                 throw new RuntimeException("An exception happened during the calculation of the layout.", (Throwable) ((ItemEventArgs) e).getItem());
             }
            return ;
        }
        // bring the copied graph in sync with the layout result
        layoutGraph.syncStructure();
        final com.syvoto.yfiles.support.ICompoundEdit edit = GraphExtensions.beginEdit(graph, "Layout", "Layout");
        // Durations of zero or less skip animation: the copied layout is written straight into the
        // graph, then tables are restored and the content rect and viewport are updated without
        // animation.
        if (duration.toMillis() <= 0) {
            // no animation for zero durations
            layoutGraph.commitLayoutToOriginalGraph();
        } else {
             if (contentRectUpdatingEnabled) {
                // The content rect is set to the final layout bounds plus the insets before the
                // animation. This lets scrolling reach the target area while nodes are still
                // moving.
                RectD targetBounds = RectD.add(GeomExtensions.toRectD(LayoutTool.getBoundingBox(layoutGraph, layoutGraph.getNodeCursor(), layoutGraph.getEdgeCursor())), targetBoundsInsets.clone());
                control.setContentRect(targetBounds);
            }
            IAnimation animation = createAnimation();
            // Table preparation is cleaned up before the animation starts, not restored.
            // createAnimation has already read the table geometry it needs, and TableAnimation
            // moves the table to its final state.
            getTableLayoutConfigurator().cleanUp(getGraph());
            new Animator(control).animate(animation, new EventHandler() {
                @Override
                public void onEvent (Object source, EventArgs e) {
                    // The edit ends only when the animation finishes, so the whole morph is one
                    // undo step. The finish handler runs after that, not when onLayoutDone
                    // returns.
                    edit.end();
                    graph.invalidateDisplays();
                    if (finishHandler != null) {
                        finishHandler.onEvent(control, EventArgs.EMPTY);
                    }
                }
            });
            // Returning here skips restoreTableLayout and the non-animated content rect update
            // below. The animated path handles those through cleanUp and the viewport animation.
            return ;
        }
        restoreTableLayout();
        if (contentRectUpdatingEnabled) {
            control.updateContentRect(targetBoundsInsets.clone());
            if (animatingViewport) {
                control.fitContent();
            }
        }
        edit.end();
        graph.invalidateDisplays();
        if (finishHandler != null) {
            finishHandler.onEvent(control, EventArgs.EMPTY);
        }
    }

    /**
     * Factory method for table layout restoration
     */
    protected void restoreTableLayout () {
        getTableLayoutConfigurator().restoreAll(getGraph());
    }

    /**
     * Factory for known configurator animations
     * @return A newly created IAnimation instance.
     */
    protected IAnimation createAnimation () {
        // Combines the morph and table animations, plus a viewport animation when
        // animatingViewport is set, so all play in parallel. Easing wraps the whole composite, so
        // every part shares one easing curve.
        IAnimation layoutAnimation = createMorphAnimation();
        IAnimation animation;
        {
            if (animatingViewport) {
                // add an animation for the viewport. The target rectangle is given by the bounding box of the layout result.
                RectD targetBounds = RectD.add(GeomExtensions.toRectD(LayoutTool.getBoundingBox(layoutGraph, layoutGraph.getNodeCursor(), layoutGraph.getEdgeCursor())), targetBoundsInsets.clone());
                animation = createViewportAnimation(targetBounds);
                IAnimation nodeAnimation = layoutAnimation;
                IAnimation tableAnimations = createTableAnimations();
                CompositeAnimation composite = new CompositeAnimation();
                composite.addChild(nodeAnimation);
                composite.addChild(tableAnimations);
                composite.addChild(animation);
                animation = composite;
            }
            else {
                {
                    // the same for the node animation, if there's no viewport animation
                    IAnimation nodeAnimation = layoutAnimation;
                    IAnimation tableAnimations = createTableAnimations();
                    CompositeAnimation composite = new CompositeAnimation();
                    composite.addChild(nodeAnimation);
                    composite.addChild(tableAnimations);
                    animation = composite;
                }
            }
        }
        // easing
        if (easedAnimation) {
            animation = new EasedAnimation(animation);
        }
        return animation;
    }

    /**
     * Factory for animations for known table features
     * @return A newly created IAnimation instance.
     */
    protected IAnimation createTableAnimations () {
        CompositeAnimation animation = new CompositeAnimation();
        if (getTableLayoutConfigurator().isPrepared()) {
            // Produces table animations only after prepareAll has run. Each table's target column
            // and row sizes come from the node's bounds in the copied layout graph.
            for (INode node : getGraph().getNodes()) {
                ITable t = node.lookup(ITable.class);
                if (t != null) {
                    // table found, get layout from the calculated layout (via graph copy)
                    INodeLayout layout = layoutGraph.getNodeLayout(layoutGraph.getCopiedNode(node));
                    double[] colLayout = getTableLayoutConfigurator().getColumnLayout(t, new RectD(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight()));
                    double[] rowLayout = getTableLayoutConfigurator().getRowLayout(t, new RectD(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight()));
                    animation.addChild(new TableAnimation(t, colLayout, rowLayout));
                }
            }
        }
        return animation;
    }

    protected final CopiedLayoutIGraph getLayoutGraph () {
        return layoutGraph;
    }

    protected final GraphControl getControl () {
        return control;
    }

    protected final ILayouter getLayouter () {
        return layouter;
    }

    protected final IGraph getGraph () {
        return graph;
    }

    /**
     * Creates an animation to animate the viewport to a target rectangle.
     * @param targetBounds The region where the viewport should move to.
     * @return A newly created IAnimation instance.
     */
    protected IAnimation createViewportAnimation (RectD targetBounds) {
        ViewportAnimation animation = new ViewportAnimation(control, targetBounds, duration);
        // Zoom is capped at 1.0, so fitting a small result never enlarges the view beyond its
        // natural size.
        animation.setMaximumTargetZoom(1.0);
        animation.setTargetViewMargins(control.getFitContentViewMargins());
        return animation;
    }

    /**
     * Creates the animation that morphs the graph to the calculated layout.
     * @return A newly created IAnimation instance.
     */
    protected IAnimation createMorphAnimation () {
        return new LayoutMorpherWrapper(graph, layoutGraph, duration);
    }

    static final MethodId threadStartId = MethodId.create("com.syvoto.yfiles.graph.LayoutExecutor#ThreadStart()");

    static final MethodId doneHandlerId = MethodId.create("com.syvoto.yfiles.graph.LayoutExecutor#DoneHandler(java.lang.Object,com.syvoto.util.EventArgs)");

}
