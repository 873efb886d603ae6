package com.syvoto.yfiles.algorithms;

/**
 * A key for a data provider that holds values for nodes.
 * @param <TValue> the type of the values
 */
public final class NodeDpKey<TValue> extends DpKeyBase<TValue> {
  public NodeDpKey(final Class declaringType, final String name) {
    super(declaringType, name);
  }
}
