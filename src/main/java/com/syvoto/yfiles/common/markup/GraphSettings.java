/*
 * Holds graph-wide defaults and moves them between this object and an IGraph: node, group-node and
 * edge defaults, plus the port-candidate-provider flag. readFrom captures the current values from
 * a graph. applyTo pushes them back, skipping null defaults so the graph keeps its own. The flag
 * reaches the graph only when a DefaultGraph can be found through lookup, and the group-node
 * defaults only when a grouped graph can be found.
 */
package com.syvoto.yfiles.common.markup;

import com.syvoto.util.annotation.DefaultValue;
import com.syvoto.util.annotation.Obfuscation;
import com.syvoto.yfiles.graph.DefaultGraph;
import com.syvoto.yfiles.graph.GraphExtensions;
import com.syvoto.yfiles.graph.IEdgeDefaults;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IGroupedGraph;
import com.syvoto.yfiles.graph.INodeDefaults;
import com.syvoto.yfiles.graphml.GraphML;

/**
 * This class represents the default values you can set on instances of {@link
 * IGraph}.
 */
@Obfuscation(stripAfterObfuscation = false, exclude = true, applyToMembers = true)
public class GraphSettings
{
  /**
   * Null here means applyTo leaves the graph's node defaults untouched.
   */
  private INodeDefaults nodeDefaults;
  /**
   * These are applied only when the target graph yields a grouped graph.
   */
  private INodeDefaults groupNodeDefaults;
  private IEdgeDefaults edgeDefaults;
  /**
   * In GraphML this value is written under the name UsePortCandidateProviders.
   */
  private boolean usingPortCandidateProviders;

  /**
   * Gets/sets the default properties for nodes.
   *
   * @return The <see cref="INodeDefaults" /> for this graph.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final INodeDefaults getNodeDefaults()
  {
    return nodeDefaults;
  }

  /**
   * @see #getNodeDefaults()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setNodeDefaults(INodeDefaults value)
  {
    nodeDefaults = value;
  }

  /**
   * Gets/sets the default properties for group nodes.
   *
   * @return The <see cref="INodeDefaults" /> for this graph.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final INodeDefaults getGroupNodeDefaults()
  {
    return groupNodeDefaults;
  }

  /**
   * @see #getGroupNodeDefaults()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setGroupNodeDefaults(INodeDefaults value)
  {
    groupNodeDefaults = value;
  }

  /**
   * Gets/sets the default properties for edges.
   *
   * @return The <see cref="IEdgeDefaults" /> for this graph.
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final IEdgeDefaults getEdgeDefaults()
  {
    return edgeDefaults;
  }

  /**
   * @see #getEdgeDefaults()
   */
  @DefaultValue(valueType = DefaultValue.ValueType.NULL)
  public final void setEdgeDefaults(IEdgeDefaults value)
  {
    edgeDefaults = value;
  }

  /**
   * Controls whether port candidate providers are used for this graph.
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  @GraphML(name = "UsePortCandidateProviders")
  public final boolean isUsingPortCandidateProviders()
  {
    return usingPortCandidateProviders;
  }

  /**
   * @see #isUsingPortCandidateProviders()
   */
  @DefaultValue(booleanValue = false, valueType = DefaultValue.ValueType.BOOLEAN_TYPE)
  public final void setUsingPortCandidateProviders(boolean value)
  {
    usingPortCandidateProviders = value;
  }

  /**
   * Sets the values stored by this instance to the given graph.
   *
   * Note that only the properties with a non {@code null} value are applied to the graph.
   *
   * @param graph The graph to apply the values to.
   */
  public void applyTo(IGraph graph)
  {
    // Null defaults are skipped rather than cleared on the graph.
    if (nodeDefaults != null)
    {
      graph.setNodeDefaults(nodeDefaults);
    }

    if (edgeDefaults != null)
    {
      graph.setEdgeDefaults(edgeDefaults);
    }

    // The flag is applied only if lookup yields a DefaultGraph; otherwise it is dropped.
    DefaultGraph defaultGraph = graph.lookup(DefaultGraph.class);
    if (defaultGraph != null)
    {
      // Unlike the defaults, the flag is always written when a DefaultGraph exists, false
      // included, so applyTo can switch providers off.
      defaultGraph.setUsingPortCandidateProviders(usingPortCandidateProviders);
    }

    IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
    // Both a grouped graph and non-null defaults are required; settings read from an ungrouped
    // graph hold null and so leave a grouped target's defaults as they were.
    if (groupedGraph != null && groupNodeDefaults != null)
    {
      groupedGraph.setGroupNodeDefaults(groupNodeDefaults);
    }
  }

  /**
   * Fetches the values from the given graph into this instance.
   *
   * @param graph The graph to fetch the values from.
   */
  public void readFrom(IGraph graph)
  {
    // readFrom overwrites every field, so no value from an earlier read survives.
    DefaultGraph defaultGraph = graph.lookup(DefaultGraph.class);
    if (defaultGraph != null)
    {
      usingPortCandidateProviders = defaultGraph.isUsingPortCandidateProviders();
    }
    else
    {
      // A graph without a DefaultGraph is read as false, which is the annotated default.
      usingPortCandidateProviders = false;
    }

    // These are stored as the graph returns them, and applyTo later hands the same references
    // back.
    nodeDefaults = graph.getNodeDefaults();
    edgeDefaults = graph.getEdgeDefaults();

    IGroupedGraph groupedGraph = GraphExtensions.getGroupedGraph(graph);
    if (groupedGraph != null)
    {
      groupNodeDefaults = groupedGraph.getGroupNodeDefaults();
      return;
    }

    // Without a grouped graph the group-node defaults are cleared to null, so a later applyTo
    // skips them.
    groupNodeDefaults = null;
  }
}
