package com.syvoto.yfiles.algorithms;

/**
 * A key for a data provider that holds values for the graph itself.
 * @param <TValue> the type of the values
 */
public final class GraphDpKey<TValue> extends DpKeyBase<TValue> {
  public GraphDpKey(final Class declaringType, final String name) {
    super(declaringType, name);
  }
}
