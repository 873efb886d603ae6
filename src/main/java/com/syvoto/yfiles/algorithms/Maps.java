package com.syvoto.yfiles.algorithms;

import com.syvoto.yfiles.utils.Internal;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Factory class that generates instances of different implementations of the
 * {@link INodeMap}, {@link IEdgeMap} and {@link IDataMap} interfaces.
 * Example implementations provided by this class map each node or edge to an
 * element in an array that has been previously instantiated.
 * <br>
 * Other implementations map data for nodes and edges to hash maps.
 * The {@link Maps} class also provides map implementations that can be
 * reset quickly, directly for nodes and edges.
 */
public final class Maps {
  /**
   * Private constructor to disable instantiation.
   */
  private Maps() {
  }
  
  /**
   * Factory method that creates a {@link HashMap}.
   * The map will be empty (no mappings) after this method has been called.
   * @param <K> generic type.
   * @param <V> generic type.
   * @return A new hash map with no mappings.
   */
  public static <K,V> Map<K, V> createHashMap() {
    // Delegates with null, which the overload treats as having no initial entries.
    return createHashMap(null);
  }

  /**
   * Factory method that creates a {@link HashMap}.
   * The map will contain the specified mappings after this
   * method has been called.
   * @param <K> generic type.
   * @param <V> generic type.
   * @param m
   *          Collection of mappings that will be initially contained by the new
   *          hash map.
   * @return The new hash map.
   */
  public static <K,V> Map<K, V> createHashMap(Collection<Map.Entry<K, V>> m) {
    Map<K, V> map = new HashMap<K, V>();
    // A null collection yields an empty map; for duplicate keys the later entry in iteration order
    // wins.
    if (m != null) {
      for (Map.Entry<K, V> entry : m) {
        map.put(entry.getKey(), entry.getValue());
      }
    }
    return map;
  }
  
  /**
   * Factory method that creates an empty {@link HashSet}.
   * @param <T> generic type.
   * @return The new hash set with no objects.
   */
  public static <T> Collection<T> createHashSet() {
    return createHashSet(null);
  }

  /**
   * Factory method that creates a {@link HashSet} containing the given objects.
   * @param <T> generic type.
   * @param c
   *          Collection of objects that will be initially contained by the new
   *          hash set.
   * @return The new hash set.
   */
  @SuppressWarnings("unchecked")
  public static <T> Collection<T> createHashSet(Iterable<T> c) {
    Collection<T> result;
    // A Collection argument goes through the HashSet copy constructor, which sizes the table from
    // the collection's size up front.
    if(c instanceof Collection) {
      result = new HashSet<T>((Collection<? extends T>) c);
    }
    else {
      result = new HashSet<T>();
      if (c != null) {
        // An Iterable that is not a Collection is copied element by element; a null argument
        // yields an empty set, and duplicates collapse to one element.
        c.forEach(result::add);
      }
    }
    return result;
  }

  /**
   * Factory method that creates an index-based {@link INodeMap} backed by a user
   * instantiated double valued data array for {@link INodeMap#getDouble
   * double}.
   * @param values
   *            data array with nodes indexes as array indices
   * @return standard implementation of an indexed {@link INodeMap}.
   * @see INodeMap
   */
  public static INodeMap createIndexNodeMap(double[] values) {
    return new NodeArrayMap(values, null, null, null);
  }

  /**
   * Factory method that creates an index-based {@link INodeMap} backed by a user
   * instantiated integer valued data array for {@link INodeMap#getInt int}.
   * @param values
   *            data array with nodes indexes as array indices.
   * @return standard implementation of an indexed {@link INodeMap}.
   * @see INodeMap
   */
  public static INodeMap createIndexNodeMap(int[] values) {
    return new NodeArrayMap(null, values, null, null);
  }

  /**
   * Factory method that creates an index-based {@link INodeMap} backed by a user
   * instantiated boolean valued data array for {@link INodeMap#getBool bool}.
   * @param values
   *            data array with nodes indexes as array indices.
   * @return standard implementation of an indexed {@link INodeMap}.
   * @see INodeMap
   */
  public static INodeMap createIndexNodeMap(boolean[] values) {
    return new NodeArrayMap(null, null, values, null);
  }

  /**
   * Factory method that creates an index-based {@link INodeMap} backed by a user
   * instantiated data array for <code>{@link INodeMap#get Object object}</code>.
   * @param nodeValueArray
   *            data array with nodes indexes as array indices.
   * @return standard implementation of an indexed {@link INodeMap}.
   * @see INodeMap
   */
  public static INodeMap createIndexNodeMap(Object[] nodeValueArray) {
    return new NodeArrayMap(null, null, null, nodeValueArray);
  }

  /**
   * Factory method that creates an index-based {@link INodeMap} backed by the
   * specified <code>array</code> references.
   * @param doubleValues
   *            data array for {@link INodeMap#getDouble double} values.
   * @param intValues
   *            data array for {@link INodeMap#getInt integer} values.
   * @param boolValues
   *            data array for {@link INodeMap#getBool boolean} values.
   * @param objectValues
   *            data array for {@link INodeMap#get Object} values.
   * @return standard implementation of an indexed {@link INodeMap}.
   * @see INodeMap
   */
  public static INodeMap createIndexNodeMap(double[] doubleValues,
                                            int[] intValues,
                                            boolean[] boolValues,
                                            Object[] objectValues) {
    return new NodeArrayMap(doubleValues, intValues, boolValues, objectValues);
  }

