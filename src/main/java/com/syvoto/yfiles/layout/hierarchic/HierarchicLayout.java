/*
 * The newer face of the layered layout: an ILayoutAlgorithm that hands the layout on to the
 * program's IncrementalHierarchicLayouter, and the keys under which the newer API passes data to
 * the layered layout. The keys the older layouter reads under its own names are the same objects;
 * the layer constraints memento, which the newer API keeps under a graph key, is handed on to the
 * key the layouter reads while the layout runs. The node and edge layout descriptors of this
 * layout serve every item that the graph gives none, and the incremental layout mode makes the
 * layouter take the layers and their order from the current drawing.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.incremental.LayerConstraintFactoryCompanion;

/**
 * Lays a graph out in layers, as {@link IncrementalHierarchicLayouter} does.
 */
public class HierarchicLayout implements ILayoutAlgorithm {
  /**
   * Key under which a layer constraint factory publishes its memento.
   */
  public static final GraphDpKey<Object> LAYER_CONSTRAINTS_MEMENTO_DPKEY =
      new GraphDpKey<Object>(HierarchicLayout.class, "LayerConstraintsMementoDpKey");

  /**
   * Key under which a sequence constraint factory publishes its memento.
   */
  public static final Object SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY = IncrementalHierarchicLayouter.SEQUENCE_CONSTRAINTS_MEMENTO_DPKEY;

  /**
   * Key of a node provider that assigns a swim lane descriptor to each node.
   */
  public static final Object SWIMLANE_DESCRIPTOR_DPKEY = IncrementalHierarchicLayouter.SWIMLANE_DESCRIPTOR_DPKEY;

  /**
   * Key of an integer edge provider that gives the priority of edges to be drawn straight.
   */
  public static final Object CRITICAL_EDGE_PRIORITY_DPKEY = IncrementalHierarchicLayouter.CRITICAL_EDGE_DPKEY;

  /**
   * Key of a provider of the hints that tell how nodes and edges are inserted into an existing
   * layout.
   */
  public static final Object INCREMENTAL_HINTS_DPKEY = "y.layout.hierarchic.HierarchicLayout.INCREMENTAL_HINTS_DPKEY";

  /**
   * Key of a double edge provider of how strongly an edge points downwards: 1 along the layers,
   * -1 against them, 0 undirected.
   */
  public static final EdgeDpKey<Double> EDGE_DIRECTEDNESS_DPKEY =
      new EdgeDpKey<Double>(HierarchicLayout.class, "EdgeDirectednessDpKey");

  /**
   * Key of a double edge provider of the thickness of the edges.
   */
  public static final EdgeDpKey<Double> EDGE_THICKNESS_DPKEY =
      new EdgeDpKey<Double>(HierarchicLayout.class, "EdgeThicknessDpKey");

  /**
   * Key of an edge provider of paths to keep for edges in an incremental layout with another
   * orientation.
   */
  public static final EdgeDpKey<YPointPath> ALTERNATIVE_EDGE_PATH_DPKEY =
      new EdgeDpKey<YPointPath>(HierarchicLayout.class, "AlternativeEdgePathDpKey");

  /**
   * Key of a node provider of group bounds to keep in an incremental layout with another
   * orientation.
   */
  public static final NodeDpKey<YRectangle> ALTERNATIVE_GROUP_BOUNDS_DPKEY =
      new NodeDpKey<YRectangle>(HierarchicLayout.class, "AlternativeGroupBoundsDpKey");

  /**
   * Key of a boolean node provider that marks collapsed group nodes.
   */
  public static final NodeDpKey<Boolean> FOLDER_NODES_DPKEY =
      new NodeDpKey<Boolean>(HierarchicLayout.class, "FolderNodesDpKey");

  /**
   * Key of a node acceptor of the layer index each node gets.
   */
  public static final NodeDpKey<Integer> LAYER_INDEX_DPKEY =
      new NodeDpKey<Integer>(HierarchicLayout.class, "LayerIndexDpKey");

  /**
   * Key of a node acceptor of the position each node gets in its layer.
   */
  public static final NodeDpKey<Integer> SEQUENCE_INDEX_DPKEY =
      new NodeDpKey<Integer>(HierarchicLayout.class, "SequenceIndexDpKey");

