package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutAnimation;
import com.syvoto.yfiles.layout.LayoutData;
import com.syvoto.yfiles.layout.LayoutEventArgs;
import com.syvoto.yfiles.layout.hierarchic.HierarchicLayout;
import com.syvoto.yfiles.layout.hierarchic.ILayerConstraint;
import com.syvoto.yfiles.layout.hierarchic.ILayerConstraintFactory;
import com.syvoto.yfiles.layout.hierarchic.ISequenceConstraintFactory;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEventHandler;
import com.syvoto.yfiles.view.GraphControl;
import com.syvoto.yfiles.view.IAnimation;

import java.time.Duration;

/**
 * Contains utility methods for using layouts.
 * The class contains several convenience methods
 * for applying and animating layout changes for graphs.
 */
public final class LayoutUtilities {
	  /**
	   * Creates a new instance.
	   */
	  private LayoutUtilities() {}

	  /**
	   * Applies the given layout algorithm to the graph.
	   * 
	   * @param graph the graph to layout.
	   * @param layout the layout algorithm to apply.
	   */
	  public static final void applyLayout(final IGraph graph, final ILayoutAlgorithm layout) {
	    // The cast picks the LayoutData overload, so a null layoutData means no additional layout
	    // data.
	    applyLayout(graph, layout, (LayoutData)(null));
	  }

	  /**
	   * Applies the given layout algorithm and its additional 
	   * layout data to the graph.
	   * The layout is not calculated in a separate thread.
	   * 
	   * @param graph The graph to layout.
	   * @param layout The layout algorithm to apply.
	   * @param layoutData the layout data that specifies additional data for the layout algorithm.
	   */
	  public static final void applyLayout(final IGraph graph, final ILayoutAlgorithm layout, final LayoutData layoutData) {
	    // The arguments are checked up front, so null input fails here instead of inside the
	    // executor.
	    if (graph == null) {
	    	throw ExceptionHelper.createArgumentNullException("graph");
	    }
	    if (layout == null) {
	    	throw ExceptionHelper.createArgumentNullException("layout");
	    }

	    com.syvoto.yfiles.layout.LayoutExecutor executor = new com.syvoto.yfiles.layout.LayoutExecutor(graph, layout);
	    executor.setLayoutData(layoutData);
	    // The executor is told not to run in a thread, so the layout is done before this method
	    // returns.
	    executor.setRunningInThread(false);
	    executor.start();
	  }

	  /**
	   * Morphs the current layout to a layout calculated using the given
	   * layout algorithm.
	   * 
	   * @param control the control on which to perform the animation on.
	   * @param layout The layout algorithm to use.
	   * @param duration The duration of the animation.
	   */
	  public static final void morphLayout(final GraphControl control, final ILayoutAlgorithm layout, final Duration duration) {
	    // The cast selects the callback overload; null means no finished listener is registered.
	    morphLayout(control, layout, duration, (IEventHandler<LayoutEventArgs>)(null));
	  }

	  /**
	   * Morphs the current layout to a layout calculated using the given
	   * layout algorithm and calls the specified callback when the layout
	   * has finished.
	   * 
	   * @param control The control to animate.
	   * @param layout The layout algorithm to use.
	   * @param duration The duration of the animation.
	   * @param finished The callback that is called after the layout has finished. 
	   */
	  public static final void morphLayout(final GraphControl control, final ILayoutAlgorithm layout, final Duration duration, final IEventHandler<LayoutEventArgs> finished) {
	    // This chain of overloads ends in the five-argument morphLayout, where the validation
	    // takes place.
	    morphLayout(control, layout, duration, (LayoutData)(null), finished);
	  }

	  /**
	   * Morphs the current layout to a layout calculated using the given
	   * layout algorithm and the given layout data.
	   * 
	   * @param control The control to animate.
	   * @param layout The layout algorithm to use.
	   * @param duration The duration of the animation.
	   * @param layoutData the layout data that specifies additional data for the layout algorithm. 
	   */
	  public static final void morphLayout(final GraphControl control, final ILayoutAlgorithm layout, final Duration duration, final LayoutData layoutData) {
	    // Passes a typed null so that no finished listener is added.
	    morphLayout(control, layout, duration, layoutData, (IEventHandler<LayoutEventArgs>)(null));
	  }

