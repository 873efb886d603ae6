/*
 * Shows a scaled-down view of the graph held by a linked GraphControl. setGraphControl listens to
 * that control's graph property and passes each graph to setGraph, which swaps in a new visual
 * creator as a canvas object at the back of the root group. Canvas updates mark that object dirty
 * at most every 300 ms; updates that come sooner start a 500 ms timer that invalidates the control
 * later. The overview input mode is pointed at the same GraphControl.
 */
package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.IEventArgs;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.Obfuscation;
import com.syvoto.yfiles.view.input.IInputMode;
import com.syvoto.yfiles.view.input.OverviewInputMode;

import java.time.Duration;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

@Obfuscation(applyToMembers = false, stripAfterObfuscation = false, exclude = true)
public class GraphOverviewControl extends CanvasControl {
        
    /**
     * Graph now drawn; setGraph keeps it in step with graphVisualCreator and overviewItem.
     */
    private IGraph graph;       
    
    /**
     * Bean property named "graphControl"; while it holds a control, graphListener is registered on
     * that control's graph property.
     */
    private ObjectProperty<GraphControl> graphControlHolder = new SimpleObjectProperty<GraphControl>(this, "graphControl");
    /**
     * Canvas object wrapping the current visual creator; null when nothing is drawn, and removed
     * before any replacement.
     */
    private ICanvasObject overviewItem;
    
    private OverviewGraphVisualCreator graphVisualCreator;
    
    /**
     * Forwards graph changes of the linked GraphControl to onGraphChanged.
     */
    private ChangeListener<IGraph> graphListener;

    public GraphOverviewControl() {
        // Fallback timer for throttled updates; it fires 500 ms after raiseUpdatingEvent starts
        // it.
        DispatcherTimer timer = new DispatcherTimer();
        timer.setInterval(Duration.ofMillis(500));
        invalidationTimer = timer;

        invalidationTimer.addTickListener(createTickDelegate(this, tick));
        // Sets the default input mode, which getOverviewInputMode and setGraphControl later read
        // back.
        setOverviewInputMode(new OverviewInputMode());
        this.graphListener = createGraphChangeListener(this);
        getStyleClass().add("graph-overview-control");
    }

    public GraphOverviewControl(GraphControl graphControl) {
        // Runs the no-arg constructor first so the timer and graphListener exist before
        // setGraphControl registers the listener.
        this();
        setGraphControl(graphControl);
    }    
    

    /**
     * Gets a graph visual creator that describes how the graph is rendered.
     * @see #setGraph(IGraph)     
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final OverviewGraphVisualCreator getGraphVisualCreator() {
        return this.graphVisualCreator;
    }
    @Obfuscation(stripAfterObfuscation = false, exclude = true)   
    public final void setGraphVisualCreator(OverviewGraphVisualCreator graphVisualCreator) {
        // Removes the old canvas object first, so at most one creator is drawn.
        if (overviewItem != null) {
            overviewItem.remove();
            overviewItem = null;
        }

        this.graphVisualCreator = graphVisualCreator;

        if (this.graphVisualCreator != null) {
            // Adds the creator as a child of the root group and moves it to the back, so it is
            // drawn behind the other children.
            overviewItem = getRootGroup().addChild(this.graphVisualCreator, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE).toBack();
        }
    }


    
    @Obfuscation(stripAfterObfuscation = false, exclude = true)      
    public final OverviewInputMode getOverviewInputMode() {
        IInputMode inputMode;
        inputMode = getInputMode();
        // Returns null when the current input mode is not an OverviewInputMode.
        return inputMode instanceof com.syvoto.yfiles.view.input.OverviewInputMode ? (com.syvoto.yfiles.view.input.OverviewInputMode)inputMode : (com.syvoto.yfiles.view.input.OverviewInputMode)null;
    }

    @Obfuscation(stripAfterObfuscation = false, exclude = true)    
    public final void setOverviewInputMode(OverviewInputMode value) {
        setInputMode(value);
    }

    /**
     * Determines the graph that is shown in the overview component.
     * Setting a graph replaces the current graph visual creator with a new one for that graph.
     * @see #setGraphVisualCreator(OverviewGraphVisualCreator) 
     */
    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final IGraph getGraph() {
        return this.graph;
    }

    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setGraph(IGraph graph) {
        // Compares by identity, so setting the same graph again keeps the existing creator and
        // canvas object.
        if (this.graph != graph) {
            if (overviewItem != null) {
                overviewItem.remove();
                overviewItem = null;
                // The creator is cleared here only when a canvas object existed.
                graphVisualCreator = null;
            }

            this.graph = graph;
            if (this.graph != null) {
                // Goes through the overridable factory, so subclasses can supply their own
                // creator.
                graphVisualCreator = createGraphVisualCreator(this.graph);
                overviewItem = getRootGroup().addChild(graphVisualCreator, ICanvasObjectDescriptor.DYNAMIC_DIRTY_INSTANCE).toBack();
            }
        }
    }

