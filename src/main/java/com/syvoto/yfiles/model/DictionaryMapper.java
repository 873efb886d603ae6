/*
 * Maps keys to values through a backing map plus a separate slot for the key that equals the
 * type's default value. Lookups of keys absent from the map yield defaultValue, while the separate
 * slot returns whatever it last held. clear and removeValue reset that slot to the current
 * defaultValue.
 */
package com.syvoto.yfiles.model;

import com.syvoto.util.Bridge;
import com.syvoto.util.DefaultValue;
import com.syvoto.util.MapExtensions;
import com.syvoto.util.ObjectExtensions;
import com.syvoto.util.ObjectReference;

import java.util.HashMap;
import java.util.Map;

/**
 * A generic implementation of the {@link IMapper <code>IMapper</code>} interface that is backed
 * by a map. Values for the default (<code>null</code>) key are stored separately.
 * <br/><br/>
 * <code>T</code> is the type of objects this DictionaryMapper assigns property values to.
 * <br/><br/>
 * <code>T1</code> is the type of property values to store.
 */
public class DictionaryMapper<T, T1> implements IMapper<T, T1>
{
  /**
   * Supplied by the caller or a new HashMap. getEntries exposes only these entries, never the
   * separate slot.
   */
  private final Map<T, T1> map;
  
  /**
   * Starts as null until it is set, cleared or removed.
   */
  private T1 nullKeyValue;
  
  /**
   * Returned for keys missing from the map. Changing it does not rewrite values already stored.
   */
  private T1 defaultValue;
  
  public final T1 getDefaultValue() {return this.defaultValue;}
  
  public final void setDefaultValue(T1 value) {this.defaultValue = value;}
  
  /**
   * Creates a new instance of a DictionaryMapper and sets its <code>DefaultValue</code> property to
   * be of the value <code>null</code>.
   */
  public DictionaryMapper() {
    this.map = new HashMap<T, T1>();
  }
  
  /**
   * Creates a new instance of a DictionaryMapper and sets its <code>DefaultValue</code> property to
   * be of the value <code>null</code>.
   * @param dictionary A dictionary to use as the underlying data store.
   */
  public DictionaryMapper(Map<T, T1> dictionary) {
    this.map = dictionary;
  }
  
  public void clear() {
    // The slot takes whatever defaultValue holds at the moment of clearing.
    this.nullKeyValue = this.defaultValue;
    this.map.clear();
  }
  
  private void storeValue(T key, T1 value) {
    // Keys equal to the type's default value are routed to the separate slot and never reach the
    // map.
    if (ObjectExtensions.equals(key, DefaultValue.<T>of())) {
      this.nullKeyValue = value;
    } else {
      this.map.put(key, value);
    }
  }
  
  private T1 lookupValue(T key) {
    if (ObjectExtensions.equals(key, DefaultValue.<T>of())) {
      return this.nullKeyValue;
    } else {
      ObjectReference<T1> tmp = new ObjectReference<T1>();
      // When tryGetValue reports no entry, defaultValue is returned; otherwise the value it wrote
      // into tmp is returned.
      if (!MapExtensions.tryGetValue(this.map, key, tmp)) {
        return this.defaultValue;
      } else {
        return tmp.value;
      }
    }
    
  }
  
  /**
   * Removes a mapping for the specified <code>key</code> from the current instance.
   * @param key The key.
   */
  public final void removeValue(T key) {
    if (ObjectExtensions.equals(key, DefaultValue.<T>of())) {
      this.nullKeyValue = this.defaultValue;
    } else {
      // After removal, the key reads as defaultValue through getItem.
      this.map.remove(key);
    }
  }
  
  public T1 getItem(T key) {return this.lookupValue(key);}
  
  public void setItem(T key, T1 value) {this.storeValue(key, value);}
  
  /**
   * Gets the entries of the underlying map.
   */
  public final Iterable<Map.Entry<T,T1>> getEntries() {return Bridge.wrapIterable(this.map);}
}
