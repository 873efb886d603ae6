package com.syvoto.yfiles.graph;

import com.syvoto.util.EventHandler;
import com.syvoto.util.ILookup;
import com.syvoto.yfiles.canvas.GraphControl;
import com.syvoto.yfiles.geometry.InsetsD;
import com.syvoto.yfiles.layout.ILayouter;
import com.syvoto.yfiles.layout.hierarchic.ConstraintLayerer;
import com.syvoto.yfiles.layout.hierarchic.IncrementalHierarchicLayouter;
import com.syvoto.yfiles.layout.hierarchic.incremental.ILayerConstraint;
import com.syvoto.yfiles.layout.hierarchic.incremental.ILayerConstraintFactory;
import com.syvoto.yfiles.layout.hierarchic.incremental.ISequenceConstraintFactory;
import com.syvoto.yfiles.layout.hierarchic.incremental.LayerConstraintFactoryCompanion;
import com.syvoto.yfiles.system.LookupExtensions;

import javafx.util.Duration;

/**
 * Contains extension methods for layout related functionality.
 * <p>
 * These methods apply layouts to the graph with and without animation,
 * and allow the creation and disposal of layer constraint factories.
 * </p>
 */
public final class LayoutExtensions {
  private LayoutExtensions() {}

  /**
   * Wraps a {@link ConstraintLayerer.IConstraintFactory layer constraint factory} for easier constraint <i>management</i>, that is, the caller will be required to invoke {@link #dispose(ConstraintLayerer.IConstraintFactory, IGraph) LayoutExtensions.dispose(factory, graph)} to ensure the factory
   * can be garbage-collected when the layout has been calculated.
   * @param graph The graph to register the memento dpkey with.
   */
  public static final ConstraintLayerer.IConstraintFactory createLayerConstraintFactory(final IGraph graph) {
    // The factory is created with a null argument; the graph's mapper registry, not the factory,
    // is what later exposes its memento to the layout.
    ConstraintLayerer.IConstraintFactory factory = ConstraintLayerer.createConstraintFactory(null);
    // Registers the memento as a constant mapper under the layer constraints key, so every lookup
    // on that key yields the same memento regardless of the item. This reference stays in the
    // registry until dispose removes it.
    MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), ConstraintLayerer.LAYER_CONSTRAINTS_MEMENTO_DPKEY, factory.getMemento());
    // The wrapper remembers the graph so that calling dispose on the returned factory also removes
    // the registry entry, not just the inner factory's state.
    return new ConstraintLayererFactoryWrapper(factory, graph);
  }

  /**
   * Creates a layer constraint factory for an incremental hierarchic layouter and registers its memento with the graph's mapper registry.
   */
  public static final ILayerConstraintFactory createIncrementalLayerConstraintFactory(final IGraph graph) {
    // A throwaway layouter is created only to obtain a factory; the factory does not keep this
    // layouter reachable through the code shown here.
    ILayerConstraintFactory factory = new IncrementalHierarchicLayouter().createLayerConstraintFactory(null);
    // Only one memento can be registered per key, so a second factory created for the same graph
    // replaces this mapping, and disposing either factory removes the shared key.
    MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY, factory.getMemento());
    return new LayerConstraintFactoryWrapper(factory, graph);
  }

  /**
   * Creates a layer constraint factory for the given layouter and registers its memento with the graph's mapper registry.
   */
  public static final ILayerConstraintFactory createIncrementalLayerConstraintFactory(final IncrementalHierarchicLayouter layouter, final IGraph graph) {
    // Same as the parameterless overload, but the factory comes from the caller's layouter instead
    // of a fresh one.
    ILayerConstraintFactory factory = layouter.createLayerConstraintFactory(null);
    MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY, factory.getMemento());
    return new LayerConstraintFactoryWrapper(factory, graph);
  }

  /**
   * Disposing a (mutable copy of a) layer constraint factory, this will remove any reference that the graph's mapper registry stored to the factory.
   */
  public static final void dispose(final ConstraintLayerer.IConstraintFactory factory, final IGraph graph) {
    // The registry is looked up through the graph's lookup here, whereas creation used
    // getMapperRegistry directly. The mapper is removed before the factory is disposed, so the
    // registry never points at an already disposed memento.
    LookupExtensions.<IMapperRegistry>safeGet(IMapperRegistry.class, (ILookup) graph).removeMapper(ConstraintLayerer.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    factory.dispose();
  }

  /**
   * Disposing a (mutable copy of a) layer constraint factory, this will remove any reference that the graph's mapper registry stored to the factory.
   */
  public static final void dispose(final ILayerConstraintFactory factory, final IGraph graph) {
    // The entry is removed by key alone, so this clears whatever memento is currently registered
    // under the layer constraints key, even one registered by a different factory.
    LookupExtensions.<IMapperRegistry>safeGet(IMapperRegistry.class, (ILookup) graph).removeMapper(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    factory.dispose();
  }

  /**
   * Creates a sequence constraint factory for an incremental hierarchic layouter and registers its memento with the graph's mapper registry.
   */
  public static final ISequenceConstraintFactory createSequenceConstraintFactory(final IGraph graph) {
    // Sequence constraints use their own memento key, so they can coexist with a layer constraint
    // factory on the same graph.
    ISequenceConstraintFactory factory = new IncrementalHierarchicLayouter().createSequenceConstraintFactory(null);
    MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), IncrementalHierarchicLayouter.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY, factory.getMemento());
    return new SequenceConstraintFactoryWrapper(factory, graph);
  }

  /**
   * Creates a sequence constraint factory for the given layouter and registers its memento with the graph's mapper registry.
   */
  public static final ISequenceConstraintFactory createSequenceConstraintFactory(final IncrementalHierarchicLayouter layouter, final IGraph graph) {
    ISequenceConstraintFactory factory = layouter.createSequenceConstraintFactory(null);
    MapperRegistryExtensions.createConstantMapper(Object.class, Object.class, graph.getMapperRegistry(), IncrementalHierarchicLayouter.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY, factory.getMemento());
    return new SequenceConstraintFactoryWrapper(factory, graph);
  }

  /**
   * Disposing a (mutable copy of a) sequence constraint factory, this will remove any reference that the graph's mapper registry stored to the factory.
   */
  public static final void dispose(final ISequenceConstraintFactory factory, final IGraph graph) {
    // As with layer constraints, the entry is removed by key and then the factory is disposed, in
    // that order.
    LookupExtensions.<IMapperRegistry>safeGet(IMapperRegistry.class, (ILookup) graph).removeMapper(IncrementalHierarchicLayouter.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY);
    factory.dispose();
  }

  /**
   * Applies the given layout algorithm to the graph.
   * @param graph the graph to layout.
   * @param layout the layout algorithm to apply.
   */
  public static final void applyLayout(final IGraph graph, final ILayouter layout) {
    // Runs synchronously without animation; the layout is computed on a copy and written back to
    // the graph.
    CopiedLayoutIGraph.applyLayout(graph, layout);
  }

  /**
   * Calculates a new layout for the graph with the given layout algorithm
   * and animates the change in the given control.
   * @param duration The duration of the animation.
   * @param layout The layout algorithm to use.
   * @param graph the graph to layout.
   * @param control the graph control to use for animations.
   */
  public static final void applyLayout(final IGraph graph, final ILayouter layout, final Duration duration, final GraphControl control) {
    // The flags and the 20-unit insets are the animation defaults shared by every animated
    // overload here; keep them in sync with the other calls. No callback is passed.
    new LayoutExecutor(control, graph,layout, duration, null, true, true, new InsetsD(20.0), true).start();
  }

  /**
   * Calculates a new layout for the graph with the given layout algorithm
   * and animates the change in the given control.
   * @param duration The duration of the animation.
   * @param layout The layout algorithm to use.
   * @param graph the graph to layout.
   * @param control the graph control to use for animations.
   * @param finishedCallback a function that will be called after the layout has finished
   */
  public static final void applyLayout(final IGraph graph, final ILayouter layout, final Duration duration, final GraphControl control, final EventHandler finishedCallback) {
    // Identical to the overload above except that finishedCallback is handed to the executor.
    new LayoutExecutor(control, graph, layout, duration, finishedCallback, true, true, new InsetsD(20.0), true).start();
  }

  /**
   * Animates a layout change for the graph of the given control.
   * This calculates a new layout for the graph and animates
   * the transformation from the current layout to the new one.
   * @param control   The control to animate.
   * @param duration  The duration of the animation.
   * @param layout    the layout algorithm to use.
   * @param finished  The finished callback for the animation.
   */
  public static final void morphLayout(final GraphControl control, final ILayouter layout, final Duration duration, final EventHandler finished) {
    // The control is checked first because its graph is taken from it below; a null control would
    // otherwise fail later with a less clear error.
    if(control == null)  {
    	throw new NullPointerException("control");
    }
    if(layout == null)  {
    	// The message says "layouter" although the parameter is named layout.
    	throw new NullPointerException("layouter");
    }

    // The graph is always the one the control currently shows, so this animates exactly what is on
    // screen.
    new LayoutExecutor(control, control.getGraph(), layout, duration, finished, true, true, new InsetsD(20.0), true).start();
  }

  /**
   * Same behavior as applyLayout(graph, layout), with the arguments in the opposite order.
   */
  public static final void doLayout(final ILayouter layout, final IGraph graph) {
    CopiedLayoutIGraph.applyLayout(graph, layout);
  }

  /**
   * Forwards every constraint call unchanged; only dispose differs, which also unregisters the
   * memento from the graph.
   */
  private static final class LayerConstraintFactoryWrapper implements ILayerConstraintFactory {
    private final ILayerConstraintFactory factory;
    private final IGraph graph;

    public LayerConstraintFactoryWrapper(final ILayerConstraintFactory factory, final IGraph graph) {
      this.factory = factory;
      this.graph = graph;
    }

    @Override
    public final Object getMemento() {
      return this.factory.getMemento();
    }

    @Override
    public final void dispose() {
      // Delegates to the static dispose so that registry cleanup and factory disposal follow one
      // code path for both the wrapper and the raw factory.
      LayoutExtensions.dispose(this.factory, this.graph);
    }

    @Override
    public final ILayerConstraint addPlaceNodeBelowConstraint(final Object node, final Object reference) {
      return this.factory.addPlaceNodeBelowConstraint(node, reference);
    }

    @Override
    public final ILayerConstraint addPlaceNodeBelowConstraint(final Object node, final Object reference, final int index) {
      return this.factory.addPlaceNodeBelowConstraint(node, reference, index);
    }

    @Override
    public final ILayerConstraint addPlaceNodeBelowConstraint(final Object node, final Object reference, final int index, final int layerIndex) {
      return this.factory.addPlaceNodeBelowConstraint(node, reference, index,layerIndex);
    }

    @Override
    public final ILayerConstraint addPlaceNodeAboveConstraint(final Object node, final Object reference) {
      return this.factory.addPlaceNodeAboveConstraint(node, reference);
    }

    @Override
    public final ILayerConstraint addPlaceNodeAboveConstraint(final Object node, final Object reference, final int index) {
      return this.factory.addPlaceNodeAboveConstraint(node, reference, index);
    }

    @Override
    public final ILayerConstraint addPlaceNodeAboveConstraint(final Object node, final Object reference, final int index, final int layerIndex) {
      return this.factory.addPlaceNodeAboveConstraint(node, reference, index, layerIndex);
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
   * Same pattern as the wrapper above, for the ConstraintLayerer factory type, whose add methods
   * return nothing.
   */
  private static final class ConstraintLayererFactoryWrapper implements ConstraintLayerer.IConstraintFactory {
    private final ConstraintLayerer.IConstraintFactory factory;
    private final IGraph graph;

    public ConstraintLayererFactoryWrapper(final ConstraintLayerer.IConstraintFactory factory, final IGraph graph) {
      this.factory = factory;
      this.graph = graph;
    }

    @Override
    public final Object getMemento() {
      return this.factory.getMemento();
    }

    @Override
    public final void dispose() {
      LayoutExtensions.dispose(this.factory, this.graph);
    }

    @Override
    public final void addPlaceNodeBelowConstraint(final Object node, final Object reference) {
      this.factory.addPlaceNodeBelowConstraint(node, reference);
    }

    @Override
    public final void addPlaceNodeBelowConstraint(final Object node, final Object reference, final int index) {
      this.factory.addPlaceNodeBelowConstraint(node, reference, index);
    }

    @Override
    public final void addPlaceNodeBelowConstraint(final Object node, final Object reference, final int index, final int layerIndex) {
      this.factory.addPlaceNodeBelowConstraint(node, reference, index, layerIndex);
    }

    @Override
    public final void addPlaceNodeAboveConstraint(final Object node, final Object reference) {
      this.factory.addPlaceNodeAboveConstraint(node, reference);
    }

    @Override
    public final void addPlaceNodeAboveConstraint(final Object node, final Object reference, final int index) {
      this.factory.addPlaceNodeAboveConstraint(node, reference, index);
    }

    @Override
    public final void addPlaceNodeAboveConstraint(final Object node, final Object reference, final int index, final int layerIndex) {
      this.factory.addPlaceNodeAboveConstraint(node, reference, index, layerIndex);
    }

    @Override
    public final void addPlaceNodeInSameLayerConstraint(final Object node, final Object reference) {
      this.factory.addPlaceNodeInSameLayerConstraint(node, reference);
    }

    @Override
    public final void addPlaceNodeAtTopConstraint(final Object node) {
      this.factory.addPlaceNodeAtTopConstraint(node);
    }

    @Override
    public final void addPlaceNodeAtBottomConstraint(final Object node) {
      this.factory.addPlaceNodeAtBottomConstraint(node);
    }

    @Override
    public final void removeConstraints(final Object node) {
      this.factory.removeConstraints(node);
    }
  }

  /**
   * Same pattern for sequence constraints: forwarding methods plus a dispose that also cleans up
   * the registry.
   */
  private static final class SequenceConstraintFactoryWrapper implements ISequenceConstraintFactory {
    private final ISequenceConstraintFactory factory;
    private final IGraph graph;

    public SequenceConstraintFactoryWrapper(final ISequenceConstraintFactory factory, final IGraph graph) {
      this.factory = factory;
      this.graph = graph;
    }

    @Override
    public final Object getMemento() {
      return this.factory.getMemento();
    }

    @Override
    public final void dispose() {
      LayoutExtensions.dispose(this.factory, this.graph);
    }

    @Override
    public final void addPlaceNodeBeforeConstraint(final Object node, final Object reference) {
      this.factory.addPlaceNodeBeforeConstraint(node, reference);
    }

    @Override
    public final void addPlaceNodeAfterConstraint(final Object node, final Object reference) {
      this.factory.addPlaceNodeAfterConstraint(node, reference);
    }

    @Override
    public final void addPlaceNodeAtHeadConstraint(final Object node) {
      this.factory.addPlaceNodeAtHeadConstraint(node);
    }

    @Override
    public final void addPlaceNodeAtTailConstraint(final Object node) {
      this.factory.addPlaceNodeAtTailConstraint(node);
    }
  }
}