  private final IncrementalHierarchicLayouter layouter = new IncrementalHierarchicLayouter();
  private final NodeLayoutDescriptor nodeLayoutDescriptor = new NodeLayoutDescriptor();
  private final EdgeLayoutDescriptor edgeLayoutDescriptor = new EdgeLayoutDescriptor();
  private LayoutMode layoutMode = LayoutMode.FROM_SCRATCH;

  public HierarchicLayout() {
  }

  /**
   * Returns the descriptor of the nodes that the graph gives none under
   * HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY.
   */
  public NodeLayoutDescriptor getNodeLayoutDescriptor() {
    return nodeLayoutDescriptor;
  }

  /**
   * Returns the descriptor of the edges that the graph gives none under
   * HierarchicLayoutCore.EDGE_LAYOUT_DESCRIPTOR_DPKEY.
   */
  public EdgeLayoutDescriptor getEdgeLayoutDescriptor() {
    return edgeLayoutDescriptor;
  }

  /**
   * With INCREMENTAL, the layers and the order within them are taken from the current drawing.
   */
  public void setLayoutMode(LayoutMode layoutMode) {
    this.layoutMode = layoutMode;
  }

  /**
   * Creates a factory for layer constraints of this layout; with a graph, the factory publishes
   * its memento on it.
   */
  public ILayerConstraintFactory createLayerConstraintFactory(Graph graph) {
    return new LayerConstraintFactory(graph);
  }

  /**
   * Creates a factory for sequence constraints of this layout; with a graph, the factory publishes
   * its memento on it.
   */
  public ISequenceConstraintFactory createSequenceConstraintFactory(Graph graph) {
    return new SequenceConstraintFactory(layouter.createSequenceConstraintFactory(graph));
  }

  /**
   * Creates the factory of the incremental hints this layout reads under INCREMENTAL_HINTS_DPKEY.
   */
  public IIncrementalHintsFactory createIncrementalHintsFactory() {
    return new IIncrementalHintsFactory() {
    };
  }

  @Override
  public boolean canLayout(LayoutGraph graph) {
    return layouter.canLayout(graph);
  }

  @Override
  public void applyLayout(LayoutGraph graph) {
    IDataProvider memento = graph.getDataProvider(LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    IDataProvider previous = graph.getDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
    if (memento != null) {
      graph.addDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY, memento);
    }
    IDataProvider nodeDescriptors = graph.getDataProvider(HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY);
    IDataProvider edgeDescriptors = graph.getDataProvider(HierarchicLayoutCore.EDGE_LAYOUT_DESCRIPTOR_DPKEY);
    graph.addDataProvider(HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY, withDefault(nodeDescriptors, nodeLayoutDescriptor));
    graph.addDataProvider(HierarchicLayoutCore.EDGE_LAYOUT_DESCRIPTOR_DPKEY, withDefault(edgeDescriptors, edgeLayoutDescriptor));
    layouter.setFromSketch(layoutMode == LayoutMode.INCREMENTAL);
    try {
      layouter.doLayout(graph);
    } finally {
      restore(graph, HierarchicLayoutCore.NODE_LAYOUT_DESCRIPTOR_DPKEY, nodeDescriptors);
      restore(graph, HierarchicLayoutCore.EDGE_LAYOUT_DESCRIPTOR_DPKEY, edgeDescriptors);
      if (memento != null) {
        if (previous != null) {
          graph.addDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY, previous);
        } else {
          graph.removeDataProvider(LayerConstraintFactoryCompanion.LAYER_CONSTRAINTS_MEMENTO_DPKEY);
        }
      }
    }
  }

  /**
   * Returns a provider of the values of the given one, and of the default where it gives none.
   */
  private static IDataProvider withDefault(final IDataProvider provider, final Object defaultValue) {
    return new DataProviderAdapter() {
      @Override
      public Object get(Object dataHolder) {
        Object value = provider != null ? provider.get(dataHolder) : null;
        return value != null ? value : defaultValue;
      }
    };
  }

  private static void restore(LayoutGraph graph, Object key, IDataProvider previous) {
    if (previous != null) {
      graph.addDataProvider(key, previous);
    } else {
      graph.removeDataProvider(key);
    }
  }
}
