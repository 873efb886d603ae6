/*
 * The newer generation's adapter of an IGraph for the layout algorithms. It is the older adapter
 * with a registry of its own: layout data registers data providers here for the run of one layout,
 * and they are answered before the mappers of the adapted graph.
 */
package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.ObjectDpKey;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;

import java.util.HashMap;
import java.util.Map;

public class LayoutGraphAdapter extends com.syvoto.yfiles.graph.LayoutGraphAdapter
{
  /**
   * Key of the data that maps edge labels to their {@link PreferredPlacementDescriptor}.
   */
  public static final Object EDGE_LABEL_LAYOUT_PREFERRED_PLACEMENT_DESCRIPTOR_DPKEY =
      new ObjectDpKey<PreferredPlacementDescriptor>(LayoutGraphAdapter.class, "EdgeLabelLayoutPreferredPlacementDescriptorDpKey");

  private final Map<Object, IDataProvider> dataProviders = new HashMap<Object, IDataProvider>();

  public LayoutGraphAdapter() {
  }

  public LayoutGraphAdapter(IGraph graph) {
    super(graph);
  }

  /**
   * Registers the provider under the key; it hides a mapper of the adapted graph under the same
   * key.
   */
  public void addDataProvider(Object dataKey, IDataProvider provider) {
    dataProviders.put(dataKey, provider);
  }

  public void removeDataProvider(Object dataKey) {
    dataProviders.remove(dataKey);
  }

  @Override
  public IDataProvider getDataProvider(Object dataKey) {
    IDataProvider provider = dataProviders.get(dataKey);
    return provider != null ? provider : super.getDataProvider(dataKey);
  }

  /**
   * Creates the candidate of an edge label for the given parameter: the box is the geometry that
   * the parameter's model gives the (proxy) label that carries the parameter.
   * @param original the label of the adapted graph the candidate stands for
   * @param label the label laid out with the parameter
   * @param parameter the model parameter of the candidate
   * @param labelLayout the label layout the candidate belongs to
   */
  public EdgeLabelCandidate createEdgeLabelCandidate(ILabel original, ILabel label, ILabelModelParameter parameter, IEdgeLabelLayout labelLayout) {
    return new EdgeLabelCandidate(GeometryConversions.toYOrientedRectangle(parameter.getModel().getGeometry(label, parameter)),
        parameter, labelLayout);
  }

  /**
   * An object the layout sees in place of a key; data providers answer for the wrapped key.
   */
  public interface KeyWrapper
  {
    Object getWrappedKey();
  }

  /**
   * An object the layout sees in place of an item of the adapted graph; data providers answer for
   * the wrapped item.
   */
  public interface ItemWrapper
  {
    Object getWrappedItem();
  }
}
