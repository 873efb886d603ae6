/*
 * Runs a wrapped sequencer over a layered graph, then turns the ordered layers into an array of
 * Level objects for the later radial placement phases. sequenceNodeLayers must run first. Only
 * after that does getLevels return the array built from that run, and clearLevels drops it again.
 * Group-node layers are left out, normal nodes become NodeItems and bend nodes become BendItems.
 * An extra RootItem level is put in front whenever the first layer does not hold exactly one
 * normal node.
 */
package com.syvoto.yfiles.layout.radial;

import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.hierarchic.IItemFactory;
import com.syvoto.yfiles.layout.hierarchic.ILayer;
import com.syvoto.yfiles.layout.hierarchic.ILayers;
import com.syvoto.yfiles.layout.hierarchic.ILayoutDataProvider;
import com.syvoto.yfiles.layout.hierarchic.INodeData;
import com.syvoto.yfiles.layout.hierarchic.ISequencer;
import com.syvoto.yfiles.layout.hierarchic.LayerType;
import com.syvoto.yfiles.layout.hierarchic.NodeDataType;

/**
 * The NodeLayerSequencer wraps an ISequencer and, after sequencing, builds the Levels cache.
 * The resulting Levels cache stores the layered graph items that are going to be
 * assigned positions in subsequent phases of the RadialLayout.
 */
class NodeLayerSequencer implements ISequencer {

  /**
   * Receives every sequencing call first; this class only reads the in-layer order it leaves
   * behind.
   */
  private ISequencer sequencer;

  /**
   * Null until the first sequenceNodeLayers call and again after clearLevels; an empty array when
   * the layering had no layers.
   */
  private Level[] levels;

  /**
   * Create a new instance.
   *
   * @param sequencer the sequencer to delegate the sequencing to.
   */
  public NodeLayerSequencer(ISequencer sequencer) {
    this.sequencer = sequencer;
  }

  /**
   * Get the wrapped ISequencer instance.
   *
   * @return the wrapped ISequencer instance
   */
  public ISequencer getSequencer() {
    return sequencer;
  }

  /**
   * Get the Levels produced from the layering phase. The Levels object contains the graph items
   * that need to have a position assigned in subsequent phases of the RadialLayout.
   *
   * @return the Levels built after the last sequencing
   */
  public Level[] getLevels() {
    return levels;
  }

  /**
   * Clear the Level structures from the layering phase.
   */
  public void clearLevels() {
    this.levels = null;
  }

  /**
   * Sequence the nodes within the layers using the wrapped sequencer.
   * The resulting Levels cache stores the layered graph items that are going to be
   * assigned positions in subsequent phases of the RadialLayout.
   *
   * @param graph   the graph
   * @param layers  the node layering result
   * @param dp      the implementation of the ILayoutDataProvider interface to be queried about node attributes.
   * @param factory the item factory
   */
  @Override
  public void sequenceNodeLayers(LayoutGraph graph, ILayers layers, ILayoutDataProvider dp, IItemFactory factory) {
    // Delegating before building means the item indices follow the final in-layer order chosen by
    // the wrapped sequencer.
    sequencer.sequenceNodeLayers(graph, layers, dp, factory);
    // This check is needed because counting the first layer's normal nodes reads layer 0, which an
    // empty layering does not have.
    if (layers.size() == 0) {
      this.levels = new Level[0];
      return;
    }
    this.levels = buildLevels(layers, dp);
  }

  /*
   * Build the levels, indicating which layer index contains nodes, BendItems or
   * the root (if the first layer does not contain exactly one normal node).
   */
  private static Level[] buildLevels(ILayers layers, ILayoutDataProvider dp) {
    int levelCount = countNormalLayers(layers);
    int nodeCount = countNormalNodes(layers, dp);
    Level[] levels;
    // Add 1 if the first layer does not contain exactly one normal node, as we'll need to
    // add a level for the ROOT artificial item.
    int levelIndex = 0;
    // Example: four layers, none for group nodes, with two normal nodes in the first give five
    // levels, with the root at index 0 and the layers at 1 to 4. With exactly one normal node they
    // give four levels, and that node forms level 0.
    if (nodeCount == 1) {
      levels = new Level[levelCount];
    } else {
      levels = new Level[levelCount + 1];
      // Insert the artificial root item as normal level 0.
      Level level = new Level(0);
      level.addItem(new RootItem());
      levels[0] = level;
      levelIndex = 1;
    }
    for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
      ILayer layer = layers.getLayer(layerIndex);
      // Skip group node layers.
      if (layer.getType().value() == LayerType.SOURCE_GROUP_NODES.value() ||
          layer.getType().value() == LayerType.TARGET_GROUP_NODES.value()) {
        continue;
      }
      // levelIndex advances only for kept layers, so a skipped group layer leaves no gap in the
      // array.
      Level level = new Level(levelIndex);
      levels[levelIndex] = level;
      int itemIndex = 0;
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        INodeData nodeData = dp.getNodeData(node);
        // Item indices count only normal and bend nodes; a node of any other type gets no item and
        // uses up no index.
        if (nodeData.getType().value() == NodeDataType.NORMAL.value()) {
          level.addItem(new NodeItem(levelIndex, itemIndex++, node));
        } else if (nodeData.getType().value() == NodeDataType.BEND.value()) {
          level.addItem(new BendItem(levelIndex, itemIndex++, nodeData.getAssociatedEdge()));
        }
      }
      levelIndex++;
    }
    return levels;
  }

  /*
   * Count the normal layers.
   */
  private static int countNormalLayers(ILayers layers) {
    int n = 0;
    for (int j = 0; j < layers.size(); j++) {
      ILayer layer = layers.getLayer(j);
      if (layer.getType().value() != LayerType.SOURCE_GROUP_NODES.value() &&
          layer.getType().value() != LayerType.TARGET_GROUP_NODES.value()) {
        n++;
      }
    }
    return (n);
  }

  /*
   * Count the normal nodes in the first layer.
   */
  private static int countNormalNodes(ILayers layers, ILayoutDataProvider dp) {
    // Layer 0 is read as stored even when it is a group-node layer, so the single-root test always
    // looks at the first layer.
    ILayer layer0 = layers.getLayer(0);
    int n = 0;
    for (ListCell cell = layer0.getList().firstCell(); cell != null; cell = cell.succ()) {
      Node node = (Node) cell.getInfo();
      INodeData nd = dp.getNodeData(node);
      if (nd.getType().value() == NodeDataType.NORMAL.value()) {
        n++;
      }
    }
    return (n);
  }

}
