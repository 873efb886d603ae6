/*
 * Layers of the newer form, filled by a layerer of the newer form when it runs as one of the older
 * form (ILayerer.assignNodeLayer): each layer keeps its nodes in a list and knows its index.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of layers.
 */
class LayerList implements ILayers {
  private final List layers = new ArrayList();

  @Override
  public ILayer getLayer(int index) {
    return (ILayer) layers.get(index);
  }

  @Override
  public ILayer insert(LayerType layerType, int index) {
    Layer layer = new Layer(layerType);
    layers.add(index, layer);
    return layer;
  }

  @Override
  public int size() {
    return layers.size();
  }

  private final class Layer implements ILayer {
    private final LayerType type;
    private final NodeList nodes = new NodeList();

    Layer(LayerType type) {
      this.type = type;
    }

    @Override
    public void add(Node node) {
      nodes.add(node);
    }

    @Override
    public int getIndex() {
      return layers.indexOf(this);
    }

    @Override
    public NodeList getList() {
      return nodes;
    }

    @Override
    public LayerType getType() {
      return type;
    }

    @Override
    public void setNodeOrder(YList order) {
      nodes.clear();
      for (ListCell cell = order.firstCell(); cell != null; cell = cell.succ()) {
        nodes.add(cell.getInfo());
      }
    }

    @Override
    public void remove() {
      layers.remove(this);
    }
  }
}
