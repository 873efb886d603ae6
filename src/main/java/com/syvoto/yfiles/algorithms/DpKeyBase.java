package com.syvoto.yfiles.algorithms;

/**
 * A key under which a data provider is registered with a graph. Keys are compared by identity;
 * the declaring type and the name only describe them.
 * @param <TValue> the type of the values the registered provider yields
 */
public abstract class DpKeyBase<TValue> {
  private final Class declaringType;
  private final String name;

  protected DpKeyBase(final Class declaringType, final String name) {
    this.declaringType = declaringType;
    this.name = name;
  }

  @Override
  public String toString() {
    return declaringType.getName() + "." + name;
  }
}
