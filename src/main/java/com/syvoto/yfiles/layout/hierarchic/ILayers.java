package com.syvoto.yfiles.layout.hierarchic;

/**
 * Container for the layers of a layered graph, ordered from the first (top) layer to the last.
 */
public interface ILayers {
  /**
   * Returns the layer at the given index.
   */
  ILayer getLayer(int index);

  /**
   * Inserts a new layer of the given type at the given index and returns it.
   */
  ILayer insert(LayerType layerType, int index);

  /**
   * Returns the number of layers.
   */
  int size();
}
