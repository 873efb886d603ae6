/*
 * Stores values for RouteSegment keys in a HashMap and answers lookups as an IDataProvider.
 */
package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;

import java.util.HashMap;

/**
 * An IDataProvider implementation that maps route segments to values.
 */
class MapDataProvider extends DataProviderAdapter {

  private HashMap map = new HashMap();

  public MapDataProvider() {
  }

  /**
   * Reports every RouteSegment as defined, even one never put, for which get returns null.
   */
  public boolean defined(Object dataHolder) {
    if(dataHolder instanceof RouteSegment){
      return true;
    }
    return false;
  }

  public Object get(Object dataHolder) {
    return map.get(dataHolder);
  }

  public void put(RouteSegment dataHolder, Object newValue) {
    map.put(dataHolder, newValue);
  }
}
