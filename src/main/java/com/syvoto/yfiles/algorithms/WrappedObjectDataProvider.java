package com.syvoto.yfiles.algorithms;

/**
 * Takes the place of the data provider registered with a graph under a key: the key gets a
 * wrapping map (see {@link #getWrappingProvider()}). Values set in the wrapping map hide those of
 * the wrapped provider; other keys are answered by the wrapped provider. This object reads the
 * same values as the wrapping map. {@link #dispose()} puts the wrapped provider back.
 */
public class WrappedObjectDataProvider implements IDataProvider {
  private final Graph graph;
  private final Object providerKey;
  private final IDataProvider wrapped;
  private final WrappingMap wrapping;

  private WrappedObjectDataProvider(final Graph graph, final Object providerKey, final boolean nodeMap) {
    this.graph = graph;
    this.providerKey = providerKey;
    this.wrapped = graph.getDataProvider(providerKey);
    this.wrapping = new WrappingMap(nodeMap ? (IDataMap) graph.createNodeMap() : (IDataMap) graph.createEdgeMap(),
        wrapped);
    graph.addDataProvider(providerKey, wrapping);
  }

  /**
   * Wraps the provider registered under the key with a map that holds values for nodes.
   */
  public static WrappedObjectDataProvider wrapUsingNodeMap(final Graph graph, final Object providerKey) {
    return new WrappedObjectDataProvider(graph, providerKey, true);
  }

  /**
   * Wraps the provider registered under the key with a map that holds values for edges.
   */
  public static WrappedObjectDataProvider wrapUsingEdgeMap(final Graph graph, final Object providerKey) {
    return new WrappedObjectDataProvider(graph, providerKey, false);
  }

  /**
   * Returns the map registered under the key while this wrapper is in place; it is an
   * {@link INodeMap} and an {@link IEdgeMap}.
   */
  public IDataMap getWrappingProvider() {
    return wrapping;
  }

  @Override
  public Object get(final Object dataHolder) {
    return wrapping.get(dataHolder);
  }

  @Override
  public int getInt(final Object dataHolder) {
    return wrapping.getInt(dataHolder);
  }

  @Override
  public double getDouble(final Object dataHolder) {
    return wrapping.getDouble(dataHolder);
  }

  @Override
  public boolean getBool(final Object dataHolder) {
    return wrapping.getBool(dataHolder);
  }

  /**
   * Registers the wrapped provider under the key again, or removes the key if there was none,
   * and releases the values of the wrapping map.
   */
  public void dispose() {
    if (wrapped != null) {
      graph.addDataProvider(providerKey, wrapped);
    } else {
      graph.removeDataProvider(providerKey);
    }
    if (wrapping.values instanceof INodeMap) {
      graph.disposeNodeMap((INodeMap) wrapping.values);
    } else {
      graph.disposeEdgeMap((IEdgeMap) wrapping.values);
    }
  }

  private static final class WrappingMap implements INodeMap, IEdgeMap {
    final IDataMap values;
    private final IDataProvider wrapped;

    WrappingMap(final IDataMap values, final IDataProvider wrapped) {
      this.values = values;
      this.wrapped = wrapped;
    }

    /**
     * Whether the key has a value of its own here, which hides the wrapped one.
     */
    private boolean own(final Object dataHolder) {
      return wrapped == null || values.get(dataHolder) != null;
    }

    @Override
    public Object get(final Object dataHolder) {
      return own(dataHolder) ? values.get(dataHolder) : wrapped.get(dataHolder);
    }

    @Override
    public int getInt(final Object dataHolder) {
      return own(dataHolder) ? values.getInt(dataHolder) : wrapped.getInt(dataHolder);
    }

    @Override
    public double getDouble(final Object dataHolder) {
      return own(dataHolder) ? values.getDouble(dataHolder) : wrapped.getDouble(dataHolder);
    }

    @Override
    public boolean getBool(final Object dataHolder) {
      return own(dataHolder) ? values.getBool(dataHolder) : wrapped.getBool(dataHolder);
    }

    @Override
    public void set(final Object dataHolder, final Object value) {
      values.set(dataHolder, value);
    }

    @Override
    public void setInt(final Object dataHolder, final int value) {
      values.setInt(dataHolder, value);
    }

    @Override
    public void setDouble(final Object dataHolder, final double value) {
      values.setDouble(dataHolder, value);
    }

    @Override
    public void setBool(final Object dataHolder, final boolean value) {
      values.setBool(dataHolder, value);
    }
  }
}