  /**
   * Factory method that creates an index-based {@link IEdgeMap} backed by a user
   * instantiated double valued data array for {@link IEdgeMap#getDouble
   * double}.
   * @param values
   *            data array with edge indexes as array indices
   * @return standard implementation of an indexed {@link IEdgeMap}.
   * @see IEdgeMap
   */
  public static IEdgeMap createIndexEdgeMap(double[] values) {
    return new EdgeArrayMap(values, null, null, null);
  }

  /**
   * Factory method that creates an index-based {@link IEdgeMap} backed by a user
   * instantiated integer valued data array for {@link IEdgeMap#getInt int}.
   * @param values
   *            data array with edge indexes as array indices.
   * @return standard implementation of an indexed {@link IEdgeMap}.
   * @see IEdgeMap
   */
  public static IEdgeMap createIndexEdgeMap(int[] values) {
    return new EdgeArrayMap(null, values, null, null);
  }

  /**
   * Factory method that creates an index-based {@link IEdgeMap} backed by a user
   * instantiated boolean valued data array for {@link IEdgeMap#getBool bool}.
   * @param values
   *            data array with edge indexes as array indices.
   * @return standard implementation of an indexed {@link IEdgeMap}.
   * @see IEdgeMap
   */
  public static IEdgeMap createIndexEdgeMap(boolean[] values) {
    return new EdgeArrayMap(null, null, values, null);
  }

  /**
   * Factory method that creates an index-based {@link IEdgeMap} backed by a user
   * instantiated data array for <code>{@link IEdgeMap#get Object object}</code>.
   * @param edgeValueArray
   *            data array with edges indexes as array indices.
   * @return standard implementation of an indexed {@link IEdgeMap}.
   * @see IEdgeMap
   */
  public static IEdgeMap createIndexEdgeMap(Object[] edgeValueArray) {
    return new EdgeArrayMap(null, null, null, edgeValueArray);
  }

  /**
   * Factory method that creates an index-based {@link IEdgeMap} backed by the
   * specified <code>array</code> references.
   * @param doubleValues
   *            data array for {@link IEdgeMap#getDouble double} values.
   * @param intValues
   *            data array for {@link IEdgeMap#getInt integer} values.
   * @param boolValues
   *            data array for {@link IEdgeMap#getBool boolean} values.
   * @param objectValues
   *            data array for {@link IEdgeMap#get Object} values.
   * @return standard implementation of an indexed {@link IEdgeMap}.
   * @see IEdgeMap
   */
  public static IEdgeMap createIndexEdgeMap(double[] doubleValues,
                                            int[] intValues,
                                            boolean[] boolValues,
                                            Object[] objectValues) {
    return new EdgeArrayMap(doubleValues, intValues, boolValues, objectValues);
  }

  /**
   * Factory method that creates a hashed {@link INodeMap} backed by a real map.
   * The map will be empty (no mappings) after this method has been called.
   * @return standard implementation of a hashed {@link INodeMap}.
   * @see INodeMap
   * @see #createHashMap()
   */
  public static INodeMap createHashedNodeMap() {
    // Starts from a fresh empty HashMap, so the result shares storage with nothing else.
    return new HashedDataMap(Maps.<Object, Object> createHashMap());
  }

  /**
   * Factory method that creates a hashed {@link INodeMap} backed by a real map.
   * @param map
   *            an existing map to wrap
   * @return standard implementation of a hashed {@link INodeMap}.
   * @see INodeMap
   */
  public static INodeMap createNodeMap(Map<Object, Object> map) {
    // The given map is wrapped without copying, and this node map writes into it.
    return new HashedDataMap(map);
  }

  /**
   * Factory method that creates a hashed {@link IEdgeMap} backed by a real map.
   * The map will be empty (no mappings) after this method has been called.
   * @return standard implementation of a hashed {@link IEdgeMap}.
   * @see IEdgeMap
   * @see #createHashMap()
   */
  public static IEdgeMap createHashedEdgeMap() {
    return new HashedDataMap(Maps.<Object, Object> createHashMap());
  }

  /**
   * Factory method that creates a hashed {@link IEdgeMap} backed by a real map.
   * @param map
   *            an existing map to wrap
   * @return standard implementation of a hashed {@link IEdgeMap}.
   * @see IEdgeMap
   */
  public static IEdgeMap createEdgeMap(Map<Object, Object> map) {
    return new HashedDataMap(map);
  }

  /**
   * Factory method that creates a hashed {@link IDataMap} backed by a real map.
   * The map will be empty (no mappings) after this method has been called.
   * @return standard implementation of a hashed {@link IDataMap}.
   * @see IDataMap
   */
  public static IDataMap createHashedDataMap() {
    return createDataMap(Maps.<Object, Object> createHashMap());
  }

  /**
   * Factory method that creates a hashed {@link IDataMap} backed by a real map.
   * @param map
   *            an existing map to wrap
   * @return standard implementation of a hashed {@link IDataMap}.
   * @see IDataMap
   */
  public static IDataMap createDataMap(Map<Object, Object> map) {
    return new HashedDataMap(map);
  }
  
