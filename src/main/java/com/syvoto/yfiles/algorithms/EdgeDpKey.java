package com.syvoto.yfiles.algorithms;

/**
 * A key for a data provider that holds values for edges.
 * @param <TValue> the type of the values
 */
public final class EdgeDpKey<TValue> extends DpKeyBase<TValue> {
  public EdgeDpKey(final Class declaringType, final String name) {
    super(declaringType, name);
  }
}
