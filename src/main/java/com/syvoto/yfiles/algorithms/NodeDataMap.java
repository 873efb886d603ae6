package com.syvoto.yfiles.algorithms;

/**
 * Node map that stores its values in the data array of each node at a fixed index; the array is
 * grown on demand.
 */
final class NodeDataMap implements INodeMap {
  final int index;
  final String name;
  final MapIdRegistry registry;
  private boolean disposed;

  NodeDataMap(int index, String name, MapIdRegistry registry) {
    this.index = index;
    this.name = name;
    this.registry = registry;
  }

  /**
   * Returns the data array of the node, grown first if it predates this map.
   */
  private Object[] data(Object node) {
    final GraphObject obj = (GraphObject) node;
    if (obj.data.length <= index) {
      registry.resizeData(obj, obj.data.length, registry.nextId);
    }
    return obj.data;
  }

  @Override
  public final void set(Object node, Object value) {
    data(node)[index] = value;
  }

  @Override
  public final Object get(Object node) {
    final Object[] data = ((GraphObject) node).data;
    return data.length <= index ? null : data[index];
  }

  @Override
  public final void setBool(Object node, boolean value) {
    data(node)[index] = value;
  }

  @Override
  public final boolean getBool(Object node) {
    // A missing slot or null entry reads as false; getInt and getDouble return 0 the same way.
    final Object value = get(node);
    return value != null && ((Boolean) value).booleanValue();
  }

  @Override
  public final void setInt(Object node, int value) {
    data(node)[index] = value;
  }

  @Override
  public final int getInt(Object node) {
    final Object value = get(node);
    return value == null ? 0 : ((Number) value).intValue();
  }

  @Override
  public final void setDouble(Object node, double value) {
    data(node)[index] = value;
  }

  @Override
  public final double getDouble(Object node) {
    final Object value = get(node);
    return value == null ? 0 : ((Number) value).doubleValue();
  }

  final boolean isDisposed() {
    return disposed;
  }

  /**
   * Marks this map as disposed; its slot is handed back by the registry.
   */
  final void unlink() {
    disposed = true;
  }

  @Override
  public String toString() {
    return getClass() + " : " + name + " : " + index;
  }
}