  /**
   * The {@link HighPerformanceObjectMap} is an implementation of an {@link IDataMap}
   * that can be used to store {@link Object Objects}, <code>int</code> values, and
   * <code>double</code> values.
   * <p>
   * This map implementation can be cleared very quickly, without having to spend
   * time iterating over all entries. See
   * {@link HighPerformanceObjectMap#resetAll(Object)} for details.
   * 
   * @see INodeMap
   * @see IEdgeMap
   * @see IDataMap
   * @see Maps
   * @see HashMap
   */
  public static final class HighPerformanceObjectMap implements INodeMap, IEdgeMap {
    /**
     * Creates a new {@link HighPerformanceObjectMap} backed by the given <code>map</code> and
     * uses the <code>defaultValue</code> whenever there is no actual value in the map for
     * a node or edge.
     * <p>
     * The provided <code>map</code> stores the internal entry for each node or edge.
     * The map must not store user value itself but can used otherwise.
     * @param map the map to access internal data stored in a graph
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge. This is also the initial value of elements after creation
     * and the value after {@link #resetAll}, see there for more details.
     */
    public HighPerformanceObjectMap(final IDataMap map, final Object defaultValue) {
      // The same data map serves as both provider and acceptor, so entries written through it are
      // read back from it.
      this(map, map, defaultValue);
    }

    /**
     * Creates a new {@link HighPerformanceObjectMap} backed by the given data structures
     * and using <code>defaultValue</code> when no actual value is present in the map
     * for a node or edge.
     * <p>
     * The data acceptor to map nodes/edges to their storage element is expected to
     * create exactly on element per node/edge and to potentially wrap an underlying
     * simple map, like a {@link HashMap}.
     * <p>
     * It is the caller's responsibility to ensure that both <code>data</code> and <code>acceptor</code>
     * map to the same actual underlying objects.
     * 
     * @param data the data provider to access the internal map
     * @param acceptor the data acceptor to the internal map
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge
     */
    public HighPerformanceObjectMap(final IDataProvider data,
                                  final IDataAcceptor acceptor,
                                  final Object defaultValue) {
      this.provider = data;
      this.acceptor = acceptor;
      resetAll(defaultValue);
    }

    /**
     * Resets the map and sets the default value to the given value.
     * This invalidates all stored values as well, and resets the default value
     * to the given <code>defaultValue</code>.
     * <p>
     * After this method has been called, any call to {@link #get} returns the
     * newly specified default value, until a value is set via {@link #set}.
     * @param defaultValue the new default value that will be returned by {@link #get}
     * if no actual value is found for a requested element.
     */
    public final void resetAll(final Object defaultValue) {
      this.defaultValue = defaultValue;
      // Bumping the stamp invalidates every stored entry at once without touching them: an entry
      // counts as live only while its stamp equals this counter. The constructor calls this too,
      // so a new map starts at stamp 1 and entries tagged 0 are never current.
      stamp++;
    }

    /**
     * Returns the actual value of the property for given data holder.
     */
    public final Object get(final Object key) {
      // The backing store must hold only ObjectEntry values for these keys; anything else fails
      // this cast with ClassCastException.
      ObjectEntry stampedValue = (ObjectEntry) this.provider.get(key);
      if (stampedValue == null) {
        return this.defaultValue;
      }
      // The entry was written before the last resetAll; it is dropped here lazily by nulling the
      // value so the old object can be collected, while the entry itself stays in the backing map
      // for reuse.
      if (stampedValue.stamp != stamp) {
        // mark it for GC
        stampedValue.value = null;
        return this.defaultValue;
      }
      return stampedValue.value;
    }

    public final void set(final Object key, final Object value) {
      ObjectEntry stampedValue = (ObjectEntry) this.provider.get(key);
      // The first write for a key creates its entry and hands it to the acceptor; later writes,
      // even after a reset, reuse that same entry and only restamp it, so the backing map receives
      // at most one entry per key.
      if (stampedValue == null) {
        stampedValue = new ObjectEntry();
        stampedValue.value = value;
        stampedValue.stamp = stamp;
        // The entry is stored through the acceptor but read back through the provider, so both
        // must reach the same underlying storage or every later get sees null and returns the
        // default.
        this.acceptor.set(key, stampedValue);
      } else {
        stampedValue.value = value;
        stampedValue.stamp = stamp;
      }
    }

    /**
     * Only object access is supported on reads; the typed getters throw, while the typed setters
     * below box the primitive and store it through set.
     */
    public final boolean getBool(final Object key) {
      throw new UnsupportedOperationException();
    }

    public final double getDouble(final Object key) {
      throw new UnsupportedOperationException();
    }

    public final int getInt(final Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * The boolean is autoboxed and stored as an Object, so it can be read back only through get.
     */
    public final void setBool(final Object key, final boolean value) {
      set(key, value);
    }

    public final void setDouble(final Object key, final double value) {
      set(key, value);
    }

    public final void setInt(final Object key, final int value) {
      set(key, value);
    }

    private final IDataProvider provider;

    private final IDataAcceptor acceptor;

    private int stamp;

    private Object defaultValue;

    static final class ObjectEntry {
      public Object value;
      public int stamp;
    }
  }

