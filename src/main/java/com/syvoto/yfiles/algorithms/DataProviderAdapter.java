package com.syvoto.yfiles.algorithms;

/**
 * Base for data providers that answer only some of the typed getters: each getter that a subclass
 * does not override throws <code>UnsupportedOperationException</code>.
 */
public abstract class DataProviderAdapter implements IDataProvider {
  protected DataProviderAdapter() {
  }

  @Override
  public Object get(final Object dataHolder) {
    throw new UnsupportedOperationException("get is not supported by " + getClass().getName());
  }

  @Override
  public int getInt(final Object dataHolder) {
    throw new UnsupportedOperationException("getInt is not supported by " + getClass().getName());
  }

  @Override
  public double getDouble(final Object dataHolder) {
    throw new UnsupportedOperationException("getDouble is not supported by " + getClass().getName());
  }

  @Override
  public boolean getBool(final Object dataHolder) {
    throw new UnsupportedOperationException("getBool is not supported by " + getClass().getName());
  }
}