	  /**
	   * Morphs the current layout to a layout calculated using the given
	   * layout algorithm and the given layout data and calls the specified callback 
	   * when the layout has finished.
	   * 
	   * @param control The graph control where the current layout is displayed.
	   * @param layout The layout algorithm to use.
	   * @param duration The duration of the animation.
	   * @param layoutData the layout data that specifies additional data for the layout algorithm.
	   * @param finished A callback that is invoked when the layout finishes. Can be null.
	   */
	  public static final void morphLayout(final GraphControl control, final ILayoutAlgorithm layout, final Duration duration, final LayoutData layoutData, final IEventHandler<LayoutEventArgs> finished) {
	    if (control == null) {
	      throw ExceptionHelper.createArgumentNullException("control");
	    }
	    if(layout == null) {
	      throw ExceptionHelper.createArgumentNullException("layout");
	    }

	    // The graph is taken from the control, so this always morphs the graph the control
	    // displays.
	    com.syvoto.yfiles.layout.LayoutExecutor executor = new com.syvoto.yfiles.layout.LayoutExecutor(control, control.getGraph(), layout);
	    executor.setLayoutData(layoutData);
	    executor.setDuration(duration);
	    // Viewport animation, easing and content rect updating are always turned on; callers
	    // cannot disable them through these overloads.
	    executor.setViewportAnimationEnabled(true);
	    executor.setEasedAnimationEnabled(true);
	    executor.setContentRectUpdatingEnabled(true);

	    // A listener is added only when one is given, since a null handler must never be passed to
	    // the executor.
	    if(finished != null) {
	      executor.addLayoutFinishedListener(finished);
	    }
	    executor.start();
	  }

	  /**
	   * Creates an animation that morphs a graph from its current layout to the
	   * layout of the given CopiedLayoutGraph.
	   * 
	   * @param graph the graph to animate.
	   * @param layout the graph that holds the target layout.
	   * @param duration the duration of the animation.
	   * @return an animation that morphs the graph's layout.
	   */
	  public static final IAnimation createLayoutAnimation(final IGraph graph, final CopiedLayoutGraph layout, final Duration duration) {
	    // Only builds the animation; nothing runs until the caller starts the returned animation.
	    return new LayoutAnimation(graph, layout, duration);
	  }

	  /**
	   * Creates a layer constraint factory for the given hierarchic layout
	   * and registers its memento with the graph's mapper registry.
	   * The caller has to invoke {@link ILayerConstraintFactory#dispose() dispose}
	   * to remove the registration again.
	   * 
	   * @param layout The hierarchic layout the constraints will eventually be used for.
	   * @param graph The graph to register the memento dpkey with.
	   * @return a factory to build layer constraints.
	   */
	  public static final ILayerConstraintFactory createLayerConstraintFactory(final HierarchicLayout layout, final IGraph graph) {
	    // The constructor registers the memento right away, so the graph's registry holds it from
	    // this point until dispose is called.
	    return new HierarchicLayerConstraintFactory(layout, graph);
	  }

	  /**
	   * Creates a sequence constraint factory for the given hierarchic layout
	   * and registers its memento with the graph's mapper registry.
	   * The caller has to invoke {@link ISequenceConstraintFactory#dispose() dispose}
	   * to remove the registration again.
	   * 
	   * @param layout The hierarchic layout the constraints will eventually be used for.
	   * @param graph The graph to register the memento dpkey with.
	   * @return A factory to build sequence constraints.
	   */
	  public static final ISequenceConstraintFactory createSequenceConstraintFactory(final HierarchicLayout layout, final IGraph graph) {
	    return new HierarchicSequenceConstraintFactory(layout, graph);
	  }

	  /**
	   * Wraps a layer constraint factory for easier constraint <i>management</i>.
	   */
	  private static final class HierarchicLayerConstraintFactory implements ILayerConstraintFactory {
	    private final ILayerConstraintFactory factory;
	    private final IGraph graph;