  /**
   * This map is an implementation of an {@link IDataMap}
   * that can be used to store {@link Object Objects}.
   * <p>
   * This map implementation can be cleared very quickly, without having to spend
   * time iterating over all entries. See {@link #resetAll(Object defaultValue)} for details.
   * @see INodeMap
   * @see IEdgeMap
   * @see IDataMap
   * @see Maps
   * @see HashMap
   */
  private static final class StampedObjectMap implements INodeMap, IEdgeMap {
    /**
     * Creates a new {@link StampedObjectMap} backed by the given <code>map</code> and
     * uses the <code>defaultValue</code> whenever there is no actual value in the map for
     * a node or edge.
     * <p>
     * The provided <code>map</code> stores the internal entry for each node or edge.
     * The map must not store user value itself but can used otherwise.
     * @param data  the map to access internal data stored in a graph
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge. This is also the initial value of elements after creation
     * and the value after {@link #resetAll(Object defaultValue)}, see there for more details.
     */
    public StampedObjectMap(final IDataMap data, final Object defaultValue) {
      // Uses the given data map as both provider and acceptor, keeping reads and writes on one
      // store.
      this(data, data, defaultValue);
    }
    /**
     * Creates a new {@link StampedObjectMap} backed by the given data structures
     * and using <code>defaultValue</code> when no actual value is present in the map
     * for a node or edge.
     * <p>
     * The data acceptor to map nodes/edges to their storage element is expected to
     * create exactly on element per node/edge and to potentially wrap an underlying
     * simple map, like a {@link HashMap}.
     * <p>
     * It is the caller's responsibility to ensure that both <code>data</code> and <code>acceptor</code>
     * map to the same actual underlying objects.
     * @param data the data provider to access the internal map
     * @param acceptor the data acceptor to the internal map
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge
     */
    public StampedObjectMap(final IDataProvider data, final IDataAcceptor acceptor, final Object defaultValue) {
      this.provider = data;
      this.acceptor = acceptor;
      resetAll(defaultValue);
    }

    /**
     * Resets the map and sets the default value to the given value.
     * This invalidates all stored values as well, and resets the default value
     * to the given <code>defaultValue</code>.
     * <p>
     * After this method has been called, any call to {@link #get get()} returns the
     * newly specified default value, until a value is set via {@link #set set()}.
     * @param defaultValue the new default value that will be returned by {@link #get get()}
     * if no actual value is found for a requested element.
     */
    public void resetAll(final Object defaultValue) {
      this.defaultValue = defaultValue;
      // Same lazy-invalidation scheme as HighPerformanceObjectMap: entries whose stamp differs
      // from this counter read as the default.
      stamp++;
    }

    /**
     * Returns the actual value of the property for given data holder.
     * @see IDataMap#get(Object)
     */
    public final Object get(final Object key) {
      ObjectEntry stampedValue = (ObjectEntry) this.provider.get(key);
      if (stampedValue == null) {
        return this.defaultValue;
      }
      else if (stampedValue.stamp != stamp) {
        // mark it for GC
        stampedValue.value = null;
        return this.defaultValue;
      }
      else {
        return stampedValue.value;
      }
    }

    /**
     * @see IDataMap#set(Object, Object)
     */
    public final void set(final Object key, final Object value) {
      ObjectEntry stampedValue = (ObjectEntry) this.provider.get(key);
      // Creates and registers the entry only once per key; afterwards the existing entry is
      // updated in place and restamped.
      if (stampedValue == null) {
        stampedValue = new ObjectEntry();
        stampedValue.value = value;
        stampedValue.stamp = stamp;
        this.acceptor.set(key, stampedValue);
      }
      else {
        stampedValue.value = value;
        stampedValue.stamp = stamp;
      }
    }

