/*
 * Data for one run of a layout algorithm on an IGraph: apply registers it with the layout graph
 * adapter as data providers under the keys the algorithm reads. The helpers turn item mappings,
 * item collections and constants into those providers; a setting that is null registers nothing.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;

public abstract class LayoutData
{
  /**
   * Registers this data with the adapter for a run of the given algorithm on the copied graph.
   */
  public abstract void apply(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, CopiedLayoutGraph layoutGraph);

  /**
   * Registers the mapper under the key; the provider answers for the items the key is meant for
   * (nodes for a node key, edges for an edge key) and null for other objects.
   */
  @SuppressWarnings("unchecked")
  protected void addMapping(LayoutGraphAdapter adapter, Object dpKey, IMapper<?, ?> mapper) {
    if (mapper != null) {
      adapter.addDataProvider(dpKey, new DataProviderAdapter<Object, Object>((Class<Object>) keyClass(dpKey), (IMapper<Object, Object>) mapper));
    }
  }

  protected <TItem, TValue> void addItemMapping(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, Object dpKey, ItemMapping<TItem, TValue> mapping) {
    if (mapping != null) {
      addMapping(adapter, dpKey, mapping.provideMapper(adapter, layout));
    }
  }

  protected <TItem, TValue, TContext> void addContextItemMapping(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, Object dpKey,
      ContextItemMapping<TItem, TValue, TContext> mapping, TContext context) {
    if (mapping != null) {
      addMapping(adapter, dpKey, mapping.provideMapper(adapter, layout, context));
    }
  }

  protected <TItem> void addCollection(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, Object dpKey, ItemCollection<TItem> collection) {
    if (collection != null) {
      addMapping(adapter, dpKey, collection.provideMapper(adapter, layout));
    }
  }

  /**
   * Registers the collection under its own key, or under the given one if it names none.
   */
  protected <TItem> void addDpKeyItemCollection(LayoutGraphAdapter adapter, ILayoutAlgorithm layout, Object dpKey, DpKeyItemCollection<TItem> collection) {
    if (collection != null) {
      addMapping(adapter, collection.getDpKey() != null ? collection.getDpKey() : dpKey, collection.provideMapper(adapter, layout));
    }
  }

  /**
   * Registers one value for the whole graph under the key.
   */
  protected void addConstant(LayoutGraphAdapter adapter, Object dpKey, Object value) {
    if (value != null) {
      adapter.addDataProvider(dpKey, DataProviders.createConstantDataProvider(value));
    }
  }

  private static Class<?> keyClass(Object dpKey) {
    if (dpKey instanceof NodeDpKey) {
      return INode.class;
    }
    if (dpKey instanceof EdgeDpKey) {
      return IEdge.class;
    }
    if (dpKey == LayoutGraphAdapter.EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY) {
      return ILabel.class;
    }
    return Object.class;
  }
}