	    /**
	     * The factory is built first because its memento is what gets registered on the next line.
	     */
	    public HierarchicLayerConstraintFactory(final HierarchicLayout layout, final IGraph graph) {
	      this.factory = layout.createLayerConstraintFactory(null);
	      // Registers a constant mapper under the layer constraints key. Creating a second factory
	      // for the same graph overwrites this key.
	      MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY, this.factory.getMemento());
	      this.graph = graph;
	    }

	    @Override
	    public final Object getMemento()
	    {
	      return this.factory.getMemento();
	    }

	    @Override
	    public final void dispose() {
	      // The registry entry is removed before the factory is disposed, so lookups never reach a
	      // disposed memento.
	      this.graph.getMapperRegistry().removeMapper(HierarchicLayout.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
	      this.factory.dispose();
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeBelowConstraint(final Object node, final Object reference) {
	      return this.factory.addPlaceNodeBelowConstraint(node, reference);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeBelowConstraint(final Object node, final Object reference, final int index) {
	      // The three-argument form forwards to the four-argument one with an offset of 0.
	      return this.factory.addPlaceNodeBelowConstraint(node, reference, index,0);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeBelowConstraint(final Object node, final Object reference, final int index, final int offset) {
	      return this.factory.addPlaceNodeBelowConstraint(node, reference, index, offset);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeAboveConstraint(final Object node, final Object reference) {
	      return this.factory.addPlaceNodeAboveConstraint(node, reference);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeAboveConstraint(final Object node, final Object reference, final int index) {
	      // As with the below constraint, a missing offset defaults to 0.
	      return this.factory.addPlaceNodeAboveConstraint(node, reference, index,0);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeAboveConstraint(final Object node, final Object reference, final int index, final int offset) {
	      return this.factory.addPlaceNodeAboveConstraint(node, reference, index, offset);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeInSameLayerConstraint(final Object node, final Object reference) {
	      return this.factory.addPlaceNodeInSameLayerConstraint(node, reference);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeAtTopConstraint(final Object node) {
	      return this.factory.addPlaceNodeAtTopConstraint(node);
	    }

	    @Override
	    public final ILayerConstraint addPlaceNodeAtBottomConstraint(final Object node) {
	      return this.factory.addPlaceNodeAtBottomConstraint(node);
	    }

	    @Override
	    public final void removeConstraints(final Object node) {
	      this.factory.removeConstraints(node);
	    }
	  }

	  /**
	   * Wraps a sequence constraint factory for easier constraint <i>management</i>.
	   */
	  private static final class HierarchicSequenceConstraintFactory implements ISequenceConstraintFactory {
	    private final ISequenceConstraintFactory factory;
	    private final IGraph graph;

	    public HierarchicSequenceConstraintFactory(final HierarchicLayout layout, final IGraph graph) {
	      // Same lifecycle as the layer factory, but under the sequence constraints key.
	      this.factory = layout.createSequenceConstraintFactory(null);
	      MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), HierarchicLayout.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY, this.factory.getMemento());
	      this.graph = graph;
	    }

	    @Override
	    public final Object getMemento() {
	      return this.factory.getMemento();
	    }

	    @Override
	    public final void dispose() {
	      // Removal is by key only, so a newer factory's registration under the same key is
	      // cleared too.
	      this.graph.getMapperRegistry().removeMapper(HierarchicLayout.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY);
	      this.factory.dispose();
	    }

	    @Override
	    public final void addPlaceBeforeConstraint(final Object node, final Object reference) {
	      this.factory.addPlaceBeforeConstraint(node, reference);
	    }

	    @Override
	    public final void addPlaceAfterConstraint(final Object node, final Object reference) {
	      this.factory.addPlaceAfterConstraint(node, reference);
	    }

	    @Override
	    public final void addPlaceAtHeadConstraint(final Object node) {
	      this.factory.addPlaceAtHeadConstraint(node);
	    }

	    @Override
	    public final void addPlaceAtTailConstraint(final Object node) {
	      this.factory.addPlaceAtTailConstraint(node);
	    }
	  }
}