    /**
     * @see IDataMap#getBool(Object)
     */
    public final boolean getBool(final Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * @see IDataMap#getDouble(Object)
     */
    public final double getDouble(final Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * @see IDataMap#getInt(Object)
     */
    public final int getInt(final Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * @see IDataMap#setBool(Object, boolean)
     */
    public final void setBool(final Object key, final boolean value) {
      set(key, value);
    }

    /**
     * @see IDataMap#setDouble(Object, double)
     */
    public final void setDouble(final Object key, final double value) {
      set(key, value);
    }

    /**
     * @see IDataMap#setInt(Object, int)
     */
    public final void setInt(final Object key, final int value) {
      set(key, value);
    }

    private final IDataProvider provider;

    private final IDataAcceptor acceptor;

    private int stamp;

    private Object defaultValue;

    static final class ObjectEntry {
      public Object value;
      public int stamp;
    }
  }

  /**
   * The {@link HighPerformanceIntMap} is an implementation of an {@link IDataMap}
   * that can be used to store <code>int</code> values.
   * <p>
   * This map implementation can be cleared very quickly, without having to spend
   * time iterating over all entries. See {@link HighPerformanceIntMap#resetAll(int)} for details.
   * 
   * @see INodeMap
   * @see IEdgeMap
   * @see IDataMap
   * @see Maps
   * @see HashMap
   */
  @Deprecated
  @Internal
  public static final class HighPerformanceIntMap implements INodeMap, IEdgeMap {
    /**
     * Creates a new {@link HighPerformanceIntMap} backed by the given <code>map</code> and
     * uses the <code>defaultValue</code> whenever there is no actual value in the map for
     * a node or edge.
     * <p>
     * The provided <code>map</code> stores the internal entry for each node or edge.
     * The map must not store user value itself but can used otherwise.
     * @param map the map to access internal data stored in a graph
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge. This is also the initial value of elements after creation
     * and the value after {@link #resetAll(int)}, see there for more details.
     */
    public HighPerformanceIntMap(final IDataMap map, final int defaultValue) {
      // The same data map serves as both provider and acceptor for IntEntry storage.
      this(map, map, defaultValue);
    }

    /**
     * Creates a new {@link HighPerformanceIntMap} backed by the given data structures
     * and using <code>defaultValue</code> when no actual value is present in the map
     * for a node or edge.
     * <p>
     * The data acceptor to map nodes/edges to their storage element is expected to
     * create exactly on element per node/edge and to potentially wrap an underlying
     * simple map, like a {@link HashMap}.
     * <p>
     * It is the caller's responsibility to ensure that both <code>data</code> and <code>acceptor</code>
     * map to the same actual underlying objects.
     * 
     * @param data the data provider to access the internal map
     * @param acceptor the data acceptor to the internal map
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge
     */
    public HighPerformanceIntMap(final IDataProvider data,
                                  final IDataAcceptor acceptor,
                                  final int defaultValue) {
      this.provider = data;
      this.acceptor = acceptor;
      resetAll(defaultValue);
    }

    /**
     * Resets the map and sets the default value to the given value.
     * This invalidates all stored values as well, and resets the default value
     * to the given <code>defaultValue</code>.
     * <p>
     * After this method has been called, any call to {@link #get} returns the
     * newly specified default value, until a value is set via {@link #set}.
     * @param defaultValue the new default value that will be returned by {@link #get}
     * if no actual value is found for a requested element.
     */
    public final void resetAll(final int defaultValue) {
      this.defaultValue = defaultValue;
      // The boxed default is cached so get does not allocate a new Integer for every miss or stale
      // read.
      this.boxedDefault = Integer.valueOf(defaultValue);
      stamp++;
    }

    public final Object get(final Object key) {
      final IntEntry entry = (IntEntry) this.provider.get(key);
      if (entry == null) {
        return this.boxedDefault;
      } else if (entry.stamp != stamp) {
        return this.boxedDefault;
      } else {
        return Integer.valueOf(entry.value);
      }
    }

    public final void set(final Object key, final Object value) {
      // Accepts any Number and truncates it through intValue, so a Double 2.7 is stored as 2; a
      // null or non-Number value throws.
      this.setInt(key, ((Number) value).intValue());
    }

    public final boolean getBool(final Object key) {
      throw new UnsupportedOperationException();
    }

    /**
     * Reads widen the stored int to double; writes through setDouble are rejected.
     */
    public final double getDouble(final Object key) {
      return this.getInt(key);
    }

    public final int getInt(final Object key) {
      final IntEntry entry = (IntEntry) this.provider.get(key);
      if (entry == null) {
        return this.defaultValue;
      } else if (entry.stamp != stamp) {
        return this.defaultValue;
      } else {
        return entry.value;
      }
    }

    public final void setBool(final Object key, final boolean value) {
      throw new UnsupportedOperationException();
    }

    public final void setDouble(final Object key, final double value) {
      throw new UnsupportedOperationException();
    }

    public final void setInt(final Object key, final int value) {
      IntEntry entry = (IntEntry) this.provider.get(key);
      // At most one IntEntry is created per key; later writes overwrite it and restamp it to the
      // current counter.
      if (entry == null) {
        entry = new IntEntry();
        entry.value = value;
        entry.stamp = stamp;
        this.acceptor.set(key, entry);
      } else {
        entry.value = value;
        entry.stamp = stamp;
      }
    }

    private final IDataProvider provider;

    private final IDataAcceptor acceptor;

    private int stamp;

    private int defaultValue;
    private Integer boxedDefault;

    static final class IntEntry {
      public int value;
      public int stamp;
    }
  }

  /**
   * The {@link HighPerformanceDoubleMap} is an implementation of an {@link IDataMap}
   * that can be used to store <code>double</code> values.
   * <p>
   * This map implementation can be cleared very quickly, without having to spend
   * time iterating over all entries. See {@link HighPerformanceDoubleMap#resetAll(double)} for details.
   * @see INodeMap
   * @see IEdgeMap
   * @see IDataMap
   * @see Maps
   * @see HashMap
   */
  @Deprecated
  @Internal
  public static final class HighPerformanceDoubleMap implements INodeMap, IEdgeMap {
    /**
     * Creates a new {@link HighPerformanceDoubleMap} backed by the given <code>map</code> and
     * uses the <code>defaultValue</code> whenever there is no actual value in the map for
     * a node or edge.
     * <p>
     * The provided <code>map</code> stores the internal entry for each node or edge.
     * The map must not store user value itself but can used otherwise.
     * @param map the map to access internal data stored in a graph
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge. This is also the initial value of elements after creation
     * and the value after {@link #resetAll(double)}, see there for more details.
     */
    public HighPerformanceDoubleMap(final IDataMap map, final double defaultValue) {
      // The same data map serves as both provider and acceptor for DoubleEntry storage.
      this(map, map, defaultValue);
    }

    /**
     * Creates a new {@link HighPerformanceDoubleMap} backed by the given data structures
     * and using <code>defaultValue</code> when no actual value is present in the map
     * for a node or edge.
     * <p>
     * The data acceptor to map nodes/edges to their storage element is expected to
     * create exactly on element per node/edge and to potentially wrap an underlying
     * simple map, like a {@link HashMap}.
     * <p>
     * It is the caller's responsibility to ensure that both <code>data</code> and <code>acceptor</code>
     * map to the same actual underlying objects.
     * 
     * @param data the data provider to access the internal map
     * @param acceptor the data acceptor to the internal map
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge
     */
    public HighPerformanceDoubleMap(final IDataProvider data,
                                  final IDataAcceptor acceptor,
                                  final double defaultValue) {
      this.provider = data;
      this.acceptor = acceptor;
      resetAll(defaultValue);
    }

    /**
     * Resets the map and sets the default value to the given value.
     * This invalidates all stored values as well, and resets the default value
     * to the given <code>defaultValue</code>.
     * <p>
     * After this method has been called, any call to {@link #get} returns the
     * newly specified default value, until a value is set via {@link #set}.
     * @param defaultValue the new default value that will be returned by {@link #get}
     * if no actual value is found for a requested element.
     */
    public final void resetAll(final double defaultValue) {
      this.defaultValue = defaultValue;
      // The boxed default is cached to avoid allocating a Double on every miss.
      this.boxedDefault = Double.valueOf(defaultValue);
      stamp++;
    }

    public final Object get(final Object key) {
      final DoubleEntry entry = (DoubleEntry) this.provider.get(key);
      if (entry == null) {
        return this.boxedDefault;
      } else if (entry.stamp != stamp) {
        return this.boxedDefault;
      } else {
        return Double.valueOf(entry.value);
      }
    }

    public final void set(final Object key, final Object value) {
      // Any Number is accepted and widened through doubleValue; a null or non-Number value throws.
      this.setDouble(key, ((Number) value).doubleValue());
    }

    public final boolean getBool(final Object key) {
      throw new UnsupportedOperationException();
    }

    public final double getDouble(final Object key) {
      final DoubleEntry entry = (DoubleEntry) this.provider.get(key);
      if (entry == null) {
        return this.defaultValue;
      } else if (entry.stamp != stamp) {
        return this.defaultValue;
      } else {
        return entry.value;
      }
    }

    public final int getInt(final Object key) {
      // Rounds half to even rather than truncating: 2.5 gives 2, 3.5 gives 4, and -2.5 gives -2.
      // Values outside the int range saturate at Integer.MIN_VALUE or Integer.MAX_VALUE.
      return (int) Math.rint(getDouble(key));
    }

    public final void setBool(final Object key, final boolean value) {
      throw new UnsupportedOperationException();
    }

    public final void setDouble(final Object key, final double value) {
      DoubleEntry entry = (DoubleEntry) this.provider.get(key);
      // One DoubleEntry per key is created and handed to the acceptor; later writes only update it
      // and restamp it.
      if (entry == null) {
        entry = new DoubleEntry();
        entry.value = value;
        entry.stamp = stamp;
        this.acceptor.set(key, entry);
      } else {
        entry.value = value;
        entry.stamp = stamp;
      }
    }

    public final void setInt(final Object key, final int value) {
      // Ints are stored widened to double; every int value is exactly representable, so getInt
      // returns it unchanged.
      setDouble(key, value);
    }

    private final IDataProvider provider;

    private final IDataAcceptor acceptor;

    private int stamp;

    private double defaultValue;
    private Double boxedDefault;

    static final class DoubleEntry {
      public double value;
      public int stamp;
    }
  }

  /**
   * The {@link HighPerformanceBoolMap} is an implementation of an {@link IDataMap}
   * that can be used to store <code>boolean</code> values.
   * <p>
   * This map implementation can be cleared very quickly, without having to spend
   * time iterating over all entries. See {@link HighPerformanceBoolMap#resetAll(boolean)} for details.
   * 
   * @see INodeMap
   * @see IEdgeMap
   * @see IDataMap
   * @see Maps
   * @see HashMap
   */
  public static final class HighPerformanceBoolMap implements INodeMap, IEdgeMap {
    /**
     * Creates a new {@link HighPerformanceBoolMap} backed by the given <code>map</code> and
     * uses the <code>defaultValue</code> whenever there is no actual value in the map for
     * a node or edge.
     * <p>
     * The provided <code>map</code> stores the internal entry for each node or edge.
     * The map must not store user value itself but can used otherwise.
     * @param map the map to access internal data stored in a graph
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge. This is also the initial value of elements after creation
     * and the value after {@link #resetAll(boolean)}, see there for more details.
     */
    public HighPerformanceBoolMap(final IDataMap map, final boolean defaultValue) {
      // The same data map serves as both provider and acceptor for BoolEntry storage.
      this(map, map, defaultValue);
    }

    /**
     * Creates a new {@link HighPerformanceBoolMap} backed by the given data structures
     * and using <code>defaultValue</code> when no actual value is present in the map
     * for a node or edge.
     * <p>
     * The data acceptor to map nodes/edges to their storage element is expected to
     * create exactly on element per node/edge and to potentially wrap an underlying
     * simple map, like a {@link HashMap}.
     * <p>
     * It is the caller's responsibility to ensure that both <code>data</code> and <code>acceptor</code>
     * map to the same actual underlying objects.
     * 
     * @param data the data provider to access the internal map
     * @param acceptor the data acceptor to the internal map
     * @param defaultValue the default value to use when no actual value is found
     * for a node or edge
     */
    public HighPerformanceBoolMap(final IDataProvider data,
                                  final IDataAcceptor acceptor,
                                  final boolean defaultValue) {
      this.provider = data;
      this.acceptor = acceptor;
      resetAll(defaultValue);
    }

    /**
     * Resets the map and sets the default value to the given value.
     * This invalidates all stored values as well, and resets the default value
     * to the given <code>defaultValue</code>.
     * <p>
     * After this method has been called, any call to {@link #get} returns the
     * newly specified default value, until a value is set via {@link #set}.
     * @param defaultValue the new default value that will be returned by {@link #get}
     * if no actual value is found for a requested element.
     */
    public final void resetAll(final boolean defaultValue) {
      this.defaultValue = defaultValue;
      // The boxed default is cached so get returns a shared Boolean instead of boxing on every
      // miss.
      this.boxedDefault = Boolean.valueOf(defaultValue);
      stamp++;
    }

    public final Object get(final Object key) {
      final BoolEntry entry = (BoolEntry) this.provider.get(key);
      if (entry == null) {
        return this.boxedDefault;
      } else if (entry.stamp != stamp) {
        return this.boxedDefault;
      } else {
        return Boolean.valueOf(entry.value);
      }
    }

    public final void set(final Object key, final Object value) {
      // Only Boolean values are accepted; any other type throws ClassCastException and null throws
      // NullPointerException.
      this.setBool(key, ((Boolean) value).booleanValue());
    }

    public final boolean getBool(final Object key) {
      final BoolEntry entry = (BoolEntry) this.provider.get(key);
      if (entry == null) {
        return this.defaultValue;
      } else if (entry.stamp != stamp) {
        return this.defaultValue;
      } else {
        return entry.value;
      }
    }

    public final double getDouble(final Object key) {
      throw new UnsupportedOperationException();
    }

    public final int getInt(final Object key) {
      throw new UnsupportedOperationException();
    }

    public final void setBool(final Object key, final boolean value) {
      BoolEntry entry = (BoolEntry) this.provider.get(key);
      // One BoolEntry per key is created and registered; later writes, including those after
      // resetAll, reuse it and only restamp it.
      if (entry == null) {
        entry = new BoolEntry();
        entry.value = value;
        entry.stamp = stamp;
        this.acceptor.set(key, entry);
      } else {
        entry.value = value;
        entry.stamp = stamp;
      }
    }

    public final void setDouble(final Object key, final double value) {
      throw new UnsupportedOperationException();
    }

    public final void setInt(final Object key, final int value) {
      throw new UnsupportedOperationException();
    }

    private final IDataProvider provider;

    private final IDataAcceptor acceptor;

    private int stamp;

    private boolean defaultValue;
    private Boolean boxedDefault;

    static final class BoolEntry {
      public boolean value;
      public int stamp;
    }
  }

  /**
   * Implementation of a hashed {@link IDataMap} backed by a {@link Map}.
   */
  static class HashedDataMap extends MapDataProvider implements IDataMap,
                                                                INodeMap, IEdgeMap {
    /**
     * Wraps the given map directly without copying, so writes through this data map are visible in
     * the caller's map and the reverse.
     */
    HashedDataMap(final Map<Object, Object> map) {
      super(map);
    }

    public void set(final Object key, final Object value) {
      map.put(key, value);
    }

    public void setInt(final Object key, final int value) {
      // Primitive values are autoboxed into the map, so getInt, getDouble and getBool in
      // MapDataProvider can read them back through Number or Boolean.
      map.put(key, value);
    }

    public void setDouble(final Object key, final double value) {
      map.put(key, value);
    }

    public void setBool(Object key, boolean value) {
      map.put(key, value);
    }
  }

  /**
   * Implementation of a hashed {@link IDataProvider} backed by a {@link Map}.
   */
  static class MapDataProvider implements IDataProvider {
    /**
     * Sets the real {@link Map} to be used as a {@link IDataMap}.
     * 
     * @param map
     *            The map that will be used internally and might be modified.
     */
    MapDataProvider(final Map<Object, Object> map) {
      this.map = map;
    }

    public Object get(final Object key) {
      return this.map.get(key);
    }

    public int getInt(final Object key)
    {
      Object result = this.map.get(key);
      // Missing keys and values that are not Numbers read as 0; a stored Double is truncated
      // toward zero, so 2.9 gives 2.
      return result instanceof Number ? ((Number) result).intValue() : 0;
    }

    public double getDouble(final Object key)
    {
      Object result = this.map.get(key);
      // Missing keys and values that are not Numbers read as 0.0.
      return result instanceof Number ? ((Number) result).doubleValue() : 0.0;
    }

    public boolean getBool(final Object key)
    {
      Object result = this.map.get(key);
      // Only Boolean.TRUE reads as true; a missing key, null, or any other value reads as false.
      return Boolean.TRUE.equals(result);
    }

    Map<Object, Object> map;
  }

  /**
   * Edge map that stores its values in arrays indexed by {@link Edge#index()}.
   */
  private static final class EdgeArrayMap implements IEdgeMap {
    /**
     * The arrays are kept by reference without copying; writes through this map land in the
     * caller's arrays. Any of them may be null to leave that value type unsupported.
     */
    EdgeArrayMap(final double[] doubleValues,
                 final int[] intValues,
                 final boolean[] boolValues,
                 final Object[] objectValues) {
      this.doubleValues = doubleValues;
      this.intValues = intValues;
      this.boolValues = boolValues;
      this.objectValues = objectValues;
    }

    public final Object get(final Object key) {
      // Errors are classified after the fact: a key that is not an Edge raises ClassCastException,
      // while a null key, or a null backing array for the requested type, raises
      // NullPointerException.
      try {
        // The key's index must lie within the array length; an out-of-range index throws
        // ArrayIndexOutOfBoundsException unchanged, since only cast and null failures are caught.
        return this.objectValues[((Edge) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        // A null key is reported as an illegal argument rather than passed on as a
        // NullPointerException.
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        // An edge with no graph is reported as not in the graph; this check runs only when the
        // access already failed with a NullPointerException.
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      // a missing value array means this map does not support the type
      throw new UnsupportedOperationException(
              "Cannot get Object from this type of Map!");
    }

    public final double getDouble(final Object key) {
      try {
        return this.doubleValues[((Edge) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      // Reached only when the key is a non-null Edge but the double array is null, meaning this
      // map was created without double support.
      throw new UnsupportedOperationException(
              "Cannot get double from this type of Map!");
    }

    public final int getInt(final Object key) {
      try {
        return this.intValues[((Edge) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot get int from this type of Map!");
    }

    public final boolean getBool(final Object key) {
      try {
        return this.boolValues[((Edge) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot get boolean from this type of Map!");
    }

    public final void set(final Object key, final Object value) {
      try {
        // On success the value is stored and the method returns before reaching the
        // unsupported-type throw below.
        this.objectValues[((Edge) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      // Reached only when the object array was not supplied, so this map does not store objects.
      throw new UnsupportedOperationException(
              "Cannot set Object in this type of Map!");
    }

    public final void setDouble(final Object key, final double value) {
      try {
        this.doubleValues[((Edge) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot set double in this type of Map!");
    }

    public final void setInt(final Object key, final int value) {
      try {
        this.intValues[((Edge) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot set int in this type of Map!");
    }

    public final void setBool(final Object key, final boolean value) {
      try {
        this.boolValues[((Edge) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Edge.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Edge)
                && (((Edge) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot set boolean in this type of Map!");
    }

    double[] doubleValues;

    int[] intValues;

    boolean[] boolValues;

    Object[] objectValues;
  }

  /**
   * Node map that stores its values in arrays indexed by {@link Node#index()}.
   */
  static final class NodeArrayMap implements INodeMap {
    /**
     * The arrays are kept by reference without copying; any array left null makes the matching get
     * and set throw UnsupportedOperationException.
     */
    NodeArrayMap(final double[] doubleValues,
                 final int[] intValues,
                 final boolean[] boolValues,
                 final Object[] objectValues) {
      this.doubleValues = doubleValues;
      this.intValues = intValues;
      this.boolValues = boolValues;
      this.objectValues = objectValues;
    }

    public final Object get(final Object key) {
      try {
        // The node's index selects the slot and must be below the array length; an out-of-range
        // index throws ArrayIndexOutOfBoundsException unchanged.
        return this.objectValues[((Node) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        // A NullPointerException comes either from a null key or from a null array for this value
        // type; only the first case is reported as an illegal argument.
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        // A node detached from its graph is reported separately, but only after the access has
        // already failed with a NullPointerException.
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      // a missing value array means this map does not support the type
      throw new UnsupportedOperationException(
              "Cannot get Object from this type of Map!");
    }

    public final double getDouble(final Object key) {
      try {
        return this.doubleValues[((Node) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      // Reached when the key is a valid node but no double array was supplied to this map.
      throw new UnsupportedOperationException(
              "Cannot get double from this type of Map!");
    }

    public final int getInt(final Object key) {
      try {
        return this.intValues[((Node) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot get int from this type of Map!");
    }

    public final boolean getBool(final Object key) {
      try {
        return this.boolValues[((Node) key).index()];
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Argument must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Argument must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException(
                  "Argument is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot get boolean from this type of Map!");
    }

    public final void set(final Object key, final Object value) {
      try {
        // A successful store returns at once; falling past the catch blocks means the object array
        // is null.
        this.objectValues[((Node) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      // Signals that this map was built without an object array.
      throw new UnsupportedOperationException(
              "Cannot set Object in this type of Map!");
    }

    public final void setDouble(final Object key, final double value) {
      try {
        this.doubleValues[((Node) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot set double in this type of Map!");
    }

    public final void setInt(final Object key, final int value) {
      try {
        this.intValues[((Node) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot set int in this type of Map!");
    }

    public final void setBool(final Object key, final boolean value) {
      try {
        this.boolValues[((Node) key).index()] = value;
        return;
      } catch (ClassCastException e) {
        throw new IllegalArgumentException("Key must be of type Node.");
      } catch (NullPointerException e) {
        if (key == null) {
          throw new IllegalArgumentException("Key must be non-null.");
        }
        if ((key instanceof Node)
                && (((Node) key).getGraph()) == null) {
          throw new IllegalArgumentException("Key is not in graph");
        }
      }
      throw new UnsupportedOperationException(
              "Cannot set boolean in this type of Map!");
    }

    double[] doubleValues;

    int[] intValues;

    boolean[] boolValues;

    Object[] objectValues;
  }
}
