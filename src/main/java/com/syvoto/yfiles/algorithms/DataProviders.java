package com.syvoto.yfiles.algorithms;

/**
 * Factory methods for simple data providers.
 */
public final class DataProviders {
  private DataProviders() {
  }

  /**
   * Returns a provider that yields <code>value</code> for every key. Its typed getters convert
   * the value: a <code>Number</code> gives its int and double value, a <code>Boolean</code> its
   * boolean value.
   */
  public static IDataProvider createConstantDataProvider(final Object value) {
    return new IDataProvider() {
      @Override
      public Object get(final Object dataHolder) {
        return value;
      }

      @Override
      public int getInt(final Object dataHolder) {
        return ((Number) value).intValue();
      }

      @Override
      public double getDouble(final Object dataHolder) {
        return ((Number) value).doubleValue();
      }

      @Override
      public boolean getBool(final Object dataHolder) {
        return ((Boolean) value).booleanValue();
      }
    };
  }

  /**
   * Returns a provider whose boolean value for a key is the negation of the boolean value that
   * <code>dp</code> yields for it.
   */
  public static IDataProvider createNegatedDataProvider(final IDataProvider dp) {
    return new IDataProvider() {
      @Override
      public Object get(final Object dataHolder) {
        return getBool(dataHolder) ? Boolean.TRUE : Boolean.FALSE;
      }

      @Override
      public int getInt(final Object dataHolder) {
        throw new UnsupportedOperationException("Negated provider holds boolean values only");
      }

      @Override
      public double getDouble(final Object dataHolder) {
        throw new UnsupportedOperationException("Negated provider holds boolean values only");
      }

      @Override
      public boolean getBool(final Object dataHolder) {
        return !dp.getBool(dataHolder);
      }
    };
  }

  /**
   * Returns a provider that yields, for a node, the array entry at the node's index.
   */
  public static IDataProvider createNodeDataProvider(final Object[] data) {
    return new IDataProvider() {
      @Override
      public Object get(final Object dataHolder) {
        return data[((Node) dataHolder).index()];
      }

      @Override
      public int getInt(final Object dataHolder) {
        return ((Number) get(dataHolder)).intValue();
      }

      @Override
      public double getDouble(final Object dataHolder) {
        return ((Number) get(dataHolder)).doubleValue();
      }

      @Override
      public boolean getBool(final Object dataHolder) {
        return ((Boolean) get(dataHolder)).booleanValue();
      }
    };
  }
}