    @Override
    void uninstallInputMode(IInputMode oldMode) {
        OverviewInputMode overviewInputMode;
        overviewInputMode = oldMode instanceof com.syvoto.yfiles.view.input.OverviewInputMode ? (com.syvoto.yfiles.view.input.OverviewInputMode)oldMode : (com.syvoto.yfiles.view.input.OverviewInputMode)null;
        if (overviewInputMode != null) {
            // Detaches the client canvas before the base class uninstalls the mode.
            overviewInputMode.setClientCanvas(null);
        }
        super.uninstallInputMode(oldMode);
    }
    
    @Override
    void installInputMode(IInputMode newInputMode) {
        IInputMode inputMode;
        OverviewInputMode overviewInputMode;
        inputMode = getInputMode();
        // Reads the mode from getInputMode(), not from the parameter, and links it to the current
        // GraphControl before base installation.
        overviewInputMode = inputMode instanceof com.syvoto.yfiles.view.input.OverviewInputMode ? (com.syvoto.yfiles.view.input.OverviewInputMode)inputMode : (com.syvoto.yfiles.view.input.OverviewInputMode)null;
        if (overviewInputMode != null) {
            overviewInputMode.setClientCanvas(getGraphControl());
        }
        super.installInputMode(newInputMode);
    }

    /**
     * Time in ms of the last direct dirty marking; 0 at start, so the first update always marks
     * directly.
     */
    private long lastUpdateTime;

    /**
     * Assigned in the constructor before any update can use it.
     */
    private DispatcherTimer invalidationTimer;

    @Override
    protected void raiseUpdatingEvent() {
        super.raiseUpdatingEvent();
        long currentTime = System.currentTimeMillis();
        // Mark the overview dirty at most every 300 ms; otherwise defer the invalidation to the timer.
        if (Math.abs(currentTime - lastUpdateTime) > 300) {
            lastUpdateTime = currentTime;
            if (overviewItem != null) {
                overviewItem.setDirty(true);
            }
            invalidationTimer.stop();
            return;
        }
        // Starts the timer only when idle, so a burst of updates does not keep pushing the tick
        // later.
        if (!invalidationTimer.isEnabled()) {
            invalidationTimer.start();
        }
    }

    private void onInvalidationTimerTick(Object sender, IEventArgs args) {
        // Stopping first makes each start yield one tick.
        invalidationTimer.stop();
        if (overviewItem != null) {
            invalidate();
        }
    }

    /**
     * Identity token that createTickDelegate compares against to pick the tick handler.
     */
    static final MethodId tick = 
    MethodId.create("com.syvoto.yfiles.view.GraphOverviewControl#invalidationTimer_Tick(java.lang.Object,com.syvoto.yfiles.utils.IEventArgs)System.EventArgs");

    static IEventHandler.Delegate<IEventArgs> createTickDelegate(final GraphOverviewControl graphOverviewControl, final MethodId methodId) {
        return new IEventHandler.Delegate<IEventArgs>(graphOverviewControl, methodId, new IEventHandler<IEventArgs>() {
           @Override
            public void onEvent(Object sender, IEventArgs eventArgs) {
                GraphOverviewControl theGraphOverviewControl;
                // Compares by reference; a delegate built with any other MethodId throws
                // IllegalArgumentException when it fires.
                if (methodId == tick ) {
                   theGraphOverviewControl = graphOverviewControl;
                   theGraphOverviewControl.onInvalidationTimerTick(sender, eventArgs);
                    return;
                }
                throw new IllegalArgumentException();
                }
           });
    }

    
    /**
     * Called by setGraph for each new non-null graph.
     */
    protected OverviewGraphVisualCreator createGraphVisualCreator(IGraph graph) {
        return new OverviewGraphVisualCreator(graph);
    }

    static ChangeListener<IGraph> createGraphChangeListener(final GraphOverviewControl graphOverviewControl) {
        return new ChangeListener<IGraph>() {
            @Override
            public void changed(ObservableValue<? extends IGraph> observable, IGraph oldValue, IGraph newValue) {
                // Receives the new graph, which may be null.
                graphOverviewControl.onGraphChanged(oldValue, newValue);
            }
        };
    }

    
    public ObjectProperty<GraphControl> graphControlProperty() {
        return graphControlHolder;
    }
    @Obfuscation(stripAfterObfuscation = false, exclude = true)    
    public final GraphControl getGraphControl() {
        return graphControlHolder.get();
    }

    @Obfuscation(stripAfterObfuscation = false, exclude = true)
    public final void setGraphControl(GraphControl graphControl) {
        // Unregisters from the previous control so its later graph changes no longer reach this
        // overview.
        GraphControl oldGraphControl = this.graphControlHolder.get();
        if (oldGraphControl != null) {
            oldGraphControl.graphProperty().removeListener(graphListener);
        }
        graphControlHolder.set(graphControl);
        // Points the overview input mode at the new control, or at null when it is cleared.
        getOverviewInputMode().setClientCanvas(graphControl);
        
        GraphControl newGraphControl =  this.graphControlHolder.get();
        if (newGraphControl != null) {
            newGraphControl.graphProperty().addListener(graphListener);
            // Syncs the current graph now, since the listener reports only later changes.
            setGraph(newGraphControl.getGraph());
        } else {
            setGraph(null);
        }
    }

      private void onGraphChanged(IGraph oldGraph, IGraph newGraph) {
          // The old graph is not needed; setGraph works out the swap.
          setGraph(newGraph);
      }
    
    
}
