package com.syvoto.yfiles.layout.hierarchic.incremental;

/**
 * Container for the layers of a layered graph, ordered from the first (top) layer to the last.
 */
public interface ILayers {
  /**
   * Creates a new, empty instance that uses the same layout data.
   */
  ILayers createInstance();

  /**
   * Returns the layer at the given index.
   */
  ILayer getLayer(int index);

  /**
   * Inserts a new layer of the given type at the given index and returns it.
   */
  ILayer insert(LayerType layerType, int index);

  /**
   * Removes the layer at the given index.
   */
  void remove(int index);

  /**
   * Returns the number of layers.
   */
  int size();
}
